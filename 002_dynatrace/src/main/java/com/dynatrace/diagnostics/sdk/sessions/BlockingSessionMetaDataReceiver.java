package com.dynatrace.diagnostics.sdk.sessions;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Receives the meta data of a stored session and lets the caller wait for it. A reference
 * without meta data gets it from where the session lives, through the resolver the client sets
 * ({@link #setResolver}); the wait ends with that answer, at the latest after
 * {@link #DEFAULT_TIMEOUT_MS}.
 */
public class BlockingSessionMetaDataReceiver implements SessionMetaDataReceiverInterface {

	private static final Logger logger = Logger.getLogger(BlockingSessionMetaDataReceiver.class.getName());

	/** how long {@link #getReceivedSessionMetaData()} waits */
	public static final long DEFAULT_TIMEOUT_MS = 30000L;

	private static volatile StoredSessionMetaDataResolver resolver;

	private final CountDownLatch received = new CountDownLatch(1);
	private final long timeoutMs;
	private volatile StoredSessionMetaData metaData;

	public BlockingSessionMetaDataReceiver() {
		this(DEFAULT_TIMEOUT_MS);
	}

	public BlockingSessionMetaDataReceiver(long timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	@Override
	public void receiveSessionMetaData(final StoredSessionReference storedSessionReference) {
		final StoredSessionReference.StoredSessionMetaDataListener listener = new StoredSessionReference.StoredSessionMetaDataListener() {
			@Override
			public void notifySessionInfoChanged(StoredSessionMetaData newValue) {
				storedSessionReference.removeSessionInfoListener(this);
				sessionMetaDataReceived(newValue);
			}
		};
		storedSessionReference.addSessionInfoListener(listener);
		// set meanwhile
		StoredSessionMetaData known = storedSessionReference.getSessionMetaData();
		if (known != null) {
			storedSessionReference.removeSessionInfoListener(listener);
			sessionMetaDataReceived(known);
		} else if (resolver != null) {
			storedSessionReference.setSessionMetaData(resolver.resolveMetaData(storedSessionReference));
		}
	}

	/** Sets where the meta data of stored sessions is found. */
	public static void setResolver(StoredSessionMetaDataResolver sessionResolver) {
		resolver = sessionResolver;
	}

	@Override
	public void sessionMetaDataReceived(StoredSessionMetaData metaData) {
		if (received.getCount() > 0) {
			this.metaData = metaData;
			received.countDown();
		}
	}

	/**
	 * Waits until the meta data is there.
	 *
	 * @return the meta data, null if it could not be fetched in time
	 */
	public StoredSessionMetaData getReceivedSessionMetaData() {
		try {
			if (!received.await(timeoutMs, TimeUnit.MILLISECONDS) && logger.isLoggable(Level.FINE)) {
				logger.fine("No session meta data received within " + timeoutMs + " ms");
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return metaData;
	}
}
