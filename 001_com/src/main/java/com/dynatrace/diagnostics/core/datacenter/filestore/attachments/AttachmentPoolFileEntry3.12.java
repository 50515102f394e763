package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebSocketResponseNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ScriptInstrumentationNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.global.counter.StatTupleCounter;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.BtValueNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Pool file entry that stores node attachments addressed by Long offsets. Each record starts with
 * a one-byte minor version that the matching reader switches on, and the buffer sizes assume
 * 8-byte file references. Writers and readers must put and get the same fields in the same order.
 */
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	static final int HEADER_SIZE = 16;

	private static final byte DEPRECATED_FLAG_D = 0;
	private static final byte DEFAULT_FLAGS = 0;

	private final void writeEuWebRequestAttachment(
			EuWebRequestNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		// 34 bytes are the version byte, three 8-byte references, two 4-byte ids and a boolean.
		WriteableBufferInterface wbi = bdi.nextBuffer(34);
		wbi.put((byte) 2);
		wbi.putFileReference(pei.emitAttachmentString(attachment
				.getSessionCookie()));
		wbi.putFileReference(pei.emitAttachmentString(attachment
				.getPageContextCookie()));
		wbi.putFileReference(pei.emitConfidentialAttachmentString(attachment
				.getReferrer(), ConfidentialStringType.ServletURI));
		wbi.putInt(attachment.getRequestID());
		wbi.putInt(attachment.getResponseID());
		wbi.putBoolean(attachment.isInitialSessionRequest());
	}

	private final void writeBtValueAttachment(
			BtValueNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		String[] keys = attachment.getKeys();
		String[] values = attachment.getValues();

		// The layout is a version byte, a 4-byte count and two 8-byte references per pair. For
		// example, three pairs take 5 + 48 = 53 bytes. values must have at least keys.length
		// entries.
		WriteableBufferInterface wbi = bdi.nextBuffer(5 + 16 * keys.length);
		wbi.put((byte) 0);
		wbi.putInt(keys.length);
		for (int i = 0; i < keys.length; i++) {
			wbi.putFileReference(pei.emitString(keys[i]));
			wbi.putFileReference(pei.emitString(values[i]));
		}
	}

	private BtValueNodeAttachment readBtValueAttachment(
			BtValueNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(5);
		byte get = rbi.get();
		switch (get) {
		case 0:
			BtValueNodeAttachment result = new BtValueNodeAttachment();
			int count = rbi.getInt();
			String[] keys = new String[count];
			String[] values = new String[count];
			// A single buffer covers all pairs, for example 2 pairs need 32 bytes. This must match
			// the 16 bytes per pair that the writer reserves.
			rbi = bdi.nextBuffer(count * 16);
			for (int i = 0; i < count; i++) {
				keys[i] = pri.resolveString(rbi.getFileReference());
				values[i] = pri.resolveString(rbi.getFileReference());
			}
			result.setKeyValues(keys, values);
			return result;
		}
		throw new UnsupportedVersionException("Minor Version " + get
				+ " can not be handled for Attachment "
				+ attachment.getClass().getName());
	}

	/**
	 * Reads an HBase attachment and discards its values.
	 */
	private void readHBaseAttachment(
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {
		// Every field is read only to advance past it. Each version begins with an optional block
		// that holds a reference, a count of references and a trailing int.
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		byte get = rbi.get();

		switch (get) {
		case (byte)0:
			rbi = bdi.nextBuffer(1);
			if (rbi.getBoolean()) {
				// 12 bytes are an 8-byte reference and the 4-byte count, and the next buffer
				// covers count references plus the trailing int. For example, 2 references need 20
				// bytes.
				rbi = bdi.nextBuffer(12);
				pri.resolveString(rbi.getFileReference());
				int count = rbi.getInt();
				rbi = bdi.nextBuffer(count * 8 + 4);
				for (int i = 0; i < count; i++)
					pri.resolveString(rbi.getFileReference());

				rbi.getInt();
			}

			readCounterValues(bdi);
			return;

		case 1:
			rbi = bdi.nextBuffer(1);
			if (rbi.getBoolean()) {
				rbi = bdi.nextBuffer(12);
				pri.resolveString(rbi.getFileReference());
				int count = rbi.getInt();
				rbi = bdi.nextBuffer(count * 8 + 4);
				for (int i = 0; i < count; i++)
					pri.resolveString(rbi.getFileReference());

				rbi.getInt();
			}

			readCounterValues(bdi);
			// Version 1 adds two ints after the counter values.
			rbi = bdi.nextBuffer(8);
			rbi.getInt();
			rbi.getInt();
			return;

		case 2:
			rbi = bdi.nextBuffer(1);
			if (rbi.getBoolean()) {
				rbi = bdi.nextBuffer(12);
				pri.resolveString(rbi.getFileReference());
				int count = rbi.getInt();
				rbi = bdi.nextBuffer(count * 8 + 4);
				for (int i = 0; i < count; i++)
					pri.resolveString(rbi.getFileReference());

				rbi.getInt();
			}
			// 18 bytes are a short and four ints.
			rbi = bdi.nextBuffer(18);
			rbi.getShort();
			rbi.getInt();
			rbi.getInt();
			rbi.getInt();
			rbi.getInt();
			return;

		case 3:
			rbi = bdi.nextBuffer(1);
			if (rbi.getBoolean()) {
				rbi = bdi.nextBuffer(12);
				pri.resolveString(rbi.getFileReference());
				int count = rbi.getInt();
				rbi = bdi.nextBuffer(count * 8 + 4);
				for (int i = 0; i < count; i++)
					pri.resolveString(rbi.getFileReference());

				rbi.getInt();
			}
			// 46 bytes are a short, five ints and three doubles: 2 + 20 + 24.
			rbi = bdi.nextBuffer(46);
			rbi.getShort();
			rbi.getInt();
			rbi.getInt();
			rbi.getInt();
			rbi.getInt();
			rbi.getInt();
			rbi.getDouble();
			rbi.getDouble();
			rbi.getDouble();
			return;
		}
		throw new UnsupportedVersionException("Minor Version " + get
				+ " can not be handled for HBaseAttachment");
	}

	private static void writeAggregateDurationCounters(
			BufferDispenserInterface<WriteableBufferInterface> bdi, AggregateDurationCounter[] counters)
			throws IOException {
		for (int i = 0; i < counters.length; i++) {
			writeAggregateDurationCounter(bdi, counters[i]);
		}
	}

	private static void writeAggregateDurationCounter(
			BufferDispenserInterface<WriteableBufferInterface> bdi, AggregateDurationCounter counter)
			throws IOException {
		// 28 bytes are a 4-byte count plus three 8-byte doubles.
		WriteableBufferInterface wbi = bdi.nextBuffer(28);
		wbi.putInt(counter.getCount());
		wbi.putDouble(counter.getDurationTotalMs());
		wbi.putDouble(counter.getDurationMinMs());
		wbi.putDouble(counter.getDurationMaxMs());
	}

	private static AggregateDurationCounter[] readAggregateDurationCounters(
			BufferDispenserInterface<ReadableBufferInterface> bdi, int size) throws IOException {
		AggregateDurationCounter[] counters = new AggregateDurationCounter[size];
		for (int i = 0; i < counters.length; i++) {
			counters[i] = readAggregateDurationCounter(bdi);
		}
		return counters;
	}

	private static AggregateDurationCounter readAggregateDurationCounter(
			BufferDispenserInterface<ReadableBufferInterface> bdi)
			throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(28);
		// Java evaluates arguments left to right, so the fields are read in the written order:
		// count, total, min, max.
		return new AggregateDurationCounter(rbi.getInt(), rbi.getDouble(), rbi
				.getDouble(), rbi.getDouble());
	}


	private static void writeStatTupleCounter(
			BufferDispenserInterface<WriteableBufferInterface> bdi, StatTupleCounter poolSize)
			throws IOException {
		WriteableBufferInterface wbi = bdi.nextBuffer(4);
		wbi.putInt(poolSize.count);

		// Sum, min and max are stored only when count is positive, so an empty counter takes 4
		// bytes and a filled one takes 20.
		if (poolSize.count > 0) {
			wbi = bdi.nextBuffer(16);
			wbi.putLong(poolSize.sum);
			wbi.putInt(poolSize.min);
			wbi.putInt(poolSize.max);
		}
	}

	private static StatTupleCounter readStatTupleCounter(
			BufferDispenserInterface<ReadableBufferInterface> bdi)
			throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(4);

		// If the count is zero or negative, the result is StatTupleCounter.empty() and the stored
		// count is not kept.
		StatTupleCounter counter = StatTupleCounter.empty();
		int count = rbi.getInt();
		if (count > 0) {
			counter = new StatTupleCounter();
			counter.count = count;
			rbi = bdi.nextBuffer(16);
			counter.sum = rbi.getLong();
			counter.min = rbi.getInt();
			counter.max = rbi.getInt();
		}

		return counter;
	}

	private final void writeDBConnectionAggregate(
			DBConnectionAggregateNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {

		// The version byte 1 selects the reader branch that expects a flags byte. The 7 bytes are
		// version, counter type, flags and a 4-byte connection id, and two 28-byte counters
		// follow.
		WriteableBufferInterface wbi = bdi.nextBuffer(7);
		wbi.put((byte) 1);
		wbi.put(attachment.getCounterType());
		wbi.put(attachment.getFlags());
		wbi.putInt(attachment.getConnectionId());
		writeAggregateDurationCounter(bdi, attachment.getExecuteCounter());
		writeAggregateDurationCounter(bdi, attachment.getExceptionCounter());
	}

	private final void writeConnectionPoolStat(
			ConnectionPoolStatNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		// 5 bytes are the version byte and the connection id. The two counters that follow vary in
		// size, 4 or 20 bytes each.
		WriteableBufferInterface wbi = bdi.nextBuffer(5);
		wbi.put((byte) 0);
		wbi.putInt(attachment.getConnectionId());
		writeStatTupleCounter(bdi, attachment.getPoolSize());
		writeStatTupleCounter(bdi, attachment.getPoolOccupation());
	}

	private final void writeDBStatementAggregate(
			DBStatementAggregateNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		// The counter count is not written, so the reader's version-3 branch assumes exactly four
		// counters. getCounters() must hold four entries, or the following records are misread.
		// The 15 bytes are the version byte, an 8-byte SQL reference, a 4-byte connection id, and
		// the type and flags bytes.
		WriteableBufferInterface wbi = bdi.nextBuffer(15);
		wbi.put((byte) 3);
		wbi.putFileReference(pei.emitConfidentialAttachmentSQLString(
				attachment.getSql(), new ConfidentialStringType[] {
						ConfidentialStringType.SQLBindKeys,
						ConfidentialStringType.SQLBindValues }));
		wbi.putInt(attachment.getConnectionId());
		wbi.put(attachment.getType());
		wbi.put(attachment.getFlags());
		writeAggregateDurationCounters(bdi, attachment.getCounters());
	}

	private ConnectionPoolStatNodeAttachment readConnectionPoolStat(
			ConnectionPoolStatNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {
		// The connection id and both pool counters are read before the version is checked. An
		// unknown version therefore fails only after the rest of the record has been consumed.
		ReadableBufferInterface rbi = bdi.nextBuffer(5);
		byte get = rbi.get();
		attachment.setConnectionId(rbi.getInt());
		attachment.setPoolSize(readStatTupleCounter(bdi));
		attachment.setPoolOccupation(readStatTupleCounter(bdi));

		switch(get) {
			case 0:
				return attachment;
		}

		throw new UnsupportedVersionException("Minor Version " + get
				+ " can not be handled for Attachment "
				+ attachment.getClass().getName());
	}

	private DBConnectionAggregateNodeAttachment readDBConnectionAggregate(
			DBConnectionAggregateNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {
		// Version 0 has no flags byte, so its fixed part is one byte shorter than in version 1.
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		byte get = rbi.get();
		switch (get) {
		case 0:
			rbi = bdi.nextBuffer(5);
			attachment.setCounterType(rbi.get());
			attachment.setConnectionId(rbi.getInt());
			attachment.setExecuteCounter(readAggregateDurationCounter(bdi));
			attachment.setExceptionCounter(readAggregateDurationCounter(bdi));
			break;
		case 1:
			rbi = bdi.nextBuffer(6);
			attachment.setCounterType(rbi.get());
			attachment.setFlags(rbi.get());
			attachment.setConnectionId(rbi.getInt());
			attachment.setExecuteCounter(readAggregateDurationCounter(bdi));
			attachment.setExceptionCounter(readAggregateDurationCounter(bdi));
			break;
		default:
			throw new UnsupportedVersionException("Minor Version " + get
					+ " can not be handled for Attachment "
					+ attachment.getClass().getName());
		}

		return attachment;
	}

	private DBStatementAggregateNodeAttachment readDBStatementAggregate(
			DBStatementAggregateNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {

		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		byte get = rbi.get();
		// The SQL reference and connection id come before the version switch because every version
		// lays them out the same way. Versions 0 and 1 carry no type byte, so the type falls back
		// to 0.
		rbi = bdi.nextBuffer(12);
		attachment.setSql(pri.resolveConfidentialAttachmentString(rbi.getFileReference()));
		attachment.setConnectionId(rbi.getInt());
		switch (get) {
		case 0:
			attachment.setType((byte) 0); // set default
			attachment.setCounters(readAggregateDurationCounters(bdi, 3));
			break;

		case 1:
			attachment.setType((byte) 0); // set default
			attachment.setCounters(readAggregateDurationCounters(bdi, 4));
			break;

		case 2:
			rbi = bdi.nextBuffer(1);
			attachment.setType(rbi.get());
			attachment.setCounters(readAggregateDurationCounters(bdi, 4));
			break;

		case 3:
			rbi = bdi.nextBuffer(2);
			attachment.setType(rbi.get());
			attachment.setFlags(rbi.get());
			attachment.setCounters(readAggregateDurationCounters(bdi, 4));
			break;

		default:
			throw new UnsupportedVersionException("Minor Version " + get
					+ " can not be handled for Attachment "
					+ attachment.getClass().getName());
		}

		// The value returned is whatever replaceResolve() yields, not necessarily the attachment
		// that was passed in.
		return attachment.replaceResolve();
	}

	private EuWebSocketResponseNodeAttachment readEuWebSocketResponse(
			EuWebSocketResponseNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri)
			throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(1);
		byte get = rbi.get();

		switch (get) {
		case 0:
			rbi = bdi.nextBuffer(1);
			attachment.setSameClient(rbi.getBoolean());
			return attachment;
		default:
			throw new UnsupportedVersionException("Minor Version " + get
					+ " can not be handled for Attachment "
					+ attachment.getClass().getName());
		}
	}

	private final void writeEuWebSocketResponse(
			EuWebSocketResponseNodeAttachment attachment,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		// 2 bytes are the version byte and the sameClient flag.
		WriteableBufferInterface wbi = bdi.nextBuffer(2);
		wbi.put((byte) 0);
		wbi.putBoolean(attachment.isSameClient());
	}

	private final void writeScriptInstrumentation(ScriptInstrumentationNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
			throws IOException {
		// 17 bytes are the version byte and two 8-byte references, one for the class name and one
		// for the md5 blob.
		WriteableBufferInterface wbi = bdi.nextBuffer(17);
		wbi.put((byte) 0);
		wbi.putFileReference(pei.emitString(attachment
				.getClassName()));
		wbi.putFileReference(pei.emitBlob(attachment.getMd5()));
	}

	private ScriptInstrumentationNodeAttachment readScriptInstrumentation(ScriptInstrumentationNodeAttachment attachment,
			BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri) throws IOException {
		// The whole record is taken in one buffer before the version is checked, so any other
		// version has already consumed 17 bytes when it fails.
		ReadableBufferInterface rbi = bdi.nextBuffer(17);
		byte get = rbi.get();

		switch (get) {
			case 0:
				attachment.setClassName(pri.resolveString(rbi.getFileReference()));
				attachment.setMd5(pri.resolveBlob(rbi.getFileReference()));
				return attachment;

			default:
				throw new UnsupportedVersionException("Minor Version " + get + " can not be handled for Attachment "
						+ attachment.getClass().getName());
		}
	}


	@Override
	public long logicalToPhysicalOffset(Long entry) {
		// The conversion between logical and physical offsets is delegated to NullEntries so that
		// the null offset is handled the same way in both directions.
		return NullEntries.correctLogicalToPhysical(entry);
	}

	@Override
	public Long physicalToLogicalOffset(long entry) {
		return NullEntries.correctPhysicalToLogical(entry);
	}

	public static PoolFileEntryInterface<ApplicableNodeAttachment, Long> forMinorVersion(
			int minorVersion) throws UnsupportedVersionException {
		return new AttachmentPoolFileEntry3(minorVersion);
	}

	public String defaultFileName() {
		// The file name is "session" followed by the suffix from the base class.
		return "session" + super.fileSuffix();
	}

	/**
	 * Offset 0 is the offset that stands for a null entry.
	 */
	@Override
	public Long nullOffset() {
		return 0L;
	}

}
