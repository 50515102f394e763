/*
 * Reads and writes one execution path record in the major-version-2 pool format for minor versions
 * 0 to 15. deserialize picks a reader by effective minor version, and each reader fills the
 * ExecPath in stream order: a fixed header buffer, an optional API bitset buffer, a list of
 * per-API times, an 8-byte start time and a masked block of totals. Strings, agents and slices are
 * stored as references that the resolver turns back into objects and that the emitter produces on
 * write. Only the latest minor version can be serialized, and serialize writes the stream that
 * deserializeLatest reads back.
 */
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
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.types.purepath.BasicTimes;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ExecPathState;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Entries are addressed by Long offsets; the ExecPathInfo passed in carries the path and, after a
 * write, the agent reference.
 */
public class ExecPathFileEntry2 extends PoolFileEntry<ExecPathInfo, Long> {

	static final int MIN_MINOR_VERSION = 0;
	static final int LATEST_MINOR_VERSION = 15;
	
	private static final byte DEFAULT_FLAGS = 0x00000000;
	/**
	 * Header bit that marks a slices reference present in the fixed block.
	 */
	private static final byte FLAG_BIT_ONE = 0x00000001;

	public ExecPathFileEntry2(int minorVersion)
			throws UnsupportedVersionException {
		// The supported range 0 to 15 and the requested minor version go to the base class; the
		// readers below branch on getEffectiveMinorVersion, not on LATEST_MINOR_VERSION.
		super(new Range(MIN_MINOR_VERSION, LATEST_MINOR_VERSION), minorVersion);
	}

	public String defaultFileName() {
		return null;
	}

	@Override
	public int getMajorVersion() {
		return 2;
	}

	@Override
	public int getMinorVersion() {
		// Reports the newest minor version this class writes, whatever version the instance was
		// built for.
		return LATEST_MINOR_VERSION;
	}

	@Override
	public long logicalToPhysicalOffset(Long logicalOffset) {
		// Only a default branch exists, so every minor version maps offsets through NullEntries in
		// the same way.
		switch (getEffectiveMinorVersion()) {
		default:
			return NullEntries.correctLogicalToPhysical(logicalOffset);
		}
	}

	@Override
	public Long physicalToLogicalOffset(long physicalOffset) {
		switch (getEffectiveMinorVersion()) {
		default:
			return NullEntries.correctPhysicalToLogical(physicalOffset);
		}
	}

	@Override
	public Long nullOffset() {
		return 0L;
	}

	public static PoolFileEntryInterface<ExecPathInfo, Long> forMinorVersion(
			int minorVersion) throws UnsupportedVersionException {
		return new ExecPathFileEntry2(minorVersion);
	}

	@Override
	public void deserialize(ExecPathInfo info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri, DeserializationOptions options)
			throws IOException {
		// Both the holder and its exec path must already exist; the three-argument deserialize
		// supplies fresh ones.
		assert info != null && info.getExecPath() != null;
		// Minor 0 has no header bitmask, 1 and 2 share one layout, 3 reads references with
		// getFileReference, and 4 and above go to deserializeLatest, which branches again at 5 and
		// 10.
		switch (getEffectiveMinorVersion()) {
		case 0:
			deserializeV0(info, bdi, pri);
			break;
		case 1:
		case 2:
			deserializeV1(info, bdi, pri);
			break;
		case 3:
			deserializeV3(info, bdi, pri);
			break;
		default:
			deserializeLatest(info, bdi, pri, options);
			break;
		}
	}

