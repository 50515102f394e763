/*
 * Checks at construction that a minor version read from stored data lies in the accepted range,
 * and throws UnsupportedVersionException if it does not. A negative read version skips the check
 * and makes getEffectiveMinorVersion fall back to the subclass's current minor version.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * Base class for all StreamFileEntry objects (and all objects which have version dependent serialization)
 */
public abstract class StreamFileEntry<T> implements StreamFileEntryInterface<T> {
	
	private final Range<Integer> acceptedMinorVersions;
	final int readMinorVersion;
	
	protected StreamFileEntry(Range<Integer> acceptedMinorVersions, int readMinorVersion) throws UnsupportedVersionException {
		this.acceptedMinorVersions = acceptedMinorVersions;
		
		if (readMinorVersion >= 0) {
			if (!acceptsMinorVersions().contains(readMinorVersion)) {
				throw new UnsupportedVersionException("minor version " + readMinorVersion + " not supported, expect version in range: " + acceptedMinorVersions.getLowerBound() + "-" + acceptedMinorVersions.getUpperBound());
			}
		}
		
		this.readMinorVersion = readMinorVersion;
	}

	@Override
	public int getReadMinorVersion() {
		return readMinorVersion;
	}
	
	@Override
	public Range<Integer> acceptsMinorVersions() {
		return acceptedMinorVersions;
	}

	/**
	 * For example, a read version of 3 is returned as it is, while -1 returns getMinorVersion().
	 */
	public final int getEffectiveMinorVersion() {
		if (readMinorVersion >= 0) {
			return readMinorVersion;
		}
		
		return getMinorVersion();
	}

}
