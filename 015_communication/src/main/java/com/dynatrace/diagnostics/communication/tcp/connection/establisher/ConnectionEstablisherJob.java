package com.dynatrace.diagnostics.communication.tcp.connection.establisher;

import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;

import java.util.UUID;
import java.util.logging.Level;

/**
 * A batch of connections opened in one run. Parts added with add are tried in order, and the
 * results are reported together to the listener.
 */
public interface ConnectionEstablisherJob {

    void setListener(ConnectionEstablisherJobListener connectionEstablisherJobListener);

    void add(ConnectionConfig connectionConfig, UUID connectionKey, Direction direction, Priority priority, Durability durability);

    /**
     * Adds a part whose connection is fetched at low priority.
     */
    default void add(ConnectionConfig connectionConfig, UUID connectionKey, Direction direction, Durability durability) {
        add(connectionConfig, connectionKey, direction, Priority.Low, durability);
    }

    /**
     * @param maxRetries how often a part is tried again after a failed try (negative: until it
     *            connects or the job is cancelled)
     */
    void setMaxRetries(int maxRetries);

    /**
     * @param errorLogLevel the level at which a part that gave up logs its errors
     */
    void setErrorLogLevel(Level errorLogLevel);

    void setCancelable(Cancelable cancelable);

    /**
     * Cancelling also stops a run already in progress, and parts not yet tried are skipped.
     */
    void cancel();

    boolean isCanceled();

    boolean isAsync();

    UUID getKey();
}
