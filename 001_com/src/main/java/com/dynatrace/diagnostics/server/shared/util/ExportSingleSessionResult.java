/*
 * Carries the result of exporting one session: its uncompressed location on local disk, fixed at
 * construction, plus a skipped-path count and session info set afterwards.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;

import java.io.File;

public class ExportSingleSessionResult {

    /**
     * File on local disk where this session is located (uncompressed).
     */
    private File sessionLocation;

    /** some paths may not be included */
    private int numberOfSkippedPaths = 0;

	private PurePathSessionInfo exportedSessionInfo;


	public void setExportedSessionInfo(PurePathSessionInfo sessionInfo) {
		this.exportedSessionInfo = sessionInfo;
	}

	public PurePathSessionInfo getExportedSessionInfo() {
		return exportedSessionInfo;
	}



    public ExportSingleSessionResult(File sessionLocation) {
        this.sessionLocation = sessionLocation;
    }

    public int getNumberOfSkippedPaths() {
        return numberOfSkippedPaths;
    }

    /**
     * A count above zero makes ExportSessionsResult.addExportedSession record this session as
     * fail_partly instead of success.
     */
    public void setNumberOfSkippedPaths(int numberOfSkippedPaths) {
        this.numberOfSkippedPaths = numberOfSkippedPaths;
    }

    public File getSessionLocation() {
        return sessionLocation;
    }


}
