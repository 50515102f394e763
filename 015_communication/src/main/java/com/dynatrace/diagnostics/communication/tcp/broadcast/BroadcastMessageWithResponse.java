package com.dynatrace.diagnostics.communication.tcp.broadcast;

/**
 * A broadcast message that each receiving side answers with a {@link BroadcastResponseMessage}
 * carrying the same message id.
 *
 * @param <ResponseType> the type of the answer's value
 */
public interface BroadcastMessageWithResponse<ResponseType> extends BroadcastMessage {

	/**
	 * @return the id that pairs this message with its answers
	 */
	long getAsyncMessageId();
}
