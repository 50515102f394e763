/*
 * Internal side of a session: beyond Session it lets the session layer set status and idle time,
 * fire lifecycle and connection notifications, add and fetch connections, and run requests tagged
 * with the calling service's ServiceId. DefaultService uses it by checking isInShutdownOrForsaken
 * and getSessionStatus and then forwarding each checked request with its own id.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation;
import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;

import java.io.IOException;

public interface ManagedSession extends Session {

    void setConnectionMaxIdleTime(long connectionMaxIdleTime);

    void setSessionStatus(SessionStatus sessionStatus);

    void notifyRequest(SessionRequestDetails sessionRequestDetails, Connection connection) throws IOException;

    void notifyCreatedButRemoteSideNotNotifiedYet();

    void notifyCreated();

    void notifyAboutToClose(boolean isRecreation);

    void notifyClosed(boolean isRecreation);

    void notifyConnectionAdded(Connection connection);

    void notifyConnectionRemoved(ConnectionCreationInformation connectionCreationInformation);

    void notifyPreRequest(ServiceId serviceId, Connection connection) throws IOException;

    void notifyPostRequest(ServiceId serviceId, Connection connection) throws IOException;

    /**
     * Returns the ConnectionCreationInformation for the requested direction, priority and
     * durability; the same type is what notifyConnectionRemoved receives.
     */
    ConnectionCreationInformation addConnection(Direction direction, Priority priority, Durability durability) throws IOException;

    /**
     * The fetch is bounded by a timeout in milliseconds, can be aborted through the Cancelable,
     * and is limited to the given maximum priority.
     */
    Connection getOutboundConnection(Priority maxPrioAllowed, Cancelable fetchCancelable, long timeoutInMs) throws IOException;

    <R> R executeRequest(Request<R> request, ServiceId serviceId) throws IOException;

    <R> R executeRequest(Request<R> request, ServiceId serviceId, Cancelable fetchCancelable, long fetchTimeout) throws IOException;

    /**
     * The connection is fetched up to the given priority.
     */
    <R> R executeRequest(Request<R> request, ServiceId serviceId, Cancelable fetchCancelable, long fetchTimeout, Priority priority) throws IOException;

    <R> R executeRequestOnConnection(Connection connection, Request<R> request, ServiceId serviceId, boolean shareable) throws IOException;

    <R> R executeMutedRequest(MutedRequest<R> mutedRequest, ServiceId serviceId);

    <R> R executeMutedRequest(MutedRequest<R> mutedRequest, ServiceId serviceId, Cancelable fetchCancelable, long fetchTimeout);

    <R> R executeMutedRequestOnConnection(Connection connection, MutedRequest<R> mutedRequest, ServiceId serviceId, boolean shareable);

    void notifySessionRecreated(Session oldSession, Session newSession);

    void close(boolean forReconnect) throws IOException;

}
