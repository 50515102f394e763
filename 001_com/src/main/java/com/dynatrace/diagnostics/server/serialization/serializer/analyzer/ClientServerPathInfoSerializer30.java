/*
 * Writes a path info object to a binary stream and reads it back, field by field, in the same
 * order. serialize first builds one flag byte from the object's state, covering skipped events,
 * nodes, BT infos, realtime analysis and corruption reason, and writes it ahead of every other
 * field. deserialize reads that byte first and uses it to decide which optional blocks follow. A
 * few fields exist only when the serializer's currentVersion reaches a threshold, so writer and
 * reader must use the same version. Any field added, removed or moved in one method has to change
 * the same way in the other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.BTInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerAtomicApiStringStoreSerializer30;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.types.purepath.PurePathCorruptionReason;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ClientServerPathInfoSerializer30<PathInfoType extends PathInfoInterface, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends
		ClientServerAtomicApiStringStoreSerializer30<PathInfoType, EmitterType, ResolverType> {

	/**
	 * The version given here is the currentVersion that both methods compare against, so it
	 * decides whether the version-gated fields are on the wire.
	 */
	public ClientServerPathInfoSerializer30(Version currentVersion) {
		super(currentVersion);
	}
	
	/**
	 * Flag ids are handed to setFlag and isFlagSet, all for the one leading flag byte. Changing a
	 * value changes the wire format, so existing streams would decode wrongly.
	 */
	private final static byte skippedEventsFlag = 0;
	private final static byte nodesFlag = 1;
	private final static byte bttInfosFlag = 2;
	/**
	 * With this flag, a count of zero needs no int on the wire. skippedEventsFlag covers positive
	 * counts only, and then an int follows.
	 */
	private final static byte noSkippedEventsFlag = 3;
	private final static byte realtimeAnalyzedFlag = 4;
	private final static byte corruptionReasonFlag = 5;

	/**
	 * From this version on, crossServerTag is written after the client IP and read back there.
	 */
	public final static Version VERSION_WITH_CROSS_SERVER_PUREPATHS = new Version(6, 3, 0, 1131);

	@SuppressWarnings("unchecked")
	@Override
	public void deserialize(PathInfoType object, DataInputInterface dataInput,
			ResolverType clientServerResolverInterface) throws IOException {
		// The flag byte has to be read before anything else, because it says which optional blocks
		// are present further on.
		byte flags = dataInput.readByte();
		object.setRealtimeAnalyzed(isFlagSet(flags, realtimeAnalyzedFlag));
		// The string store comes straight after the flag byte, matching emitAtomicApiStringStore
		// in serialize.
		clientServerResolverInterface.resolveAtomicApiStringStore(dataInput, object);
		object.setExtendedPathIdentifier(clientServerResolverInterface
				.resolveExtendedPathIdentifier(dataInput));
		object.setTagAgentName(clientServerResolverInterface
				.resolveString(dataInput));
		object.setTagValue(clientServerResolverInterface.resolveString(dataInput));
		object.setResponseTime(dataInput.readDouble());
		object.setTotalExecTimeSum(dataInput.readDouble());
		object.setTotalCPUTimeSum(dataInput.readDouble());
		object.setTotalSyncTimeSum(dataInput.readDouble());
		object.setTotalWaitTimeSum(dataInput.readDouble());
		object.setTotalSuspensionTimeSum(dataInput.readDouble());
		// the no-skipped-events flag is checked first
		if (isFlagSet(flags, noSkippedEventsFlag)) {
			object.setSkippedEvents(0);
		} else if (isFlagSet(flags, skippedEventsFlag)) {
			// The int is present only when skippedEventsFlag is set. If the writer saw a negative
			// count, neither flag is set, nothing is read, and the object keeps its existing
			// skippedEvents value.
			object.setSkippedEvents(dataInput.readInt());
		} 
		// The node count is always on the wire, apart from the optional node list that follows.
		object.setNodeCount(dataInput.readInt());
		object.setTagAgentTechnologyType(dataInput.readByte());
		// The BT info block is a count followed by that many entries, and it comes before the node
		// block on both sides.
		if (isFlagSet(flags, bttInfosFlag)) {
			int count = dataInput.readInt();
			ArrayList<BTInfo> infos = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				infos.add(clientServerResolverInterface.resolveBTInfo(dataInput));
			}
			object.setBttInfos(infos);
		}
		if (isFlagSet(flags, nodesFlag)) {
			int count = dataInput.readInt();
			// A count of zero leaves the nodes unset instead of storing an empty list.
			if (count > 0) {
				List<NodeInfoInterface> nodes = new ArrayList<>(count);
				for (int i = 0; i < count; i++) {
					nodes.add(clientServerResolverInterface.resolveNodeInfoStatically(dataInput));
				}
				object.setNodes(nodes);
			}
		}
		object.setSampleCount(dataInput.readInt());
		object.setRootPathThreadName(clientServerResolverInterface.resolveString(dataInput));
		// The writer sends 0 for a null or an empty set, and the reader turns 0 back into null. A
		// round trip of an empty set therefore yields null.
		int linked = dataInput.readInt();
		if (linked > 0) {
			ArrayList<PathIdentifier> linkedList = new ArrayList<>(linked);
			for (int i  = 0; i < linked; i++) {
				linkedList.add(clientServerResolverInterface.resolvePathIdentifier(dataInput));
			}
			object.setLinkedPathIdentifiers(linkedList);
		} else {
			object.setLinkedPathIdentifiers(null);
		}
		
		object.setApplicationName(clientServerResolverInterface.resolveString(dataInput));
		object.setVisitId(dataInput.readLong());
		object.setState(dataInput.readInt());
		// Version gates. Take currentVersion equal to the 5.6.0 release: webRequestResponseTime is
		// read because the version is >= 5.5.0, clientIp is skipped because the check is strictly
		// greater than 5.6.0, and crossServerTag is skipped.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_5_5_0_release)) {
			object.setWebRequestResponseTime(dataInput.readDouble());
		}
		if (currentVersion.isVersionGreater(Version.version_5_6_0_release)) {
			object.setClientIp(clientServerResolverInterface.resolveConfidentialString(dataInput));
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_WITH_CROSS_SERVER_PUREPATHS)) {
			object.setCrossServerTag(clientServerResolverInterface.resolveString(dataInput));
		}
		// The corruption reason byte, when its flag is set, sits between the version-gated fields
		// and the category mask.
		if (FlagUtils.isFlagSet(flags, corruptionReasonFlag)) {
			object.setPurePathCorruptionReason(PurePathCorruptionReason.fromId(dataInput.readByte()));
		}
		object.setCategoryMask(dataInput.readLong());
		object.setAgentCount(dataInput.readInt()); // correct order is important here! 
	}

	@Override
	public PathInfoType deserialize(DataInputInterface dataInput,
			ResolverType clientServerResolverInterface) throws IOException {
		// A new PathInfo is cast to PathInfoType and filled by the other overload, so callers of
		// this method always get a PathInfo instance.
		@SuppressWarnings("unchecked")
		PathInfoType object = (PathInfoType) new PathInfo();
		deserialize(object, dataInput, clientServerResolverInterface);
		return object;
	}

	@Override
	public void serialize(PathInfoType object, DataOutputInterface dataOutput,
			EmitterType clientServerEmitterInterface) throws IOException {
		// The flags are computed from the object before any bytes are written, because the flag
		// byte leads the record.
		byte flags = 0;
		if (object.getSkippedEvents() > 0) {
			flags = setFlag(flags, skippedEventsFlag);
		}
		if (object.getSkippedEvents() == 0) {
			// no events skipped
			flags = setFlag(flags, noSkippedEventsFlag);
		}
		if (object.hasNodes()) {
			flags = setFlag(flags, nodesFlag);
		}
		if (object.hasBTTInfos()) {
			flags = setFlag(flags, bttInfosFlag);
		}
		if (object.isRealtimeAnalyzed()) {
			flags = setFlag(flags, realtimeAnalyzedFlag);
		}
		// A non-null reason sets the flag. Further down the flag, not the getter, decides whether
		// the reason id byte is written.
		if (object.getPurePathCorruptionReason() != null) {
			flags = setFlag(flags, corruptionReasonFlag);
		}
		dataOutput.writeByte(flags);
		clientServerEmitterInterface.emitAtomicApiStringStore(dataOutput, object);
		clientServerEmitterInterface.emitExtendedPathIdentifier(dataOutput, object.getExtendedPathIdentifier());
		clientServerEmitterInterface.emitString(dataOutput, object.getTagAgentName());
		clientServerEmitterInterface.emitString(dataOutput, object.getTagValue());
		dataOutput.writeDouble(object.getResponseTime());
		dataOutput.writeDouble(object.getTotalExecTimeSum());
		dataOutput.writeDouble(object.getTotalCPUTimeSum());
		dataOutput.writeDouble(object.getTotalSyncTimeSum());
		dataOutput.writeDouble(object.getTotalWaitTimeSum());
		dataOutput.writeDouble(object.getTotalSuspensionTimeSum());
		// The int is written only for a positive count, matching the reader, which reads it only
		// when skippedEventsFlag is set.
		if (object.getSkippedEvents() > 0) {
			dataOutput.writeInt(object.getSkippedEvents());
		}
		dataOutput.writeInt(object.getNodeCount());
		dataOutput.writeByte(object.getTagAgentTechnologyType());
		if (object.hasBTTInfos()) {
			Collection<BTInfo> btInfos = object.getBttInfos(null);
			dataOutput.writeInt(btInfos.size());
			for (BTInfo btInfo : btInfos) {
				clientServerEmitterInterface.emitBTInfo(dataOutput, btInfo);
			}
		}
		if (object.hasNodes()) {
			dataOutput.writeInt(object.getNodes().size());
			for (NodeInfoInterface nodeInfoInterface : object.getNodes()) {
				clientServerEmitterInterface.emitNodeInfoStatically(dataOutput, nodeInfoInterface);
			}
		}
		dataOutput.writeInt(object.getSampleCount());
		clientServerEmitterInterface.emitString(dataOutput, object.getRootPathThreadName());
		// Null and empty are written the same way, as a count of 0 with no entries.
		Set<PathIdentifier> linked = object.getLinkedPathIdentifiers();
		if (linked != null && !linked.isEmpty()) {
			dataOutput.writeInt(linked.size());
			for (PathIdentifier linkedPath : linked) {
				clientServerEmitterInterface.emitPathIdentifier(dataOutput, linkedPath);
			}
		} else {
			dataOutput.writeInt(0);
		}
		clientServerEmitterInterface.emitString(dataOutput, object.getApplicationName());
		dataOutput.writeLong(object.getVisitId());
		dataOutput.writeInt(object.getState());
		if (currentVersion.isVersionGreaterOrEqual(Version.version_5_5_0_release)) {
			dataOutput.writeDouble(object.getWebRequestResponseTime());
		}
		if (currentVersion.isVersionGreater(Version.version_5_6_0_release)) {
			// The client IP is written as a confidential string of type ClientIPAdress, and
			// resolveConfidentialString reads it back.
			clientServerEmitterInterface.emitConfidentialString(dataOutput, object.getClientIp(), ConfidentialStringType.ClientIPAdress);
		}
		if (currentVersion.isVersionGreaterOrEqual(VERSION_WITH_CROSS_SERVER_PUREPATHS)) {
			clientServerEmitterInterface.emitString(dataOutput, object.getCrossServerTag());
		}
		if (FlagUtils.isFlagSet(flags, corruptionReasonFlag)) {
			dataOutput.writeByte(object.getPurePathCorruptionReason().getId());
		}
		dataOutput.writeLong(object.getCategoryMask());
		dataOutput.writeInt(object.getAgentCount()); // correct order is important here!
	}

	/**
	 * Returns a fresh serializer bound to the given version, so the version gates follow that
	 * version.
	 */
	@Override
	public ClientServerAtomicApiStringStoreSerializer30<PathInfoType, EmitterType, ResolverType> newInstance(
			Version currentVersion) {
		return new ClientServerPathInfoSerializer30<>(currentVersion);
	}

}
