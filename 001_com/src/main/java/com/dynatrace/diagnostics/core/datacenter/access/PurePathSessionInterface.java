package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.core.datacenter.ApplicationSessionConfigSnapshot;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRuleProvider;
import com.dynatrace.diagnostics.core.realtime.RealtimeAnalysisMappingCenterInterface;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.sdk.security.PermissionDeniedException;
import com.dynatrace.diagnostics.server.infrastructure.config.ConfigCenterInterface;
import com.dynatrace.diagnostics.server.interfaces.AgentGroupProviderInterface;
import com.dynatrace.diagnostics.server.interfaces.SessionInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.HealthStatusProviderInterface;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;
import com.dynatrace.diagnostics.server.shared.exceptions.RevisionMismatchException;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A session that can run path jobs, store its config and look up visits. findExecPath,
 * findExecPathMetaInfo and getApplicationConfig have the same signatures as on
 * PurePathSessionReaderInterface.
 */
public interface PurePathSessionInterface extends PurePathSessionJobExecutor, SystemProfileStorage,
VisitSessionInterface, SessionInterface
{
	/**
	 * Returns a list of available {@link UniqueMeasureIdentifierInterface}s which are
	 * stored in this session.
	 * 
	 * @return a List of available {@link UniqueMeasureIdentifierInterface}s
	 */
	public List<UniqueMeasureIdentifierInterface> getAvailableMeasures() throws IOException;

	/**
	 * Returns the {@code ApplicationConfig} attached to this session
	 * 
	 * @throws IOException
	 */
	public ApplicationConfig getApplicationConfig() throws IOException;

	/**
	 * Serialize the provided {@code ApplicationConfig} to disk.
	 * 
	 * @param serverConfig
	 * @throws PermissionDeniedException
	 * @throws RevisionMismatchException
	 * @throws IOException
	 */
	@Override
	void storeApplicationConfig(ApplicationConfig serverConfig) throws PermissionDeniedException,
	RevisionMismatchException, IOException;

	/**
	 * Declares IOException, unlike getAllAgentsFromSession, so reading this list may touch stored
	 * data.
	 */
	public Collection<AgentInfo> getAgentInfos() throws IOException;

	/**
	 * Declares IOException, like getAgentInfos, but getAllAgentsFromSession does not.
	 */
	Collection<AgentInfo> getCurrentConnectedAgents() throws IOException;

	/**
	 * Returns an {@link ExecPathInterface} based on the given {@link PathIdentifier}. If
	 * no matching path is stored within this session null will be returned.
	 * 
	 * @param pathId
	 *            {@link PathIdentifier} to search for
	 * @return {@link ExecPathInterface}
	 * @throws IOException
	 *             if path loading failed
	 */
	public ExecPathInterface findExecPath(PathIdentifier pathId) throws IOException;
	
	/**
	 * Returns a {@link ExecPathMetaInfo} based on the given {@link PathIdentifier}.
	 * 
	 * @param pathId
	 * @throws IOException
	 */
	public ExecPathMetaInfo findExecPathMetaInfo(PathIdentifier pathId) throws IOException;
	
	/**
	 * Returns an {@link IncidentRecord} based on the incidentRuleId and startTime.
	 * If no matching record can be found, {@code null} will be returned.
	 * 
	 * @param incidentRuleId
	 * @param startTime
	 * @return an incident record or {@code null}
	 * @throws IOException
	 *             if any I/O error occurs
	 */
	public IncidentRecord getIncidentRecord(UUID incidentRuleId, String startTime) throws IOException;

	/**
	 * Returns a collection of incident records.
	 *
	 * If no incident record matches a specified filter, then an empty collection
	 * will be returned.
	 *
	 * @param cancelator
	 *            the {@code CancelableState} which cancels the current reading process
	 * @param filter
	 * 			  the incident records to consider
	 * @return a collection of incident records
	 * @throws IOException
	 *             if any I/O error occurs
	 */
	public Collection<IncidentRecord> getIncidentRecords(CancelableState cancelator,
			Predicate<IncidentRecord> filter) throws IOException;

	/**
	 * Declares no checked exception, unlike most getters here.
	 */
	public List<Sensor> getSensors();

	/**
	 * Returns the {@link AvailabilityCenterInterface} attached to this session.
	 * 
	 * @return the attached {@link AvailabilityCenterInterface}
	 */
	public AvailabilityCenterInterface getAvailabilityCenter() throws IOException;

	/**
	 * Returns the {@link StatusCenterInterface}
	 * 
	 * @throws IOException
	 */
	public StatusCenterInterface getStatusCenter() throws IOException;

	/**
	 * Returns an RealtimeAnalysisMappingCenterInterface which can be used for reading stored
	 * mappings of RealtimeAnalysis sessions.
	 * 
	 * @throws IOException
	 */
	public RealtimeAnalysisMappingCenterInterface getRealtimeAnalysisMappingCenter() throws IOException;

	/**
	 * Overload that takes an array of agent type names; the no-argument version below takes no
	 * such array.
	 */
	public Collection<AgentGroupReference> getAgentGroups(String[] agentTypes) throws IOException;

	/**
	 * The overload without an agentTypes array.
	 */
	public Collection<AgentGroupReference> getAgentGroups() throws IOException;

	public Collection<String> getApiCollection() throws IOException;

	/**
	 * Same name as PurePathSessionReaderInterface.getSourceGroupProvider, but returns
	 * AgentGroupProviderInterface and throws IOException instead of SerializationException.
	 */
	AgentGroupProviderInterface getSourceGroupProvider() throws IOException;

	/**
	 * Throws IOException here. The reader interface declares the same method with
	 * SerializationException.
	 */
	IncidentRuleProvider getIncidentRuleProvider() throws IOException;

	Collection<MethodApiMap> getMethodApiMaps() throws IOException;

	/**
	 * No IOException is declared here, unlike getAgentInfos and getCurrentConnectedAgents.
	 */
	public Collection<AgentInfo> getAllAgentsFromSession();

	/**
	 * Pairs with getOldestExecPathDate; neither method declares an IOException.
	 */
	public Date getNewestExecPathDate();

	public Date getOldestExecPathDate();

	HealthStatusProviderInterface getHealthStatusProvider() throws IOException;

	/**
	 * Takes the caller's temporary directory as a parameter; any I/O failure surfaces as
	 * IOException.
	 */
	ApplicationSessionConfigSnapshot createConfigSnapshot(File tmpDir) throws IOException;

	ConfigCenterInterface getInfrastructureConfigCenter() throws IOException;
}
