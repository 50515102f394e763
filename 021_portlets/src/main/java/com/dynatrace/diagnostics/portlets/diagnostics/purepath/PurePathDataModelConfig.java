/*
 * Holds the three table layouts of the PurePath portlet: the main path table kept by the base
 * class, plus a node table and a tree table that are created in the constructor and attached as
 * sub-configurations. The private setters keep the sub-configuration list in step with the two
 * fields. saveState writes the three configurations as memento children in a fixed order.
 * restoreValidatedState reads the "table" children back by position, and only when exactly three
 * are present.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;

/**
 * Data model configuration for the dynaTrace PurePath portlet.
 */
public class PurePathDataModelConfig extends AnalyticsDataModelConfig<PathInfo> {

	private PureNodeTableConfig pureNodeTableConfig = null;
	private PureTreeTableConfig pureTreeTableConfig = null;
	
	/**
	 * The constructor.
	 * 
	 * @param tableConfiguration table configuration of the main table
	 */
	public PurePathDataModelConfig(TableConfiguration<PathInfo> tableConfiguration) {
		
		super(tableConfiguration);
		setPureNodeTableConfig(new PureNodeTableConfig());
		setPureTreeTableConfig(new PureTreeTableConfig());
		// Resets the deep dirty flag after both sub-configurations are attached, so a freshly
		// built config starts out clean.
		setDeepDirty(false);
	}

	/**
	 * Detaches the old config before storing the new one, so the base never tracks a replaced
	 * config alongside its successor; passing null simply detaches the current one.
	 */
	private void setPureNodeTableConfig(PureNodeTableConfig newTableConfiguration) {

		if (pureNodeTableConfig != null) {
			removeSubConfig(pureNodeTableConfig);
		}
		pureNodeTableConfig = newTableConfiguration;
		if (newTableConfiguration != null) {
			addSubConfig(newTableConfiguration);
		}
	}
	
	private void setPureTreeTableConfig(PureTreeTableConfig newTableConfiguration) {

		if (pureTreeTableConfig != null) {
			removeSubConfig(pureTreeTableConfig);
		}
		pureTreeTableConfig = newTableConfiguration;
		if (newTableConfiguration != null) {
			addSubConfig(newTableConfiguration);
		}
	}	
	
	public PureNodeTableConfig getPureNodeTableConfig() {
		
		return pureNodeTableConfig;
	}
	
	public PureTreeTableConfig getPureTreeTableConfig() {
		
		return pureTreeTableConfig;
	}
	
	public PurePathTableConfig getPurePathTableConfig() {
		
		// The cast assumes the table configuration given to the constructor is a
		// PurePathTableConfig; any other type fails here with a ClassCastException.
		return (PurePathTableConfig)getTableConfiguration();
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		
		MementoInterface[] tableConfigMementos = memento.getChildren("table");
		
		// Index 0 is the main table, 1 the node table and 2 the tree table, matching the write
		// order in saveState; any other count leaves all three configurations unchanged.
		if (tableConfigMementos != null && tableConfigMementos.length == 3) {
			setTableConfiguration(statefulObjectCache.restoreObjectState(tableConfigMementos[0], getTableConfiguration()));
			setPureNodeTableConfig(statefulObjectCache.restoreObjectState(tableConfigMementos[1], pureNodeTableConfig));
			setPureTreeTableConfig(statefulObjectCache.restoreObjectState(tableConfigMementos[2], pureTreeTableConfig));
		}
	}

	@Override
	public void saveState(MementoInterface memento,	MementoCacheInterface mementoCache) {
		
		// The order of these three calls must stay in step with the positional reads in
		// restoreValidatedState.
		mementoCache.addMementoChild(memento, getTableConfiguration());
		mementoCache.addMementoChild(memento, pureNodeTableConfig);
		mementoCache.addMementoChild(memento, pureTreeTableConfig);
	}
}
