/*
 * Rule for one script, identified by its script key, that also holds function rules keyed by
 * function key and a back-reference to the ruleset containing it. Its own record holds the key,
 * the name and the base rule data. The function rules are not part of that record; the ruleset
 * writes them right after it.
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

public class InstrumentationScriptRule extends InstrumentationRule {

	private InstrumentationRuleset					instrumentationRuleset;
	private final MetaScriptKey						key;
	private final Map<MetaFunctionKey,InstrumentationFunctionRule>	functions;
	private String										name;

	public InstrumentationScriptRule(MetaScriptKey key) {
		this.key = key;
		functions = new HashMap<MetaFunctionKey,InstrumentationFunctionRule>();
	}

	/**
	 * These constructors build the key from a byte array or from code text, then delegate to the
	 * key constructor.
	 */
	public InstrumentationScriptRule(byte[] sha1) {
		this(new MetaScriptKey(sha1));
	}

	public InstrumentationScriptRule(String code) {
		this(new MetaScriptKey(code));
	}

	public MetaScriptKey getKey() {
		return key;
	}

	public int getNumFunctionRules() {
		return functions.size();
	}

	public String getName() {
		return name;
	}

	public void addFunctionRule(InstrumentationFunctionRule function) {
		// A function rule with an equal key replaces the earlier one.
		functions.put(function.getKey(), function);
	}

	public InstrumentationRule getFunctionRule(MetaFunctionKey key) {
		return functions.get(key);
	}

	public Collection<InstrumentationFunctionRule> getFunctionRules() {
		return functions.values();
	}

	public void clearFunctionRules() {
		functions.clear();
	}

	public void serialize(DataOutputStream output) throws IOException {
		key.serialize(output);
		// name has no setter, so only deserialize sets it; null is written as empty and read back
		// as null.
		output.writeUTF(name == null ? "" : name);
		serializeRule(output);
	}

	public static InstrumentationScriptRule deserialize(DataInputStream input)
			throws IOException {
		MetaScriptKey key = MetaScriptKey.deserialize(input);
		InstrumentationScriptRule res = new InstrumentationScriptRule(key);
		String name = input.readUTF();
		res.name = name.isEmpty() ? null : name;
		res.deserializeRule(input);
		return res;
	}

	public void setRuleset(InstrumentationRuleset instrumentationRuleset) {
		this.instrumentationRuleset = instrumentationRuleset;
	}

	public InstrumentationRuleset getInstrumentationRuleset() {
		return instrumentationRuleset;
	}

}
