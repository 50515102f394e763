/*
 * Keeps a process-wide list of rulesets that is loaded from the server configuration when the
 * class initializes and written back by save. Lookups walk the rulesets in insertion order and
 * return the first match. The addRule methods and addRules create rules or update them in place.
 * The list is a synchronized list, so iteration takes its lock explicitly, and hasRules lets
 * lookups skip the lock until some ruleset exists. Changes are persisted only by addRules and by
 * explicit calls to save.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation.rules;

import com.dynatrace.diagnostics.browser.server.ServerConfiguration;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunctionKey;
import com.dynatrace.diagnostics.browser.server.metadata.MetaScriptKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstrumentationRulesetManager {

	private static final Logger log = Logger.getLogger(InstrumentationRulesetManager.class.getName());

	private static List<InstrumentationRuleset>	rulesets;

	/**
	 * Set to true whenever a ruleset is added and never reset, so lookups return null without
	 * locking while nothing has been loaded or added.
	 */
	private volatile static boolean hasRules=false;
	
	static {
		rulesets = Collections.synchronizedList(new ArrayList<InstrumentationRuleset>());
		restore();
	}

	public static InstrumentationScriptRule match(MetaScriptKey key) {
		if (hasRules) {
			// Iterating a synchronized list requires holding the list's own lock; otherwise
			// concurrent adds could throw ConcurrentModificationException mid-loop.
			synchronized (rulesets) {
				for (InstrumentationRuleset ruleset : rulesets) {
					InstrumentationScriptRule rule = ruleset.match(key);
					if (rule != null) {
						return rule;
					}
				}
			}
		}
		return null;
	}

	public static InstrumentationRule match(MetaFunctionKey key) {
		if (hasRules) {
			synchronized (rulesets) {
				for (InstrumentationRuleset ruleset : rulesets) {
					InstrumentationRule rule = ruleset.match(key);
					if (rule != null) {
						return rule;
					}
				}
			}
		}
		return null;
	}

	/**
	 * An existing rule only gets its Api replaced; a new rule is enabled and placed in a ruleset
	 * of its own.
	 */
	public static void addRule(MetaScriptKey key, Api api) {
		InstrumentationScriptRule rule = match(key);
		if (rule == null) {
			// no matching rule yet: create a new ruleset holding it
			InstrumentationRuleset ruleset = new InstrumentationRuleset();
			rule = new InstrumentationScriptRule(key);
			rule.setEnabled(true);
			ruleset.addScriptRule(rule);
			rulesets.add(ruleset);
			hasRules=true;
		}
		rule.setApi(api);
	}

	public static void addRule(MetaScriptKey key, boolean enabled) {
		InstrumentationScriptRule rule = match(key);
		if (rule == null) {
			// no matching rule yet: create a new ruleset holding it
			InstrumentationRuleset ruleset = new InstrumentationRuleset();
			rule = new InstrumentationScriptRule(key);
			ruleset.addScriptRule(rule);
			rulesets.add(ruleset);
			hasRules=true;
		} else {
			// Dropping the function rules makes the script-level flag govern every function of the
			// script, since function lookups then fall back to the script rule.
			rule.clearFunctionRules();
		}
		rule.setEnabled(enabled);
	}

	public static void addRules(List<MetaFunction> functions, boolean isEnabled) {
		// Created lazily, so every function in this call that has no matching rule shares one new
		// ruleset, and no ruleset is added when every function already matches.
		InstrumentationRuleset ruleset = null;
		for (MetaFunction function : functions) {
			InstrumentationRule rule = match(function);
			if (rule == null) {
				// create new function rule for script rule from this key
				InstrumentationFunctionRule functionRule = new InstrumentationFunctionRule(
						function.createKey());
				functionRule.setEnabled(isEnabled);
				// create a new script rule for this function rule
				InstrumentationScriptRule scriptRule = new InstrumentationScriptRule(
						function.getScript().createKey());
				scriptRule.addFunctionRule(functionRule);
				scriptRule.setEnabled(true);
				if (ruleset == null) {
					ruleset = new InstrumentationRuleset();
					rulesets.add(ruleset);
					hasRules=true;
				}
				ruleset.addScriptRule(scriptRule);
			} else if (rule instanceof InstrumentationScriptRule) {
				// create new function rule for script rule from this key
				InstrumentationFunctionRule functionRule = new InstrumentationFunctionRule(
						function.createKey());
				functionRule.setEnabled(isEnabled);
				InstrumentationScriptRule scriptRule = (InstrumentationScriptRule)rule;
				scriptRule.addFunctionRule(functionRule);
			} else if (rule instanceof InstrumentationFunctionRule) {
				// An existing function rule only has its enabled flag updated.
				rule.setEnabled(isEnabled);
			}
		}
		save();
	}

	public static void save() {
		// Writes an int count followed by each ruleset, which is the layout restore reads back;
		// any exception is logged, not thrown.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			synchronized (rulesets) {
				out.writeInt(rulesets.size());
				for (InstrumentationRuleset ruleset : rulesets) {
					ruleset.serialize(out);
				}
			}
			ServerConfiguration config = ServerConfiguration.load();
			config.setInstrumentationRules(bytes.toByteArray());
			config.store();
		}catch(Exception e) {
			log.log(Level.SEVERE, "An unhandled exception occured: " + e.getMessage(), e);
		}
	}

	private static void restore() {
		try {
			byte[] instrumentationRules = ServerConfiguration.load().getInstrumentationRules();
			// nothing stored yet
			if(instrumentationRules != null){
				ByteArrayInputStream bytes = new ByteArrayInputStream(instrumentationRules);
				DataInputStream input = new DataInputStream(bytes);
				// Reads the layout that save writes; if a record fails, the rulesets read before
				// it stay in the list and the error is only logged.
				int numRulesets = input.readInt();
				for (int i = 0; i < numRulesets; i++) {
					InstrumentationRuleset ruleset = InstrumentationRuleset.deserialize(input);
					rulesets.add(ruleset);
					hasRules=true;
				}
			}
		}catch(Exception e) {
			log.log(Level.SEVERE, "An unhandled exception occured: " + e.getMessage(), e);
		}
	}

}
