/*
 * Converts platform information to and from a stream as three strings, read back in the order they
 * are written. The emitter and resolver decide how each string, including null, is encoded.
 * newInstance rebinds to another stream version with no other state.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.PlatformInformation;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializes {@link PlatformInformation}: operating system, its version and the architecture, as
 * strings in this order.
 */
public class ClientServerPlatformInformationSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
	extends DefaultSerializer<PlatformInformation, EmitterType, ResolverType> {

	public ClientServerPlatformInformationSerializer35(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<PlatformInformation, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerPlatformInformationSerializer35<>(version);
	}

	@Override
	public void serialize(PlatformInformation obj, DataOutputInterface doi, EmitterType emitter) throws IOException {
		// obj must not be null: no presence flag is written, and the getter call would throw
		// NullPointerException.
		emitter.emitString(doi, obj.getOperatingSystem());
		emitter.emitString(doi, obj.getOperatingSystemVersion());
		emitter.emitString(doi, obj.getArchitecture());
	}

	@Override
	public PlatformInformation deserialize(DataInputInterface dii, ResolverType resolver) throws IOException {
		// Values are read into locals in stream order before construction, so the constructor's
		// argument order does not affect the read order.
		String operatingSystem = resolver.resolveString(dii);
		String operatingSystemVersion = resolver.resolveString(dii);
		String architecture = resolver.resolveString(dii);
		return new PlatformInformation(operatingSystem, operatingSystemVersion, architecture);
	}
}
