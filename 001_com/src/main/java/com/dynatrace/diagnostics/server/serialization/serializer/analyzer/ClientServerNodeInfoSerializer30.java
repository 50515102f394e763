/*
 * Reads and writes a NodeInfo as one fixed-order binary record covering timings, entry times,
 * counters, agent, thread, confidentiality, attachments, special-method data, arguments, return
 * value, state fields, error measure references, link data and trailing extension fields.
 * serialize first packs a switches byte with one presence flag for each optional field that is
 * non-null, and then writes every field. deserialize reads that byte and the fields in exactly the
 * same order, and uses the flags and inline booleans to decide which optional blocks follow.
 * Strings, agent info, attachments and other composite values go through the emitter when writing
 * and the resolver when reading, while primitives are written directly. Arguments, the return
 * value and special-method parameters share the tagged value format of serializeArgument and
 * deserializeArgument, and currentVersion decides whether the capture bit set is present.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.ui.utils.IRuntimeLocalizer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Generic over node, emitter and resolver types so subtypes can reuse the format. The wire layout
 * is defined only by the paired serialize and deserialize methods, so a field added to one must be
 * added at the same position in the other, or every later field is misread.
 */
public class ClientServerNodeInfoSerializer30<NodeInfoType extends NodeInfo, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<NodeInfoType, EmitterType, ResolverType> {

	/**
	 * Serialization flags
	 */
	private static final byte FLAG_ARGUMENTS = 0; // hasArguments
	private static final byte FLAG_RETURN_VALUE = 1; // hasReturnValue
	private static final byte FLAG_NODE_ATTACHMENTS = 2; // hasNodeAttachments
	/**
	 * Set when the node has a meta method; the reader then resolves it right after the attachment
	 * list.
	 */
	private static final byte FLAG_META_METHOD = 3;
	private static final byte FLAG_SPECIAL_METHOD_PARAMETERS = 4; // hasSpecialMethodParameters
	/**
	 * The writer sets this whenever the special method identifier is non-null and has a parameter
	 * localizer, regardless of the parameter values. The reader then treats each special parameter
	 * as an Integer index into that identifier's localizer enum array.
	 */
	private static final byte FLAG_PARAMETER_LOCALIZER = 5; // parameterHasLocalizer
	/**
	 * Set only for sampling nodes whose agent technology byte equals 0x80; the writer repeats the
	 * same test when it emits the file name.
	 */
	private static final byte FLAG_SAMPLING_SOURCE_FILE = 6; // sourceFileNameAvailable

	/** Creates a new instance of ClientServerNodeInfoSerializer30 */
	public ClientServerNodeInfoSerializer30(final Version currentVersion) {
		// The version is kept as currentVersion and decides, at the end of each record, whether
		// the capture bit set is written and read.
		super(currentVersion);
	}

