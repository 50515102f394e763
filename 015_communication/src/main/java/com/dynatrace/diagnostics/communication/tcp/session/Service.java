/*
 * Declares a service that a Session offers under a ServiceId, with an availability flag, an
 * attribute map and its own listeners. Requests run either without a given connection, optionally
 * with a cancel check period and a Priority, or on a connection the caller passes in.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;

import java.io.IOException;
import java.util.Map;

/**
 * A Service and its Session point at each other: getSession gives the owner, and
 * Session.getService looks a service up by its ServiceId.
 */
public interface Service {

    public Session getSession();

    public ServiceId getId();

    public boolean isAvailable();

    public Map<Object, Object> getAttributes();

    public void addServiceListener(ServiceListener serviceListener);

    public void removeServiceListener(ServiceListener serviceListener);

    public <R> R executeRequest(Request<R> request) throws IOException;

    public <R> R executeRequest(Request<R> request, Cancelable cancelable, long cancelCheckPeriod) throws IOException;

    public <R> R executeRequest(Request<R> request, Cancelable cancelable, long cancelCheckPeriod, Priority priority) throws IOException;

    public <R> R executeRequestOnConnection(Connection connection, Request<R> request, boolean releaseConnection) throws IOException;

    /**
     * Unlike executeRequest, the muted variants declare no IOException, so callers get no checked
     * I/O failure from them.
     */
    public <R> R executeMutedRequest(MutedRequest<R> request);

    public <R> R executeMutedRequest(MutedRequest<R> request, Cancelable cancelable, long cancelCheckPeriod);

    public <R> R executeMutedRequestOnConnection(Connection connection, MutedRequest<R> request, boolean releaseConnection);

}
