/*
 * Singleton factory that hands out the entry codec for a stored version pair and gives the default
 * store file name, a fixed prefix plus fileSuffix().
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class ExtendedPathMetaIndexPoolEntryFactory
		extends
		com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory<PathMetaIndexInfo1, Long> {

	private static final ExtendedPathMetaIndexPoolEntryFactory instance = new ExtendedPathMetaIndexPoolEntryFactory();

	public static ExtendedPathMetaIndexPoolEntryFactory getInstance() {
		return instance;
	}

	@Override
	public String defaultFileName() {
		return "extendedPathMetaData" + fileSuffix();
	}

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<PathMetaIndexInfo1, Long> getFileEntryFor(int majorVersion,
			int minorVersion) throws UnsupportedVersionException {
		// Only major version 1 is handled, and its minor version goes on to
		// ExtendedPathMetaIndexPoolFileEntry1. Any other major throws with both numbers in the
		// message.
		switch (majorVersion) {
		case 1:
			return ExtendedPathMetaIndexPoolFileEntry1.forMinorVersion(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion
					+ " minor: " + minorVersion);
		}
	}

}
