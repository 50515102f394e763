package com.dynatrace.diagnostics.pdk;

/**
 * A monitor plug-in: each execution sets the values of the environment's measures.
 */
public interface Monitor extends Plugin {

	Status setup(MonitorEnvironment env) throws Exception;

	Status execute(MonitorEnvironment env) throws Exception;

	void teardown(MonitorEnvironment env) throws Exception;
}
