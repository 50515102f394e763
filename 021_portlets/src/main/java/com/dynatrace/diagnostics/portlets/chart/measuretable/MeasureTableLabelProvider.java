/*
 * Provides the JFace cell text, name-column icons and row foreground color for a tree table whose
 * elements are TreeNodeInterface nodes wrapping MeasureTableRow data. Text is taken from the
 * shared TableConfiguration's formatted values. The color and threshold columns get no text. Icons
 * depend on the kind of session reference behind the measure source and on the measure type. Rows
 * whose series is hidden are drawn grey, background is never set, and the listener methods keep no
 * listeners.
 */
package com.dynatrace.diagnostics.portlets.chart.measuretable;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider used for Measure table in dashboard/region chart
 */
public class MeasureTableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

	/**
	 * Images and the grey color are fetched once when the class loads and are shared by every
	 * instance.
	 */
	private static final Image AGENTS = ImageManager.instance().getImage("agents.gif");
	private static final Image AGENT = ImageManager.instance().getImage("agent.gif");
	private static final Color DISABLED_ROW = ColorManager.getInstance().getSwtColor(RgbColors.GREY);
	private TableConfiguration<MeasureTableRow> tableConfig;

	public MeasureTableLabelProvider(TableConfiguration<MeasureTableRow> tableConfig) {
		this.tableConfig = tableConfig;
	}

	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	@Override
	public Image getColumnImage(Object row, int col) {
		// The casts are unchecked, so any element that is not a TreeNodeInterface with
		// MeasureTableRow data throws ClassCastException. Nodes with null data get no image.
		TreeNodeInterface node = (TreeNodeInterface)row;
		MeasureTableRow data = (MeasureTableRow)node.getData();
		if (data != null && col == MeasureTableConfiguration.COLUMN_NAME) {
			Image img = getIcon(data);
			ImageDescriptor[] overlays = getOverlays(data);
			if (!isNullOrEmpty(overlays)) {
				// overlays are not drawn onto the icon
			}
			return img;
		}
		return null;
	}

	/**
	 * Returns true for a null array and for an array whose slots are all null. Example: a live row
	 * in the ok state yields four null overlays, so this returns true.
	 */
	public boolean isNullOrEmpty(Object[] arr) {
		if (arr == null) {
			return true;
		}
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null) {
				return false;
			}
		}
		return true;
	}

	private ImageDescriptor getImageDescriptor(String imageConstant) {
		return ImageDescriptor.createFromImage(ImageManager.instance().getImage(imageConstant));
	}

	/**
	 * Slot 3 holds the main overlay, and slot 2 adds a severe marker only for stored sessions.
	 * Example: a stored source in the error state fills slot 3 with stored and slot 2 with severe.
	 * A live source with noPermission fills only slot 3. A live ok source leaves every slot null.
	 */
	private ImageDescriptor[] getOverlays(MeasureTableRow data) {
		ChartSource.ChartSourceState chartSourceState = data.getChartSourceState();
		boolean stored = data.getMeasureSource().getSessionReference() instanceof StoredSessionReference;
		ImageDescriptor[] overlays = new ImageDescriptor[4];
		if (stored) {
			overlays[3] = getImageDescriptor("overlays/stored.gif");
			if (ChartSource.ChartSourceState.ok != chartSourceState) {
				overlays[2] = getImageDescriptor("overlays/severe.gif");
			}
		} else {
			if (ChartSource.ChartSourceState.ok != chartSourceState) {
				switch (chartSourceState) {
				case db:
					overlays[3] = getImageDescriptor("overlays/db.gif");
					break;
				case error:
				case removed:
					overlays[3] = getImageDescriptor("overlays/severe.gif");
					break;
				case noPermission:
					overlays[3] = getImageDescriptor("overlays/nopermission.gif");
					break;
				default:
					break;
				}
			}
		}
		return overlays;
	}
	
	private Image getIcon(MeasureTableRow data) {
		MeasureType measureType = data.getMeasureType();
		Image img = null;
		
		// Server-session sources always get the same icon, whatever their measure type.
		boolean server = data.getMeasureSource().getSessionReference() instanceof ServerSessionReference;
		if (server) {
			 img = ImageManager.instance().getImage("dtdmetric.gif");
		} else {
			switch (measureType) {
				case MonitorMeasure:
				case TransactionMeasure:
					img = getImageForMeasureType(measureType);
					break;
				default:
					// Other measure types get the single-agent icon only when the measure is
					// dynamic and has a system profile name. Otherwise they get the agents icon.
					img = data.isDynamicMeasure() && data.getSystemProfileName() != null ? AGENT : AGENTS;
					break;
			}
		}
		return img;
	}
	
	/**
	 * Maps each listed measure type to an icon file, and any other type gets lense.gif. Some types
	 * share an image, for example both memory types.
	 */
	private Image getImageForMeasureType(MeasureType type) {
		Image img = null;
		switch (type) {
		case MonitorMeasure:
			img = ImageManager.instance().getImage("metric.gif");
			break;
		case TransactionMeasure:
			img = ImageManager.instance().getImage("transactions.gif");
			break;
		case ApiMeasure:
			img = ImageManager.instance().getImage("apistat.gif");
			break;
		case CollectorMeasure:
			img = ImageManager.instance().getImage("dtdmetric.gif");
			break;
		case ExceptionMeasure:
			img = ImageManager.instance().getImage("exception.gif");
			break;
		case GarbageCollectionMeasure:
			img = ImageManager.instance().getImage("jvm_process.gif");
			break;
		case JdbcMeasure:
			img = ImageManager.instance().getImage("database.gif");
			break;
		case JmsMeasure:
			img = ImageManager.instance().getImage("jms.gif");
			break;
		case JmxMeasure:
			img = ImageManager.instance().getImage("jvm_process.gif");
			break;
		case JndiMeasure:
			img = ImageManager.instance().getImage("jndi.gif");
			break;
		case LoggingMeasure:
			img = ImageManager.instance().getImage("logger.gif");
			break;
		case MemoryMeasure:
			img = ImageManager.instance().getImage("memory.gif");
			break;
		case MemoryPoolMeasure:
			img = ImageManager.instance().getImage("memory.gif");
			break;
		case MethodMeasure:
			img = ImageManager.instance().getImage("methodstat.gif");
			break;
		case ServletMeasure:
			img = ImageManager.instance().getImage("snap.gif");
			break;
		case WebServiceMeasure:
			img = ImageManager.instance().getImage("web.gif");
			break;
		default:
			img = ImageManager.instance().getImage("lense.gif");
			break;
		}
		return img;
	}
	
	@Override
	public String getColumnText(Object nodeObject, int idx) {
		TreeNodeInterface node = (TreeNodeInterface)nodeObject;
		MeasureTableRow data = (MeasureTableRow)node.getData();
		// Nodes without row data show no text in any column.
		if (data == null) {
			return null;
		}
		switch (idx) {
		// The color and threshold columns return no text. Every other index goes through
		// getFormattedValueForColumn, so value columns show "-" for rows without a value.
		case MeasureTableConfiguration.COLUMN_COLOR:
			return null;
		case MeasureTableConfiguration.COLUMN_THRESHOLD:
			return null;
		default:
			return tableConfig.getFormattedValueForColumn(data, idx);
		}
	}

	@Override
	public String getText(Object element) {
		// Column 0 is the name column, so the plain label is the measure name.
		return getColumnText(element, 0);
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means no property change on an element triggers a relabel through this
		// provider.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	@Override
	public Color getBackground(Object nodeObject, int col) {
		return null;
	}

	@Override
	public Color getForeground(Object row, int col) {
		// Unlike the text and image methods, this checks types first, so foreign elements get the
		// default color instead of an exception.
		if (row instanceof TreeNodeInterface) {
			TreeNodeInterface node = (TreeNodeInterface)row;
			Object data = node.getData();
			if (data instanceof MeasureTableRow) {
				MeasureTableRow tableRow = (MeasureTableRow)data;
				// A hidden series greys out every column of its row, and null keeps the viewer's
				// default foreground.
				if (!tableRow.isSeriesVisible()) {
					return DISABLED_ROW;
				}
			}
		}
		return null;
	}
}
