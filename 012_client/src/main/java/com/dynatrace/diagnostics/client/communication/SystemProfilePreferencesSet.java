package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Container which holds state of a system profile which is
 * loaded from the dtserver.
 *
 */
public class SystemProfilePreferencesSet
extends AbstractStatefulObject
{

	private ApplicationConfig applicationConfig = null;
	private List<Sensor> rulesets = null;
	private Collection<PluginTypeConfig> pluginTypeConfigs = null;
	private List<SessionReference> sessionReferences = null;

	public void setApplicationConfig(ApplicationConfig applicationConfig)
	{
		this.applicationConfig = applicationConfig;
	}
	
	public ApplicationConfig getApplicationConfig()
	{
		return this.applicationConfig;
	}
	
	public void setRulesets(List<Sensor> rulesets)
	{
		this.rulesets = rulesets;
	}
	
	public List<Sensor> getRulesets()
	{
		return this.rulesets;
	}
	
	/**
	 * @param pluginTypeConfigs defines all available plugin type configs on server
	 */
	public void setPluginTypeConfigs(Collection<PluginTypeConfig> pluginTypeConfigs) {
		this.pluginTypeConfigs = pluginTypeConfigs;
	}

	/**
	 * @param type gets the configured plugin type config for the given type
	 */
	public List<PluginTypeConfig> getPluginTypeConfigs(int type) {

		// extract all configured plugin type configs for type
		List<PluginTypeConfig> _typeConfigs = new ArrayList<PluginTypeConfig>();
		// setPluginTypeConfigs must have been called with a non-null collection first, otherwise
		// the loop throws.
		for (PluginTypeConfig _configuredPluginTypeConfig : pluginTypeConfigs) {
			// A config matches if it shares at least one bit with type. For example, combined 6 &
			// type 2 gives 2, so it is included; combined 6 & type 8 gives 0, so it is excluded. A
			// type of 0 always gives an empty list.
			if ((_configuredPluginTypeConfig.getCombinedType() & type) != 0) {
				_typeConfigs.add(_configuredPluginTypeConfig);
			}
		}
		// return all plugin type configs which may be empty.
		return _typeConfigs;
	}

	/**
	 * updates the internal list of sessions
	 * @param serverSessionMetaData
	 */
	public void setSessionReferences(List<SessionReference> serverSessionMetaData) {
		// Stored by reference; the caller's list is not copied.
		this.sessionReferences = serverSessionMetaData;
	}
	
	public List<SessionReference> getSessionReferences() {
		return sessionReferences;
	}

	/**
	 * Both memento methods throw, so this set must never be saved or restored through the memento
	 * cache.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// Not used in this class.
		throw new UnsupportedOperationException();
	}

	@Override
	public String getMementoTypeId() {
		return "systemprofilepreferences";
	}

	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// Not used in this class.
		throw new UnsupportedOperationException();
	}

}
