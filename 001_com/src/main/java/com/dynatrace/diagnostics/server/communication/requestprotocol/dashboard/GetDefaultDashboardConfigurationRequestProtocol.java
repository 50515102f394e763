/*
 * Fetches the list of default dashboard configurations. The request carries no payload. The
 * response is a count followed by that many DashboardConfig entries, each sent as a stateful
 * object. readResponse rebuilds the list by creating one fresh DashboardConfig per entry and
 * letting the resolver fill it, so the entries keep the order in which the server wrote them.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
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
 * Request-protocol class that handles a request for default dashboard configuration
 * objects. The server will respond to this request with an array list of known
 * configuration instances.
 *
 */
public class GetDefaultDashboardConfigurationRequestProtocol implements ClientServerRequestProtocol<Void, List<DashboardConfig>> {

	@Override
	public int getRequestCode() {
		return 0x000E;
	}


	@Override
	public void writeRequest(Void request, DataOutputInterface output, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progressInfo) throws IOException {
		// no request arguments
	}
	
	@Override
	public Void readRequest(DataInputInterface input, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// writeRequest puts nothing on the stream, so nothing is read, and the handler receives
		// null as the request.
		return null;
	}

	@Override
	public void writeResponse(List<DashboardConfig> response, DataOutputInterface output,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// A null list and an empty list produce the same wire form, a zero count. The reader
		// therefore gets an empty list rather than null in both cases.
		if (response != null) {
			output.writeInt(response.size());
			for (DashboardConfig config : response) {
				emitter.emitStatefulObject(output, config);
			}
		} else {
			// emit zero
			output.writeInt(0);
		}
	}
	

	@Override
	public List<DashboardConfig> readResponse(DataInputInterface input, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		// read the size
		int size = input.readInt();
		// The list is pre-sized with the count that was read. For example, a count of 3 makes the
		// loop resolve three configs, in the order they were emitted.
		ArrayList<DashboardConfig> returnList = new ArrayList<DashboardConfig>(size);
		for (int i = 0; i < size; i++) {
			// Each entry needs its own new instance, because the resolver's return value is
			// ignored and the passed object itself is filled.
			DashboardConfig config = new DashboardConfig();
			resolver.resolveStatefulObject(input, config);
			returnList.add(config);
		}
		return returnList;
	}

}
