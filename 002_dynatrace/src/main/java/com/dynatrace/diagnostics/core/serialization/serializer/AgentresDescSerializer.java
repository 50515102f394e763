/*
 * Binds the shared update bundle layout to AgentResBundle. On read, it builds the bundle from the
 * version and a constant false. For formats before 6.1.0, it writes true as the extra boolean.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.bootstrap.AgentResBundle;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.util.modern.Version;

public class AgentresDescSerializer<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends AbstractUpdateBundleSerializer<AgentResBundle, EmitterType, ResolverType> {

	public AgentresDescSerializer(Version emulatedVersion) {
		super(emulatedVersion);
	}

	@Override
	AgentResBundle createBundle(String name, org.osgi.framework.Version version) {
		return new AgentResBundle(version, false);
	}

	@Override
	public AbstractSerializer<AgentResBundle, AgentResBundle, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new AgentresDescSerializer<EmitterType, ResolverType>(version);
	}

	@Override
	boolean legacyFlag() {
		// This value is written only when the emulated version is below 6.1.0, and the reader
		// discards it.
		return true;
	}
}
