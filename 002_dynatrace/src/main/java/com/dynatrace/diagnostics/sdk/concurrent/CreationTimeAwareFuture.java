package com.dynatrace.diagnostics.sdk.concurrent;

import com.google.common.util.concurrent.ForwardingFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Wraps a {@link Future} and remembers the creation time. This allows using the remaining time for a timeout after creation of the future.
 *
 * @param <V> the type of the future result
 */
public class CreationTimeAwareFuture<V> extends ForwardingFuture.SimpleForwardingFuture<V> {

	private final long creationTime;

	public CreationTimeAwareFuture(Future<V> delegate) {
		super(delegate);
		this.creationTime = System.currentTimeMillis();
	}

	/**
	 * Like {@link #get(long, TimeUnit)} but reduces the timeout by the time passed by after the creation of the {@link CreationTimeAwareFuture}.
	 *
	 * @param timeout the original timeout
	 * @param unit the unit of the given timeout
	 * @return the future result
	 * @throws InterruptedException if the wait was interrupted
	 * @throws ExecutionException if the future execution failed
	 * @throws TimeoutException if the given timeout has been passed
	 */
	public V getWithTimeoutSinceCreation(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// For example, a 5 s timeout on a future created 2000 ms ago waits get(3000 ms). Once the
		// time has passed, a zero or negative timeout is handed on unchanged.
		long timePassed = System.currentTimeMillis() - creationTime;
		// Converting to milliseconds drops sub-millisecond parts of the timeout.
		return get(unit.toMillis(timeout) - timePassed, TimeUnit.MILLISECONDS);
	}

	public long getCreationTime() {
		return creationTime;
	}
}
