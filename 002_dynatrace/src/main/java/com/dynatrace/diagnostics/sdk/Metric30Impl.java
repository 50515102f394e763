/*
 * Fixed name, description, group and unit of a metric, set once in the constructor and returned
 * unchanged by the getters.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Metric;

/**
 * A metric as action plugins see it.
 */
public class Metric30Impl implements Metric {

	private final String name;
	private final String description;
	private final String group;
	private final String unit;

	public Metric30Impl(String name, String description, String group, String unit) {
		this.name = name;
		this.description = description;
		this.group = group;
		this.unit = unit;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getGroup() {
		return group;
	}

	@Override
	public String getUnit() {
		return unit;
	}

	@Override
	public String toString() {
		// Group and name joined by a colon, e.g. "Memory:Heap"; a null part shows as "null".
		return group + ":" + name;
	}
}
