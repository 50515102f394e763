/*
 * An immutable snapshot of connection counts split into inbound, idle outbound and fetched
 * outbound, with derived outbound and overall totals. Every count must be zero or more.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

public class ConnectionManagerStatistics {

    private final int nrOfInboundConnections;
    private final int nrOfFetchedOutboundConnections;
    private final int nrOfIdleOutboundConnections;

    @SuppressWarnings("boxing")
	public ConnectionManagerStatistics(int nrOfInboundConnections, int nrOfIdleOutboundConnections, int nrOfFetchedOutboundConnections) {
        // Each count is checked on its own, and a negative value for any of them throws with the
        // same message.
        if (nrOfInboundConnections < 0) {
            throw new IllegalArgumentException("no. of connections must be >= 0");
        }
        if (nrOfIdleOutboundConnections < 0) {
            throw new IllegalArgumentException("no. of connections must be >= 0");
        }
        if (nrOfFetchedOutboundConnections < 0) {
            throw new IllegalArgumentException("no. of connections must be >= 0");
        }

        this.nrOfInboundConnections = nrOfInboundConnections;
        this.nrOfIdleOutboundConnections = nrOfIdleOutboundConnections;
        this.nrOfFetchedOutboundConnections = nrOfFetchedOutboundConnections;
    }

    public int getNrOfInboundConnections() {
        return nrOfInboundConnections;
    }

    public int getNrOfFetchedOutboundConnections() {
        return nrOfFetchedOutboundConnections;
    }

    public int getNrOfIdleOutboundConnections() {
        return nrOfIdleOutboundConnections;
    }

    public int getNrOfOutboundConnections() {
        // Outbound is fetched plus idle; for example, 1 fetched and 3 idle give 4.
        return getNrOfFetchedOutboundConnections() + getNrOfIdleOutboundConnections();
    }

    public int getNrOfConnections() {
        // For example, 2 inbound, 3 idle and 1 fetched give a total of 4 + 2 = 6.
        return this.getNrOfOutboundConnections() + this.getNrOfInboundConnections();
    }

    @Override
    public String toString() {
        // With the same numbers this prints the simple class name followed by "[inbound=2,
        // outbound(fetched)=1, outbound(idle)=3]".
        return getClass().getSimpleName() +
                " [inbound=" + nrOfInboundConnections +
                ", outbound(fetched)=" + nrOfFetchedOutboundConnections +
                ", outbound(idle)=" + nrOfIdleOutboundConnections + "]";
    }
}
