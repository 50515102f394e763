/*
 * Default TaskHandler that forwards both the connection fetch and the request itself to the job's
 * dashboard communication object.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.communication.DashboardDataCommunicationInterface;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;

public class PortletWorkerTask extends TaskHandler
{
	@Override
	public PortletResponseInterface getResponse(DashboardDataCommunicationInterface dashboardDataCommunication,
	                               Connection connection,
	                               ProgressInfoInterface progressInfo,
	                               PortletTypeInterface portletType,
	                               PortletRequestInterface portletRequest,
	                               PortletResponseInterface portletResponse)
	{
		// Sends the request on the connection the job already holds and returns what the
		// communication layer gives back; the job then marks it Complete if it is still Unknown.
		return dashboardDataCommunication.handlePortletRequestOnConnection(connection, progressInfo, portletType, portletRequest, portletResponse);
	}

	@Override
	public Connection getConnection(DashboardDataCommunicationInterface dashboardDataCommunication,
	                                long timeout,
	                                ProgressInfoInterface progressInfo)
	{
		// The job passes 60000 ms as timeout and treats a null return as no connection available.
		return dashboardDataCommunication.fetchConnection(timeout, progressInfo);
	}
}
