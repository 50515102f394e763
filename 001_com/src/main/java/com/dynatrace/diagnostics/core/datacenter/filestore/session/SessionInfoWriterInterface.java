/*
 * Contract for writing a PurePathSessionInfo into a session file, with failures reported as
 * IOException.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;

import java.io.IOException;

public interface SessionInfoWriterInterface {

	public void writeSessionInfo(PurePathSessionInfo sessionInfo) throws IOException;
}
