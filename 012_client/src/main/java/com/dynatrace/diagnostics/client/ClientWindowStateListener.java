/*
 * Callback that is notified when the client main window opens.
 */
package com.dynatrace.diagnostics.client;

import java.util.EventListener;

public interface ClientWindowStateListener extends EventListener {
	public void mainWindowOpen();
}
