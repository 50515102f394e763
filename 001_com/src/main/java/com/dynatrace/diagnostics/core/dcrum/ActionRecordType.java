/*
 * Kinds of action records: page, mobile, or both combined.
 */
package com.dynatrace.diagnostics.core.dcrum;

public enum ActionRecordType {
	PAGE_ACTION,
	MOBILE_ACTION,
	PAGE_AND_MOBILE_ACTION;
}
