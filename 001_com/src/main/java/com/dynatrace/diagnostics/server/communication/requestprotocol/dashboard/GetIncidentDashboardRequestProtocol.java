/*
 * Requests the dashboard for one incident. The request is a GetIncidentDashboardRequestData
 * holding a profile id, an incident UUID and two flags, written and read in that fixed order. The
 * response is an IncidentDashboardMessage, sent as the enum name of its message type, then the
 * dashboard name, then a presence flag. Only when that flag is true does the DashboardConfig
 * follow as a stateful object. readResponse starts from a message built with null arguments and
 * fills it from the stream.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.protocol.IncidentDashboardMessage;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.UUID;

/**
 * Request protocol for incident dashboards
 *
 *
 */
public class GetIncidentDashboardRequestProtocol implements ClientServerRequestProtocol<GetIncidentDashboardRequestProtocol.GetIncidentDashboardRequestData, IncidentDashboardMessage> {

	/**
	 * A mutable holder that readRequest fills field by field. writeRequest passes its fields to
	 * the emitter and output exactly as they are set.
	 */
	public static class GetIncidentDashboardRequestData {
		
		/** the system-profile-name */
		public String systemProfileID;
		
		/** the UUID of the incident for which a dashboard is to be retrieved */
		public UUID incidentID;
		
		public boolean isStored;
		
		public boolean useDefaultDashboard;
		
	}
	
	@Override
	public int getRequestCode() {
		return 0x0579;
	}

	@Override
	public void writeRequest(GetIncidentDashboardRequestData request, DataOutputInterface output,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		emitter.emitString(output, request.systemProfileID);
		emitter.emitUUID(output, request.incidentID);
		// The two booleans follow the string and UUID, isStored first. readRequest reads them in
		// the same order, so swapping either pair on one side only would exchange the flags.
		output.writeBoolean(request.isStored);
		output.writeBoolean(request.useDefaultDashboard);
	}

	@Override
	public GetIncidentDashboardRequestData readRequest(DataInputInterface input, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		GetIncidentDashboardRequestData requestData = new GetIncidentDashboardRequestData();
		requestData.systemProfileID = resolver.resolveString(input);
		requestData.incidentID = resolver.resolveUUID(input);
		requestData.isStored = input.readBoolean();
		requestData.useDefaultDashboard = input.readBoolean();
		return requestData;
	}

	@Override
	public void writeResponse(IncidentDashboardMessage response, DataOutputInterface output,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The message type travels as its enum constant name and is restored with valueOf. A name
		// the reading side's enum does not contain makes valueOf throw IllegalArgumentException.
		DataIOUtil.writeString(output, response.getMessageType().name());
		DataIOUtil.writeString(output, response.getDashboardName());
		
		// serialize the dashboard object itself if the message carries one
		DashboardConfig dashboardConfig = response.getDashboardConfig();
		// The flag tells the reader whether a config follows. For example, a null config produces
		// two strings and then false, with no config bytes after them.
		boolean hasConfig = (dashboardConfig != null);
		output.writeBoolean(hasConfig);
		if (hasConfig) {
			emitter.emitStatefulObject(output, dashboardConfig);
		}
	}

	@Override
	public IncidentDashboardMessage readResponse(DataInputInterface input, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		// Type and name are set from the stream right below. The dashboard config is set only when
		// the presence flag read afterwards is true.
		final IncidentDashboardMessage dashboardMessage = new IncidentDashboardMessage(null, null);
		dashboardMessage.setMessageType(IncidentDashboardMessage.MessageType.valueOf(DataIOUtil.readString(input)));
		dashboardMessage.setDashboardName(DataIOUtil.readString(input));
		
		// read the dashboard object if one was sent
		boolean hasConfig = input.readBoolean();
		if (hasConfig) {
			// Unlike the list protocol, this code uses the object returned by
			// resolveStatefulObject as the config.
			final DashboardConfig dashboardConfig = resolver.resolveStatefulObject(input, new DashboardConfig());
			dashboardMessage.setDashboardConfig(dashboardConfig);
		}
		return dashboardMessage;
	}

}
