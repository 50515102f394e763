/*
 * Extends Service with three per-request hooks that receive the connection in use; DefaultService
 * relays each to its registered ServiceListeners.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

public interface ManagedService extends Service {

    void notifyPreRequest(Connection connection) throws IOException;

    void notifyRequest(Connection connection, SessionRequestDetails sessionRequestDetails) throws IOException;

    void notifyPostRequest(Connection connection) throws IOException;

}
