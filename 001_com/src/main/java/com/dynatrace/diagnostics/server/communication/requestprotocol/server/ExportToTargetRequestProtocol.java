/*
 * Describes an export request. The client writes a session reference, a timeframe, the export type
 * as text and the target details. The server reads those four values back in the same order into a
 * new request data object. The response methods neither write nor read anything, so readResponse
 * returns null and any response passed to writeResponse is not sent.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.service.data.OnDemandAnalyticsStreamResponse;
import com.dynatrace.diagnostics.server.shared.request.ExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportToTargetRequestData;
import com.dynatrace.diagnostics.server.shared.request.ExportType;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class ExportToTargetRequestProtocol implements ClientServerRequestProtocol<ExportToTargetRequestData, OnDemandAnalyticsStreamResponse> {

	@Override
	public int getRequestCode() {
		return 2010;
	}

	@Override
	public void writeRequest(ExportToTargetRequestData data, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		// The wire order is session reference, timeframe, export type text, target details.
		// readRequest resolves them in exactly this order, so inserting or reordering a field
		// requires changing both methods.
		clientServerEmitterInterface.emitSessionReference(dataOutputInterface, data.getSessionReference());
		clientServerEmitterInterface.emitLocationIndependentTimeframe(dataOutputInterface, data.getTimeFrame());
		// The enum is sent as its toString text, which readRequest passes to ExportType.valueOf.
		// The round trip works only while toString returns the constant name, as the default enum
		// toString does.
		clientServerEmitterInterface.emitString(dataOutputInterface, data.getExportType().toString());
		clientServerEmitterInterface.emitExportTargetDetails(dataOutputInterface, data.getTargetData());
	}

	@Override
	public ExportToTargetRequestData readRequest(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface, ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		SessionReference sessionReference = clientServerResolverInterface.resolveSessionReference(dataInputInterface);
		LocationIndependentTimeframe timeFrame = clientServerResolverInterface.resolveLocationIndependentTimeframe(dataInputInterface);
		// valueOf throws IllegalArgumentException when the received text names no ExportType
		// constant, for example when the two sides disagree on the set of constants. It throws
		// NullPointerException when the resolved string is null.
		ExportType exportType = ExportType.valueOf(clientServerResolverInterface.resolveString(dataInputInterface));
		ExportTargetDetails targetData = clientServerResolverInterface.resolveExportTargetDetails(dataInputInterface);
		return new ExportToTargetRequestData(sessionReference, timeFrame, exportType, targetData);
	}

	/**
	 * Writes nothing for the response; readResponse reads nothing and returns null to match.
	 */
	@Override
	public void writeResponse(OnDemandAnalyticsStreamResponse response, DataOutputInterface dataOutputInterface,
			ClientServerEmitterInterface clientServerEmitterInterface, ClientServerRequestHandlerContext clientServerResolverInterface) throws IOException {
	}

	@Override
	public OnDemandAnalyticsStreamResponse readResponse(DataInputInterface dataInputInterface,
			ClientServerResolverInterface clientServerResolverInterface, ProgressInfoInterface progressInfoInterface) throws IOException {
		return null;
	}

}
