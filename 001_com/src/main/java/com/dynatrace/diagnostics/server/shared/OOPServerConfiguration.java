/*
 * A ServerConfiguration subtype that redeclares getConfigPath and adds nothing else.
 */
package com.dynatrace.diagnostics.server.shared;

public interface OOPServerConfiguration extends ServerConfiguration {
	@Override
	public String getConfigPath();
}
