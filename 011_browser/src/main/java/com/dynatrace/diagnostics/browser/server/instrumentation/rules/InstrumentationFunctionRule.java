/*
 * Rule for one function, stored as its function key followed by the enabled flag and optional Api
 * written by the base rule; the ruleset reads these records right after the script rule they
 * belong to.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation.rules;

import com.dynatrace.diagnostics.browser.server.metadata.MetaFunctionKey;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class InstrumentationFunctionRule extends InstrumentationRule {

	private final MetaFunctionKey		key;

	public InstrumentationFunctionRule(MetaFunctionKey key) {
		this.key = key;
	}

	public MetaFunctionKey getKey() {
		return key;
	}

	public void serialize(DataOutputStream output) throws IOException {
		key.serialize(output);
		serializeRule(output);
	}

	public static InstrumentationFunctionRule deserialize(
			DataInputStream input, InstrumentationScriptRule script)
			throws IOException {
		// The owning script rule's key is passed to the key reader, so the script record has to be
		// read before its function records.
		MetaFunctionKey key = MetaFunctionKey.deserialize(input, script.getKey());
		InstrumentationFunctionRule res = new InstrumentationFunctionRule(key);
		res.deserializeRule(input);
		return res;
	}

}
