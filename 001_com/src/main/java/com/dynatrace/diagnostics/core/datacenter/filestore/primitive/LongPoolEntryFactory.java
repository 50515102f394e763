package com.dynatrace.diagnostics.core.datacenter.filestore.primitive;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * A pool file of longs, 8 bytes each, addressed by their number from 1 on; the session's API
 * index is one, under a name of its own.
 */
public class LongPoolEntryFactory extends PoolFileEntryFactory<Long, Integer> {

	private static final LongPoolEntryFactory INSTANCE = new LongPoolEntryFactory();

	protected LongPoolEntryFactory() {
	}

	public static LongPoolEntryFactory getInstance() {
		return INSTANCE;
	}

	@Override
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public String defaultFileName() {
		return "longs" + fileSuffix();
	}

	@Override
	public PoolFileEntryInterface<Long, Integer> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		if (majorVersion != 1) {
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
		return new LongPoolFileEntry1(minorVersion);
	}
}
