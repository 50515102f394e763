package com.dynatrace.diagnostics.server.protocol;

/**
 * Broadcast of the server's processed node counts per interval (current and maximum) under
 * MESSAGETYPE_MPS, with the agent count in its ServerClientBroadcastInfo.
 */
public class MpsBroadcastMessage extends ServerClientBroadcastMessage {

	private double processedNodeCountPerInterval;
	private double maxProcessedNodeCountPerInterval;

	public MpsBroadcastMessage() {
		super(ServerClientBroadcastProtocol.MESSAGETYPE_MPS);
	}

	public double getProcessedNodeCountPerInterval() {
		return processedNodeCountPerInterval;
	}

	public void setProcessedNodeCountPerInterval(final double processedNodeCountPerInterval) {
		this.processedNodeCountPerInterval = processedNodeCountPerInterval;
	}

	public double getMaxProcessedNodeCountPerInterval() {
		return maxProcessedNodeCountPerInterval;
	}

	public void setMaxProcessedNodeCountPerInterval(final double maxProcessedNodeCountPerInterval) {
		this.maxProcessedNodeCountPerInterval = maxProcessedNodeCountPerInterval;
	}
}
