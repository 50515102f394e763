package com.dynatrace.diagnostics.pdk;

import java.util.Collection;

/**
 * The environment of an action: the incidents the action is executed for.
 */
public interface ActionEnvironment extends PluginEnvironment {

	Collection<Incident> getIncidents();

	String getSystemProfileName();
}
