/*
 * Placeholder page for a menu entry without a communication manager. It passes null for the
 * manager, location and operation type, and shows only an untitled group with a centred prompt to
 * choose a server. It reports no selection, never reports itself disposed, and refreshing does
 * nothing.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.location;

import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class is used, when no connection is selected in the menu.
 */
public class EmptyDashboardLocationComponent extends AbstractDashboardLocationComponent {
	private Label label;

	protected EmptyDashboardLocationComponent(DashboardLocationDialog openDashboardDialog) {
		// Passes null for the manager and operation type; this class overrides getGroupName, the
		// one shown base method that would read the manager.
		super(openDashboardDialog, null, null, null);
	}

	@Override
	protected DashboardLocation createDashboardLocation(DashboardLocation location) {
		// No connection means no location, so getDashboardLocation returns null for this page.
		return null;
	}
	
	@Override
	protected String getGroupName() {
		// Null leaves the group without a title instead of reading the alias of a missing manager.
		return null;
	}

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelpAreaComponent) {
		Composite container = super.createContent(parent, contextHelpAreaComponent);

		label = new Label(container, SWT.NONE);
		// The prompt names the server product through Version.getServerName.
		label.setText(TextUtils.merge("Please choose a {0} to configure.", new Object[] {Version.getServerName()}));
		GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.grabExcessVerticalSpace = true;
		// Grabbing excess space in both directions and centring keeps the prompt in the middle of
		// the group.
		layoutData.verticalAlignment = GridData.CENTER;
		layoutData.horizontalAlignment = GridData.CENTER;
		label.setLayoutData(layoutData);

		// With no name field here, setFocus gives focus to the label.
		this.focusControl = label;

		return container;
	}

	@Override
	protected List<DashboardStorageEntry> getCurrentSelectedDashboardStorageEntries() {
		// Null means there is no selection on this page.
		return null;
	}

	@Override
	protected boolean isDisposed() {
		return false;
	}

	@Override
	protected void refresh() {}
}
