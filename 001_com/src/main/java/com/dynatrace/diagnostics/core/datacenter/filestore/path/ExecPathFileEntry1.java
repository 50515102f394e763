package com.dynatrace.diagnostics.core.datacenter.filestore.path;

import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.types.purepath.BasicTimes;
import com.dynatrace.diagnostics.core.datacenter.shared.ExecPathState;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Handler for the execpath files
 */

public class ExecPathFileEntry1 extends PoolFileEntry<ExecPathInfo,Long> {

	final static int LATEST_MINOR_VERSION = 21;
	final static int BASE_MINOR_VERSION = 0;
	
	/**
	 * Execpath state and flag bits
	 */
	public final static int FLAG_COMPLETED = 1;
	public final static int FLAG_VIOLATED = 2;
	public final static int FLAG_TRUNCATED = 4;
	public final static int FLAG_MASTERPATH = 8;
	public final static int FLAG_PURE_PATH_COMPLETED = 16;
	public final static int FLAG_COMPLETED_BY_PING_EVENT = 32;
	public final static int FLAG_COMPLETED_BY_TIMEOUT = 64;
	public final static int FLAG_PURE_PATH_TRUNCATED = 128;
	public final static int FLAG_INACTIVE = 256;
	
	/*
	 * The flags have changed a bit over their history: In V3.0.0 CA ready builds,
	 * new flags have been introduced. The execpath binary representation stores a state
	 * in form of a 2-byte bitmask. 
	 * This code here maintains compatibility between the execpath state as in CA,
	 * and the older form from prior 3.0
	 * DO NOT physically change the state on any execpath information path.
	 * Always, convert this flags to the new state layout ('V30') prior communication to other systems / classes. 
	 */
	
	public ExecPathFileEntry1(int minor) throws UnsupportedVersionException {
		// Minor versions 0 to 21 form the readable range.
		super(new Range(BASE_MINOR_VERSION,LATEST_MINOR_VERSION), minor);
	}

	public String defaultFileName() {
		return null;
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		// Always reports the newest minor version; the layout actually read follows
		// getEffectiveMinorVersion.
		return LATEST_MINOR_VERSION;
	}

	/**
	 * Only completed, violated, truncated and inactive carry over. A completed path with the
	 * timeout bit becomes completed-by-timeout, otherwise standard completion, and the timeout bit
	 * alone is dropped. Example: 65 (1|64) gives completed-by-timeout, while 64 gives 0.
	 */
	public static short getExecPathStateForPriorV30Flags(int earlierBitField) {
		short flags = 0;
			
		if((earlierBitField&FLAG_COMPLETED) > 0) {
			if ((earlierBitField & FLAG_COMPLETED_BY_TIMEOUT) > 0)
				flags = ExecPathState.setCompletedTimeout(flags, true);
			else
				flags = ExecPathState.setCompletedStandard(flags, true);
		}
		

		// only process the bits that have existed prior CA and 3.0
		if((earlierBitField&FLAG_VIOLATED)>0) flags = ExecPathState.setViolated(flags, true);
		if((earlierBitField&FLAG_TRUNCATED)>0) flags = ExecPathState.setTruncated(flags, true);
		if((earlierBitField&FLAG_INACTIVE)>0) flags = ExecPathState.setInactive(flags, true);

		return flags;
	}
	
