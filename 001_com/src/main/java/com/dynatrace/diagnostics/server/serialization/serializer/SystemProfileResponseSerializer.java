/*
 * Writes and reads a SystemProfileResponse as two consecutive fields: the system profile, encoded
 * as an application config, and then the session reference. The emitter and resolver encode each
 * field. Deserialization fills an instance the caller supplies instead of creating one.
 * newInstance builds the same serializer for another serialization version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultNotInstantiatingSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.SystemProfileResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * This is the response serializer for SystemProfile data: it writes the system profile followed by its session reference.
 */
public class SystemProfileResponseSerializer < EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface > extends DefaultNotInstantiatingSerializer <SystemProfileResponse ,EmitterType,ResolverType>{

    public SystemProfileResponseSerializer(Version serializationVersion) {
        super(serializationVersion);
    }

    @Override
    public void serialize(SystemProfileResponse obj, DataOutputInterface doi, EmitterType csei) throws IOException {

        // The profile is written first because the stream carries no field markers, so the reader
        // can tell the fields apart only by their position.
        csei.emitApplicationConfig(doi, obj.getSystemProfile() );
        csei.emitSessionReference(doi, obj.getSessionReference());
	}

    @Override
    public DefaultNotInstantiatingSerializer<SystemProfileResponse, EmitterType, ResolverType> newInstance(Version serializerVersion) {
        return new SystemProfileResponseSerializer<EmitterType, ResolverType>(serializerVersion);
    }

    @Override
    public void deserialize(SystemProfileResponse obj, DataInputInterface data, ResolverType resolver) throws IOException {
        // Fields are resolved in exactly the order serialize emitted them; swapping these two
        // calls would read the session reference bytes as an application config.
        obj.setSystemProfile( resolver.resolveApplicationConfig( data ) );
        obj.setSessionReference(resolver.resolveSessionReference(data));
    }
}
