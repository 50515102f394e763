/*
 * Abstract filter toolbar for a table view: subclasses register `TableFilter` instances with
 * `addFilter` and fill the drop-down menu in `createMenu`. `createContent` must run first, because
 * it creates the tool item and the info label that `checkFilterState` and `updateFilterInfo` write
 * to. The button toggles one master switch, which `checkFilterState` pushes to every registered
 * filter. Each time the menu closes, the icon and the "Showing:" label are recomputed from the
 * filters' state.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.client.sdk.table.TableFilter;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConstants;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public abstract class FilterBar {

	private ToolItem buttonFilter;
	/**
	 * Master switch over all filters; it starts on, and while it is off the drop-down menu is not
	 * shown.
	 */
	private boolean isFilterEnabled = true;

	private Label infoLabel;
	private List<TableFilter<?>> filters = new ArrayList<TableFilter<?>>();

	public abstract void initFilters();

	protected abstract void createMenu(Menu menu);

	/**
	 * True as soon as one filter reports that it is filtering; with no filters registered it
	 * returns false.
	 */
	protected boolean isFiltering() {
		
		for (TableFilter<?> filter : filters) {
			if (filter.isFiltering()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Joins each filter's name and state with " | ", for example "Type (filtered) | Domain (all)"
	 * for two filters; returns an empty string when none are registered.
	 */
	protected String getFilterInfo() {

		StringBuilder builder = new StringBuilder();

		for (TableFilter<?> filter : filters) {
			if (builder.length() > 0) {
				builder.append(" | ");
			}
			builder.append(filter.getName());
			if (filter.isFiltering()) {
				builder.append(" (filtered)");
			} else {
				builder.append(" (all)");
			}
		}

		return builder.toString();
	}

	public void addFilter(TableFilter<?> filter) {
		this.filters.add(filter);
	}

	public void createContent(final Shell shell, Composite parent) {

		Composite bar = new Composite(parent, SWT.NONE);
		bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		bar.setLayout(new GridLayout(2, false));

		ToolBar toolbar = new ToolBar(bar, SWT.RIGHT | SWT.FLAT | SWT.WRAP);

		createFilterButton(shell, toolbar);

		this.infoLabel = new Label(bar, SWT.NONE);
		this.infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.infoLabel.setFont(FontManager.getInstance().getFont(
				new FontData(DashboardConstants.getInstance().getSystemFont(), 8, SWT.BOLD)));
	}

	protected void createFilterButton(final Shell shell, final ToolBar toolbar) {

		this.buttonFilter = new ToolItem(toolbar, SWT.DROP_DOWN);
		this.buttonFilter.setImage(ImageManager.getImage("filter_d.gif"));
		this.buttonFilter.setToolTipText(MessageConstants.BUTTON_FILTER_TOOLTIP);

		// The menu belongs to the shell, not the toolbar, so it is disposed explicitly when the
		// button goes away.
		final Menu menu = new Menu(shell, SWT.POP_UP | SWT.CHECK);

		// rebuild the menu items each time the menu is shown
		menu.addListener(SWT.Show, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Old items are disposed first so that `createMenu` starts from an empty menu each
				// time it opens.
				MenuItem[] menuItems = menu.getItems();
				for (int i = 0; i < menuItems.length; i++) {
					menuItems[i].dispose();
				}
				createMenu(menu);
			}
		});

		menu.addListener(SWT.Hide, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// Closing the menu is when filter choices take effect in the icon, in the filters'
				// enabled flags and in the label.
				checkFilterState();
			}
		});

		// arrow opens the filter menu, the button itself toggles filtering
		this.buttonFilter.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				if (event.detail == SWT.ARROW) {
					if (isFilterEnabled) {

						// The menu is placed at the button's lower-left corner, converted from
						// toolbar to screen coordinates.
						Rectangle bounds = buttonFilter.getBounds();
						Point point = toolbar.toDisplay(bounds.x, bounds.y + bounds.height);

						menu.setLocation(point);
						menu.setVisible(true);
					}
				} else {
					// A click on the button body flips the master switch and reapplies it to all
					// filters.
					isFilterEnabled = !isFilterEnabled;
					checkFilterState();
				}
			}
		});

		buttonFilter.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				menu.dispose();
			}
		});
	}

	protected void updateFilterInfo() {

		this.infoLabel.setText("");

		if (isFilterEnabled && isFiltering()) {
			this.infoLabel.setText("Showing: " + getFilterInfo());
		} else {
			this.infoLabel.setText("Showing: all");
		}

		this.infoLabel.redraw();
	}

	/**
	 * Chooses one of three icons: filter.gif when enabled and filtering, filter_d.gif when enabled
	 * but nothing filters, and filter_disabled.gif when switched off.
	 */
	public void checkFilterState() {

		if (isFilterEnabled) {
			if (isFiltering()) {
				this.buttonFilter.setImage(ImageManager.getImage("filter.gif"));
			} else {
				this.buttonFilter.setImage(ImageManager.getImage("filter_d.gif"));
			}
		} else {
			this.buttonFilter.setImage(ImageManager.getImage("filter_disabled.gif"));
		}

		for (TableFilter<?> filter : filters) {
			filter.setEnabled(isFilterEnabled);
		}

		updateFilterInfo();
	}

	protected boolean isEnabled() {
		return isFilterEnabled;
	}
}
