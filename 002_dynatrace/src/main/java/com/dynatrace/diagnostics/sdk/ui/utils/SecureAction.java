package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

/**
 * Runs an action only while the user holds its permissions on the server of the data provider;
 * it shows the action's text and image, and {@link #checkEnabledState()} enables it by the
 * permissions.
 */
public class SecureAction extends AbstractAction {

	private final AbstractAction action;
	private final DataProviderInterface dataProvider;
	private final Permission[] requiredPermissions;

	public SecureAction(AbstractAction action, DataProviderInterface dataProvider, Permission[] requiredPermissions) {
		super(action.getText(), action.getStyle());
		setToolTipText(action.getToolTipText());
		setImageDescriptor(action.getImageDescriptor());
		setDisabledImageDescriptor(action.getDisabledImageDescriptor());
		setId(action.getId());
		this.action = action;
		this.dataProvider = dataProvider;
		this.requiredPermissions = requiredPermissions;
	}

	/** Whether the user holds the permissions. */
	public boolean isPermitted() {
		return requiredPermissions == null || requiredPermissions.length == 0 || dataProvider.hasPermission(requiredPermissions);
	}

	@Override
	public void checkEnabledState() {
		setEnabled(isPermitted());
	}

	@Override
	public void run() {
		if (isPermitted()) {
			action.run();
		}
	}

	/** The action that runs. */
	public AbstractAction getAction() {
		return action;
	}
}
