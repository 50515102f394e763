/*
 * Client-side access to a server job center. Each public method builds a request protocol object
 * and passes it, with its argument, to request. request wraps them in a muted request and hands
 * that to call, a helper the job monitor class also uses. call runs the optional thread check,
 * looks up the job center service of the session, and runs the request on either the service's own
 * connections or the caller's. The wrapped request reads the serializers stored on the connection
 * and has the client-server protocol write the request and read the reply. Scheduling a job
 * returns a job monitor built from the same session and thread check.
 */
package com.dynatrace.diagnostics.scheduling.protocol;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceId;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.scheduling.api.ExecutorRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecordFilter;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetExecutorParametersRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetExecutorTargetsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetExecutorsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetJobRecordsRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.GetJobcenterTimeZoneRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.JobcenterScheduleRequestProtocol;
import com.dynatrace.diagnostics.server.communication.requestprotocol.server.ScheduleJobRequestProtocol;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.Collection;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The job center of the server a client session is connected to. Each call is a request on the
 * session's job center service, over the given connection or, for null, one of the service's; a
 * request that fails is logged and answered with null (false for the actions).
 */
public class RemoteJobCenter implements RemoteJobCenterInterface {

	private static final Logger log = Logger.getLogger(RemoteJobCenter.class.getName());

	/**
	 * Source of the job center service, and also handed to every job monitor this center creates.
	 */
	private final Session session;
	/**
	 * Carries out the actual write and read of each job center request.
	 */
	private final ClientServerProtocol protocol;
	/**
	 * Returned by getName without any request, and put into every failure log message.
	 */
	private final String name;
	/** Run before each request, when given: it may refuse the calling thread. */
	private final Runnable threadAccessChecker;

	/**
	 * Passes no thread check, so call skips that step.
	 */
	public RemoteJobCenter(Session session, ClientServerProtocol protocol, String name) {
		this(session, protocol, name, null);
	}

	public RemoteJobCenter(Session session, ClientServerProtocol protocol, String name, Runnable threadAccessChecker) {
		this.session = session;
		this.protocol = protocol;
		this.name = name;
		this.threadAccessChecker = threadAccessChecker;
	}

	/**
	 * Answers locally: the connection is ignored and nothing is sent.
	 */
	public String getName(Connection connection) {
		return name;
	}

	public TimeZone getJobCenterTimeZone(Connection connection) {
		return request(connection, new GetJobcenterTimeZoneRequestProtocol(), null);
	}

	public Collection<TaskRecord> getCurrentJobRecords(Connection connection, TaskRecordFilter filter) {
		return request(connection, new GetJobRecordsRequestProtocol(), filter);
	}

	/**
	 * The int mask is boxed to fit the generic request argument type.
	 */
	public Iterable<ExecutorRecord> getAvailableTasks(Connection connection, int mask) {
		return request(connection, new GetExecutorsRequestProtocol(), mask);
	}

	public MementoInterface getPluggableParameters(Connection connection, String executorId) {
		return request(connection, new GetExecutorParametersRequestProtocol(), executorId);
	}

	public Collection<String> getAvailableTargets(Connection connection, String executorId) {
		return request(connection, new GetExecutorTargetsRequestProtocol(), executorId);
	}

	/**
	 * @return the monitor of the scheduled job, null when the job center did not schedule it
	 */
	public <O extends TaskResult> RemoteJobMonitorInterface<O> scheduleAndMonitorJob(Connection connection, TaskScheduleReference<?, O> reference) {
		// Only a reply of Boolean.TRUE counts as scheduled. False, a null from a failed request,
		// or any other value returns null, so callers must check before monitoring.
		if (!Boolean.TRUE.equals(request(connection, new ScheduleJobRequestProtocol(ScheduleJobRequestProtocol.SCHEDULE), reference))) {
			return null;
		}
		// The monitor identifies the job by the reference's key id and system profile id, which it
		// sends with each of its requests. It also reuses this center's thread check.
		return new RemoteJobMonitor<O>(session, reference.getKeyId(), reference.getSystemProfileId(), threadAccessChecker);
	}

	public boolean runScheduleNow(Connection connection, TaskScheduleReference<?, ?> reference) {
		// Uses the same request class as scheduling, but in run-now mode, and creates no monitor.
		return Boolean.TRUE.equals(request(connection, new ScheduleJobRequestProtocol(ScheduleJobRequestProtocol.RUN_NOW), reference));
	}

