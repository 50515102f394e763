package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;

public class VisitSessionHeader1 {
	/**
	 * 16 bytes: an 8-byte long magic plus two 4-byte int versions (8 + 4 + 4).
	 */
	public static final int BYTE_SIZE = 8 * 2;
	public long magic;
	public int sessionMajorVersion;
	public int sessionMinorVersion;

	/**
	 * Updates a {@link VisitSessionInfo} with informations found in this object.
	 * 
	 * @param sessionInfo The session info.
	 * @param header The header describing this object.
	 */
	public void updateSessionInfo(VisitSessionInfo sessionInfo, FileHeader header) {
		sessionInfo.setSessionMajorVersion(sessionMajorVersion);
		sessionInfo.setSessionMinorVersion(sessionMinorVersion);
		// Without a header, the file format version in sessionInfo is left unchanged.
		if (header != null) {
			sessionInfo.setFileFormatVersion(header.getVersion());
		}
	}
}
