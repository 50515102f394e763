package com.dynatrace.diagnostics.communication.tcp.broadcast;

/**
 * A broadcast message of a fixed type.
 */
public abstract class AbstractBroadcastMessage implements BroadcastMessage {

	private final int type;

	protected AbstractBroadcastMessage(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}
}
