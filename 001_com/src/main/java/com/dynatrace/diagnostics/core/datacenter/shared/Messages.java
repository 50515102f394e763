/*
 * Holds localized display texts as static String fields that Eclipse NLS fills from a properties
 * bundle when the class is first initialized. Each field is matched to the bundle key of the same
 * name, so a field's value comes only from the bundle and never from code here. Callers read the
 * fields directly, such as Messages.NodeInfoDisplayName_UNKNOWN_TYPE, and need no instance or
 * method call.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what lets initializeMessages assign these fields by reflection, so the fields
 * must stay public, static and non-final for that assignment to work.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties file, resolved within this package; the NON-NLS marker tells
	 * Eclipse not to flag this literal for externalization.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.datacenter.shared.messages"; //$NON-NLS-1$
	/**
	 * Field names double as bundle keys: renaming or adding a field needs the same key in the
	 * properties file, or the field gets no translated text.
	 */
	public static String EuInfoNodeAttachment_STACK_ONLY_GENERATED;
	public static String EuInfoNodeAttachment_STACK_NO_STACK;
	public static String EuInfoNodeAttachment_STACK_TOO_LARGE;
	/**
	 * Numeric suffixes such as _32 and _33 are key names like any other, and the code attaches no
	 * meaning to the numbers.
	 */
	public static String PurePathNodeInfoIdentifier_32;
	public static String PurePathNodeInfoIdentifier_33;
	public static String PurePathNodeInfoIdentifier_EXECPATHNODE_DESERIALIZE;
	public static String PurePathNodeInfoIdentifier_EXECPATHNODE_EXCEPTION;
	public static String PurePathNodeInfoIdentifier_EXECPATHNODE_WEBREQUEST;
	public static String PurePathNodeInfoIdentifier_EXECPATHNODE_PHP_EXECUTION;
	public static String PurePathNodeInfoIdentifier_EXECPATHNODE_PHP_COMPILATION;
	public static String PurePathNodeInfoIdentifier_JDBC_CONNECTION_AGGREGATE_CONNECTION_ACQUISITION;
	public static String PurePathNodeInfoIdentifier_JDBC_CONNECTION_AGGREGATE_CREATE_STATEMENT;
	public static String PurePathNodeInfoIdentifier_JDBC_AGGREGATEDSTATEMENT;
	public static String PurePathNodeInfoIdentifier_EXCEPTION_AGGREGATE;
	public static String NodeInfoDisplayName_DATABASE_SUMMARY;
	public static String NodeInfoDisplayName_EXCEPTION_SUMMARY;
	public static String SqlEquivalentCicsUtils_TABLE_ROW_HEADER_DBRM;
	public static String SqlEquivalentCicsUtils_TABLE_ROW_HEADER_STATEMENT_NUMBER;
	public static String SqlEquivalentCicsUtils_TABLE_ROW_HEADER_SECTION;
	public static String SqlEquivalentCicsUtils_TABLE_ROW_HEADER_COMPILE_CCSID;
	public static String SqlEquivalentCicsUtils_TABLE_ROW_HEADER_COMPILE_TIMESTAMP;
	public static String ExceptionUtils_EXCEPTION_AGGREGATE_MESSAGE_THRESHOLDED;
	public static String ExceptionUtils_EXCEPTION_AGGREGATE_TOTAL_THRESHOLDED;
	/**
	 * Each numbered key here is looked up on its own, and nothing in this class ties them into a
	 * sequence.
	 */
	public static String ZosTransactionNodeAttachment_1;
	public static String ZosTransactionNodeAttachment_2;
	public static String ZosTransactionNodeAttachment_3;
	public static String ZosTransactionNodeAttachment_4;
	public static String ZosTransactionNodeAttachment_5;
	public static String ZosTransactionNodeAttachment_6;
	public static String ZosTransactionNodeAttachment_7;
	/**
	 * Fields are grouped by prefix, but the prefix is only part of the key string, so the grouping
	 * has no effect at runtime.
	 */
	public static String NodeInfoDisplayName_ASYNCHRONOUS_INVOCATION;
	public static String NodeInfoDisplayName_CUSTOM_TAGGING_CLASS;
	public static String NodeInfoDisplayName_INFONODE_ASYNCHRONOUS;
	public static String NodeInfoDisplayName_INFONODE_ONABORT_FIRED;
	public static String NodeInfoDisplayName_INFONODE_ONERROR_FIRED;
	public static String NodeInfoDisplayName_INFONODE_ONLOAD_FIRED;
	public static String NodeInfoDisplayName_INFONODE_ONLOADEND_FIRED;
	public static String NodeInfoDisplayName_INFONODE_ONLOADSTART_FIRED;
	public static String NodeInfoDisplayName_INFONODE_ONPROGRESS_FIRED;
	public static String NodeInfoDisplayName_INFONODE_ONTIMEOUT_FIRED;
	public static String NodeInfoDisplayName_INFONODE_UPLOAD_ONABORT_FIRED;
	public static String NodeInfoDisplayName_INFONODE_UPLOAD_ONERROR_FIRED;
	public static String NodeInfoDisplayName_INFONODE_UPLOAD_ONLOAD_FIRED;
	public static String NodeInfoDisplayName_INFONODE_UPLOAD_ONLOADEND_FIRED;
	public static String NodeInfoDisplayName_INFONODE_UPLOAD_ONLOADSTART_FIRED;
	public static String NodeInfoDisplayName_INFONODE_UPLOAD_ONPROGRESS_FIRED;
	public static String NodeInfoDisplayName_INFONODE_UPLOAD_ONTIMEOUT_FIRED;
	/**
	 * Keys ending in _WITH_COMMUNICATIONTYPE are separate bundle entries from their shorter
	 * counterparts, so each needs its own line in the properties file.
	 */
	public static String NodeInfoDisplayName_INFONODE_ASYNCHRONOUS_WITH_COMMUNICATIONTYPE;
	public static String NodeInfoDisplayName_INFONODE_CDN;
	public static String NodeInfoDisplayName_INFONODE_CORRUPTED_SUB_PATH;
	public static String NodeInfoDisplayName_INFONODE_IGNORED;
	public static String NodeInfoDisplayName_INFONODE_INCOMPLETE_ROOT_PATH;
	public static String NodeInfoDisplayName_INFONODE_INCOMPLETE_SUB_PATH;
	public static String NodeInfoDisplayName_INFONODE_INTERVAL_FIRED;
	public static String NodeInfoDisplayName_INFONODE_JAVASCRIPT_ERROR_THROWN;
	public static String NodeInfoDisplayName_INFONODE_NO_INSTRUMENTED_METHODS;
	public static String NodeInfoDisplayName_INFONODE_ONREADYSTATE_FIRED;
	public static String NodeInfoDisplayName_INFONODE_PARTLY_ASYNCHRONOUS;
	public static String NodeInfoDisplayName_INFONODE_PARTLY_ASYNCHRONOUS_WITH_COMMUNICATIONTYPE;
	public static String NodeInfoDisplayName_INFONODE_PROCESSING;
	public static String NodeInfoDisplayName_INFONODE_SENDING_REQUEST;
	public static String NodeInfoDisplayName_INFONODE_SET_INTERVAL;
	public static String NodeInfoDisplayName_INFONODE_SET_TIMEOUT;
	public static String NodeInfoDisplayName_INFONODE_SUB_ACTIONS;
	public static String NodeInfoDisplayName_INFONODE_SUB_FRAME;
	public static String NodeInfoDisplayName_INFONODE_SUB_FRAMES;
	public static String NodeInfoDisplayName_INFONODE_SYNCHRONOUS;
	public static String NodeInfoDisplayName_INFONODE_SYNCHRONOUS_WITH_COMMUNICATIONTYPE;
	public static String NodeInfoDisplayName_INFONODE_THIRD_PARTY;
	public static String NodeInfoDisplayName_INFONODE_FIRST_PARTY;
	public static String NodeInfoDisplayName_INFONODE_TIMEOUT_FIRED;
	public static String NodeInfoDisplayName_INFONODE_TIMEOUT_SUB_PATH;
	public static String NodeInfoDisplayName_INFONODE_TRUNCATED_SUB_PATH;
	public static String NodeInfoDisplayName_INFONODE_WEB_REQUEST;
	public static String NodeInfoDisplayName_INFONODE_WEB_REQUESTS;
	public static String NodeInfoDisplayName_INFONODE_WEB_REQUEST_FAILED;
	public static String NodeInfoDisplayName_INFONODE_XHR;
	public static String NodeInfoDisplayName_SYNCHRONOUS_INVOCATION;
	/**
	 * NLS matches fields by name, so declaration order does not matter and new keys can be placed
	 * anywhere in this list.
	 */
	public static String NodeInfoDisplayName_UNKNOWN_TYPE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields; loading happens once in the
	 * static block, not per instance.
	 */
	private Messages() {
	}
}
