/*
 * Supplies the text, icons and fonts for each row of a tree table of measure subscriptions, where
 * a row is either a metric-group node or a measure node. Group rows show their key in the first
 * column, in a bold font with a group icon. Measure rows take their column text from the table
 * configuration, except column 3, which formatAgentGroupName builds from the measure's schedule or
 * agent groups. The tree component and table configuration are given at construction and can be
 * replaced through setters, while the application config is set separately. Colours are left to
 * the viewer's defaults.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MeasureTreeNode;
import com.dynatrace.diagnostics.client.domain.configuration.application.measure.MetricGroupTreeNode;
import com.dynatrace.diagnostics.client.util.MetricImageResolver;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.MonitorMeasureConfig;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableComponent;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

public class SubscriptionTreeTableComponentLabelProvider extends LabelProvider
		implements ITableLabelProvider, ITableFontProvider, IColorProvider {

	private TreeTableComponent<MeasureReference<?>> treeTableComponent;
	/**
	 * Source of the measure rows' text for every column except 3.
	 */
	private TableConfiguration<MeasureReference<?>> tableConfiguration;
	/**
	 * Stored by setApplicationConfig and passed to formatAgentGroupName for column 3; it is still
	 * null if that setter was never called.
	 */
	private ApplicationConfig applicationConfig;

	public SubscriptionTreeTableComponentLabelProvider(
			TreeTableComponent<MeasureReference<?>> treeTableComponent,
			TableConfiguration<MeasureReference<?>> tableConfiguration) {

		this.treeTableComponent = treeTableComponent;
		this.tableConfiguration = tableConfiguration;
	}

	/**
	 * @return the treeTableComponent
	 */
	public TreeTableComponent<?> getTreeTableComponent() {
		return treeTableComponent;
	}

	/**
	 * @param treeTableComponent
	 *            the treeTableComponent to set
	 */
	public void setTreeTableComponent(
			TreeTableComponent<MeasureReference<?>> treeTableComponent) {

		this.treeTableComponent = treeTableComponent;
	}

	/**
	 * @return the tableConfiguration
	 */
	public TableConfiguration<?> getTableConfiguration() {
		return tableConfiguration;
	}

	/**
	 * @param tableConfiguration
	 *            the tableConfiguration to set
	 */
	public void setTableConfiguration(
			TableConfiguration<MeasureReference<?>> tableConfiguration) {

		this.tableConfiguration = tableConfiguration;
	}

	/** {@inheritDoc} */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Icons are shown in the first column only.
		if (columnIndex > 0) {
			return null;
		}

		// Group nodes resolve to an image reference that ImageManager turns into an Image, while
		// measure nodes get an Image straight from the resolver.
		if (element instanceof MetricGroupTreeNode) {
			ImageReference imageReference = MetricImageResolver
					.getImageForMetricGroup(((MetricGroupTreeNode) element)
							.getMetricGroupReference());

			return ImageManager.instance().createImage(imageReference);

		} else if (element instanceof MeasureTreeNode) {
			return MetricImageResolver
					.getImageForMetric(((MeasureTreeNode) element)
							.getMetricReference());
		}

		// Any other element type gets no icon.
		return null;
	}

	/**
	 * {@inheritDoc}.
	 * 
	 * @see ITableFontProvider#getFont(Object)
	 */

	public Font getFont(Object element) {
		// Only group rows are bold; null lets the viewer use its default font.
		if (element instanceof MetricGroupTreeNode)
			return ClientConstants.FONT_SYSTEM_BOLD;

		return null;
	}

	/** {@inheritDoc} */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		String columnText = null;
		// Group rows fill only column 0 with the group key, so their other columns stay null.
		if (element instanceof MetricGroupTreeNode && columnIndex == 0) {
			columnText = ((MetricGroupTreeNode) element)
					.getMetricGroupReference().getKeyId();
		} else if (element instanceof MeasureTreeNode) {
			MeasureTreeNode measureTreeNode = (MeasureTreeNode) element;
			MeasureReference<?> measureReference = measureTreeNode
					.getMeasureReference();
			// Column 3 shows the schedule or agent groups instead of the configuration's value;
			// every other column uses the configuration's value converted with toString.
			if (columnIndex != 3) {
				columnText = tableConfiguration.getValueForColumn(
						measureReference, columnIndex).toString();
			} else {
				columnText = formatAgentGroupName(applicationConfig,
						measureReference);
			}
		} else {
			// Elements that are neither node type render as empty text in every column.
			columnText = "";
		}
		return columnText;
	}

	/** {@inheritDoc} */
	public Font getFont(Object element, int columnIndex) {
		// The per-column font is applied only to the first column, so a group row is bold in its
		// name cell alone.
		if (columnIndex != 0)
			return null;

		return getFont(element);
	}

	/**
	 * Null for both colours keeps the viewer's default foreground and background.
	 */
	public Color getForeground(Object element) {
		return null;
	}

	public Color getBackground(Object element) {
		return null;
	}

	/**
	 * Stores the config that getColumnText passes on when it draws column 3.
	 */
	public void setApplicationConfig(ApplicationConfig applicationConfig) {
		this.applicationConfig = applicationConfig;
	}

	/**
	 * Helper method to produce a semicolon-separated list of agent group names,
	 * the schedule name for monitor measures, or "&lt;all-agents&gt;" if no
	 * agent group is assigned
	 */
	public static String formatAgentGroupName(ApplicationConfig applicationConfig, MeasureReference<?> measureReference) {

		StringBuilder agentGroupName = new StringBuilder();
		// A null data object skips both branches below, so the result falls through to
		// <all-agents>.
		Measure<?> measure = measureReference.getDataObjectReadOnly();

		if (measure != null) {

			// monitor measures show the name of their schedule
			if (MeasureType.MonitorMeasure.equals(measure.getMeasureType())) {
				Object config = measure.getConfig();

				if (config != null) {
					MonitorMeasureConfig monitorMeasureConfig = (MonitorMeasureConfig) config;

					// A monitor measure with a schedule id returns that id at once and ignores its
					// agent groups; with no config or no id it falls through to the group list.
					if (monitorMeasureConfig.getMonitorScheduleId() != null)
						return monitorMeasureConfig.getMonitorScheduleId();
				}
			}
			
			// Each group adds its key plus "; ", and a null entry stands for all agents; for
			// example, groups X and null build "X; <all-agents>; ", which the final cut turns into
			// "X; <all-agents>".
			for (AgentGroupReference sourceGroupId : measure.getSourceGroupReferences()) {
				agentGroupName.append(sourceGroupId == null ? "<all-agents>" : sourceGroupId.getKeyId()).append("; ");
			}
		}

		// No groups, or no measure, leave the builder empty, and the substring below would then
		// fail with a negative end index, so the default label is returned instead.
		if (agentGroupName.length() == 0) {
			return "<all-agents>";
		}
		
		// cut trailing '; '
		return agentGroupName.substring(0, agentGroupName.length() - 2);
	}

}// class
