/*
 * Supplies the workbench with stack presentations. Editor stacks and standalone view stacks use
 * the inherited defaults, while every ordinary view stack becomes a PortletFolderPresentation with
 * a dashlet menu for the same site.
 */
package com.dynatrace.diagnostics.client.core.internal;

import com.dynatrace.diagnostics.client.dashboard.presentation.PortletFolderPresentation;
import com.dynatrace.diagnostics.client.dashboard.presentation.menu.DashletMenu;
import com.dynatrace.diagnostics.sdk.dashboard.internal.PortletView;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackPresentation;
import org.eclipse.ui.presentations.WorkbenchPresentationFactory;

public class DefaultPresentationFactory extends WorkbenchPresentationFactory {

	@Override
	public StackPresentation createEditorPresentation(Composite parent, IStackPresentationSite site) {
		return super.createEditorPresentation(parent, site);
	}

	@Override
	public StackPresentation createStandaloneViewPresentation(Composite parent, IStackPresentationSite site, boolean showTitle) {
		return super.createStandaloneViewPresentation(parent, site, showTitle);
	}

	@Override
	public StackPresentation createViewPresentation(Composite parent, IStackPresentationSite site) {
		// The dashboard that PortletView reports as active is read each time a stack is created,
		// not once for the factory.
		return new PortletFolderPresentation(parent, site, PortletView.getActiveDashboard(), new DashletMenu(site));
	}
}
