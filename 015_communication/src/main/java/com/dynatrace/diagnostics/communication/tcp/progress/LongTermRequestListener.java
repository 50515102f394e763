/*
 * Serves long-running requests on a connection: a handler from the factory reads the request, a
 * WorkerCallable runs it on the executor, and the calling thread streams progress back until the
 * work ends. The worker and the polling thread share one WorkerProgressInfo. The worker sets max,
 * progress, done or error on it, and the poller turns each change into a one-byte marker with an
 * optional payload. Each progress update or keep-alive blocks for a boolean reply from the peer,
 * and a true reply stops polling and marks the work canceled. A result that arrives within 100 ms
 * skips polling, and CUSTOM requests go to an overridable hook instead.
 */
package com.dynatrace.diagnostics.communication.tcp.progress;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.session.SessionRequestDetails;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.io.DataOutput;
import com.dynatrace.diagnostics.util.threads.StatusCallable;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LongTermRequestListener extends ServiceListenerAdapter {

	private static final Logger logger = Logger.getLogger(LongTermRequestListener.class.getName());

	private final RequestHandlerFactory requestHandlerFactory;

	/**
	 * Runs the worker callables while the listener thread only polls. If no pool thread is free,
	 * the worker never sets a max, so the uninitialized counter in the poll loop keeps counting
	 * toward its limit.
	 */
	private final ExecutorService executorService;

	public LongTermRequestListener(ExecutorService executorService, RequestHandlerFactory requestHandlerFactory) {
		this.executorService = executorService;
		this.requestHandlerFactory = requestHandlerFactory;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public RequestHandlerFactory getRequestHandlerFactory() {
		return requestHandlerFactory;
	}

	/**
	 * Returns 10000, the same millisecond gap the polling loop uses between keep-alives.
	 */
	public long getKeepAliveInterval() {
		return 10000; // TODO to constant
	}

	/**
	 * Any exception from handling, checked or not, is logged and rethrown as a
	 * CommunicationException whose message names the connection, so callers see one failure type.
	 */
	public void notifyRequest(Connection connection, SessionRequestDetails sessionRequestDetails, Service service) throws IOException {
		try {
			this.handleRequestInternal(connection, sessionRequestDetails);
		} catch (Exception e) {
			String msg = "error while handling request: " + e.getMessage() + " (connection=" + connection + ")";
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, msg, e);
			}
			throw new CommunicationException(msg, e);
		}
	}

	private <REQ, RES> void handleRequestInternal(Connection connection, SessionRequestDetails sessionRequestDetails) throws Exception {
		// CUSTOM requests never reach the handler factory or the executor; every other type takes
		// the long-term path.
		if (sessionRequestDetails.getSessionRequestType() == SessionRequestType.CUSTOM) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "handling custom request...");
			}
			this.handleCustomRequest(connection, sessionRequestDetails);
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "handling long-term request...");
			}
			@SuppressWarnings("unchecked")
			RequestHandler<REQ, RES> requestHandler = (RequestHandler<REQ, RES>) requestHandlerFactory.createRequestHandler(connection);
			// A null handler ends the request with an error message, which the client waits for.
			if (requestHandler == null) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "no requesthandler created for long-term request (connection=" + connection + ", request=" + sessionRequestDetails + ")");
				}
				WorkerProgressInfo unhandled = new WorkerProgressInfo();
				unhandled.setErrorMessage("no requesthandler for long-term request");
				this.sendError(connection, unhandled);
				return;
			}

			WorkerProgressInfo workerProgressInfo = new WorkerProgressInfo();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "reading long-term request...");
			}
			// Runs on the calling thread before submission, so the request bytes are taken off the
			// stream before any marker is written back.
			REQ request = requestHandler.readRequest(connection, workerProgressInfo);
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "submitting callable to executorservice...");
			}

			// The callable gets the same WorkerProgressInfo instance the loop below reads, which
			// is the only channel between the two threads besides the future.
			WorkerCallable<REQ, RES> workerCallable = new WorkerCallable<REQ, RES>(requestHandler, workerProgressInfo, request, connection);
			workerCallable.setThreadNamePostfix("Worker");
			Future<RES> future = this.executorService.submit(workerCallable);

			RES response = null;
			boolean immediateResultOk = false;
			try {
				// Waits at most 100 ms. An interrupt, an execution failure or a timeout all leave
				// immediateResultOk false and fall through to the polling loop, which then relies
				// on the progress info rather than the future.
				response = future.get(100, TimeUnit.MILLISECONDS);
				immediateResultOk = true;
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}

			if (immediateResultOk) {
				// The worker catches its own exceptions and returns null after setting the error,
				// so a fast failure shows up here as a normal completion with isErroneous true.
				if (workerProgressInfo.isErroneous()) {
					this.sendError(connection, workerProgressInfo);
				} else {
					// The finished marker has to go out before the response payload, because the
					// peer reads it first.
					this.sendFinished(connection);
					requestHandler.writeResponse(connection, response);
				}
			} else {

				long lastKeepAlive = -1;
				int lastProgress = -1;
				boolean workerIsInitialized = false;
				boolean workerIsDone = false;
				boolean workerHasError = false;
				boolean canceledRemotely = false;

				// in case the worker does not set the max and is also not finished, we
				// cancel the execution on the server
				int maxUninitializedRetries = 5 * 800;
				// Counts passes made before the worker sets a positive max. With a limit of 5 *
				// 800 = 4000 passes and a 100 ms sleep after each, the request is given up after
				// roughly 400 seconds plus send time.
				int uninitializedRetries = 0;

				// Error is checked before done because a failing worker records an error without
				// ever setting done, and each exit path writes exactly one terminal marker.
				while (!workerIsDone && !workerHasError && !canceledRemotely) {

					// Errors are reported as soon as the worker sets them, whether or not a max
					// has been sent.
					if (workerProgressInfo.isErroneous()) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "error occurred in worker thread...");
						}
						this.sendError(connection, workerProgressInfo);
						workerHasError = true;
						continue;
					}
					if (workerProgressInfo.isDone()) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "worker thread is done...");
						}
						this.sendFinished(connection);
						workerIsDone = true;
						continue;
					}
					// A max of zero or below counts as uninitialized. The max is sent once, before
					// any progress or keep-alive, so the peer learns the scale first.
					if (!workerIsInitialized && workerProgressInfo.getMax() > 0) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "worker has been initialized...");
						}
						this.sendMax(connection, workerProgressInfo.getMax());
						workerIsInitialized = true;
					}
					// Keep-alives go out only while progress is unchanged: the first at once,
					// later ones at least 10000 ms apart. For example, a worker whose progress is
					// -1 matches the initial lastProgress, so it gets a keep-alive right after the
					// max instead of a progress update.
					if (workerIsInitialized && workerProgressInfo.getProgress() == lastProgress) {
						long now = System.currentTimeMillis();
						if (lastKeepAlive == -1 || (now - lastKeepAlive >= 10000)) {
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, "sending ping...");
							}
							lastKeepAlive = now;
							canceledRemotely = this.sendKeepAlive(connection);
						}
					}
					// Skipped once a keep-alive reply has asked for cancellation, so nothing more
					// is written after that reply.
					if (!canceledRemotely && workerIsInitialized && workerProgressInfo.getProgress() != lastProgress) {
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, "sending progress update...");
						}
						lastProgress = workerProgressInfo.getProgress();
						canceledRemotely = this.sendProgressUpdate(connection, workerProgressInfo);
					}

					// The counter only grows before initialization, so a worker that has set its
					// max but then stalls is kept going by keep-alives with no limit.
					if (!workerIsInitialized) {
						if (++uninitializedRetries > maxUninitializedRetries) {
							if (logger.isLoggable(Level.WARNING)) {
								logger.log(Level.WARNING, "workerthread/requesthandler was not initialized - cancelling request execution");
							}
							// Stores the message on the shared info, because sendError reads it
							// back from there.
							workerProgressInfo.setErrorMessage("request was not initialized");
							this.sendError(connection, workerProgressInfo);
							workerHasError = true;
						}
					}

					if (!workerHasError && !canceledRemotely) {
						// An interrupt ends handling at once, and no terminal marker or response
						// is written to the peer.
						boolean interrupted = sleep();
						if (interrupted) {
							return;
						}
					}
				}

				if (!workerHasError) {
					// Setting canceled on the shared info is the only signal the worker gets, and
					// no response is written for a canceled request.
					if (canceledRemotely) {
						// if canceled, cancel inner worker
						workerProgressInfo.setCanceled(true);
					} else {
						// Blocks until the callable returns. Done is set just before execute
						// returns, so this wait follows the finished marker closely.
						response = future.get();
						requestHandler.writeResponse(connection, response);
					}
				}
			}
		}
	}

	/**
	 * Hook for CUSTOM requests. The base writes nothing, so a subclass must read and answer on the
	 * connection itself.
	 */
	protected void handleCustomRequest(Connection connection, SessionRequestDetails sessionRequestDetails) throws IOException {
		// no-op by default
	}

	/**
	 * Each send method writes one marker byte and its payload, then flushes so the peer sees the
	 * message at once. Here marker 41 is followed by the max as an int.
	 */
	private void sendMax(Connection connection, int max) throws IOException {
		DataOutput output = connection.getDataOutput();
		output.writeByte((byte) 41);
		output.writeInt(max);
		output.flush();
	}

	private void sendFinished(Connection connection) throws IOException {
		DataOutput output = connection.getDataOutput();
		output.writeByte((byte) 44);
		output.flush();
	}

	private void sendError(Connection connection, WorkerProgressInfo workerProgressInfo) throws IOException {
		DataOutput output = connection.getDataOutput();
		output.writeByte((byte) 45);
		DataIOUtil.writeString(output, workerProgressInfo.getErrorMessage());
		output.flush();
	}

	/**
	 * Unlike sendMax, sendFinished and sendError, this method and sendKeepAlive block for a
	 * boolean reply from the peer, which the loop treats as a cancellation flag when true.
	 */
	private boolean sendProgressUpdate(Connection connection, WorkerProgressInfo workerProgressInfo) throws IOException {
		DataOutput output = connection.getDataOutput();
		output.writeByte((byte) 43);
		output.writeInt(workerProgressInfo.getProgress());
		DataIOUtil.writeString(output, workerProgressInfo.getProgressMessage());
		output.flush();
		return connection.getDataInput().readBoolean();

	}

	private boolean sendKeepAlive(Connection connection) throws IOException {
		connection.getDataOutput().writeByte((byte) 42);
		connection.getDataOutput().flush();
		return connection.getDataInput().readBoolean();
	}

	/**
	 * Returns true if interrupted. The catch consumes the interrupt, so the thread's interrupt
	 * flag is not set afterwards.
	 */
	private boolean sleep() {
		boolean interrupted = false;

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "error while suspending " + Thread.currentThread().getName() + ": " + e.getMessage(), e);
			}
			interrupted = true;
		}
		return interrupted;
	}

	/**
	 * Runs the handler off the listener thread and reports only through the shared progress info
	 * and its return value.
	 */
	private static class WorkerCallable<REQ, RES> extends StatusCallable<RES> {

		private final RequestHandler<REQ, RES> requestHandler;
		private final WorkerProgressInfo workerProgressInfo;
		private final REQ request;
		private final Connection connection;

		private WorkerCallable(RequestHandler<REQ, RES> requestHandler, WorkerProgressInfo workerProgressInfo, REQ request, Connection connection) {
			this.requestHandler = requestHandler;
			this.workerProgressInfo = workerProgressInfo;
			this.request = request;
			this.connection = connection;
		}

		public String getName() {
			return connection.toString();
		}

		/**
		 * Done is set only after a normal return. On an exception the message goes to error() and
		 * null is returned, so the future completes normally either way and the poller has to
		 * check isErroneous.
		 */
		public RES execute() throws Exception {
			try {
				RES res = this.requestHandler.execute(request, workerProgressInfo);
				this.workerProgressInfo.setDone(true);
				return res;
			} catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "error while executing requesthandler in worker thread: " + e.getMessage(), e);
				}
				this.workerProgressInfo.error(e.getMessage());
				return null;
			}
		}
	}
}
