package com.dynatrace.diagnostics.bootstrap;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This can wrap another future to provide more metadata. Currently it is used
 * to also be able to read out the targetId.
 */
class UpdateResultFuture implements ListenableFuture<UpdateResult> {

	private final String targetId;
	private final int index;

	/**
	 * Null until setDelegate is called. Every future method below dereferences it, so none may be
	 * used before the delegate is set.
	 */
	private ListenableFuture<UpdateResult> delegate;
	/**
	 * Zero until markStart runs. Before that, getPassedTimeSinceStart returns the whole epoch time
	 * instead of a duration.
	 */
	private long startTime;

	/**
	 * Creates this future with its targetId and the index of its task.
	 * 
	 * @param targetId
	 * @param index
	 */
	UpdateResultFuture(String targetId, int index) {
		this.targetId = targetId;
		this.index = index;
	}

	/**
	 * Mark the start of the task. This sets the start time.
	 */
	void markStart() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Set the actual delegate.
	 * 
	 * @param delegate
	 */
	void setDelegate(ListenableFuture<UpdateResult> delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return delegate.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled() {
		return delegate.isCancelled();
	}

	@Override
	public boolean isDone() {
		return delegate.isDone();
	}

	@Override
	public UpdateResult get() throws InterruptedException, ExecutionException {
		return delegate.get();
	}

	@Override
	public UpdateResult get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return delegate.get(timeout, unit);
	}

	/**
	 * The target-Id of this task.
	 * 
	 * @return
	 */
	String getTargetId() {
		return targetId;
	}

	/**
	 * The index of this task.
	 * 
	 * @return
	 */
	int getIndex() {
		return index;
	}

	@Override
	public void addListener(Runnable listener, Executor executor) {
		delegate.addListener(listener, executor);
	}

	/**
	 * The time passed since the start of this future. This also includes any
	 * overhead within the executor.
	 * 
	 * @return Passed time since mark-start.
	 */
	public long getPassedTimeSinceStart() {
		// Example: markStart at 10,000 ms and a call at 12,500 ms gives 2,500.
		return System.currentTimeMillis() - startTime;
	}
}
