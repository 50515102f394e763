package com.dynatrace.diagnostics.core.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.server.protocol.BaseClientServerProtocolImpl;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractCoreApplicationConfigSerializer30Test {

	@TempDir
	File dir;

	/** The client/server serializers of one side of a connection, with the connection's caches. */
	@SuppressWarnings("unchecked")
	private static AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> connectionSerializers() {
		AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> serializers =
				(AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface>) ClientServerSerializationFactory.getInstance()
						.getCachedSerializerHandler(Version.current);
		for (SerializationCache<?, ?, ?> cache : BaseClientServerProtocolImpl.getClientServerCaches(null, Version.current)) {
			serializers.registerCache(cache);
		}
		return serializers;
	}

	@Test
	void profileReadOverTheStreamKeepsItsActiveConfigurationAndStoresToFile() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		profile.addAgentGroup(new AgentGroupReference("shop-servers", new AgentGroupConfig()), true);
		profile.setDescription("the shop");

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		connectionSerializers().getEmitter().emitApplicationConfig(output, profile);
		output.flush();
		ApplicationConfig read = connectionSerializers().getResolver().resolveApplicationConfig(
				new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));

		// as the server stores a profile the client saves
		File file = new File(dir, "shop.profile.xml");
		XMLConfig.storeApplicationConfig(read, file);
		assertEquals("the shop", XMLConfig.loadApplicationConfigFromFile(file).getDescription());
	}
}
