/*
 * Serializes an ApplicationProfileConfig by delegating the field layout to
 * AbstractCoreApplicationProfileConfigSerializer30 and supplying the concrete class through
 * createInstance. Each direction calls debug with the same class after the base data. This keeps
 * reading and writing symmetric, whatever debug does with the stream.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.serializer.AbstractCoreApplicationProfileConfigSerializer30;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerApplicationProfileConfigSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
	extends AbstractCoreApplicationProfileConfigSerializer30<ApplicationProfileConfig, EmitterType, ResolverType> {

	public ClientServerApplicationProfileConfigSerializer30(Version version) {
		super(version);
	}
	
	/**
	 * Factory hook the base class uses to build the object for the name it has read.
	 */
	@Override
	protected ApplicationProfileConfig createInstance(String name) {
		return new ApplicationProfileConfig(name);
	}
	
	@Override
	public ApplicationProfileConfig deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		ApplicationProfileConfig data = super.deserialize(in, resolver);
		// This call sits at the same point as the debug call in serialize, after the base data, so
		// both sides handle the stream alike.
		debug(in, ApplicationProfileConfig.class);
		return data;
	}
	
	@Override
	public void serialize(ApplicationProfileConfig object, DataOutputInterface out, EmitterType emitter) throws IOException {
		super.serialize(object, out, emitter);
		debug(out, ApplicationProfileConfig.class);
	}
	
	/**
	 * Creates a serializer of the same type for the given stream version.
	 */
	@Override
	public DefaultSerializer<ApplicationProfileConfig, ? extends EmitterType, ? extends ResolverType> newInstance(Version streamVersion) {
		return new ClientServerApplicationProfileConfigSerializer30<EmitterType, ResolverType>(streamVersion);
	}

}
