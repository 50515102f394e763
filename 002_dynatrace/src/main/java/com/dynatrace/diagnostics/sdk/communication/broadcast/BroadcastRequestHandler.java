/*
 * Walks a received batch of broadcast messages in list order and passes each response message to
 * the broadcaster, together with the session it came from; any other message is only logged at
 * FINE.
 */
package com.dynatrace.diagnostics.sdk.communication.broadcast;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastMessage;
import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastResponseMessage;
import com.dynatrace.diagnostics.communication.tcp.broadcast.Broadcaster;
import com.dynatrace.diagnostics.communication.tcp.session.Session;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles the messages of one received broadcast batch: each answer to a broadcast of this side
 * goes to the broadcaster that waits for it.
 */
public class BroadcastRequestHandler implements Runnable {

	private static final Logger logger = Logger.getLogger(BroadcastRequestHandler.class.getName());

	private final List<BroadcastMessage> messages;
	private final Session session;
	private final Broadcaster broadcaster;

	public BroadcastRequestHandler(List<BroadcastMessage> messages, Session session, Broadcaster broadcaster) {
		this.messages = messages;
		this.session = session;
		this.broadcaster = broadcaster;
	}

	@Override
	public void run() {
		for (BroadcastMessage message : messages) {
			// With a null broadcaster a response message also falls through to the else branch, so
			// it is logged but not delivered.
			if (message instanceof BroadcastResponseMessage && broadcaster != null) {
				broadcaster.broadcastResponseReceived((BroadcastResponseMessage<?>) message, session);
			} else if (logger.isLoggable(Level.FINE)) {
				// A null entry is logged with type null instead of failing on getType.
				logger.log(Level.FINE, "received broadcast message " + (message == null ? null : message.getType()) + " from " + session);
			}
		}
	}
}
