/*
 * Pairs a system profile id with an optional tree node, so a profile entry can later hand back the
 * node it was given.
 */
package com.dynatrace.diagnostics.portlets.resourcedump;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

public class SystemProfileInfo {

	private String systemID;
	
	TreeNodeInterface treeNode;
	
	public SystemProfileInfo(String systemID){
		this.systemID = systemID;
	}
	
	public String getSystemId() {
		return systemID;
	}
	
	public void setTreeNode(TreeNodeInterface node){
		treeNode = node;
	}
	
	public TreeNodeInterface getTreeNode(){
		return treeNode;
	}
}
