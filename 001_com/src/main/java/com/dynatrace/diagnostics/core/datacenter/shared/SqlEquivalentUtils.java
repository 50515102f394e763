/*
 * Static helpers for SQL-equivalent nodes. They render bind values as text or table rows, mask
 * primitive values in JSON-like text, and can report each key and raw value to a callback. They
 * also compare and hash connection pools and statements with matching equals and hash rules, match
 * a statement against a node's SQL attachment, and add a database aggregate's counters to a
 * running counter. All state is local to each call.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.analytics.StatementInfoInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SqlEquivalentNodeAttachmentInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SqlEquivalentUtils {

	/**
	 * Size of the per-depth key and value-start stacks; pairs nested deeper than this are not
	 * reported to the handler, but masking still applies there.
	 */
	private static final int MAX_NESTING_DEPTH = 32;

	/**
	 * Callback from cropJsonPrimitiveValues. keyPath joins the keys of the enclosing levels with
	 * dots, value is the raw, untrimmed text between the colon and the closing ',' or '}', and
	 * isValueType is false when an object has just closed.
	 */
	public interface KeyValueHandler {
		public void handle(CharSequence keyPath, CharSequence key, CharSequence value, int nestingDepth, boolean isValueType);
	}

	/**
	 * Keys ["a","b"] with values ["x","y"] give "a:x, b:y"; without keys the one-based positions
	 * are used, giving "1:x, 2:y". Null or empty values give "". The loop runs over the values, so
	 * a key array must be at least as long.
	 */
	public static String createBindValuesString(final String [] bindKeys, final String [] bindValues) {
		String result;
		if (bindValues != null && bindValues.length != 0) {
			StringBuilder boundValuesBuilder = new StringBuilder();
			boolean first = true;
			if (bindKeys != null) {
				for (int j = 0; j < bindValues.length; j++) {
					if (!first) {
						boundValuesBuilder.append(", ");
					}
					boundValuesBuilder.append(bindKeys[j]);
					boundValuesBuilder.append(":");
					boundValuesBuilder.append(bindValues[j]);
					first = false;
				}
			} else {
				for (int j = 0; j < bindValues.length; j++) {
					if (!first) {
						boundValuesBuilder.append(", ");
					}
					boundValuesBuilder.append(j + 1);
					boundValuesBuilder.append(":");
					boundValuesBuilder.append(bindValues[j]);
					first = false;
				}
			}
			result = boundValuesBuilder.toString();
		} else {
			result = "";
		}
		return result;
	}
	
	/**
	 * Builds one [key, value] row per bind value, with one-based position strings when keys are
	 * null; null or empty values give an immutable empty list.
	 */
	public static List<List<String>> createBindValuesTableData(final String [] bindKeys, final String [] bindValues) {
		List<List<String>> result;
		if (bindValues != null && bindValues.length != 0) {
			result = new ArrayList<List<String>>(bindValues.length);
			if (bindKeys == null) {
				for (int j = 0; j < bindValues.length; j++) {
					result.add(Arrays.asList(String.valueOf(j + 1), bindValues[j]));
				}
			} else {
				for (int j = 0; j < bindValues.length; j++) {
					result.add(Arrays.asList(bindKeys[j], bindValues[j]));
				}
			}		
		} else {
			result = Collections.emptyList();
		}
		return result;
	}

	/** 
	 * Replaces primitive values of the JSON input by a question mark.
	 */
	public static String cropJsonPrimitiveValues(final CharSequence input) {
		return cropJsonPrimitiveValues(input, null, null);
	}

	public static String cropJsonPrimitiveValues(final CharSequence input, final Set<CharSequence> keysOfPropertiesToSkip) {
		return cropJsonPrimitiveValues(input, keysOfPropertiesToSkip, null);
	}
	/** 
	 * Replaces primitive values of the JSON input by a question mark.
	 * If a key set is given, only values of the listed keys are replaced.
	 */
	public static String cropJsonPrimitiveValues(final CharSequence input, final Set<CharSequence> keysOfPropertiesToSkip,
			KeyValueHandler keyValueHandler) {
		// Scans the input once, copying characters, but when a primitive value follows a colon it
		// emits ": ? " in place of that colon and drops the text up to the next ',' or '}' outside
		// quotes. For example, {"a": 1, "b": {"c": "x"}} becomes {"a": ? , "b": {"c": ? }}.
		final StringBuilder stringBuilder = new StringBuilder();
		final int length = input.length();
		char currentChar;
		int previousChar = -1;
		// Holds the quote character that opened the current string, so an apostrophe inside a
		// double-quoted string does not end it.
		int quoteChar = -1;
		// Set by the look-ahead when the value is an array; while set, braces and commas are not
		// treated as structure, so the whole array up to ']' is handled as one value.
		int openBracketType = -1;
		// 0: copy input, 1: write placeholder, 2: skip value
		int keyValueStartIndex = 0;
		// Index just after the last '{' or ',' outside quotes; the next colon reads the key from
		// here.
		int objectStartIndex = 0;
		int nestingDepth = -1;
		// stacks are only needed when a handler is given
		final int [] localObjectStartIndexStack = keyValueHandler == null ? null : new int [MAX_NESTING_DEPTH];
		final CharSequence [] localObjectKeyStack = keyValueHandler == null ? null : new CharSequence [MAX_NESTING_DEPTH];
		CharSequence currentKey = null;
		boolean hasKey = false;
		for (int i = 0; i < length; i++) {
			currentChar = input.charAt(i);
			switch (currentChar) {
				case '"':
				case '\'':
					// skip escaped quotes
					if (i != 0 && previousChar == '\\') {
						break;
					}
					if (quoteChar == -1) {
						quoteChar = currentChar;
					} else if (quoteChar == currentChar) {
						quoteChar = -1;
					}
					break;
				case '{':
					if (quoteChar == -1) {
						if (openBracketType == -1) {
							objectStartIndex = i + 1;
							nestingDepth++;
							hasKey = false;
						}						
					}
					break;
				case '}':
				case ',':
					if (quoteChar == -1) {
						if (openBracketType == -1) {
							keyValueStartIndex = 0;
							objectStartIndex = i + 1;
							if (keyValueHandler != null) {
								if (localObjectStartIndexStack != null && 0 <= nestingDepth && nestingDepth < MAX_NESTING_DEPTH) {
									// compute the key path here
									if (localObjectKeyStack[nestingDepth] != null) {
										keyValueHandler.handle(buildKeyPath(localObjectKeyStack, nestingDepth),
												currentKey, input.subSequence(localObjectStartIndexStack[nestingDepth], i), nestingDepth, hasKey);
									}
								}
							}
							// The depth is decreased only after the handler call, so the pair that
							// closes an object is reported at that object's depth.
							if (currentChar == '}') {
								nestingDepth--;
								hasKey = false;
							}
						}
					}
					break;
				case ']':
					if (quoteChar == -1) {
						openBracketType = -1;
					}
					break;
				case ':':
					if (quoteChar == -1) {
						if (keysOfPropertiesToSkip != null || keyValueHandler != null) {
							// Key text runs from the last '{' or ',' to the colon, trimmed of
							// spaces and one pair of quotes, so " \"b\"" becomes "b".
							currentKey = trimQuotedRange(input, objectStartIndex, i);
							if (localObjectKeyStack != null && 0 <= nestingDepth && nestingDepth < MAX_NESTING_DEPTH) {
								localObjectKeyStack[nestingDepth] = currentKey;
							}
							hasKey = true;
						}
						if (localObjectStartIndexStack != null && 0 <= nestingDepth && nestingDepth < MAX_NESTING_DEPTH) {
							localObjectStartIndexStack[nestingDepth] = i + 1;
						}

						// Looks ahead past spaces to the first significant character: '{' leaves
						// the value to be copied, while '[' or anything else moves to placeholder
						// mode unless a key set is given and does not contain the current key.
						for (int j = i + 1; j < length; j++) {
							char ch = input.charAt(j);
							if (ch == '{') {
								break;
							} else if (ch == '[') {
								openBracketType = ch;
								// we found a JSON array
								if (keysOfPropertiesToSkip != null) {
									if (!keysOfPropertiesToSkip.contains(currentKey)) {
										break;
									}
								}
								keyValueStartIndex++;
								break;
							} else if (ch != ' ') {
								if (keysOfPropertiesToSkip != null) {
									if (!keysOfPropertiesToSkip.contains(currentKey)) {
										break;
									}									
								}
								keyValueStartIndex++;
								break;
							}
						}
					}
					break;
			}
			// The placeholder is written once, on the colon itself, so the colon is replaced and
			// the value characters that follow are dropped until a ',' or '}' resets the state.
			if (keyValueStartIndex == 0) {
				stringBuilder.append(currentChar);
			} else if (keyValueStartIndex == 1) {
				stringBuilder.append(": ? ");
				keyValueStartIndex++;
			}
			previousChar = currentChar;
		}
		// An object left open at the end of input reports its depth-0 entry once, with the text up
		// to the end of the input as its value.
		if (keyValueHandler != null) {
			if (localObjectStartIndexStack != null && nestingDepth >= 0) {
				int depth = 0;
				if (localObjectKeyStack[depth] != null) {
					// compute the key path here
					keyValueHandler.handle(buildKeyPath(localObjectKeyStack, depth),
							currentKey, input.subSequence(localObjectStartIndexStack[depth], length), depth, false);
				}
			}
		}
		return stringBuilder.toString(); 
	}

	/**
	 * Joins the non-null keys from depth 0 up to the given depth with dots, so keys "b" and "c"
	 * give "b.c".
	 */
	private static String buildKeyPath(final CharSequence [] objectKeyStack, int nestingDepth) {
		StringBuilder keyPath = new StringBuilder();
		String separator = "";
		for (int j = 0; j <= nestingDepth; j++) {
			CharSequence currentKey = objectKeyStack[j];
			if (currentKey != null) {
				keyPath.append(separator).append(currentKey);
				separator = ".";
			}
		}
		return keyPath.toString();
	}

	/**
	 * Returns null for an empty range or when only a pair of quotes remains, so {"": 1} records no
	 * key.
	 */
	private static CharSequence trimQuotedRange(CharSequence input, int start, int end) {
		if (start >= end) {
			return null;
		}
		while (input.charAt(start) == ' ') {
			start++;
		}
		while (input.charAt(end - 1) == ' ') {
			end--;
		}
		if ((input.charAt(start) == '"' && input.charAt(end - 1) == '"') ||
				(input.charAt(start) == '\'' && input.charAt(end - 1) == '\'')) {
			start++;
			end--;
		}
		if (start >= end) {
			return null;
		}
		return input.subSequence(start, end);
	}
	
	private static boolean nullSafeEquals(Object a, Object b) {
		if (a != null) {
			return a.equals(b);
		}
		return b == null;
	}

	/**
	 * A pool counts as significant when it has a URL, pool name, database name or host, or has
	 * type 15; a null pool never does.
	 */
	public static boolean isPoolSignificant(ConnectionPoolInfoInterface pi) {
		return pi != null && (pi.getUrl() != null || pi.getPoolName() != null
				|| pi.getDbName() != null || pi.getDbHost() != null
				|| pi.getType() == 15);
	}

	/**
	 * When the node has no significant pool, the result depends only on the flag: with
	 * noPoolMatches false such a node matches any pool.
	 */
	public static boolean poolMatchesNode(ConnectionPoolInfoInterface pi,
			NodeInfoInterface nodeToMatch, boolean noPoolMatches) {

		ConnectionPoolNodeAttachment nodePoolInfo = nodeToMatch
				.getNodeAttachmentByClass(ConnectionPoolNodeAttachment.class);
		if (!isPoolSignificant(nodePoolInfo)) {
			return !noPoolMatches;
		}
		return poolsEqual(pi, nodePoolInfo);
	}

	/**
	 * Both pools must be non-null and agree on type and each listed field. For types 5 and 7 the
	 * path is not compared, which poolHashCode mirrors by leaving it out of the hash.
	 */
	public static boolean poolsEqual(ConnectionPoolInfoInterface a,
			ConnectionPoolInfoInterface b) {

		return (a != null && b != null && a.getType() == b.getType()
				&& nullSafeEquals(a.getDbHost(), b.getDbHost())
				&& nullSafeEquals(a.getPoolName(), b.getPoolName())
				&& nullSafeEquals(a.getUrl(), b.getUrl())
				&& nullSafeEquals(a.getDbName(), b.getDbName())
				&& nullSafeEquals(a.getDbType(), b.getDbType())
				&& nullSafeEquals(a.getUsername(), b.getUsername())
				&& nullSafeEquals(a.getPoolUsername(), b.getPoolUsername())
				&& (a.getType() == 5
						|| a.getType() == 7
						|| nullSafeEquals(a.getPath(), b.getPath())));
	}

	/**
	 * Extends the caller's running hash with the same fields poolsEqual compares, so equal pools
	 * hash alike; the pool must not be null.
	 */
	public static int poolHashCode(ConnectionPoolInfoInterface pi, int hash) {
		
		int result = 31 * hash + ((pi.getUsername() != null) ? pi.getUsername().hashCode() : 0);
		result = 31 * result + ((pi.getPoolUsername() != null) ? pi.getPoolUsername().hashCode() : 0);
		result = 31 * result + ((pi.getUrl() != null) ? pi.getUrl().hashCode() : 0);
		result = 31 * result + ((pi.getPoolName() != null) ? pi.getPoolName().hashCode() : 0);
		result = 31 * result + ((pi.getDbType() != null) ? pi.getDbType().hashCode() : 0);
		result = 31 * result + ((pi.getDbName() != null) ? pi.getDbName().hashCode() : 0);
		result = 31 * result + ((pi.getDbHost() != null) ? pi.getDbHost().hashCode() : 0);
		result = 31 * result + pi.getType();
		if (pi.getType() != 5
				&& pi.getType() != 7) {
			result = 31 * result + ((pi.getPath() != null) ? pi.getPath().hashCode() : 0);
		}
		return result;
	}
	
	/**
	 * Builds the node's database-view SQL from its method name and pool database name, with the
	 * z/OS helper adding to it for CICS DB2 nodes. The SQL must match the request's SQL after
	 * whitespace normalization. Bind data is compared only when the request has bind values, so a
	 * request without them matches on SQL alone.
	 */
	public static boolean statementMatchesNode(StatementInfoInterface statementInfo, NodeInfoInterface node) {
		SqlEquivalentNodeAttachmentInterface sqlInfo = node.getNodeAttachmentByClass(SqlEquivalentNodeAttachmentInterface.class);
		if (sqlInfo == null) {
			return false;
		}
		String dbName = null;
		ConnectionPoolNodeAttachment pool = node.getNodeAttachmentByClass(ConnectionPoolNodeAttachment.class);
		if (pool != null) {
			dbName = pool.getDbName();
		}
		MetaMethod method = node.getMetaMethod();
		String methodName = method != null ? method.getName() : null;
		String requestStatementSQL = statementInfo.getInternalDatabaseStatement();
		String agentStatementSQL = sqlInfo.getDatabaseStatement(SqlEquivalentNodeAttachmentInterface.StatementViewType.DatabaseView, methodName, dbName);
		if (node.isCicsDB2()) {
			agentStatementSQL = SqlEquivalentZosUtils.appendStatementString(agentStatementSQL, node);
		}
		if (!statementsMatch(requestStatementSQL, agentStatementSQL)) {
			return false;
		}
		String [] bindValues = statementInfo.getBindValues();
		if (bindValues != null && bindValues.length > 0) {
			if (node.isCicsDB2()) {
				if (!Arrays.equals(bindValues, SqlEquivalentZosUtils.getArguments(node))) {
					return false;
				}
			} else {
				if (!Arrays.equals(statementInfo.getBindKeys(), sqlInfo.getBindKeys())
						|| !Arrays.equals(bindValues, sqlInfo.getBindValues())) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Normalizing both sides first makes statements that differ only in whitespace count as
	 * matching.
	 */
	public static boolean statementsMatch(String sql1, String sql2) {
		WhitespaceNormalizer whitespaceNormalizer = new WhitespaceNormalizer();
		sql1 = whitespaceNormalizer.normalizeWhitespace(sql1);
		sql2 = whitespaceNormalizer.normalizeWhitespace(sql2);
		return nullSafeEquals(sql1, sql2);
	}
	
	/**
	 * Unlike statementsMatch, this compares the statement text exactly, along with the bind keys
	 * and values; it matches statementHashCode.
	 */
	public static boolean statementsEqual(StatementInfoInterface a, StatementInfoInterface b) {
		return (a != null && b != null
				&& nullSafeEquals(a.getInternalDatabaseStatement(), b.getInternalDatabaseStatement())
				&& Arrays.equals(a.getBindKeys(), b.getBindKeys())
				&& Arrays.equals(a.getBindValues(), b.getBindValues()));
	}
	
	public static int statementHashCode(StatementInfoInterface statementInfo, int hash) {
		final int prime = 31;
		int result = 1;
		result = prime * hash + (statementInfo
				.getInternalDatabaseStatement() == null ? 0 : statementInfo
				.getInternalDatabaseStatement().hashCode());
		result = prime * result + (statementInfo.getBindKeys() == null ? 0
				: Arrays.hashCode(statementInfo.getBindKeys()));
		result = prime * result + (statementInfo.getBindValues() == null ? 0
						: Arrays.hashCode(statementInfo.getBindValues()));
		return result;
	}
	
	/**
	 * The attachment must be the ZOS subtype when isZos() is true and the Default subtype
	 * otherwise, or the cast fails. z/OS data adds its normal and error tick-clock counters, other
	 * data adds its execute and batch-execute counters.
	 */
	public static void addAgentAggregatedDatabaseTimes(DBStatementAggregateNodeAttachment agentInfo, StatCounter counter) {
		if (agentInfo.isZos()) {
			DBStatementAggregateNodeAttachment.ZOS zAgentInfo = (DBStatementAggregateNodeAttachment.ZOS) agentInfo;
			counter.add(zAgentInfo.getTickClockCounter());
			counter.add(zAgentInfo.getErrorTickClockCounter());
		} else {
			DBStatementAggregateNodeAttachment.Default defaultAgentInfo = (DBStatementAggregateNodeAttachment.Default) agentInfo;
			counter.add(defaultAgentInfo.getExecuteCounter());
			counter.add(defaultAgentInfo.getExecuteBatchCounter());
		}		
	}
}
