/*
 * Mutable holder pairing a MethodRecord with its SQL text, an execution count and a database time
 * counter. The index starts at -1, and resetIndex sets it back to -1.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;

public final class SqlMethodRecord
{

	/**
	 * Created once and returned as the same instance, so callers update it in place and never
	 * replace it.
	 */
	private final StatCounter dbTime = new StatCounter();
	
	private MethodRecord record;
	private String sql;
	private int index = -1;
	private int executions;
	
	public MethodRecord getRecord()
	{
		return record;
	}
	public void setRecord(MethodRecord record)
	{
		this.record = record;
	}
	public String getSql()
	{
		return sql;
	}
	public void setSql(String sql)
	{
		this.sql = sql;
	}
	public int getIndex()
	{
		return index;
	}
	public void setIndex(int index)
	{
		this.index = index;
	}
	public void resetIndex()
	{
		index = -1;
	}

	public StatCounter getDbTime() {
		return dbTime;
	}
	public int getExecutions() {
		return executions;
	}
	public void setExecutions(int executions) {
		this.executions = executions;
	}
}
