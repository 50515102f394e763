package com.dynatrace.diagnostics.sdk.ui.actions;

import com.dynatrace.diagnostics.discovery.ExtensionInfo;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashletAction;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.jdom2.Element;

/**
 * Follows the actions an extension point contributes for one dashlet. An element "action" names
 * in its attribute "class" an {@link IAction} with a public constructor without arguments; a
 * dashlet action is handed the dashlet's viewer. An element with the attribute "portletType" is
 * only taken for dashlets of that type.
 */
public class DashletActionExtensionTracker extends ContributionItemExtensionTracker {

	private final PortletInterface portlet;

	private final AbstractPortletViewer<?, ?> viewer;

	public DashletActionExtensionTracker(String extensionPointId, PortletInterface portlet, AbstractPortletViewer<?, ?> viewer) {
		super(extensionPointId);
		this.portlet = portlet;
		this.viewer = viewer;
	}

	@Override
	protected IContributionItem createItem(Element config, ExtensionInfo info) throws Exception {
		String portletType = config.getAttributeValue("portletType");
		if (portletType != null && !portletType.equals(portlet.getConfig().getType().getId())) {
			return null;
		}
		IAction action = (IAction) info.loadClass(config.getAttributeValue("class")).getDeclaredConstructor().newInstance();
		if (config.getAttributeValue("id") != null) {
			action.setId(config.getAttributeValue("id"));
		}
		if (action instanceof AbstractDashletAction) {
			((AbstractDashletAction) action).setViewer(viewer);
		}
		return new ActionContributionItem(action);
	}
}
