/*
 * Fetches the fixpack change history; the request carries no data and the response is the
 * history's saved memento. The writer turns the history into a memento with saveState. The reader
 * rebuilds it by restoring that memento into a new, empty FixpackChangeHistory.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.fixpack;

import com.dynatrace.diagnostics.core.fixpack.FixpackChangeHistory;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol for retrieving Fixpack installation history.
 */
public class GetFixpackHistoryRequestProtocol implements ClientServerRequestProtocol<Void, FixpackChangeHistory> {

	@Override
	public int getRequestCode() {
		return 1902;
	}

	@Override
	public Void readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// Nothing is on the wire for this request, so no bytes are consumed and the handler
		// receives null.
		return null;
	}

	/**
	 * Writes zero bytes, matching readRequest, which reads none; any data added here would have to
	 * be read there too.
	 */
	@Override
	public void writeRequest(Void nothing, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progressInfo) throws IOException {}

	@Override
	public FixpackChangeHistory readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		MementoInterface memento = resolver.resolveMemento(dataInput);
		// The history must exist before restoreState can fill it from the memento read just above.
		FixpackChangeHistory history = new FixpackChangeHistory();
		history.restoreState(memento);
		return history;
	}

	@Override
	public void writeResponse(FixpackChangeHistory history, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitMemento(dataOutput, history.saveState());
	}
}
