/*
 * Extends the generic schedule reference with schedule types that exist only on the server. It
 * also keeps an embedded resource dump schedule's session in step with the reference's own
 * session. Schedule creation asks the base class first and falls back to the server types, so the
 * base class wins for any type both handle.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.incident.IncidentDowntimeTaskScheduleOld;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoDataImportTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoDeletionTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskSchedule;
import com.dynatrace.diagnostics.server.shared.reporting.scheduling.ReportingTaskSchedule;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 *
 * Server task schedule reference. Creates the server specific task schedules per schedule type.
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public final class ServerTaskScheduleReference<P, R extends TaskResult>  extends TaskScheduleReference<P,R> {

	private static ServerTaskScheduleReference<Object, TaskResult> prototype = new ServerTaskScheduleReference<Object, TaskResult>();

	/**
	 * Returns null for a type that neither the base class nor this switch covers. For example,
	 * memdump yields a new MemoryDumpTaskSchedule only after super has returned null for it.
	 */
	@Override
	protected TaskSchedule<?, ?> createTaskSchedule(TaskScheduleInterface.ScheduleType type) {
		TaskSchedule<?, ?> sc = super.createTaskSchedule(type);
		if(sc != null) return sc;

		switch(type) {
		case memdump:
			return new MemoryDumpTaskSchedule();			
		case threaddump:
			return new ThreadDumpTaskSchedule();			
		case sampling:
			return new SamplingTaskSchedule();
		case repositoryimport:
			return new RepoDataImportTaskSchedule();
		case repositorydeletion:
			return new RepoDeletionTaskSchedule();
		case incidentdowntime:
			return new IncidentDowntimeTaskScheduleOld();
		case reporting:
			return new ReportingTaskSchedule();
		default:
			return null;
		}
	}

	@Override
	public void setSessionReference(SessionReference sessionReference) {
		// The base class is updated first, then the embedded schedule. If a resource dump schedule
		// is embedded, sessionReference must be non-null, because its type is read below.
		super.setSessionReference(sessionReference);

		// Apply variable changes to the embedded reference-object
		TaskSchedule<?, ?> tsk = (TaskSchedule<?, ?>) getDataObjectReadOnly();
		// A null data object fails instanceof, and like any schedule that is not a resource dump,
		// it is left untouched.
		if(tsk instanceof ResourceDumpTaskSchedule) {

			// References that are neither live nor server sessions are turned into a live session reference
			SessionReference usableSessionReference = sessionReference;
			// Example: a reference of any type other than live or server is replaced by a
			// LiveSessionReference with the same unique session id. Live and server references
			// pass through unchanged.
			if(usableSessionReference.getType() != SessionType.live && usableSessionReference.getType() != SessionType.server) {
				usableSessionReference = new LiveSessionReference(sessionReference.getUniqueSessionId());
			}

			((ResourceDumpTaskSchedule)tsk).setSessionReference(usableSessionReference);
		}
	}


}
