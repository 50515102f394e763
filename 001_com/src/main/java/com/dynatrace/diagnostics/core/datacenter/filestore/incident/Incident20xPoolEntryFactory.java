/*
 * Singleton factory that picks the incident pool file entry format by version: only major version
 * 1 is known, and its entry class is built for the requested minor version. It also names the
 * default incident file.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.incident;

import com.dynatrace.diagnostics.core.analytics.IncidentRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class Incident20xPoolEntryFactory extends
		PoolFileEntryFactory<IncidentRecord, Integer> {

	/**
	 * Created eagerly when the class loads, so getInstance returns the same instance on every
	 * call.
	 */
	private static final Incident20xPoolEntryFactory factory = new Incident20xPoolEntryFactory();
	public static Incident20xPoolEntryFactory getInstance() {
		return factory;
	}
	
	@Override
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<IncidentRecord, Integer> getFileEntryFor(int majorVersion,
			int minorVersion) throws UnsupportedVersionException {
		switch (majorVersion) {
		case 1:
			return Incident20xPoolFileEntry1.forMinorVersion(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
	}

	@Override
	public String defaultFileName() {
		// The suffix comes from the base factory; Incident20xPoolFileEntry1 reuses this name.
		return "incidents" + fileSuffix();
	}
	
}
