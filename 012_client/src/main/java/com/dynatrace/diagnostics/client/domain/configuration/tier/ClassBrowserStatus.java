package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.lang.ref.SoftReference;

public class ClassBrowserStatus {
	
	/**
	 * The soft reference lets the garbage collector reclaim the cached tree under memory pressure,
	 * so getRootNode can return null at any time.
	 */
	private SoftReference<TreeNodeInterface> rootNodeReference = null;
	
	private int index = 0;
	
	public ClassBrowserStatus() {
		// Starts with an empty reference, so getRootNode returns null instead of failing on a null
		// field.
		setRootNode(null);
	}

	public int getConfigIndex() {
		return this.index;
	}

	public void setConfigIndex(int index) {
		this.index = index;
	}
	
	/**
	 * @return the cached root node, or null if none is set or it has been reclaimed
	 */
	public TreeNodeInterface getRootNode() {
		return this.rootNodeReference.get();
	}
	
	/**
	 * Caches the root node through a soft reference.
	 * @param rootNode the root node to cache
	 */
	public void setRootNode(TreeNodeInterface rootNode) {
		this.rootNodeReference = new SoftReference<TreeNodeInterface>(rootNode);
	}
	
}
