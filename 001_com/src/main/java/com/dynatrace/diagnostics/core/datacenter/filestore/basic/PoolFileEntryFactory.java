package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionConstants;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * Makes the entry format of a pool file for the version a file was written in.
 */
public abstract class PoolFileEntryFactory<DataType, OffsetType> {

	private static final int MAX_PROBED_MINOR_VERSION = 64;

	/** The major version new files are written in. */
	public abstract int getDefaultMajorVersion();

	/** The name of the pool file in a session directory. */
	public abstract String defaultFileName();

	/**
	 * The entry format of the given version.
	 *
	 * @throws UnsupportedVersionException if this code does not know the version
	 */
	public abstract PoolFileEntryInterface<DataType, OffsetType> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException;

	/**
	 * The entry format new files are written in: the default major version in its latest minor
	 * version.
	 *
	 * @throws UnsupportedVersionException if no minor version of the default major version is known
	 */
	public PoolFileEntryInterface<DataType, OffsetType> getFileEntryForWriting() throws UnsupportedVersionException {
		int majorVersion = getDefaultMajorVersion();
		for (int minorVersion = 0; minorVersion <= MAX_PROBED_MINOR_VERSION; minorVersion++) {
			PoolFileEntryInterface<DataType, OffsetType> entry;
			try {
				entry = getFileEntryFor(majorVersion, minorVersion);
			} catch (UnsupportedVersionException e) {
				continue;
			}
			return entry.getMinorVersion() == minorVersion ? entry : getFileEntryFor(majorVersion, entry.getMinorVersion());
		}
		throw new UnsupportedVersionException("No entry format of " + getClass().getName() + " in major version " + majorVersion);
	}

	/** The suffix of the names of pool files. */
	protected String fileSuffix() {
		return SessionConstants.SESSION_FILE_SUFFIX;
	}
}
