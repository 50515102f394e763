/*
 * Declares the connection bookkeeping of a session: it is configured with minimum and maximum
 * inbound and outbound counts, then reports current counts and whether connections may be added or
 * removed per Direction.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.core.Direction;

public interface SessionConnectionStatus {

	/**
	 * SessionHandshakeRequest calls this with the limits from the handshake and the connection
	 * manager's hasActiveConnector result.
	 */
	public void configure(int minNrOfInboundConnections, int minNrOfOutboundConnections, int maxNrOfInboundConnections, int maxNrOfOutboundConnections, boolean hasActiveConnector);

	public boolean isConfigured();

	public boolean hasEnoughConnections();

	public boolean canRemoveConnection(Direction direction);

    public boolean canAddConnection(Direction direction);

	public int getMinNrOfInboundConnections();

	public int getMinNrOfOutboundConnections();

	public int getMaxNrOfInboundConnections();

    public int getMaxNrOfOutboundConnections();

    public int getMaxNrOfConnections(Direction direction);

    public int getNrOfInboundConnections();

	public int getNrOfOutboundConnections();

    public int getNrOfConnections();

    public boolean hasOutboundConnections();

}
