package com.dynatrace.diagnostics.core.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.server.protocol.BaseClientServerProtocolImpl;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class AgentGroupReferenceSerializer30Test {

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
	void profileWithAMeasureOfAllAgentsReadOverTheStreamPassesItsIntegrityCheck() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		String jvm = MetricGroupFactory.instance().createJvmMetricGroup().getKeyId();
		profile.getMeasureSubscription().add(new MeasureReference<>("Loaded Classes",
				new JmxMeasure(MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId("Loaded Classes", jvm))));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		connectionSerializers().getEmitter().emitApplicationConfig(output, profile);
		output.flush();
		ApplicationConfig read = connectionSerializers().getResolver().resolveApplicationConfig(
				new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));

		assertEquals(1, read.clone().getMeasureSubscription().size());
	}
}
