/*
 * Base for the worker status requests. Subclasses define the request body and the request code,
 * while the response, a list of master monitor task records, is encoded here in final methods so
 * every subclass shares one response format. The list is written as a presence flag followed by a
 * count and the records, which keeps null and empty lists distinct.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.tasks;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.MasterMonitorTaskRecord;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic request protocol implementation used for worker status requests.
 */
abstract class GetWorkersStatusRequestProtocol<REQ>
	implements ClientServerRequestProtocol<REQ, List<MasterMonitorTaskRecord>>
{

	public GetWorkersStatusRequestProtocol() {
		super();
	}

	@Override
	public final void writeResponse(List<MasterMonitorTaskRecord> resp, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
		throws IOException
	{
		// A false flag alone encodes null; for an empty list the flag is true and the count is 0,
		// which reads back as an empty list.
		out.writeBoolean(resp != null);
		if (resp != null) {
			out.writeInt(resp.size());
			for (MasterMonitorTaskRecord record : resp) {
				emitter.emitMasterMonitorTaskRecord(out, record);
			}
		}
	}

	@Override
	public final List<MasterMonitorTaskRecord> readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi)
		throws IOException
	{
		boolean notNull = in.readBoolean();
		if (notNull) {
			int result_size = in.readInt();
			// The count sizes the list up front; a negative count makes the ArrayList constructor
			// throw IllegalArgumentException.
			List<MasterMonitorTaskRecord> result = new ArrayList<MasterMonitorTaskRecord>(result_size);
			for (int i = 0; i < result_size; i++) {
				MasterMonitorTaskRecord record = resolver.resolveMasterMonitorTaskRecord(in);
				result.add(record);
			}
			return result;
		} else {
			return null;
		}
	}

}
