package com.dynatrace.diagnostics.pdk;

/**
 * An action plug-in that the server keeps set up between executions; teardown is called only when
 * the plug-in is unloaded.
 */
public interface ActionV2 extends Plugin {

	Status setup(ActionEnvironment env) throws Exception;

	Status execute(ActionEnvironment env) throws Exception;

	void teardown(ActionEnvironment env) throws Exception;
}