	private void deserializeV0(ExecPathInfo info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		// 52 bytes covers the fixed fields read below: 4 skipped, 1 sensor id, 2 state, three
		// 4-byte ints, four 8-byte values and the 1-byte bitset count, 4+1+2+12+32+1 = 52.
		ReadableBufferInterface b = bdi.nextBuffer(52);

		ExecPath ep = ExecPath.cast(info.getExecPath());

		b.getInt(); // skipped int field
		ep.setCreationSensorId(b.get());
		ep.setState(b.getShort());
		ep.setTagId(b.getInt());
		ep.setThreadId(b.getInt());
		ep.setNodeCount(b.getInt());
		long agentIndex = b.getLong();
		ep.setTagAgent(pri.resolveAgent(
				ServerAgentRecord.class, agentIndex));
		ep.setThreadName(pri.resolveString(b.getLong()));
		ep.setStartDate(b.getDouble()); // Epoch startdate
		ep.setSlices(pri.resolveSlices(b.getLong()));

		// api strings and api times
		byte flags = b.get(); // number of bitset items or 0
		// The count byte gives how many 64-bit words follow in a separate buffer; a count of 3
		// reads 24 bytes. Zero or a negative byte leaves the API bits unset.
		if (flags > 0) {
			long[] bitsetBits = new long[flags];
			ReadableBufferInterface rbi = bdi.nextBuffer(flags * 8);
			for (int i = 0; i < flags; i++) {
				bitsetBits[i] = rbi.getLong();
			}
			ep.setApiBits(new OpenBitSet(bitsetBits, flags));
		}
		// This layout stores times with raw long string references and double values, which
		// deserializeTimes expects.
		ep.setApiStats(deserializeTimes(bdi, pri)); // <numberOfTimes:Short>

		// startTime double 8 bytes
		ep.setStartTime(bdi.nextBuffer(8).getDouble());

		// Totals here are doubles, one per set mask bit after the total time.
		deserializeTotals(bdi, ep);
	}

	private void deserializeV1(ExecPathInfo info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		// 53 bytes: the V0 fields plus a 1-byte header bitmask read right after the skipped int.
		ReadableBufferInterface b = bdi.nextBuffer(53);

		ExecPath ep = ExecPath.cast(info.getExecPath());

		b.getInt(); // skipped int field
		byte bitMask = b.get();
		ep.setCreationSensorId(b.get());
		ep.setState(b.getShort());
		ep.setTagId(b.getInt());
		ep.setThreadId(b.getInt());
		ep.setNodeCount(b.getInt());
		ep.setTagAgent(pri.resolveAgent(
				ServerAgentRecord.class, b.getLong()));
		ep.setThreadName(pri.resolveString(b.getLong()));
		ep.setStartDate(b.getDouble());
		// The slices reference is present only when the writer set bit one, so every later field
		// in the block sits 8 bytes earlier when it is absent.
		if (FlagUtils.isFlagSet(bitMask, FLAG_BIT_ONE)) {
			ep.setSlices(pri.resolveSlices(b.getLong()));
		}
		if (FlagUtils.isFlagSet(bitMask, DEFAULT_FLAGS)) { // apistrings
			byte bitsetLength = b.get();
			if (bitsetLength > 0) {
				long[] bitsetBits = new long[bitsetLength];
				ReadableBufferInterface rbi = bdi.nextBuffer(bitsetLength * 8);
				for (int i = 0; i < bitsetLength; i++) {
					bitsetBits[i] = rbi.getLong();
				}
				ep.setApiBits(new OpenBitSet(bitsetBits, bitsetLength));
			}
		}
		ep.setApiStats(deserializeTimes(bdi, pri));
		ep.setStartTime(bdi.nextBuffer(8).getDouble());
		deserializeTotals(bdi, ep);
	}

	private void deserializeV3(ExecPathInfo info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		// Same 53-byte layout as V1, but references are read with getFileReference, also inside
		// the times list.
		ReadableBufferInterface b = bdi.nextBuffer(53);

		ExecPath ep = ExecPath.cast(info.getExecPath());

		b.getInt(); // skipped int field
		byte bitMask = b.get();
		ep.setCreationSensorId(b.get());
		ep.setState(b.getShort());
		ep.setTagId(b.getInt());
		ep.setThreadId(b.getInt());
		ep.setNodeCount(b.getInt());
		ep.setTagAgent(pri.resolveAgent(
				ServerAgentRecord.class, b.getFileReference()));
		ep.setThreadName(pri.resolveString(b.getFileReference()));
		ep.setStartDate(b.getDouble());
		if (FlagUtils.isFlagSet(bitMask, FLAG_BIT_ONE)) {
			ep.setSlices(pri.resolveSlices(b.getFileReference()));
		}
		if (FlagUtils.isFlagSet(bitMask, DEFAULT_FLAGS)) { // apistrings
			byte bitsetLength = b.get();
			if (bitsetLength > 0) {
				long[] bitsetBits = new long[bitsetLength];
				ReadableBufferInterface rbi = bdi.nextBuffer(bitsetLength * 8);
				for (int i = 0; i < bitsetLength; i++) {
					bitsetBits[i] = rbi.getLong();
				}
				ep.setApiBits(new OpenBitSet(bitsetBits, bitsetLength));
			}
		}
		ep.setApiStats(deserializeTimesFileRef(bdi, pri));
		ep.setStartTime(bdi.nextBuffer(8).getDouble());
		deserializeTotals(bdi, ep);
	}

