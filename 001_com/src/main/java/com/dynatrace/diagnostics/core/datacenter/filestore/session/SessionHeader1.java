/*
 * Holds the fixed-size session header: a magic value plus the session, path and node format
 * versions, the form in which readers and writers pass it to SessionHeaderEntry1.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;

public class SessionHeader1 {

	public static final int BYTE_SIZE = 40;

	public long magic;
	public int sessionMajorVersion;
	public int sessionMinorVersion;
	public int reserved;
	public int pathMajorVersion;
	public int pathMinorVersion;
	public int nodeMajorVersion;
	public int nodeMinorVersion;

	/**
	 * Copies the version numbers into the session info; magic and reserved are not copied. The
	 * file format version is set only when a file header is given, and the 2.x reader passes null.
	 */
	public void updateSessionInfo(PurePathSessionInfo sessioninfo, FileHeader fileheader) {
		sessioninfo.setSessionMajorVersion(sessionMajorVersion);
		sessioninfo.setSessionMinorVersion(sessionMinorVersion);
		sessioninfo.setPathMajorVersion(pathMajorVersion);
		sessioninfo.setPathMinorVersion(pathMinorVersion);
		sessioninfo.setNodeMajorVersion(nodeMajorVersion);
		sessioninfo.setNodeMinorVersion(nodeMinorVersion);
		if (fileheader!=null) {
			sessioninfo.setFileFormatVersion(fileheader.getVersion());
		}
	}
}
