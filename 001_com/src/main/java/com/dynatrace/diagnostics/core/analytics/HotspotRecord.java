/*
 * Carries aggregated transaction statistics as one result record: transaction and error counts,
 * average, minimum and maximum transaction times, a distribution array, and collections of API,
 * agent and agent group breakdown records. It only holds data; values come in through the full
 * constructor or the setters and are stored as given, with no calculation. It never matches a node
 * and compares equal to every record.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.Collections;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class HotspotRecord extends BaseRecord implements
		AnalyzerResultRecordInterface {

	private int transactionCount;
	private double avgResponseTime;
	private int erroredTransactionsCount;
	/**
	 * Stored and returned by reference, so callers share the same array instance.
	 */
	private int[] distribution;
	/**
	 * May be null; unlike the agent collections, its getter does not replace null with an empty
	 * list.
	 */
	private Collection<ApiRecord> apiRecords;
	private Collection<? extends AgentBreakdownRecord> agentRecords;
	private Collection<? extends AgentGroupBreakdownRecord> agentGroupRecords;
	private double maxTransactionTime;
	private double minTransactionTime;
	private double roundedMinTransactionTime;
	private double singleTimeRange;

	/**
	 * Leaves all numbers at zero and the array and collections null.
	 */
	public HotspotRecord() {

	}

	/**
	 * Assigns every argument as passed; agent group breakdowns arrive as
	 * AggregateableAgentGroupBreakdownRecord items and go into the wider wildcard field.
	 */
	public HotspotRecord(int transactionCount, double avgResponseTime,
			int erroredTransactionsCount, double maxTransactionTime,
			double minTransactionTime, double roundedMinTransactionTime, double singleTimeRange,
			int[] distribution, Collection<ApiRecord> apiRecords,
			Collection<? extends AgentBreakdownRecord> agentRecords,
			Collection<AgentBreakdownAnalyzer.AggregateableAgentGroupBreakdownRecord> agentGroupRecords) {
		this.transactionCount = transactionCount;
		this.avgResponseTime = avgResponseTime;
		this.erroredTransactionsCount = erroredTransactionsCount;
		this.maxTransactionTime = maxTransactionTime;
		this.minTransactionTime = minTransactionTime;
		this.roundedMinTransactionTime = roundedMinTransactionTime;
		this.singleTimeRange = singleTimeRange;
		this.distribution = distribution;
		this.apiRecords = apiRecords;
		this.agentRecords = agentRecords;
		this.agentGroupRecords = agentGroupRecords;
	}

	public int getTransactionCount() {
		return transactionCount;
	}

	public double getAvgResponseTime() {
		return avgResponseTime;
	}

	public int getErroredTransactionsCount() {
		return erroredTransactionsCount;
	}

	public void setTransactionCount(int transactionCount) {
		this.transactionCount = transactionCount;
	}

	public void setAvgResponseTime(double avgResponseTime) {
		this.avgResponseTime = avgResponseTime;
	}

	public void setErroredTransactionsCount(int erroredTransactionsCount) {
		this.erroredTransactionsCount = erroredTransactionsCount;
	}

	public int[] getDistribution() {
		return distribution;
	}
	
	public double getMaxTransactionTime() {
		return maxTransactionTime;
	}

	public double getMinTransactionTime() {
		return minTransactionTime;
	}

	public double getRoundedMinTransactionTime() {
		return roundedMinTransactionTime;
	}

	public double getSingleTimeRange() {
		return singleTimeRange;
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.HotspotRecord;
	}

	@Override
	public boolean matchesNode(NodeInfoInterface nodeInfo) {
		return false;
	}

	@Override
	public int compareTo(Record aRecord) {
		return 0;
	}

	public void setApiRecords(Collection<ApiRecord> apiRecords) {
		this.apiRecords = apiRecords;
	}

	public Collection<ApiRecord> getApiRecords() {
		return this.apiRecords;
	}

	/**
	 * Accepts only Collection<AgentBreakdownRecord>, narrower than the field and the constructor,
	 * which also take collections of subtypes.
	 */
	public void setAgentRecords(Collection<AgentBreakdownRecord> agentRecords) {
		this.agentRecords = agentRecords;
	}

	public Collection<? extends AgentBreakdownRecord> getAgentRecords() {
		// A null field is returned as a typed empty list so callers can iterate without a null
		// check; the field itself stays null.
		return this.agentRecords == null ? Collections
				.<AgentBreakdownRecord> emptyList() : this.agentRecords;
	}

	public void setAgentGroupRecords(
			Collection<? extends AgentGroupBreakdownRecord> agentGroupRecords) {
		this.agentGroupRecords = agentGroupRecords;
	}

	public Collection<? extends AgentGroupBreakdownRecord> getAgentGroupRecords() {
		// Applies the same null-to-empty-list rule as getAgentRecords.
		return this.agentGroupRecords == null ? Collections
				.<AgentGroupBreakdownRecord> emptyList() : this.agentGroupRecords;
	}
	
	/**
	 * The array is kept as passed, so later changes by the caller show through getDistribution.
	 */
	public void setDistribution(int[] distribution) {
		this.distribution = distribution;
	}
	
	public void setMaxTransactionTime(double maxTransactionTime) {
		this.maxTransactionTime = maxTransactionTime;
	}
	
	public void setMinTransactionTime(double minTransactionTime) {
		this.minTransactionTime = minTransactionTime;
	}
	
	public void setRoundedMinTransactionTime(double roundedMinTransactionTime) {
		this.roundedMinTransactionTime = roundedMinTransactionTime;
	}
	
	public void setSingleTimeRange(double singleTimeRange) {
		this.singleTimeRange = singleTimeRange;
	}

}