	private void deserializeLatest(ExecPathInfo info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri, DeserializationOptions options)
			throws IOException {
		// 57 bytes is the largest header: bitmask, sensor id and state (4), tag id, thread id and
		// node count (12), agent and thread name references (16), start date and timestamp (16),
		// slices reference (8) and bitset count (1).
		ReadableBufferInterface b = bdi.nextBuffer(57);

		ExecPath ep = ExecPath.cast(info.getExecPath());
		// The type comes from the ExecPath passed in, so it must already be set; type 1 paths
		// carry no tag id, matching serialize.
		boolean isCallbackExecPath = ep.getType() == 1;

		byte bitMask = b.get();
		ep.setCreationSensorId(b.get());
		ep.setState(b.getShort());
		if (!isCallbackExecPath) {
			ep.setTagId(b.getInt());
		}
		ep.setThreadId(b.getInt());
		ep.setNodeCount(b.getInt());
		ep.setTagAgent(pri.resolveAgent(
				ServerAgentRecord.class, b.getFileReference()));
		ep.setThreadName(pri.resolveString(b.getFileReference()));
		ep.setStartDate(b.getDouble());
		// The start timestamp exists only from minor version 10 on; older data leaves it unset.
		if (getEffectiveMinorVersion() > 9) {
			ep.setStartTimestamp(b.getDouble());
		}
		if (FlagUtils.isFlagSet(bitMask, FLAG_BIT_ONE)) {
			// The reference is always consumed, even when sampling data is not requested, so the
			// fields after it stay aligned.
			long sliceId = b.getFileReference();
			if (SessionReadingOptions.isReadingSamplingData(options)) {
				ep.setSlices(pri.resolveSlices(sliceId));
			}
		}
		if (FlagUtils.isFlagSet(bitMask, DEFAULT_FLAGS)) { // apistrings
			byte bitsetLength = b.get();
			if (bitsetLength > 0) {
				long[] bitsetBits = new long[bitsetLength];
				ReadableBufferInterface rbi = bdi.nextBuffer(bitsetLength * 8);
				for (int i = 0; i < bitsetLength; i++) {
					bitsetBits[i] = rbi.getLong();
				}
				ep.setApiBits(new OpenBitSet(bitsetBits, bitsetLength));
			}
		}
		// Minor 4 still stores times and totals as doubles; from 5 on they are floats, matching
		// serializeTimes and serializeTotals.
		if (getEffectiveMinorVersion() < 5) {
			ep.setApiStats(deserializeTimesFileRef(bdi, pri));
		} else {
			ep.setApiStats(deserializeTimesFloat(bdi, pri));
		}

		ep.setStartTime(bdi.nextBuffer(8).getDouble());
		if (getEffectiveMinorVersion() < 5) {
			deserializeTotals(bdi, ep);
		} else {
			deserializeTotalsFloat(bdi, ep);
		}
	}

	@Override
	public ExecPathInfo deserialize(
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri, DeserializationOptions options)
			throws IOException {
		// Builds an empty holder and ExecPath, then fills them through the version dispatch above.
		ExecPathInfo info = new ExecPathInfo();
		info.setExecPath(new ExecPath());
		deserialize(info, bdi, pri, options);
		return info;
	}

