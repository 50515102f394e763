/*
 * Marks enums whose value stored in the database is a String.
 */
package com.dynatrace.diagnostics.core.common;

public interface DBStringStoredEnum extends DBStoredEnum<String> {

}
