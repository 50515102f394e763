/*
 * Shared singleton factory that picks the visit-reference pool entry for a stored file version and
 * names its file. Only major version 1 is handled, and its minor version is delegated to
 * VisitReferenceFileEntry1. Any other major raises UnsupportedVersionException with both numbers.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.uem;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitPosition;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

/**
 * Visit reference related pool
 *
 */
public class VisitReferencePoolEntryFactory extends PoolFileEntryFactory<VisitPosition, Integer> {
	private static final VisitReferencePoolEntryFactory instance = new VisitReferencePoolEntryFactory();

	public static VisitReferencePoolEntryFactory getInstance() {
		return instance;
	}

	@Override
	public PoolFileEntryInterface<VisitPosition, Integer> getFileEntryFor(int majorVersion, int minorVersion)
			throws UnsupportedVersionException {
		switch (majorVersion) {
		case 1:
			return VisitReferenceFileEntry1.forMinorVersion(minorVersion);
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
	}

	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public String defaultFileName() {
		// The name is the fixed stem followed by the suffix from the base factory.
		return "visitReferences" + fileSuffix();
	}
}
