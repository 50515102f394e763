package com.dynatrace.diagnostics.core.ci.common;

import com.dynatrace.diagnostics.core.common.DBStringStoredEnum;

public enum TestRunCreationMode implements DBStringStoredEnum {
	/** automatic test run creation */
	AUTO, 

	/** manual test run creation */
	MANUAL;

	/**
	 * Persisted as the constant name, so renaming a constant changes stored values.
	 */
	@Override
	public String storeAs() {
		return name();
	}

}
