/*
 * Declares a single read, with no arguments, of PurePathSessionInfo from a source, which reports
 * failure as IOException.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;

import java.io.IOException;

/**
 * Reads {@link com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo} from source.
 *
 */
public interface PurePathSessionInfoReaderInterface {

	public PurePathSessionInfo readPurePathSessionInfo() throws IOException;

}
