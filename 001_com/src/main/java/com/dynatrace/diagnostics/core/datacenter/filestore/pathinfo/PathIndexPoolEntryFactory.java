/*
 * Provides one shared factory that chooses the path index pool entry codec for a stored version
 * pair. Only major version 1 is accepted; its minor version is passed to PathIndexPoolFileEntry1,
 * which accepts minor versions 0 and 1. Any other major version throws
 * UnsupportedVersionException. The default file name is "pathIndex" plus the suffix from the base
 * class.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.pathinfo;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class PathIndexPoolEntryFactory extends PoolFileEntryFactory<PathIndexInfo1, Integer> {
	private static final PathIndexPoolEntryFactory instance = new PathIndexPoolEntryFactory();
	
	public static PathIndexPoolEntryFactory getInstance() {
		return instance;
	}
	
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<PathIndexInfo1, Integer> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		switch (majorVersion) {
		case 1:
			return PathIndexPoolFileEntry1.forMinorVersion(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
	}

	@Override
	public String defaultFileName() {
		return "pathIndex" + fileSuffix();
	}
}