	@Override
	public void serialize(ExecPathInfo info,
			BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		// Only the latest minor version can be written currently
		if (getEffectiveMinorVersion() != LATEST_MINOR_VERSION) {
			// Older minor versions are read-only: an instance at, say, minor 12 fails here before
			// any bytes are written.
			throw new UnsupportedVersionException(
					"Unable to write execpaths to old session of version "
							+ getEffectiveMinorVersion());
		}

		ExecPathInterface ep = info.getExecPath();
		// Callback paths (type 1) drop the 4-byte tag id, matching deserializeLatest.
		boolean isCallbackExecPath = info.getExecPath().getType() == 1;

		byte flags = 0x00000000; // flags = 0

		WriteableBufferInterface b = bdi.nextBuffer(57);
		if (ep.getApiStrings() != null) {
			flags = FlagUtils.setFlag(flags, DEFAULT_FLAGS); // apistrings
		}
		// Slices are referenced only when non-empty, so an empty list is written the same as null
		// and reads back unset.
		if (ep.getSlices() != null && ep.getSlices().size() > 0) {
			flags = FlagUtils.setFlag(flags, FLAG_BIT_ONE);
		}
		b.put(flags); 

		// Agent and thread name are emitted first so their references are ready for the header;
		// the agent reference is also left in info.agentIndex for the caller.
		final long agentIndex = pei.emitAgent(ServerAgentRecord.cast(ep
				.getTagAgent()));
		final long threadNameIndex = pei.emitString(ep.getThreadName());
		short state = ep.getState();
		// Completion is folded into the stored state: an unfinished path is written with the
		// incomplete bit set, so no separate field is needed.
		if (!ep.isCompleted()) {
			state = ExecPathState.setIncomplete(state, true);
		}

		b.put(ep.getCreationSensorId()); // byte
		b.putShort(state); // short

		if (!isCallbackExecPath) {
			b.putInt(ep.getTagId()); // int
		}
		b.putInt(ep.getThreadId()); // int
		b.putInt(ep.getNodeCount()); // int

		b.putFileReference(agentIndex); // long
		info.agentIndex = agentIndex;
		b.putFileReference(threadNameIndex); // long
		b.putDouble(ep.getStartDate()); // double aka epoch start date
		b.putDouble(ep.getStartTimestamp()); // double date timestamp

		// The slices reference lands right after the timestamp, where deserializeLatest reads it.
		if (FlagUtils.isFlagSet(flags, FLAG_BIT_ONE)) // 1 slices
			b.putFileReference(pei.emitSlices(ep.getSlices())); // pointer

		if (FlagUtils.isFlagSet(flags, DEFAULT_FLAGS)) {
			// The API bitset is converted against the tag agent's API string map and technology
			// type; its word count goes in the header and the words in a separate buffer right
			// after it.
			long[] bits = pei.convertApiBitSet(
					ep.getApiBitSet(), ep.getTagAgent().getApiStringMap(), ep
							.getTagAgent().getTechnologyType()).getBits();
			b.put((byte) bits.length);
			WriteableBufferInterface wbi = bdi.nextBuffer(bits.length * 8);
			for (int i = 0; i < bits.length; i++) {
				wbi.putLong(bits[i]);
			}
		}

		// Times, start time and totals follow in this fixed order, which every reader relies on.
		serializeTimes(ep.getApiStats(), bdi, pei);

		b = bdi.nextBuffer(8);
		b.putDouble(ep.getStartTime());

		serializeTotals(bdi, ep);
	}

	/**
	 * Writes a short count, then for each entry a mask byte, a string reference, the exec time and
	 * only the times the mask marks, as floats in the order cpu, sync, wait, suspension. A null
	 * array is written as count 0.
	 */
	static void serializeTimes(BasicTimes[] api,
			BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		short length = (short) (api != null ? api.length : 0);
		bdi.nextBuffer(2).putShort(length);
		if (length == 0 || api == null) {
			return;
		}

		byte mask;
		WriteableBufferInterface wbi;
		for (BasicTimes value : api) {
			// The mask from ExecPathFileEntry1 decides which optional times follow for this entry.
			mask = ExecPathFileEntry1.getTimesMask(value); // basic times information mask
			wbi = bdi.nextBuffer(1 + 8 + 8 // byte, reference, exec
					+ (ExecPathFileEntry1.getTimesCount(mask) * 8));

			wbi.put(mask);
			final long pos = pei.emitString(value.api);
			wbi.putFileReference(pos);
			wbi.putFloat(value.exec);
			if (ExecPathFileEntry1.timesHasCpu(mask)) {
				wbi.putFloat(value.cpu);
			}
			if (ExecPathFileEntry1.timesHasSync(mask)) {
				wbi.putFloat(value.sync);
			}
			if (ExecPathFileEntry1.timesHasWait(mask)) {
				wbi.putFloat(value.wait);
			}
			if (ExecPathFileEntry1.timesHasSuspension(mask)) {
				wbi.putFloat(value.suspension);
			}
		}
	}

