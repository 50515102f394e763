/*
 * Binds a ServiceId to one ManagedSession: requests made through the service are forwarded to the
 * session tagged with this id, and the session's pre-request, request and post-request
 * notifications reach the service's listeners. Listener registration is copy-on-write under a
 * lock, so a notify loop iterates a list that no later add or remove changes. The three checked
 * executeRequest variants fail fast with NoConnectionsDueToInadequateSessionStateException while
 * the session is shutting down or forsaken; the OnConnection and muted variants forward without
 * that check.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.MutedRequest;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.communication.tcp.exception.NoConnectionsDueToInadequateSessionStateException;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DefaultService implements ManagedService {

    private final ServiceId id;
    /**
     * getAttributes hands out this live map, not a copy; it is a plain HashMap with no locking.
     */
    private final Map<Object, Object> attributes = new HashMap<Object, Object>(0);

    /**
     * Replaced on every add or remove and never changed in place afterwards; read only under
     * serviceListenersLock.
     */
    private Collection<ServiceListener> serviceListeners = new ArrayList<ServiceListener>(0);
    private final Object serviceListenersLock = new Object();
    private final ManagedSession session;

    /**
     * Throws IllegalArgumentException when either argument is null; the fields are assigned first,
     * but the exception means the object is never handed out.
     */
    public DefaultService(ServiceId serviceId, ManagedSession session) {
        this.id = serviceId;
        this.session = session;
        if (serviceId == null) {
            throw new IllegalArgumentException("sessionService must not be null");
        } else if (session == null) {
            throw new IllegalArgumentException("session must not be null");
        }
    }

    public boolean isAvailable() {
        // Available means exactly the Connected status; any other status, including reconnecting
        // ones, counts as unavailable.
        return session.getSessionStatus() == SessionStatus.Connected;
    }

    public Session getSession() {
        return this.session;
    }

    public ServiceId getId() {
        return id;
    }

    public Map<Object, Object> getAttributes() {
        return this.attributes;
    }

    /**
     * Returns the current list itself; this works as a snapshot because add and remove install a
     * new list instead of changing the one a caller may be iterating.
     */
    private Collection<ServiceListener> getServiceListenersShallowCopy() {
        synchronized (this.serviceListenersLock) {
            return this.serviceListeners;
        }
    }

    public void addServiceListener(ServiceListener serviceListener) {
        synchronized (this.serviceListenersLock) {
            // Copy, then add: a notify loop running over the old list never sees the change.
            // Duplicates are not filtered, so a listener added twice is notified twice.
            this.serviceListeners = new ArrayList<ServiceListener>(this.serviceListeners);
            this.serviceListeners.add(serviceListener);
        }
    }

    public void removeServiceListener(ServiceListener serviceListener) {
        synchronized (this.serviceListenersLock) {
            this.serviceListeners = new ArrayList<ServiceListener>(this.serviceListeners);
            // ArrayList.remove drops only the first equal entry; removing an absent listener still
            // swaps in an identical copy.
            this.serviceListeners.remove(serviceListener);
        }
    }

    /**
     * An IOException from one listener ends the loop, so later listeners are not notified and the
     * caller receives the exception.
     */
    public void notifyPreRequest(Connection connection) throws IOException {
        for (ServiceListener serviceListener : getServiceListenersShallowCopy()) {
            serviceListener.notifyPreRequest(connection, this);
        }
    }

    public void notifyRequest(Connection connection, SessionRequestDetails sessionRequestDetails) throws IOException {
        for (ServiceListener serviceListener : getServiceListenersShallowCopy()) {
            serviceListener.notifyRequest(connection, sessionRequestDetails, this);
        }
    }

    public void notifyPostRequest(Connection connection) throws IOException {
        for (ServiceListener serviceListener : getServiceListenersShallowCopy()) {
            serviceListener.notifyPostRequest(connection, this);
        }
    }

    public <R> R executeRequest(Request<R> request) throws IOException {
        // Checked before forwarding so a dying session rejects the request at once, carrying its
        // current status in the exception.
        if (session.isInShutdownOrForsaken()) {
            throw new NoConnectionsDueToInadequateSessionStateException(session.getSessionStatus());
        }

        return session.executeRequest(request, this.getId());
    }

    public <R> R executeRequest(Request<R> request, Cancelable fetchCancelable, long fetchTimeout) throws IOException {
        if (session.isInShutdownOrForsaken()) {
            throw new NoConnectionsDueToInadequateSessionStateException(session.getSessionStatus());
        }

        return session.executeRequest(request, this.getId(), fetchCancelable, fetchTimeout);
    }

    public <R> R executeRequest(Request<R> request, Cancelable fetchCancelable, long fetchTimeout, Priority priority) throws IOException {
        if (session.isInShutdownOrForsaken()) {
            throw new NoConnectionsDueToInadequateSessionStateException(session.getSessionStatus());
        }

        return session.executeRequest(request, this.getId(), fetchCancelable, fetchTimeout, priority);
    }

    /**
     * releaseConnection is passed on as the session's shareable argument.
     */
    public <R> R executeRequestOnConnection(Connection connection, Request<R> request, boolean releaseConnection) throws IOException {
        return session.executeRequestOnConnection(connection, request, this.getId(), releaseConnection);
    }

    /**
     * Muted requests skip the shutdown check and declare no IOException.
     */
    public <R> R executeMutedRequest(MutedRequest<R> request) {
        return session.executeMutedRequest(request, this.getId());
    }

    public <R> R executeMutedRequest(MutedRequest<R> request, Cancelable fetchCancelable, long fetchTimeout) {
        return session.executeMutedRequest(request, this.getId(), fetchCancelable, fetchTimeout);
    }

    public <R> R executeMutedRequestOnConnection(Connection connection, MutedRequest<R> request, boolean releaseConnection) {
        return session.executeMutedRequestOnConnection(connection, request, this.getId(), releaseConnection);
    }

}