	/**
	 * This overload takes plain ids and goes through act like the other schedule actions.
	 */
	public boolean runScheduleNow(Connection connection, String scheduleId, String forProfileID) {
		return act(connection, JobcenterScheduleRequestProtocol.RUN_NOW, scheduleId, forProfileID);
	}

	public boolean removeSchedule(Connection connection, String scheduleId, String forProfileID) {
		return act(connection, JobcenterScheduleRequestProtocol.REMOVE, scheduleId, forProfileID);
	}

	public boolean pauseSchedule(Connection connection, String scheduleId, String forProfileID) {
		return act(connection, JobcenterScheduleRequestProtocol.PAUSE, scheduleId, forProfileID);
	}

	/**
	 * Sends a null id in the tuple and drops the boolean result.
	 */
	public void pauseSchedules(Connection connection, String forProfileID) {
		act(connection, JobcenterScheduleRequestProtocol.PAUSE_ALL, null, forProfileID);
	}

	public boolean resumeSchedule(Connection connection, String scheduleId, String forProfileID) {
		return act(connection, JobcenterScheduleRequestProtocol.RESUME, scheduleId, forProfileID);
	}

	public boolean cancelTask(Connection connection, String taskID, String forProfileID) {
		return act(connection, JobcenterScheduleRequestProtocol.CANCEL, taskID, forProfileID);
	}

	public boolean interruptTask(Connection connection, String jobRecordId, String forProfileID) {
		return act(connection, JobcenterScheduleRequestProtocol.INTERRUPT, jobRecordId, forProfileID);
	}

	/**
	 * Bundles the id and profile id into one tuple as the request body. Only Boolean.TRUE yields
	 * true, so a failed request, which answers null, gives false.
	 */
	private boolean act(Connection connection, int action, String id, String profileId) {
		return Boolean.TRUE.equals(request(connection, new JobcenterScheduleRequestProtocol(action), new Tuple<String, String>(id, profileId)));
	}

	/**
	 * Generic over the protocol's request type Q and reply type R, so each public method gets a
	 * typed result without casts.
	 */
	private <Q, R> R request(Connection connection, final ClientServerRequestProtocol<Q, R> requestProtocol, final Q request) {
		return call(session, ServiceId.JobCenter, connection, threadAccessChecker, new MutedRequest<R>() {
			// Runs on whichever connection call chose. This parameter shadows the outer one, which
			// may be null.
			public R executeRequestResponse(Connection connection) throws IOException {
				// The emitter and resolver are cast to the client-server interfaces the protocol
				// expects.
				CachedSerializersWrapper<?, ?> serializers = serializers(connection);
				return protocol.doJobCenterRequest(requestProtocol, request, connection.getDataOutput(), connection.getDataInput(),
						(ClientServerEmitterInterface) serializers.cachedSerializers.getEmitter(),
						(ClientServerResolverInterface) serializers.cachedSerializers.getResolver());
			}

			public R handleException(Exception exception) {
				// The request code and center name in the message tell failing requests apart.
				log.log(Level.WARNING, "Request " + requestProtocol.getRequestCode() + " to job center " + name + " failed", exception);
				return null;
			}
		});
	}

	/** The serializers that the session's handshake put on each connection of its services. */
	static CachedSerializersWrapper<?, ?> serializers(Connection connection) {
		// Reads the attribute by its key and gives null when the connection holds none.
		return (CachedSerializersWrapper<?, ?>) connection.getAttributes().get(ClientServerConstants.ATTRIBUTE_CONNECTION_CACHED_SERIALIZERS);
	}

	/** Runs the request on the service of the session, over the connection if one is given. */
	static <R> R call(Session session, ServiceId serviceId, Connection connection, Runnable threadAccessChecker, MutedRequest<R> request) {
		// The check runs before the service is looked up. If it throws, nothing is sent, and the
		// exception leaves call directly instead of reaching handleException.
		if (threadAccessChecker != null) {
			threadAccessChecker.run();
		}
		Service service = session.getService(serviceId);
		// With no connection given, the service picks one of its own; otherwise the caller's
		// connection is used.
		return connection == null ? service.executeMutedRequest(request) : service.executeMutedRequestOnConnection(connection, request, false);
	}
}
