package com.dynatrace.diagnostics.plugin.actionhelper;

/**
 * Constants shared by the action helpers.
 */
public interface ActionConstants {

	String DEFAULT_ENCODING = "UTF-8";

	/** Keys of the headers of the first violations; their names are substitution fields. */
	enum ViolationHeader {
		VIOLATION_HEADER_1, VIOLATION_HEADER_2, VIOLATION_HEADER_3, VIOLATION_HEADER_4, VIOLATION_HEADER_5
	}

	/** Keys of the messages of the first violations, in step with {@link ViolationHeader}. */
	enum ViolationMessage {
		VIOLATION_MESSAGE_1, VIOLATION_MESSAGE_2, VIOLATION_MESSAGE_3, VIOLATION_MESSAGE_4, VIOLATION_MESSAGE_5
	}
}
