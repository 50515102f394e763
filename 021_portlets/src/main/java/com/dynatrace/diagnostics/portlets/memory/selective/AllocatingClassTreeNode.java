/*
 * Groups the allocating methods of one allocating class under a tree node. A method node is
 * created the first time it is looked up, and instance counts and collection sizes are summed over
 * those nodes each time they are asked for. Accumulated age is not derived from the method nodes;
 * callers add to it directly through incAccumulatedAge.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;

import java.util.Collection;
import java.util.HashMap;

public class AllocatingClassTreeNode extends VirtualTreeNode<String> {

	private String allocatingClassName = null;
	private long accAge = 0;
	
	/**
	 * Keyed by method name and holding the same nodes that are added as tree children, so a map
	 * hit stops one method name from getting a second child.
	 */
	HashMap<String, AllocatingMethodTreeNode> allocatingMethodNodes;
	
	public AllocatingClassTreeNode(String allocatingClassName) {
		super();
		this.allocatingClassName = allocatingClassName;
		this.allocatingMethodNodes = new HashMap<String, AllocatingMethodTreeNode>();
	}

	public String getAllocatingClassName() {
		return this.allocatingClassName;
	}

	public Collection<AllocatingMethodTreeNode> getAllocatingMethodTreeNodes() {
		return this.allocatingMethodNodes.values();
	}
	
	/**
	 * Recomputed on every call from the method nodes' counts, so it reflects later increments;
	 * with no methods it returns 0.
	 */
	public long getTotalNumInstances() {
		long ret = 0;

		for (AllocatingMethodTreeNode cur : allocatingMethodNodes.values()) {
			ret += cur.getNumberOfInstances();			
		}
		
		return ret; 
	}

	public long getTotalAccumulatedCollectionSize() {
		long ret = 0;

		for (AllocatingMethodTreeNode cur : allocatingMethodNodes.values()) {
			ret += cur.getAccumulatedCollectionSize();			
		}
		
		return ret;
	}
	
	/**
	 * On a miss, the new method node gets an AllocatingMethodDumpInfo pointing back to it as data
	 * and is put in the map before being added as a child.
	 */
	public AllocatingMethodTreeNode getAllocatingMethodTreeNode(String allocMethod) {		

		AllocatingMethodTreeNode node = allocatingMethodNodes.get(allocMethod);
		if (node == null) {
			node = new AllocatingMethodTreeNode(allocMethod);
			node.setData(new AllocatingMethodDumpInfo(node));
			allocatingMethodNodes.put(allocMethod, node);
			this.addChild(node);
		}
		
		return node;
	}

	public void incAccumulatedAge(long by) {
		this.accAge += by;
	}
	
	public long getAccumulatedAge() {
		return this.accAge;
	}
}
