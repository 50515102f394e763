/*
 * Tracks which connection ids are open in each direction for a session and compares their counts
 * with min and max limits set once by configure. Counts are the sizes of two synchronized UUID
 * sets, so adding an id already present does not raise a count. canAddConnection and
 * canRemoveConnection apply the limits, with -1 as the max meaning no upper bound. Most methods
 * treat any direction other than Inbound as outbound; canRemoveConnection tests both directions
 * explicitly.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.core.Direction;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

public class DefaultSessionConnectionStatus implements SessionConnectionStatus {

    private int minNrOfInboundConnections;
    private int minNrOfOutboundConnections;
    private int maxNrOfInboundConnections;
    private int maxNrOfOutboundConnections;
    /**
     * When false, canAddConnection refuses every direction whatever the limits.
     */
    private boolean hasActiveConnector;

    private final Collection<UUID> inboundConnectionIds = Collections.synchronizedSet(new HashSet<UUID>(0));
    private final Collection<UUID> outboundConnectionIds = Collections.synchronizedSet(new HashSet<UUID>(0));

    /**
     * Written last in configure; being volatile, a thread that reads true also sees the limits
     * written before it.
     */
    private volatile boolean configured;

    /**
     * Allowed once; a second call throws IllegalStateException. Until then all limits are 0 and
     * hasActiveConnector is false. The limits are not checked against each other.
     */
    public void configure(int minNrOfInboundConnections, int minNrOfOutboundConnections, int maxNrOfInboundConnections, int maxNrOfOutboundConnections, boolean hasActiveConnector) {
        if (configured) {
            throw new IllegalStateException("already configured");
        }
        this.minNrOfInboundConnections = minNrOfInboundConnections;
        this.minNrOfOutboundConnections = minNrOfOutboundConnections;
        this.maxNrOfInboundConnections = maxNrOfInboundConnections;
        this.maxNrOfOutboundConnections = maxNrOfOutboundConnections;
        this.hasActiveConnector = hasActiveConnector;

        this.configured = true;
    }

    public boolean isConfigured() {
        return this.configured;
    }

    /**
     * Example: min inbound 1 and min outbound 2 with counts 1 and 2 give true; one outbound id
     * fewer gives false. Before configure both mins are 0, so this is true with no connections.
     */
    public boolean hasEnoughConnections() {
        return getNrOfInboundConnections() >= this.minNrOfInboundConnections && getNrOfOutboundConnections() >= this.minNrOfOutboundConnections;
    }

    /**
     * Requires a count strictly above the minimum: with min inbound 2, two inbound ids give false
     * and three give true.
     */
    public boolean canRemoveConnection(Direction direction) {
        return (direction == Direction.Inbound && getNrOfInboundConnections() > this.minNrOfInboundConnections) ||
               (direction == Direction.Outbound && getNrOfOutboundConnections() > this.minNrOfOutboundConnections);
    }

    /**
     * Example: max outbound 4 with 4 ids gives false and with 3 gives true; a max of -1 gives true
     * at any count.
     */
    public boolean canAddConnection(Direction direction) {
        boolean canAdd = false;

        if (hasActiveConnector) {
            if (direction == Direction.Inbound) {
                canAdd = (getMaxNrOfInboundConnections() == -1 || getNrOfInboundConnections() < getMaxNrOfInboundConnections());
            } else {
                canAdd = (getMaxNrOfOutboundConnections() == -1 || getNrOfOutboundConnections() < getMaxNrOfOutboundConnections());
            }
        }

        return canAdd;
    }


    public int getMinNrOfInboundConnections() {
        return this.minNrOfInboundConnections;
    }

    public int getMinNrOfOutboundConnections() {
        return this.minNrOfOutboundConnections;
    }

    public int getMaxNrOfInboundConnections() {
        return this.maxNrOfInboundConnections;
    }

    public int getMaxNrOfOutboundConnections() {
        return this.maxNrOfOutboundConnections;
    }

    public int getMaxNrOfConnections(Direction direction) {
        return direction == Direction.Inbound ? getMaxNrOfInboundConnections() : getMaxNrOfOutboundConnections();
    }

    public int getNrOfInboundConnections() {
        return this.inboundConnectionIds.size();
    }

    public int getNrOfOutboundConnections() {
        return this.outboundConnectionIds.size();
    }

    public int getNrOfConnections() {
        return getNrOfOutboundConnections() + getNrOfInboundConnections();
    }


    public boolean hasOutboundConnections() {
        return getNrOfOutboundConnections() > 0;
    }

    public void addInboundConnectionId(UUID inboundConnectionId) {
        this.inboundConnectionIds.add(inboundConnectionId);
    }

    public void addOutboundConnectionId(UUID outboundConnectionId) {
        this.outboundConnectionIds.add(outboundConnectionId);
    }

    public void removeInboundConnectionId(UUID inboundConnectionId) {
        this.inboundConnectionIds.remove(inboundConnectionId);
    }

    public void removeOutboundConnectionId(UUID outboundConnectionId) {
        this.outboundConnectionIds.remove(outboundConnectionId);
    }

    /**
     * Only forgets the ids; no connection is closed here.
     */
    public void removeAllOutboundConnections() {
        this.outboundConnectionIds.clear();
    }

    public void removeAllInboundConnections() {
        this.inboundConnectionIds.clear();
    }

    public void addConnectionId(Direction direction, UUID connectionId) {
        if (direction == Direction.Inbound) {
            this.inboundConnectionIds.add(connectionId);
        } else {
            this.outboundConnectionIds.add(connectionId);
        }
    }

    public void removeConnectionId(Direction direction, UUID connectionId) {
        if (direction == Direction.Inbound) {
            this.inboundConnectionIds.remove(connectionId);
        } else {
            this.outboundConnectionIds.remove(connectionId);
        }
    }
}
