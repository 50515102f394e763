package com.dynatrace.diagnostics.server.interfaces.thread.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.BufferManagerInterface;
import com.dynatrace.diagnostics.core.serialization.serializer.LogicalOffsetSerializer;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Serializer for DumpMainRecord in the 3.0.x format.
 * It deserializes the record from the 3.0.x format and translates its state to the 3.1 format. It serializes records only in the 3.0.x format.
 */
public class DumpMainRecordSerializer30<RecordType extends DumpMainRecord, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		LogicalOffsetSerializer<RecordType, RecordType, EmitterType, ResolverType, NoContext, NoContext>
{

	/**
	 * Constructor.
	 * 
	 * @param version
	 *            this serializer will be able to serialize/deserialize entities up to this version
	 */
	public DumpMainRecordSerializer30(Version version)
	{
		super(version);
	}

	@Override
	public DumpMainRecordSerializer30<RecordType, EmitterType, ResolverType> newInstance(Version version)
	{
		return new DumpMainRecordSerializer30<RecordType, EmitterType, ResolverType>(version);
	}

	@Override
	public RecordType deserialize(DataInputInterface dii, ResolverType cri, NoContext ctxt) throws IOException
	{
		DumpMainRecord retRecord = new DumpMainRecord();
		deserialize((RecordType)retRecord, dii, cri, ctxt);
		return (RecordType)retRecord;
	}

	/**
	 * Field order must mirror serialize: state, inheritance flag, event count, vm/type, agent
	 * info, timestamp, system id, two versions, vm vendor. 3.0.x data gives no vmType, no
	 * description and no deletion flag, so these are fixed here.
	 */
	@Override
	public void deserialize(RecordType record, DataInputInterface dii, ResolverType cri, NoContext ctxt) throws IOException
	{
		final byte state30x = dii.readByte();
		final byte state31 = translate30xStateTo31State(state30x);
		final boolean inheritanceInfoAvailable = dii.readBoolean();
		final boolean deletionLocked = true;

		int eventCount = dii.readInt();
		short sVersionVm = dii.readShort();
		// Low 4 bits are the decoded type, the bits above them the VM version; initialize takes the
		// type first. For example, 0x25 gives type 5 and VM version 2.
		byte vm = (byte)(sVersionVm & 0x0F);
		byte dataType = (byte)(sVersionVm >> 4);
		AgentInfo ai = cri.resolveAgentInfo(dii);

		final long baseTime = dii.readLong();
		int charCount = dii.readInt(); // Read chararray length
		// A negative length is rejected before the loop; 0 gives an empty system id.
		if (charCount < 0)
		{
			throw new IOException("Invalid system id length: " + charCount);
		}
		StringBuilder systemIdBuilder = new StringBuilder();
		for (int i = 0; i < charCount; i++)
		{
			systemIdBuilder.append(dii.readChar());
		}
		Version collectorVersion = cri.resolveVersion(dii);
		Version agentVersion = cri.resolveVersion(dii);
		String vmType = null;
		String vmVendor = cri.resolveStringDirect(dii);
		String systemId = systemIdBuilder.toString();

		String description = ""; // not available in 3.0.x dumps

		record.initialize(vm, dataType, ai, baseTime, collectorVersion, agentVersion, vmVendor, vmType);
		record.setEventCount(eventCount);
		record.setSystemId(systemId);
		record.setCompletionStatus(state31);
		record.setInhertianceInfoAvailable(inheritanceInfoAvailable);
		record.setDeletionLocked(deletionLocked);
		record.setDescription(description);
	}

	protected DumpMainRecord createInstance(byte vm, byte dataType, AgentInfo ai, long baseTime, Version collectorVersion, Version agentVersion, String vmVendor, String vmType)
	{
		return new DumpMainRecord(vm, dataType, ai, baseTime, collectorVersion, agentVersion, vmVendor, vmType);
	}

	/**
	 * Always writes the 3.0.x layout, translating the state back.
	 */
	@Override
	public void serialize(RecordType object, DataOutputInterface doi, EmitterType cei, NoContext ctxt) throws IOException
	{
		AgentInfo ai = object.getAgentInfo();
		char[] charArray = object.getSystemId().toCharArray();

		final byte state30x = translate31StateTo30xState(object.getCompletionStatus());
		doi.writeByte(state30x);
		doi.writeBoolean(object.isInhertianceInfoAvailable());
		doi.writeInt(object.getEventCount());
		doi.writeShort((short) ((object.getVMVersion() << 4) + object.getDecodedType()));

		cei.emitAgentInfo(doi, ai);
		doi.writeLong(object.getTimeStamp());
		doi.writeInt(charArray.length);
		for (char c : charArray)
		{
			doi.writeChar(c);
		}
		cei.emitVersion(doi, object.getCollectorVersion());
		cei.emitVersion(doi, object.getAgentVersion());

		cei.emitStringDirect(doi, object.getVmVendor());
	}

	/**
	 * Fixup is not supported for this record; this always throws.
	 */
	@Override
	public int performFixup(RecordType entry, BufferManagerInterface<ByteBuffer> bmi) throws IOException
	{
		throw new IllegalStateException("PerformFixup not allowed for DumpMainRecord!");
	}

	public Class<NoContext> getReadContext()
	{
		return NoContext.class;
	}

	public Class<NoContext> getWriteContext()
	{
		return NoContext.class;
	}

	/**
	 * Translate raw state of the 3.0.x main record to the equivalent state of the 3.1 main record.
	 * 
	 * @param raw
	 *            raw value from a 3.0.x version dump
	 * @return equivalent 3.1 state
	 */
	protected static byte translate30xStateTo31State(byte raw)
	{
		switch (raw)
		{
		case 0:
			return 3;
		case 1:
			return 1;
		case 2:
			return 1;
		default:
			return 3;
		}
	}

	/**
	 * Translate state of the 3.1 main record to the equivalent raw state of the 3.0.x main record.
	 * 
	 * @param state
	 *            3.1 state value
	 * @return raw value used in a 3.0.x version dump
	 */
	protected byte translate31StateTo30xState(byte state)
	{
		switch (state)
		{
		case 0:
			return 3;
		case 1:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * Translate raw state of a 3.0.x memory dump file into the raw state used by version 3.1.
	 * 
	 * @param memRawState
	 *            raw value from a 3.0.x version dump
	 * @return 3.1 raw state
	 */
	public static byte translate30xMemDumpStateTo31RawState(byte memRawState)
	{
		switch (memRawState)
		{
			case 2:
				return 0;
			default:
				return 1;
		}
	}

	/**
	 * Translate state of a 3.1 memory dump file into the raw state of a 3.0.x memory dump file.
	 * 
	 * @param state
	 *            3.1 state value
	 * @param rawState
	 *            3.1 raw dump state
	 * @return raw value used in a 3.0.x version dump
	 */
	protected static byte translate31MemDumpStateTo30xState(byte state, byte rawState)
	{
		switch (state)
		{
			case 0:
				return 3;
			case 1:
				if (rawState == 0)
					return 2;
				return 1;
			default:
				return 0;
		}
	}
}
