/*
 * Defines the default PowerUser role. It starts from every permission of the role passed in as
 * copyMe, then adds rights to change and activate application and transaction configs, record,
 * store and delete sessions, and update agents. It can also create thread dumps, memory dumps and
 * samples, manage plugins, sensor packs, monitors and incidents, and use web services,
 * infrastructure and database monitoring.
 */
package com.dynatrace.diagnostics.server.shared.security.userroles;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * This UserRole implementation represents the default <I>PowerUser</I> user role.
 * <p>
 * Additional Remarks:<br>
 * - This permission cannot be deleted by definition
 */
@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PowerUserRole extends BaseRole implements UndeleteableRoleInterface {
	public static final String USER_ROLE_ID = "PowerUser";
	public static final String USER_ROLE_DESC = "PowerUser User Role";

	public PowerUserRole() {
		super(USER_ROLE_ID, USER_ROLE_DESC);
	}

	@Override
	protected void setDefaultPermissions(BaseRole copyMe) {
		// copyMe must be non-null; this role inherits whatever permissions that role holds, and
		// the adds below extend that set.
		addPermissions(copyMe.getPermissionList());
		addPermission(Permission.CreateApplicationConfig);
		addPermission(Permission.WriteApplicationConfig);
		addPermission(Permission.WriteTransactionConfig);
		addPermission(Permission.ActivateApplicationProfile);
		addPermission(Permission.DeleteApplicationSession);
		addPermission(Permission.SessionRecording);
		addPermission(Permission.StoreApplicationSession);
		addPermission(Permission.HotUpdateAgent);
		addPermission(Permission.CreateThreadDump);
		addPermission(Permission.CreateMemoryDump);
		addPermission(Permission.CreateSample);
		addPermission(Permission.WriteTasksMonitors);
		addPermission(Permission.ManagePluginBundles);
		addPermission(Permission.TestBundle);
		addPermission(Permission.WriteSensorPacks);
		addPermission(Permission.WriteMonitorConfig);
		addPermission(Permission.ManagePluginConfigs);
		addPermission(Permission.WriteIncidentConfig);
		addPermission(Permission.ManageIncident);
		addPermission(Permission.WebServiceAccess);
		addPermission(Permission.DecompileSourceCode);
		addPermission(Permission.ShowInfrastructure);
		addPermission(Permission.ShowDatabaseMonitoring);
		addPermission(Permission.WriteDatabaseMonitoringConfig);
		
		// The role is marked not dirty once the defaults are in place.
		setDirty(false);
	}

	@Override
	public PowerUserRole clone() {
		return (PowerUserRole) super.clone();
	}
}
