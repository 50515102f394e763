/*
 * Converts a client location to and from a stream as a location-type int followed by four strings:
 * continent, country, region and city. The filling deserialize reads them in that order into any
 * ClientLocationInterface, and the creating overload allocates a concrete ClientLocation and
 * delegates to it. Neither direction takes a context.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.ClientLocation;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer class for {@link ClientLocationInterface} instances.
 */
public class ClientServerClientLocationSerializer40<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<ClientLocationInterface, EmitterType, ResolverType>
{
	/**
	 * Constructor of class {@link ClientServerClientLocationSerializer40}
	 * @param currentVersion - the current version of the serializable objects
	 */
	public ClientServerClientLocationSerializer40(Version currentVersion) {
		super(currentVersion);
	}
	
	@Override
	public void serialize(ClientLocationInterface toSerialize, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		// The location type is stored through toValue and read back with LocationType.fromValue,
		// so the two mappings must agree for every type.
		dataOutput.writeInt(toSerialize.getType().toValue());
		emitter.emitString(dataOutput, toSerialize.getContinent());
		emitter.emitString(dataOutput, toSerialize.getCountry());
		emitter.emitString(dataOutput, toSerialize.getRegion());
		emitter.emitString(dataOutput, toSerialize.getCity());
	}

	@Override
	public void deserialize(ClientLocationInterface toFill, DataInputInterface dataInput, ResolverType resolver) throws IOException {
		toFill.setType(ClientLocationInterface.LocationType.fromValue(dataInput.readInt()));
		// The four strings are resolved in the exact order serialize emits them; swapping any two
		// would, for example, put a country into the continent field.
		toFill.setContinent(resolver.resolveString(dataInput));
		toFill.setCountry(resolver.resolveString(dataInput));
		toFill.setRegion(resolver.resolveString(dataInput));
		toFill.setCity(resolver.resolveString(dataInput));
	}

	@Override
	public ClientLocation deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		// The return type is narrowed to the concrete ClientLocation, so callers that need the
		// class rather than the interface can use the result directly.
		ClientLocation ret = new ClientLocation();
		deserialize(ret, dataInput, resolver);
		
		return ret;
	}

	@Override
	public AbstractSerializer<ClientLocationInterface, ClientLocationInterface, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version newVersion) {
		// Returns a serializer of the same class for newVersion; the version is its only
		// constructor input.
		return new ClientServerClientLocationSerializer40<EmitterType, ResolverType>(newVersion);
	}
}
