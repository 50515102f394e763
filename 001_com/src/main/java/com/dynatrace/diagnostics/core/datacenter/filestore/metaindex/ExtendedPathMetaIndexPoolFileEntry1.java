/*
 * Reads and writes one PathMetaIndexInfo1 record in a pool file under major version 1. Reading
 * picks one of ten minor-version layouts. Each layout takes a fixed block straight from the buffer
 * dispenser, then a second block through the DeserializerHelper. Writing always emits the newest
 * layout, minor 9, which is also what getMinorVersion reports. performFixup stores fresh
 * business-transaction data and writes its reference as one 8-byte value. Offset conversion goes
 * to NullEntries and the file name to the factory.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.SerializerHelper;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathFileEntry2;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class ExtendedPathMetaIndexPoolFileEntry1 extends
		PoolFileEntry<PathMetaIndexInfo1, Long> {

	static final int MIN_MINOR_VERSION = 0;
	/**
	 * Inclusive upper bound of the minor range handed to the superclass. getMinorVersion reports
	 * it as the written version, so raising it also requires serialize to write the matching new
	 * layout.
	 */
	static final int MAX_MINOR_VERSION = 9;

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return MAX_MINOR_VERSION;
	}

	/**
	 * Each instance is tied to one requested minor version. The superclass receives it together
	 * with the supported range 0..9, and the effective minor version used below is inherited from
	 * there.
	 */
	public ExtendedPathMetaIndexPoolFileEntry1(int forMinorVersion)
			throws UnsupportedVersionException {
		super(new Range(MIN_MINOR_VERSION, MAX_MINOR_VERSION),
				forMinorVersion);
	}

	@Override
	public void deserialize(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri, DeserializationOptions options) throws IOException {
		// Minor 9 and any value outside 0..8 fall to the default branch, so an unrecognised
		// effective version is read with the newest layout.
		switch (getEffectiveMinorVersion()) {
		case 0:
			deserializeMinor0(info, bdi, pri);
			break;
		case 1:
			deserializeMinor1(info, bdi, pri);
			break;
		case 2:
			deserializeMinor2(info, bdi, pri);
			break;
		case 3:
			deserializeMinor3(info, bdi, pri);
			break;
		case 4:
			deserializeMinor4(info, bdi, pri);
			break;
		case 5:
			deserializeMinor5(info, bdi, pri);
			break;
		case 6:
			deserializeMinor6(info, bdi, pri);
			break;
		case 7:
			deserializeMinor7(info, bdi, pri);
			break;
		case 8:
			deserializeMinor8(info, bdi, pri);
			break;
		default:
			deserializeMinor9(info, bdi, pri);
			break;
		}

	}

	/**
	 * Minor 0 layout: 16 fixed bytes hold the agent and involved-agents references, then a 56-byte
	 * helper block holds seven references. There is no visitRef here, and the sixth reference is
	 * stored in visitId. Fields absent from this layout are left as they were in info.
	 */
	protected void deserializeMinor0(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		DeserializerHelper deserializerHelper = getDeserializerHelper();
		ReadableBufferInterface rbi = bdi.nextBuffer(2 * 8);
		info.agentRef = rbi.getFileReference();
		info.involvedAgentsRef = rbi.getFileReference();

		deserializerHelper.resolve(bdi, 7 * 8, true);

		info.allApisRef = deserializerHelper.getFileReference();
		info.uriRef = deserializerHelper.getFileReference();
		info.queryStringRef = deserializerHelper.getFileReference();
		info.httpTagRef = deserializerHelper.getFileReference();
		info.linkedPathsRef = deserializerHelper.getFileReference();

		info.visitId = deserializerHelper.getFileReference();

		info.applicationNameRef = deserializerHelper.getFileReference();

	}

	/**
	 * Minor 1 keeps the minor-0 fixed block, but the helper block is sized 6 * 8 + 5 = 53. It
	 * starts with visitRef, narrowed to int by the cast, followed by the six other references.
	 * visitId is not read.
	 */
	protected void deserializeMinor1(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		DeserializerHelper deserializerHelper = getDeserializerHelper();
		ReadableBufferInterface rbi = bdi.nextBuffer(2 * 8);
		info.agentRef = rbi.getFileReference();
		info.involvedAgentsRef = rbi.getFileReference();

		deserializerHelper.resolve(bdi, 6 * 8 + 5, true);
		info.visitRef = (int)deserializerHelper.getFileReference();
		info.allApisRef = deserializerHelper.getFileReference();
		info.uriRef = deserializerHelper.getFileReference();
		info.queryStringRef = deserializerHelper.getFileReference();
		info.httpTagRef = deserializerHelper.getFileReference();
		info.linkedPathsRef = deserializerHelper.getFileReference();
		info.applicationNameRef = deserializerHelper.getFileReference();
	}

	protected void deserializeMinor2(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		DeserializerHelper deserializerHelper = getDeserializerHelper();
		ReadableBufferInterface rbi = bdi.nextBuffer(2 * 8);
		info.agentRef = rbi.getFileReference();
		info.involvedAgentsRef = rbi.getFileReference();

		deserializerHelper.resolve(bdi, 7 * 8 + 5, true);
		// Minor 2 puts visitId, read as a long, at the front of the helper block, which grows to
		// 61 = 7 * 8 + 5. getLong gets -1 as its argument. This read must stay before visitRef so
		// the order matches the stored bytes.
		info.visitId = deserializerHelper.getLong(-1);

		info.visitRef = (int)deserializerHelper.getFileReference();
		info.allApisRef = deserializerHelper.getFileReference();
		info.uriRef = deserializerHelper.getFileReference();
		info.queryStringRef = deserializerHelper.getFileReference();
		info.httpTagRef = deserializerHelper.getFileReference();
		info.linkedPathsRef = deserializerHelper.getFileReference(); 
		info.applicationNameRef = deserializerHelper.getFileReference(); 
	}

	protected void deserializeMinor3(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		// same layout as minor version 2
		deserializeMinor2(info, bdi, pri);

	}

	protected void deserializeMinor4(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		// Minor 4 grows the fixed block to 24 bytes. btDataRef is its third value and is read as a
		// file reference, while from minor 5 on it comes first as a raw long. The helper block is
		// the 53-byte minor-1 form.
		ReadableBufferInterface rbi = bdi.nextBuffer(3 * 8);
		info.agentRef = rbi.getFileReference();
		info.involvedAgentsRef = rbi.getFileReference();
		info.btDataRef =  rbi.getFileReference();

		DeserializerHelper deserializerHelper = getDeserializerHelper();
		deserializerHelper.resolve(bdi, 6 * 8 + 5, true);
		info.visitRef = (int)deserializerHelper.getFileReference();
		info.allApisRef = deserializerHelper.getFileReference();
		info.uriRef = deserializerHelper.getFileReference();
		info.queryStringRef = deserializerHelper.getFileReference();
		info.httpTagRef = deserializerHelper.getFileReference();
		info.linkedPathsRef = deserializerHelper.getFileReference();
		info.applicationNameRef = deserializerHelper.getFileReference();
	}

	protected void deserializeMinor5(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		// From minor 5 on, the fixed block begins with btDataRef as a plain long. performFixup
		// accepts only these minor versions.
		ReadableBufferInterface rbi = bdi.nextBuffer(3 * 8);
		info.btDataRef =  rbi.getLong();
		info.agentRef = rbi.getFileReference();
		info.involvedAgentsRef = rbi.getFileReference();
		
		DeserializerHelper deserializerHelper = getDeserializerHelper();
		deserializerHelper.resolve(bdi, 6 * 8 + 5, true);
		info.visitRef = (int)deserializerHelper.getFileReference();
		info.allApisRef = deserializerHelper.getFileReference();
		info.uriRef = deserializerHelper.getFileReference();
		info.queryStringRef = deserializerHelper.getFileReference();
		info.httpTagRef = deserializerHelper.getFileReference();
		info.linkedPathsRef = deserializerHelper.getFileReference();
		info.applicationNameRef = deserializerHelper.getFileReference();
	}
	
	protected void deserializeMinor6(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(4 * 8);
		info.btDataRef =  rbi.getLong();
		// This second long of minor 6 has no field in info. It must still be read so that the two
		// references after it come from the right bytes.
		rbi.getLong();	// skipped value
		info.agentRef = rbi.getFileReference();
		info.involvedAgentsRef = rbi.getFileReference();
		
		DeserializerHelper deserializerHelper = getDeserializerHelper();
		deserializerHelper.resolve(bdi, 6 * 8 + 5, true);
		info.visitRef = (int)deserializerHelper.getFileReference();
		info.allApisRef = deserializerHelper.getFileReference();
		info.uriRef = deserializerHelper.getFileReference();
		info.queryStringRef = deserializerHelper.getFileReference();
		info.httpTagRef = deserializerHelper.getFileReference();
		info.linkedPathsRef = deserializerHelper.getFileReference();
		info.applicationNameRef = deserializerHelper.getFileReference();
	}
	
	protected void deserializeMinor7(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		// Minor 7 goes back to the 24-byte minor-5 block, without the extra long of minor 6.
		ReadableBufferInterface rbi = bdi.nextBuffer(3 * 8);
		info.btDataRef = rbi.getLong();
		info.agentRef = rbi.getFileReference();
		info.involvedAgentsRef = rbi.getFileReference();
		
		DeserializerHelper deserializerHelper = getDeserializerHelper();
		deserializerHelper.resolve(bdi, 6 * 8 + 5, true);
		info.visitRef = (int)deserializerHelper.getFileReference();
		info.allApisRef = deserializerHelper.getFileReference();
		info.uriRef = deserializerHelper.getFileReference();
		info.queryStringRef = deserializerHelper.getFileReference();
		info.httpTagRef = deserializerHelper.getFileReference();
		info.linkedPathsRef = deserializerHelper.getFileReference();
		info.applicationNameRef = deserializerHelper.getFileReference();
	}
	
	protected void deserializeMinor8(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(4 * 8);
		info.btDataRef = rbi.getLong();
		info.agentRef = rbi.getFileReference();
		info.involvedAgentsRef = rbi.getFileReference();
		// Minor 8 adds involvedThreadsRef as a fourth 8-byte value, giving 32 bytes.
		info.involvedThreadsRef = rbi.getFileReference();
		
		DeserializerHelper deserializerHelper = getDeserializerHelper();
		deserializerHelper.resolve(bdi, 6 * 8 + 5, true);
		info.visitRef = (int)deserializerHelper.getFileReference();
		info.allApisRef = deserializerHelper.getFileReference();
		info.uriRef = deserializerHelper.getFileReference();
		info.queryStringRef = deserializerHelper.getFileReference();
		info.httpTagRef = deserializerHelper.getFileReference();
		info.linkedPathsRef = deserializerHelper.getFileReference();
		info.applicationNameRef = deserializerHelper.getFileReference();
	}

	protected void deserializeMinor9(PathMetaIndexInfo1 info,
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri) throws IOException {
		ReadableBufferInterface rbi = bdi.nextBuffer(5 * 8);
		info.btDataRef = rbi.getLong();
		info.agentRef = rbi.getFileReference();
		info.involvedAgentsRef = rbi.getFileReference();
		info.involvedThreadsRef = rbi.getFileReference();
		// Minor 9 appends involvedTiersRef, making 40 bytes. This is the layout serialize writes,
		// in the same field order.
		info.involvedTiersRef = rbi.getFileReference();

		
		DeserializerHelper deserializerHelper = getDeserializerHelper();
		deserializerHelper.resolve(bdi, 6 * 8 + 5, true);
		info.visitRef = (int)deserializerHelper.getFileReference();
		info.allApisRef = deserializerHelper.getFileReference();
		info.uriRef = deserializerHelper.getFileReference();
		info.queryStringRef = deserializerHelper.getFileReference();
		info.httpTagRef = deserializerHelper.getFileReference();
		info.linkedPathsRef = deserializerHelper.getFileReference();
		info.applicationNameRef = deserializerHelper.getFileReference();
	}

	@Override
	public PathMetaIndexInfo1 deserialize(
			BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri, DeserializationOptions options) throws IOException {
		// The new record is filled through the version dispatch. Fields absent from an older
		// layout keep whatever the PathMetaIndexInfo1 constructor sets.
		PathMetaIndexInfo1 info = new PathMetaIndexInfo1();
		deserialize(info, bdi, pri, options);
		return info;
	}

	@Override
	public void serialize(PathMetaIndexInfo1 info,
			BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {

		// With assertions enabled, a record flagged by isRiaPath stops serialization before
		// anything is written. With assertions off, it is written in the normal layout.
		assert !info.isRiaPath() : "Browser Diagnostics 7.0 EOL";
		
		WriteableBufferInterface wbi;

		SerializerHelper serializerHelper = getSerializerHelper(pei);

		// The fixed block is always the minor-9 one: btDataRef as a raw long, then four
		// references, in the order deserializeMinor9 reads them.
		wbi = bdi.nextBuffer(5 * 8);
		wbi.putLong(info.btDataRef);
		wbi.putFileReference(info.agentRef);
		wbi.putFileReference(info.involvedAgentsRef);
		wbi.putFileReference(info.involvedThreadsRef);
		wbi.putFileReference(info.involvedTiersRef);

		// The helper block is sized 53, as in minors 1 and 4 to 9. visitId is not written, so a
		// record read from minor 2 or 3 loses its visitId when written back.
		serializerHelper.reset(bdi, 6 * 8 + 5);

		serializerHelper.putFileReference(info.visitRef);
		serializerHelper.putFileReference(info.allApisRef);
		serializerHelper.putFileReference(info.uriRef);
		serializerHelper.putFileReference(info.queryStringRef);
		serializerHelper.putFileReference(info.httpTagRef);
		serializerHelper.putFileReference(info.linkedPathsRef);
		serializerHelper.putFileReference(info.applicationNameRef);

		// Called only after all seven references have been put, so the helper block is emitted
		// whole.
		serializerHelper.emitToBuffer();

	};

	@Override
	public int performFixup(PathMetaIndexInfo1 pmi,
			BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei, PoolFileEntryInterface.PoolFileEntryFixupType fixupType)
			throws IOException {
		switch (fixupType) {
		case PurePathBTs:
			// Minors 0 to 4 throw, because only from minor 5 does the fixed block begin with
			// btDataRef as an 8-byte long.
			if (getEffectiveMinorVersion() <= 4) {
				throw new UnsupportedOperationException(
						"btdata-fixup not supported for minor versions <= 4");
			}
			// The business transactions of pmi are written first, and the returned value replaces
			// btDataRef. pei must be a FileSessionPrimitiveEmitterInterface, or the cast throws
			// ClassCastException.
			pmi.btDataRef = RootExecPathFileEntry2.writeBusinessTransactionData(
					pmi.getBusinessTransactions(),
					(FileSessionPrimitiveEmitterInterface)pei);
			// The new reference goes out as one 8-byte long in the next buffer from bdi, and the
			// method returns 0. Every other fixup type throws IllegalArgumentException.
			bdi.nextBuffer(8).putLong(pmi.btDataRef);
			return 0;
		default:
			throw new IllegalArgumentException("unsupported fixup-type: "
					+ fixupType);
		}

	};

	@Override
	public long logicalToPhysicalOffset(Long offset) {
		// The switch has only a default branch, so every minor version shares the same NullEntries
		// correction. physicalToLogicalOffset mirrors it below.
		switch (getEffectiveMinorVersion()) {
		default:
			return NullEntries.correctLogicalToPhysical(offset);
		}
	}

	@Override
	public Long physicalToLogicalOffset(long offset) {
		switch (getEffectiveMinorVersion()) {
		default:
			return NullEntries.correctPhysicalToLogical(offset);
		}
	}

	/**
	 * Creates a new entry on each call. The constructor may throw UnsupportedVersionException for
	 * the given minor version.
	 */
	public static PoolFileEntryInterface<PathMetaIndexInfo1, Long> forMinorVersion(
			int min) throws UnsupportedVersionException {
		return new ExtendedPathMetaIndexPoolFileEntry1(min);

	}

	@Override
	public Long nullOffset() {
		return 0l;
	};

	/**
	 * Delegates to the factory singleton, so the entry and the factory report the same file name.
	 */
	public String defaultFileName() {
		return ExtendedPathMetaIndexPoolEntryFactory.getInstance().defaultFileName();
	}

}
