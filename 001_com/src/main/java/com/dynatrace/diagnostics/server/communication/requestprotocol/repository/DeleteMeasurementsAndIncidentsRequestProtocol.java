/*
 * Sends a request to delete measurements and incidents for a set of system ids within a start and
 * end time, and returns a boolean result. On the wire, the request is a count of ids, each id as a
 * string, then the start time and the end time as longs. readRequest consumes those fields in
 * exactly that order and rebuilds the nested request object. Moving any field on only one side
 * would shift the stream, so the long values would be read from the wrong bytes.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Protocol to delete measurements and incidents in the repository.
 */
public class DeleteMeasurementsAndIncidentsRequestProtocol
		implements ClientServerRequestProtocol<DeleteMeasurementsAndIncidentsRequestProtocol.DeleteMeasurementsAndIncidentsRequestObject, Boolean> {

	/**
	 * Encapsulates system ids, start and end time.
	 */
	public static class DeleteMeasurementsAndIncidentsRequestObject {

		/**
		 * The constructor stores the caller's list without copying it, so later changes the caller
		 * makes to that list are visible through getSystemIds.
		 */
		private final List<String> systemIds;
		/**
		 * The start time is written and read as a raw long. This class does not check it against
		 * endTime.
		 */
		private final long startTime;
		/**
		 * The end time is serialized after startTime, and the reader relies on that order.
		 */
		private final long endTime;

		/**
		 * Constructor
		 *
		 * @param systemIds
		 * @param startTime
		 * @param endTime
		 */
		public DeleteMeasurementsAndIncidentsRequestObject(final List<String> systemIds, final long startTime, final long endTime) {
			this.systemIds = systemIds;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		public List<String> getSystemIds() {
			return this.systemIds;
		}

		public long getStartTime() {
			return this.startTime;
		}

		public long getEndTime() {
			return this.endTime;
		}
	}

	@Override
	public int getRequestCode() {
		return 209;
	}

	@Override
	public void writeRequest(final DeleteMeasurementsAndIncidentsRequestObject request, final DataOutputInterface output, final ClientServerEmitterInterface serialization,
			final ProgressInfoInterface progress) throws IOException {
		// write the systemids for which the measurements and incidents should be deleted
		output.writeInt(request.getSystemIds().size());
		// The ids follow their count one by one in list order, each written as a string.
		for (final String system : request.getSystemIds()) {
			serialization.emitString(output, system);
		}
		// write the start time
		output.writeLong(request.getStartTime());
		// write the end time
		output.writeLong(request.getEndTime());
	}

	@Override
	public DeleteMeasurementsAndIncidentsRequestObject readRequest(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress,
			final ClientServerRequestHandlerContext context) throws IOException {
		// read the systemids
		final int count = input.readInt();
		// A fresh list is built on the server side. A count of 0 leaves it empty, and the two
		// longs are still read afterwards.
		final List<String> systems = new ArrayList<String>();
		for (int loop = 0; loop < count; loop++) {
			systems.add(resolver.resolveString(input));
		}
		// read the start time
		final long startTime = input.readLong();
		// read the end time
		final long endTime = input.readLong();
		// The request object rebuilt here owns the newly created list, so it shares no state with
		// the sender.
		return new DeleteMeasurementsAndIncidentsRequestObject(systems, startTime, endTime);
	}

	/**
	 * The Boolean response is unboxed for writeBoolean, so it must be non-null.
	 */
	@Override
	public void writeResponse(final Boolean response, final DataOutputInterface output, final ClientServerEmitterInterface serialization, final ClientServerRequestHandlerContext context)
			throws IOException {
		// the response is a simple boolean
		output.writeBoolean(response);
	}

	@Override
	public Boolean readResponse(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		// read the boolean
		return input.readBoolean();
	}
}
