/*
 * Dashboard location dialog set up for opening dashboards. OK is enabled only while the selection
 * is non-empty and none of the selected dashboards is already open. With the local file source,
 * selecting folders expands them instead of confirming. On close, the current component applies
 * the locations it will open.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.dashboard.configuration.location.DashboardLocationDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.location.LocalDashboardSourceComponent;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for opening dashboards from specific locations.
 */
public class OpenDashboardsDialog extends DashboardLocationDialog {
	
	public OpenDashboardsDialog(Shell parentShell) {
		super(parentShell);
	}

	protected Image getShellImage() {
		return ImageManager.instance().getImage("managedb.gif");
	}

	@Override
	protected String getTitleText() {
		return "Open";
	}
	
	@Override
	protected String getOkButtonLabel() {
		return getTitleText();
	}

	protected String getHeaderText() {
		return "Open Dashboards from specific locations";
	}
	
	@Override	
	protected DashboardFileOperationType getFileOperationType() {
		return DashboardFileOperationType.Open;
	}
	
	/**
	 * Returns null when no source component is active.
	 */
	public List<DashboardStorageEntry> getDashboardLocationsToOpen() {
		if (currentComponent == null)
			return null;
		return currentComponent.getDashboardLocationsToOpen();
	}	
	
	@Override
	protected void handleDashboardSelectionChanged(List<DashboardStorageEntry> selectedDashboards) {
		// An empty selection disables OK. The loop stops at the first dashboard already open; for
		// example, with A and B selected and B open, OK is disabled.
		boolean isEnabled = !selectedDashboards.isEmpty();
		Iterator<DashboardStorageEntry> iterator = selectedDashboards.iterator();
		while (isEnabled && iterator.hasNext()) {
			DashboardStorageEntry entry = iterator.next();
			if (isDashboardOpened(entry.getName(), entry.getDashboardLocation())) {
				isEnabled = false;
			}
		}
		enableOkButton(isEnabled);
	}
	
	@Override
	protected void okPressed() {		
		// If any selected entry is a folder, every selected folder is expanded and the dialog
		// stays open for another pick. OK closes it only when the selection holds files alone.
		if (currentComponent instanceof LocalDashboardSourceComponent) {
			LocalDashboardSourceComponent localDashboardSourceComponent = (LocalDashboardSourceComponent)currentComponent;
			List<File> selectedFiles = localDashboardSourceComponent.getSelectedFiles();
			boolean atLeastOneSelectedFolder = false;
			for (File file: selectedFiles) {
				if (file.isDirectory()) {
					localDashboardSourceComponent.expandDirectory(file);
					atLeastOneSelectedFolder = true;
				}
			}
			if (!atLeastOneSelectedFolder) {
				super.okPressed();
			}
		}	else {
			super.okPressed();
		}
	}
	
	@Override
	public boolean close() {
		// Apply the dashboard locations to open before closing
		if (currentComponent != null) {
			// Runs on every close path that goes through close, not only after OK.
			currentComponent.applyDashboardLocationsToOpen();
		}
		return super.close();
	}
}
