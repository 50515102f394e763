package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * Entries of one fixed size, referenced by their number as a short: the logical offset n (from
 * 1; 0 is null) is the n-th entry of the file.
 */
public abstract class FixedShortOffsetPoolFileEntry<DataType> extends PoolFileEntry<DataType, Short> {

	protected FixedShortOffsetPoolFileEntry(Range<Integer> supportedMinorVersions, int effectiveMinorVersion) throws UnsupportedVersionException {
		super(supportedMinorVersions, effectiveMinorVersion);
	}

	/** The size in bytes of every entry in the effective minor version. */
	public abstract int entrySize();

	@Override
	public long logicalToPhysicalOffset(Short logicalOffset) {
		return (long) (logicalOffset.shortValue() - 1) * entrySize();
	}

	@Override
	public Short physicalToLogicalOffset(long physicalOffset) {
		return Short.valueOf((short) (physicalOffset / entrySize() + 1));
	}

	@Override
	public Short nullOffset() {
		return Short.valueOf((short) 0);
	}
}
