package com.dynatrace.diagnostics.global;

/**
 * Gives the generic agent properties config of a system profile.
 */
public interface GenericAgentPropertiesConfigProvider {

	GenericAgentPropertiesConfig getGenericAgentPropertiesConfig(String profile);
}
