/*
 * Abstract base for the two steps of a portlet data request: a subclass supplies how a Connection
 * is obtained for a data communication within a timeout, and how a portlet response is produced
 * for a request over such a connection, both steps reporting through a progress info.
 */
package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.communication.DashboardDataCommunicationInterface;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;

public abstract class TaskHandler {

    public abstract PortletResponseInterface getResponse(DashboardDataCommunicationInterface dataCommunication, final Connection connection,
            ProgressInfoInterface progressInfo, PortletTypeInterface portletType, PortletRequestInterface request,
            PortletResponseInterface response);

    public abstract Connection getConnection(DashboardDataCommunicationInterface dataCommunication, long timeout, ProgressInfoInterface progressInfo);
}
