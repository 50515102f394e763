/*
 * Shows a resizable, always-on-top popup shell with a single-selection table of portlet
 * configurations in name, source, session and filter columns. The constructor sizes each column
 * from the text lengths and icons of the configs, then sizes the shell to fit and moves it so it
 * stays on the display. open() runs a nested event loop until the shell is hidden, which happens
 * when a row is selected or the table loses focus. After that, getSelectedDashlet() reads the
 * chosen row and dispose() closes the shell. Configs in the inactive collection are drawn in gray.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletContentProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationLabelProvider;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;

public class DashletSelectionDialog {
	private Shell dialogShell;
	private final static int WIDTH = 250;
	private VirtualTableComponent<PortletConfig<?>> table;
	/**
	 * Configs to draw in gray; never null after construction, because a null argument is replaced
	 * by an empty list.
	 */
	private Collection<PortletConfig<?>> inactive;

	public DashletSelectionDialog(Shell parentShell, int x, int y, final Collection<PortletConfig<?>> availablePortlets,
			Collection<PortletConfig<?>> inactivePortlets) {
		if (inactivePortlets == null) {
			inactive = Collections.emptyList();
		} else {
			inactive = inactivePortlets;
		}
		dialogShell = new Shell(parentShell, SWT.ON_TOP | SWT.RESIZE);
		dialogShell.setLayout(new GridLayout());

		DashletSelectorTableConfiguration tableConfig = new DashletSelectorTableConfiguration();

		table = new VirtualTableComponent<PortletConfig<?>>(dialogShell,
				SWT.SINGLE | SWT.FULL_SELECTION);
		// Measures the table font's average character width with a temporary GC, which is disposed
		// at once because it holds a native resource; the width feeds the column estimate below.
		GC gc = new GC(table.getTable().getDisplay());
		gc.setFont(table.getTable().getFont());
		int averageCharWidth = gc.getFontMetrics().getAverageCharWidth();
		gc.dispose();
		gc = null;
		
		// Column widths are set on the configuration before createTable builds the table from it.
		tableConfig.updateColumnWidths(availablePortlets, averageCharWidth);

		table.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		table.getTable().setLinesVisible(false);
		table.createTable(tableConfig);
		table.setLabelProvider(new TableConfigurationLabelProvider<PortletConfig<?>>(tableConfig));
		// The content provider ignores its input and returns the collection passed to the
		// constructor; setItemCount tells the virtual table how many rows there are.
		table.setContentProvider(new AnalyticsPortletContentProvider() {
			public Object[] getElements(Object parent) {
				return availablePortlets.toArray();
			}
		});
		table.setItemCount(availablePortlets.size());

		// determine size of table, considering scrollbars
		int rowHeight = 0;
		// Row height is the first item's height plus the grid line width; with no items it stays
		// 0, so the height covers only the header and the scrollbar allowance.
		if (table.getTable().getItemCount() > 0) {
			rowHeight = table.getTable().getItem(0).getBounds().height + table.getTable().getGridLineWidth();
		}
		// Fixed 15-pixel allowance for a horizontal scrollbar, added to the content height.
		int scrollHeight = 15;

		// Example: 10 rows of 18 px and a 20 px header give a client area of 250 by 180+20+15 =
		// 215; the table trim and then the shell trim add their borders to get the outer size.
		Rectangle trim = table.getTable().computeTrim(0, 0, WIDTH, availablePortlets.size() * rowHeight
				+ table.getTable().getHeaderHeight() + scrollHeight);
		trim = dialogShell.computeTrim(0, 0, trim.width, trim.height);
		
		// determine visible screen size and adjust if necessary
		Rectangle displayBounds = dialogShell.getDisplay().getBounds();
		// Moves the popup left or up so its far edge stays on the display; e.g. display width
		// 1920, shell width 300 and x 1800 give x = 1620.
		if (x + trim.width > displayBounds.width) {
			x = displayBounds.width - trim.width;
		}
		if (y + trim.height > displayBounds.height) {
			y = displayBounds.height - trim.height;
		}

		dialogShell.setBounds(x, y, trim.width, trim.height);

		// auto-hide the dialog as soon as the table loses focus, e.g. when the user clicks outside
		table.getTable().addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				dialogShell.setVisible(false);
			}
			public void focusGained(FocusEvent e) {}
		});

		table.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				dialogShell.setVisible(false);
			}
		});
	}

	public void open() {
		table.setFocus();
		dialogShell.open();
		// Blocks the caller while the shell is visible, dispatching events and sleeping when none
		// are pending.
		while (dialogShell.isVisible()) {
			if (!dialogShell.getDisplay().readAndDispatch())
				dialogShell.getDisplay().sleep();
		}
	}

	/**
	 * Closing a shell disposes it and its table, so read getSelectedDashlet() before calling this.
	 */
	public void dispose() {
		dialogShell.close();
	}

	public PortletConfig<?> getSelectedDashlet() {
		return (PortletConfig<?>) table.getSelectedFirstItem();
	}

	private class DashletSelectorTableConfiguration extends TableConfiguration<PortletConfig<?>> {
		public static final int COLUMN_NAME = 0;
		public static final int COLUMN_SOURCE = 1;
		public static final int COLUMN_SESSION = 2;
		public static final int COLUMN_FILTER = 3;
		private static final int COLUMN_COUNT = 4;

		public DashletSelectorTableConfiguration() {
		}

		/**
		 * Each column's width is the largest, over all configs, of 25 px padding plus string
		 * length times average char width, plus 16 if an icon is present. E.g. name "CPU" with an
		 * icon at 7 px per char gives 25+21+16 = 62. Non-string or null values add only the
		 * padding. With no configs every width stays 0.
		 */
		public void updateColumnWidths(Collection<PortletConfig<?>> configs, int averageCharWidth) {
			int[] widths = new int[COLUMN_COUNT];
			for (PortletConfig<?> c : configs) {
				for (int column = 0; column < COLUMN_COUNT; column++) {
					int width = 25;
					Object value = getValueForColumn(c, column);
					if (value instanceof String) {
						width += ((String) value).length() * averageCharWidth;
					}
					ImageReference ref = getImageReferenceForColumn(c, column);
					if (ref != null) {
						width += 16;
					}
					widths[column] = Math.max(width, widths[column]);
				}
			}
			for (int column = 0; column < COLUMN_COUNT; column++) {
				getColumnAt(column).setWidth(widths[column]);
			}
		}

		@Override
		protected void initializeColumns() {
			super.initializeColumns();
			// Columns start at width 0 and get their real widths in updateColumnWidths; their
			// order must match the COLUMN_ constants.
			setColumn("Name", 0, TableColumnComponent.ColumnFormat.None);
			setColumn("Source", 0, TableColumnComponent.ColumnFormat.None);
			setColumn("Session", 0, TableColumnComponent.ColumnFormat.None);
			setColumn("Filter", 0, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		public Object getValueForColumn(PortletConfig<?> record, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return record.getName();
			case COLUMN_SOURCE:
				return record.getSourceReference().getAlias();
			case COLUMN_SESSION:
				return record.getSessionReference().getAlias();
			case COLUMN_FILTER:
				String summary = record.getFilterConfig().getSummary();
				// An empty filter summary becomes null, so the cell is blank and counts only
				// padding when widths are measured.
				return summary.isEmpty() ? null : summary;
			}
			return null;
		}

		@Override
		public ImageReference getImageReferenceForColumn(PortletConfig<?> obj, int columnIndex) {
			switch (columnIndex) {
			case COLUMN_NAME:
				return obj.getType().getIcon();
			// The session icon depends on the reference type, live or stored; any other type gets
			// no icon.
			case COLUMN_SESSION:
				if (obj.getSessionReference() instanceof LiveSessionReference) {
					return ImageManager.instance().getImageReference("sessions_li.gif");
				} else if (obj.getSessionReference() instanceof StoredSessionReference) {
					return ImageManager.instance().getImageReference("sessions_off.gif");
				}
			}
			return null;
		}
		
		private final RgbColor GRAY = new RgbColor(100, 100, 100);

		@Override
		public RgbColor getForegroundColor(PortletConfig<?> obj, int columnIndex) {
			// Returning null keeps the table's default text color.
			if (inactive.contains(obj)) {
				return GRAY;
			}
			return null;
		}
	}
}
