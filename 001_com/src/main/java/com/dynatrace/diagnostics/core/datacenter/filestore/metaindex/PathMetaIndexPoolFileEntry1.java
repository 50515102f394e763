/*
 * Reads path meta-index entries stored under major version 1, minor versions 0 to 6, into
 * PathMetaIndexInfo1 objects, and refuses full writes. deserialize first has the buffer dispenser
 * reserve an entry of entrySize() bytes, then picks a layout by the effective minor version.
 * Minors 0 and 1 are read inline, while later minors chain helpers that read the shared base
 * fields and then their own trailing fields from the same buffer. entrySize and the read sequences
 * must stay in step, because each layout's field widths add up to the size the dispenser hands
 * out.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FileSessionPrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedIntOffsetPoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class PathMetaIndexPoolFileEntry1 extends FixedIntOffsetPoolFileEntry<PathMetaIndexInfo1> {
	/**
	 * Entry sizes in bytes: 92 for minors 0 to 2 and for the base layout (36 bytes of ints and
	 * longs, then seven 8-byte references), 96 with 4 bytes of padding for minor 3, 100 with an
	 * 8-byte visit id for minor 4, and 108 with a visit id and an application-name reference for
	 * minors 5 and 6.
	 */
	public static final int BYTE_SIZE_2 = 92;
	public static final int BYTE_SIZE_3 = 96;
	public static final int BYTE_SIZE_4 = 100;
	public static final int BYTE_SIZE_5 = 108;

	static final int FIRST_MINOR_VERSION = 0;
	static final int LAST_MINOR_VERSION = 6;

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return LAST_MINOR_VERSION;
	}

	/**
	 * Passes the supported minor range 0..6 and the requested minor to the superclass, whose
	 * effective minor version drives the layout and size switches below.
	 */
	public PathMetaIndexPoolFileEntry1(int minorVersion) throws UnsupportedVersionException {
		super(new Range(FIRST_MINOR_VERSION, LAST_MINOR_VERSION), minorVersion);
	}

	public static final int FLAG_PURE_PATH_DEFECTIVE_PRE_35 = 1 << 5;

	/**
	 * Minors 0 and 1 use an older flag encoding, and only bit 5 (value 32) is carried over, as the
	 * defective state on an otherwise empty flag word. For example, an encoded 0x21 gives the same
	 * result as setPurePathDefective(0, true), and bit 0 is dropped.
	 */
	private int decodeFlags(int encodedFlags) {
		return PurePathState.setPurePathDefective(0, (encodedFlags & FLAG_PURE_PATH_DEFECTIVE_PRE_35) != 0);
	}

	@Override
	public PathMetaIndexInfo1 deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi, PrimitiveResolverInterface pri, DeserializationOptions options) throws IOException {
		// Must come before any getBuffer call, because it positions a buffer of exactly
		// entrySize() bytes that every branch below reads.
		bdi.nextBuffer(entrySize());

		switch (getEffectiveMinorVersion()) {
		case 0: {
			ReadableBufferInterface buffer = bdi.getBuffer();
			PathMetaIndexInfo1 info = new PathMetaIndexInfo1();
			info.id = buffer.getInt();
			info.flags = decodeFlags(buffer.getInt());
			info.rootPathOffset = buffer.getLong();
			info.startDate = buffer.getLong();
			info.tagId = buffer.getInt();
			buffer.getInt();
			buffer.getInt();
			info.agentRef = buffer.getLong();
			// Minor 0 has slots for the involved-agents and all-APIs references, but it skips
			// their contents and sets both fields to 0, whereas minor 1 reads them.
			buffer.getLong();
			info.involvedAgentsRef = 0;
			buffer.getLong();
			info.allApisRef = 0;
			info.uriRef = buffer.getLong();
			info.queryStringRef = buffer.getLong();
			info.httpTagRef = buffer.getLong();
			buffer.getLong();
			info.setResolver(pri);
			return info;
		}
		case 1: {
			ReadableBufferInterface buffer = bdi.getBuffer();
			PathMetaIndexInfo1 info = new PathMetaIndexInfo1();
			info.id = buffer.getInt();
			info.flags = decodeFlags(buffer.getInt());
			info.rootPathOffset = buffer.getLong();
			info.startDate = buffer.getLong();
			info.tagId = buffer.getInt();
			buffer.getInt();
			buffer.getInt();
			info.agentRef = buffer.getLong();
			info.involvedAgentsRef = buffer.getLong();
			info.allApisRef = buffer.getLong();
			info.uriRef = buffer.getLong();
			info.queryStringRef = buffer.getLong();
			info.httpTagRef = buffer.getLong();
			buffer.getLong();
			info.setResolver(pri);
			return info;
		}
		case 2: {
			// Minors 2 and up need a FileSessionPrimitiveResolverInterface; any other resolver
			// fails here with ClassCastException.
			return deserializeBase(bdi, (FileSessionPrimitiveResolverInterface) pri, options);
		}
		case 3: {
			return deserializeWithPadding(bdi, (FileSessionPrimitiveResolverInterface) pri, options);
		}
		case 4: {
			return deserializeWithVisitId(bdi, (FileSessionPrimitiveResolverInterface) pri, options);
		}
		// Covers minors 5 and 6, which share their trailing fields and differ only in the base
		// part read by deserializeBase.
		default: {
			return deserializeWithApplicationName(bdi, (FileSessionPrimitiveResolverInterface) pri, options);
		}
		}
	}

	/**
	 * Reads the 92-byte base layout shared by minors 2 to 6. Minor 6 replaces the two skipped ints
	 * with an 8-byte end time, so the size stays the same while the flags keep all 32 bits.
	 */
	private PathMetaIndexInfo1 deserializeBase(BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri,
	        DeserializationOptions options) throws IOException {
		ReadableBufferInterface buffer = bdi.getBuffer();
		PathMetaIndexInfo1 info = new PathMetaIndexInfo1();
		info.id = buffer.getInt();
		info.flags = buffer.getInt();
		if (getEffectiveMinorVersion() < 6) {
			info.flags = info.flags & 0xffff; // older versions keep only the lower 16 bits
		}
		info.rootPathOffset = buffer.getLong();
		info.startDate = buffer.getLong();
		if (getEffectiveMinorVersion() >= 6) {
			// Duration is the stored end time minus the start, narrowed to int: a start of 1000
			// and an end of 1250 give 250.
			info.duration = (int) (buffer.getLong() - info.startDate);
		}
		info.tagId = buffer.getInt();
		if (getEffectiveMinorVersion() < 6) {
			buffer.getInt();
			buffer.getInt();
		}
		info.agentRef = buffer.getLong();
		info.involvedAgentsRef = buffer.getLong();
		info.allApisRef = buffer.getLong();
		info.uriRef = buffer.getLong();
		info.queryStringRef = buffer.getLong();
		info.httpTagRef = buffer.getLong();
		info.linkedPathsRef = buffer.getLong();
		info.setResolver(fspri);
		return info;
	}

	/**
	 * Minor 3 is the base layout plus 4 trailing bytes that are read and discarded, for 96 bytes.
	 */
	private PathMetaIndexInfo1 deserializeWithPadding(BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface fspri,
	        DeserializationOptions options) throws IOException {
		PathMetaIndexInfo1 info = deserializeBase(bdi, fspri, options);
		ReadableBufferInterface buffer = bdi.getBuffer();
		buffer.getInt();
		return info;
	}

	/**
	 * The visit id is read from the same buffer right after the base fields, for 100 bytes.
	 */
	private PathMetaIndexInfo1 deserializeWithVisitId(BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri,
	        DeserializationOptions options) throws IOException {
		PathMetaIndexInfo1 info = deserializeBase(bdi, fspri, options);
		ReadableBufferInterface buffer = bdi.getBuffer();
		info.visitId = buffer.getLong();
		return info;
	}

	private PathMetaIndexInfo1 deserializeWithApplicationName(BufferDispenserInterface<ReadableBufferInterface> bdi, FileSessionPrimitiveResolverInterface fspri, DeserializationOptions options) throws IOException {
		PathMetaIndexInfo1 info = deserializeWithVisitId(bdi, fspri, options);
		ReadableBufferInterface buffer = bdi.getBuffer();
		info.applicationNameRef = buffer.getLong();
		return info;
	}

	@Override
	public void serialize(PathMetaIndexInfo1 data, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		// Full writes are refused for this major version; in this class only performFixup changes
		// stored bytes.
		throw new UnsupportedOperationException("Unable to write to meta file in old version");
	}

	@Override
	public int performFixup(PathMetaIndexInfo1 data, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei, PoolFileEntryInterface.PoolFileEntryFixupType type) throws IOException {
		switch (type) {
		case PurePathState: {
			WriteableBufferInterface buffer = bdi.nextBuffer(4);
			buffer.putInt(data.flags);
			return 4;
		}
		default:
			throw new UnsupportedOperationException("invalid fixup-type: " + type);
		}
	}

	public static PoolFileEntryInterface<PathMetaIndexInfo1, Integer> forMinorVersion(int minorVersion) throws UnsupportedVersionException {
		return new PathMetaIndexPoolFileEntry1(minorVersion);
	}

	public String defaultFileName() {
		return PathMetaIndexPoolEntryFactory.getInstance().defaultFileName();
	}

	/**
	 * Any minor outside 0..6 throws IllegalStateException.
	 */
	public int entrySize() {
		switch (getEffectiveMinorVersion()) {
		case 0:
		case 1:
		case 2:
			return BYTE_SIZE_2;
		case 3:
			return BYTE_SIZE_3;
		case 4:
			return BYTE_SIZE_4;
		case 5:
		case 6:
			return BYTE_SIZE_5;
		default:
			throw new IllegalStateException("No entry size found for minor version " + getEffectiveMinorVersion());
		}
	}

	/**
	 * Offsets are 1-based, so offset 1 maps to position 0.
	 */
	@Override
	public int offsetToPosition(Integer offset) {
		return (offset - 1);
	}
}
