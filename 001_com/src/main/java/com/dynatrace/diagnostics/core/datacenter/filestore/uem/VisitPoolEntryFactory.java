/*
 * Shared singleton factory that picks the visit pool entry for a stored file version and names the
 * visits file. Only major version 1 is supported, and its minor version is passed on to
 * VisitPoolFileEntry1. Any other major raises UnsupportedVersionException carrying both numbers.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.VisitEntry;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * Visit related pool
 *
 */
public class VisitPoolEntryFactory extends PoolFileEntryFactory<VisitEntry, Integer> {
	private static final VisitPoolEntryFactory instance = new VisitPoolEntryFactory();

	public static VisitPoolEntryFactory getInstance() {
		return instance;
	}

	@Override
	public PoolFileEntryInterface<VisitEntry, Integer> getFileEntryFor(int majorVersion, int minorVersion)
			throws UnsupportedVersionException {
		switch (majorVersion) {
		case 1:
			return VisitPoolFileEntry1.forMinorVersion(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
	}

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public String defaultFileName() {
		// The file name is the fixed stem followed by the suffix from the base factory.
		return "visits" + fileSuffix();
	}
}
