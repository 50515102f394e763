/*
 * Supplies the server state that check items read in setResponse: license, configuration,
 * repository, collectors, agents, versions, fixpacks, key material and incidents. Each check item
 * reads only the getters it needs.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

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
import com.dynatrace.diagnostics.server.shared.actioncenter.InformationDisplayType;
import com.dynatrace.diagnostics.server.shared.email.MailserverConfig;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface DisplayItemData {

	/**
	 * Dereferenced without a null check by several check items.
	 */
	LicenseResult getLicenseResult();

	String getAdminEmail();

	RepositoryConfig getRepositoryConfig();

	ServerConfig getServerConfig();

	SessionManagerStatistics getSessionManagerStatistics();

	boolean isAdminGroup();

	/**
	 * May be null; both SMTP checks treat null as no mail server configured.
	 */
	MailserverConfig getMailConfig();

	/**
	 * Negative values are the status codes in CheckItem: -1 unavailable, -2 unchecked, -54
	 * incompatible version; AnalysisServerCheckItem ignores null and -2.
	 */
	Long getAnalysisServerMem();

	String getRepositoryState();

	InformationDisplayType getRepositoryStateType();

	/**
	 * May be null; CollectorStatusCheckItem then counts no collectors and reports that none is
	 * connected.
	 */
	List<CollectorInfoInterface> getCollectorInfos();

	boolean isServerRestartPending();

	/**
	 * Null or empty means no agent mismatch; VersionCheckItem warns if this or the collector list
	 * has entries.
	 */
	List<String> getAgentVersionMismatch();

	List<String> getCollectorVersionMismatch();

	/**
	 * Fallback used by CollectorStatusCheckItem when no fixpack is active.
	 */
	Version getServerVersion();

	ServerInformation getServerInformation();

	ServerMemoryConfig getServerMemoryConfig();

	boolean isEUEDBUptodate();

	boolean isEUEDBDownloadRecently();

	Map<String, List<String>> getSystemProfilesWithProductionMemSnapshots();

	Map<String, List<String>> getSystemProfilesWithProductionMemSensors();

	/**
	 * Null or empty means no exploded measures; any entry makes MeasureExplosionCheckItem raise an
	 * error.
	 */
	Map<String, List<String>> getSystemProfilesWithExplodedMeasures();

	/**
	 * Null is allowed and treated like an empty list by AgentStatusCheckItem.
	 */
	List<AgentInfo> getUninstrumentedAgents();

	boolean isAdminPasswordChanged();

	/**
	 * ContinuousTransactionStoreCheckItem warns only above 1000.
	 */
	long getNumberOfRecentlySkippedPurePathsBeforeRTAnalysis();

	boolean isLicenseOverbooked();

	boolean hasUnmappedLicenseReservations();

	UEMReservationStatus getUemReservationStatus();

	Collection<UserDataConfig> getUserConfigs();

	/**
	 * Iterated without a null check by CollectorStatusCheckItem whenever a connected remote
	 * collector is present.
	 */
	Collection<FixpackInfo> getFixpacks();

	Map<String, Collection<RuleConfigReference>> getOutdatedRuleConfigs();

	List<AgentInfo> getOutdatedBootstrapAgents();

	DynaTracePrivateKeyEntry getServerKey();

	List<AgentInfo> getUnsupportedTechVersionAgents();

	/**
	 * @return list of currently open environment incidents
	 */
	@Nonnull
	Collection<IncidentRecord> getOpenEnvironmentIncidents();

	/**
	 * @return whether continuous session recording was aborted
	 */
	boolean wasContinuousSessionRecordingAborted();

}
