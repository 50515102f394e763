/*
 * Holds four final connection counts set once in the constructor and only read back through
 * getters; nothing here checks the values, so a minimum may exceed its maximum and each caller
 * interprets -1 itself.
 */
package com.dynatrace.diagnostics.communication.tcp.protocol;

/**
 * The connection limits of a session, in the order the pre-init handshake response carries them;
 * -1 means no limit or no minimum.
 */
public class MaximumConnections {

	private final int maxNrOfOutboundConnections;
	private final int maxNrOfInboundConnections;
	private final int minNrOfOutboundConnections;
	private final int minNrOfInboundConnections;

	/**
	 * Parameters run max outbound, max inbound, min outbound, min inbound; e.g. (4, 2, -1, 1)
	 * allows 4 outbound and 2 inbound, needs no outbound minimum and at least 1 inbound.
	 */
	public MaximumConnections(int maxNrOfOutboundConnections, int maxNrOfInboundConnections, int minNrOfOutboundConnections, int minNrOfInboundConnections) {
		this.maxNrOfOutboundConnections = maxNrOfOutboundConnections;
		this.maxNrOfInboundConnections = maxNrOfInboundConnections;
		this.minNrOfOutboundConnections = minNrOfOutboundConnections;
		this.minNrOfInboundConnections = minNrOfInboundConnections;
	}

	public int getMaxNrOfOutboundConnections() {
		return maxNrOfOutboundConnections;
	}

	public int getMaxNrOfInboundConnections() {
		return maxNrOfInboundConnections;
	}

	public int getMinNrOfOutboundConnections() {
		return minNrOfOutboundConnections;
	}

	public int getMinNrOfInboundConnections() {
		return minNrOfInboundConnections;
	}
}
