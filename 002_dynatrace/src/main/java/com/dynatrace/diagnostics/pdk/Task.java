package com.dynatrace.diagnostics.pdk;

/**
 * A task plug-in, run by the server on a schedule.
 */
public interface Task extends Plugin {

	Status setup(TaskEnvironment env) throws Exception;

	Status execute(TaskEnvironment env) throws Exception;

	void teardown(TaskEnvironment env) throws Exception;
}
