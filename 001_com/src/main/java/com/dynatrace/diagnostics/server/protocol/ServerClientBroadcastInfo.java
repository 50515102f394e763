/*
 * Immutable holder for an agent count, set once in the constructor.
 */
package com.dynatrace.diagnostics.server.protocol;

public class ServerClientBroadcastInfo {

	private final int nrOfAgents;

	public ServerClientBroadcastInfo(final int nrOfAgents) {
		this.nrOfAgents = nrOfAgents;
	}

	public int getNrOfAgents() {
		return nrOfAgents;
	}
}
