/*
 * Extends the global task schedule encoding with the server-specific schedule kinds: memory dumps,
 * thread dumps, sampling, repository import, aging and deletion, and reporting. Both directions
 * first delegate to the superclass and handle a type only when the superclass declines it, which
 * it signals with false on write and null on read. They return false or null themselves for a type
 * neither level knows, so a caller can tell. Type-specific parameters travel only when clientSide
 * is true, on both sides alike. deserializeIntern receives the schedule type and creation type as
 * arguments rather than reading them.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.serializer.GlobalTaskScheduleSerializer30;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoAgingTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoDataImportTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoDeletionTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskSchedule;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskSchedule;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.reporting.scheduling.ReportingTaskParams;
import com.dynatrace.diagnostics.server.shared.reporting.scheduling.ReportingTaskSchedule;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerTaskScheduleSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends GlobalTaskScheduleSerializer30<EmitterType, ResolverType> {

	public ClientServerTaskScheduleSerializer30(Version version) {
		super(version);
	}

	@Override
	protected ReferenceManagerInterface getReferenceManager(ResolverType resolver) {
		// Taken from the resolver rather than stored here, so the serializer instance keeps no
		// reference manager of its own.
		return resolver.getReferenceManager();
	}

	@Override
	public boolean serializeIntern(TaskSchedule<?, ?> scheduleToSerialize, boolean clientSide, DataOutputInterface out, EmitterType emitter) throws IOException {
		// A true result means the superclass already wrote this schedule, so nothing more is
		// written here.
		if (super.serializeIntern(scheduleToSerialize, clientSide, out, emitter))
			return true;
		switch (scheduleToSerialize.getType()) {
			case memdump: {
				MemoryDumpTaskSchedule mdts = (MemoryDumpTaskSchedule) scheduleToSerialize;
				// Parameters are written only for the client side; deserializeIntern reads them
				// under the same flag, so both ends must agree on clientSide or the stream goes
				// out of step.
				if (clientSide) {
					emitter.emitMemoryDumpTaskParams(out, mdts.getParam());
				}
				
				return true;
			}
				
			case threaddump: {
				ThreadDumpTaskSchedule tdts = (ThreadDumpTaskSchedule) scheduleToSerialize;
				if (clientSide) {
					emitter.emitThreadDumpTaskParams(out, tdts.getParam());
				}
				
				return true;
			}
				
			case sampling:
				SamplingTaskSchedule sts = (SamplingTaskSchedule) scheduleToSerialize;
				if (clientSide) {
					emitter.emitSamplingTaskParams(out, sts.getParam());
				}
				
				return true;
				
			case repositoryimport:
				RepoDataImportTaskSchedule rdts = (RepoDataImportTaskSchedule) scheduleToSerialize;
				if (clientSide) {
					emitter.emitRepositoryDataImportConfig(out, rdts.getParam());
				}
				
				return true;
				
			// Aging and deletion schedules carry no parameters, so nothing is written for them
			// here, matching the read side, which only creates the empty schedule.
			case repositoryaging:
				return true;
				
			case repositorydeletion:
				return true;
				
			case reporting:
				ReportingTaskSchedule ar = (ReportingTaskSchedule) scheduleToSerialize;
				if (clientSide) {
					ReportingTaskParams rtp = ar.getParam();
					emitter.emitReportingTaskParams(out, rtp);
				}
				
				return true;
		}
		
		// False tells the caller that this type is handled at neither level.
		return false;
	}

	@Override
	public TaskSchedule<?, ?> deserializeIntern(TaskScheduleInterface.ScheduleType type, TaskScheduleInterface.CreationType creationType, boolean clientSide, String globalId, DataInputInterface in, ResolverType resolver) throws IOException {
		// A non-null result means the superclass built the schedule, so the local cases are
		// skipped.
		TaskSchedule<?, ?> res = super.deserializeIntern(type, creationType, clientSide, globalId, in, resolver);
		if (res != null)
			return res;
		switch (type) {
			case memdump: {
				MemoryDumpTaskSchedule mdts = new MemoryDumpTaskSchedule();
				if (clientSide) {
					mdts.setParam(resolver.resolveMemoryDumpTaskParams(in));
				}
				
				// The creation type is set on every locally built schedule whatever clientSide is,
				// so even without parameters the schedule still gets its kind and creation type.
				mdts.setCreationType(creationType);
				return mdts;
			}
				
			case threaddump: {
				ThreadDumpTaskSchedule tdts = new ThreadDumpTaskSchedule();
				if (clientSide) {
					tdts.setParam(resolver.resolveThreadDumpTaskParams(in));
				}
				
				tdts.setCreationType(creationType);
				return tdts;
			}
				
			case sampling:
				SamplingTaskSchedule sts = new SamplingTaskSchedule();
				if (clientSide) {
					sts.setParam(resolver.resolveSamplingTaskParams(in));
				}
				
				sts.setCreationType(creationType);
				return sts;
				
			case repositoryimport:
				RepoDataImportTaskSchedule rts = new RepoDataImportTaskSchedule();
				if (clientSide) {
					rts.setParam(resolver.resolveRepositoryDataImportConfig(in));
				}
				
				rts.setCreationType(creationType);
				return rts;
				
			case repositoryaging:
				RepoAgingTaskSchedule ts = new RepoAgingTaskSchedule();
				ts.setCreationType(creationType);
				return ts;
				
			case repositorydeletion:
				RepoDeletionTaskSchedule dts = new RepoDeletionTaskSchedule();
				dts.setCreationType(creationType);
				return dts;
				
			case reporting:
				ReportingTaskSchedule rs = new ReportingTaskSchedule();
				if (clientSide) {
					rs.setParam(resolver.resolveReportingTaskParams(in));
				}
				
				rs.setCreationType(creationType);
				return rs;
		}
		
		// Null for a type unknown here and in the superclass, mirroring the false returned by
		// serializeIntern.
		return null;
	}

	@Override
	public DefaultSerializer<TaskScheduleReference<?, ?>, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerTaskScheduleSerializer30<EmitterType, ResolverType>(version);
	}
}
