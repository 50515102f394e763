/*
 * Builds the plugin environment an action plugin runs in, either from an incident rule's action
 * config or directly from a plugin instance config, and adds the incidents and system profile name
 * the action receives. The rule-action path converts the rule action into a plugin instance config
 * before handing it to the parent environment and keeps the rule action for later lookup; the
 * other path leaves it null. Incidents start as an empty list and can be replaced as a whole
 * through the setter.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginPropertyInstanceConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.pdk.ActionEnvironment;
import com.dynatrace.diagnostics.pdk.Incident;
import com.dynatrace.diagnostics.pdk.PluginEnvironment;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.scheduling.TaskFeedbackInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Action Environment for version 3.0+: the incidents an action runs for, in the system profile
 * they were raised in.
 */
public class ActionEnvironment30Impl extends PluginEnvironment30Impl implements ActionEnvironment {

	private final RuleActionConfig ruleActionConfig;
	private final String systemProfileName;
	private List<Incident> incidents = new ArrayList<Incident>();
	private ServerAccessWarrant serverAccess;

	/**
	 * An action of an incident rule: it runs with the rule action's plugin, user and properties.
	 */
	public ActionEnvironment30Impl(final PluginEnvironment.Host host, final RuleActionConfig ruleActionConfig, final PluginTypeConfig pluginConfig,
			final boolean passwordsEncrypted, final TaskFeedbackInterface taskFeedbackInterface, final String systemProfileName) {
		// The conversion runs as a static helper inside the super call because no statement may
		// come before super in a constructor.
		super(host, toInstanceConfig(ruleActionConfig), pluginConfig, passwordsEncrypted, taskFeedbackInterface);
		this.ruleActionConfig = ruleActionConfig;
		this.systemProfileName = systemProfileName;
	}

	public ActionEnvironment30Impl(final PluginEnvironment.Host host, final PluginInstanceConfig pluginInstanceConfig, final PluginTypeConfig pluginConfig,
			final boolean passwordsEncrypted, final TaskFeedbackInterface taskFeedbackInterface, final String systemProfileName) {
		super(host, pluginInstanceConfig, pluginConfig, passwordsEncrypted, taskFeedbackInterface);
		this.ruleActionConfig = null;
		this.systemProfileName = systemProfileName;
	}

	/**
	 * Copies the key, role key, role type and user from the rule action, and adds a clone of each
	 * property config in place of the rule's own objects. A null rule action gives a null instance
	 * config, which is then passed on to the parent constructor.
	 */
	private static PluginInstanceConfig toInstanceConfig(final RuleActionConfig ruleActionConfig) {
		if (ruleActionConfig == null) {
			return null;
		}
		PluginInstanceConfig instanceConfig = new PluginInstanceConfig(ruleActionConfig.getKey(), ruleActionConfig.getRoleKey(), ruleActionConfig.getRoleType());
		instanceConfig.setUser(ruleActionConfig.getUser());
		// A rule action without property configs yields an instance config with no properties
		// added.
		if (ruleActionConfig.getPluginPropertyConfigs() != null) {
			for (PluginPropertyInstanceConfig property : ruleActionConfig.getPluginPropertyConfigs()) {
				instanceConfig.addPluginPropertyConfig(property.clone());
			}
		}
		return instanceConfig;
	}

	/**
	 * @return the rule action this environment was made from, or null for a try run
	 */
	public RuleActionConfig getRuleActionConfig() {
		return ruleActionConfig;
	}

	@Override
	public List<Incident> getIncidents() {
		return incidents;
	}

	/**
	 * Replaces the list itself, and getIncidents returns whatever list was set, without copying
	 * it.
	 */
	public void setIncidents(final List<Incident> incidents) {
		this.incidents = incidents;
	}

	@Override
	public String getSystemProfileName() {
		return systemProfileName;
	}

	public void setServerAccess(final ServerAccessWarrant serverAccess) {
		this.serverAccess = serverAccess;
	}
}
