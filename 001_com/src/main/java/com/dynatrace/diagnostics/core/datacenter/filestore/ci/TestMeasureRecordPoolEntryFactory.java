/*
 * Shared single factory that picks the pool file entry implementation for TestMeasureRecord data
 * by major version. Within major version 1, TestMeasureRecordPoolFileEntry1.forMinorVersion
 * handles the minor version, and the factory also names the default data file.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci;

import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class TestMeasureRecordPoolEntryFactory extends PoolFileEntryFactory<TestMeasureRecord, Long> {

    private static final TestMeasureRecordPoolEntryFactory INSTANCE = new TestMeasureRecordPoolEntryFactory();

    public static TestMeasureRecordPoolEntryFactory getInstance(){
        return INSTANCE;
    }

    public int getDefaultMajorVersion() {
        return 1;
    }

    @Override
    public PoolFileEntryInterface<TestMeasureRecord, Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
        switch (majorVersion) {
            case 1:
                return TestMeasureRecordPoolFileEntry1.forMinorVersion(minorVersion);
            default:
                // Any major version other than 1 is rejected, and the message reports both
                // requested versions.
                throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
        }
    }

    @Override
    public String defaultFileName() {
        // The suffix comes from the base factory's fileSuffix().
        return "testMeasureRecords1" + fileSuffix();
    }
}
