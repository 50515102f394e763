package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * Entries of one fixed size, referenced by their number: the logical offset n (from 1; 0 is
 * null) is the n-th entry of the file.
 */
public abstract class FixedIntOffsetPoolFileEntry<DataType> extends PoolFileEntry<DataType, Integer> {

	protected FixedIntOffsetPoolFileEntry(Range<Integer> supportedMinorVersions, int effectiveMinorVersion) throws UnsupportedVersionException {
		super(supportedMinorVersions, effectiveMinorVersion);
	}

	/** The size in bytes of every entry in the effective minor version. */
	public abstract int entrySize();

	/** The number of the entry, from 0, of a logical offset. */
	public int offsetToPosition(Integer offset) {
		return offset.intValue() - 1;
	}

	@Override
	public long logicalToPhysicalOffset(Integer logicalOffset) {
		return (long) offsetToPosition(logicalOffset) * entrySize();
	}

	@Override
	public Integer physicalToLogicalOffset(long physicalOffset) {
		return Integer.valueOf((int) (physicalOffset / entrySize()) + 1);
	}

	@Override
	public Integer nullOffset() {
		return Integer.valueOf(0);
	}
}
