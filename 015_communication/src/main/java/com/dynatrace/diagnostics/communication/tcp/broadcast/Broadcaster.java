package com.dynatrace.diagnostics.communication.tcp.broadcast;

import com.dynatrace.diagnostics.communication.tcp.session.Session;

import java.util.Collection;
import java.util.concurrent.Future;

/**
 * Sends broadcast messages to sessions and pairs answers with the messages that asked for them.
 */
public interface Broadcaster {

	void broadcast(BroadcastMessage message, Collection<Session> sessions);

	/**
	 * @return one future per session, done when that session's answer arrived
	 */
	<ResponseType> Collection<Future<ResponseType>> broadcast(BroadcastMessageWithResponse<ResponseType> message, Collection<Session> sessions);

	/**
	 * @return false if no message waits for this answer (any more)
	 */
	<ResponseType> boolean broadcastResponseReceived(BroadcastResponseMessage<ResponseType> message, Session session);
}
