package com.dynatrace.diagnostics.global.customtiers;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom tier rules of a system profile, in the order they are tried.
 */
public class CustomTierConfig {

	private final List<CustomTierRule> rules = new ArrayList<CustomTierRule>();

	public CustomTierConfig() {
	}

	public CustomTierConfig(List<CustomTierRule> rules) {
		this.rules.addAll(rules);
	}

	public List<CustomTierRule> getRules() {
		return rules;
	}
}
