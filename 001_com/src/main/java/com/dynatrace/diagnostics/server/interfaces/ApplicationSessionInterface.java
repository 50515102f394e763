/*
 * Defines the operations a server-side application session offers on top of the PurePath and visit
 * session views: starting, stopping and storing manual recordings, checking, aborting and resuming
 * continuous recording, clearing data, renaming sessions and reference objects, and reading
 * agents, metadata and stores. A manual recording is begun with startManualSessionRecording and
 * ended with stopManualSessionRecording, which returns a PurePathSessionInfo. The recording,
 * storing, clearing and renaming calls declare PermissionDeniedException. Application
 * configuration changes go through storeApplicationConfigWithChangeSet, which can fail with
 * RevisionMismatchException.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.VisitSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.RecordingState;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.VisitStore;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.DateFormatFactory;
import com.dynatrace.diagnostics.ruleset.InstrumentationGlobalRulesetStorage;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PathBasedSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.CollectorAgentsInfo;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.application.ApplicationChangeSet;
import com.dynatrace.diagnostics.server.shared.exceptions.RevisionMismatchException;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Set;

public interface ApplicationSessionInterface extends PurePathSessionInterface, VisitSessionInterface 
{
	/**
	 * Formatter for timestamps in year-month-day hour:minute:second form; as an interface constant
	 * it is implicitly public, static and final, so every implementer shares this one object.
	 */
	public static final DateFormat DATE_FORMAT = DateFormatFactory.getDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Returns a reference to the newly started session; the two boolean flags say whether visits
	 * and PurePaths are recorded.
	 */
	public SessionReference startManualSessionRecording(String sessionName, String sessionDescription, Set<String> sessionTags, ClientServerConstants.SessionRecordingOption recordOption, boolean visitRecordingEnabled, boolean pathRecordingEnabled)
			throws IOException, PermissionDeniedException;
	public PurePathSessionInfo stopManualSessionRecording(ProgressInfoInterface progressInfo) 
			throws IOException, PermissionDeniedException;
	
	public PurePathSessionInfo storeSession(boolean force, boolean isDataIntegrityCritical)
			throws IOException, PermissionDeniedException;
	/**
	 * Full form of storeSession: the selector chooses which paths are stored, and progress is
	 * reported through progressInfo.
	 */
	public PurePathSessionInfo storeSession(DefaultExecPathSelector selector, String sessionName, String sessionDescription, Set<String> sessionTags, 
			ClientServerConstants.SessionRecordingOption recordOption, ProgressInfoInterface progressInfo, boolean forceOverwrite, boolean isDataIntegrityCritical)
			throws IOException, PermissionDeniedException;
	
	/** 
	 * Clears the session data.
	 * 
	 * @throws PermissionDeniedException
	 */
	public void clearSession() throws PermissionDeniedException;
	
	/**
	 * Continuous and manual recording each keep their own recording state, so each has its own
	 * getter.
	 */
	public RecordingState getContinuousRecordingState();
	public RecordingState getManualRecordingState();
	/**
	 * Both abort methods can throw IOException; the manual one returns a single session info,
	 * while the continuous one returns a collection of path-based session infos.
	 */
	public PurePathSessionInfo abortManualRecordingDueToLowDiskSpace() throws IOException;
	public Collection<PathBasedSessionInfo> abortContinuousRecording() throws IOException;
	/**
	 * Lets callers check for an aborted continuous recording before calling
	 * resumeContinuousRecordingIfAborted.
	 */
	public boolean wasContinuousRecordingAborted();
	public void resumeContinuousRecordingIfAborted() throws IOException;
	
	/**
	 * Redeclared from a super-interface with an AgentInfo collection as its result.
	 */
	@Override
	public Collection<AgentInfo> getAllAgentsFromSession();
	public Collection<CollectorAgentsInfo> getCollectorAgentsInfos() throws IOException;
	
	public Collection<String> getAvailableAPIs();
 
	/**
	 * renames a profile, agent rule or measure
	 * 
	 * @param request
	 * @throws PermissionDeniedException 
	 */
	public ReferenceObjectRenameResponse renameReferenceObject(ReferenceObjectRenameRequest request, ProgressInfoInterface progressInfo)
			throws PermissionDeniedException;
	/**
	 * renames a session
	 * @param sessionName
	 * @param newName
	 * @throws PermissionDeniedException 
	 * @throws RevisionMismatchException 
	 */
	public void renameSession(String sessionName, String newName)
			throws PermissionDeniedException, RevisionMismatchException, IOException;
	
	public VisitStore getVisitStore();
	public int getSystemSequenceNumber();
	
	public InstrumentationGlobalRulesetStorage getInstrumentationGlobalRulesetStorage();
	
	/**
	 * Continuous recording can yield several path and visit sessions, while manual recording
	 * yields one PurePathSessionInfo.
	 */
	Collection<PathBasedSessionInfo> getContinuousPathRecordingSessionMetaData();
	Collection<PathBasedSessionInfo> getContinuousVisitRecordingSessionMetaData();
	PurePathSessionInfo getManualRecordingSessionMetaData();
	LiveSessionReference getSessionReference();
	
	void createSystemProfileBackupCopy();
	
	/**
	 * Declares the checked RevisionMismatchException, so every caller must handle a change set
	 * whose revision does not match.
	 */
	void storeApplicationConfigWithChangeSet(ApplicationChangeSet changeSet) throws RevisionMismatchException;
}
