/*
 * Builds a page of SWT controls that lets the user show or hide the columns of one or more tables.
 * Call createControl once per parent: it adds one group per configuration, each holding a
 * check-box table with a row for every column of that configuration. Each row stores its
 * TableColumnComponent, and ticking or clearing a box sets that column's hidden flag at once, with
 * no separate apply step.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;

/**
 * A customize page that lets the user choose the visible columns of tables: per table a group
 * listing its columns, each with a check box that shows or hides the column.
 */
public class TableConfigurationComponent {

	private final List<TableConfiguration<?>> tableConfigurations;
	private final ContextHelpAreaComponent contextHelp;

	public TableConfigurationComponent(TableConfiguration<?> tableConfiguration, ContextHelpAreaComponent contextHelp) {
		// Wraps the single configuration so both constructors share the list-based path.
		this(Collections.<TableConfiguration<?>>singletonList(tableConfiguration), contextHelp);
	}

	public TableConfigurationComponent(List<? extends TableConfiguration<?>> tableConfigurations, ContextHelpAreaComponent contextHelp) {
		// Copies the list, so later changes to the caller's list do not change which groups are
		// built.
		this.tableConfigurations = new ArrayList<TableConfiguration<?>>(tableConfigurations);
		this.contextHelp = contextHelp;
	}

	public Composite createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1, false));
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (TableConfiguration<?> configuration : tableConfigurations) {
			createTableGroup(main, configuration);
		}
		return main;
	}

	private void createTableGroup(Composite parent, final TableConfiguration<?> configuration) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(1, false));
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		String tableName = configuration.getTableName();
		// A configuration without a table name gets the generic columns title.
		group.setText(tableName == null ? Messages.TableConfigurationComponent_GROUP_COLUMNS : tableName);

		final Table table = new Table(group, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		GridData tableData = new GridData(GridData.FILL_BOTH);
		// Sizes the table to about four rows; with an item height of 18 pixels this gives a hint
		// of 72.
		tableData.heightHint = table.getItemHeight() * 4;
		table.setLayoutData(tableData);
		// A single column gives the header its title; each row's check box sits in this column.
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.TableConfigurationComponent_COLUMN_TITLE);
		column.setWidth(250);
		for (int i = 0; i < configuration.getColumnCount(); i++) {
			TableColumnComponent columnConfig = configuration.getColumnAt(i);
			TableItem item = new TableItem(table, SWT.NONE);
			// A null header text is shown as an empty row label, since SWT rejects null text.
			item.setText(columnConfig.getHeaderText() == null ? "" : columnConfig.getHeaderText()); //$NON-NLS-1$
			// A ticked row means the column is visible, so the box is the inverse of isHidden.
			item.setChecked(!columnConfig.isHidden());
			// Keeps the column component on the row so the selection listener can update it
			// without an index lookup.
			item.setData(columnConfig);
		}
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Only a check-box toggle changes the column; selecting a row by clicking its text
				// leaves the hidden flag as it is.
				if (event.detail == SWT.CHECK && event.item instanceof TableItem) {
					TableItem item = (TableItem) event.item;
					((TableColumnComponent) item.getData()).setHidden(!item.getChecked());
				}
			}
		});
		// Context help is optional; without it the table gets no focus hint.
		if (contextHelp != null) {
			table.addFocusListener(contextHelp.getInstanceOfContextHelpListener(Messages.TableConfigurationComponent_COLUMN_TITLE_HINT));
		}
	}
}
