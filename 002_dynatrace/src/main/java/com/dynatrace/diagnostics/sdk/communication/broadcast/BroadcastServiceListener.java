/*
 * Reads one batch of broadcast messages from a session request, acknowledges it and passes the
 * messages on for handling on the executor. The stream holds a message count, then for each
 * message an int type followed by whatever the session's broadcast protocol deserializes for that
 * type. The reply is a single true boolean, flushed before handling starts, so the sender does not
 * wait for the handling.
 */
package com.dynatrace.diagnostics.sdk.communication.broadcast;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastMessage;
import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastProtocol;
import com.dynatrace.diagnostics.communication.tcp.broadcast.Broadcaster;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.session.Service;
import com.dynatrace.diagnostics.communication.tcp.session.ServiceListenerAdapter;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionRequestDetails;
import com.dynatrace.diagnostics.core.serialization.CachedSerializersWrapper;
import com.dynatrace.diagnostics.sdk.io.DataInput;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Receives the batches a {@link MultiMessageBroadcastRequest} sends on the broadcast service of a
 * session: reads every message with the session's broadcast protocol, acknowledges the batch and
 * hands the messages to a {@link BroadcastRequestHandler} on the executor, so the sender does not
 * wait for their handling.
 */
public class BroadcastServiceListener extends ServiceListenerAdapter {

	private final ExecutorService executorService;
	private final Session session;
	private final Broadcaster broadcaster;

	public BroadcastServiceListener(ExecutorService executorService, Session session, Broadcaster broadcaster) {
		this.executorService = executorService;
		this.session = session;
		this.broadcaster = broadcaster;
	}

	@Override
	public void notifyRequest(Connection connection, SessionRequestDetails sessionRequestDetails, Service service) throws IOException {
		// The unchecked cast lets the protocol take the resolver as a plain Object, because its
		// resolver type is not known here.
		@SuppressWarnings("unchecked")
		BroadcastProtocol<?, Object> protocol = (BroadcastProtocol<?, Object>) session.getSessionCreationInformation().getBroadcastProtocol();
		CachedSerializersWrapper<?, ?> serializers = CachedSerializersWrapper.get(connection);
		// If the connection holds no cached serializers, the protocol gets a null resolver.
		Object resolver = serializers == null || serializers.cachedSerializers == null ? null : serializers.cachedSerializers.getResolver();
		DataInput input = connection.getDataInput();
		int count = input.readInt();
		// count comes straight from the stream and sizes the list; a count of zero yields an empty
		// batch that is still acknowledged and handed off.
		List<BroadcastMessage> messages = new ArrayList<BroadcastMessage>(count);
		for (int i = 0; i < count; i++) {
			int type = input.readInt();
			messages.add(protocol.deserialize(resolver, input, type));
		}
		// The acknowledgement is written only after every message is read, so a read failure
		// throws before any reply is sent.
		connection.getDataOutput().writeBoolean(true);
		connection.getDataOutput().flush();
		executorService.execute(new BroadcastRequestHandler(messages, session, broadcaster));
	}
}
