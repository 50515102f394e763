/*
 * Converts a custom tier configuration, a list of rules, to and from a stream: an int count
 * followed by five strings per rule, read back in the order they are written. Enum fields travel
 * as strings, the criterion by its internal name and the vendor type by its constant name. Both
 * sides must therefore map the same text to the same constant. newInstance rebinds to another
 * stream version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.customtiers.CustomTierConfig;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRule;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Writes the rule count, then per rule its group name, instance name, criterion (internal name),
 * pattern and vendor type (name).
 */
public class ClientServerCustomTierConfigSerializer63<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		DefaultSerializer<CustomTierConfig, EmitterType, ResolverType> {

	public ClientServerCustomTierConfigSerializer63(Version version) {
		super(version);
	}

	@Override
	public CustomTierConfig deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		CustomTierConfig config = new CustomTierConfig();
		// A count of zero yields a configuration with no rules; otherwise each rule is appended to
		// the list getRules returns.
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			CustomTierRule rule = new CustomTierRule();
			rule.setGroupName(resolver.resolveString(in));
			rule.setInstanceName(resolver.resolveString(in));
			rule.setCriterionType(CustomTierRule.CriterionType.fromInternalName(resolver.resolveString(in)));
			rule.setPattern(resolver.resolveString(in));
			// VendorType.valueOf throws IllegalArgumentException if the text matches no constant,
			// so a name unknown to the reader aborts the whole read.
			rule.setVendorType(CustomTierRule.VendorType.valueOf(resolver.resolveString(in)));
			config.getRules().add(rule);
		}
		return config;
	}

	@Override
	public void serialize(CustomTierConfig config, DataOutputInterface out, EmitterType emitter) throws IOException {
		out.writeInt(config.getRules().size());
		for (CustomTierRule rule : config.getRules()) {
			emitter.emitString(out, rule.getGroupName());
			emitter.emitString(out, rule.getInstanceName());
			// getInternalName and name are called with no null check, so each rule needs a
			// criterion and a vendor type set before it is serialized.
			emitter.emitString(out, rule.getCriterionType().getInternalName());
			emitter.emitString(out, rule.getPattern());
			emitter.emitString(out, rule.getVendorType().name());
		}
	}

	@Override
	public ClientServerCustomTierConfigSerializer63<EmitterType, ResolverType> newInstance(Version streamVersion) {
		return new ClientServerCustomTierConfigSerializer63<EmitterType, ResolverType>(streamVersion);
	}
}
