package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.analytics.ria.NodeKind;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.List;

/**
 * Represents a PurePath meta-information that is derived from all nodes.
 */
public interface ExecPathMetaInfo {

	/**
	 * Getters that declare SerializationException may need to deserialize path data when called.
	 * getTagId, getId, the flag checks and the start and end times declare none.
	 */
	int getAgentId() throws SerializationException;

	int getTagId();

	int getId();

	String getUri() throws SerializationException;

	String getQuery() throws SerializationException;

	String getHttpTag() throws SerializationException;

	long getVisitId() throws SerializationException;


	boolean isRiaPath();
	
	boolean isRiaSpecial();
	
	boolean isRiaIgnore();

	boolean isEndUserPath();

	boolean isCustomTagged();

	boolean isPurePathErrorDetected();
	
	boolean isPurePathErrorFailingTransactionDetected();
	
	boolean isPurePathErrorFailingUEMActionDetected();

	long getPurePathStartTime();

	long getPurePathEndTime();

	boolean hasUplink();

	PathIdentifier getUplinkPathIdentifier() throws SerializationException;

	int getPurePathState();

	boolean isRealTimeAnalyzed();

	/**
	 * May request lazy load of firstNode's data field 
	 * 
	 * @return firstNode's kind
	 */
	NodeKind getFirstNodeKind() throws SerializationException;

	/**
	 * May lazy load first Node
	 * 
	 * @return agent where this purepath comes from
	 */
	AgentRecord getAgent() throws SerializationException;

	/**
	 * Like getFirstNodeKind, these first-node reads may throw SerializationException.
	 */
	boolean isFirstNodeFromCache() throws SerializationException;
	
	byte getFirstNodeContentTypeGroupID() throws SerializationException;

	String getFirstNodeEventType() throws SerializationException;

	boolean firstNodeHasTotalTime() throws SerializationException;
	
	/**
	 * @return a list of objects that describe correlated Business Transactions
	 */
	List<BusinessTransactionData> getBusinessTransactions() throws SerializationException;

	List<PathIdentifier> getLinkedPaths() throws SerializationException;

	VisitMetadataProvider getVisitMetaIndex() throws SerializationException;

	SessionReference getSessionReference();

	/**
	 * True if the session reference originates from a stored session
	 */
	boolean originsFromStoredSession();
	
}
