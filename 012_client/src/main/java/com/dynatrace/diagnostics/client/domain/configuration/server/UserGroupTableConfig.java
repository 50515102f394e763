/*
 * Describes a five-column table of user groups. initializeColumns sets the headers and widths,
 * getValueForColumn fills each cell from a UserGroup, and the system profile and dashboard
 * mappings are flattened into comma-separated text. There is no compare override here, so sorting
 * relies on what TableConfiguration provides.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.security.DashboardPermissionMapping;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserRoleSystemMapping;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class UserGroupTableConfig extends TableConfiguration<UserGroup> {
	
	/**
	 * These indices follow the order of the setColumn calls below and are the values
	 * getValueForColumn switches on.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_DESC = 1;
	public static final int COLUMN_MANAGEMENT = 2;
	public static final int COLUMN_SYSTEMS = 3;
	public static final int COLUMN_DASHBOARDS = 4;
	
	protected void initializeTable() {
		setTableParameters("Groups", 0);
	}
	
	@Override
	protected void initializeColumns() {
		
		setColumn("Name", 100, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up)
			.setTooltipText("Name of the user group. Must be a unique identifier.");
		
		setColumn("Description", 130, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("A description text for the user group.");
	
		// This is the only column created without a tooltip.
		setColumn("Management Role", 120, TableColumnComponent.ColumnFormat.None);
		
		setColumn("System Profiles", 200, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("All system profiles this user group is related to.");
		
		setColumn("Dashboards", 200, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("All dashboards this user group is related to.");
	}
	
	@Override
	public Object getValueForColumn(UserGroup userGroup, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_NAME:
			return userGroup.getName();
			
		case COLUMN_DESC:
			return userGroup.getDescription();
			
		case COLUMN_MANAGEMENT:
			// Shows the name of the group's management role rather than the role object itself.
			return userGroup.getManagementRole().getName();
			
		case COLUMN_SYSTEMS:
			return resolveSystemProfiles(userGroup);
			
		case COLUMN_DASHBOARDS:
			return resolveDashboards(userGroup);

		default:
			// Any index past 4 displays this placeholder.
			return "unknown column";
		}
	}

	/**
	 * Collects the group's system profile names into an ordered set, replacing the "*" wildcard
	 * with "<default>" and dropping repeats, then joins them with ", ". With no mappings it
	 * returns null rather than an empty string. For example, mappings "prod", "*", "prod" become
	 * "prod, <default>".
	 */
	private String resolveSystemProfiles(UserGroup userGroup) {
		List<UserRoleSystemMapping> systemProfileRoles = userGroup.getSystemProfileRoles();

		Set<String> systemProfileRolesSet = new LinkedHashSet<String>();
		for (UserRoleSystemMapping userRoleSystemMapping : systemProfileRoles) {
			String systemName = userRoleSystemMapping.getSystemName();
			// "*" is the wildcard mapping for the default system profile
			if ("*".equals(systemName)) {
				systemProfileRolesSet.add("<default>");
				continue;
			}

			systemProfileRolesSet.add(systemName);
		}

		if (systemProfileRolesSet.isEmpty()) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		// The separator is written before each name after the first, so nothing trails the last
		// entry.
		boolean appendSeparator = false;
		for (String systemProfileName : systemProfileRolesSet) {
			if (appendSeparator) {
				builder.append(", ");
				appendSeparator = false;
			}

			builder.append(systemProfileName);
			appendSeparator = true;
		}

		return builder.toString();
	}

	/**
	 * Same steps for dashboard permissions: "*" becomes "All Dashboards", duplicates collapse in
	 * first-seen order, and a group with no dashboard mappings yields null.
	 */
	private String resolveDashboards(UserGroup userGroup) {
		List<DashboardPermissionMapping> dashboardPermissions = userGroup.getDashboardPermissions();
		Set<String> dashboardSet = new LinkedHashSet<String>();
		for (DashboardPermissionMapping mapping : dashboardPermissions) {
			String dashboardName = mapping.getDashboardName();
			// "*" is the wildcard mapping for all dashboards
			if ("*".equals(dashboardName)) {
				dashboardSet.add("All Dashboards");
				continue;
			}

			dashboardSet.add(dashboardName);
		}

		if (dashboardSet.isEmpty()) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		boolean appendSeparator = false;
		for (String dashboardName : dashboardSet) {
			if (appendSeparator) {
				builder.append(", ");
				appendSeparator = false;
			}

			builder.append(dashboardName);
			appendSeparator = true;
		}

		return builder.toString();
	}
}
