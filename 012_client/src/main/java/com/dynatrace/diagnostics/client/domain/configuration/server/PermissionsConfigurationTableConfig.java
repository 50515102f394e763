/*
 * Defines how a table of Permission objects is shown. Each row has a text column with the
 * permission description and a risk icon, plus a narrow usage column that shows only an icon. The
 * table framework asks this class for each cell's text, icon and sort order by column index.
 * COLUMN_PERMISION and COLUMN_USAGE must therefore match the order in which initializeColumns adds
 * the columns.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

/**
 * The permissions configuration table configuration class.
 * 
 */
public class PermissionsConfigurationTableConfig extends TableConfiguration<Permission> {

	public static final int COLUMN_PERMISION = 0;
	public static final int COLUMN_USAGE = 1;


	protected void initializeTable() {
		setTableParameters("Permission Configuration", 0);
	}


	protected void initializeColumns() {
		// Added first, so it sits at index COLUMN_PERMISION. The header comes from
		// getPermissionColumnName, so subclasses can rename it.
		setColumn(getPermissionColumnName(), 300, TableColumnComponent.ColumnFormat.None); 
		// The empty header and 22 pixel width leave room for just the usage icon.
		// styleTableColumnComponents supplies the Usage alternative header and tooltip.
		setColumn("", 22, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
	}

	protected String getPermissionColumnName() {
		return "Permissions";
	}

	protected void styleTableColumnComponents() {
		TableColumnComponent columnUsage = getColumnAt(COLUMN_USAGE);
		columnUsage.setAlternativeHeaderText("Usage");
		columnUsage.setTooltipText("Usage");
		columnUsage.setMoveable(false);
		columnUsage.setResizeable(false);

		TableColumnComponent columnPermission = getColumnAt(COLUMN_PERMISION);
		columnPermission.setMoveable(false);
		columnPermission.setResizeable(false);
	}

	public Object getValueForColumn(Permission obj, int columnIndex) {
		String value = null;
		Permission permission = obj;
		switch (columnIndex) {
		case COLUMN_PERMISION:
			value = permission.getDescription();
			break;
		case COLUMN_USAGE:
			value = ""; // empty String, there's the icon
			break;
		default:
			value = "unknown column";
		}

		return value;
	}

	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((Permission) obj, columnIndex);
	}

	public int compare(Permission o1, Permission o2, int columnIndex) {
		Permission m_prop1 = o1;
		Permission m_prop2 = o2;

		int result = 0;

		switch (columnIndex) {
		case COLUMN_PERMISION:
			result = CompareUtils.compareString(m_prop1.getDescription(), m_prop2.getDescription());
			break;
		case COLUMN_USAGE:
			// Sorting on the icon-only column orders rows by the numeric usage value, not by the
			// empty cell text.
			result = CompareUtils.compareInt(m_prop1.getUsage(), m_prop2.getUsage());
			break;
		default:
			result = 0;
		}

		return result;
	}


	public ImageReference getImageReferenceForColumn(Permission obj, int columnIndex) {

		ImageReference reference = null;

		switch (columnIndex) {
		case COLUMN_PERMISION:
			// The permission column shows a risk icon next to the description, chosen from
			// getRisc.
			reference = PermissionDataResolver.resolvePermissionRiscImageReference(obj.getRisc());
			break;
		case COLUMN_USAGE:
			reference = PermissionDataResolver.resolvePermissionUsageImageReference(obj.getUsage());
			break;
		default:
			reference = null;
			break;
		}

		return reference;
	}



}