	@Override
	public ExecPathInfo deserialize(BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface res,
			DeserializationOptions options) throws IOException {

		ExecPathInfo ep = new ExecPathInfo();
		ExecPath ep2 = new ExecPath();
		ep.setExecPath(ep2);

		ReadableBufferInterface buffer;

		int effVersion = getEffectiveMinorVersion();
		
		switch(effVersion) {
		
		// Any minor version without its own case, including 7 to 17, falls through to the newest
		// layout. The version checks inside this branch are what keep those older files readable.
		default: 
		case 21:
		case 20:
		case 19:
		case 18: {
				//V30 release
				//changed content of long[] API
			// 4 byte id
			// 1 byte sensor id
			// 2 byte flags
			// 4 int tagId *
			// 4 int threadid *
			// 8 long tagagent *
			// 8 long threadname (ids) *
			// 8 long relative time (if epmv < 9) *
			// 8 doublestarttime (if epmv >= 9) *
			// 8 double relative total time *
			// 8 long slices *
			// 1 byte number of longs that follow (assoc api?) *
			// 8*x longs for above *
			// if epmv >= 10
			// api stats
			// if epmv >= 13
			// unconvertedStartTime double
			// if epmv >= 19
			// varying set of total times for synctime, waittime, cputime, suspensiontime. 
			// see layout below
			
				buffer = bd.nextBuffer(60);
				// The leading id is read and discarded only to move the position to the sensor id.
				buffer.getInt();
					
				ep2.setCreationSensorId(buffer.get());
				ep2.setState(buffer.getShort());
				
				ep2.setTagId(buffer.getInt());
				ep2.setThreadId(buffer.getInt());
	
				long agentId = buffer.getLong();
				ep2.setTagAgent(res.resolveAgent(ServerAgentRecord.class,agentId));
				ep2.setThreadName(res.resolveString(buffer.getLong()));

				// Only versions below 9, reached through the default branch, hold a relative start
				// time instead of a start date.
				if(effVersion >= 9) {
					ep2.setStartDate(buffer.getDouble());				
				}
				else {
					ep2.setRelativeStartTime(buffer.getDouble());
				}
			
				ep2.setTotalTime(buffer.getDouble());
				ep2.setSlices(res.resolveSlices(buffer.getLong()));

				// read assoc apis
				int no = (int)buffer.get();
				// The count is a signed byte, so zero or a negative value means no API bit words
				// follow.
				if(no>0) {
					long[] arr = new long[no];
					// One long per 64-bit word of the API bit set; a count of 3 reads 24 bytes.
					buffer = bd.nextBuffer(no*8);
					for(int k=0;k<no;k++)
						arr[k] = buffer.getLong();
					ep2.setApiBits(new OpenBitSet(arr, no));
				}
				// API statistics exist from version 10, the unconverted start time from 13 and the
				// total-time block from 19. These reads must stay in this order.
				if (effVersion >= 10)
					ep2.setApiStats(readApiStats(bd, res));
				if (effVersion >= 13) {
					buffer = bd.nextBuffer(8);
					ep2.setStartTime(buffer.getDouble());
				}
				if (effVersion >= 19) {
					readTotalTimes(bd, ep2);
				}
			}
		break;
		case 6: {
			// 4 byte id
			// 1 byte sensor id
			// 2 byte flags
			// 4 int tagId *
			// 4 int threadid *
			// 8 long tagagent *
			// 8 long threadname (ids) *
			// 8 double relative time *
			// 8 double total time *
			// 1 byte number of longs that follow *
			// 8*x longs for above *

			buffer = bd.nextBuffer(52);
			buffer.getInt();

			ep2.setCreationSensorId(buffer.get());
			ep2.setState(buffer.getShort());

			ep2.setTagId(buffer.getInt());
			ep2.setThreadId(buffer.getInt());

			long agentId = buffer.getLong();
			ep2.setTagAgent(res.resolveAgent(ServerAgentRecord.class, agentId));
			ep2.setThreadName(res.resolveString(buffer.getLong()));

			ep2.setRelativeStartTime(buffer.getDouble());
			ep2.setTotalTime(buffer.getDouble());

			int no = (int) buffer.get();
			if (no > 0) {
				long[] arr = new long[no];
				buffer = bd.nextBuffer(no * 8);
				for (int k = 0; k < no; k++)
					arr[k] = buffer.getLong();
				ep2.setApiBits(new OpenBitSet(arr, no));
			}
		} break;
		case 5:
		case 4:
		case 3: {
			//V30 release
			// same as version 2, but state is a short
			
			// 4 byte id
			// 2 byte flags
			// 4 int tagId *
			// 4 int threadid *
			// 8 long tagagent *
			// 8 long threadname (ids) *
			// 8 double relative time *
				// 1 byte number of longs that follow *
			// 8*x longs for above *

			buffer = bd.nextBuffer(39);
			// 39 bytes = 4 id + 2 state + 4 tag id + 4 thread id + 8 agent + 8 thread name + 8
			// relative time + 1 count.
			buffer.getInt();

			ep2.setState(buffer.getShort());

			ep2.setTagId(buffer.getInt());
			ep2.setThreadId(buffer.getInt());

			long agentId = buffer.getLong();
			ep2.setTagAgent(res.resolveAgent(ServerAgentRecord.class, agentId));
			ep2.setThreadName(res.resolveString(buffer.getLong()));

			ep2.setRelativeStartTime(buffer.getDouble());

			int no = (int) buffer.get();
			if (no > 0) {
				long[] arr = new long[no];
				buffer = bd.nextBuffer(no * 8);
				for (int k = 0; k < no; k++)
					arr[k] = buffer.getLong();
				ep2.setApiBits(new OpenBitSet(arr, no));
			}
		} break;
		case 2: {
			// 4 byte id
			// 4 int flags
			// 4 int tagId *
			// 4 int threadid *
			// 8 long tagagent *
			// 8 long threadname (ids) *
			// 8 double relative time *
			// 1 byte number of longs that follow *
			// 8*x longs for above *
		
			buffer = bd.nextBuffer(41);
			buffer.getInt();
				
			// Versions 0 to 2 hold the pre-3.0 4-byte flags, which are translated here. From
			// version 3 on, the state short is used as stored.
			ep2.setState(getExecPathStateForPriorV30Flags(buffer.getInt()));
			
			ep2.setTagId(buffer.getInt());
			ep2.setThreadId(buffer.getInt());

			long agentId = buffer.getLong();				
			ep2.setTagAgent(res.resolveAgent(ServerAgentRecord.class,agentId));
			ep2.setThreadName(res.resolveString(buffer.getLong()));
		
			ep2.setRelativeStartTime(buffer.getDouble());
		
			// read assoc apis
			int no = (int)buffer.get();
			if(no>0) {
				long[] arr = new long[no];
				buffer = bd.nextBuffer(no*8);
				for(int k=0;k<no;k++)
					arr[k] = buffer.getLong();
				ep2.setApiBits(new OpenBitSet(arr, no));
			}
		}
		break;
		case 1 : {
		// 4 byte id
		// 4 int flags
		// 4 int tagId *
		// 4 int threadid *
		// 8 long tagagent *
		// 8 long threadname (ids) *
		// 1 byte number of longs that follow *
		// 8*x longs for above *
	
			buffer = bd.nextBuffer(33);
			buffer.getInt();
			ep2.setState(getExecPathStateForPriorV30Flags(buffer.getInt()));
			
			ep2.setTagId(buffer.getInt());
			ep2.setThreadId(buffer.getInt());

			long agentId = buffer.getLong();				
			ep2.setTagAgent(res.resolveAgent(ServerAgentRecord.class,agentId));
			ep2.setThreadName(res.resolveString(buffer.getLong()));
		
			// read assoc apis
			int no = (int)buffer.get();
			if(no>0) {
				long[] arr = new long[no];
				buffer = bd.nextBuffer(no*8);
				for(int k=0;k<no;k++)
					arr[k] = buffer.getLong();
				ep2.setApiBits(new OpenBitSet(arr, no));
			}
		}
		break;
		
		case 0: {
		// 4 byte id
		// 4 int flags
		// 4 int tagId *
		// 4 int threadid *
		// 8 long tagagent *
		// 8 long threadname (ids) *
		// api bits are taken from the api string map
			buffer = bd.nextBuffer(32);
			buffer.getInt();
			  
			ep2.setState(getExecPathStateForPriorV30Flags(buffer.getInt()));
			ep2.setTagId(buffer.getInt());
			ep2.setThreadId(buffer.getInt());

			long agentId = buffer.getLong();				
			ep2.setTagAgent(res.resolveAgent(ServerAgentRecord.class,agentId));
			ep2.setThreadName(res.resolveString(buffer.getLong()));
		
			// Version 0 holds no API bits per path, so every API known to the string map is
			// marked.
			ApiStringMap map = res.resolveApiStringMap(ApiStringMap.class);
			OpenBitSet bs = map.getAllAPIsBitSet();
			ep2.setApiBits(bs);
		}
		break;
		}
		
		// The type is set to 2 for every minor version.
		ep2.setType((byte)2);
		return ep;
	}
	
