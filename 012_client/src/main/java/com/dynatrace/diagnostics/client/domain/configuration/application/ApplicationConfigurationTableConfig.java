/*
 * Table configuration that shows ApplicationProfileConfig rows in a Name column and a Description
 * column, both placed in one "Details" column group. getValueForColumn supplies the display text
 * and compare drives sorting. The COLUMN_ constants serve both as switch cases in those methods
 * and as indices into columns.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import java.util.ArrayList;

import org.eclipse.swt.SWT;

public class ApplicationConfigurationTableConfig extends
		TableConfiguration<ApplicationProfileConfig> {

	public ApplicationConfigurationTableConfig() {
	}

	/**
	 * These indices follow the order initializeColumns declares the columns in, Name then
	 * Description, and createColumnGroups looks columns up by them.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_DESCRIPTION = 1;

	@Override
	protected void initializeTable() {
		setTableParameters("AppConfigConfiguration", SWT.NONE);
	}

	@Override
	protected void initializeColumns() {
		// The Name column starts sorted ascending.
		setColumn("Name", 200, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.Up)
				.setTooltipText("Name of the record.");
		setColumn("Description", 300, TableColumnComponent.ColumnFormat.None)
				.setTooltipText("Descripton of the record.");
	}

	@Override
	public Object getValueForColumn(ApplicationProfileConfig appConfigReference,
			int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			// Active profiles get a suffix: an active profile named Prod shows as "Prod
			// [active]". compare uses the bare name, so the suffix does not change the sort order.
			if (appConfigReference.isActive())
				return appConfigReference.getName() + "  [active]";
			return appConfigReference.getName();
		case COLUMN_DESCRIPTION:
			return appConfigReference.getDescription();
		// Any index other than 0 or 1 gives placeholder text instead of throwing.
		default:
			return "unknown column";
		}
	}

	/**
	 * Casts and delegates; an argument that is not an ApplicationProfileConfig throws
	 * ClassCastException.
	 */
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((ApplicationProfileConfig) obj, columnIndex);
	}

	@Override
	public int compare(ApplicationProfileConfig e1,
			ApplicationProfileConfig e2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			return CompareUtils.compareString(e1.getName(), e2.getName());
		case COLUMN_DESCRIPTION:
			// Null descriptions compare as empty strings, so a profile without a description sorts
			// the same as one whose description is "".
			String description1 = "";
			String description2 = "";
			if (e1.getDescription() != null)
				description1 = e1.getDescription();
			if (e2.getDescription() != null)
				description2 = e2.getDescription();
			return CompareUtils.compareString(description1, description2);
		}
		// Any other column index compares as equal.
		return 0;
	}

	@Override
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		TableColumnGroup groupMain = new TableColumnGroup("main", "Details");
		groupMain.addToList(columns.get(COLUMN_NAME));
		groupMain.addToList(columns.get(COLUMN_DESCRIPTION));
		groups.add(groupMain);
	}

}
