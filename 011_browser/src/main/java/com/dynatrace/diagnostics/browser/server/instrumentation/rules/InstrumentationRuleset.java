/*
 * Groups script rules, keyed by script key, under an optional name and API string. A script key
 * leads to its script rule. A function key leads to the script rule for its script, then to a
 * function rule for that function, falling back to the script rule when none exists. serialize and
 * deserialize share one layout: name, api, script count, then each script record followed by its
 * function count and its function records.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation.rules;

import com.dynatrace.diagnostics.browser.server.metadata.MetaFunctionKey;
import com.dynatrace.diagnostics.browser.server.metadata.MetaScriptKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class InstrumentationRuleset {

	private final Map<MetaScriptKey,InstrumentationScriptRule>	scripts	= new HashMap<MetaScriptKey,InstrumentationScriptRule>();
	private String									name;
	private String									api;

	/**
	 * A rule whose key is already present replaces the old one, and the rule is given a
	 * back-reference to this ruleset.
	 */
	public void addScriptRule(InstrumentationScriptRule rule) {
		scripts.put(rule.getKey(), rule);
		rule.setRuleset(this);
	}

	public InstrumentationScriptRule match(MetaScriptKey key) {
		return scripts.get(key);
	}

	/**
	 * A function rule takes precedence over its script rule; when the key's script has no rule at
	 * all, null is returned.
	 */
	public InstrumentationRule match(MetaFunctionKey key) {
		InstrumentationScriptRule script = scripts.get(key.getScript());
		if (script != null) {
			InstrumentationRule function = script.getFunctionRule(key);
			if (function != null) {
				return function;
			} else {
				return script;
			}
		} else {
			return null;
		}
	}

	public void serialize(DataOutputStream output) throws IOException {
		// Null strings are written as empty because writeUTF cannot take null; deserialize turns
		// empty back into null, so an empty name also reads back as null.
		output.writeUTF(name == null ? "" : name);
		output.writeUTF(api == null ? "" : api);
		output.writeInt(scripts.size());
		for (InstrumentationScriptRule script : scripts.values()) {
			script.serialize(output);
			output.writeInt(script.getNumFunctionRules());
			for (InstrumentationFunctionRule function : script.getFunctionRules()) {
				function.serialize(output);
			}
		}
	}

	public static InstrumentationRuleset deserialize(DataInputStream input)
			throws IOException {
		InstrumentationRuleset ruleset = new InstrumentationRuleset();
		String name = input.readUTF();
		String api = input.readUTF();
		ruleset.name = name.isEmpty() ? null : name;
		ruleset.api = api.isEmpty() ? null : api;
		int numScripts = input.readInt();
		for (int i = 0; i < numScripts; i++) {
			InstrumentationScriptRule script = InstrumentationScriptRule
					.deserialize(input);
			ruleset.addScriptRule(script);
			int numFunctions = input.readInt();
			for (int j = 0; j < numFunctions; j++) {
				InstrumentationFunctionRule function = InstrumentationFunctionRule
						.deserialize(input, script);
				script.addFunctionRule(function);
			}
		}
		return ruleset;
	}

	public Collection<InstrumentationScriptRule> getScriptRules() {
		return scripts.values();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAPI() {
		return api;
	}

	public void setAPI(String api) {
		this.api = api;
	}

	public void remove(InstrumentationScriptRule rule) {
		scripts.remove(rule.getKey());
	}

}
