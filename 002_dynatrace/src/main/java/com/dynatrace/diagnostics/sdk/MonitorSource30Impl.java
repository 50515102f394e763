/*
 * A measure source of type Monitor that carries only a name, fixed at construction; both getName
 * and toString return that name.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.MonitorSource;
import com.dynatrace.diagnostics.pdk.SourceType;

/**
 * Monitor as the source of a measure.
 */
public class MonitorSource30Impl implements MonitorSource {

	private final String name;

	public MonitorSource30Impl(String name) {
		this.name = name;
	}

	@Override
	public SourceType getSourceType() {
		return SourceType.Monitor;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
