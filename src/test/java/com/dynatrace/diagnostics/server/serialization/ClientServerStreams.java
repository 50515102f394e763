package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.server.protocol.BaseClientServerProtocolImpl;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Test support: the client/server stream as the two sides of a connection write and read it. */
public final class ClientServerStreams {

	private ClientServerStreams() {
	}

	/** The client/server serializers of one side of a connection, with the connection's caches. */
	@SuppressWarnings("unchecked")
	public static AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> connectionSerializers() {
		AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> serializers =
				(AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface>) ClientServerSerializationFactory.getInstance()
						.getCachedSerializerHandler(Version.current);
		for (SerializationCache<?, ?, ?> cache : BaseClientServerProtocolImpl.getClientServerCaches(null, Version.current)) {
			serializers.registerCache(cache);
		}
		return serializers;
	}

	/** The system profile written by one side of a connection, as the other side reads it. */
	public static ApplicationConfig readOverTheStream(ApplicationConfig profile) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		connectionSerializers().getEmitter().emitApplicationConfig(output, profile);
		output.flush();
		return connectionSerializers().getResolver().resolveApplicationConfig(
				new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}
}
