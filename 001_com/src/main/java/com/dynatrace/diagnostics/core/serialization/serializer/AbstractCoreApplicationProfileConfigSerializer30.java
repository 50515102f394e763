package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.List;

/**
 * Serializer of the core part of a profile configuration 3.0: name, active flag, then the agent
 * group settings, each as the agent group reference followed by the state of its settings.
 * Subclasses create the object of their own profile type.
 */
public abstract class AbstractCoreApplicationProfileConfigSerializer30<T extends CoreApplicationProfileConfig, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<T, EmitterType, ResolverType> {

	public AbstractCoreApplicationProfileConfigSerializer30(Version version) {
		super(version);
	}

	/** A new profile configuration of the given name to read into. */
	protected abstract T createInstance(String name);

	@Override
	public void serialize(T object, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitString(out, object.getName());
		out.writeBoolean(object.isActive());
		List<CoreApplicationProfileConfig.AgentGroupSettingsMapping> mappings = object.getAgentGroupSettingsMappings();
		out.writeInt(mappings.size());
		for (CoreApplicationProfileConfig.AgentGroupSettingsMapping mapping : mappings) {
			emitter.emitAgentGroupReference(out, mapping.getAgentGroup());
			emitter.emitStatefulObject(out, mapping.getSettingsConfig());
		}
	}

	@Override
	public T deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		T config = createInstance(resolver.resolveString(in));
		config.setActive(in.readBoolean());
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			AgentGroupReference agentGroup = resolver.resolveAgentGroupReference(in);
			AgentSettingsConfig settings = resolver.resolveStatefulObject(in, new AgentSettingsConfig());
			config.addAgentSettingsConfig(agentGroup, settings);
		}
		return config;
	}
}
