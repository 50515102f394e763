/*
 * Dashlet action that opens the filter dialog for its viewer's portlet and keeps its icon in step
 * with whether that portlet's filter is active. setViewer stores the config and registers a
 * listener on it. dispose removes that listener from the stored config, so setViewer must be
 * called before dispose.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.AbstractFilterDialog;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.PortletFilterDialog;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.FilterConfigListener;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

public class EditDashletFilterAction extends AbstractDashletAction {

	/**
	 * Kept so that dispose can unregister the listener from the same config it was added to.
	 */
	private PortletConfig<?> portletConfig;
	
	/**
	 * Switches the icon whenever the filter's active state changes.
	 */
	private FilterConfigListener filterConfigListener = new FilterConfigListener() {

		public void stateChanged(boolean isActive) {
			
			updateImage(isActive);
		}
	};
	
	
	public EditDashletFilterAction() {
		
		setText("Edit &Filter...");
		setId(this.getClass().getName());
		setActionDefinitionId(this.getClass().getName());
	}
	
	private void updateImage(boolean isActive) {
		
		String imageId = "filter.gif";
		
		// The active filter gets its own icon; every other state uses the plain one.
		if(isActive) {
			imageId = "filter_act.gif";
		}

		setImageReference(ImageManager.instance().getImageReference(imageId));
	}
	
	@Override
	public void setViewer(AbstractPortletViewer<? extends PortletConfig<?>, ?> viewer) {
		
		super.setViewer(viewer);
		// Read after super.setViewer, because getViewer returns the viewer that was just set.
		portletConfig = getViewer().getPortletConfig();
		portletConfig.addFilterConfigListener(filterConfigListener);

		boolean isActive = portletConfig.getFilterConfig().isActive();
		// Sets the icon from the current state at once, since the listener reports only later
		// changes.
		updateImage(isActive);
	}
	
	@Override
	public void run() {
		
		// The dialog receives the viewer's current config and its selected path identifiers.
		AbstractFilterDialog dialog = new PortletFilterDialog(Client.getShell(), getViewer()
				.getPortletConfig(), getViewer().getSelectedPathIdentifiers());
		
		dialog.open();
	}
	
	public void dispose() {
		
		portletConfig.removeFilterConfigListener(filterConfigListener);
	}
}
