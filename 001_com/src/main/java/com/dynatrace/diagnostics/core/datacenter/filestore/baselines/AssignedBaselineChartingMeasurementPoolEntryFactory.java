/*
 * Singleton factory that picks the pool-file entry codec for assigned baseline charting
 * measurements from a stored major and minor version, and supplies the default file name. Only
 * major version 1 is recognised, and its minor version is passed unchanged to
 * AssignedBaselineChartingMeasurementPoolFileEntry1.forMinorVersion. Any other major version ends
 * in UnsupportedVersionException.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.baselines;

import com.dynatrace.diagnostics.core.aggregators.AssignedBaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class AssignedBaselineChartingMeasurementPoolEntryFactory
		extends
		PoolFileEntryFactory<AssignedBaselineChartingMeasurement, Long> {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and all callers
	 * share one factory.
	 */
	private static final AssignedBaselineChartingMeasurementPoolEntryFactory INSTANCE = new AssignedBaselineChartingMeasurementPoolEntryFactory();

	public static AssignedBaselineChartingMeasurementPoolEntryFactory getInstance() {
		return INSTANCE;
	}

	public int getDefaultMajorVersion() {
		// Major 1 is the only value that getFileEntryFor turns into an entry.
		return 1;
	}

	@SuppressWarnings("incomplete-switch")
	@Override
	public PoolFileEntryInterface<AssignedBaselineChartingMeasurement, Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		// The switch has no default branch, which is why the incomplete-switch warning is
		// suppressed; every major other than 1 falls through to the throw below.
		switch (majorVersion) {
			case 1:
				return AssignedBaselineChartingMeasurementPoolFileEntry1.forMinorVersion(minorVersion);
		}
		throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: "+minorVersion);
	}

	@Override
	public String defaultFileName() {
		// The name is "baselines" followed by whatever suffix the base class reports.
		return "baselines" + fileSuffix();
	}
	
}
