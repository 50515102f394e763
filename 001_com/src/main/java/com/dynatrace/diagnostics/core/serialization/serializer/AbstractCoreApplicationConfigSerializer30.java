/*
 * Writes a system profile configuration field by field to a data output and reads it back in the
 * same order, so serialize and deserialize must always change together. Strings, UUIDs and agent
 * group references go through the emitter or resolver; bytes, booleans, longs and counts go
 * straight to the stream. Each collection is written as an int count followed by its entries. The
 * abstract hooks run at fixed points: one profile configuration per loop pass, then the measure
 * subscription last.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Serializer of the core part of a system profile configuration 3.0: name, description, technology
 * types, capture and disabled flags, revision (timestamp and original revision), agent groups,
 * profile configurations (each with its active flag) and last the measure subscription.
 * Subclasses create the object, write the profile configurations and the measure subscription of
 * their own types, and add their own fields after these.
 */
public abstract class AbstractCoreApplicationConfigSerializer30<T extends CoreApplicationConfig<P>, P extends CoreApplicationProfileConfig, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface, EmitContext, ResolveContext>
		extends AbstractSerializer<T, T, EmitterType, ResolverType, EmitContext, ResolveContext> {

	public AbstractCoreApplicationConfigSerializer30(Version version) {
		super(version);
	}

	/** A new, empty configuration to read into. */
	protected abstract T createInstance();

	/**
	 * Must read exactly what serializeProfileConfig writes for one entry, since the next entry or
	 * the measure subscription starts right after it.
	 */
	protected abstract P deserializeProfileConfig(DataInputInterface in, ResolverType resolver) throws IOException;

	protected abstract void serializeProfileConfig(P profileConfig, DataOutputInterface out, EmitterType emitter) throws IOException;

	/** Reads the measure subscription into the configuration. */
	protected abstract void deserializeMeasureSubscription(T config, DataInputInterface in, ResolverType resolver, ResolveContext context) throws IOException;

	protected abstract void serializeMeasureSubscription(T config, DataOutputInterface out, EmitterType emitter, EmitContext context) throws IOException;

	@Override
	public void serialize(T config, DataOutputInterface out, EmitterType emitter, EmitContext context) throws IOException {
		emitter.emitString(out, config.getName());
		emitter.emitString(out, config.getDescription());
		out.writeByte(config.getTechnologyTypes());
		out.writeBoolean(config.isCapture());
		out.writeBoolean(config.isDisabled());
		// The timestamp travels as epoch milliseconds, and deserialize wraps it in a new Date, so
		// a value of 1000 comes back as one second after the epoch.
		out.writeLong(config.getTimestamp().getTime());
		emitter.emitUUID(out, config.getOriginalRevision());

		Collection<AgentGroupReference> agentGroups = config.getAgentGroups();
		// The count comes before the entries so the reader knows how many references to resolve;
		// an empty collection writes just 0.
		out.writeInt(agentGroups.size());
		for (AgentGroupReference agentGroup : agentGroups) {
			emitter.emitAgentGroupReference(out, agentGroup);
		}

		Collection<P> profileConfigs = config.getProfileConfigs();
		out.writeInt(profileConfigs.size());
		for (P profileConfig : profileConfigs) {
			serializeProfileConfig(profileConfig, out, emitter);
		}

		serializeMeasureSubscription(config, out, emitter, context);
	}

	@Override
	public T deserialize(DataInputInterface in, ResolverType resolver, ResolveContext context) throws IOException {
		// createInstance supplies the target, so the reader fills the subclass's own type; the
		// setters then follow the writing order field by field.
		T config = createInstance();
		config.setName(resolver.resolveString(in));
		config.setDescription(resolver.resolveString(in));
		config.setTechnologyTypes(in.readByte());
		config.setCapture(in.readBoolean());
		config.setDisabled(in.readBoolean());
		config.setTimestamp(new Date(in.readLong()));
		config.setOriginalRevision(resolver.resolveUUID(in));

		int agentGroupCount = in.readInt();
		for (int i = 0; i < agentGroupCount; i++) {
			config.addAgentGroup(resolver.resolveAgentGroupReference(in), false);
		}

		int profileCount = in.readInt();
		// Presized to the count read; the list is handed to the configuration whole, after the
		// loop.
		List<P> profileConfigs = new ArrayList<P>(profileCount);
		P activeProfileConfig = null;
		for (int i = 0; i < profileCount; i++) {
			P profileConfig = deserializeProfileConfig(in, resolver);
			profileConfigs.add(profileConfig);
			// If several entries report active, the last one read wins; if none do, null is set as
			// the active configuration.
			if (profileConfig.isActive()) {
				activeProfileConfig = profileConfig;
			}
		}
		config.setProfileConfigs(profileConfigs);
		config.setDeserializedActiveProfileConfig(activeProfileConfig);

		// Read last, matching its place in serialize; fields a subclass reads after this call
		// start where it stops.
		deserializeMeasureSubscription(config, in, resolver, context);
		return config;
	}
}
