/*
 * Singleton factory that maps a pool file version to the handler for metric entries. Only major
 * version 1 is handled: its minor version goes to MetricPoolFileEntry1.forMinorVersion, and any
 * other major throws UnsupportedVersionException naming both numbers. The default file name is
 * "metrics" followed by fileSuffix().
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class MetricPoolEntryFactory extends PoolFileEntryFactory<MetricReferenceInterface, Integer> {

	/**
	 * Created eagerly at class load, so getInstance always returns this same shared object.
	 */
	private static final MetricPoolEntryFactory instance = new MetricPoolEntryFactory();
	public static MetricPoolEntryFactory getInstance() {
		return instance;
	}

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<MetricReferenceInterface, Integer>
	getFileEntryFor(int major, int minor)
	throws UnsupportedVersionException {
		switch (major) {
		case 1:
			return MetricPoolFileEntry1.forMinorVersion(minor);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + major + " minor: " + minor);
		}
	}

	@Override
	public String defaultFileName() {
		return "metrics" + fileSuffix();
	}

}
