/*
 * Extends the dashboard data access contract with two connection-bound operations. One runs a
 * portlet request on a specific connection with progress reporting. The other obtains a connection
 * within a maximum timeout while honouring a Cancelable.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardDataAccessInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;

public interface DashboardDataCommunicationInterface extends DashboardDataAccessInterface
{
	/**
	 * Takes both the request and a response object to be filled, as in DashboardDataAccessImpl.
	 */
	public abstract PortletResponseInterface handlePortletRequestOnConnection(Connection connection, ProgressInfoInterface rpie, PortletTypeInterface portletType, PortletRequestInterface req, PortletResponseInterface resp);

	Connection fetchConnection(long maxTimeout, Cancelable cancelabe);
}
