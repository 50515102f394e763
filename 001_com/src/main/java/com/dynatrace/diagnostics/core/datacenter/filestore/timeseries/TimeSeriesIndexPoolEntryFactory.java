/*
 * Singleton factory that maps a stored major and minor version to the codec for time series index
 * records, and names their pool file. Major version 1 is the only one accepted and is passed to
 * TimeSeriesIndexPoolFileEntry1, which checks the minor version. Any other major version throws
 * UnsupportedVersionException naming both numbers.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesIndexEntry;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class TimeSeriesIndexPoolEntryFactory extends PoolFileEntryFactory<TimeSeriesIndexEntry, Integer>{
	private static final TimeSeriesIndexPoolEntryFactory INSTANCE = new TimeSeriesIndexPoolEntryFactory();
	
	public static TimeSeriesIndexPoolEntryFactory getInstance(){
		return INSTANCE;
	}
	
	public int getDefaultMajorVersion(){
		return 1;
	}

	@Override
	public String defaultFileName() {
		// The fixed prefix followed by the inherited fileSuffix().
		return "measurementsIndex" + fileSuffix();
	}

	@Override
	public PoolFileEntryInterface<TimeSeriesIndexEntry, Integer> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		switch (majorVersion){
			case 1: return TimeSeriesIndexPoolFileEntry1.forMinorVersion(minorVersion);
			default: throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
	}
}