	/**
	 * Fills an existing node in place; the read order mirrors serialize step for step.
	 */
	@Override
	public void deserialize(final NodeInfoType nodeInfo, final DataInputInterface dis, final ResolverType resolver) throws IOException {

		resolver.resolveAtomicApiStringStore(dis, nodeInfo);

		// Presence flags; read before the timings because the writer puts them first. They are
		// consulted below for attachments, meta method, special parameters, arguments, return
		// value and source file name.
		byte switches = dis.readByte();

		nodeInfo.setTotalTimeCur(dis.readDouble());
		nodeInfo.setExecTimeCur(dis.readDouble());
		nodeInfo.setTotalCPUTimeCur(dis.readDouble());
		nodeInfo.setExecCPUTimeCur(dis.readDouble());

		// Inline flag for a block of six doubles, three floats and one more double; unlike the
		// switches flags it is its own boolean in the stream.
		boolean hasOptionalTimes = dis.readBoolean();
		if (hasOptionalTimes) {
			nodeInfo.setTotalSyncTimeCur(dis.readDouble());
			nodeInfo.setSyncTimeCur(dis.readDouble());
			nodeInfo.setTotalWaitTimeCur(dis.readDouble());
			nodeInfo.setWaitTimeCur(dis.readDouble());
			nodeInfo.setTotalSuspensionTimeCur(dis.readDouble());
			nodeInfo.setSuspensionTimeCur(dis.readDouble());

			nodeInfo.setSyncPct(dis.readFloat());
			nodeInfo.setWaitPct(dis.readFloat());
			nodeInfo.setSuspensionPct(dis.readFloat());
			nodeInfo.setCassandraTimeCur(dis.readDouble());
		}

		/* date information */
		nodeInfo.setPurePathStartDate(dis.readDouble());

		nodeInfo.setAbsoluteEntryTime(dis.readDouble());
		nodeInfo.setRelativeEntryTime(dis.readDouble());

		nodeInfo.setLevel(dis.readInt());
		nodeInfo.setEntryTagHopCount(dis.readInt());
		nodeInfo.setExitTagHopCount(dis.readInt());
		nodeInfo.setEventType(dis.readInt());

		/* agent info */
		nodeInfo.setAgentInfo(resolver.resolveAgentInfo(dis));

		nodeInfo.setExecPct(dis.readFloat());
		nodeInfo.setExecCPUPct(dis.readFloat());

		/* tag info */
		nodeInfo.setTagInfo(resolver.resolveString(dis));

		nodeInfo.setThreadName(resolver.resolveString(dis));
		nodeInfo.setThreadId(dis.readInt());

		// The byte indexes the enum's values array, so the declaration order of
		// ConfidentialStringType is part of the format; a byte outside that range throws
		// ArrayIndexOutOfBoundsException.
		ConfidentialStringType confidentialType = ConfidentialStringType.values()[dis.readByte()];
		nodeInfo.setConfidentialType(confidentialType);
		if (isFlagSet(switches, FLAG_NODE_ATTACHMENTS)) {
			// Counts are read as signed shorts, matching the writer's short cast.
			final int size = dis.readShort();
			ArrayList<NodeAttachment> attachments = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				attachments.add(resolver.resolveAttachment(dis));
			}
			nodeInfo.setNodeAttachments(attachments);
		}
		if (isFlagSet(switches, FLAG_META_METHOD)) {
			nodeInfo.setMetaMethod(resolver.resolveMetaMethod(dis));
		}
		nodeInfo.setSpecialClassName(resolver.resolveString(dis));

		// Stored as the identifier's ordinal in an int, so reordering PurePathNodeInfoIdentifier
		// changes the meaning of existing data.
		nodeInfo.setSpecialMethodName(PurePathNodeInfoIdentifier.values()[dis.readInt()]);

		if (isFlagSet(switches, FLAG_SPECIAL_METHOD_PARAMETERS)) {
			final int specialParamSize = dis.readShort();
			Object[] specialParams = new Object[specialParamSize];
			for (int i = 0; i < specialParamSize; i++) {
				// Example: with the localizer flag set, an element written as tag 6 with value 2
				// comes back as Integer 2 and becomes element [2] of the identifier's localizer
				// enum array. This relies on the special method name having been set just above.
				if (isFlagSet(switches, FLAG_PARAMETER_LOCALIZER)) {
					Integer specialParamDt = (Integer)deserializeArgument(dis, resolver);
					specialParams[i] = nodeInfo.getSpecialMethodName().getParameterLocalizerEnumArray()[specialParamDt];
				} else { // without enum handling
					specialParams[i] = deserializeArgument(dis, resolver);
				}
			}
			nodeInfo.setSpecialMethodNameParameters(specialParams);
		}

		nodeInfo.setTagId(dis.readInt());
		nodeInfo.setExecPathState(dis.readShort());
		nodeInfo.setExecPathNodeState(dis.readByte());
		// Arguments are restored together with the confidential type read earlier in the record.
		if (isFlagSet(switches, FLAG_ARGUMENTS)) {
			final int size = dis.readShort();
			Object[] arguments = new Object[size];
			for (int i = 0; i < size; i++) {
				arguments[i] = deserializeArgument(dis, resolver);
			}
			nodeInfo.setArguments(arguments, confidentialType);
		}
		if (isFlagSet(switches, FLAG_RETURN_VALUE)) {
			nodeInfo.setReturnValue(deserializeArgument(dis, resolver));
		}
		nodeInfo.setExecPathTaggingSensorId(dis.readByte());

