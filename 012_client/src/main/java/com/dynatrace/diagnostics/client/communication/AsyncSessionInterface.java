/*
 * Declares the asynchronous session-oriented server operations: system profiles, stored and live
 * sessions, agents, metrics and incidents. Every method returns void and delivers its outcome to a
 * CallListener typed by the expected result, or to a VoidCallListener where no value is returned.
 * Overloads of getSystemProfiles, getSessionReferences and getSupportedMetrics issue the same kind
 * of request with extra arguments, such as a list of sessions, a session type or a record.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.request.EditStoredSessionRequest;

import java.io.File;
import java.util.Collection;
import java.util.List;

public abstract interface AsyncSessionInterface
{
  public abstract void getSystemProfiles(CallListener<List<ApplicationConfig>> callListener, boolean flag);

  /**
   * Overload that also takes a list of SessionReferences.
   */
  public abstract void getSystemProfiles(CallListener<List<ApplicationConfig>> callListener, List<SessionReference> sessionReferences, boolean flag);

  /**
   * Stores the profile for the given session and delivers an Integer result.
   */
  public abstract void storeSystemProfile(CallListener<Integer> callListener, SessionReference sessionReference, ApplicationConfig applicationConfig, boolean flag);

  /**
   * The result is itself a list of SessionReferences.
   */
  public abstract void deleteSessions(CallListener<List<SessionReference>> callListener, List<SessionReference> sessionReferences, boolean flag);

  public abstract void renameSession(VoidCallListener callListener, SessionReference sessionReference, boolean flag);

  /**
   * Same arguments as renameSession plus a ModificationAbility from EditStoredSessionRequest.
   */
  public abstract void modifySession(VoidCallListener callListener, SessionReference sessionReference, boolean flag, EditStoredSessionRequest.ModificationAbility modificationAbility);

  /**
   * Sends several StoredSessionMetaData objects in one call.
   */
  public abstract void sendModifiedSessions(VoidCallListener callListener, Collection<StoredSessionMetaData> sessionMetaData, boolean flag);

  /**
   * Takes two flags after the session reference, and delivers the agents as AgentInfo objects.
   */
  public abstract void getLiveConnectedAgents(CallListener<Collection<AgentInfo>> callListener, SessionReference sessionReference, boolean firstFlag, boolean secondFlag);

  public abstract void getSessionReferences(CallListener<List<SessionReference>> callListener, boolean flag);

  /**
   * Each further getSessionReferences overload adds one argument: first a SessionType, then also a
   * StoredSessionType.
   */
  public abstract void getSessionReferences(CallListener<List<SessionReference>> callListener, SessionType sessionType, boolean flag);

  public abstract void getSessionReferences(CallListener<List<SessionReference>> callListener, SessionType sessionType, SessionMetaDataInterface.StoredSessionType storedSessionType, boolean flag);

  public abstract void getAvailableAPIs(CallListener<Collection<String>> callListener, SessionReference sessionReference);

  public abstract void getFilterBaseParameters(CallListener<FilterBaseParameters> callListener, SessionReference sessionReference);

  /**
   * Delivers the same result type as getLiveConnectedAgents but with a single flag.
   */
  public abstract void getAgentsFromSession(CallListener<Collection<AgentInfo>> callListener, SessionReference sessionReference, boolean flag);

  /**
   * Exports several sessions into one File, with an ExecPathSelector and three text arguments.
   */
  public abstract void exportSessions(CallListener<File> callListener, Collection<SessionReference> sessionReferences, ExecPathSelector selector, String firstText, String secondText, String thirdText);

  /**
   * Supported metrics are looked up for a Record, for the whole session, or for a collection of
   * PathInfos. Default measures are looked up for a NodeInfo or a Record.
   */
  public abstract void getSupportedMetrics(CallListener<Collection<MetricGroupReference>> callListener, SessionReference sessionReference, Record record, boolean flag);

  public abstract void getDefaultMeasuresForNodeInfo(CallListener<Collection<MeasureReference<?>>> callListener, SessionReference sessionReference, NodeInfo nodeInfo, boolean flag);

  public abstract void getDefaultMeasures(CallListener<Collection<MeasureReference<?>>> callListener, SessionReference sessionReference, Record record, boolean flag);

  public abstract void getSupportedMetrics(CallListener<Collection<MetricGroupReference>> callListener, SessionReference sessionReference, boolean flag);

  public abstract void getSupportedMetricsForPathInfos(CallListener<Collection<MetricGroupReference>> callListener, SessionReference sessionReference, Collection<PathInfo> pathInfos, boolean flag);

  /**
   * Identifies the incident by session and IncidentKey, passes a long and an int along, and
   * delivers a Boolean.
   */
  public abstract void closeIncident(CallListener<Boolean> callListener, SessionReference sessionReference, IncidentKey incidentKey, long value, int number, boolean flag);

  /**
   * Delivers StoredSessionMetaData for one session, the same result type as convertSession.
   */
  public abstract void getSessionMetaData(CallListener<StoredSessionMetaData> callListener, SessionReference sessionReference, boolean flag);

  public abstract void convertSession(CallListener<StoredSessionMetaData> callListener, SessionReference sessionReference, boolean flag);

  /**
   * Reanalysis takes an ExecPathSelector and delivers a PurePathSessionInfo.
   */
  public abstract void reAnalyzeSession(CallListener<PurePathSessionInfo> callListener, SessionReference sessionReference, ExecPathSelector selector, boolean flag);
}
