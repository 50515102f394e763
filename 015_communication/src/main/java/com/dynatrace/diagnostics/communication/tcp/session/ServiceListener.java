/*
 * Callback interface that a Service notifies for a request in three stages, before, during and
 * after, each given the connection and the service.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

public interface ServiceListener {

    public void notifyPreRequest(Connection connection, Service service);

    /**
     * Only this callback may throw IOException, and it alone also gets the session request
     * details.
     */
    public void notifyRequest(Connection connection, SessionRequestDetails sessionRequestDetails, Service service) throws IOException;

    public void notifyPostRequest(Connection connection, Service service);

}
