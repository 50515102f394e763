/*
 * Writes a scheduler configuration as its whole stateful state and reads it back into the
 * configuration that the createSchedulerConfig hook supplies, so both directions rely on the
 * stateful-object support of the emitter and resolver.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer of a scheduler configuration 3.0: the state of the configuration with all its
 * schedules, read into the configuration {@link #createSchedulerConfig()} gives.
 */
public abstract class GlobalSchedulerConfigSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<SchedulerConfig, EmitterType, ResolverType> {

	public GlobalSchedulerConfigSerializer30(Version version) {
		super(version);
	}

	/** A new, empty configuration to read into. */
	protected SchedulerConfig createSchedulerConfig() {
		// Subclasses may override this to read into a configuration of their own type; deserialize
		// fills whatever it returns, so a fresh object for each call keeps separate reads apart.
		return new SchedulerConfig();
	}

	@Override
	public void serialize(SchedulerConfig object, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitStatefulObject(out, object);
	}

	@Override
	public SchedulerConfig deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		return resolver.resolveStatefulObject(in, createSchedulerConfig());
	}
}
