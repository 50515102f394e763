/*
 * Holds the counters for one allocating method: number of instances, summed collection size and
 * summed age. Callers fill them step by step as objects are grouped under the node.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;

public class AllocatingMethodTreeNode extends VirtualTreeNode<String> {

	private String allocatingMethodName = null;
	private long numInstances = 0;
	private long accumulatedCollectionSize = 0;
	private long accAge = 0;
	
	public AllocatingMethodTreeNode(String allocatingMethodName) {
		super();
		this.allocatingMethodName = allocatingMethodName;
	}

	public String getAllocatingMethodName() {
		return this.allocatingMethodName;
	}
	
	public long getNumberOfInstances() {
		return numInstances;
	}

	/**
	 * Overwrites the count, unlike increaseNumberOfInstances, which adds to it.
	 */
	public void setNumberOfInstances(long num) {
		numInstances = num;
	}
	
	public void increaseNumberOfInstances(long num) {
		numInstances += num;
	}
	
	/**
	 * Takes an int step but adds it into a long total, so the sum can grow past the int range.
	 */
	public void incAccumulatedCollectionSize(int by) {
		this.accumulatedCollectionSize += by;
	}
	
	public long getAccumulatedCollectionSize() {
		return this.accumulatedCollectionSize;
	}

	public void incAccumulatedAge(long by) {
		this.accAge += by;
	}
	
	public long getAccumulatedAge() {
		return this.accAge;
	}

}
