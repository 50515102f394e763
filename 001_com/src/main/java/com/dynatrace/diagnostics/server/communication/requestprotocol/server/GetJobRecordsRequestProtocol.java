/*
 * Carries a task record filter to the job center and a list of task records back. writeRequest
 * sends five fields in a fixed order (session reference, schedule ids, schedule type names, custom
 * match strings, task details), and readRequest reads them back in that order into a new
 * TaskRecordFilter. The response is a record count followed by each record in the emitter's
 * task-record encoding, read back into new TaskRecord objects.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecordFilter;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Requests the records of the job center's current tasks that the filter chooses; sent on the job
 * center service. The filter's criteria go field by field (an unset one as null), the schedule
 * types by name; the answer is the count of records, then each record.
 */
public class GetJobRecordsRequestProtocol implements ClientServerRequestProtocol<TaskRecordFilter, Collection<TaskRecord>> {

	public int getRequestCode() {
		return 304;
	}

	public void writeRequest(TaskRecordFilter filter, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		emitter.emitSessionReference(dataOutputStream, filter.getSessionReference());
		emitter.emitStringArray(dataOutputStream, filter.getScheduleIds());
		// Stays null when the filter has no schedule types, so the unset state reaches the server
		// as null rather than as an empty array.
		String[] scheduleTypes = null;
		if (filter.getScheduleTypes() != null) {
			scheduleTypes = new String[filter.getScheduleTypes().length];
			for (int i = 0; i < scheduleTypes.length; i++) {
				// Names, not ordinals, are sent: a filter with two types becomes a two-element
				// string array of their constant names, so reordering the enum does not change
				// what the server receives.
				scheduleTypes[i] = filter.getScheduleTypes()[i].name();
			}
		}
		emitter.emitStringArray(dataOutputStream, scheduleTypes);
		emitter.emitStringArray(dataOutputStream, filter.getCustomMatchStrings());
		emitter.emitStringMap(dataOutputStream, filter.getTaskDetails());
	}

	public TaskRecordFilter readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		TaskRecordFilter filter = new TaskRecordFilter();
		filter.setSessionReference(resolver.resolveSessionReference(dataInputStream));
		filter.setScheduleIds(resolver.resolveStringArray(dataInputStream));
		// Read as names, then mapped back; a null array leaves the schedule types of the new
		// filter untouched.
		String[] scheduleTypes = resolver.resolveStringArray(dataInputStream);
		if (scheduleTypes != null) {
			TaskScheduleInterface.ScheduleType[] types = new TaskScheduleInterface.ScheduleType[scheduleTypes.length];
			for (int i = 0; i < types.length; i++) {
				// valueOf throws IllegalArgumentException when a name has no matching constant on
				// this side, which fails the whole request read.
				types[i] = TaskScheduleInterface.ScheduleType.valueOf(scheduleTypes[i]);
			}
			filter.setScheduleTypes(types);
		}
		filter.setCustomMatchStrings(resolver.resolveStringArray(dataInputStream));
		filter.setTaskDetails(resolver.resolveStringMap(dataInputStream));
		return filter;
	}

	public void writeResponse(Collection<TaskRecord> records, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The count comes first so readResponse knows how many records to resolve; zero records
		// write only the int 0.
		dataOutputStream.writeInt(records.size());
		for (TaskRecord record : records) {
			emitter.emitTaskRecord(dataOutputStream, record);
		}
	}

	public Collection<TaskRecord> readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		int size = dataInputStream.readInt();
		List<TaskRecord> records = new ArrayList<TaskRecord>(size);
		for (int i = 0; i < size; i++) {
			// resolveTaskRecord fills the record in place, so a new instance each iteration keeps
			// records from sharing state.
			TaskRecord record = new TaskRecord();
			resolver.resolveTaskRecord(dataInputStream, record);
			records.add(record);
		}
		return records;
	}
}
