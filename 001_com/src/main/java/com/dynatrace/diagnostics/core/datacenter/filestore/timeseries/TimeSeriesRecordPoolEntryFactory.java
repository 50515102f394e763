/*
 * Singleton factory that maps a stored major and minor version to the entry format used to read
 * and write assigned statistical records, keyed by integer offsets, and supplies the file name for
 * that pool.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class TimeSeriesRecordPoolEntryFactory extends PoolFileEntryFactory<AssignedStatisticalRecord, Integer> {

	private static final TimeSeriesRecordPoolEntryFactory instance = new TimeSeriesRecordPoolEntryFactory();

	public static TimeSeriesRecordPoolEntryFactory getInstance() {
		return instance;
	}

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<AssignedStatisticalRecord, Integer> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		// Major version 1 is the only version this switch knows; its minor version is checked by
		// the entry itself. Any other major version falls through to the exception.
		switch (majorVersion) {
			case 1:
				return TimeSeriesRecordPoolFileEntry1.forMinorVersion(minorVersion);
		}
		throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
	}

	@Override
    public String defaultFileName() {
        // fileSuffix() comes from the base factory, so the suffix is shared by every pool file
        // built this way.
        return "measurements" + fileSuffix();
    }

}
