/*
 * Follows one scheduled job by polling the job monitor service. Each request sends the schedule
 * and profile ids captured at construction and reads a typed reply. The blocking methods loop on
 * status refreshes with sleeps in between. They stop when the job is done or ready, the progress
 * is cancelled, the thread is interrupted, or a refresh fails. Requests go through the job
 * center's call helper and serializer lookup, so the thread check and connection choice work the
 * same way.
 */
package com.dynatrace.diagnostics.scheduling.protocol;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.protocol.requests.JobMonitorCancelJobRequestProtocol;
import com.dynatrace.diagnostics.scheduling.protocol.requests.JobMonitorGetTaskResultRequestProtocol;
import com.dynatrace.diagnostics.scheduling.protocol.requests.JobMonitorRefreshTaskStatusProtocol;
import com.dynatrace.diagnostics.scheduling.protocol.requests.JobMonitorRequestProtocol;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A job scheduled in the job center of the server a client session is connected to, followed with
 * the job monitor requests on the session's job monitor service. A request that fails is logged
 * and answered with null.
 */
public class RemoteJobMonitor<O extends TaskResult> implements RemoteJobMonitorInterface<O> {

	private static final Logger log = Logger.getLogger(RemoteJobMonitor.class.getName());
	/**
	 * Default pause between status polls, one second; blockUntilReady always uses it.
	 */
	private static final long POLL_INTERVAL_MILLIS = 1000;

	private final Session session;
	/**
	 * Request body of every job monitor call; value1 is the schedule id that appears in failure
	 * logs.
	 */
	private final Tuple<String, String> scheduleAndProfileId;
	private final Runnable threadAccessChecker;

	public RemoteJobMonitor(Session session, String scheduleId, String systemProfileId, Runnable threadAccessChecker) {
		this.session = session;
		this.scheduleAndProfileId = new Tuple<String, String>(scheduleId, systemProfileId);
		this.threadAccessChecker = threadAccessChecker;
	}

	public void blockUntilDone(Connection connection, ProgressInfoInterface progressInfo) {
		blockUntilDone(connection, progressInfo, POLL_INTERVAL_MILLIS);
	}

	/** A cancelled progress cancels the job. */
	public void blockUntilDone(Connection connection, ProgressInfoInterface progressInfo, long pollIntervalMillis) {
		TaskStatus status;
		// The loop stops on a done status or a failed refresh (null), and both cases return
		// without any signal to the caller.
		while ((status = request(connection, new JobMonitorRefreshTaskStatusProtocol())) != null && !status.isDone()) {
			if (progressInfo.isCanceled()) {
				// The cancel reply is ignored, and the method returns at once without polling
				// again.
				request(connection, new JobMonitorCancelJobRequestProtocol());
				return;
			}
			// Reports the percentage and description of each status that is not yet done.
			progressInfo.setProgress(status.getPercentageDone(), status.getPercentageDesc());
			// An interrupt during the pause ends the wait; sleep restores the flag for the caller.
			if (!sleep(pollIntervalMillis)) {
				return;
			}
		}
	}

	public boolean blockUntilReady(Connection connection, ProgressInfoInterface progressInfo) {
		TaskStatus status;
		while ((status = request(connection, new JobMonitorRefreshTaskStatusProtocol())) != null && !status.isReadyForExecution()) {
			// Unlike blockUntilDone, a cancel here sends no cancel request and just returns false.
			if (progressInfo.isCanceled() || !sleep(POLL_INTERVAL_MILLIS)) {
				return false;
			}
		}
		// True only when the loop ended on a ready status; false when a refresh failed.
		return status != null;
	}

	@SuppressWarnings("unchecked")
	public O getResult(Connection connection) {
		// Unchecked cast of the reply to the result type this monitor was made for; a failed
		// request gives null.
		return (O) request(connection, new JobMonitorGetTaskResultRequestProtocol());
	}

	private static boolean sleep(long millis) {
		try {
			Thread.sleep(millis);
			return true;
		} catch (InterruptedException e) {
			// Catching the exception cleared the interrupt flag, so it is set again for code
			// further up the stack.
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/**
	 * Unlike the job center, this writes the request itself: the request code first, then the
	 * body, then a flush before reading the reply.
	 */
	private <R> R request(Connection connection, final JobMonitorRequestProtocol<Tuple<String, String>, R> requestProtocol) {
		return RemoteJobCenter.call(session, ServiceId.JobMonitor, connection, threadAccessChecker, new MutedRequest<R>() {
			public R executeRequestResponse(Connection connection) throws IOException {
				CachedSerializersWrapper<?, ?> serializers = RemoteJobCenter.serializers(connection);
				connection.getDataOutput().writeInt(requestProtocol.getRequestCode());
				requestProtocol.writeRequest(scheduleAndProfileId, connection.getDataOutput(), (CommonEmitterInterface) serializers.cachedSerializers.getEmitter(), null);
				// The flush makes the whole request reach the server before the thread blocks on
				// the reply.
				connection.getDataOutput().flush();
				return requestProtocol.readResponse(connection.getDataInput(), (CommonResolverInterface) serializers.cachedSerializers.getResolver(), null);
			}

			public R handleException(Exception exception) {
				// Only the schedule id, value1 of the tuple, goes into the message.
				log.log(Level.WARNING, "Job monitor request " + requestProtocol.getRequestCode() + " for " + scheduleAndProfileId.getValue1() + " failed", exception);
				return null;
			}
		});
	}
}
