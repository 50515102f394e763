package com.dynatrace.diagnostics.sdk.communication.broadcast;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastMessage;
import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastProtocol;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.core.Request;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.sdk.io.DataOutput;

import java.io.IOException;
import java.util.List;

/**
 * Sends a batch of broadcast messages to one session in one request: the number of messages,
 * then each message's type and its data as the session's broadcast protocol writes it. The
 * receiving {@link BroadcastServiceListener} answers with true once it has read them all.
 */
public class MultiMessageBroadcastRequest implements Request<Boolean> {

	private final List<BroadcastMessage> messages;
	private final BroadcastProtocol<?, ?> protocol;

	public MultiMessageBroadcastRequest(List<BroadcastMessage> messages, BroadcastProtocol<?, ?> protocol) {
		this.messages = messages;
		this.protocol = protocol;
	}

	@Override
	public Boolean executeRequestResponse(Connection connection) throws IOException {
		DataOutput output = connection.getDataOutput();
		@SuppressWarnings("unchecked")
		BroadcastProtocol<Object, ?> writer = (BroadcastProtocol<Object, ?>) protocol;
		CachedSerializersWrapper<?, ?> serializers = CachedSerializersWrapper.get(connection);
		Object emitter = serializers == null || serializers.cachedSerializers == null ? null : serializers.cachedSerializers.getEmitter();
		output.writeInt(messages.size());
		for (BroadcastMessage message : messages) {
			output.writeInt(message.getType());
			writer.serialize(emitter, output, message);
		}
		output.flush();
		return connection.getDataInput().readBoolean();
	}
}
