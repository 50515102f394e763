/*
 * Singleton factory that maps a major and minor version pair to the codec for test overview
 * records. Major version 1 is the only supported one and the default, and the file name is
 * "testOverviewRecords1" plus the base class suffix.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci;

import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class TestOverviewRecordPoolEntryFactory extends PoolFileEntryFactory<TestOverviewRecord, Long> {
	
	private static final TestOverviewRecordPoolEntryFactory instance
		= new TestOverviewRecordPoolEntryFactory();

	public static TestOverviewRecordPoolEntryFactory getInstance() {
		return instance;
	}
	
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<TestOverviewRecord, Long> getFileEntryFor(
			int major, int minor)
			throws UnsupportedVersionException {
		// The minor version is passed through unchecked. Any major version other than 1 fails with
		// an exception that names both numbers.
		switch (major) {
			case 1:
				return TestOverviewRecordPoolFileEntry1.forMinorVersion(minor);
			default:
				throw new UnsupportedVersionException("Can't handle Version. Major:"+major+" minor: "+minor);
		}
	}

	@Override
	public String defaultFileName() {
		return "testOverviewRecords1" + fileSuffix();
	}

}
