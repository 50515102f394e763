/*
 * Sends a template rename as two strings, old name then new name, with an empty response.
 * readRequest must resolve the strings in the order writeRequest emits them, or the two names
 * would come back swapped. After reading, readRequest starts progress at 100 units. writeResponse
 * sends nothing and readResponse returns null.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class RenameTemplateRequestProtocol implements ClientServerRequestProtocol<RenameTemplateRequest, Void> {

	@Override
	public void writeRequest(RenameTemplateRequest requestInfo, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface pii) throws IOException {
		csei.emitString(doi, requestInfo.oldName);
		csei.emitString(doi, requestInfo.newName);
	}

	@Override
	public RenameTemplateRequest readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface pii, ClientServerRequestHandlerContext csi) throws IOException {
		String oldName = csri.resolveString(dii);
		String newName = csri.resolveString(dii);
		
		pii.startProgress(100);
		return new RenameTemplateRequest(oldName, newName);
	}

	@Override
	public void writeResponse(Void responseInfo, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext csi) throws IOException {
	}

	@Override
	public Void readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface pii) throws IOException {
		// The Void response has no payload, so null is the only possible result.
		return null;
	}

	@Override
	public int getRequestCode() {
		return 73;
	}
}
