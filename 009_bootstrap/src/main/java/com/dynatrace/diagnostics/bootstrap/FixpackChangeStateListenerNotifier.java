/*
 * Runs each fixpack change state listener as its own task on a shared executor, then gathers their
 * answers in listener order. The fixpacks are copied once and the same copy is handed to every
 * listener. All tasks are submitted before any answer is awaited, so the listeners run side by
 * side. One timeout bounds each listener, measured from its own start. A listener that throws,
 * times out or is interrupted still produces a result, a FailedResult, so the returned list holds
 * one entry per listener.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Tells the fixpack change state listeners about the fixpacks, each on a thread of the given
 * executor, and collects their results; a listener that does not answer within the timeout gets a
 * failed result.
 */
class FixpackChangeStateListenerNotifier {

	/**
	 * Told each time a listener has answered.
	 */
	interface FixpackSyncToOneListenerCompletedCallback {

		/**
		 * A callback that does nothing, for callers that do not need to hear about each listener
		 * separately.
		 */
		FixpackSyncToOneListenerCompletedCallback NIL_CALLBACK = new FixpackSyncToOneListenerCompletedCallback() {
			@Override
			public void syncToOneListenerCompleted(UpdateResult result) {
				// nothing to do
			}
		};

		void syncToOneListenerCompleted(UpdateResult result);
	}

	/**
	 * Logging goes through the multiplexer, so a listener failure also reaches the bootstrap log
	 * early in the start.
	 */
	private static final LogMultiplexer logger = LogMultiplexer.create(FixpackChangeStateListenerNotifier.class.getName());

	private final ListeningExecutorService executor;
	private final long timeout;
	private final TimeUnit unit;

	FixpackChangeStateListenerNotifier(ExecutorService executor, long timeout, TimeUnit unit) {
		// Wrapping the executor in a listening decorator makes submit return futures that
		// UpdateResultFuture can delegate to.
		this.executor = MoreExecutors.listeningDecorator(executor);
		this.timeout = timeout;
		this.unit = unit;
	}

	/**
	 * Calls every listener with the fixpacks, waits for all answers (each within the timeout) and
	 * returns them in listener order.
	 */
	Iterable<UpdateResult> notifyListeners(Collection<FixpackChangeStateListener> listeners, final Collection<LocalFixpackInfo> fixpacks,
			final Collection<Integer> listenerIds, final boolean synchronous, FixpackSyncToOneListenerCompletedCallback callback,
			final ProgressInfoInterface progressInfo) {
		// A null collection becomes an empty list. Otherwise the fixpacks are copied, so a later
		// change to the caller's collection does not reach listeners that are still running.
		final Collection<LocalFixpackInfo> fixpackSnapshot = fixpacks == null ? Collections.<LocalFixpackInfo> emptyList()
				: new ArrayList<LocalFixpackInfo>(fixpacks);
		List<UpdateResultFuture> futures = new ArrayList<UpdateResultFuture>();
		int index = 0;
		for (final FixpackChangeStateListener listener : listeners) {
			UpdateResultFuture future = new UpdateResultFuture(listener.getListenerName(), index++);
			// The start is marked before submitting, so the wait below counts the time the task
			// spent queued.
			future.markStart();
			future.setDelegate(executor.submit(new Callable<UpdateResult>() {
				@Override
				public UpdateResult call() throws Exception {
					return listener.fixpackStateChanged(fixpackSnapshot, listenerIds, synchronous, progressInfo);
				}
			}));
			futures.add(future);
		}

		List<UpdateResult> results = new ArrayList<UpdateResult>(futures.size());
		long timeoutMillis = unit.toMillis(timeout);
		for (UpdateResultFuture future : futures) {
			UpdateResult result;
			try {
				// The wait is the timeout minus the time since this listener started, and never
				// below zero. With a 5000 ms timeout, if the first listener took 4000 ms, a second
				// listener started at the same moment gets only about 1000 ms more. The whole loop
				// therefore takes about one timeout, not one per listener.
				long remaining = Math.max(0, timeoutMillis - future.getPassedTimeSinceStart());
				result = future.get(remaining, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				// The future is cancelled with interruption allowed, so a listener thread that
				// reacts to interrupts can stop.
				future.cancel(true);
				result = new FailedResult(future.getTargetId(), "The listener ''{0}'' did not answer within {1} ms", future.getTargetId(), timeoutMillis);
			} catch (ExecutionException e) {
				logger.logWithCause(java.util.logging.Level.WARNING, "Listener '" + future.getTargetId() + "' failed", e.getCause());
				result = new FailedResult(future.getTargetId(), "The listener ''{0}'' failed: {1}", future.getTargetId(), String.valueOf(e.getCause()));
			} catch (InterruptedException e) {
				// The interrupt flag is set again, so code above this call can still see that the
				// thread was interrupted.
				Thread.currentThread().interrupt();
				result = new FailedResult(future.getTargetId(), "Interrupted while waiting for listener ''{0}''", future.getTargetId());
			}
			results.add(result);
			// The callback runs after each result is recorded, in listener order, not in the order
			// the listeners finish.
			callback.syncToOneListenerCompleted(result);
		}
		return results;
	}

	/**
	 * The result of a listener that failed or did not answer.
	 */
	private static final class FailedResult implements UpdateResult {
		private final String targetId;
		/**
		 * These messages are MessageFormat patterns. That is why the texts above write two single
		 * quotes to show one.
		 */
		private String message;
		private Object[] items;

		FailedResult(String targetId, String message, Object... items) {
			this.targetId = targetId;
			setErrorMessage(message, items);
		}

		@Override
		public boolean isSuccess() {
			return false;
		}

		@Override
		public String getRawErrorMessage() {
			return message;
		}

		@Override
		public String getLocalizedErrorMessage() {
			// No localized text exists, so the English one is returned.
			return getEnglishErrorMessage();
		}

		@Override
		public String getEnglishErrorMessage() {
			// The message is formatted on each call, using the items set last.
			return MessageFormat.format(message, items);
		}

		@Override
		public void setErrorMessage(String message, Object... messageItems) {
			this.message = message;
			this.items = messageItems;
		}

		@Override
		public boolean isRestartRequired() {
			return false;
		}

		@Override
		public Collection<UpdateResult> getSubResults() {
			return Collections.emptyList();
		}

		@Override
		public boolean isRestartRequiredBySubResults() {
			return false;
		}

		@Override
		public String getTargetId() {
			return targetId;
		}

		@Override
		public UpdateResultState getResultState() {
			// A listener that failed or never answered has no more specific state than an unknown
			// error.
			return UpdateResultState.UNKNOWN_ERROR;
		}
	}
}
