/*
 * Provides a single shared factory that picks the pool-file entry format for path meta-index
 * records, keyed by Integer, from the file's major and minor version. Major versions 1 and 2 pass
 * the minor version on to their entry classes, and any other major version throws
 * UnsupportedVersionException. New files default to major version 2 and are named "metaPathIndex"
 * plus the factory's suffix.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaindex;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class PathMetaIndexPoolEntryFactory extends PoolFileEntryFactory<PathMetaIndexInfo1, Integer> {

	private static final PathMetaIndexPoolEntryFactory instance = new PathMetaIndexPoolEntryFactory();

	public static PathMetaIndexPoolEntryFactory getInstance() {
		return instance;
	}

	public int getDefaultMajorVersion() {
		return 2;
	}

	@Override
	public PoolFileEntryInterface<PathMetaIndexInfo1, Integer> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		switch (majorVersion) {
		case 1:
			return PathMetaIndexPoolFileEntry1.forMinorVersion(minorVersion);
		case 2:
			return PathMetaIndexPoolFileEntry2.forMinorVersion(minorVersion);
		}
		throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
	}

	@Override
	public String defaultFileName() {
		return "metaPathIndex" + fileSuffix();
	}

}
