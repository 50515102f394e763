package com.dynatrace.diagnostics.core.common;

/**
 * Enums persisted through the value returned by storeAs.
 */
public interface DBStoredEnum<Type> {
	/**
	 * Implement to provide value for storing in a DB
	 * @return stored ID
	 */
	Type storeAs();
}
