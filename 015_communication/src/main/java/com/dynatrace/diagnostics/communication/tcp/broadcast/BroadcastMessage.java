package com.dynatrace.diagnostics.communication.tcp.broadcast;

/**
 * A message that is sent to many sessions; its type tells the receiving side's broadcast
 * protocol how to read it.
 */
public interface BroadcastMessage {

	int getType();
}
