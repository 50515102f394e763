/*
 * Tracks one DefaultSocketHandlerRunnable per attachment for connected data sockets. add()
 * registers the runnable under its attachment, starts it on the supplied executor and waits until
 * it reports initialized. closeAndRemove() and close() drop entries and close them without
 * notification. All map access goes through one mutex, and the listener and header reader/writer
 * are passed to each runnable when it is created.
 */
package com.dynatrace.diagnostics.communication.tcp.socket;

import com.dynatrace.diagnostics.sdk.io.DataSocket;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link SocketHandler} implementation.
 */
public class DefaultSocketHandler<A, H extends SocketHeader> implements SocketHandler<A, H> {

	private static final Logger logger = Logger.getLogger(DefaultSocketHandler.class.getName());

	private final ExecutorService executorService;
	private final String threadNamePrefix;
	/**
	 * Read only when add() builds a runnable, so it must be set before the first add; runnables
	 * already created keep the listener they were given.
	 */
	private SocketListener<A, H> socketListener;
	private final SocketHeaderReaderWriter<H> socketHeaderReaderWriter;

	private final Map<A, SocketHandlerRunnable<A>> runnables = new HashMap<A, SocketHandlerRunnable<A>>();
	private final Object mutex = new Object();

	public DefaultSocketHandler(final ExecutorService executorService, final SocketHeaderReaderWriter<H> socketHeaderReaderWriter, final String threadNamePrefix) {
		this.executorService = executorService;
		this.socketHeaderReaderWriter = socketHeaderReaderWriter;
		this.threadNamePrefix = threadNamePrefix;
	}

	@Override
	public void setSocketListener(final SocketListener<A, H> socketListener) {
		this.socketListener = socketListener;
	}

	@Override
	public SocketHandlerRunnable<A> add(final DataSocket socket, final A attachment) {
		if (!socket.getSocket().isConnected()) {
			throw new IllegalArgumentException("socketchannel must be connected");
		}

		final SocketHandlerRunnable<A> runnable = new DefaultSocketHandlerRunnable<A, H>(socket, attachment, this.socketListener, this.socketHeaderReaderWriter, this.threadNamePrefix);
		synchronized (this.mutex) {
			// Registered before execution, so closeAndRemove can find the runnable even while it
			// is starting. An equal attachment already in the map is replaced.
			this.runnables.put(attachment, runnable);
		}

		this.executorService.execute(runnable);

		// wait until the runnable has been initialized
		while (!runnable.isInitialized()) {
			try {
				Thread.sleep(25);
			} catch (final InterruptedException e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "stopped waiting until socket handler runnable is initialized, since thread was interrupted", e);
				}
				break;
			}
		}

		return runnable;
	}

	@Override
	public void close() {
		final Iterable<SocketHandlerRunnable<A>> runnableCollection;
		synchronized (this.mutex) {
			// Closing works on a copy because each closeAndRemove takes the mutex and removes from
			// the map.
			runnableCollection = new HashSet<SocketHandlerRunnable<A>>(this.runnables.values());
		}
		for (final SocketHandlerRunnable<A> runnable : runnableCollection) {
			closeAndRemove(runnable.getAttachement(), true);
		}
	}

	@Override
	public int getNrOfSockets() {
		synchronized (this.mutex) {
			return this.runnables.size();
		}
	}

	@Override
	public Collection<A> getAttachments() {
		synchronized (this.mutex) {
			return new HashSet<A>(this.runnables.keySet());
		}
	}

	@Override
	public void closeAndRemove(final A attachment, final boolean closeSocket) {
		synchronized (this.mutex) {
			final SocketHandlerRunnable<A> socketHandlerRunnable = this.runnables.get(attachment);
			if (null != socketHandlerRunnable) {
				this.runnables.remove(attachment);
				// Closed while the mutex is still held; closeSocket decides whether the underlying
				// socket is closed too.
				socketHandlerRunnable.closeNowWithoutNotify(closeSocket);
			} else if (logger.isLoggable(Level.FINE)) {
				logger.fine("sockethanderrunnable was null for " + attachment);
			}
		}
	}

	public SocketHandlerRunnable<A> getSocketHandlerRunnable(final A attachement) {
		synchronized (this.mutex) {
			return this.runnables.get(attachement);
		}
	}

	/**
	 * Unlike closeAndRemove, this only drops the runnable from the map and does not close it.
	 */
	public void removeSocketHandlerRunnable(final A attachement) {
		synchronized (this.mutex) {
			this.runnables.remove(attachement);
		}
	}

}
