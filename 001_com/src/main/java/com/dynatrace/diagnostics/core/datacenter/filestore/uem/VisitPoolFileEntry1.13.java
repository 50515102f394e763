package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.sdk.uem.ApdexCalculator;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Entry layout, in file order: visit core fields and flags, username id, bandwidth, experience
 * zone ordinal, then 48 bytes of metrics. Each write and read method first calls the one for the
 * preceding field, so the nesting of calls sets the field order, and both chains must stay in
 * step.
 */
public class VisitPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<VisitEntry> {

	private static final Logger logger = Logger.getLogger(VisitPoolFileEntry1.class.getName());

	private final static AtomicLong sequenceCounter = new AtomicLong(0);

	/**
	 * Reads the visit and then reads and discards the stored bandwidth.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param fspri the resolver
	 * @param options the deserialisation options
	 * @throws IOException if the file can't be accessed
	 */
	private void readBandwidth(final VisitEntry entry, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri, final DeserializationOptions options) throws IOException {

		this.readVisitWithUsername(entry, bdi, fspri, options);

		// These 4 bytes must be consumed even though the value is dropped. Otherwise the zone
		// would be read from the bandwidth bytes and every later field would be shifted.
		final ReadableBufferInterface rbi = bdi.nextBuffer(4);

		// the bandwidth value is skipped
		rbi.getFloat();
	}

	/**
	 * Reads the experience zone from the file and sets it to the visit of this entry.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param fspri the resolver
	 * @param options the deserialisation options
	 * @throws IOException if the file can't be accessed
	 */
	private VisitEntry readExperienceZone(final VisitEntry entry, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri, final DeserializationOptions options) throws IOException {

		this.readBandwidth(entry, bdi, fspri, options);

		final ReadableBufferInterface rbi = bdi.nextBuffer(4);
		// The int is the ordinal stored by writeExperienceZone, so reordering the Zone constants
		// changes the meaning of entries already on disk.
		entry.getVisit().setExperienceZone(Zone.fromOrdinalSave(rbi.getInt()));

		return entry;
	}

	/**
	 * Reads and discards the stored metrics of this entry.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param fspri the resolver
	 * @param options the deserialisation options
	 * @throws IOException if the file can't be accessed
	 */
	private VisitEntry readMetrics(final VisitEntry entry, final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri, final DeserializationOptions options) throws IOException {

		this.readExperienceZone(entry, bdi, fspri, options);

		// 48 bytes are six 8-byte values: long, double, double, long, double, double. This is the
		// same sequence writeEmptyMetrics writes, so both must change together.
		final ReadableBufferInterface rbi = bdi.nextBuffer(48);

		// the metric values are skipped
		rbi.getLong();
		rbi.getDouble();
		rbi.getDouble();
		rbi.getLong();
		rbi.getDouble();
		rbi.getDouble();

		return entry;
	}

	/**
	 * Writes the core fields of the visit to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @return the size of the core visit fields
	 * @throws IOException if the file can't be accessed
	 */
	private int writeVisitCore(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		final VisitInterface v = entry.getVisit();
		// 45 bytes: start 8, five ints 20, lastModified 8, two ints 8 and one byte for the
		// boolean.
		final WriteableBufferInterface wbi = bdi.nextBuffer(45);

		wbi.putLong(v.getStart());
		wbi.putInt(v.getNumPageViews());
		wbi.putInt(v.getNumPageViewsAndActions());
		final ApdexCalculator apdexCalculator = v.getApdexCalculator();
		wbi.putInt(apdexCalculator.getCountSatisified());
		wbi.putInt(apdexCalculator.getCountTolerating());
		wbi.putInt(apdexCalculator.getCountFrustrating());
		wbi.putLong(v.getLastModified());
		wbi.putInt(v.getNumBrowserErrors());
		wbi.putInt(v.getNumFailedActions());
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError());

		assert 89 == this.entrySize();

		return 44;
	}

	/**
	 * Writes the core fields and the flags of the visit to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @return the size of the core visit fields
	 * @throws IOException if the file can't be accessed
	 */
	private int writeVisitWithFlags(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi) throws IOException {
		final VisitInterface v = entry.getVisit();
		// 46 bytes: the same 45 bytes as the core fields plus one byte of flags.
		final WriteableBufferInterface wbi = bdi.nextBuffer(46);

		wbi.putLong(v.getStart());
		wbi.putInt(v.getNumPageViews());
		wbi.putInt(v.getNumPageViewsAndActions());
		final ApdexCalculator apdexCalculator = v.getApdexCalculator();
		wbi.putInt(apdexCalculator.getCountSatisified());
		wbi.putInt(apdexCalculator.getCountTolerating());
		wbi.putInt(apdexCalculator.getCountFrustrating());
		wbi.putLong(v.getLastModified());
		wbi.putInt(v.getNumBrowserErrors());
		wbi.putInt(v.getNumFailedActions());
		wbi.putBoolean(apdexCalculator.isFrustratedDueToError());
		wbi.put(v.getFlags());

		return 44;
	}

	/**
	 * Writes the visit and the id of its username to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param pei the PrimitiveEmitterInterface that emits the username
	 * @return the size returned by the preceding write
	 * @throws IOException if the file can't be accessed
	 */
	private int writeUsername(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		// The core fields and flags must precede the username id. The size from
		// writeVisitWithFlags is passed up unchanged through the whole write chain.
		final int size = this.writeVisitWithFlags(entry, bdi);
		final WriteableBufferInterface wbi = bdi.nextBuffer(8);
		// The username is stored as an 8-byte id from the emitter rather than as text, which keeps
		// this part of the entry at a fixed length.
		wbi.putLong(pei.emitString(entry.getVisit().getUsername()));
		return size;
	}

	/**
	 * Writes the bandwidth to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param pei the PrimitiveEmitterInterface
	 * @return the size returned by the preceding write
	 * @throws IOException if the file can't be accessed
	 */
	private int writeBandwidth(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		final int size = this.writeUsername(entry, bdi, pei);
		final WriteableBufferInterface wbi = bdi.nextBuffer(4);
		wbi.putFloat(entry.getVisit().getBandwidth().getBandwidth());
		return size;
	}

	/**
	 * Writes the experience zone to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param pei the PrimitiveEmitterInterface
	 * @return the size returned by the preceding write
	 * @throws IOException if the file can't be accessed
	 */
	private int writeExperienceZone(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		final int size = this.writeBandwidth(entry, bdi, pei);
		final WriteableBufferInterface wbi = bdi.nextBuffer(4);
		// Only the ordinal is stored, which readExperienceZone maps back to a Zone.
		wbi.putInt(entry.getVisit().getExperienceZone().ordinal());
		return size;
	}

	/**
	 * Writes zeroed metric values to the buffer.
	 * @param entry the VisitEntry
	 * @param bdi the dispenser
	 * @param pei the PrimitiveEmitterInterface
	 * @return the size returned by the preceding write
	 * @throws IOException if the file can't be accessed
	 */
	private int writeEmptyMetrics(final VisitEntry entry, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		final int size = this.writeExperienceZone(entry, bdi, pei);
		// Zeros fill the 48 metric bytes so the entry keeps its fixed layout; readMetrics reads
		// past them without using them.
		final WriteableBufferInterface wbi = bdi.nextBuffer(48);
		wbi.putLong(0);
		wbi.putDouble(0d);
		wbi.putDouble(0d);
		wbi.putLong(0);
		wbi.putDouble(0d);
		wbi.putDouble(0d);
		return size;
	}
}
