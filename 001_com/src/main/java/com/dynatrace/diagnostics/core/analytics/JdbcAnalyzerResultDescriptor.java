/*
 * Carries JDBC analysis totals, a response-time StatCounter and a transaction count, reported
 * under the jdbc description type.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;

public class JdbcAnalyzerResultDescriptor implements AnalyzerResultDescriptionInterface {

	private long totalTransactionCount;
	private StatCounter totalResponseTimeCounter;
	
	/**
	 * Stores the given counter object itself, so later changes to that object show through the
	 * getter.
	 */
	public JdbcAnalyzerResultDescriptor(StatCounter totalResponseTimeCounter, long totalTransactionCount) {
		this.totalResponseTimeCounter = totalResponseTimeCounter;
		this.totalTransactionCount = totalTransactionCount;
	}
	
	@Override
	public AnalyzerResultDescriptionType getAnalyzerResultDescriptionType() {
		return AnalyzerResultDescriptionType.jdbc;
	}

	public long getTotalTransactionCount() {
		return totalTransactionCount;
	}

	public void setTotalTransactionCount(long totalTransactionCount) {
		this.totalTransactionCount = totalTransactionCount;
	}
	/**
	 * Starts with a fresh counter and a transaction count of zero, the default for the long field.
	 */
	public JdbcAnalyzerResultDescriptor() {
		super();
		totalResponseTimeCounter = new StatCounter();
	}

	public StatCounter getTotalResponseTimeStatCounter() {
		return totalResponseTimeCounter;
	}

	public void setTotalResponseTimeStatCounter(StatCounter totalResponseTimeCounter) {
		this.totalResponseTimeCounter = totalResponseTimeCounter;
	}
}
