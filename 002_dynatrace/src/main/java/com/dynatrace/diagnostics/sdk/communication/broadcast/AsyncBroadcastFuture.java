/*
 * Tracks the reply of a single session to a broadcast message as a Future that completes once, by
 * a response, a failure or cancellation. A latch of count one marks completion. setResult and
 * cancel are synchronized and check isDone first, so the first of them wins and later calls do
 * nothing. get waits on the latch, and report turns the outcome into a value or the matching
 * exception.
 */
package com.dynatrace.diagnostics.sdk.communication.broadcast;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastMessageWithResponse;
import com.dynatrace.diagnostics.communication.tcp.session.Session;

/**
 * The response of one session to a broadcast message, set once when the response arrives or
 * the wait is given up.
 *
 * @param <ResponseType> type of the response
 */
public class AsyncBroadcastFuture<ResponseType> implements Future<ResponseType> {

	private final BroadcastMessageWithResponse<ResponseType> broadcastMessage;
	private final Session session;
	private final long creationTime = System.currentTimeMillis();
	private final CountDownLatch done = new CountDownLatch(1);
	private volatile ResponseType result;
	private volatile Throwable failure;
	private volatile boolean cancelled;

	private AsyncBroadcastFuture(BroadcastMessageWithResponse<ResponseType> broadcastMessage, Session session) {
		this.broadcastMessage = broadcastMessage;
		this.session = session;
	}

	public static <ResponseType> AsyncBroadcastFuture<ResponseType> create(BroadcastMessageWithResponse<ResponseType> message, Session session) {
		return new AsyncBroadcastFuture<ResponseType>(message, session);
	}

	public BroadcastMessageWithResponse<ResponseType> getBroadcastMessage() {
		return broadcastMessage;
	}

	public Session getSession() {
		return session;
	}

	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * Completes this future with the response, or with the failure if it is not null. Only the
	 * first call counts.
	 */
	public synchronized void setResult(ResponseType value, Throwable failure) {
		if (isDone()) {
			return;
		}
		// Both fields are written before countDown, so a thread released from await sees them.
		this.result = value;
		this.failure = failure;
		done.countDown();
	}

	@Override
	public synchronized boolean cancel(boolean mayInterruptIfRunning) {
		if (isDone()) {
			return false;
		}
		// cancelled is set before the latch opens. report checks it first, so a cancelled future
		// throws CancellationException while result stays null.
		cancelled = true;
		done.countDown();
		return true;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean isDone() {
		return done.getCount() == 0;
	}

	@Override
	public ResponseType get() throws InterruptedException, ExecutionException {
		done.await();
		return report();
	}

	@Override
	public ResponseType get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		// await returns false when the time runs out before completion; the exception message
		// names the broadcast and the session.
		if (!done.await(timeout, unit)) {
			throw new TimeoutException("no response to " + broadcastMessage + " from " + session);
		}
		return report();
	}

	private ResponseType report() throws ExecutionException {
		if (cancelled) {
			throw new CancellationException();
		}
		// A failure wins over the value: after setResult(v, e) with e not null, get throws
		// ExecutionException wrapping e and never returns v.
		if (failure != null) {
			throw new ExecutionException(failure);
		}
		return result;
	}
}
