/*
 * Asks the server to check free session disk space. No request payload is sent, and the answer is
 * a violation reason that may be absent. Both request methods do nothing, so no request bytes are
 * written or read. The response carries the enum constant's name as a string, or null when there
 * is no reason. readResponse maps that name back to the constant with valueOf.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.core.datacenter.filestore.manager.DiskUsagePurgeResult.DiskspaceViolationReason;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class CheckFreeSessionDiskspaceRequestProtocol implements ClientServerRequestProtocol<Void, DiskspaceViolationReason> {

	@Override
	public int getRequestCode() {
		return 49;
	}

	@Override
	public Void readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo, ClientServerRequestHandlerContext context)
			throws IOException {
		// Nothing to read here
		return null;
	}

	@Override
	public void writeRequest(Void req, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface cancellationProgressInfo) throws IOException {
		// Nothing to write here
	}

	@Override
	public void writeResponse(DiskspaceViolationReason resp, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context)
			throws IOException {
		// A null reason is sent as a null string, and readResponse turns it back into null. For
		// example, no violation means null is written and null is returned.
		String name = null;
		if(resp != null)
			name = resp.name();
		csei.emitString(doi, name);
	}

	@Override
	public DiskspaceViolationReason readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		DiskspaceViolationReason retVal = null;
		String name = csri.resolveString(dii);
		if(name != null)
			retVal = DiskspaceViolationReason.valueOf(name);
		return retVal;
	}

}
