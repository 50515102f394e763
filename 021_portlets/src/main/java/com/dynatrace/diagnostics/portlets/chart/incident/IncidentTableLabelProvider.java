/*
 * Supplies the text and icons for each cell of an incident tree table whose nodes wrap
 * IncidentTableRow data. Cell text comes from the TableConfiguration given at construction, except
 * in the severity column, which shows only an image. That image is a traffic-light base chosen
 * from the row's threshold state, with an overlay chosen from the session type or state of the
 * row's chart source. Pending incident records get their own icon in the name column, and colors
 * and listeners are left as no-ops.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware.ThresholdState;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource.ChartSourceState;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * LabelProvider for the incident table
 */
public class IncidentTableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

	/**
	 * Formats every text cell except the severity column; it is set once by the constructor.
	 */
	private TableConfiguration<IncidentTableRow> tableConfig;

	public IncidentTableLabelProvider(TableConfiguration<IncidentTableRow> tableConfig) {
		this.tableConfig = tableConfig;
	}

	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	/**
	 * Nodes whose data is not an IncidentTableRow get no image in any column, and columns other
	 * than name and severity never get one.
	 */
	public Image getColumnImage(Object row, int col) {
		IncidentTableRow iRow = getRow(row);

		if (iRow == null) {
			return null;
		}

		switch (col) {
		case IncidentChartTableConfiguration.COLUMN_NAME:
			// add special icon for pending incidents
			if (iRow.isIncidentRecord() && iRow.isPending()) {
				return ImageManager.instance().getImage("refresh_agents.gif");
			}
			break;
		case IncidentChartTableConfiguration.COLUMN_SEVERITY: // Severity
			return resolveSeverityImage(iRow);
		default:
			break;
		}
		return null;
	}

	/**
	 * When the row, its config or its chart source is null, the defaults stay in place: state none
	 * falls to the ok light and state ok adds no overlay, so the result is the plain ok image.
	 */
	private Image resolveSeverityImage(IncidentTableRow row) {

		ThresholdState thresholdState = ThresholdState.none;
		ChartSourceState chartSourceState = ChartSourceState.ok;
		SessionReference sessionReference = null;

		if (row != null) {
			thresholdState = row.getState();
			ChartSourceConfiguration config = row.getConfig();
			if (config != null) {
				ChartSource chartSource = config.getChartSource();
				if (chartSource != null) {
					sessionReference = chartSource.getSessionReference();
					chartSourceState = chartSource.getState();
				}
			}
		}

		String thresholdStateImageConstant = null;
		String chartSourceImageConstant = null;

		// select the image for the ThresholdState (base)
		switch (thresholdState) {
		case informational:
			thresholdStateImageConstant = "incident_informational.png";
			break;
		case warning:
			thresholdStateImageConstant = "charts/traffic_light_16x16_warning.png";
			break;
		case severe:
			thresholdStateImageConstant = "charts/traffic_light_16x16_severe.png";
			break;
		default:
			thresholdStateImageConstant = "charts/traffic_light_16x16_ok.png";
			break;
		}

		// select the overlay image for the ChartSourceState
		if (sessionReference != null && SessionType.stored == sessionReference.getType()) {
			// stored session as overlay image
			chartSourceImageConstant = "overlays/stored.gif";
		} else {
			// A stored session takes precedence over the chart source state, so a stored source in
			// error still gets the stored overlay rather than the severe one.
			switch (chartSourceState) {
				case removedAndDb:
				case db:
					// used db storage as overlay image
					chartSourceImageConstant = "overlays/db.gif";
					break;
				case error:
				case removed:
					chartSourceImageConstant = "overlays/severe.gif";
					break;
				default:
					break;
			}
		}

		// Exactly one of the two lookups runs: the overlay variant when an overlay was chosen, and
		// the bare base image otherwise.
		Image img = null;
		if (chartSourceImageConstant != null) {
			// 3: position of the overlay image
			img = ImageManager.instance().getOverlayImage(thresholdStateImageConstant, chartSourceImageConstant, 3);
		} else {
			// default image (without overlay)
			img = ImageManager.instance().getImage(thresholdStateImageConstant);
		}
		return img;
	}

	/**
	 * The cast is unchecked, so an element that is not a TreeNodeInterface throws
	 * ClassCastException, while node data of another type only yields null.
	 */
	private static IncidentTableRow getRow(Object obj) {
		TreeNodeInterface node = (TreeNodeInterface) obj;
		Object data = node.getData();
		if (data instanceof IncidentTableRow)
			return (IncidentTableRow) data;
		return null;
	}

	/**
	 * The severity column returns null so that only its image is shown. Other columns cast the
	 * node data straight to IncidentTableRow, without the instanceof check that getRow makes.
	 */
	@Override
	public String getColumnText(Object nodeObject, int idx) {
		switch (idx) {
		case IncidentChartTableConfiguration.COLUMN_SEVERITY: // Severity
			return null;
		default:
			break;
		}

		TreeNodeInterface node = (TreeNodeInterface) nodeObject;
		IncidentTableRow data = (IncidentTableRow) node.getData();

		return tableConfig.getFormattedValueForColumn(data, idx);
	}

	/**
	 * Like getImage, this uses column 0 as the element's single label.
	 */
	public String getText(Object element) {
		return getColumnText(element, 0);
	}

	public void addListener(ILabelProviderListener arg0) {
	}

	public boolean isLabelProperty(Object arg0, String arg1) {
		return false;
	}

	public void removeListener(ILabelProviderListener arg0) {
	}

	/**
	 * Both color methods return null, so the viewer keeps its default colors for every cell.
	 */
	public Color getBackground(Object nodeObject, int col) {
		return null;
	}

	public Color getForeground(Object row, int col) {
		return null;
	}

}
