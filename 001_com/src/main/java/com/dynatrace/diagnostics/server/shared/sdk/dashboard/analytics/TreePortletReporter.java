/*
 * Builds the data tree for a tree portlet report from the row list held by a portlet's data model.
 * The rows are paired with a structure builder whose choice walks from the data provider to its
 * data model config to the table configuration, falling back to a default builder at the first one
 * missing. Subclasses supply the builder factory.
 */
package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.datamodel.FullFeaturedDataModelInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationProvider;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilderFactory;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class TreePortletReporter<DMR, DM extends FullFeaturedDataModelInterface<DMR>, DMC extends DataModelConfig
		& TableConfigurationProvider, DP extends AbstractDataProvider<DMC, DM>>
		extends BasicTreePortletReporter<DMC, DP> {

    @Override
    protected TreeNodeInterface buildDataTree(PortletInterface pi) {
        DP dataProvider = (DP) pi.getDataProvider();
        final FullFeaturedDataModelInterface<DMR> dm = dataProvider.getDataModel();
        List<DMR> data = dm.getData();
        // A model without data yields an empty list, so buildTreeStructure is never handed null
        // rows.
        if (data == null) {
            data = Collections.emptyList();
        }

        return buildTreeStructure(data, createStructureBuilder(dataProvider));
    }

    protected TreeStructureBuilder<DMR> createStructureBuilder(DP provider) {
		// The factory for a null config is fetched on every call, even when a config turns up
		// later, so a subclass must return a non-null factory for null or this method throws.
		final TreeStructureBuilderFactory<DMR> factory = requireTreeStructureBuilderFactory(null);
		if (provider == null) {
			return factory.createDefault();
		}
		DMC dataModelConfig = (DMC) provider.getDataModelConfig();
		if (dataModelConfig == null) {
			return factory.createDefault();
		}
		final TreeStructureBuilderFactory<DMR> configuredFactory = requireTreeStructureBuilderFactory(dataModelConfig);
		final TableConfiguration tableConfiguration = dataModelConfig.getTableConfiguration();
		if (tableConfiguration == null) {
			return configuredFactory.createDefault();
		}
		// Only when provider, config and table configuration are all present is the builder
		// selected by the table configuration's stored structure builder id.
		return configuredFactory.createById(tableConfiguration.getStructureBuilderId());
	}

	/**
	 * Turns a null factory from the subclass into a NullPointerException with a message at this
	 * point, instead of a failure at first use.
	 */
	private TreeStructureBuilderFactory<DMR> requireTreeStructureBuilderFactory(DMC config) {
		TreeStructureBuilderFactory<DMR> ret = createTreeStructureBuilderFactory(config);
		Objects.requireNonNull(ret, "No tree structure builder factory available");
		return ret;
	}

	/**
	 *
	 * @param config configuration of the report, may be <code>null</code>
	 * @return a factory for creating {@link TreeStructureBuilder} instances
	 */
	protected abstract TreeStructureBuilderFactory<DMR> createTreeStructureBuilderFactory(DMC config);

}
