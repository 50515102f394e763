package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;

/**
 * Common super type for {@link RepositoryReaderInterface} and {@link RepositoryWriterInterface}
 */
public interface RepositoryBaseInterface {

	/**
	 * Returns whether or not the current repository is connected.
	 */
	boolean isConnected();

	/** Retrieves the current state of the repository */
	RepositoryStateInfo getState();

	/**
	 * Listeners should check isConnected() first, as the listener contract below requires.
	 */
	void addRepositoryStateListener(RepositoryStateChangedListener state);

	void removeRepositoryStateListener(RepositoryStateChangedListener state);

	/**
	 * Interface to be implemented by all parties that wishes to be notified about repository state changes. A client should check first if the
	 * repository is connected through calling {@linkplain RepositoryBaseInterface#isConnected()}
	 */
	public static interface RepositoryStateChangedListener {
		/** Will be called on changes. Will be called before any new functionality can be called. */
		public void notifyRepositoryStateChanged(RepositoryStateInfo stateInfo, boolean wasConnected, RepositoryConfig config);

		/**
		 * Is called if the connection to the repository will be lost. This now deterministic time allows the consumer to gracefully shutdown its
		 * operation before it will be interrupted.
		 */
		public void notifyRepositoryWillDisconnect();
	}

	/**
	 * Class for RepositoryStateListeners. Implements empty methods for any Listener to be implemented as easy as possible.
	 */
	public static class RepositoryStateChangedListenerAdapter implements RepositoryStateChangedListener {

		/**
		 * No-op default, so subclasses override only the callbacks they need.
		 */
		@Override
		public void notifyRepositoryStateChanged(RepositoryStateInfo stateInfo, boolean wasConnected, RepositoryConfig config) {
			// Nothing to be done here, extending classes may override.

		}

		/**
		 * No-op default; override it to stop work before the disconnect happens.
		 */
		@Override
		public void notifyRepositoryWillDisconnect() {
			// Nothing to be done here, extending classes may override.

		}

	}
}
