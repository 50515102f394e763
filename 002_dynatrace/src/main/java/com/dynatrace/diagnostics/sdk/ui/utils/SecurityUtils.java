package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

/**
 * Makes actions run only while the user holds permissions.
 */
public final class SecurityUtils {

	private SecurityUtils() {
	}

	/** The action, run only while the user holds the permissions on the data provider's server. */
	public static SecureAction makeSecure(AbstractAction action, DataProviderInterface dataProvider, Permission[] requiredPermissions) {
		return new SecureAction(action, dataProvider, requiredPermissions);
	}
}
