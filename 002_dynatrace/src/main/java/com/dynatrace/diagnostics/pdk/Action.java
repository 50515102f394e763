package com.dynatrace.diagnostics.pdk;

/**
 * An action plug-in. The server calls setup, then execute with the incidents that triggered the
 * action, and teardown after each execution.
 */
public interface Action extends Plugin {

	Status setup(ActionEnvironment env) throws Exception;

	Status execute(ActionEnvironment env) throws Exception;

	void teardown(ActionEnvironment env) throws Exception;
}
