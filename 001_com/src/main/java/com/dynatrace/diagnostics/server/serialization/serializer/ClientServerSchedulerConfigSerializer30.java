/*
 * Serializes SchedulerConfig using the format of the global scheduler-config serializer it
 * extends. It differs only in the configuration instance it creates, which is built with the
 * constructor argument false. newInstance returns the same serializer type for another protocol
 * version, keeping both type parameters.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.serializer.GlobalSchedulerConfigSerializer30;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.modern.Version;

public class ClientServerSchedulerConfigSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends GlobalSchedulerConfigSerializer30<EmitterType, ResolverType> {
	
	/**
	 * Each call returns a new instance, so callers never share one SchedulerConfig object.
	 */
	protected SchedulerConfig createSchedulerConfig() {
		return new SchedulerConfig(false);
	}

	public ClientServerSchedulerConfigSerializer30(Version version) {
		super(version);
	}

	@Override
	public DefaultSerializer<SchedulerConfig, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSchedulerConfigSerializer30<EmitterType, ResolverType>(version);
	}
}
