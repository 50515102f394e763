package com.dynatrace.diagnostics.communication.tcp.broadcast;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Writes and reads broadcast messages by their type.
 *
 * @param <E> what writes the objects a message refers to
 * @param <R> what resolves them when reading
 */
public interface BroadcastProtocol<E, R> {

	/**
	 * @return an empty message of the type
	 */
	BroadcastMessage createBroadcastMessage(int messageType);

	void serialize(E emitter, DataOutputInterface output, BroadcastMessage message) throws IOException;

	BroadcastMessage deserialize(R resolver, DataInputInterface input, int messageType) throws IOException;
}
