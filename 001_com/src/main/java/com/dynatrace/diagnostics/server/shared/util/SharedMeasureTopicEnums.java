/*
 * Defines shared, fixed groupings of MeasureType values: business transaction, browser-side,
 * end-user, server-side and monitor measures, plus a second split of server-side measures into
 * agent-based, transaction-based and functional-health sets. Everything is built once in the
 * static initializer when the class loads. The same type can sit in several sets; for example,
 * ErrorDetectionMeasure is in the business transaction set, the server-side set and the
 * functional-health set.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.global.MeasureType;

import java.util.EnumSet;

public class SharedMeasureTopicEnums {

	/**
	 * final fixes only these references. The EnumSets themselves stay modifiable, so any add or
	 * remove through a field is seen by every user of the class.
	 */
	public static final EnumSet<MeasureType> AssociatedMeasures;
	/**
	 * Holds only the two error measures, end-user and mobile, which are kept apart from
	 * UEMMeasureTypes.
	 */
	public static final EnumSet<MeasureType> PageActionHealthUEMMeasureTypes;

	public static final EnumSet<MeasureType> BTMeasureTypes;
	public static final EnumSet<MeasureType> UEMMeasureTypes;
	public static final EnumSet<MeasureType> BrowserSideMeasureTypes;
	/**
	 * Covers three groups in one set: process and runtime metrics, sensor measures, and the
	 * functional-health types.
	 */
	public static final EnumSet<MeasureType> ServerSideMeasureTypes;
	public static final EnumSet<MeasureType> MonitorMeasureTypes;

	/**
	 * Overlaps the first server-side group but lacks EventStatisticsMeasure and adds
	 * JvmStatMeasure and WebserverMeasure.
	 */
	public static final EnumSet<MeasureType> AgentbasedServerSideMeasureTypes;
	/**
	 * Overlaps the server-side sensor group but lacks the CICS and IMS types and adds
	 * EventStatisticsMeasure and BtValueMeasure.
	 */
	public static final EnumSet<MeasureType> TransactionbasedServerSideMeasureTypes;
	/**
	 * Holds the same seven types as the functional-health part of ServerSideMeasureTypes, so a
	 * change to one should be matched in the other.
	 */
	public static final EnumSet<MeasureType> FunctionalHealthServerSideMeasureTypes;

	static {
		// Each set starts from EnumSet.noneOf and grows by add. Adding a type twice has no effect,
		// and iteration follows the MeasureType declaration order, not the order of the add calls.
		AssociatedMeasures = EnumSet.noneOf(MeasureType.class);
		AssociatedMeasures.add(MeasureType.ViolationMeasure);
		AssociatedMeasures.add(MeasureType.RateMeasure);

		/********** Application Groups **************/

		// Business Transactions
		BTMeasureTypes = EnumSet.noneOf(MeasureType.class);
		// ViolationMeasure is also in AssociatedMeasures, so a lookup across sets can find it in
		// both.
		BTMeasureTypes.add(MeasureType.TransactionMeasure);
		BTMeasureTypes.add(MeasureType.ViolationMeasure);
		BTMeasureTypes.add(MeasureType.ErrorDetectionMeasure);

		// Browser side
		BrowserSideMeasureTypes = EnumSet.noneOf(MeasureType.class);
		BrowserSideMeasureTypes.add(MeasureType.BrowserPerformanceMeasure);
		BrowserSideMeasureTypes.add(MeasureType.BrowserPerformanceJavaScriptMeasure);
		BrowserSideMeasureTypes.add(MeasureType.BrowserPerformanceNetworkMeasure);
		BrowserSideMeasureTypes.add(MeasureType.BrowserPerformanceRenderingMeasure);
		BrowserSideMeasureTypes.add(MeasureType.BrowserPerformanceServerMeasure);

		// UEM
		UEMMeasureTypes = EnumSet.noneOf(MeasureType.class);
		UEMMeasureTypes.add(MeasureType.EndUserPageActionMeasure);
		UEMMeasureTypes.add(MeasureType.EndUserVisitMeasure);
		UEMMeasureTypes.add(MeasureType.MobileActionMeasure);
		UEMMeasureTypes.add(MeasureType.EndUserStreamingMediaMeasure);
		UEMMeasureTypes.add(MeasureType.MobileWebRequestResponseTimeMeasure);

		// Kept separate from UEMMeasureTypes, so these error types are not in that set.
		PageActionHealthUEMMeasureTypes = EnumSet.noneOf(MeasureType.class);
		PageActionHealthUEMMeasureTypes.add(MeasureType.EndUserErrorMeasure);
		PageActionHealthUEMMeasureTypes.add(MeasureType.MobileErrorMeasure);

		// Server side
		ServerSideMeasureTypes = EnumSet.noneOf(MeasureType.class);
		// EventStatisticsMeasure is added to this process-metrics group here, yet in the split
		// below it goes to the transaction-based set.
		ServerSideMeasureTypes.add(MeasureType.MemoryMeasure);
		ServerSideMeasureTypes.add(MeasureType.PerfMonMeasure);
		ServerSideMeasureTypes.add(MeasureType.PerfMonRateMeasure);
		ServerSideMeasureTypes.add(MeasureType.JmxMeasure);
		ServerSideMeasureTypes.add(MeasureType.PmiMeasure);
		ServerSideMeasureTypes.add(MeasureType.JmxRateMeasure);
		ServerSideMeasureTypes.add(MeasureType.PmiRateMeasure);
		ServerSideMeasureTypes.add(MeasureType.GarbageCollectionMeasure);
		ServerSideMeasureTypes.add(MeasureType.ProcessPerformanceMeasure);
		ServerSideMeasureTypes.add(MeasureType.MemoryPoolMeasure);
		ServerSideMeasureTypes.add(MeasureType.EventStatisticsMeasure);

		// Sensors
		ServerSideMeasureTypes.add(MeasureType.ApiMeasure);
		ServerSideMeasureTypes.add(MeasureType.JndiMeasure);
		ServerSideMeasureTypes.add(MeasureType.CollectorMeasure);
		ServerSideMeasureTypes.add(MeasureType.JdbcMeasure);
		ServerSideMeasureTypes.add(MeasureType.JmsMeasure);
		ServerSideMeasureTypes.add(MeasureType.MethodMeasure);
		ServerSideMeasureTypes.add(MeasureType.ServletMeasure);
		ServerSideMeasureTypes.add(MeasureType.WebServiceMeasure);
		ServerSideMeasureTypes.add(MeasureType.TierSubPathMeasure);
		ServerSideMeasureTypes.add(MeasureType.CicsTransactionMeasure);
		ServerSideMeasureTypes.add(MeasureType.ImsTransactionMeasure);
		ServerSideMeasureTypes.add(MeasureType.ImsApplicationMeasure);
		ServerSideMeasureTypes.add(MeasureType.PhpMeasure);

		// Functional Health
		ServerSideMeasureTypes.add(MeasureType.Measure);
		ServerSideMeasureTypes.add(MeasureType.CoreMeasure);
		ServerSideMeasureTypes.add(MeasureType.ErrorDetectionMeasure);
		ServerSideMeasureTypes.add(MeasureType.ClientMeasure);
		ServerSideMeasureTypes.add(MeasureType.ExceptionMeasure);
		ServerSideMeasureTypes.add(MeasureType.LoggingMeasure);
		ServerSideMeasureTypes.add(MeasureType.PhpErrorMeasure);

		/********** Host Groups ****************/

		// Monitors
		MonitorMeasureTypes = EnumSet.noneOf(MeasureType.class);
		// MonitorMeasureTypes shares no type with the server-side sets.
		MonitorMeasureTypes.add(MeasureType.MonitorMeasure);
		MonitorMeasureTypes.add(MeasureType.HostPerformanceMeasure);
		MonitorMeasureTypes.add(MeasureType.DbOraclePerformanceMeasure);
		MonitorMeasureTypes.add(MeasureType.DbSqlServerPerformanceMeasure);
		MonitorMeasureTypes.add(MeasureType.DbMySQLPerformanceMeasure);

		/****** Agentbased to Agentless *****/

		// Agent based server side measures
		AgentbasedServerSideMeasureTypes = EnumSet.noneOf(MeasureType.class);
		// Each type here except JvmStatMeasure and WebserverMeasure is also in
		// ServerSideMeasureTypes.
		AgentbasedServerSideMeasureTypes.add(MeasureType.MemoryMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.JmxMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.PmiMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.PerfMonMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.PerfMonRateMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.JmxRateMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.PmiRateMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.GarbageCollectionMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.ProcessPerformanceMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.MemoryPoolMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.JvmStatMeasure);
		AgentbasedServerSideMeasureTypes.add(MeasureType.WebserverMeasure);

		// Transaction based server side measures
		TransactionbasedServerSideMeasureTypes = EnumSet.noneOf(MeasureType.class);
		// BtValueMeasure is in none of the other sets.
		TransactionbasedServerSideMeasureTypes.add(MeasureType.ApiMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.JndiMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.CollectorMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.EventStatisticsMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.JdbcMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.JmsMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.MethodMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.ServletMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.WebServiceMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.TierSubPathMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.BtValueMeasure);
		TransactionbasedServerSideMeasureTypes.add(MeasureType.PhpMeasure);

		// FunctionalHealth based server side measures
		FunctionalHealthServerSideMeasureTypes = EnumSet.noneOf(MeasureType.class);
		FunctionalHealthServerSideMeasureTypes.add(MeasureType.Measure);
		FunctionalHealthServerSideMeasureTypes.add(MeasureType.CoreMeasure);
		FunctionalHealthServerSideMeasureTypes.add(MeasureType.ErrorDetectionMeasure);
		FunctionalHealthServerSideMeasureTypes.add(MeasureType.ClientMeasure);
		FunctionalHealthServerSideMeasureTypes.add(MeasureType.ExceptionMeasure);
		FunctionalHealthServerSideMeasureTypes.add(MeasureType.LoggingMeasure);
		FunctionalHealthServerSideMeasureTypes.add(MeasureType.PhpErrorMeasure);
	}

}