	/**
	 * Writes a mask byte, the total time, then sync, wait, suspension and CPU only when greater
	 * than zero, all as floats. Example: sync 0, wait 2.5, suspension 0, CPU 1.0 gives mask
	 * 0x02|0x08 = 0x0A and writes total, 2.5 and 1.0, 13 bytes; the buffer reserves the 21-byte
	 * maximum.
	 */
	static void serializeTotals(
			BufferDispenserInterface<WriteableBufferInterface> bdi,
			ExecPathInterface ep) throws IOException {
		byte mask = 0x00 & 0x00;
		final double sync = ep.getTotalSyncTime();
		final double wait = ep.getTotalWaitTime();
		final double suspension = ep.getTotalSuspensionTime();
		final double cpu = ep.getTotalCPUTime();
		if (sync > 0D) {
			mask = (byte) (mask | 0x01);
		}
		if (wait > 0D) {
			mask = (byte) (mask | 0x02);
		}
		if (suspension > 0D) {
			mask = (byte) (mask | 0x04);
		}
		if (cpu > 0D) {
			mask = (byte) (mask | 0x08);
		}
		WriteableBufferInterface wbi = bdi.nextBuffer(1 // byte mask
				+ (4 * 5) // floats
				);
		wbi.put(mask);
		// Values are narrowed from double to float, so precision beyond float is lost on write.
		wbi.putFloat((float) ep.getTotalTime());
		if (sync > 0D) {
			wbi.putFloat((float) sync);
		}
		if (wait > 0D) {
			wbi.putFloat((float) wait);
		}
		if (suspension > 0D) {
			wbi.putFloat((float) suspension);
		}
		if (cpu > 0D) {
			wbi.putFloat((float) cpu);
		}
	}

	/**
	 * Reads the layout of minor versions 0 to 2: raw long string references and double times cast
	 * to float. A count of 0 returns null, not an empty array, so an empty array written by
	 * serializeTimes reads back as null.
	 */
	static BasicTimes[] deserializeTimes(
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		BasicTimes[] result;

		short length = bdi.nextBuffer(2).getShort();
		if (length == 0)
			return null;

		byte mask;
		result = new BasicTimes[length];
		ReadableBufferInterface rbi = bdi.nextBuffer((5 * 8 + 1) * length);
		for (int i = 0; i < length; i++) {
			mask = rbi.get(); // <byte mask>
			result[i] = new BasicTimes(pri.resolveString(rbi.getLong())); // api string
			result[i].exec = (float) rbi.getDouble();
			// Optional times are read in the order cpu, sync, wait, suspension, which differs from
			// the totals order.
			if (ExecPathFileEntry1.timesHasCpu(mask)) {
				result[i].cpu = (float) rbi.getDouble();
			}
			if (ExecPathFileEntry1.timesHasSync(mask)) {
				result[i].sync = (float) rbi.getDouble();
			}
			if (ExecPathFileEntry1.timesHasWait(mask)) {
				result[i].wait = (float) rbi.getDouble();
			}
			if (ExecPathFileEntry1.timesHasSuspension(mask)) {
				result[i].suspension = (float) rbi.getDouble();
			}
		}
		return result;
	}

