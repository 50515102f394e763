package com.dynatrace.diagnostics.sdk.communication.broadcast;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * All methods are synchronized on this instance.
 */
public class PendingBroadcastResults {
	//keep broadcast futures at most 10 minutes, then treat them as dead or failed
	private static final DebugFlagUtils.LongDebugProperty maxResponseWaitTime = DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.maxBroadcastResponseWaitTime", 10 * 60 * 1000);

	//check for outdated responses every 30 seconds
	private static final DebugFlagUtils.LongDebugProperty outdatedCheckInterval = DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.outdatedBroadcastResponseCheckInterval", 30 * 1000);

	/**
	 * Starting at 0 makes the first cleanup call scan.
	 */
	private long lastCleanupTime = 0;

	private final Map<Long, AsyncBroadcastFuture<?>> pendingFutures = new HashMap<Long, AsyncBroadcastFuture<?>>();

	//if a future with the same id is already waiting, the old entry is failed and replaced by the new one
	public synchronized <ResponseType> void registerPendingBroadcastFuture(AsyncBroadcastFuture<ResponseType> response) {
		AsyncBroadcastFuture<?> oldResponse = pendingFutures.put(response.getBroadcastMessage().getAsyncMessageId(), response);
		if (oldResponse != null) {
			oldResponse.setResult(null, new IllegalArgumentException("A new async broadcast has been scheduled with the same id ("
					+ response.getBroadcastMessage().getAsyncMessageId() + "), aborted waiting for result"));
		}
	}

	/**
	 * Returns null when a response or cleanup already removed the future.
	 */
	public synchronized AsyncBroadcastFuture<?> removeBroadcastFuture(long messageId) {
		return pendingFutures.remove(messageId);
	}

	/**
	 * Removes broadcast futures which have not been completed within the expected amount of time. This is called periodically to clean up the list.
	 *
	 * @return a list of futures which are outdated and need to be considered as dead.
	 */
	public synchronized Collection<AsyncBroadcastFuture<?>> cleanup() {
		Collection<AsyncBroadcastFuture<?>> removedFutures = Collections.emptyList();

		// Scans at most once per interval, and calls in between return an empty list. With the
		// defaults, a future may wait up to about 600000 + 30000 ms before it is failed.
		if (System.currentTimeMillis() - lastCleanupTime > outdatedCheckInterval.getValue()) {
			lastCleanupTime = System.currentTimeMillis();
			removedFutures = new ArrayList<AsyncBroadcastFuture<?>>();
			for (Iterator<Map.Entry<Long, AsyncBroadcastFuture<?>>> iterator = pendingFutures.entrySet().iterator(); iterator.hasNext();) {
				AsyncBroadcastFuture<?> item = iterator.next().getValue();
				if (System.currentTimeMillis() - item.getCreationTime() > maxResponseWaitTime.getValue()) {
					removedFutures.add(item);
					iterator.remove();
				}
			}
		}

		return removedFutures;
	}

	public synchronized int size() {
		return pendingFutures.size();
	}
}
