/*
 * Round-trips one analyzer result through the client-server analyzer result serializer built for a
 * 6.1 release peer, writing into an in-memory byte stream and reading it back from the same bytes.
 * Both directions take their emitter and resolver from the shared connection serializers, so the
 * write and the read use the same encoding setup. The assertions check that the cache state, the
 * valid-data percentage and the server timestamp all survive the trip.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface.AnalysisCacheResultState;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerResult;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class ClientServerAnalyzerResultSerializer30Test {

	@Test
	void aPeerBefore62ReadsTheCacheStateAndTheFieldsAfterIt() throws IOException {
		DefaultAnalyzerResult result = new DefaultAnalyzerResult(AnalyzerType.api);
		// A cache state and percentage other than the defaults are set, so a reader that dropped
		// or misread them fails the assertions instead of passing on defaults.
		result.setAnalysisCacheResultInfo(AnalysisCacheResultState.AC_USED, 40f);
		result.setServerTimestamp(1234L);

		ClientServerAnalyzerResultSerializer30<ClientServerEmitterInterface, ClientServerResolverInterface> serializer =
				new ClientServerAnalyzerResultSerializer30<>(Version.version_6_1_0_release);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		serializer.serialize(result, new DataOutputStreamWrapper(new DataOutputStream(bytes)), ClientServerStreams.connectionSerializers().getEmitter(),
				AbstractSerializer.NO_CONTEXT);
		// The written bytes are copied out with toByteArray, so reading starts at their first
		// byte; the read side gets null as context where the write side got
		// AbstractSerializer.NO_CONTEXT.
		AnalyzerResultInterface read = serializer.deserialize(new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))),
				ClientServerStreams.connectionSerializers().getResolver(), null);

		assertEquals(AnalysisCacheResultState.AC_USED, read.getAnalysisCacheResultState());
		assertEquals(40f, read.getAnalysisCacheValidDataPercentage());
		// The cast reaches getServerTimestamp through DefaultAnalyzerResult, the class the result
		// was built as.
		assertEquals(1234L, ((DefaultAnalyzerResult) read).getServerTimestamp());
	}
}
