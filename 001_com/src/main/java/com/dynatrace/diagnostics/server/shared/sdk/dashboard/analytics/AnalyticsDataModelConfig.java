/*
 * Keeps one table configuration registered as a sub configuration of a diagnostics data model
 * config and carries it through memento save and restore. Every replacement goes through
 * setTableConfiguration, which unregisters the previous table before registering the new one, so
 * only the current table stays attached. saveState writes the table as a memento child, and
 * restoreValidatedState reads the "table" child back into the current table.
 */
package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsDataModelConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationProvider;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Base class for configurations of AnalyticsDataModels.
 * Extends DiagnosticsDataModelConfig by table sub configuration.
 *
 * @param <TDMT> data type of the table configuration
 */
@SerializedBy(value = "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class AnalyticsDataModelConfig<TDMT> extends DiagnosticsDataModelConfig  implements TableConfigurationProvider{
	
	/**
	 * The table configuration
	 */
	protected TableConfiguration<TDMT> tableConfiguration = null;
	
	/**
	 * Creates a config using the given table configuration, which is marked as not dirty.
	 */
	public AnalyticsDataModelConfig(TableConfiguration<TDMT> defaultConfiguration) {
		// The dirty flag is cleared before registration, so a freshly built default table does not
		// count as a pending change; a null default simply leaves no table registered.
		if (defaultConfiguration != null){
			defaultConfiguration.setDeepDirty(false);
		}
		setTableConfiguration(defaultConfiguration);
	}
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationProvider#getTableConfiguration()
	 */
	public TableConfiguration<TDMT> getTableConfiguration() {
		return tableConfiguration;
	}

	
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		super.restoreValidatedState(memento, cache);
		MementoInterface table = memento.getChild("table");
		if (table != null) {
			// The current table is passed as the restore target, and whatever the cache returns is
			// installed through the setter so the sub configuration registration follows the swap;
			// without a "table" child the current table is kept.
			setTableConfiguration(cache.restoreObjectState(table, tableConfiguration));
		}
	}
	
	public void setTableConfiguration(TableConfiguration<TDMT> config){
		if (tableConfiguration != null)
			removeSubConfig(tableConfiguration);

		tableConfiguration = config;
		if (tableConfiguration != null) {
			addSubConfig(tableConfiguration);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		cache.addMementoChild(memento, tableConfiguration);
	}
	
}
