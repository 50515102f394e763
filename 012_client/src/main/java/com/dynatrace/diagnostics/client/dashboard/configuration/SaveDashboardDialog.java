package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.dashboard.configuration.location.DashboardLocationDialog;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Allows the user to select a new location to save the current dashboard.
 * 
 */
public class SaveDashboardDialog extends DashboardLocationDialog {

	/**
	 * Class ctor.
	 * 
	 * @param parentShell
	 */
	public SaveDashboardDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Image getShellImage() {
		return ImageManager.instance().getImage("save.gif");
	}

	@Override
	protected String getTitleText() {
		return "Save Dashboard As";
	}

	@Override
	protected String getOkButtonLabel() {
		return "Save";
	}

	@Override
	protected String getHeaderText() {
		return "Save your dashboard at a specific location";
	}
	
	@Override
	protected DashboardFileOperationType getFileOperationType() {
		// Tells the base location dialog that it is choosing a target to write to, not an existing
		// dashboard to open.
		return DashboardFileOperationType.Save;
	}

	/**
	 * Selecting existing dashboards is ignored. Only the location entered in the dialog matters.
	 */
	@Override
	protected void handleDashboardSelectionChanged(List<DashboardStorageEntry> selectedDashboards) {
	}
	
	/**
	 * @return The location specified by the user via the UI. Note that the location could 
	 * identify an existing dashboard.
	 */
	public DashboardLocation getDashboardLocationToSave() {
		// The location may name an existing dashboard. The caller decides whether to overwrite it.
		return getDashboardLocation();
	}
}
