/*
 * Describes a collector as a measure source by its name and host, reporting the Collector source
 * type; its text form is the name alone.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.CollectorSource;
import com.dynatrace.diagnostics.pdk.SourceType;

/**
 * Collector as the source of a measure.
 */
public class CollectorSource30Impl implements CollectorSource {

	private final String name;
	private final String host;

	public CollectorSource30Impl(String name, String host) {
		this.name = name;
		this.host = host;
	}

	@Override
	public SourceType getSourceType() {
		return SourceType.Collector;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public String toString() {
		return name;
	}
}
