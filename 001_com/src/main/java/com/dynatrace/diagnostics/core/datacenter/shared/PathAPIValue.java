/*
 * Accumulates a node count and two execution times for one API name. The add methods increase the
 * totals, and the set methods replace them. Times are stored as float: doubles passed in are
 * narrowed, and the getters widen them back to double.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Node count and execution times aggregated for one API.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PathAPIValue {

	protected int nodeCount = 0;
	/**
	 * The -1 here is only the field initializer; every constructor chains to the three-argument
	 * one, so a new instance starts with both times at 0.
	 */
	protected float execTime = -1f;
	protected float msApiExecTime = -1f;

	protected String api = null;

	public PathAPIValue() {
		this(null);
	}

	public PathAPIValue(final String api) {
		this(0, 0, 0);
		this.api = api;
	}

	public PathAPIValue(final int nodeCount, final double execTimeValue, final double msApiExecTimeValue) {
		this.nodeCount = nodeCount;
		this.execTime = (float) execTimeValue;
		this.msApiExecTime = (float) msApiExecTimeValue;
	}

	public int getNodeCount() {
		return this.nodeCount;
	}

	public void setNodeCount(final int nodeCount) {
		this.nodeCount = nodeCount;
	}

	public double getExecTime() {
		return this.execTime;
	}

	public void setExecTime(final double value) {
		this.execTime = (float) value;
	}

	public void addNodeCount(final int count) {
		// The non-negative check runs only when assertions are enabled; otherwise count is added
		// as given.
		assert count >= 0;

		this.nodeCount += count;
	}

	public void addExecTime(final double delta) {
		assert delta >= 0;

		// The compound assignment adds in double and narrows the sum back to float, so precision
		// is limited to float.
		this.execTime += delta;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public double getMSApiExecTime() {
		return msApiExecTime;
	}

	public void setMSApiExecTime(final double value) {
		this.msApiExecTime = (float) value;
	}

	public void addMSApiExecTime(final double delta) {
		assert delta >= 0;

		this.msApiExecTime += delta;
	}

}
