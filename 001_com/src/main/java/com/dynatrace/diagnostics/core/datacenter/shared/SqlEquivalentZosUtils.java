/*
 * Formats the arguments of z/OS SQL-equivalent nodes for display and packs a z/OS classification
 * of a node into a flag byte. Arguments from a node info or an exec path node are trimmed into
 * strings. createArgumentsTableData pairs them with three header labels, and shows rows past the
 * third only in debug mode. joinArgumentValues joins at most the first three with ";", and
 * buildStatementString puts that in parentheses after the method name. getZosFlags sets one bit
 * for a z/OS agent path and another for an SQL-class method on such a path, and isZos and
 * isCicsDB2 read those bits back.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.analytics.StatementInfoInterface;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.util.modern.FlagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SqlEquivalentZosUtils {
	public final static String CICS_DATABASE_CLASSNAME = "SQL";
	private final static String IMS_DB2_DB_TYPE = "IMSDB2";
	private final static String IMS_DLI_DB_TYPE = "DL/I";

	private static final String[] ARGUMENT_TABLE_HEADERS = new String[] {
			Messages.SqlEquivalentCicsUtils_TABLE_ROW_HEADER_DBRM, Messages.SqlEquivalentCicsUtils_TABLE_ROW_HEADER_STATEMENT_NUMBER,
			Messages.SqlEquivalentCicsUtils_TABLE_ROW_HEADER_SECTION };
	/**
	 * The header count, three, sets both the table rows shown outside debug mode and the number of
	 * values joined into strings.
	 */
	private static final int ARGUMENT_HEADER_COUNT = ARGUMENT_TABLE_HEADERS.length;

	private static boolean isBeyondHeaders(int argumentIndex) {
		// This is an equality test, not ">=". It still stops the loops because both loops count up
		// from 0 and so must reach index 3 first.
		return argumentIndex == ARGUMENT_HEADER_COUNT;
	}

	public static List<List<String>> createArgumentsTableData(String[] arguments) {
		if (arguments == null || arguments.length == 0) {
			return Collections.emptyList();
		}

		List<List<String>> tableData = new ArrayList<List<String>>(arguments.length);

		for (int index = 0; index < arguments.length; index++) {
			// Outside debug mode the loop stops at index 3. In debug mode it goes on: with five
			// arguments the last two rows are labeled "Argument #4" and "Argument #5".
			if (isBeyondHeaders(index) && !ClientUtils.isDebugMode()) {
				break;
			}
			String label = (index < ARGUMENT_TABLE_HEADERS.length) ? ARGUMENT_TABLE_HEADERS[index] : "Argument #" + (index + 1);
			String value = arguments[index];
			tableData.add(Arrays.asList(label, value));
		}

		return tableData;
	}

	public static String getArgumentString(NodeInfoInterface nodeInfo) {
		ConnectionPoolNodeAttachment connectionPoolNodeAttachment = nodeInfo
				.getNodeAttachmentByClass(ConnectionPoolNodeAttachment.class);
		// Returns an empty string when there is no connection pool attachment or it has no
		// database name.
		return connectionPoolNodeAttachment != null && connectionPoolNodeAttachment.getDbName() != null ? connectionPoolNodeAttachment
				.getDbName() : "";
	}

	public static String[] getArguments(NodeInfoInterface nodeInfo) {
		return toTrimmedStrings(nodeInfo.getArguments());
	}

	/**
	 * A null array gives null, but a null element becomes the text "null", because String.valueOf
	 * turns a null object into that text.
	 */
	private static String[] toTrimmedStrings(Object[] objects) {
		if (objects == null) {
			return null;
		}

		String[] arguments = new String[objects.length];

		for (int i = 0; i < arguments.length; i++) {
			arguments[i] = String.valueOf(objects[i]).trim();
		}

		return arguments;
	}

	public static void setArguments(StatementInfoInterface statementInfo, Object[] arguments) {
		statementInfo.setBindValues(toTrimmedStrings(arguments));

	}

	public static String[] getArguments(StatementInfoInterface statementInfo) {
		return statementInfo.getBindValues();
	}

	public static String createBindValuesString(String[] argumentValues) {
		return joinArgumentValues(argumentValues);
	}

	/**
	 * Returns "" for a null or empty array. For example {" A ", "B", "C", "D"} gives "A;B;C",
	 * because the fourth value is dropped at the header limit.
	 */
	private static String joinArgumentValues(Object[] arguments) {
		if (arguments == null || arguments.length == 0) {
			return "";
		}

		StringBuilder concatenated = new StringBuilder();
		String delim = "";
		for (int i = 0; i < arguments.length; i++) {
			if (isBeyondHeaders(i)) {
				break;
			}
			concatenated.append(delim).append(String.valueOf(arguments[i]).trim());
			delim = ";";
		}

		return concatenated.toString();
	}

	public static String appendStatementString(String appendedString, ExecPathNodeInterface execPathNode) {
		return buildStatementString(appendedString, execPathNode.getMetaMethod(), execPathNode.getArguments());
	}

	public static String appendStatementString(String appendedString, NodeInfoInterface nodeInfoInterface) {
		return buildStatementString(appendedString, nodeInfoInterface.getMetaMethod(), nodeInfoInterface.getArguments());
	}

	/**
	 * Example: prefix "x", method "m" and arguments {1, 2} give "xm (1;2)". Null arguments leave
	 * out the parentheses. An empty array gives "xm ()".
	 */
	private static String buildStatementString(String appendedString, MetaMethod metaMethod, Object[] arguments) {
		StringBuilder sbStatement = new StringBuilder(appendedString);
		if (metaMethod != null) {
			sbStatement.append(metaMethod.getName());
		}
		if (arguments != null) {
			sbStatement.append(" (");
			sbStatement.append(joinArgumentValues(arguments));
			sbStatement.append(")");
		}
		return sbStatement.toString();
	}

	private static final int ZOS_FLAG_BIT = 0;
	private static final int CICS_DB2_FLAG_BIT = 1;

	private static boolean isZosExecPath(ExecPathInterface execPath) {
		return (execPath != null && execPath.getTagAgent() != null && execPath.getTagAgent().isZosAgent());
	}

	private static boolean isSqlMethod(MetaMethod metaMethod) {
		return metaMethod != null && CICS_DATABASE_CLASSNAME.equals(metaMethod.getClassName());
	}

	public static byte getZosFlags(ExecPathNodeInterface execPathNode) {
		boolean isZos = isZosExecPath(execPathNode.getExecPath());
		// The SQL bit is set only on z/OS paths, so the CICS/DB2 bit never appears without the
		// z/OS bit.
		boolean isSql = isZos && isSqlMethod(execPathNode.getMetaMethod());

		byte result = FlagUtils.setFlag((byte) 0, ZOS_FLAG_BIT, isZos);
		result = FlagUtils.setFlag(result, CICS_DB2_FLAG_BIT, isSql);
		return result;
	}

	public static boolean isZos(byte zosFlags) {
		return FlagUtils.isFlagSet(zosFlags, ZOS_FLAG_BIT);
	}

	public static boolean isCicsDB2(byte zosFlags) {
		return FlagUtils.isFlagSet(zosFlags, CICS_DB2_FLAG_BIT);
	}

	public static boolean hasIMSDbType(ConnectionPoolNodeAttachment connectionPoolNodeAttachment) {
		// The match is case-insensitive against the two IMS database types. A null attachment
		// gives false.
		return (connectionPoolNodeAttachment != null && (IMS_DB2_DB_TYPE.equalsIgnoreCase(connectionPoolNodeAttachment.getDbType()) || (IMS_DLI_DB_TYPE
				.equalsIgnoreCase(connectionPoolNodeAttachment.getDbType()))));
	}

}
