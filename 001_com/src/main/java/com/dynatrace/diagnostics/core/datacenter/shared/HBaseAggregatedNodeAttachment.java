/*
 * Describes an aggregated HBase operation on a node and renders it as statement-like text for
 * database views. The operation kind is a numeric typeId, and the target comes from an optional
 * OperationRegistration. Executions, round trips and row counts are plain stored values.
 * getDatabaseStatement maps typeId to a verb; unless the view is the database-specific one, it
 * also adds a preposition, the table and the families.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;

import java.util.Arrays;

public class HBaseAggregatedNodeAttachment extends AbstractNodeAttachment implements SqlEquivalentNodeAttachmentInterface {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the table name, column families and connection pool id; the families array is kept as
	 * passed.
	 */
	public static class OperationRegistration {
		private String tableName;
		private String[] families;
		private int connectionPoolId;
		
		public OperationRegistration(String tableName, String[] families, int connectionPoolId) {
			this.tableName = tableName;
			this.families = families;
			this.connectionPoolId = connectionPoolId;
		}

		public String getTableName() {
			return tableName;
		}

		public String[] getFamilies() {
			return families;
		}
		
		public int getConnectionPoolId() {
			return connectionPoolId;
		}
	}
	
	private int roundTrips;
	private int rowCount;
	private int numSubCounters;
	private OperationRegistration operationRegistration;
	private short typeId;
	private int executions;
	
	public HBaseAggregatedNodeAttachment(short typeId, int executions, int roundTrips, int rowCount, int numSubCounters, OperationRegistration operationRegistration) {
		this.typeId = typeId;
		this.executions = executions;
		this.roundTrips = roundTrips;
		this.rowCount = rowCount;
		this.numSubCounters = numSubCounters;
		this.operationRegistration = operationRegistration;
	}

	public HBaseAggregatedNodeAttachment() {
	}

	static {
		// Registered under 45, the same id that getId returns.
		registerAttachement(HBaseAggregatedNodeAttachment.class, (byte)45);
	}
	
	@Override
	public void applyOnExit(ExecPathNode node, AgentRecord agent) {
	}

	@Override
	public byte getId() {
		return (byte)45;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getRoundTrips() {
		return roundTrips;
	}
	
	public void setRoundTrips(int roundTrips) {
		this.roundTrips = roundTrips;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getNumSubCounters() {
		return numSubCounters;
	}

	public void setNumSubCounters(int numSubCounters) {
		this.numSubCounters = numSubCounters;
	}

	public OperationRegistration getRegistration() {
		return operationRegistration;
	}
	
	public void setRegistration(OperationRegistration operationRegistration) {
		this.operationRegistration = operationRegistration;
	}

	@Override
	public String getDatabaseStatement(StatementViewType type, String username, String password) {
		StringBuilder statement = new StringBuilder();
		// Any typeId not listed falls through to "<NOOP>".
		switch (typeId) {
			
			case 5:
				statement.append("SCALAR DELETE");
				break;
			case 2:
				statement.append("SCALAR GET");
				break;
			case 3:
				statement.append("SCALAR PUT");
				break;
			case 13:
				statement.append("CHECK AND DELETE");
				break;
			case 12:
				statement.append("CHECK AND PUT");
				break;
			case 15:
				statement.append("INCREMENT");
				break;
			case 4:
				statement.append("APPEND");
				break;
			case 14:
				statement.append("EXISTS");
				break;
			case 6:
				statement.append("SCAN");
				break;
			case 10:
				statement.append("LIST DELETE");
				break;
			case 8:
				statement.append("LIST GET");
				break;
			case 9:
				statement.append("LIST PUT");
				break;
			case 7:
				statement.append("BATCH");
				break;
			case 11:
				statement.append("GET ROW OR BEFORE");
				break;
			default:
				statement.append("<NOOP>");
		}
		
		// Example: typeId 3 with table "t" and families {"a","b"} gives "SCALAR PUT INTO t.[a, b]"
		// in other views, and just "SCALAR PUT" in the database-specific view.
		if (type != StatementViewType.PurePathViewDatabaseSpecific) {
			statement.append(" ");
			switch (typeId) {
			
			case 5:
			case 10:
				statement.append("FROM ");
				break;
			case 3:
			case 9:
				statement.append("INTO ");
				break;
			case 2:
			case 8:
			case 6:
				statement.append("FROM ");
				break;
			case 4:
				statement.append("TO ");
				break;
			case 13:
			case 12:
			case 7:
			case 14:
			case 15:
				statement.append("ON ");
				break;
			// typeId 11 and unknown ids add no preposition. So 11 renders as "GET ROW OR BEFORE
			// t.[a]", and an unknown id without a registration renders as "<NOOP> <UNKNOWN>".
			default:
			}
			
			if (operationRegistration != null) {
				// Arrays.toString writes the families as "[a, b]" and a null array as "null".
				statement.append(operationRegistration.getTableName()).append('.').append(Arrays.toString(operationRegistration.getFamilies()));
			} else {
				statement.append("<UNKNOWN>");
			}
		}
		return statement.toString();
	}

	@Override
	public String getStatusInfo() {
		return null;
	}

	@Override
	public boolean isTraditionalJDBC() {
		return false;
	}

	@Override
	public String[] getBindKeys() {
		return null;
	}

	@Override
	public String[] getBindValues() {
		return null;
	}

	@Override
	public int getExecutions() {
		return executions;
	}
	
	public void setExecutions(int executions) {
		this.executions = executions; 
	}

	@Override
	public boolean isCountInDatabaseDashlet() {
		// Only attachments with no sub counters are counted in the database dashlet.
		return numSubCounters == 0;
	}
	
	public short getTypeId() {
		return typeId;
	}
	
	public void setTypeId(short typeId) {
		this.typeId = typeId;
	}
}
