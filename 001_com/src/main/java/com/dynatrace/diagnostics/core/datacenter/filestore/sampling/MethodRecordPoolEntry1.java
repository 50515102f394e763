/*
 * Reads and writes fixed-size method records in a pool file: class, method, signature, modifiers,
 * technology type and a source file name. Each string is stored as a long reference, resolved
 * through the primitive resolver on read and produced by the primitive emitter on write.
 * deserialize picks a byte layout by the effective minor version, so files at minor versions 1 to
 * 7 stay readable, while serialize always writes the minor-version-7 layout. Every decoded record
 * is passed to MethodRecordCacheFactory.CACHE, and the value it returns is what callers receive.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.sampling;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecordCacheFactory;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class MethodRecordPoolEntry1 extends PoolFileEntry<MethodRecord, Integer> {
	static final int MAJOR_VERSION = 1;
	/**
	 * Reported as this entry's minor version and matched by serialize, which only writes the
	 * version-7 layout; reading still follows the effective minor version of the file.
	 */
	static final int MINOR_VERSION = 7;

	static MethodRecordPoolEntry1 newInstance(final int minor_version) throws UnsupportedVersionException {
		return new MethodRecordPoolEntry1(minor_version);
	}

	MethodRecordPoolEntry1(final int minor_version) throws UnsupportedVersionException {
		// The Range passed up spans minor versions 0 to 7, but deserialize has a layout only for 1
		// to 7, so 0 ends in its default branch.
		super(new Range(0, 7), minor_version);
	}

	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MINOR_VERSION;
	}

	@Override
	public MethodRecord deserialize(final BufferDispenserInterface<ReadableBufferInterface> buffers,
			final PrimitiveResolverInterface pri, final DeserializationOptions deserializationOptions) throws IOException {
		// Versions 5, 6 and 7 share one reader that branches internally; any other value, 0
		// included, throws UnsupportedVersionException.
		switch (getEffectiveMinorVersion()) {
		case 1:
			return deserializeV1(buffers, pri);
		case 2:
			return deserializeV2(buffers, pri);
		case 3:
			return deserializeV3(buffers, pri);
		case 4:
			return deserializeV4(buffers, pri);
		case 5:
		case 6:
		case 7:
			return deserializeV5To7(buffers, pri);
		default:
			throw new UnsupportedVersionException("unknown methods file version: " + getEffectiveMinorVersion());
		}

	}

	private MethodRecord deserializeV1(final BufferDispenserInterface<ReadableBufferInterface> buffers, final PrimitiveResolverInterface pri)
			throws IOException {
		// 26 bytes: three 8-byte string references and a 2-byte modifiers short. Version 1 stores
		// no technology type, so the record gets 0.
		final ReadableBufferInterface b = buffers.nextBuffer(2 + 6 * 4);
		final String className = pri.resolveString(b.getLong());
		final String methodName = pri.resolveString(b.getLong());
		final String signature = pri.resolveString(b.getLong());
		final short modifiers = b.getShort();
		return MethodRecordCacheFactory.CACHE.cache(
				new MethodRecord((byte) 0, modifiers, methodName, signature, className));
	}

	private MethodRecord deserializeV2(final BufferDispenserInterface<ReadableBufferInterface> buffers, final PrimitiveResolverInterface pri)
			throws IOException {
		// 34 bytes: a fourth long follows the three references and is read and dropped only to
		// move past it to the modifiers short.
		final ReadableBufferInterface b = buffers.nextBuffer(2 + 8 * 4);
		final String className = pri.resolveString(b.getLong());
		final String methodName = pri.resolveString(b.getLong());
		final String signature = pri.resolveString(b.getLong());
		b.getLong(); // ignored
		final short modifiers = b.getShort();
		return MethodRecordCacheFactory.CACHE.cache(
				new MethodRecord((byte) 0, modifiers, methodName, signature, className));
	}

	private MethodRecord deserializeV3(final BufferDispenserInterface<ReadableBufferInterface> buffers, final PrimitiveResolverInterface pri)
			throws IOException {
		// Version 2's layout plus one trailing boolean byte, 35 bytes in all; the boolean is
		// consumed and discarded.
		final ReadableBufferInterface b = buffers.nextBuffer(2 + 8 * 4 + 1);
		final String className = pri.resolveString(b.getLong());
		final String methodName = pri.resolveString(b.getLong());
		final String signature = pri.resolveString(b.getLong());
		b.getLong(); // ignored
		final short modifiers = b.getShort();
		b.getBoolean(); // ignored
		return MethodRecordCacheFactory.CACHE.cache(
				new MethodRecord((byte) 0, modifiers, methodName, signature, className));
	}

	private MethodRecord deserializeV4(final BufferDispenserInterface<ReadableBufferInterface> buffers, final PrimitiveResolverInterface pri)
			throws IOException {
		// 27 bytes: the extra long of versions 2 and 3 is gone, and a one-byte technology type
		// follows the modifiers.
		final ReadableBufferInterface b = buffers.nextBuffer(2 + 6 * 4 + 1);
		final String className = pri.resolveString(b.getLong());
		final String methodName = pri.resolveString(b.getLong());
		final String signature = pri.resolveString(b.getLong());
		final short modifiers = b.getShort();
		final byte techType = b.get();
		return MethodRecordCacheFactory.CACHE.cache(
				new MethodRecord(techType, modifiers, methodName, signature, className));
	}

	private MethodRecord deserializeV5To7(final BufferDispenserInterface<ReadableBufferInterface> buffers, final PrimitiveResolverInterface pri)
			throws IOException {
		// 37 bytes are requested for all three versions; in version 7 they are filled exactly by
		// three references (24), int modifiers (4), the technology byte (1) and the file-name
		// reference (8). Modifiers are read as an int from version 5 on.
		final ReadableBufferInterface b = buffers.nextBuffer(8 * 4 + 4 + 1);
		final String className, methodName, signature, fileName;
		// Below version 6 the references point to plain strings; from 6 on they are node-string
		// references and need resolveNodeString, so mixing the two would resolve the wrong
		// strings.
		if( getEffectiveMinorVersion() < 6 ) {
			className = pri.resolveString(b.getLong());
			methodName = pri.resolveString(b.getLong());
			signature = pri.resolveString(b.getLong());
		} else {
			className = pri.resolveNodeString(b.getLong());
			methodName = pri.resolveNodeString(b.getLong());
			signature = pri.resolveNodeString(b.getLong());
		}
		final int modifiers = b.getInt();
		final byte techType = b.get();
		// The file-name reference exists only from version 7; records of versions 5 and 6 get
		// null.
		if(getEffectiveMinorVersion() >= 7) {
			fileName = pri.resolveNodeString(b.getLong());
		} else {
			fileName = null;
		}

		return MethodRecordCacheFactory.CACHE.cache(
				new MethodRecord(techType, modifiers, methodName, signature, className, fileName));
	}

	@Override
	public void serialize(final MethodRecord object, final BufferDispenserInterface<WriteableBufferInterface> buffers,
			final PrimitiveEmitterInterface pei) throws IOException {
		// Writes the version-7 layout field by field, so the order and reference kind here must
		// stay in step with the version-7 path of deserializeV5To7.
		final WriteableBufferInterface buffer = buffers.nextBuffer(8 * 4 + 4 + 1);
		buffer.putLong(pei.emitNodeString(object.getClassName()));
		buffer.putLong(pei.emitNodeString(object.getMethodName()));
		buffer.putLong(pei.emitNodeString(object.getSignature()));
		buffer.putInt(object.getModifiers());
		buffer.put(object.getTechType());
		// getPhpSourceFileName is written where deserializeV5To7 reads the file-name reference.
		buffer.putLong(pei.emitNodeString(object.getPhpSourceFileName()));
	}

	@Override
	public long logicalToPhysicalOffset(final Integer o) {
		// The switch has only a default branch, so every minor version gets the same NullEntries
		// correction.
		switch (getEffectiveMinorVersion()) {
		default:
			return NullEntries.correctLogicalToPhysical(o);
		}
	}

	@Override
	public Integer physicalToLogicalOffset(final long o) {
		switch (getEffectiveMinorVersion()) {
		default:
			// The physical long is narrowed to int before the correction is applied.
			return NullEntries.correctPhysicalToLogical((int) o);
		}
	}

	public String defaultFileName() {
		return "methodRecords" + fileSuffix();
	}

	@Override
	public Integer nullOffset() {
		// Offset 0 is the value this entry reports as its null offset.
		return 0;
	}
}
