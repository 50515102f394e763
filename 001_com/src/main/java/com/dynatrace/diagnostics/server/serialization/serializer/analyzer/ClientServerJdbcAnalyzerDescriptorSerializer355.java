/*
 * Writes and reads a JDBC analyzer result descriptor as a total response time stat counter
 * followed by a long total transaction count. Unlike the record serializers, it extends
 * DefaultSerializer, takes no memory manager and writes no null marker. The object passed to
 * serialize therefore has to be non-null, since its getters are called directly.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.JdbcAnalyzerResultDescriptor;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerJdbcAnalyzerDescriptorSerializer355<EmitterType extends ClientServerEmitterInterface,
ResolverType extends ClientServerResolverInterface> extends
DefaultSerializer<JdbcAnalyzerResultDescriptor, EmitterType, ResolverType> {

	public ClientServerJdbcAnalyzerDescriptorSerializer355(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<JdbcAnalyzerResultDescriptor, JdbcAnalyzerResultDescriptor, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version otherVersion) {
		return new ClientServerJdbcAnalyzerDescriptorSerializer355<EmitterType, ResolverType>(otherVersion);
	}

	@Override
	public JdbcAnalyzerResultDescriptor deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		JdbcAnalyzerResultDescriptor descriptor = new JdbcAnalyzerResultDescriptor();
		// The resolver is handed the descriptor's own total response time counter instead of
		// returning a new one to set. This read matches the emitStatCounter call that serialize
		// makes first.
		resolver.resolveStatCounter(dataInput, descriptor.getTotalResponseTimeStatCounter());
		// The transaction count is a raw long written after the counter, so it is read second.
		descriptor.setTotalTransactionCount(dataInput.readLong());
		return descriptor;
	}

	@Override
	public void serialize(JdbcAnalyzerResultDescriptor objToSerialize, DataOutputInterface dataOutput,
			EmitterType emitter) throws IOException {
		emitter.emitStatCounter(dataOutput, objToSerialize.getTotalResponseTimeStatCounter());
		dataOutput.writeLong(objToSerialize.getTotalTransactionCount());
	}

}
