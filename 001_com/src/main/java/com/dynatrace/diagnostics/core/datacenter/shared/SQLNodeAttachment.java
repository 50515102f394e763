/*
 * Holds one executed SQL statement as a node attachment under id 22. It stores the statement text,
 * bind parameters as parallel key and value arrays, and a row count whose negative JDBC codes
 * double as status. The SQL-equivalent interface is answered with fixed values for a single
 * traditional JDBC execution: one execution, round trips unknown. A map view of the bind
 * parameters is built on demand, sorted by a comparator that orders numeric keys by value.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.Confidential;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public final class SQLNodeAttachment extends AbstractNodeAttachment implements SqlEquivalentNodeAttachmentInterface {
	
	
	private static final long serialVersionUID = 1;

	public static final AttachmentType<SQLNodeAttachment> TYPE = AttachmentType.create(22);
	
	static {
		AbstractNodeAttachment.registerAttachement(SQLNodeAttachment.class, 1346523475);
		AbstractNodeAttachment.registerAttachement(SQLNodeAttachment.class, 22);
	}	
	

	/**
	 * When both keys parse as integers they compare numerically, so "2" sorts before "10". If
	 * either does not parse, plain string order is used, where "10" would come first.
	 */
	private final static Comparator<String> NUMERIC_KEY_COMPARATOR = new Comparator<String>() {
		@Override
		public int compare(String o1, String o2) {
			int k1, k2;
			try {
				k1 = Integer.parseInt(o1);
				k2 = Integer.parseInt(o2);
			} catch (NumberFormatException e) {
				return o1.compareTo(o2);
			}
			return k1 > k2 ? 1 : k1 < k2 ? -1 : 0;
		}
	};
	
	//constants for SQL status
	private static final String EXECUTE_FAILED_STATUS = "EXECUTE_FAILED";
	private static final String SUCCESS_NO_INFO_STATUS = "SUCCESS_NO_INFO";
	
	@Confidential(Confidential.Kind.SQL) private String sql;
	@Confidential private String[] keys; // bind parameter names, null for positional parameters
	@Confidential private String[] values;
	/**
	 * Stays −1 until set. getStatusInfo reuses this field as a JDBC status code, so −2 and −3 are
	 * read as statuses rather than counts.
	 */
	private int rowCount = -1;

	public String getSql() {
		return this.sql;
	}

	public void setSql(final String sql) {
		this.sql = sql;
	}

	
	public void setBindParams(final String[] keys, final String[] newValues) {
		// Keys, when present, must pair one-to-one with values; null keys mean the values are
		// positional.
		assert keys == null || newValues != null && keys.length == newValues.length :
				"Key and value size does not match. Keys: " + Arrays.toString(keys) + " Values: " + Arrays.toString(newValues);
		this.keys = keys;
		this.values = newValues;
	}
	
	@Override
	public String[] getBindKeys() {
		return keys;
	}
	
	@Override
	public String[] getBindValues() {
		return values;
	}
	

	/**
	 * @return the bindParams
	 */
	@Deprecated
	public Map<String, String> getSQLBindParams() {
		if (values == null) return null;
		Map<String, String> bindParams = new TreeMap<String, String>(NUMERIC_KEY_COMPARATOR);
		// Positional values are numbered from 1, so values ["x","y"] become {"1"="x","2"="y"},
		// kept in numeric order by the comparator.
		if (keys == null) {
			for (int i = 0; i < values.length; i++) {
				bindParams.put(String.valueOf(i + 1), values[i]);
			}
		} else {
			for (int i = 0; i < values.length; i++) {
				bindParams.put(keys[i], values[i]);
			}
		}
		return bindParams;
	}

	public void setSQLBindParams(Map<String, String> bindParams) {
		if (bindParams == null) {
			keys = null;
			values = null;
			return;
		}
		// Keys are always filled from the map, in its iteration order, so positional parameters
		// coming back through this setter are stored as named keys "1", "2" and so on.
		keys = new String[bindParams.size()];
		values = new String[bindParams.size()];
		int i = 0;
		for (Map.Entry<String, String> entry : bindParams.entrySet()) {
			keys[i] = entry.getKey();
			values[i] = entry.getValue();
			i++;
		}
	}
	
	@Override
	public byte getId() {
		return 22;
	}

	/**
	 * @see com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment#isCorrupted()
	 */
	@Override
	public boolean isCorrupted() {
		boolean isCorrupted = false;
		// A statement text equal to this marker string flags the attachment as corrupted, in
		// addition to whatever the superclass check reports.
		if ("<unknown string (not found in cache)>".equals(sql)) {
			isCorrupted = true;
		}
		isCorrupted = isCorrupted || super.isCorrupted();
		return isCorrupted;
	}
	
	public void setRowCount(int rowSet) {
		this.rowCount = rowSet;
	}
	
	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getRoundTrips() {
		// −1 is returned here for round trips, while getExecutions reports exactly one execution,
		// so isCountInDatabaseDashlet is always true.
		return -1;
	}

	@Override
	public String getDatabaseStatement(StatementViewType statementViewType, String sourceRecord, String dashletId) {
		return sql;
	}

	@Override
	public int getExecutions() {
		return 1;
	}

	@Override
	public boolean isCountInDatabaseDashlet() {
		return getExecutions() > 0;
	}
	
	public static String getJDBCStatus(int status){

		switch (status) {
		// -2  JDBC Statement.SUCCESS_NO_INFO
			case -2:
				return SUCCESS_NO_INFO_STATUS;
		// -3  JDBC Statement.EXECUTE_FAILED
			case -3:
				return EXECUTE_FAILED_STATUS;

		}
		// Every other value, including the default −1 and any non-negative row count, has no
		// status text and yields null.
		return null;
	}
	
	@Override
	public String getStatusInfo() {
		return getJDBCStatus(this.rowCount);
	}
	
	@Override
	public boolean isTraditionalJDBC() {
		return true;
	}
	
}
