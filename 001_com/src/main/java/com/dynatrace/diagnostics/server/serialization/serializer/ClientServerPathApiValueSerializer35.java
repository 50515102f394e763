/*
 * Writes and reads a PathAPIValue as a fixed sequence: the API string through the emitter or
 * resolver, then the execution time as a double, the node count as an int and the MS API execution
 * time as a double. There are no optional parts or flags, so both directions must keep this exact
 * order and these types.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Client server path api value serializer
 */
public class ClientServerPathApiValueSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<PathAPIValue, EmitterType, ResolverType> {


	/**
	 * Instantiates a new client server path api value serializer
	 * @param version version
	 */
	public ClientServerPathApiValueSerializer35(Version version) {
		super(version);
	}

	@Override
	public void serialize(PathAPIValue object, DataOutputInterface doi, EmitterType emitter) throws IOException {
		// The field order here must match the reads in the in-place deserialize; swapping the
		// double and the int would misread every later field.
		emitter.emitString(doi, object.getApi());
		doi.writeDouble(object.getExecTime());
		doi.writeInt(object.getNodeCount());
		doi.writeDouble(object.getMSApiExecTime());
	}

	@Override
	public PathAPIValue deserialize(DataInputInterface dii, ResolverType resolver) throws IOException {
		// Creates a new PathAPIValue and fills it through the in-place overload.
		final PathAPIValue object = new PathAPIValue();
		deserialize(object, dii, resolver);
		return object;
	}

	@Override
	public void deserialize(PathAPIValue object, DataInputInterface dii, ResolverType resolver) throws IOException {
		object.setApi(resolver.resolveString(dii));
		object.setExecTime(dii.readDouble());
		object.setNodeCount(dii.readInt());
		object.setMSApiExecTime(dii.readDouble());
	}

	@Override
	public AbstractSerializer<PathAPIValue, PathAPIValue, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerPathApiValueSerializer35<>(version);
	}
}
