package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * A server as source, known by the name (alias) under which the client connects to it.
 */
public final class ServerReference extends AbstractSourceReference {

	private final String alias;

	private ServerReference(String alias) {
		this.alias = alias;
	}

	public static ServerReference createFromName(String name) {
		return new ServerReference(name);
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public SourceType getType() {
		return SourceType.server;
	}

	@Override
	public String getId() {
		return alias;
	}
}
