package com.dynatrace.diagnostics.communication.tcp.connection.establisher;

import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;

import java.util.UUID;

/**
 * A batch of connections opened in one run. Parts added with add are tried in order, and the
 * results are reported together to the listener.
 */
public interface ConnectionEstablisherJob {

    void setListener(ConnectionEstablisherJobListener connectionEstablisherJobListener);

    void add(ConnectionConfig connectionConfig, UUID connectionKey, Direction direction, Priority priority, Durability durability);

    void setCancelable(Cancelable cancelable);

    /**
     * Cancelling also stops a run already in progress, and parts not yet tried are skipped.
     */
    void cancel();

    boolean isCanceled();

    boolean isAsync();

    UUID getKey();
}
