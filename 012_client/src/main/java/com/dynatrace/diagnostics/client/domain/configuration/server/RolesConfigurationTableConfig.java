/*
 * Defines a two-column table of roles showing name and description. It supplies each cell's text
 * and sort order by column index. The COLUMN_ constants must match the order of the setColumn
 * calls in initializeColumns.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;

/**
 * The roles configuration table configuration class.
 * 
 */
public class RolesConfigurationTableConfig extends TableConfiguration<BaseRole> {

	public static final int COLUMN_ROLE = 0;
	public static final int COLUMN_DESCRIPTION = 1;


	protected void initializeTable() {
		setTableParameters("Role Configuration", 0);
	}


	protected void initializeColumns() {
		// Widths are 150 and 250 pixels, and each column carries its own tooltip.
		setColumn("Role", 150, TableColumnComponent.ColumnFormat.None).setTooltipText("Role of the user.");
		setColumn("Description", 250, TableColumnComponent.ColumnFormat.None).setTooltipText("Description of the user role.");
	}


	public Object getValueForColumn(BaseRole obj, int columnIndex) {

		String value = null;
		BaseRole role = obj;
		switch (columnIndex) {
		case COLUMN_ROLE:
			value = role.getName();
			break;
		case COLUMN_DESCRIPTION:
			value = role.getDescription();
			break;
		default:
			// Indexes beyond the two columns show a placeholder text instead of failing.
			value = "unknown column";
		}

		return value;
	}

	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// Untyped entry point that casts the row, so any row object that is not a BaseRole throws
		// ClassCastException.
		return getValueForColumn((BaseRole) obj, columnIndex);
	}



	public int compare(BaseRole o1, BaseRole o2, int columnIndex) {
		BaseRole m_prop1 = o1;
		BaseRole m_prop2 = o2;

		int result = 0;

		switch (columnIndex) {
		case COLUMN_ROLE:
			result = CompareUtils.compareString(m_prop1.getName(), m_prop2.getName());
			break;
		case COLUMN_DESCRIPTION:
			result = CompareUtils.compareString(m_prop1.getDescription(), m_prop2.getDescription());
			break;
		default:
			// Unknown columns compare every pair of rows as equal.
			result = 0;
		}

		return result;
	}

}