	@Override
	public void serialize(ExecPathInfo item, BufferDispenserInterface<WriteableBufferInterface> bd, PrimitiveEmitterInterface res)
	throws IOException {
		// This handler only reads, so writing always fails.
		throw new UnsupportedVersionException("Unable to write execpaths to an old session");
	}
	
	/**
	 * Read api stats from file
	 * 
	 * @param bd the buffer dispenser
	 * @return API statistics
	 * @throws IOException
	 */
	static BasicTimes[] readApiStats(BufferDispenserInterface<ReadableBufferInterface> bd, PrimitiveResolverInterface res) throws IOException {
		ReadableBufferInterface buffer;
		buffer = bd.nextBuffer(2);
		short ap = buffer.getShort();
		// A zero count yields null rather than an empty array. writeApiStats writes 0 for both
		// null and empty input.
		if (ap == 0)
			return null;
		BasicTimes[] ret = new BasicTimes[ap];
		// mask byte + api (8) + exec (8) + 8 per set mask bit
			for(int k=0;k<ap;k++) {
				// Bits 0x01 cpu, 0x02 sync, 0x04 wait and 0x08 suspension, with values following
				// in that order; this must match writeApiStats. It is a different bit layout from
				// the total-times mask.
				buffer = bd.nextBuffer(1);
				byte mask = buffer.get();
				buffer = bd.nextBuffer(16+8*getTimesCount(mask));
				ret[k] = new BasicTimes(res.resolveString(buffer.getLong()));
				
				ret[k].exec = (float)buffer.getDouble();
				if (timesHasCpu(mask))
					ret[k].cpu = (float)buffer.getDouble();
				if (timesHasSync(mask))
					ret[k].sync = (float)buffer.getDouble();
				if (timesHasWait(mask))
					ret[k].wait = (float)buffer.getDouble();
				if (timesHasSuspension(mask))
					ret[k].suspension = (float)buffer.getDouble();
			}

		return ret;
	}
	
