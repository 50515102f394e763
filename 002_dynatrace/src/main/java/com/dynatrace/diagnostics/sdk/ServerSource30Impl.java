/*
 * A measure source of type Server that carries only a name, fixed at construction; both getName
 * and toString return that name.
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.ServerSource;
import com.dynatrace.diagnostics.pdk.SourceType;

/**
 * Server as the source of a measure.
 */
public class ServerSource30Impl implements ServerSource {

	private final String name;

	public ServerSource30Impl(String name) {
		this.name = name;
	}

	@Override
	public SourceType getSourceType() {
		return SourceType.Server;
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
