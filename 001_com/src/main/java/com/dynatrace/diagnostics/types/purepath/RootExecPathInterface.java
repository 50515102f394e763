/*
 * Read view of a whole PurePath at its root: identifiers, timing, API strings, completion,
 * corruption and error state, visit and application, business transactions and attachments,
 * session storage, links to other paths, and the involved agents and threads. Because it extends
 * ExecPathInterface, the root is itself a path, with getEntryPath and getSubPaths reaching the
 * paths below it. ProcessibleRootExecPath adds the setters and narrows these getters for server
 * side processing.
 */
package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;

/**
 * The root path of a PurePath: the entry path with its sub paths, and what is known about the
 * whole transaction (times, APIs, visit, errors).
 */
public interface RootExecPathInterface extends ExecPathInterface {

	ExtendedPathIdentifier getExtendedPathIdentifierWithApiStrings();


	boolean isRealTimeAnalyzed();

	boolean isFinished();

	/**
	 * The result is a PurePathCorruptionReason, whose fromId maps any stored id it does not know
	 * to UNKNOWN, so a stored reason never fails to resolve.
	 */
	PurePathCorruptionReason getPurePathCorruptionReason();

	boolean hasPurePathEntryThrownException();

	int getPurePathTotalSliceCount();

	int getPurePathNodeCount();

	double getDuration();

	double getExecDuration();

	double getWaitDuration();

	boolean isPurePathCompleted();

	boolean isPurePathRealtimeAnalyzed();

	boolean isPurePathCorrupted();

	String[] getPurePathApiStrings();

	double getPurePathResponseTime();

	double getWebRequestResponseTime();

	/**
	 * Keys are API strings and values are Integers; ProcessibleRootExecPath.addPurePathApi takes a
	 * method string id and an Integer, the same key and value types.
	 */
	Map<String, Integer> getPurePathApiStringsMap();

	boolean hasAnyPurePathApi(Set<String> purePathApis);

	List<? extends ExecPathInterface> getSubPaths();

	ExecPathInterface getEntryPath();

	double getPurePathYoungestEventDate();

	String getTagValue();

	String getTagInfo();

	boolean originsFromStoredSession();

	boolean isStoredInSession();

	boolean isRiaPath();

	boolean isRiaIgnore();

	boolean isRiaSpecial();

	boolean isCustomTagged();

	boolean isEndUserPath();

	int getPurePathSkippedEvents();

	PathAPIValue[] getRootAPIValues();

	boolean hasUplink();

	int getLinkedPathsCount();

	boolean isPurePathErrorDetected();

	boolean isPurePathViolatedByFailedTransactionOrPageAction();

	boolean isPurePathErrorFailingTransactionDetected();

	boolean isPurePathErrorFailingUEMActionDetected();

	VisitInterface getVisit();

	long getVisitId();

	String getApplicationName();

	int getId();

	int getCountFailedTransaction();

	boolean isDisposed();

	int getForeignServerId();

	long getPurePathEndTime();

	long getPurePathStartTime();

	double getAsyncPurePathResponseTime();

	String getUri();

	String getQuery();

	String getHttpTag();

	List<BusinessTransactionData> getBusinessTransactions();

	boolean hasBusinessTransactions();

	<T extends TransactionAttachment> T getTransactionAttachment(Class<T> keyType);

	int getPurePathState();

	double getCPUDuration();

	double getSyncDuration();

	double getSuspensionDuration();

	SessionReference getSessionReference();

	Collection<StoredSessionReference> getStoredSessionReferences();

	List<PathIdentifier> getLinkedPaths();

	/**
	 * ProcessibleRootExecPathLink uses this same PathIdentifier type for both ends of a link,
	 * through getUplinkPathIdentifier and getDownlinkPathIdentifier.
	 */
	PathIdentifier getUplinkPathIdentifier();

	String getPurePathIdentity();

	/**
	 * ProcessibleRootExecPathWithLinks declares addInvolvedThread and addInvolvedAgent, which take
	 * the same record types that these two arrays hold.
	 */
	ThreadRecord[] getInvolvedThreads();

	/**
	 * @return the agents that have been involved in the creation of this PurePath
	 */
	ServerAgentRecord[] getInvolvedAgents();
}
