package com.dynatrace.diagnostics.core.datacenter.shared;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills each public static String field from the bundle key with the same name when the class
 * is initialized. Renaming a field without renaming its key leaves a placeholder text instead of
 * the message.
 */
public class Messages extends NLS {
	/**
	 * Base name of the messages properties bundle that holds the keys below.
	 */
	private static final String BUNDLE_NAME = "com.dynatrace.diagnostics.core.datacenter.shared.messages"; //$NON-NLS-1$
	public static String EuInfoNodeAttachment_STACK_ONLY_GENERATED;
	public static String EuInfoNodeAttachment_STACK_NO_STACK;
	public static String EuInfoNodeAttachment_STACK_TOO_LARGE;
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

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Never instantiated; only the static fields are used.
	 */
	private Messages() {
	}
}
