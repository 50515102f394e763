/*
 * Reads and writes a dump main record in the 3.1-and-later layout, where the fields present depend
 * on currentVersion. Version checks add the server id, record name, dump size and a list of
 * warnings. serialize and deserialize apply the same checks in the same order, so a stream written
 * at one version reads back at that version. Reading builds the record through createInstance,
 * which a subclass may override to produce a subtype, then applies the remaining fields with
 * setters.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecordWarning;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The DumpMainRecordSerializer is responsible to write and read DumpMainRecord
 * to a dump file.
 * 
 * after 3.1.0.1792: add the RecordName 
 * 3.5.0.2115: add dumpsize
 * 3.5.0.2220: add serverId
 * 4.2.0.2962: add MainRecordWarnings
 * 
 */
public class DumpMainRecordSerializer31<RecordType extends DumpMainRecord, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultLogicalOffsetSerializer<RecordType, EmitterType, ResolverType> {

	/**
	 * The record name is present only when currentVersion is strictly greater than this version;
	 * the other version checks here use greater-or-equal.
	 */
	private static final Version versionWithRecordName = new Version(3, 1, 0, 1792);
	private static final Version versionWithSize = new Version(3, 5, 0, 2115);
	private static final Version versionWithServerId = new Version(3, 5, 0, 2220);
	
	//4.2
	public static final Version versionWithWarningRecords = new Version(4, 2, 0, 2962);

	
	/**
	 * The version given here becomes currentVersion and decides which optional fields are read and
	 * written.
	 */
	public DumpMainRecordSerializer31(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<RecordType, EmitterType, ResolverType> newInstance(Version version) {
		return new DumpMainRecordSerializer31<RecordType, EmitterType, ResolverType>(version);
	}

	@SuppressWarnings("unchecked")
	@Override
	public RecordType deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		AgentInfo agentInfo;
		int eventCount;
		byte decodedType;
		byte vmVersion;
		byte status;
		long stamp;
		String systemId;
		String vendor;
		String vmVersionString;
		String dumpName;
		boolean inheritianceInfoAvailable;
		Version collectorVersion;
		Version agentVersion;
		boolean deletionLocked;
		long size;
		String serverId = null;

		// Taken directly as the 3.1 completion state, with none of the translation the 3.0.x
		// serializer performs.
		status = input.readByte();

		inheritianceInfoAvailable = input.readBoolean();

		// read event count
		eventCount = input.readInt();

		// read version info
		vmVersion = input.readByte();

		// read decoded Type
		decodedType = input.readByte();

		agentInfo = resolver.resolveAgentInfo(input);

		stamp = input.readLong();

		int len = input.readInt();
		// Same 0..5000 bound as the 3.0.x reader; an out-of-range length is treated as a corrupt
		// record.
		if (len < 0) {
			throw new IOException("Invalid SystemID length while reading main-record (" + len
					+ "), there is a problem with the main-record of this dump");
		}
		if (len > 5000) {
			throw new IOException("SystemID too long while reading main-record (" + len
					+ " bytes), there is a problem with the main-record of this dump");
		}
		char[] tmp = new char[len];

		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = input.readChar();
		}

		// serverId was introduced at 3.5.0.2220
		if (currentVersion.isVersionGreaterOrEqual(versionWithServerId)) {
			// Unlike the system id, a negative length is accepted here: serialize writes -1 for a
			// null server id, and any negative value leaves serverId null.
			len = input.readInt();
			if (len > 5000) {
				throw new IOException("ServerId too long while reading main-record (" + len
						+ " bytes), there is a problem with the main-record of this dump");
			}

			if (len >= 0) {
				char[] serverIdTmp = new char[len];
				for (int i = 0; i < serverIdTmp.length; i++) {
					serverIdTmp[i] = input.readChar();
				}
				serverId = new String(serverIdTmp);
			}
		}

		collectorVersion = resolver.resolveVersion(input);
		agentVersion = resolver.resolveVersion(input);

		vendor = resolver.resolveStringDirect(input);
		vmVersionString = resolver.resolveStringDirect(input);
		systemId = new String(tmp);

		// createInstance receives only the header fields; everything read after this point is
		// applied to the record it builds.
		DumpMainRecord record = createInstance(decodedType, vmVersion, agentInfo, stamp, collectorVersion, agentVersion, vendor,
				vmVersionString);

		// Strict comparison, so a stream at exactly 3.1.0.1792 carries no name.
		if (currentVersion.isVersionGreater(versionWithRecordName)) {
			dumpName = resolver.resolveStringDirect(input);
			record.setName(dumpName);
		}

		// The description is present in every 3.1 layout and follows the optional name.
		String description = resolver.resolveStringDirect(input);

		// Label data is read into the record already built, between the description and the
		// deletion-lock flag.
		resolver.resolveLabeledObjectStatically(input, record);
		deletionLocked = input.readBoolean();

