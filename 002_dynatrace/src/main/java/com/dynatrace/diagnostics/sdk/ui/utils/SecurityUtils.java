package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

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

	/**
	 * The action, run only while the user holds the permissions on the system profiles of the
	 * sessions (on the data provider's server where no session is given).
	 */
	public static SystemSecureAction makeSecure(AbstractAction action, DataProviderInterface dataProvider, Permission[] requiredPermissions,
			SessionReference[] sessionReferences) {
		return new SystemSecureAction(action, dataProvider, requiredPermissions, sessionReferences);
	}

	/** The menu manager, whose actions check their enabled state (their permissions) each time the menu shows. */
	public static MenuManager makeSecure(MenuManager menuManager) {
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				for (IContributionItem item : manager.getItems()) {
					if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction() instanceof AbstractAction) {
						((AbstractAction) ((ActionContributionItem) item).getAction()).checkEnabledState();
					}
				}
			}
		});
		return menuManager;
	}

	/** The data provider's permission answers as a checker of server and system profile permissions. */
	public static SystemPermissionChecker getSystemPermissionChecker(final DataProviderInterface dataProvider) {
		return new SystemPermissionChecker() {
			@Override
			public boolean hasPermission(Permission... permissions) {
				return dataProvider.hasPermission(permissions);
			}

			@Override
			public boolean hasSystemPermission(SessionReference sessionReference, Permission... permissions) {
				return dataProvider.hasSystemPermission(sessionReference, permissions);
			}

			@Override
			public boolean hasAnySystemPermission(SessionReference sessionReference) {
				for (Permission permission : Permission.getBuiltInPermissions()) {
					if (permission.getUsage() == Permission.USAGE_SYSTEM_PROFILE && dataProvider.hasSystemPermission(sessionReference, permission)) {
						return true;
					}
				}
				return false;
			}
		};
	}
}
