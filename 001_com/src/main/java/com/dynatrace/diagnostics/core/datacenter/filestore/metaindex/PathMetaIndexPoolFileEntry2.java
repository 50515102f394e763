/*
 * Reads and writes path meta-index entries for major version 2, minor versions 0 to 5, as
 * PathMetaIndexInfo1 objects. deserialize has the buffer dispenser reserve an entry of entrySize()
 * bytes and hands it to one read routine per minor. Only minor 5 can be written in full by
 * serialize or patched in place by performFixup. Each read routine's field widths must add up to
 * the matching ENTRY_SIZE constant, and serialize must emit fields in exactly the order
 * deserializeV5 reads them.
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
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

public class PathMetaIndexPoolFileEntry2 extends FixedIntOffsetPoolFileEntry<PathMetaIndexInfo1> {

	private static final int FIRST_MINOR_VERSION = 0;
	private static final int LAST_MINOR_VERSION = 5;

	/**
	 * The sizes follow from the read routines. Minor 0 is 4+4+8+8+4+4+4+8 = 44 bytes. Minors 1 and
	 * 3 replace the id with a parent reference and add a 4-byte agent id, for 48. Minors 2 and 4
	 * add an 8-byte visit id, for 56. Minor 5 adds 8 bytes of categorization flags, for 64.
	 */
	private static final int ENTRY_SIZE_MINOR_0 = 44;
	private static final int ENTRY_SIZE_MINOR_1 = 48;
	private static final int ENTRY_SIZE_MINOR_2 = 56;
	private static final int ENTRY_SIZE_MINOR_3 = 48;
	private static final int ENTRY_SIZE_MINOR_4 = 56;
	private static final int ENTRY_SIZE_MINOR_5 = 64;

	/**
	 * The supported range 0..5 and the requested minor go to the superclass, whose effective minor
	 * version selects the layout, size and writability below.
	 */
	public PathMetaIndexPoolFileEntry2(final int minorVersion) throws UnsupportedVersionException {
		super(new Range(FIRST_MINOR_VERSION, LAST_MINOR_VERSION), minorVersion);
	}

	@Override
	public int getMajorVersion() {
		return 2;
	}

	@Override
	public int getMinorVersion() {
		return LAST_MINOR_VERSION;
	}

	@Override
	public PathMetaIndexInfo1 deserialize(final BufferDispenserInterface<ReadableBufferInterface> bdi, final PrimitiveResolverInterface pri, final DeserializationOptions options)
			throws IOException {
		// Reserves the whole entry before the routine reads its fields from bdi.getBuffer(). Every
		// routine casts the resolver, so a resolver that is not a
		// FileSessionPrimitiveResolverInterface fails with ClassCastException.
		bdi.nextBuffer(entrySize());

		switch (getEffectiveMinorVersion()) {
		case 0:
			return deserializeV0(bdi, (FileSessionPrimitiveResolverInterface) pri);
		case 1:
			return deserializeV1(bdi, (FileSessionPrimitiveResolverInterface) pri);
		case 2:
			return deserializeV2(bdi, (FileSessionPrimitiveResolverInterface) pri);
		case 3:
			return deserializeV3(bdi, (FileSessionPrimitiveResolverInterface) pri);
		case 4:
			return deserializeV4(bdi, (FileSessionPrimitiveResolverInterface) pri);
		// Handles minor 5, the last supported version.
		default:
			return deserializeV5(bdi, (FileSessionPrimitiveResolverInterface) pri);
		}
	}

	/**
	 * Minor 0 is the only layout that has an id and lacks parentPathRef and agentId; the fields it
	 * lacks are left unset here.
	 */
	private PathMetaIndexInfo1 deserializeV0(final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface resolver) throws IOException {
		final ReadableBufferInterface buffer = bdi.getBuffer();
		final PathMetaIndexInfo1 info = new PathMetaIndexInfo1();

		info.id = buffer.getInt();
		info.flags = buffer.getInt();
		info.rootPathOffset = buffer.getLong();
		info.startDate = buffer.getLong();
		info.duration = buffer.getInt();
		info.tagId = buffer.getInt();
		info.entryCount = buffer.getInt();
		info.extendedDataRef = buffer.getLong();
		info.resolver = resolver;

		return info;
	}

	private PathMetaIndexInfo1 deserializeV1(final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface resolver) throws IOException {
		final ReadableBufferInterface buffer = bdi.getBuffer();
		final PathMetaIndexInfo1 info = new PathMetaIndexInfo1();

		info.flags = buffer.getInt();
		info.parentPathRef = buffer.getInt();
		info.rootPathOffset = buffer.getLong();
		info.startDate = buffer.getLong();
		info.duration = buffer.getInt();
		info.agentId = buffer.getInt();
		info.tagId = buffer.getInt();
		info.entryCount = buffer.getInt();
		info.extendedDataRef = buffer.getLong();
		info.resolver = resolver;

		return info;
	}

	private PathMetaIndexInfo1 deserializeV2(final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface resolver) throws IOException {
		final ReadableBufferInterface buffer = bdi.getBuffer();
		final PathMetaIndexInfo1 info = new PathMetaIndexInfo1();

		info.flags = buffer.getInt();
		info.parentPathRef = buffer.getInt();
		info.visitId = buffer.getLong();
		info.rootPathOffset = buffer.getLong();
		info.startDate = buffer.getLong();
		info.duration = buffer.getInt();
		info.agentId = buffer.getInt();
		info.tagId = buffer.getInt();
		info.entryCount = buffer.getInt();
		info.extendedDataRef = buffer.getLong();
		info.resolver = resolver;

		return info;
	}

	/**
	 * Same field order and widths as deserializeV1, so minors 1 and 3 are both 48 bytes.
	 */
	private PathMetaIndexInfo1 deserializeV3(final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface resolver) throws IOException {
		final ReadableBufferInterface buffer = bdi.getBuffer();
		final PathMetaIndexInfo1 info = new PathMetaIndexInfo1();

		info.flags = buffer.getInt();
		info.parentPathRef = buffer.getInt();
		info.rootPathOffset = buffer.getLong();
		info.startDate = buffer.getLong();
		info.duration = buffer.getInt();
		info.agentId = buffer.getInt();
		info.tagId = buffer.getInt();
		info.entryCount = buffer.getInt();
		info.extendedDataRef = buffer.getLong();
		info.resolver = resolver;

		return info;
	}

	/**
	 * Same field order and widths as deserializeV2, so minors 2 and 4 are both 56 bytes.
	 */
	private PathMetaIndexInfo1 deserializeV4(final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface resolver) throws IOException {
		final ReadableBufferInterface buffer = bdi.getBuffer();
		final PathMetaIndexInfo1 info = new PathMetaIndexInfo1();

		info.flags = buffer.getInt();
		info.parentPathRef = buffer.getInt();
		info.visitId = buffer.getLong();
		info.rootPathOffset = buffer.getLong();
		info.startDate = buffer.getLong();
		info.duration = buffer.getInt();
		info.agentId = buffer.getInt();
		info.tagId = buffer.getInt();
		info.entryCount = buffer.getInt();
		info.extendedDataRef = buffer.getLong();
		info.resolver = resolver;

		return info;
	}

	/**
	 * Mirrors serialize field for field, with categorizationFlags read last as a full long.
	 */
	private PathMetaIndexInfo1 deserializeV5(final BufferDispenserInterface<ReadableBufferInterface> bdi, final FileSessionPrimitiveResolverInterface resolver) throws IOException {
		final ReadableBufferInterface buffer = bdi.getBuffer();
		final PathMetaIndexInfo1 info = new PathMetaIndexInfo1();

		info.flags = buffer.getInt();
		info.parentPathRef = buffer.getInt();
		info.visitId = buffer.getLong();
		info.rootPathOffset = buffer.getLong();
		info.startDate = buffer.getLong();
		info.duration = buffer.getInt();
		info.agentId = buffer.getInt();
		info.tagId = buffer.getInt();
		info.entryCount = buffer.getInt();
		info.extendedDataRef = buffer.getLong();
		info.categorizationFlags = buffer.getLong();
		info.resolver = resolver;

		return info;
	}

	@Override
	public void serialize(final PathMetaIndexInfo1 value, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei) throws IOException {
		// Only minor 5 is writable; an instance created for any older minor throws
		// UnsupportedVersionException.
		switch (getEffectiveMinorVersion()) {
		case 5: {
			// Writes the 64 bytes in the deserializeV5 order; reordering either side would shift
			// every later field.
			final WriteableBufferInterface wbi = bdi.nextBuffer(ENTRY_SIZE_MINOR_5);
			wbi.putInt(value.flags);
			wbi.putInt(value.parentPathRef);
			wbi.putLong(value.visitId);
			wbi.putLong(value.rootPathOffset);
			wbi.putLong(value.startDate);
			wbi.putInt(value.duration);
			wbi.putInt(value.agentId);
			wbi.putInt(value.tagId);
			wbi.putInt(value.entryCount);
			wbi.putLong(value.extendedDataRef);
			wbi.putLong(value.categorizationFlags);
			break;
		}
		default:
			throw new UnsupportedVersionException("Unable to write path index to version " + getEffectiveMinorVersion());
		}
	}

	@Override
	public int performFixup(final PathMetaIndexInfo1 value, final BufferDispenserInterface<WriteableBufferInterface> bdi, final PrimitiveEmitterInterface pei, final PoolFileEntryInterface.PoolFileEntryFixupType type) throws IOException {
		// Fixups rewrite only a slice of a minor-5 entry. The returned value matches the byte
		// offset of the first written field in the v5 layout: 0 for the slices that start at
		// flags, and 8 for visitId, which follows the 4-byte flags and 4-byte parentPathRef.
		switch (getEffectiveMinorVersion()) {
		case 5: {
			switch (type) {
			case PurePathState: {
				final WriteableBufferInterface wbi = bdi.nextBuffer(4);
				wbi.putInt(value.flags);
				return 0;
			}
			// Writes flags and then parentPathRef, the first 8 bytes of the entry.
			case PurePathStateAndUplinkInfo: {
				final WriteableBufferInterface wbi = bdi.nextBuffer(8);
				wbi.putInt(value.flags);
				wbi.putInt(value.parentPathRef);
				return 0;
			}
			// Extends that slice with the visit id, covering bytes 0 to 15.
			case PurePathStateAndUplinkInfoAndVisitId: {
				final WriteableBufferInterface wbi = bdi.nextBuffer(16);
				wbi.putInt(value.flags);
				wbi.putInt(value.parentPathRef);
				wbi.putLong(value.visitId);
				return 0;
			}
			// Rewrites only the visit id, at offset 8.
			case PurePathVisitId: {
				final WriteableBufferInterface wbi = bdi.nextBuffer(8);
				wbi.putLong(value.visitId);
				return 8;
			}
			// Other fixup types are rejected, and so is any fixup on minors before 5.
			default:
				throw new UnsupportedOperationException("invalid fixup-type: " + type);
			}
		}
		default:
			throw new UnsupportedVersionException("Unable to update path index of version " + getEffectiveMinorVersion());
		}
	}

	public static PoolFileEntryInterface<PathMetaIndexInfo1, Integer> forMinorVersion(final int minorVersion) throws UnsupportedVersionException {
		return new PathMetaIndexPoolFileEntry2(minorVersion);
	}

	public String defaultFileName() {
		return PathMetaIndexPoolEntryFactory.getInstance().defaultFileName();
	}

	/**
	 * Minors outside 0..5 throw IllegalStateException, and deserialize relies on this value for
	 * the buffer it reserves.
	 */
	public int entrySize() {
		switch (getEffectiveMinorVersion()) {
		case 0:
			return ENTRY_SIZE_MINOR_0;
		case 1:
			return ENTRY_SIZE_MINOR_1;
		case 2:
			return ENTRY_SIZE_MINOR_2;
		case 3:
			return ENTRY_SIZE_MINOR_3;
		case 4:
			return ENTRY_SIZE_MINOR_4;
		case 5:
			return ENTRY_SIZE_MINOR_5;
		default:
			throw new IllegalStateException("No entry size found for minor version " + getEffectiveMinorVersion());
		}
	}

	/**
	 * Offsets are 1-based, so offset 1 maps to position 0.
	 */
	@Override
	public int offsetToPosition(final Integer offset) {
		return offset - 1;
	}

}