		nodeInfo.setPurePathState(dis.readInt());

		nodeInfo.setTypeFlags(dis.readByte());
		nodeInfo.setFlags(dis.readShort());

		/* measure references for MeasureError */
		final int measureErrorCount = dis.readShort();
		// A zero count leaves the node's error measure references as they were. Otherwise one
		// MeasureContext built on the shared MetricGroupFactory instance is reused for every
		// reference in the list.
		if (measureErrorCount > 0) {
			Collection<MeasureReferenceInterface<?>> measureReferences = new ArrayList<>();
			MetricGroupFactory metricGroupFactory = MetricGroupFactory.instance();
			MeasureContext context = new MeasureContext(metricGroupFactory);
			for (int i = 0; i < measureErrorCount; i++) {
				measureReferences.add(resolver.resolveMeasureReference(dis, context));
			}
			nodeInfo.setErrorMeasureReferences(measureReferences);
		}
		/* ExtendedPathIdentifier */
		boolean hasExtendedPathIdentifier = dis.readBoolean();
		if (hasExtendedPathIdentifier) {
			nodeInfo.setLinkedServerSidePathIdentifier(resolver.resolveExtendedPathIdentifier(dis));
		}
		// Whether a link tagging sensor id follows is decided by the node's isInsertLinkNode
		// rather than by a flag, so writer and reader must reach the same answer for the same
		// node.
		if (nodeInfo.isInsertLinkNode()) {
			/* Tagging sensor id */
			nodeInfo.setLinkTaggingSensorId(dis.readInt());
		}
		if (isFlagSet(switches, FLAG_SAMPLING_SOURCE_FILE)) {
			nodeInfo.setPhpSourceFileName(resolver.resolveString(dis));
		}

		nodeInfo.setZosFlags(dis.readByte());

		/* agent properties (for extensions) */
		nodeInfo.setAgentPropertiesForExtensions(resolver.resolveStringMap(dis));

		nodeInfo.setSubNodeIntervals(resolver.resolveIntervalSet(dis));

