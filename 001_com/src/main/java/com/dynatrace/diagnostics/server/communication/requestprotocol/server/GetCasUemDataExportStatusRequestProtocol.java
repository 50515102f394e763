/*
 * Sends one string as the request and returns a CasUemDataExportStatus. The request string is
 * written and read with DataIOUtil on both sides. The status object is handed wholesale to the
 * emitter and resolver, so its layout is defined by their CasUemDataExportStatus methods. Each
 * write method pairs with the read method for the same direction, and no framing is added around
 * either payload.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.global.CasUemDataExportStatus;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetCasUemDataExportStatusRequestProtocol implements ClientServerRequestProtocol<String, CasUemDataExportStatus> {

	public int getRequestCode() {

		return 1870;
	}

	@Override
	public void writeRequest(final String requestInfo, final DataOutputInterface output_if,
	                         final ClientServerEmitterInterface emitter, final ProgressInfoInterface progressInfo) throws IOException {
		// The string goes through DataIOUtil rather than the emitter, so readRequest must use
		// DataIOUtil.readString to stay in step.
		DataIOUtil.writeString(output_if, requestInfo);
	}

	@Override
	public String readRequest(final DataInputInterface input_if,
	                          final ClientServerResolverInterface resolver, final ProgressInfoInterface progressInfo,
	                          final ClientServerRequestHandlerContext context) throws IOException {
		return DataIOUtil.readString(input_if);
	}

	@Override
	public void writeResponse(final CasUemDataExportStatus responseInfo, final DataOutputInterface output_if,
	                          final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context)
			throws IOException {
		// The whole status object is emitted in one call and read back by
		// resolveCasUemDataExportStatus, with nothing written before or after it.
		emitter.emitCasUemDataExportStatus(output_if, responseInfo);
	}

	@Override
	public CasUemDataExportStatus readResponse(DataInputInterface input_if, ClientServerResolverInterface resolver,
	                                           ProgressInfoInterface progressInfo) throws IOException {
		return resolver.resolveCasUemDataExportStatus(input_if);
	}

}
