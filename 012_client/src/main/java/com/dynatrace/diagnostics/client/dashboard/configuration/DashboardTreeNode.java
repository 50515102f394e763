package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;

/**
 * A tree node that will store a specific instance of {@link DashboardConfig}.
 * 
 */
public class DashboardTreeNode extends TreeNode {

	private DashboardConfig config;
	
	/**
	 * Name and icon are copied from the config once at construction. The config must not be null,
	 * since it is dereferenced in the super call.
	 */
	public DashboardTreeNode(DashboardConfig config) {
		
		super(config.getName(), config.getIcon());
		
		this.config = config;
	}
	
	public DashboardConfig getDashboardConfig() {
		
		return this.config;
	}
}
