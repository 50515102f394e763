package com.dynatrace.diagnostics.agent.introspection;

import java.util.HashMap;
import java.util.Map;

/**
 * Bytecode of the Agent Extras classes as lower-case hex strings, by class name (dot notation),
 * for AgentExtras. The build generates no such classes, so the table is empty and AgentExtras
 * returns null for every name.
 */
public class AgentExtrasClasses {

	public static final Map classes = new HashMap();
}
