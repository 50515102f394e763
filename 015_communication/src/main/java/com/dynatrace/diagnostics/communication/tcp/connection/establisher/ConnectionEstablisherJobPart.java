/*
 * Immutable holder of everything one connection attempt needs: config, connection key, direction,
 * priority and durability. A job keeps one part per add call and later passes these values
 * unchanged to ActiveConnector.connect, in that order, for each try of the part.
 */
package com.dynatrace.diagnostics.communication.tcp.connection.establisher;

import com.dynatrace.diagnostics.communication.tcp.connection.Durability;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;

import java.util.UUID;

/**
 * Package-private; in the shown code, parts are only created by
 * DefaultConnectionEstablisherJob.add.
 */
class ConnectionEstablisherJobPart {

    private final ConnectionConfig connectionConfig;
    private final UUID connectionKey;
    private final Direction direction;
    private final Priority priority;
    private final Durability durability;

    /**
     * Values are stored exactly as given, and none is checked for null here, so a null only shows
     * up later when the part is connected.
     */
    ConnectionEstablisherJobPart(final ConnectionConfig connectionConfig, final UUID connectionKey, final Direction direction, final Priority priority, final Durability durability) {
        this.connectionConfig = connectionConfig;
        this.connectionKey = connectionKey;
        this.direction = direction;
        this.priority = priority;
        this.durability = durability;
    }

    public ConnectionConfig getConnectionConfig() {
        return connectionConfig;
    }

    public UUID getConnectionKey() {
        return connectionKey;
    }

    public Direction getDirection() {
        return direction;
    }

    public Priority getPriority() {
        return priority;
    }

    public Durability getDurability() {
        return durability;
    }
}
