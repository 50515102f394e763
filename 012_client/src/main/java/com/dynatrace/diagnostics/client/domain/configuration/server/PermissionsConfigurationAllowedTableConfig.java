/*
 * Labels the permission column "Allowed Permissions"; the chooser dialog uses it for the role
 * table.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

public class PermissionsConfigurationAllowedTableConfig extends PermissionsConfigurationTableConfig {

	protected String getPermissionColumnName(){
		return "Allowed Permissions";
	}
}
