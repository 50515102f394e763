/*
 * Reads and writes a dump main record in the 3.0.x layout, translating between 3.0.x
 * completion-state bytes and the 3.1 states held by DumpMainRecord. Writing packs VM version and
 * decoded type into one short and folds a memory dump's completion and raw state into one byte.
 * Reading reverses this, stores the original byte in an optional DumpMainRecordContext30x, and
 * fills fields the layout lacks with fixed values. Both directions keep one field order: status,
 * inheritance flag, event count, packed short, agent info, timestamp, system id, two versions,
 * vendor.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.core.serialization.serializer.LogicalOffsetSerializer;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DumpMainRecordSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends
		LogicalOffsetSerializer<DumpMainRecord, DumpMainRecord, EmitterType, ResolverType, NoContext, DumpMainRecordContext30x> {

	public DumpMainRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public DumpMainRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new DumpMainRecordSerializer30<>(version);
	}

	/**
	 * Allocates an empty record and fills it through the four-argument deserialize.
	 */
	@Override
	public DumpMainRecord deserialize(DataInputInterface input, ResolverType resolver, DumpMainRecordContext30x context30x)
			throws IOException {

		DumpMainRecord record = new DumpMainRecord();
		deserialize(record, input, resolver, context30x);
		return record;
	}
	
	@Override
	public void deserialize(DumpMainRecord record, DataInputInterface input, ResolverType resolver, DumpMainRecordContext30x context30x)
			throws IOException {
		int eventCount;
		boolean inheritianceInfoAvailable = true;
		String systemId;
		// The 3.0.x layout stores no deletion lock, so every record read here ends up marked as
		// locked.
		boolean deletionLocked = true;
		AgentInfo ai;
		byte decodedType;
		byte vmVersion;
		byte status30x;
		byte status;
		long stamp;
		String vendor;
		String vmVersionString;
		// The layout has no description field, so an empty string is set as the description.
		String dumpName = "";
		Version collectorVersion;
		Version agentVersion;

		status30x = input.readByte();
		if (context30x != null){
			// Saved before translation because translate30xStateTo31State maps both 1 and 2 to 1;
			// translate30xMemDumpStateTo31RawState can tell them apart from this byte.
			context30x.setOriginalCompletionState30x(status30x);
		}
		status = translate30xStateTo31State(status30x);
		inheritianceInfoAvailable = input.readBoolean();

		// read event count
		eventCount = input.readInt();

		// low nibble holds the decoded type, the upper bits the VM version
		short newByte = input.readShort();
		decodedType = (byte) (newByte & 0x0f);
		vmVersion = (byte) (newByte >> 4);

		ai = resolver.resolveAgentInfo(input);

		stamp = input.readLong();

		int len = input.readInt();
		// The system id length must lie in 0..5000. Anything outside that range is treated as a
		// corrupt main record, and the read fails before the char array is allocated.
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

		collectorVersion = resolver.resolveVersion(input);

		agentVersion = resolver.resolveVersion(input);

		// The 3.0.x layout has no VM version string, so it stays null.
		vmVersionString = null;
		vendor = resolver.resolveStringDirect(input);
		systemId = new String(tmp);

		// Fills the record passed in: header fields go through initialize and the rest through
		// setters.
		record.initialize(decodedType, vmVersion, ai, stamp, collectorVersion, agentVersion, vendor, vmVersionString);
		record.setEventCount(eventCount);
		record.setSystemId(systemId);
		record.setCompletionStatus(status);
		record.setInhertianceInfoAvailable(inheritianceInfoAvailable);
		record.setDeletionLocked(deletionLocked);
		record.setDescription(dumpName);
	}

	protected DumpMainRecord createInstance(byte decodedType, byte vmVersion, AgentInfo info, long timeStamp,
			Version collectorVersion, Version agentVersion, String vmVendor, String vmVersionString) {
		return new DumpMainRecord(decodedType, vmVersion, info, timeStamp, collectorVersion, agentVersion, vmVendor, vmVersionString);
	}

	@Override
	public void serialize(DumpMainRecord record, DataOutputInterface output, EmitterType emitter, NoContext context)
			throws IOException {
		AgentInfo agentInfo = record.getAgentInfo();
		char[] systemID = record.getSystemId().toCharArray();
		byte status30x;

		// memory dumps combine completion state and raw state into the 3.0.x state
		if (record instanceof MemoryDumpMainRecord) {
			MemoryDumpMainRecord memRecord = (MemoryDumpMainRecord) record;
			// Example: memory state 1 with raw state 0 becomes 2; with any other raw state it
			// becomes 1.
			status30x = DumpMainRecordSerializer30.translate31MemDumpStateTo30xState(record.getCompletionStatus(),
					memRecord.getRawStatus());
		} else {
			// Other records use the plain mapping: 0 to 3, 1 to 1, anything else to 0.
			status30x = translate31StateTo30xState(record.getCompletionStatus());
		}

		
		output.writeByte(status30x);
		output.writeBoolean(record.isInhertianceInfoAvailable());

		output.writeInt(record.getEventCount());

		byte decodedType = record.getDecodedType();
		// Example: VM version 6 and decoded type 2 give (6 << 4) + 2 = 98, which deserialize
		// splits back into 98 & 0x0f = 2 and 98 >> 4 = 6.
		short newByte = (short) (((short) (record.getVMVersion() << 4)) + decodedType);
		output.writeShort(newByte);

		emitter.emitAgentInfo(output, agentInfo);
		output.writeLong(record.getTimeStamp());

		// Length is written as a char count followed by each char; deserialize rejects counts
		// above 5000.
		output.writeInt(systemID.length);

		for (char a : systemID) {
			output.writeChar(a);
		}

		emitter.emitVersion(output, record.getCollectorVersion());
		emitter.emitVersion(output, record.getAgentVersion());
		// the VM version string is not part of the 3.0.x format
		emitter.emitStringDirect(output, record.getVmVendor());
	}

	@Override
	public int performFixup(DumpMainRecord object, BufferManagerInterface<ByteBuffer> bufferManager) throws IOException {
		// Main records are never fixed up after writing, so any fixup request fails with
		// IllegalStateException.
		throw new IllegalStateException("PerformFixup not allowed for DumpMainRecord!");
	}

	/**
	 * Reads take a DumpMainRecordContext30x and writes take NoContext, matching the classes
	 * DumpCachedSerializers passes to the factory.
	 */
	public Class<DumpMainRecordContext30x> getReadContext(){
		return DumpMainRecordContext30x.class;
	}

	public Class<NoContext> getWriteContext(){
		return NoContext.class;
	}
	
	/***
	 * Translates a 3.0.x completion state to a 3.1 completion state.
	 */
	protected static byte translate30xStateTo31State(byte state) {
		// Example: a stored 0 becomes 3, 1 and 2 both become 1, and any other value also becomes
		// 3.
		switch (state) {
		case 0:
			return 3;
		case 1:
		case 2:
			return 1;
		default:
			return 3;
		}
	}
	
	/***
	 * Translates a 3.1 completion state to a 3.0.x completion state.
	 */
	protected byte translate31StateTo30xState(byte state) {
		// Maps 0 to 3, 1 to 1 and anything else to 0. Read back through
		// translate30xStateTo31State, a 3.1 state of 0 and any other state both arrive as 3.
		switch (state) {
		case 0:
			return 3;
		case 1:
			return 1;
		default:
			return 0;
		}
	}
	
	/***
	 * Translates a 3.0.x memory dump state to a 3.1 raw state.
	 */
	public static byte translate30xMemDumpStateTo31RawState(byte byte30xStatus) {
		// Only a 3.0.x value of 2 means raw state 0; every other value, including 1, yields raw
		// state 1.
		if (byte30xStatus == 2){
			return 0;
		}
		return 1;
	}
	
	
	/***
	 * Translates a 3.1 memory dump state and raw state to a 3.0.x memory dump state.
	 */
	protected static byte translate31MemDumpStateTo30xState(byte memDumpState, byte rawState) {
		// Undone on read by the two translations above: state 1 with raw 0 gives 2, which reads
		// back as state 1 with raw state 0.
		switch (memDumpState) {
		case 0:
			return 3;
		case 1:
			if (rawState == 0)
				return 2;
			else
				return 1;

		default:
			return 0;
		}
	}

}
