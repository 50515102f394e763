/*
 * Round-trips an ImageDataConfig through its saved state rather than field by field. serialize
 * captures the object's state with MementoBuilder.saveState and emits that memento. deserialize
 * resolves a memento from the stream and restores it into a config with
 * StatefulObjectBuilder.restoreState, either into an object the caller passes or into a new one.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.portlets.text.ImageDataConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.logging.Logger;

public class ClientServerImageDataConfigSerializer<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
		DefaultSerializer<ImageDataConfig, EmitterType, ResolverType> {
	private static final Logger logger = Logger.getLogger(ClientServerImageDataConfigSerializer.class.getName());

	/**
	 * Both deserialize overloads set this to the config they just filled, so it refers to the most
	 * recent result of this serializer instance.
	 */
	private ImageDataConfig lastConfig;

	public ClientServerImageDataConfigSerializer(final Version version) {
		super(version);
	}

	@Override
	public void deserialize(final ImageDataConfig config, final DataInputInterface dii, final ResolverType csri) throws IOException {
		StatefulObjectBuilder.restoreState(csri.resolveMemento(dii), config);
		lastConfig = config;
	}

	@Override
	public ImageDataConfig deserialize(final DataInputInterface dii, final ResolverType csri) throws IOException {
		// The new config is handed to the three-argument overload, which restores its state and
		// stores the same object in lastConfig again.
		lastConfig = new ImageDataConfig();
		deserialize(lastConfig, dii, csri);
		return lastConfig;
	}

	@Override
	public void serialize(final ImageDataConfig object, final DataOutputInterface doi, final EmitterType csei) throws IOException {
		csei.emitMemento(doi, MementoBuilder.saveState(object));
	}

	@Override
	public ClientServerImageDataConfigSerializer<EmitterType, ResolverType> newInstance(final Version version) {
		return new ClientServerImageDataConfigSerializer<EmitterType, ResolverType>(version);
	}
}
