/*
 * Declares how to register a server session listener and get the client's log file location.
 */
package com.dynatrace.diagnostics.client;

import com.dynatrace.diagnostics.communication.tcp.session.SessionManagerListener;

import java.io.File;

public interface ClientAccessorInterface {

	void addServerSessionListener(final SessionManagerListener listener);

	File getLogfilePath();
}
