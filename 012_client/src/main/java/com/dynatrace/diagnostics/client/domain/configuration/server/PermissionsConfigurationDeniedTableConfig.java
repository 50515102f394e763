/*
 * Labels the permission column "Denied Permissions"; the chooser dialog uses it for the available
 * table.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

public class PermissionsConfigurationDeniedTableConfig extends PermissionsConfigurationTableConfig {


	protected String getPermissionColumnName(){
		return "Denied Permissions";
	}
}
