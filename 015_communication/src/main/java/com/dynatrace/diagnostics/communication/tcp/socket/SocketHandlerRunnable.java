package com.dynatrace.diagnostics.communication.tcp.socket;

import com.dynatrace.diagnostics.util.threads.NamedRunnable;

/**
 * A runnable that serves one socket registered through SocketHandler.add.
 */
public interface SocketHandlerRunnable<A> extends NamedRunnable {

	/**
	 * Returns the attachment given to SocketHandler.add for this socket; it may be null.
	 */
	A getAttachement();
	
	/**
	 * Check if this {@link SocketHandlerRunnable} is initialized.
	 * 
	 * @return True if initialization has completed; false otherwise
	 */
	boolean isInitialized();
	
	/**
	 * Close this runnable and inform its listener-chain that it has been closed.
	 */
	void close();

	/**
	 * Close this runnable without informing its listener-chain that it has been
	 * closed.
	 */
	void closeNowWithoutNotify(boolean closeSocket);

}
