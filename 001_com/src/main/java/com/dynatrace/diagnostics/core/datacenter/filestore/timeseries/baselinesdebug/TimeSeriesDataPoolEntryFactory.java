/*
 * Singleton factory for pool files that hold lists of per-measure time series instances with long
 * offsets. It maps a stored major and minor version to TimeSeriesDataPoolFileEntry1 and supplies
 * the file name for this pool.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries.baselinesdebug;

import com.dynatrace.diagnostics.core.analytics.debugbaselines.UMITimeSeriesInstance;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.util.List;

public class TimeSeriesDataPoolEntryFactory extends PoolFileEntryFactory<List<UMITimeSeriesInstance>, Long> {

	private static final TimeSeriesDataPoolEntryFactory instance = new TimeSeriesDataPoolEntryFactory();

	public static TimeSeriesDataPoolEntryFactory getInstance() {
		return instance;
	}

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<List<UMITimeSeriesInstance>, Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		// Major version 1 hands the minor version on to
		// TimeSeriesDataPoolFileEntry1.forMinorVersion. Any other major version ends in an
		// UnsupportedVersionException that names both numbers.
		switch (majorVersion) {
			case 1:
				return TimeSeriesDataPoolFileEntry1.forMinorVersion(minorVersion);
		}
		throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
	}

	@Override
    public String defaultFileName() {
        // The shared fileSuffix() from the base factory is appended to the base name.
        return "rawtimeseries" + fileSuffix();
    }

}
