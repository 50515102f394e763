package com.dynatrace.diagnostics.communication.tcp.broadcast;

/**
 * The answer to a {@link BroadcastMessageWithResponse}.
 *
 * @param <ResponseType> the type of the value
 */
public interface BroadcastResponseMessage<ResponseType> extends BroadcastMessage {

	/**
	 * @return the id of the message this answers
	 */
	long getAsyncMessageId();

	ResponseType getValue();
}
