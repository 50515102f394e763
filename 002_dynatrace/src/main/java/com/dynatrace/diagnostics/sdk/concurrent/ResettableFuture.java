/*
 * Exposes a Guava SettableFuture that is replaced by a fresh one when a value or exception arrives
 * after it has already completed. Each get reads whichever future is current when it is called. A
 * thread already blocked on the old future receives the old result.
 */
package com.dynatrace.diagnostics.sdk.concurrent;

import com.google.common.util.concurrent.SettableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A variant of the {@link Future}, which can be reset to allow the reuse for future events.
 *
 * @param <V> the result type
 */
public class ResettableFuture<V> implements Future<V>{

	/**
	 * Volatile so readers see the replaced future.
	 */
	private volatile SettableFuture<V> future;

	private ResettableFuture() {
		future = SettableFuture.create();
	}
	
	public static <V> ResettableFuture<V> create() {
		return new ResettableFuture<V>();
	}

	public void set(V value) {
		// Example: set(1) completes the current future; a later set(2) gets false, so a new future
		// holding 2 is installed and later gets return 2.
		if(!future.set(value)){
			future = SettableFuture.create();
			future.set(value);
		}
	}


	public void setException(Throwable throwable) {
		if (!future.setException(throwable)) {
			future = SettableFuture.create();
			future.setException(throwable);
		}
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException, ExecutionException {
		return future.get(timeout, unit);
	}

	@Override
	public V get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	@Override
	public boolean isDone() {
		return future.isDone();
	}

	@Override
	public boolean isCancelled() {
		return future.isCancelled();
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return future.cancel(mayInterruptIfRunning);
	}
}
