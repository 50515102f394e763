package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.global.AnalyzableAgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitMetadataProvider;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Metadata of one PurePath. Getters declaring SerializationException can fail with it; tag, id,
 * times, state and identifiers cannot.
 */
public interface ExecPathMetaInfo {

	int getAgentId() throws SerializationException;

	int getTagId();

	int getId();

	String getUri() throws SerializationException;

	String getQuery() throws SerializationException;
	
	String getHttpTag() throws SerializationException;

	long getVisitId() throws SerializationException;

	/**
	 * Deprecated RIA flags, kept as part of this contract.
	 */
	@Deprecated
	boolean isRiaPath();
	
	@Deprecated
	boolean isRiaSpecial();
	
	@Deprecated
	boolean isRiaIgnore();
	
	boolean isEndUserPath();

	boolean isCustomTagged();

	/**
	 * True when error state was detected in the bitmask returned by getPurePathState().
	 */
	boolean isPurePathErrorDetected();

	boolean isPurePathErrorFailingTransactionDetected();

	boolean isPurePathErrorFailingUEMActionDetected();

	boolean isClientErrorDetected();

	ThreadRecord[] getInvolvedThreads() throws SerializationException;

	AnalyzableAgentRecord[] getInvolvedAgents() throws SerializationException;

	long getPurePathStartTime();

	long getPurePathEndTime();

	/**
	 * @return whether this path has an uplink, or not.
	 */
	boolean hasUplink();

	/**
	 * @return the identifier of the uplink path
	 */
	PathIdentifier getUplinkPathIdentifier() throws SerializationException;


	/**
	 * @return A bitmask representing the state of this ExecPath. 
	 * 
	 * {@link ExecPathMetaInfo#isPurePathErrorDetected()} tells whether an error state was detected.
	 */
	int getPurePathState();
	
	/**
	 * finished means that all information is available on the server, the pure path is completely sent to and received on the server
	 * @return true if the pure path is complete
	 */
	boolean isFinished();

	/**
	 * @see #getAgentId()
	 * @return the agent record of this path
	 */
	AnalyzableAgentRecord getAgent() throws SerializationException;

	/**
	 * @return java.util.List with BusinessTransactionData
	 */
	List<BusinessTransactionData> getBusinessTransactions() throws SerializationException;

	List<PathIdentifier> getLinkedPaths() throws SerializationException;

	/**
	 * May be null.
	 */
	@Nullable
	VisitMetadataProvider getVisitMetaIndex() throws SerializationException;

	SessionReference getSessionReference();

	boolean originsFromStoredSession();

	String getApplicationName() throws SerializationException;

	/**
	 * Checks if has any purepath api.
	 *
	 * @param apiNames the api names
	 * @return true, if has any purepath api
	 */
	boolean hasAnyPurePathApi(Set<String> apiNames) throws SerializationException;

	String getPurePathIdentity();

	String getTagValue() throws SerializationException;
	
	/**
	 * Returned as a double, while start and end times are longs.
	 */
	double getDuration();

	/**
	 * Never null.
	 */
	@Nonnull
	PathIdentifier getPathIdentifier();

	InvolvedTiers getInvolvedTiers() throws SerializationException;
	
	/**
	 * Boxed Long, so callers unboxing it must allow for null.
	 */
	Long getCategorizationBitmask();

}