		// Present only when this serializer's version is at least version_6_2_0_release. The
		// writer applies the same test, so both ends need versions on the same side of that bound.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_2_0_release)) {
			nodeInfo.setCaptureBitSet(dis.readInt());
		}

		nodeInfo.setModifier(dis.readInt());
	}

	/**
	 * Always creates a plain NodeInfo, fills it through the overload above, and casts it to
	 * NodeInfoType.
	 */
	@Override
	public NodeInfoType deserialize(final DataInputInterface dis, final ResolverType resolver) throws IOException {
		NodeInfo nodeInfo = new NodeInfo();
		deserialize((NodeInfoType) nodeInfo, dis, resolver);
		return (NodeInfoType) nodeInfo;
	}

	/**
	 * Example: a node with arguments and a return value, but no attachments, meta method or
	 * special parameters, sets only FLAG_ARGUMENTS and FLAG_RETURN_VALUE. Its record therefore
	 * holds an argument count with tagged values and one tagged return value, with no attachment
	 * list or meta method.
	 */
	@Override
	public void serialize(final NodeInfoType nodeInfo, final DataOutputInterface dos, final EmitterType emitter) throws IOException {

		emitter.emitAtomicApiStringStore(dos, nodeInfo);

		byte switches = 0;
		if (nodeInfo.getArguments() != null)
			switches = setFlag(switches, FLAG_ARGUMENTS);
		if (nodeInfo.getNodeAttachments() != null)
			switches = setFlag(switches, FLAG_NODE_ATTACHMENTS);
		if (nodeInfo.getReturnValue() != null)
			switches = setFlag(switches, FLAG_RETURN_VALUE);
		if (nodeInfo.getMetaMethod() != null)
			switches = setFlag(switches, FLAG_META_METHOD);
		if (nodeInfo.getSpecialMethodNameParameters() != null)
			switches = setFlag(switches, FLAG_SPECIAL_METHOD_PARAMETERS);

		PurePathNodeInfoIdentifier specialIdentifier = nodeInfo.getSpecialMethodName();
		// Decided from the identifier and not from the parameters, so the reader will decode every
		// special parameter of such a node as a localizer index.
		if (!specialIdentifier.isNull()
			&& specialIdentifier.getParameterLocalizer() != null) {
			switches = setFlag(switches, FLAG_PARAMETER_LOCALIZER);
		}

		// Must stay identical to the condition guarding the source file write further down. If
		// they differ, the reader expects a string that was never written or skips one that was.
		if (nodeInfo.isSamplingNode()
				&& nodeInfo.getAgentInfo().getAgentTechnology() == (byte) 0x80) {
			switches = setFlag(switches, FLAG_SAMPLING_SOURCE_FILE);
		}

		dos.writeByte(switches);
		dos.writeDouble(nodeInfo.getTotalTimeCur());
		dos.writeDouble(nodeInfo.getExecTimeCur());
		dos.writeDouble(nodeInfo.getTotalCPUTimeCur());
		dos.writeDouble(nodeInfo.getExecCPUTimeCur());

		boolean hasOptionalTimes = nodeInfo.hasOptionalTimes();
		dos.writeBoolean(hasOptionalTimes);
		if (hasOptionalTimes) {
			dos.writeDouble(nodeInfo.getTotalSyncTimeCur());
			dos.writeDouble(nodeInfo.getSyncTimeCur());
			dos.writeDouble(nodeInfo.getTotalWaitTimeCur());
			dos.writeDouble(nodeInfo.getWaitTimeCur());
			dos.writeDouble(nodeInfo.getTotalSuspensionTimeCur());
			dos.writeDouble(nodeInfo.getSuspensionTimeCur());

			dos.writeFloat(nodeInfo.getSyncPct());
			dos.writeFloat(nodeInfo.getWaitPct());
			dos.writeFloat(nodeInfo.getSuspensionPct());
			dos.writeDouble(nodeInfo.getCassandraTimeCur());
		}

		/* date information */
		dos.writeDouble(nodeInfo.getPurePathStartDate());

		/* relative root entry time */
		dos.writeDouble(nodeInfo.getAbsoluteEntryTime());
		dos.writeDouble(nodeInfo.getRelativeEntryTime());

		dos.writeInt(nodeInfo.getLevel());
		dos.writeInt(nodeInfo.getEntryTagHopCount());
		dos.writeInt(nodeInfo.getExitTagHopCount());
		dos.writeInt(nodeInfo.getEventType());

		/* agent info */
		emitter.emitAgentInfo(dos, nodeInfo.getAgentInfo());

		dos.writeFloat(nodeInfo.getExecPct());
		dos.writeFloat(nodeInfo.getExecCPUPct());

		/* tag info */
		emitter.emitString(dos, nodeInfo.getTagInfo());

		emitter.emitString(dos, nodeInfo.getThreadNameSerializer());
		dos.writeInt(nodeInfo.getThreadId());
		// Keeps every ordinal within a positive byte, so the reader's values() lookup can use it.
		assert (ConfidentialStringType.values().length) < Byte.MAX_VALUE;
		// A null confidential type is written as NotConfidential, so the reader always gets a real
		// constant.
		if(nodeInfo.getConfidentialType() != null) {
			dos.writeByte((byte) nodeInfo.getConfidentialType().ordinal());
		} else {
			dos.writeByte((byte) ConfidentialStringType.NotConfidential.ordinal());
		}

		if (nodeInfo.getNodeAttachments() != null) {
			// Counts are cast to short, so this format carries at most 32767 entries per list.
			dos.writeShort((short) nodeInfo.getNodeAttachments().size());
			for (NodeAttachment a : nodeInfo.getNodeAttachments()) {
				// The emitter takes AbstractNodeAttachment; an attachment of any other
				// NodeAttachment type throws ClassCastException here.
				emitter.emitAttachment(dos, (AbstractNodeAttachment) a);
			}
		}

		if (nodeInfo.getMetaMethod() != null) {
			emitter.emitMetaMethod(dos, nodeInfo.getMetaMethod());
		}
		emitter.emitString(dos, nodeInfo.getSpecialClassName());

		dos.writeInt(specialIdentifier.ordinal());

		if (nodeInfo.getSpecialMethodNameParameters() != null) {
			dos.writeShort((short) nodeInfo.getSpecialMethodNameParameters().length);
			// The confidential type affects only how String parameters are emitted. It is chosen
			// per identifier and is not stored in the argument tag.
			ConfidentialStringType type = ConfidentialStringType.NotConfidential;
			if (specialIdentifier == PurePathNodeInfoIdentifier.INFONODE_JDBC_AGGREGATED_STATEMENT) {
				type = ConfidentialStringType.SQLBindValues;
			} else if (specialIdentifier == PurePathNodeInfoIdentifier.INFONODE_JDBC_CONNECTION_AGGREGATE_CONNECTION_ACQUISITION
					|| specialIdentifier == PurePathNodeInfoIdentifier.INFONODE_JDBC_CONNECTION_AGGREGATE_CREATE_STATEMENT) {
				type = ConfidentialStringType.SQLConnectionProperties;
			}
			for (Object o : nodeInfo.getSpecialMethodNameParameters()) {
				serializeArgument(o, dos, emitter, type);
			}
		}

		dos.writeInt(nodeInfo.getTagId());
		dos.writeShort(nodeInfo.getExecPathState());
		dos.writeByte(nodeInfo.getExecPathNodeState());

		if (nodeInfo.getArguments() != null) {
			dos.writeShort((short) nodeInfo.getArguments().length);
			for (Object o : nodeInfo.getArguments()) {
				// Arguments use the node's own confidential type as stored, which may be null even
				// though the record's type byte above was written as NotConfidential.
				serializeArgument(o, dos, emitter, nodeInfo.getConfidentialType());
			}
		}
		if (nodeInfo.getReturnValue() != null) {
			// The return value always uses MethodReturnValue as its confidential type.
			serializeArgument(nodeInfo.getReturnValue(), dos, emitter, ConfidentialStringType.MethodReturnValue);
		}
		dos.writeByte(nodeInfo.getExecPathTaggingSensorId());

		dos.writeInt(nodeInfo.getPurePathState());

		dos.writeByte(nodeInfo.getTypeFlags());
		dos.writeShort(nodeInfo.getFlags());

		/* measure references for MeasureError */
		Collection<MeasureReferenceInterface<?>> measureReferences = nodeInfo.getErrorMeasureReferences();
		// Unlike the flagged lists, this count is always written, so an empty collection writes
		// zero, which the reader treats as nothing to restore.
		dos.writeShort((short) measureReferences.size());
		for (MeasureReferenceInterface measureReference : measureReferences) {
			emitter.emitMeasureReference(dos, measureReference, true);
		}

		/* ExtendedPathIdentifier */
		ExtendedPathIdentifier extendedPathIdentifier = nodeInfo.getLinkedServerSidePathIdentifier();
		if (extendedPathIdentifier == null) {
			dos.writeBoolean(false);
		} else {
			dos.writeBoolean(true);
			emitter.emitExtendedPathIdentifier(dos, extendedPathIdentifier);
		}

		if (nodeInfo.isInsertLinkNode()) {
			/* Tagging sensor id */
			dos.writeInt(nodeInfo.getLinkTaggingSensorId());
		}
		if (nodeInfo.isSamplingNode()
				&& nodeInfo.getAgentInfo().getAgentTechnology() == (byte) 0x80) {
			// The reader stores this string as the PHP source file name.
			emitter.emitString(dos, nodeInfo.getSourceFileName());
		}

		dos.writeByte(nodeInfo.getZosFlags());

		/* agent properties (for extensions) */
		emitter.emitStringMap(dos, nodeInfo.getAgentPropertiesForExtensions());

		emitter.emitIntervalSet(dos, nodeInfo.getSubNodeIntervals());

		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_2_0_release)) {
			dos.writeInt(nodeInfo.getCaptureBitSet());
		}

		dos.writeInt(nodeInfo.getModifier());
	}

	/**
	 * Reads one tagged value: a tag byte selects the type and the matching value follows. Tag 0
	 * and any unknown tag yield null without reading further bytes. Values come back boxed, so tag
	 * 6 yields an Integer whether it was written for an Integer or for a localized enum.
	 */
	public Object deserializeArgument(DataInputInterface dis, ResolverType resolver) throws IOException {
		switch (dis.readByte()) {
		case 0:
			return null;
		case 1:
			return dis.readBoolean();
		case 2:
			return dis.readByte();
		case 3:
			return dis.readChar();
		case 4:
			return dis.readDouble();
		case 5:
			return dis.readFloat();
		case 6:
			return dis.readInt();
		case 7:
			return dis.readLong();
		case 8:
			return dis.readShort();
		case 9:
			// Pairs with emitConfidentialString on the writing side.
			return resolver.resolveConfidentialString(dis);
		case 10:
			// Dates travel as their millisecond time value.
			return new Date(dis.readLong());
		}
		return null;
	}

	/**
	 * Writes one tagged value readable by deserializeArgument; type applies only to String values.
	 * Types are matched by exact class, so a subclass such as java.sql.Timestamp does not take the
	 * Date branch and ends as tag 0, read back as null.
	 */
	public void serializeArgument(Object o, DataOutputInterface dos, EmitterType emitter, ConfidentialStringType type) throws IOException {
		if (o == null) {
			dos.writeByte((byte) 0);
			return;
		}
		Class<?> c = o.getClass();
		if (c == Boolean.class) {
			dos.writeByte((byte) 1);
			dos.writeBoolean((Boolean) o);
			return;
		}
		if (c == Byte.class) {
			dos.writeByte((byte) 2);
			dos.writeByte((Byte) o);
			return;
		}
		if (c == Character.class) {
			dos.writeByte((byte) 3);
			dos.writeChar((Character) o);
			return;
		}
		if (c == Short.class) {
			dos.writeByte((byte) 8);
			dos.writeShort((Short) o);
			return;
		}
		if (c == Integer.class) {
			dos.writeByte((byte) 6);
			dos.writeInt((Integer) o);
			return;
		}
		if (c == Long.class) {
			dos.writeByte((byte) 7);
			dos.writeLong((Long) o);
			return;
		}
		if (c == Float.class) {
			dos.writeByte((byte) 5);
			dos.writeFloat((Float) o);
			return;
		}
		if (c == Double.class) {
			dos.writeByte((byte) 4);
			dos.writeDouble((Double) o);
			return;
		}
		if (c == java.util.Date.class) {
			dos.writeByte((byte) 10);
			dos.writeLong(((java.util.Date) o).getTime());
			return;
		}
		if (c == String.class) {
			dos.writeByte((byte) 9);
			emitter.emitConfidentialString(dos, (String) o, type);
			return;
		}
		// Example: a localizer enum constant with ordinal 3 is written as tag 6 followed by int 3,
		// the same bytes as Integer 3.
		if (o instanceof IRuntimeLocalizer) {
			// enums are written as an integer ordinal and resolved through
			// the parameter localizer when read back
			dos.writeByte((byte) 6);
			dos.writeInt(((Enum<?>) o).ordinal());
			return;
		}
		/*
		 * unsupported types are written as null
		 */
		dos.writeByte((byte) 0);
	}

	/**
	 * Returns a fresh serializer with the same format bound to the given version, so the presence
	 * of the capture bit set follows that version.
	 */
	@Override
	public ClientServerNodeInfoSerializer30<NodeInfoType, EmitterType, ResolverType> newInstance(final Version currentVersion) {
		return new ClientServerNodeInfoSerializer30<>(currentVersion);
	}

}
