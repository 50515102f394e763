package com.dynatrace.diagnostics.sdk.ui.utils;

import org.eclipse.jface.action.IAction;

import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

/**
 * An action that runs only while the user holds its permissions on the system profiles of its
 * sessions (on the server where it names no session). Subclasses do their work in
 * {@link #privateRun()}; an action given another action runs that one. {@link #checkEnabledState()}
 * enables the action by the permissions.
 */
public class SystemSecureAction extends AbstractAction {

	/** Answers the permission questions of the action. */
	private interface Checker {
		boolean hasPermission(Permission[] permissions);

		boolean hasSystemPermission(SessionReference sessionReference, Permission[] permissions);
	}

	private final Checker checker;
	private final Permission[] requiredPermissions;
	private final SessionReference[] sessionReferences;
	private final IAction action;

	/** Runs the given action, taking over its text, image and style. */
	public SystemSecureAction(AbstractAction action, final DataProviderInterface dataProvider, Permission[] requiredPermissions) {
		super(action.getText(), action.getStyle());
		setToolTipText(action.getToolTipText());
		setImageDescriptor(action.getImageDescriptor());
		setDisabledImageDescriptor(action.getDisabledImageDescriptor());
		setId(action.getId());
		this.action = action;
		this.checker = checker(dataProvider);
		this.requiredPermissions = requiredPermissions;
		this.sessionReferences = null;
	}

	/** Runs the given action, taking over its text, image and style; the permissions are needed on the sessions' system profiles. */
	public SystemSecureAction(AbstractAction action, DataProviderInterface dataProvider, Permission[] requiredPermissions, SessionReference[] sessionReferences) {
		super(action.getText(), action.getStyle());
		setToolTipText(action.getToolTipText());
		setImageDescriptor(action.getImageDescriptor());
		setDisabledImageDescriptor(action.getDisabledImageDescriptor());
		setId(action.getId());
		this.action = action;
		this.checker = checker(dataProvider);
		this.requiredPermissions = requiredPermissions;
		this.sessionReferences = sessionReferences;
	}

	public SystemSecureAction(DataProviderInterface dataProvider, Permission[] requiredPermissions, SessionReference... sessionReferences) {
		this.action = null;
		this.checker = checker(dataProvider);
		this.requiredPermissions = requiredPermissions;
		this.sessionReferences = sessionReferences;
	}

	/** An action whose subclass names its permissions and sessions (getRequiredPermissions, getSessionReferences). */
	public SystemSecureAction(DataProviderInterface dataProvider) {
		this(dataProvider, (Permission[]) null);
	}

	/** An action that needs the one permission on the server. */
	public SystemSecureAction(DataProviderInterface dataProvider, Permission requiredPermission) {
		this(dataProvider, new Permission[] { requiredPermission });
	}

	/** An action that needs both permissions on the server. */
	public SystemSecureAction(DataProviderInterface dataProvider, Permission requiredPermission, Permission otherRequiredPermission) {
		this(dataProvider, new Permission[] { requiredPermission, otherRequiredPermission });
	}

	public SystemSecureAction(final SystemPermissionChecker permissionChecker, Permission[] requiredPermissions, SessionReference... sessionReferences) {
		this.action = null;
		this.checker = new Checker() {
			@Override
			public boolean hasPermission(Permission[] permissions) {
				return permissionChecker.hasPermission(permissions);
			}

			@Override
			public boolean hasSystemPermission(SessionReference sessionReference, Permission[] permissions) {
				return permissionChecker.hasSystemPermission(sessionReference, permissions);
			}
		};
		this.requiredPermissions = requiredPermissions;
		this.sessionReferences = sessionReferences;
	}

	private static Checker checker(final DataProviderInterface dataProvider) {
		return new Checker() {
			@Override
			public boolean hasPermission(Permission[] permissions) {
				return dataProvider.hasPermission(permissions);
			}

			@Override
			public boolean hasSystemPermission(SessionReference sessionReference, Permission[] permissions) {
				return dataProvider.hasSystemPermission(sessionReference, permissions);
			}
		};
	}

	/** The sessions whose system profiles the permissions are needed on. */
	protected SessionReference[] getSessionReferences() {
		return sessionReferences;
	}

	protected Permission[] getRequiredPermissions() {
		return requiredPermissions;
	}

	/**
	 * Whether the user holds the required permissions on the system profile of every session of
	 * the action, or, where it names no session, on the server.
	 */
	public boolean isPermitted() {
		Permission[] permissions = getRequiredPermissions();
		if (permissions == null || permissions.length == 0) {
			return true;
		}
		SessionReference[] references = getSessionReferences();
		if (references == null || references.length == 0) {
			return checker.hasPermission(permissions);
		}
		for (SessionReference reference : references) {
			if (reference == null || !checker.hasSystemPermission(reference, permissions)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void checkEnabledState() {
		setEnabled(isPermitted());
	}

	/** Enables the action only while the user holds its permissions. */
	@Override
	public void setEnabled(boolean enabled) {
		privateSetEnabled(enabled && isPermitted());
	}

	/** Sets the enabled state as given; subclasses update their controls here. */
	protected void privateSetEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	/** Runs the action's work when the user holds its permissions. */
	@Override
	public void run() {
		if (isPermitted()) {
			privateRun();
		}
	}

	/** The action's work; runs the given action by default. */
	public void privateRun() {
		if (action != null) {
			action.run();
		}
	}
}
