package com.dynatrace.diagnostics.sdk.ui.actions;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;

/**
 * A button bar action that runs only while the user holds its permissions (on the server the
 * checker asks); subclasses do their work in {@link #privateRun()}. {@link #checkEnabledState()}
 * enables the action by the permissions.
 */
public abstract class AbstractButtonBarSecureAction extends AbstractButtonBarAction {

	private final SystemPermissionChecker permissionChecker;
	private final Permission[] requiredPermissions;

	/**
	 * @param image path of the button's image in the image folder; null for none
	 */
	protected AbstractButtonBarSecureAction(String text, String image, SystemPermissionChecker permissionChecker, Permission... requiredPermissions) {
		super(text, image);
		this.permissionChecker = permissionChecker;
		this.requiredPermissions = requiredPermissions;
	}

	/** @return whether the user holds the permissions of the action */
	protected boolean isPermitted() {
		return permissionChecker != null && permissionChecker.hasPermission(requiredPermissions);
	}

	@Override
	public void checkEnabledState() {
		setEnabled(isPermitted());
	}

	/** Runs the action's work when the user holds its permissions. */
	@Override
	public void run() {
		if (isPermitted()) {
			privateRun();
		}
	}

	/** The action's work. */
	public abstract void privateRun();
}
