package com.dynatrace.diagnostics.sdk;

import java.util.Set;

import com.dynatrace.diagnostics.global.PluginTypeConfig;

/**
 * Hears when plug-in types and migrators come and go.
 */
public interface PluginConfigListener {

	void pluginConfigAdded(PluginTypeConfig newPluginTypeConfig, boolean lastOfItsKind);

	void pluginConfigRemoved(PluginTypeConfig oldPluginTypeConfig, boolean lastOfItsKind);

	void migratorAdded(Set<MigratiorExtension> migrators, boolean isNew);
}