	/**
	 * Write API stats to disk
	 * 
	 * @param times the API statistics which should be written
	 * @param bd buffer dispenser
	 * @throws IOException
	 */
	static void writeApiStats(BasicTimes[] times, BufferDispenserInterface<WriteableBufferInterface> bd, PrimitiveEmitterInterface res) throws IOException {
		WriteableBufferInterface buffer;
		// The count is stored as a short, so only lengths up to 32767 keep their value.
		short ap = (short) ((times == null) ? 0 : times.length);
		buffer = bd.nextBuffer(2);
		buffer.putShort(ap);
		if (ap ==0 || times == null)
			return;
		for(BasicTimes t : times) {
			byte mask = getTimesMask(t);
			int i = getTimesCount(mask);
			
			// 17 bytes = 1 mask + 8 api name + 8 exec, plus 8 per set mask bit; mask 0x05 gives
			// 33.
			buffer = bd.nextBuffer(17+8*i);
			buffer.put(mask);
			long apiName = res.emitString(t.api);
			buffer.putLong(apiName);
			buffer.putDouble(t.exec);
			if (timesHasCpu(mask))
				buffer.putDouble(t.cpu);
			if (timesHasSync(mask))
				buffer.putDouble(t.sync);
			if (timesHasWait(mask))
				buffer.putDouble(t.wait);
			if (timesHasSuspension(mask))
				buffer.putDouble(t.suspension);
		}
	}
	
	protected static int getTimesCount(byte mask) {
		// Masks from getTimesMask use only the low four bits, so the count is 0 to 4.
		return Integer.bitCount(mask);
	}
	
