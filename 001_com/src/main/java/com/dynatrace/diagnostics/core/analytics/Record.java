package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.PathIdentifierProvider;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

/**
 * basic interface for records
 * @see TechTypeConstrainedInterface
 * @see PathIdentifierProvider
 */
public interface Record extends TechTypeConstrainedInterface, PathIdentifierProvider, Comparable<Record> {
	
	/**
	 *Contains identification information for record types.
	 */
	public static enum RecordType {
		
		/** API record */
		ApiRecord,
		/** MethodCall record */
		MethodCallRecord,
		/** CallerCallee record */
		CallerCalleeRecord,
		/** database record */
		DatabaseRecord,
		/** EJB record */
		EJBRecord,
		/** AggregatedPathInfo record */
		AggregatedPathInfo,
		/** GUI Control */
		GUIControlRecord,
		/** Heap */
		HeapRecord,
		/** Incident */
		IncidentRecord,
		/** IncidentDescriptor */
		IncidentRecordDescriptor,
		/** JMSMessageType */
		JMSMessageTypeRecord,
		/** JNDI record */
		JNDIRecord,
		/** LoggingRecord */
		LoggingRecord,
		/** Remoting record */
		RemotingRecord,
		/** Suspension record */
		SuspensionRecord,
		/** Transaction record */
		TransactionRecord,
		/** Webpage Record */
		WebpageRecord,
		/** WebrequestRecord */
		WebrequestRecord,
		/** BTConfigWebrequest */
		BTConfigWebrequestRecord,
		/** Webservice record */
		WebServiceRecord,
		/** Exception record */
		ExceptionRecord,
		/** JMS record */
		JMSRecord,
		/** Agent breakdown record */
		AgentBreakdownRecord,
		/** RIA server method call */
		RiaMethodCallRecord,
		/** Connection Pool record */
		ConnectionPoolRecord,
		/** Error Detection record */
		ErrorDetectionRecord,
		/** Error Detection details record */
		ErrorDetectionDetailsRecord,
		/** Hotspot record */
		HotspotRecord,
		/** Agent group breakdown record */
		AgentGroupBreakdownRecord,
		/** Methods Hotspots Summary Record */
		MethodHotspotsRecord,
		/** Methods Hotspots Detail Record */
		MethodHotspotsDetailRecord,
		/** Top X database statements tree record */
		DatabaseStatementsTreeRecord,
		/** Top X database statements table record */
		DatabaseStatementsTableRecord,
		/** Visit Summary Record */
		VisitSummaryRecord,
		/** User Action Summary Record */
		UserActionSummaryRecord,
		/** Page record */
		PageRecord,
		/** light Visit Summary Record */
		VisitSummaryLightRecord,
		/** Mobile workload record */
		MobileWorkloadRecord,
		/** Top X response time record */
		TopXResponseTimeRecord,
		/** PureModel analyzer record */
		PureModelAnalyzerRecord,
		/** Categorization record*/
		CategorizationRecord,
		MethodStatRecord,
		SynchronizationRecord;

		/**
		 * Cached because values() returns a new array on each call.
		 */
		private static final RecordType[] recordTypes =  RecordType.values();		
		
		/**
		 * Inverse of ordinal(). Ordinals outside 0 to length - 1 throw
		 * ArrayIndexOutOfBoundsException. Inserting or reordering constants shifts the ordinals,
		 * so any ordinal already stored or sent would map to a different type; adding new
		 * constants at the end keeps existing ones.
		 */
		public static RecordType fromOrd(int ordinal){
			return RecordType.recordTypes[ordinal];
		}
    };
	
	/**
	 * @return Unique record type identifier.
	 */
	public RecordType getRecordType();
	 
	/**
	 * @param nodeInfo	node to match this record against
	 * @return true in case this record contains the given node
	 */
	public boolean matchesNode(NodeInfoInterface nodeInfo);

}
