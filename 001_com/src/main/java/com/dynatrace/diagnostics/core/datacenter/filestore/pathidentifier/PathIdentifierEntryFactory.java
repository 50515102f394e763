/*
 * Provides one shared factory that picks the codec for path identifier pool entries from a stored
 * major/minor version pair. Only major version 1 is known; its minor version is handed on
 * unchanged to PathIdentifierPoolFileEntry1. The default pool file name is "pathidentifiers"
 * followed by the suffix from the base class.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.pathidentifier;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class PathIdentifierEntryFactory extends PoolFileEntryFactory<PathIdentifier, Integer> {
	private static final PathIdentifierEntryFactory instance = new PathIdentifierEntryFactory();
	
	public static PathIdentifierEntryFactory getInstance() {
		return instance;
	}
	
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<PathIdentifier, Integer> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		// Any major version other than 1 (for example 2) fails with UnsupportedVersionException,
		// and the message carries both numbers.
		switch (majorVersion) {
		case 1:
			return PathIdentifierPoolFileEntry1.forMinorVersion(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
	}

	@Override
	public String defaultFileName() {
		return "pathidentifiers" + fileSuffix();
	}
}