	protected static byte getTimesMask(BasicTimes times) {
		byte mask = 0;
		if (times.hasCpu())
			mask = 0x01;
		if (times.hasSync())
			mask |= 0x02;
		if (times.hasWait())
			mask |= 0x04;
		if (times.hasSuspension())
			mask |= 0x08;
		
		return mask;
	}

	
	protected static boolean timesHasCpu(byte mask) {
		return (mask & 0x01) == 1;
	}

	protected static boolean timesHasSync(byte mask) {
		return (mask & 0x02) == 2;
	}

	protected static boolean timesHasWait(byte mask) {
		return (mask & 0x04) == 4;
	}

	protected static boolean timesHasSuspension(byte mask) {
		return (mask & 0x08) == 8;
	}

	@Override
	public long logicalToPhysicalOffset(Long virtualOffset) {
		switch(getEffectiveMinorVersion()) {
		default:
				// All minor versions share the same null-entry offset correction.
				return NullEntries.correctLogicalToPhysical(virtualOffset);
		}
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		switch(getEffectiveMinorVersion()) {
		default:
			return NullEntries.correctPhysicalToLogical(physicalOffset);

		}
	}

	@Override
	public Long nullOffset() {
		return Long.valueOf(0);
	}
	
	// 1 mask byte for what is persisted.
	// 0x01 8 double total sync time
	// 0x02 8 double total wait time
	// 0x04 8 double total suspension time
	// 0x08 8 double total cpu time.
	static void writeTotalTimes(BufferDispenserInterface<WriteableBufferInterface> bd, ExecPath ep)
	throws IOException {
		WriteableBufferInterface buffer;
		byte mask = 0;
		byte len = 1;

		double totalSyncTime = ep.getTotalSyncTime();
		double totalWaitTime = ep.getTotalWaitTime();
		double totalSuspensionTime = ep.getTotalSuspensionTime();
		double totalCPUTime = ep.getTotalCPUTime();
		
		// Only positive times are written; zero, negative or NaN leave their bit clear. Example:
		// positive sync and CPU give mask 0x09 and len 17.
		if (totalSyncTime > 0.0) {
			mask |= 0x01;
			len += 8;
		}
		
		if (totalWaitTime > 0.0) {
			mask |= 0x02;
			len += 8;			
		}
		
		if (totalSuspensionTime > 0.0) {
			mask |= 0x04;
			len += 8;
		}
		
		if (totalCPUTime > 0.0) {
			mask |= 0x08;
			len += 8;			
		}

		buffer = bd.nextBuffer(len);

		buffer.put(mask);

		if (totalSyncTime > 0.0) {
			buffer.putDouble(totalSyncTime);
		}
		
		if (totalWaitTime > 0.0) {
			buffer.putDouble(totalWaitTime);
		}
		
		if (totalSuspensionTime > 0.0) {
			buffer.putDouble(totalSuspensionTime);
		}
		
		if (totalCPUTime > 0.0) {
			buffer.putDouble(totalCPUTime);	
		}
	}
	
	/**
	 * Each time is read separately in sync, wait, suspension, CPU order, the order writeTotalTimes
	 * uses. A clear bit leaves that ExecPath value untouched.
	 */
	static void readTotalTimes(BufferDispenserInterface<ReadableBufferInterface> bd, ExecPath ep)
	throws IOException {
		ReadableBufferInterface buffer;
		byte mask;

		buffer = bd.nextBuffer(1);
		mask = buffer.get();

		if ((mask & 0x01) > 0) {
			buffer = bd.nextBuffer(8);
			ep.setTotalSyncTime(buffer.getDouble());
		}

		if ((mask & 0x02) > 0) {
			buffer = bd.nextBuffer(8);
			ep.setTotalWaitTime(buffer.getDouble());
		}

		if ((mask & 0x04) > 0) {
			buffer = bd.nextBuffer(8);
			ep.setTotalSuspensionTime(buffer.getDouble());
		}

		if ((mask & 0x08) > 0) {
			buffer = bd.nextBuffer(8);
			ep.setTotalCPUTime(buffer.getDouble());
		}
	}
		
	public static PoolFileEntryInterface<ExecPathInfo,Long>  forMinorVersion(int minor) throws UnsupportedVersionException {
		return new ExecPathFileEntry1(minor);
	}
}
