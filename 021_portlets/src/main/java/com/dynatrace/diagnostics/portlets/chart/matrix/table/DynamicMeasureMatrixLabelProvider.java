/*
 * Supplies the JFace labels for the measure matrix tree-table: the name and icon of column 0, and
 * the text of value columns whose style is TEXT. Other value columns return an empty string,
 * leaving them to the cell paint listener. Each element is expected to be a tree node whose data
 * is a DynamicMeasureMatrixRow. The configuration can be swapped with updateTableConfig, and the
 * listener methods do nothing.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix.table;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKey;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This is implementation of JFace LabelProviders used in {@link DynamicMeasureMatrixTable} to show rows.
 */
public class DynamicMeasureMatrixLabelProvider extends LabelProvider implements ITableLabelProvider {

	/**
	 * Loaded once when the class is initialised and shared by all instances; dispose does not
	 * release them.
	 */
	private static final Image AGENTS = ImageManager.instance().getImage("agents.gif");
	private static final Image AGENT = ImageManager.instance().getImage("agent.gif");
	private static final Image MONITOR = ImageManager.instance().getImage("metric.gif");

	private DynamicMeasureMatrixTableConfig tableConfig;

	/**
	 * Creates instance.
	 * 
	 * @param tableConfig
	 *            table configuration from where data for CellLabelProvider will be aquired.
	 */
	public DynamicMeasureMatrixLabelProvider(DynamicMeasureMatrixTableConfig tableConfig) {
		this.tableConfig = tableConfig;
	}

	/**
	 * Updates configuration.
	 * 
	 * @param tableConfig
	 *            new table configuration
	 */
	public void updateTableConfig(DynamicMeasureMatrixTableConfig tableConfig) {
		this.tableConfig = tableConfig;

	}

	@Override
	public Image getImage(Object element) {
		// Single-column requests are answered as column 0.
		return getColumnImage(element, 0);
	}

	@Override
	public Image getColumnImage(Object obj, int col) {
		Image image = null;
		if (col == 0) {
			// Unlike getColumnText, there is no instanceof check here, so a non-node element
			// throws ClassCastException.
			TreeNodeInterface node = (TreeNodeInterface)obj;
			DynamicMeasureMatrixRow row = (DynamicMeasureMatrixRow)node.getData();

			if (row.isAgentGroupType()) {
				image = AGENTS;
				List<DynamicMeasureMatrixRow> childrenRows = row.getChildrenRows();
				// Only the first child is checked, so a group of monitor measures gets the monitor
				// icon and an empty group keeps the group icon.
				if (!childrenRows.isEmpty()) {
					DynamicMeasureMatrixRow child = childrenRows.get(0);
					if (MeasureType.MonitorMeasure == child.getMeasureType()) {
						image = MONITOR;
					}
				}
			} else {
				image = MeasureType.MonitorMeasure == row.getMeasureType() ? MONITOR : AGENT;
			}
		}
		return image;
	}

	@Override
	public String getColumnText(Object nodeObject, int idx) {
		// Elements that are not tree nodes, and non-TEXT value columns, get an empty string.
		String text = "";
		if (nodeObject instanceof TreeNodeInterface) {

			DynamicMeasureMatrixRow data = (DynamicMeasureMatrixRow)((TreeNodeInterface)nodeObject).getData();

			if (idx == 0) {
				text = data.getName();
			} else {
				ColumnKey key = tableConfig.getColumnKeyForIndex(idx);
				if (DynamicMeasureMatrixTableConfig.ColumnStyle.TEXT == tableConfig.getColumnStyle(key)) {
					text = tableConfig.getFormattedValueForColumn(data, idx);
				}
			}
		}
		return text;
	}

	@Override
	public String getText(Object element) {
		return getColumnText(element, 0);
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		// nothing observable in label
	}

	@Override
	public void dispose() {
		// no resources to dispose
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means no property change ever forces a label update.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		// nothing observable
	}
}
