/*
 * Sends an int mask and gets back executor records. The request is only the mask as a raw int. The
 * response is a count followed by five fields per executor, written by writeResponse and read back
 * in the same order by readResponse. The schedule type travels as its enum ordinal, so the
 * ScheduleType constants must be in the same order on both sides.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.scheduling.api.ExecutorRecord;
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
 * Requests the executors the job center offers, of the kinds in the mask; sent on the job center
 * service. The answer is the count of executors, then each executor's fields.
 */
public class GetExecutorsRequestProtocol implements ClientServerRequestProtocol<Integer, Collection<ExecutorRecord>> {

	public int getRequestCode() {
		return 316;
	}

	public void writeRequest(Integer mask, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// Unboxing the mask: a null Integer throws NullPointerException.
		dataOutputStream.writeInt(mask);
	}

	public Integer readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		return dataInputStream.readInt();
	}

	public void writeResponse(Collection<ExecutorRecord> executors, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The count comes first so readResponse can size its list and knows how many groups
		// follow; for example, two executors give the int 2, then two groups of three strings, an
		// int and a boolean.
		dataOutputStream.writeInt(executors.size());
		for (ExecutorRecord executor : executors) {
			emitter.emitString(dataOutputStream, executor.getExecutorId());
			emitter.emitString(dataOutputStream, executor.getLabel());
			emitter.emitString(dataOutputStream, executor.getDescription());
			// Ordinal, not name: reordering or inserting ScheduleType constants changes what the
			// other side decodes.
			dataOutputStream.writeInt(executor.getScheduleType().ordinal());
			dataOutputStream.writeBoolean(executor.isClientVisible());
		}
	}

	public Collection<ExecutorRecord> readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		int size = dataInputStream.readInt();
		// A negative count makes the ArrayList constructor throw IllegalArgumentException.
		List<ExecutorRecord> executors = new ArrayList<ExecutorRecord>(size);
		for (int i = 0; i < size; i++) {
			String executorId = resolver.resolveString(dataInputStream);
			String label = resolver.resolveString(dataInputStream);
			String description = resolver.resolveString(dataInputStream);
			// Fields are read into locals in wire order; the boolean is read last, as a
			// constructor argument, after the schedule type, matching writeResponse.
			int scheduleType = dataInputStream.readInt();
			executors.add(new ExecutorRecord(executorId, label, description, scheduleType, dataInputStream.readBoolean()));
		}
		return executors;
	}
}
