/*
 * Singleton factory that maps a session file's major and minor version to the header entry used
 * for it. Only major version 1 is handled, and defaultFileName and getDefaultMajorVersion describe
 * the file a new session gets.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class VisitSessionFileEntryFactory extends PoolFileEntryFactory<VisitSessionInfo, Long> {
	private static final VisitSessionFileEntryFactory instance = new VisitSessionFileEntryFactory();

	public static VisitSessionFileEntryFactory getInstance() {
		return instance;
	}
	@Override
	public PoolFileEntryInterface<VisitSessionInfo, Long> getFileEntryFor(int majorVersion, int minorVersion) throws UnsupportedVersionException {
		switch (majorVersion) {
		case 1: {
				// A negative minor version falls back to 1: (1, -1) yields
				// VisitSessionHeaderEntry1(1), while (2, 0) throws UnsupportedVersionException.
				if (minorVersion < 0) {
					minorVersion = 1;
				}
				return new VisitSessionHeaderEntry1(minorVersion);
			}
		default:
			throw new UnsupportedVersionException("Can't handle Version. Major:" + majorVersion + " minor: " + minorVersion);
		}
	}

	@Override
	public String defaultFileName() {
		return "metaSession.dtsf";
	}

	public int getDefaultMajorVersion() {
		// Agrees with the only major version that getFileEntryFor accepts.
		return 1;
	}
	
}