		if (currentVersion.isVersionGreaterOrEqual(versionWithSize)) {
			size = input.readLong();
			record.setSize(size);
		}

		List<DumpMainRecordWarning> warnings = null;
		if (currentVersion.isVersionGreaterOrEqual(versionWithWarningRecords)) {
			// The count is an unsigned byte: masking with 0xFF turns a stored -56 back into 200,
			// so counts up to 255 round-trip.
			int count = input.readByte() & 0xFF;
			warnings = new ArrayList<>(count);
			for (int i = 0; i < count; i++) {
				int code = input.readInt();
				String msg = resolver.resolveStringDirect(input);
				String url = resolver.resolveStringDirect(input);
				warnings.add(new DumpMainRecordWarning(code, msg, url));
			}
		} else {
			// Older streams get an empty list rather than null.
			warnings = new ArrayList<>(0);
		}

		record.setEventCount(eventCount);
		record.setSystemId(systemId);
		record.setServerId(serverId);
		record.setCompletionStatus(status);
		record.setInhertianceInfoAvailable(inheritianceInfoAvailable);
		record.setDeletionLocked(deletionLocked);
		record.setDescription(description);
		record.setWarnings(warnings);
		// Unchecked cast: the object is whatever createInstance returned, so a subclass that binds
		// RecordType to a subtype must override createInstance to match.
		return (RecordType) record;
	}

	protected DumpMainRecord createInstance(byte decodedType, byte vmVersion, AgentInfo info, long timeStamp,
			Version collectorVersion, Version agentVersion, String vmVendor, String vmVersionString) {
		return new DumpMainRecord(decodedType, vmVersion, info, timeStamp, collectorVersion, agentVersion, vmVendor, vmVersionString);
	}

	@Override
	public void serialize(RecordType record, DataOutputInterface output, EmitterType emitter) throws IOException {

		AgentInfo agentInfo = record.getAgentInfo();
		char[] systemID = record.getSystemId().toCharArray();

		// Field order here must match deserialize exactly, and each optional block is guarded by
		// the same version check.
		output.writeByte(record.getCompletionStatus());

		output.writeBoolean(record.isInhertianceInfoAvailable());

		output.writeInt(record.getEventCount());

		// write version info
		output.writeByte(record.getVMVersion());
		// write decoded Type
		output.writeByte(record.getDecodedType());

		emitter.emitAgentInfo(output, agentInfo);

		// write stamp
		output.writeLong(record.getTimeStamp());

		output.writeInt(systemID.length);

		for (char a : systemID) {
			output.writeChar(a);
		}

		// serverId was introduced at 3.5.0.2220
		if (currentVersion.isVersionGreaterOrEqual(versionWithServerId)) {
			String serverId = record.getServerId();
			if (serverId == null) {
				// -1 marks a null server id; an empty id writes length 0 and reads back as an
				// empty string.
				output.writeInt(-1);
			} else {
				char[] serverIdArray = serverId.toCharArray();
				output.writeInt(serverIdArray.length);
				for (char a : serverIdArray) {
					output.writeChar(a);
				}
			}
		}

		emitter.emitVersion(output, record.getCollectorVersion());
		emitter.emitVersion(output, record.getAgentVersion());
		emitter.emitStringDirect(output, record.getVmVendor());
		emitter.emitStringDirect(output, record.getVmVersionString());

		// Same strict comparison as in deserialize.
		if (currentVersion.isVersionGreater(DumpMainRecordSerializer31.versionWithRecordName)) {
			emitter.emitStringDirect(output, record.getName());
		}
		emitter.emitStringDirect(output, record.getDescription());

		emitter.emitLabeledObjectStatically(output, record);
		output.writeBoolean(record.isDeletionLocked());

		if (currentVersion.isVersionGreaterOrEqual(versionWithSize)) {
			output.writeLong(record.getSize());
		}

		if (currentVersion.isVersionGreaterOrEqual(versionWithWarningRecords)) {
			List<DumpMainRecordWarning> warnings = record.getWarnings();
			// The count is written as one byte and read back unsigned, so at most 255 warnings can
			// be stored.
			assert (warnings.size() <= 255) : "too much warnings on DumpMainRecord: " + warnings.size();
			output.writeByte((byte) warnings.size());
			for (DumpMainRecordWarning warning : warnings) {
				output.writeInt(warning.getCode());
				emitter.emitStringDirect(output, warning.getMsg());
				emitter.emitStringDirect(output, warning.getUrl());
			}
		}
	}

	@Override
	public int performFixup(RecordType object, BufferManagerInterface<ByteBuffer> bufferManager) throws IOException {
		// Main records are never fixed up after writing, so any fixup request fails.
		throw new IllegalStateException("PerformFixup not allowed for DumpMainRecord!");
	}
}
