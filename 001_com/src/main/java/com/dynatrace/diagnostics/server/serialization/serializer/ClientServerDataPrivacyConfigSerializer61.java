/*
 * Converts data privacy settings to and from a stream, with null allowed: a leading boolean says
 * whether a configuration follows, then three booleans in a fixed order. deserialize mirrors
 * serialize step by step, so adding a field means changing both at the same position. newInstance
 * rebinds to another stream version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.DataPrivacyConfig;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * A profile's data privacy settings travel as a presence flag and, when present, the three flags
 * its memento keeps: IP masking, do not track, user action masking.
 */
public class ClientServerDataPrivacyConfigSerializer61<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends DefaultSerializer<DataPrivacyConfig, EmitterType, ResolverType> {

	public ClientServerDataPrivacyConfigSerializer61(Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public DefaultSerializer<DataPrivacyConfig, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerDataPrivacyConfigSerializer61<EmitterType, ResolverType>(version);
	}

	@Override
	public DataPrivacyConfig deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		// A false flag means null was written and nothing else follows for this object.
		if (!input.readBoolean()) {
			return null;
		}
		DataPrivacyConfig config = new DataPrivacyConfig();
		// Each boolean is positional, so swapping two reads would assign one flag's value to
		// another setting.
		config.setIPMasking(input.readBoolean());
		config.setDoNotTrack(input.readBoolean());
		config.setUserActionMasking(input.readBoolean());
		return config;
	}

	@Override
	public void serialize(DataPrivacyConfig config, DataOutputInterface output, EmitterType emitter) throws IOException {
		// The flag is written even for null, so the reader always consumes at least one boolean.
		output.writeBoolean(config != null);
		if (config != null) {
			output.writeBoolean(config.getIPMasking());
			output.writeBoolean(config.getDoNotTrack());
			output.writeBoolean(config.getUserActionMasking());
		}
	}
}
