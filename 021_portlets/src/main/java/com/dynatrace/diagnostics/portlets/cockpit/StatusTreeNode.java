/*
 * A tree node for one status category of the cockpit, such as incidents. It takes no part in copy
 * and paste, has no identifier, and never matches or is similar to anything. When alerts exist,
 * its label gets the alert count and it uses a bold font. hasAlerts drives both of these, and the
 * alert count is zero here, so a subclass has to override getAlertCount for them to show.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class StatusTreeNode extends TreeNode implements CockpitNewTreeNodeInterface {

	public enum StatusCategory {Incidents, TasksMonitors, AgentDeployment};

	private StatusCategory statusCategory = null;

	StatusTreeNode(String name, StatusCategory statusCategory, ImageReference imageReference) {
		super(name, imageReference);
		this.statusCategory = statusCategory;
	}

	StatusCategory getStatusCategory() {
		return this.statusCategory;
	}

	
	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#getParentCockpitTreeNode()
	 */
	@Override
	public CockpitNewTreeNodeInterface getParentCockpitTreeNode() {
		// Casts the direct parent, so the parent must implement the cockpit interface; a null
		// parent gives null.
		return (CockpitNewTreeNodeInterface) getParent();
	}


	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#getPasteTransfers(com.dynatrace.diagnostics.server.shared.ApplicationConfig)
	 */
	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		// do nothing
		return null;
	}


	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#getCopyTransfer()
	 */
	@Override
	public Transfer getCopyTransfer() {
		// do nothing
		return null;
	}


	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#getUniqueIdentifier()
	 */
	@Override
	public String getUniqueIdentifier() {
		// do nothing
		return null;
	}

	
	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#isSimilar(java.lang.String)
	 */
	@Override
	public boolean isSimilar(String uniqueIdentifier) {
		return false;
	}


	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#paste(com.dynatrace.diagnostics.server.shared.ApplicationConfig, java.lang.Object, boolean)
	 */
	@Override
	public void paste(ApplicationConfig applicationConfig, Object object, boolean isDrag) {
		// do nothing
	}

	public boolean isIdenticalTarget(String identifier) {
		return false;
	}

	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#getDeletePermissions()
	 */
	@Override
	public List<Permission> getDeletePermissions() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode#getName()
	 */
	@Override
	public String getName() {
		String name = super.getName();
		if (hasAlerts()) {
			// Example: name "Incidents" with 3 alerts becomes "Incidents (3)".
			name = getAlertingName(name, getAlertCount());
		}
		return name;
	}
	
	static String getAlertingName(String name, int alertCount){
		StringBuilder builder = new StringBuilder(name);
		builder.append(" (");
		builder.append(alertCount);
		builder.append(")");
		return builder.toString();
	}

	/**
	 * @return count > 0 
	 */
	protected boolean hasAlerts() {
		// Both the label and the font depend on this check.
		return getAlertCount() > 0;
	}

	/**
	 * @return count of alerts
	 */
	protected int getAlertCount() {
		// Zero means no count suffix and the normal font.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode#getFont()
	 */
	@Override
	public FontDescriptor getFont() {
		if (hasAlerts()) {
			// Bold font marks a node that has alerts.
			return CockpitNewDataModelConfig.SYSTEM_FONT_BOLT;
		}
		return super.getFont();
	}
	
}
