/*
 * A tree node that stands for one session and is the root of that session's subtree. It keeps
 * direct references to its configurations node, its system node and one node per diagnostics
 * category, and each add method also attaches the given node as a child, so lookups do not have to
 * search the children. Its name and data come from the session reference, not from the name passed
 * to the base class. Content nodes below it reach it through getSessionReferenceTreeNode, and its
 * identifier builds on the nearest cockpit ancestor's identifier.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SessionReferenceTreeNode extends TreeNode implements CockpitNewTreeNodeInterface,
		SessionAwareTreeNode {

	private SessionReference sessionReference = null;
	private SessionContentTreeNode<ApplicationProfileConfig> configurationsTreeNode = null;
	private SystemTreeNode systemTreeNode = null;
	/**
	 * Lookup by category for the category nodes also added as children.
	 */
	private Map<DiagnosticsCategory, DiagnosticsCategoryTreeNode> categoryTreeNodeMap = new HashMap<DiagnosticsCategory, DiagnosticsCategoryTreeNode>();

	/**
	 * @param sessionReference the session reference
	 * @param imageRef the image reference
	 */
	protected SessionReferenceTreeNode(SessionReference sessionReference, ImageReference imageRef) {
		// The name is null here because getName always derives it from the session alias.
		super(null, imageRef);
		setSessionReference(sessionReference);
	}

	SessionReference getSessionReference() {
		return this.sessionReference;
	}

	void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	@Override
	public String getName() {
		return this.sessionReference.getAlias();
	}

	@Override
	public Object getData() {
		return this.sessionReference;
	}

	public SessionContentTreeNode<ApplicationProfileConfig> getConfigurationsTreeNode() {
		return this.configurationsTreeNode;
	}

	/**
	 * Both stores the reference and attaches the node; adding children any other way leaves the
	 * getters returning null.
	 */
	public void addConfigurationsTreeNode(SessionContentTreeNode<ApplicationProfileConfig> configurationsTreeNode) {
		this.configurationsTreeNode = configurationsTreeNode;
		addChild(this.configurationsTreeNode);
	}

	public SystemTreeNode getSystemTreeNode() {
		return this.systemTreeNode;
	}

	public void addSystemTreeNode(SystemTreeNode systemTreeNode) {
		this.systemTreeNode = systemTreeNode;
		addChild(this.systemTreeNode);
	}

	public DiagnosticsCategoryTreeNode getDiagnosticsCategoryTreeNode(DiagnosticsCategory diagnosticsCategory) {
		return this.categoryTreeNodeMap.get(diagnosticsCategory);
	}

	public void addDiagnosticsCategoryTreeNode(DiagnosticsCategory diagnosticsCategory,
			DiagnosticsCategoryTreeNode diagnosticsCategoryTreeNode) {
		this.categoryTreeNodeMap.put(diagnosticsCategory, diagnosticsCategoryTreeNode);
		addChild(diagnosticsCategoryTreeNode);
	}

	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.SessionAwareTreeNode#getSessionReferenceTreeNode()
	 */
	@Override
	public SessionReferenceTreeNode getSessionReferenceTreeNode() {
		// Ends the upward chain that content nodes follow through their parents.
		return this;
	}

	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#getParentCockpitTreeNode()
	 */
	@Override
	public CockpitNewTreeNodeInterface getParentCockpitTreeNode() {
		return SessionContentTreeNode.findParentCockpitTreeNode(this);
	}

	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#getUniqueIdentifier()
	 */
	@Override
	public String getUniqueIdentifier() {
		// Needs a cockpit ancestor, because getParentCockpitTreeNode returns null without one.
		// Example: parent identifier "P" and session id 7 give "P:SESSION:7".
		return getParentCockpitTreeNode().getUniqueIdentifier() + ":SESSION:"
				+ this.sessionReference.getUniqueSessionId();
	}

	public boolean isIdenticalTarget(String identifier) {
		// True when the identifier starts with the unique identifier of this node or of any node
		// below it.
		return SessionContentTreeNode.checkIdenticalTarget(this, identifier);
	}

	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#isSimilar(java.lang.String)
	 */
	@Override
	public boolean isSimilar(String uniqueIdentifier) {
		// This is a suffix match on the session id after a colon. It therefore also matches
		// identifiers that use another prefix, such as ":STORED:".
		return uniqueIdentifier.endsWith(":" + this.sessionReference.getUniqueSessionId().toString());
	}
	
	@Override
	public List<Permission> getDeletePermissions() {
		// A new list on each call, holding both permissions.
		List<Permission> perm = new ArrayList<Permission>(1);
		perm.add(Permission.WriteApplicationConfig);
		perm.add(Permission.DeleteApplicationSession);
		return perm;
	}
}
