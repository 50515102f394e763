/*
 * Encodes and decodes an explain plan request and its response between client and server.
 * writeRequest emits the request info and readRequest resolves it. writeResponse emits the
 * response info and readResponse resolves it. All four methods leave the field layout to the
 * emitter and resolver, so each write and read pair must use matching emit and resolve calls.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.collector.dbagent;

import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanRequestInfo;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanResponseInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetExplainPlanRequestProtocol implements ClientServerRequestProtocol<GetExplainPlanRequestInfo, GetExplainPlanResponseInfo>{

	@Override
	public int getRequestCode() {
		return 2002;
	}

	@Override
	public GetExplainPlanRequestInfo readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveGetExplainPlanRequestInfo(dataInput);
	}

	@Override
	public void writeResponse(GetExplainPlanResponseInfo getExplainPlanResponseInfo, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// A null response is skipped entirely. No marker or bytes are written, so the output for
		// this response stays empty.
		if(getExplainPlanResponseInfo == null) {
			//do nothing
		} else {
			// A non-null response is emitted as a whole. The emitter owns the field order that
			// resolveGetExplainPlanResponseInfo reads back in readResponse.
			emitter.emitGetExplainPlanResponseInfo(dataOutput, getExplainPlanResponseInfo);
		}
	}

	@Override
	public GetExplainPlanResponseInfo readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		return resolver.resolveGetExplainPlanResponseInfo(dataInput);
	}

	@Override
	public void writeRequest(GetExplainPlanRequestInfo getExplainPlanRequestInfo, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		emitter.emitGetExplainPlanRequestInfo(dataOutput, getExplainPlanRequestInfo);
	}

}
