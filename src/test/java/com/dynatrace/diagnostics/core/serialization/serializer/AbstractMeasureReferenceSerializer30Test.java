package com.dynatrace.diagnostics.core.serialization.serializer;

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
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractMeasureReferenceSerializer30Test {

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
	void profileReadOverTheStreamKeepsItsMeasuresMetricGroupAndAgent() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		String jvm = MetricGroupFactory.instance().createJvmMetricGroup().getKeyId();
		profile.getMeasureSubscription().add(new MeasureReference<>("Loaded Classes",
				new JmxMeasure(MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId("Loaded Classes", jvm))));
		profile.getMeasureSubscription().add(new MeasureReference<>("Unloaded Classes",
				new JmxMeasure(MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId("Unloaded Classes", jvm)), "shop-agent", "shop-host", ""));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		connectionSerializers().getEmitter().emitApplicationConfig(output, profile);
		output.flush();
		ApplicationConfig read = connectionSerializers().getResolver().resolveApplicationConfig(
				new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));

		List<String> measures = new ArrayList<String>();
		for (MeasureReferenceInterface<?> measure : read.getMeasureSubscription()) {
			measures.add(measure.getKeyId() + "|" + measure.getMetricKeyId() + "|" + measure.getMetricGroupKeyId() + "|"
					+ measure.getAgentName() + "|" + measure.getAgentHost());
		}
		measures.sort(null);
		assertEquals(List.of("Loaded Classes|Loaded Classes|" + jvm + "||", "Unloaded Classes|Unloaded Classes|" + jvm + "|shop-agent|shop-host"), measures);
	}
}
