/*
 * Turns UserDataConfig records into rows of a six-column user table. initializeColumns defines the
 * headers, widths and tooltips, getValueForColumn supplies each cell, and compare orders rows per
 * column. Id, name and mail come straight from the record, while the groups, system profiles and
 * dashboards columns are derived from the user's group list. Display and sorting share the same
 * resolve helpers, so a row sorts by exactly the text it shows, and that text is rebuilt on every
 * call.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.security.DashboardPermissionMapping;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.security.UserRoleSystemMapping;

import java.util.LinkedHashSet;
import java.util.List;

public class UserConfigurationTableConfig extends TableConfiguration<UserDataConfig> {
	
	/**
	 * Column indices are numbered in the same order as the setColumn calls in initializeColumns.
	 * Both getValueForColumn and compare switch on them, so adding or moving a column means
	 * keeping all three in step.
	 */
	public static final int COLUMN_ID = 0;
	public static final int COLUMN_NAME = 1;
	public static final int COLUMN_MAIL = 2;
	public static final int COLUMN_GROUPS = 3;
	public static final int COLUMN_SYSTEMS = 4;
	public static final int COLUMN_DASHBOARDS = 5;
	
	protected void initializeTable() {
		setTableParameters("User Configuration", 0);
	}
	
	@Override
	protected void initializeColumns() {
		
		// Only this first column passes a SortDirection; the others use the shorter setColumn
		// overload.
		setColumn("User", 130, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up)
			.setTooltipText("ID of the user.");
		
		setColumn("Name", 130, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("Full name of the user.");
	
		setColumn("Mail", 130, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("The users mail address.");
		
		setColumn("Groups", 200, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("All user groups this user belongs to.");
		
		setColumn("System Profiles", 200, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("All system profiles this user group is related to.");
		
		setColumn("Dashboards", 200, TableColumnComponent.ColumnFormat.None)
			.setTooltipText("All dashboards this user group is related to.");
	}
	
	@Override
	public Object getValueForColumn(UserDataConfig obj, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_ID:
			return obj.getUserId();
			
		case COLUMN_NAME:
			return obj.getFullName();
			
		case COLUMN_MAIL:
			return obj.getMailAddress();

		case COLUMN_GROUPS:
			return resolveUserGroups(obj);
			
		case COLUMN_SYSTEMS:
			return resolveSystemProfiles(obj);
			
		case COLUMN_DASHBOARDS:
			return resolveDashboards(obj);

		default:
			// An index outside 0 to 5 shows placeholder text instead of throwing.
			return "unknown column";
		}
	}

	/**
	 * Formatting is delegated to UserPermissionInfo, so both the text and the sort order of this
	 * column follow that method.
	 */
	private String resolveUserGroups(UserDataConfig userDataConfig) {
		List<UserGroup> userGroups = userDataConfig.getUserGroups();
		return UserPermissionInfo.formatUserGroups(userGroups);
	}

	/**
	 * Merges the system profile mappings of every group the user belongs to into one
	 * comma-separated line. It returns null only when the user has no groups; groups with no
	 * mappings give an empty string instead. The LinkedHashSet drops repeats but keeps first-seen
	 * order: group A mapped to "*" and "prod" plus group B mapped to "prod" and "test" gives
	 * "<default>, prod, test".
	 */
	private String resolveSystemProfiles(UserDataConfig userDataConfig) {
		List<UserGroup> userGroups = userDataConfig.getUserGroups();
		
		if (userGroups.isEmpty()) {
			return null;
		}
		
		LinkedHashSet<String> systemProfiles = new LinkedHashSet<String>();
		for (UserGroup userGroup : userGroups) {
			List<UserRoleSystemMapping> systemProfileRoles = userGroup.getSystemProfileRoles();
			for (UserRoleSystemMapping userRoleSystemMapping : systemProfileRoles) {
				String systemName = userRoleSystemMapping.getSystemName();
				// "*" is the wildcard mapping for the default system profile
				if ("*".equals(systemName)) {
					systemProfiles.add("<default>");
					continue;
				}
				systemProfiles.add(systemName);
			}
		}
		
		StringBuilder builder = new StringBuilder();
		// The flag puts ", " before every entry except the first, so the text never ends with a
		// separator.
		boolean appendSeparator = false;
		for (String systemProfile : systemProfiles) {
			if (appendSeparator) {
				builder.append(", ");
			}
			
			builder.append(systemProfile);
			appendSeparator = true;
		}
		return builder.toString();
	}
	
	/**
	 * Same merge over dashboard permissions, with "*" shown as "All Dashboards". It returns null
	 * for a user with no groups and an empty string when the groups grant no dashboards.
	 */
	private String resolveDashboards(UserDataConfig userDataConfig) {
		List<UserGroup> userGroups = userDataConfig.getUserGroups();
		
		if (userGroups.isEmpty()) {
			return null;
		}
		
		LinkedHashSet<String> dashboards = new LinkedHashSet<String>();
		for (UserGroup userGroup : userGroups) {
			List<DashboardPermissionMapping> dashboardPermissions = userGroup.getDashboardPermissions();
			for (DashboardPermissionMapping dashboardPermission : dashboardPermissions) {
				String dashboardName = dashboardPermission.getDashboardName();
				// "*" is the wildcard mapping for all dashboards
				if ("*".equals(dashboardName)) {
					dashboards.add("All Dashboards");
					continue;
				}
				dashboards.add(dashboardName);
			}
		}
		
		StringBuilder builder = new StringBuilder();
		boolean appendSeparator = false;
		for (String dashboard : dashboards) {
			if (appendSeparator) {
				builder.append(", ");
			}
			
			builder.append(dashboard);
			appendSeparator = true;
		}
		
		return builder.toString();
	}

	/**
	 * Compares two users on the column's displayed value. The three group-derived columns rebuild
	 * both strings on every comparison, so a sort repeats that work once per pair compared. An
	 * unknown index makes the two users compare as equal.
	 */
	@Override
	public int compare(UserDataConfig userData1, UserDataConfig userData2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_ID:
			return CompareUtils.compareString(userData1.getUserId(), userData2.getUserId());
			
		case COLUMN_NAME:
			return CompareUtils.compareString(userData1.getFullName(), userData2.getFullName());
			
		case COLUMN_MAIL:
			return CompareUtils.compareString(userData1.getMailAddress(), userData2.getMailAddress());

		case COLUMN_GROUPS:
			return CompareUtils.compareString(resolveUserGroups(userData1), resolveUserGroups(userData2));
			
		case COLUMN_SYSTEMS:
			return CompareUtils.compareString(resolveSystemProfiles(userData1), resolveSystemProfiles(userData2));
			
		case COLUMN_DASHBOARDS:
			return CompareUtils.compareString(resolveDashboards(userData1), resolveDashboards(userData2));

		default:
			return 0;
		}
	}
}
