package com.dynatrace.diagnostics.core.ci.common;

import com.dynatrace.diagnostics.core.common.DBStringStoredEnum;

public enum TestExecutionStatus implements DBStringStoredEnum {
	/**
	 * Tests finished, but at least one of them failed.
	 */
	FAILED,
	
	/**
	 * Tests finished and all of them passed. 
	 */
	PASSED;

	/**
	 * Persisted as the constant name, so renaming a constant changes stored values.
	 */
	@Override
	public String storeAs() {
		return this.name();
	}
	
}