	/**
	 * Same as deserializeTimes but reads string references with getFileReference; used for minor
	 * versions 3 and 4.
	 */
	static BasicTimes[] deserializeTimesFileRef(
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		BasicTimes[] result;

		short length = bdi.nextBuffer(2).getShort();
		if (length == 0)
			return null;

		byte mask;
		result = new BasicTimes[length];
		ReadableBufferInterface rbi = bdi.nextBuffer((5 * 8 + 1) * length);
		for (int i = 0; i < length; i++) {
			mask = rbi.get(); // <byte mask>
			long stringIndex = rbi.getFileReference(); // long
			result[i] = new BasicTimes(pri.resolveString(stringIndex)); // api string
			result[i].exec = (float) rbi.getDouble();
			if (ExecPathFileEntry1.timesHasCpu(mask)) {
				result[i].cpu = (float) rbi.getDouble();
			}
			if (ExecPathFileEntry1.timesHasSync(mask)) {
				result[i].sync = (float) rbi.getDouble();
			}
			if (ExecPathFileEntry1.timesHasWait(mask)) {
				result[i].wait = (float) rbi.getDouble();
			}
			if (ExecPathFileEntry1.timesHasSuspension(mask)) {
				result[i].suspension = (float) rbi.getDouble();
			}
		}
		return result;
	}

	/**
	 * Counterpart of serializeTimes for minor 5 and later: file references and float times, with a
	 * zero count again yielding null.
	 */
	static BasicTimes[] deserializeTimesFloat(
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		BasicTimes[] result;

		short length = bdi.nextBuffer(2).getShort();
		if (length == 0)
			return null;

		byte mask;
		result = new BasicTimes[length];
		ReadableBufferInterface rbi = bdi.nextBuffer((5 * 4 + 1) * length);
		for (int i = 0; i < length; i++) {
			mask = rbi.get(); // <byte mask>
			long stringIndex = rbi.getFileReference(); // long
			result[i] = new BasicTimes(pri.resolveString(stringIndex)); // api string
			result[i].exec = rbi.getFloat();
			if (ExecPathFileEntry1.timesHasCpu(mask)) {
				result[i].cpu = rbi.getFloat();
			}
			if (ExecPathFileEntry1.timesHasSync(mask)) {
				result[i].sync = rbi.getFloat();
			}
			if (ExecPathFileEntry1.timesHasWait(mask)) {
				result[i].wait = rbi.getFloat();
			}
			if (ExecPathFileEntry1.timesHasSuspension(mask)) {
				result[i].suspension = rbi.getFloat();
			}
		}
		return result;
	}

	/**
	 * Reads totals stored as doubles for minor versions below 5: mask byte, total time, then sync,
	 * wait, suspension and CPU for set bits 0x01, 0x02, 0x04, 0x08. Totals missing from the mask
	 * are left as they were on the ExecPath.
	 */
	static void deserializeTotals(BufferDispenserInterface<ReadableBufferInterface> bdi, ProcessibleExecPath ep) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(1 // byte mask
				+ (5 * 8) // doubles
		);
		byte mask = rbi.get(); // byte

		// total time
		ep.setTotalTime(rbi.getDouble()); // double 8

		if ((mask & 0x01) > 0) { // sync time
			ep.setTotalSyncTime(rbi.getDouble());
		}
		if ((mask & 0x02) > 0) { // wait time
			ep.setTotalWaitTime(rbi.getDouble());
		}
		if ((mask & 0x04) > 0) { // suspension total
			ep.setTotalSuspensionTime(rbi.getDouble());
		}
		if ((mask & 0x08) > 0) {// cpu time
			ep.setTotalCPUTime(rbi.getDouble());
		}
	}

	 /**
	  * Float counterpart of deserializeTotals for minor 5 and later, mirroring serializeTotals bit
	  * for bit; mask 0x0A reads total, then wait, then CPU.
	  */
	 static void deserializeTotalsFloat(BufferDispenserInterface<ReadableBufferInterface> bdi, ProcessibleExecPath ep) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(1 // byte mask
				+ (5 * 4) // floats
		);
		byte mask = rbi.get(); // byte

		// total time
		ep.setTotalTime(rbi.getFloat()); // float

		if ((mask & 0x01) > 0) { // sync time
			ep.setTotalSyncTime(rbi.getFloat());
		}
		if ((mask & 0x02) > 0) { // wait time
			ep.setTotalWaitTime(rbi.getFloat());
		}
		if ((mask & 0x04) > 0) { // suspension total
			ep.setTotalSuspensionTime(rbi.getFloat());
		}
		if ((mask & 0x08) > 0) {// cpu time
			ep.setTotalCPUTime(rbi.getFloat());
		}

	}
}
