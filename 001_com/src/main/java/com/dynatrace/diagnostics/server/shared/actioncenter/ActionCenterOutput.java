/*
 * Carries the state shown by the Action Center: license status, configurations, version
 * mismatches, agents needing attention, memory and storage statistics, incidents and warning
 * flags. Setters fill it, and readers go through the DisplayItemData getters. Most getters hand
 * back the stored reference unchanged, but a few guard against null or copy. Collector infos,
 * fixpacks, outdated rule configs and open incidents never come back null, and the user configs
 * setter enforces at most one entry.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter;

import com.dynatrace.diagnostics.bootstrap.FixpackInfo;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.interfaces.UEMReservationStatus;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.actioncenter.item.DisplayItemData;
import com.dynatrace.diagnostics.server.shared.email.MailserverConfig;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Names the factory class by its full name as a string, so the compiler does not catch a rename of
 * that class.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ActionCenterOutput implements DisplayItemData {

	private LicenseResult licenseResult;

	private String adminEmail;
	private RepositoryConfig repositoryConfig;
	private ServerConfig serverConfig;
	private boolean adminGroup;
	/**
	 * Boxed so that null can mean no value was set; the getter passes null through.
	 */
	private Long analysisServerMem = null;
	/**
	 * Left null until set; getCollectorInfos turns null into an empty list.
	 */
	private List<? extends CollectorInfoInterface> collectorInfos = null;
	private boolean serverRestartPending = false;
	private String repositoryState;
	/**
	 * Stays null unless setRepositoryStateType is called, so readers must handle a missing type.
	 */
	private InformationDisplayType repositoryStateType = null;
	private List<String> agentVersionMismatch;
	private List<String> collectorVersionMismatch;
	private Version serverVersion;
	private ServerInformation serverInformation;
	private ServerMemoryConfig serverMemoryConfig;
	/**
	 * Both EUE database flags start true, so an instance whose setters are never called reports
	 * the database as up to date and recently downloaded.
	 */
	private boolean eueDbUptodate = true;
	private boolean eueDbDownloadRecently = true;
	private Map<String, List<String>> systemProfilesWithProductionMemSnapshots;
	private Map<String, List<String>> systemProfilesWithProductionMemSensors;
	private Map<String, List<String>> systemProfilesWithExplodedMeasures;
	private List<AgentInfo> uninstrumentedAgents;
	private SessionManagerStatistics sessionManagerStatistics;
	private boolean adminPasswordChanged;
	private long numberOfRecentlySkippedPurePathsBeforeRtAnalysis;
	/**
	 * Both license flags start false, so an unfilled instance reports no overbooking and no
	 * unmapped reservations.
	 */
	private boolean licenseOverbooked = false;
	private boolean hasUnmappedLicenseReservations = false;
	/**
	 * Starts as an empty immutable set and only ever holds an immutable copy with zero or one
	 * entry, which setUserConfigs enforces.
	 */
	private ImmutableCollection<UserDataConfig> userConfigs = ImmutableSet.of();
	/**
	 * Starts empty rather than null; getFixpacks copies it on every call.
	 */
	private Collection<? extends FixpackInfo> fixpacks = Collections.emptySet();
	private UEMReservationStatus uemReservationStatus;
	/**
	 * May be null; getOutdatedRuleConfigs reports null as an empty map.
	 */
	private Map<String, Collection<RuleConfigReference>> outdatedRuleConfigs;
	private List<AgentInfo> outdatedBootstrapAgents;
	private List<AgentInfo> unsupportedTechVersionAgents;
	private DynaTracePrivateKeyEntry serverKey = null;
	/**
	 * Null only until setOpenEnvironmentIncidents runs, since that setter rejects null; the getter
	 * covers the gap with an empty collection.
	 */
	private Collection<IncidentRecord> openEnvironmentIncidents;
	private boolean wasContinuousSessionRecordingAborted;
	

	@Override
	public LicenseResult getLicenseResult() {
		return licenseResult;
	}

	public void setLicenseResult(LicenseResult licenseResult) {
		this.licenseResult = licenseResult;
	}

	@Override
	public String getAdminEmail() {
		return adminEmail;
	}

	public void setAdminEmail(String adminEmail) {
		this.adminEmail = adminEmail;
	}

	@Override
	public RepositoryConfig getRepositoryConfig() {
		return repositoryConfig;
	}

	public void setRepositoryConfig(RepositoryConfig repositoryConfig) {
		this.repositoryConfig = repositoryConfig;
	}

	@Override
	public ServerConfig getServerConfig() {
		return serverConfig;
	}

	public void setServerConfig(ServerConfig serverConfig) {
		this.serverConfig = serverConfig;
	}

	@Override
	public boolean isAdminGroup() {
		return adminGroup;
	}

	public void setAdminGroup(boolean adminGroup) {
		this.adminGroup = adminGroup;
	}

	@Override
	public MailserverConfig getMailConfig() {
		// Derived from the server config instead of stored. It is null when no server config is
		// set, and also when that config returns null.
		if (serverConfig == null) {
			return null;
		}

		return serverConfig.getMailserverConfig();
	}

	@Override
	public Long getAnalysisServerMem() {
		return analysisServerMem;
	}

	public void setAnalysisServerMem(Long analysisServerMem) {
		this.analysisServerMem = analysisServerMem;
	}

	@Override
	public String getRepositoryState() {
		return repositoryState;
	}

	public void setRepositoryState(String repositoryState) {
		this.repositoryState = repositoryState;
	}

	@Override
	public InformationDisplayType getRepositoryStateType() {
		return repositoryStateType;
	}

	public void setRepositoryStateType(InformationDisplayType repositoryStateType) {
		this.repositoryStateType = repositoryStateType;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show through getCollectorInfos.
	 */
	public void setCollectorInfos(List<? extends CollectorInfoInterface> collectorInfos) {
		this.collectorInfos = collectorInfos;
	}

	@Override
	public List<CollectorInfoInterface> getCollectorInfos(){
		// The read-only view lets a list of any CollectorInfoInterface subtype be returned as
		// List<CollectorInfoInterface> without copying; adding through the view is rejected with
		// UnsupportedOperationException.
		return collectorInfos == null ? Collections.<CollectorInfoInterface>emptyList() : Collections.unmodifiableList(collectorInfos);
	}

	@Override
	public boolean isServerRestartPending() {
		return serverRestartPending;
	}
	public void setServerRestartPending(boolean serverRestartPending) {
		this.serverRestartPending = serverRestartPending;
	}

	@Override
	public List<String> getAgentVersionMismatch() {
		// Returns the stored list itself, which may be null; the same holds for the other list and
		// map getters here that have no null guard.
		return agentVersionMismatch;
	}

	public void setAgentVersionMismatch(List<String> agentVersionMismatch) {
		this.agentVersionMismatch = agentVersionMismatch;
	}

	@Override
	public List<String> getCollectorVersionMismatch() {
		return collectorVersionMismatch;
	}

	public void setCollectorVersionMismatch(List<String> collectorVersionMismatch) {
		this.collectorVersionMismatch = collectorVersionMismatch;
	}

	@Override
	public Version getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(Version serverVersion) {
		this.serverVersion = serverVersion;
	}

	@Override
	public ServerInformation getServerInformation() {
		return serverInformation;
	}

	public void setServerInformation(ServerInformation serverInformation) {
		this.serverInformation = serverInformation;
	}

	@Override
	public ServerMemoryConfig getServerMemoryConfig() {
		return serverMemoryConfig;
	}

	public void setServerMemoryConfig(ServerMemoryConfig serverMemoryConfig) {
		this.serverMemoryConfig = serverMemoryConfig;
	}

	@Override
	public boolean isEUEDBUptodate() {
		return eueDbUptodate;
	}

	public void setEUEDBUptodate(boolean eueDBUptodate) {
		this.eueDbUptodate = eueDBUptodate;
	}

	@Override
	public boolean isEUEDBDownloadRecently() {
		return eueDbDownloadRecently;
	}

	public void setEUEDBDownloadRecently(boolean eueDBDownloadRecently) {
		this.eueDbDownloadRecently = eueDBDownloadRecently;
	}

	@Override
	public Map<String, List<String>> getSystemProfilesWithProductionMemSnapshots() {
		return systemProfilesWithProductionMemSnapshots;
	}

	public void setSystemProfilesWithProductionMemSnapshots(Map<String, List<String>> systemProfilesWithProductionMemSnapshots) {
		this.systemProfilesWithProductionMemSnapshots = systemProfilesWithProductionMemSnapshots;
	}

	@Override
	public Map<String, List<String>> getSystemProfilesWithProductionMemSensors() {
		return systemProfilesWithProductionMemSensors;
	}

	public void setSystemProfilesWithProductionMemSensors(Map<String, List<String>> systemProfilesWithProductionMemSensors) {
		this.systemProfilesWithProductionMemSensors = systemProfilesWithProductionMemSensors;
	}

	@Override
	public Map<String, List<String>> getSystemProfilesWithExplodedMeasures() {
		return systemProfilesWithExplodedMeasures;
	}

	public void setSystemProfilesWithExplodedMeasures(Map<String, List<String>> systemProfilesWithExplodedMeasures) {
		this.systemProfilesWithExplodedMeasures = systemProfilesWithExplodedMeasures;
	}

	@Override
	public final List<AgentInfo> getUninstrumentedAgents() {
		return uninstrumentedAgents;
	}

	public final void setUninstrumentedAgents(List<AgentInfo> uninstrumentedAgents) {
		this.uninstrumentedAgents = uninstrumentedAgents;
	}

	@Override
	public SessionManagerStatistics getSessionManagerStatistics() {
		return sessionManagerStatistics;
	}

	public final void setSessionManagerStatistics(SessionManagerStatistics sessionManagerStatistics) {
		this.sessionManagerStatistics = sessionManagerStatistics;
	}

	@Override
	public boolean isAdminPasswordChanged() {
		return adminPasswordChanged;
	}

	public void setAdminPasswordChanged(boolean adminPasswordChanged) {
		this.adminPasswordChanged = adminPasswordChanged;
	}

	@Override
	public long getNumberOfRecentlySkippedPurePathsBeforeRTAnalysis() {
		return numberOfRecentlySkippedPurePathsBeforeRtAnalysis;
	}

	public void setNumberOfRecentlySkippedPurePathsBeforeRTAnalysis(
		long numberOfRecentlySkippedPurePathsBeforeRtAnalysis) {
		this.numberOfRecentlySkippedPurePathsBeforeRtAnalysis = numberOfRecentlySkippedPurePathsBeforeRtAnalysis;
	}

	@Override
	public boolean isLicenseOverbooked() {
		return licenseOverbooked;
	}

	public void setLicenseOverbooked(boolean licenseOverbooked) {
		this.licenseOverbooked = licenseOverbooked;
	}

	@Override
	public boolean hasUnmappedLicenseReservations() {
		return hasUnmappedLicenseReservations;
	}

	public void setHasUnmappedLicenseReservations(boolean hasUnmappedLicenseReservations) {
		this.hasUnmappedLicenseReservations = hasUnmappedLicenseReservations;
	}

	@Override
	public UEMReservationStatus getUemReservationStatus() {
		return uemReservationStatus;
	}

	public void setUemReservationStatus(UEMReservationStatus uemReservationStatus) {
		this.uemReservationStatus = uemReservationStatus;
	}
	
	public final void setUserConfigs(Collection<UserDataConfig> userConfigs) {
		// ImmutableSet.copyOf throws NullPointerException for a null collection or a null element.
		// It drops duplicates by equals before the size check, so two equal configs count as one.
		ImmutableCollection<UserDataConfig> localConfigs = ImmutableSet.copyOf(userConfigs);
		// For example, three distinct configs give size 3 and the check throws
		// IllegalArgumentException; the field keeps its previous value because it is assigned only
		// afterwards.
		Preconditions.checkArgument(localConfigs.size() <= 1, "There is at most one user data config allowed");
		this.userConfigs = localConfigs;
	}

	@Override
	public final Collection<UserDataConfig> getUserConfigs() {
		return userConfigs;
	}
	
	public void setFixpackInfos(Collection<? extends FixpackInfo> fixpackInfos) {
		// Stored as given; getFixpacks needs it to be non-null because it copies it into a new
		// ArrayList.
		this.fixpacks = fixpackInfos;
	}

	@Override
	public Collection<FixpackInfo> getFixpacks() {
		// A new ArrayList on each call keeps callers from changing the stored collection and turns
		// the wildcard type into Collection<FixpackInfo>.
		return new ArrayList<FixpackInfo>(fixpacks);
	}

	/**
	 * Stores the map that getOutdatedRuleConfigs returns; null is accepted.
	 */
	public void setOutdatedHostIncidents(
		Map<String, Collection<RuleConfigReference>> outdatedRuleConfigs) {
		this.outdatedRuleConfigs = outdatedRuleConfigs;
	}

	@Override
	public Map<String, Collection<RuleConfigReference>> getOutdatedRuleConfigs() {
		// MapUtils.emptyIfNull returns the stored map itself when it is non-null, so callers see
		// and can change that same map; when it is null, an immutable empty map comes back.
		return MapUtils.emptyIfNull(outdatedRuleConfigs);
	}

	@Override
	public List<AgentInfo> getOutdatedBootstrapAgents() {
		return this.outdatedBootstrapAgents;
	}

	public void setOutdatedBootstrapAgents(List<AgentInfo> outdatedBootstrapAgents) {
		this.outdatedBootstrapAgents = outdatedBootstrapAgents;
	}

	@Override
	public DynaTracePrivateKeyEntry getServerKey() {
		return serverKey;
	}
	
	public void setServerKey(DynaTracePrivateKeyEntry serverKey) {
		this.serverKey = serverKey;
	}

	@Override
	public List<AgentInfo> getUnsupportedTechVersionAgents() {
		return this.unsupportedTechVersionAgents;
	}

	public void setUnsupportedTechVersionAgents(List<AgentInfo> unsupportedTechVersionAgents) {
		this.unsupportedTechVersionAgents = unsupportedTechVersionAgents;
	}

	public void setOpenEnvironmentIncidents(Collection<IncidentRecord> environmentIncidents) {
		// On null, requireNonNull throws NullPointerException with the message
		// environmentIncidents before the field is touched, so the old value survives a failed
		// call.
		openEnvironmentIncidents = Objects.requireNonNull(environmentIncidents, "environmentIncidents");
	}

	@Override
	public Collection<IncidentRecord> getOpenEnvironmentIncidents() {
		// CollectionUtils.emptyIfNull returns the stored collection itself once it is set, and an
		// empty one before the setter has run.
		return CollectionUtils.emptyIfNull(openEnvironmentIncidents);
	}

	@Override
	public boolean wasContinuousSessionRecordingAborted() {
		return wasContinuousSessionRecordingAborted;
	}

	public void setWasContinuousSessionRecordingAborted(boolean wasContinuousSessionRecordingAborted) {
		this.wasContinuousSessionRecordingAborted = wasContinuousSessionRecordingAborted;
	}
}
