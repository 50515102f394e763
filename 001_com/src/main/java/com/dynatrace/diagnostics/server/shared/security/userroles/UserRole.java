/*
 * Defines the built-in role with ID "User": a BaseRole that implements the undeleteable-role
 * interface. Its default permissions are the given role's permissions, plus a fixed list of
 * session, dashboard, analysis and viewing rights, plus every custom permission. clone narrows the
 * copy to UserRole.
 */
package com.dynatrace.diagnostics.server.shared.security.userroles;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Set;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class UserRole extends BaseRole implements UndeleteableRoleInterface {

	/** Unique ID of the role */
	public static final String USER_ROLE_ID = "User"; //$NON-NLS-1$

	/** Description of the role */
	public static final String USER_ROLE_DESC = "Standard User Role"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public UserRole() {
		// Fixes the role's ID and description, so no caller can choose them.
		super(USER_ROLE_ID, USER_ROLE_DESC);
	}

	/**
	 * The default Permissions
	 * @param adminRole role whose permissions are added to this role
	 */
	@Override
	protected void setDefaultPermissions(BaseRole adminRole) {
		// The passed role's permissions are added first, so the fixed list below only extends that
		// set.
		this.addPermissions(adminRole.getPermissionList());

		//session-specific
		addPermission(Permission.ReadStoredSession);
		addPermission(Permission.DeleteStoredSession);
		addPermission(Permission.RenameSession);
		addPermission(Permission.EditStoredSession);
		addPermission(Permission.ExportStoredSession);
		addPermission(Permission.ExportApplicationSession);
		addPermission(Permission.ExportApplicationSystemProfile);
		addPermission(Permission.ExportStoredSessionSystemProfile);
		addPermission(Permission.ImportStoredSession);
		addPermission(Permission.ReAnalyzerSession);
		
		//dashboards
		addPermission(Permission.CreateDashboard);
		addPermission(Permission.GenerateReports);
		
		//other
		addPermission(Permission.ChangeUserPassword);
		
		addPermission(Permission.ReadTasksMonitors);
		
		addPermission(Permission.AnalyzeThreadDump);
		addPermission(Permission.AnalyzeMemoryDump);
		addPermission(Permission.AnalyzeSample);
		addPermission(Permission.AnalyzeMethodHotspots);
		addPermission(Permission.AnalyzeResponseTimeHotspots);
		addPermission(Permission.ExportResourceDump);
		addPermission(Permission.DeleteResourceDump);
		addPermission(Permission.SearchPurePaths);
		addPermission(Permission.ReadConfidentialStrings);
		addPermission(Permission.ViewSystemInfo);
		addPermission(Permission.WebServiceAccess);
		addPermission(Permission.ShowInfrastructure);
        addPermission(Permission.ShowDatabaseMonitoring);
		
		// The raw-type double cast turns the result of getCustomPermissions into a Set<Permission>
		// without a compile-time check. Each element must really be a Permission, or the loop
		// throws ClassCastException.
		for (Permission p : (Set<Permission>) (Set) Permission.getCustomPermissions()) {
			addPermission(p);
		}

		// Runs last, after all additions, so the role leaves this method with its dirty flag
		// cleared.
		setDirty(false);
	}

	/**
	 * Clone this instance
	 * @see java.lang.Object#clone()
	 */
	@Override
	public UserRole clone() {
		// Narrows the type of the BaseRole copy so callers need no cast.
		return (UserRole) super.clone();
	}

}
