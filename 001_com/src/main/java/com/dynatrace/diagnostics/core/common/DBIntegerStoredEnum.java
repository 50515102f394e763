/*
 * Marks enums whose value stored in the database is an Integer.
 */
package com.dynatrace.diagnostics.core.common;

public interface DBIntegerStoredEnum extends DBStoredEnum<Integer> {

}
