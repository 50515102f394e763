/*
 * Declares the server-wide asynchronous operations the client can request, on top of the session
 * operations inherited from AsyncSessionInterface. Nearly every method returns void and hands its
 * outcome to the passed CallListener, typed by the expected result, or to a VoidCallListener where
 * no value comes back. The bundle transfer methods differ: they return a boolean directly, take an
 * ExceptionHandlerInterface for failures, and most also take a ProgressInfoInterface.
 * getServerReference is the one plain accessor.
 */
package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.core.common.ApplicationInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoResponse;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.request.IncidentManagementRequest;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;

import java.io.File;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Extends the session operations, so an implementation must also provide every
 * AsyncSessionInterface call.
 */
public abstract interface AsyncServerInterface extends AsyncSessionInterface
{
  public abstract ServerReference getServerReference();

  /**
   * Configuration comes in get/set pairs for server, memory, collector and repository settings.
   * Each getter delivers a typed result, while each setter takes the new value and a
   * VoidCallListener.
   */
  public abstract void getServerConfiguration(CallListener<ServerConfig> callListener, boolean flag);

  public abstract void setServerConfiguration(ServerConfig serverConfig, VoidCallListener callListener, boolean flag);

  public abstract void getServerSatusInfo(ServerStatusInfoRequest request, CallListener<ServerStatusInfoResponse> callListener);

  public abstract void getServerMemoryConfiguration(CallListener<ServerMemoryConfig> callListener);

  public abstract void setServerMemoryConfiguration(ServerMemoryConfig memoryConfig, VoidCallListener callListener, boolean flag);

  public abstract void getCollectorConfigurations(CallListener<CollectorConfigurations> callListener, boolean flag);

  public abstract void setCollectorConfigurations(CollectorConfigurations collectorConfigurations, VoidCallListener callListener, boolean flag);

  public abstract void getRepositoryConfiguration(CallListener<RepositoryConfig> callListener, boolean flag);

  public abstract void setRepositoryConfiguration(RepositoryConfig repositoryConfig, VoidCallListener callListener, boolean flag);

  /**
   * Repository connection results arrive as one map entry pairing a RepositoryStateInfo key with a
   * String value, read through getKey and getValue.
   */
  public abstract void testRepositoryConnection(CallListener<Map.Entry<RepositoryStateInfo, String>> callListener, RepositoryConfig repositoryConfig);

  public abstract void connectOrDisconnectRepository(CallListener<Map.Entry<RepositoryStateInfo, String>> callListener, boolean flag, RepositoryConfig repositoryConfig);

  /**
   * Like the connection calls, the result is a single map entry, here pairing a Boolean with a
   * String.
   */
  public abstract void createOrDestroySchema(CallListener<Map.Entry<Boolean, String>> callListener, boolean flag);

  public abstract void getRepositoryState(CallListener<RepositoryStateInfo> callListener);

  public abstract void isRepositoryInReconnectionMode(CallListener<Boolean> callListener);

  /**
   * Repository maintenance calls take lists of names, plus two long values for the measurement
   * deletion, and report a Boolean.
   */
  public abstract void deleteSystemProfilesInRepository(CallListener<Boolean> callListener, List<String> names);

  public abstract void deleteMeasurementsAndIncidents(CallListener<Boolean> callListener, List<String> names, long firstValue, long secondValue);

  /**
   * testMigration and doMigration take the two repository configurations in the same order.
   * doMigration additionally takes a list of ApplicationConfig.
   */
  public abstract void testMigration(CallListener<Boolean> callListener, RepositoryConfig firstConfig, RepositoryConfig secondConfig);

  public abstract void doMigration(CallListener<Boolean> callListener, RepositoryConfig firstConfig, RepositoryConfig secondConfig, List<ApplicationConfig> applicationConfigs);

  public abstract void getApplicationInfosFromRepository(CallListener<List<ApplicationInfo>> callListener, boolean flag);

  /**
   * All server preferences are read and written together as one ServerPreferencesSet through this
   * pair.
   */
  public abstract void getAllConfigurations(CallListener<ServerPreferencesSet> callListener, boolean flag);

  public abstract void setAllConfigurations(ServerPreferencesSet preferences, VoidCallListener callListener, boolean flag);

  public abstract void clearCaches(CallListener<String> callListener);

  public abstract void shutdownServer(CallListener<Boolean> callListener, boolean flag);

  /**
   * Single and bulk creation of system profiles both take a VoidCallListener rather than a typed
   * result.
   */
  public abstract void createSystemProfile(VoidCallListener callListener, boolean flag, ApplicationConfig applicationConfig);

  public abstract void createSystemProfiles(VoidCallListener callListener, boolean flag, Collection<ApplicationConfig> applicationConfigs);

  /**
   * Collector control acts on the passed CollectorInfo collection. The embedded collector start
   * takes no collection.
   */
  public abstract void stopCollectors(CallListener<Boolean> callListener, Collection<CollectorInfo> collectors);

  public abstract void restartCollectors(CallListener<Boolean> callListener, Collection<CollectorInfo> collectors);

  public abstract void startEmbeddedCollector(CallListener<Boolean> callListener);

  /**
   * startSessionRecording and storeSession share the trailing two texts, recording option and two
   * flags. storeSession also takes an ExecPathSelector and delivers a PurePathSessionInfo instead
   * of a SessionReference.
   */
  public abstract void startSessionRecording(CallListener<SessionReference> callListener, SessionReference sessionReference, String firstText, String secondText, ClientServerConstants.SessionRecordingOption recordingOption, boolean firstFlag, boolean secondFlag);

  /**
   * Stopping a recording delivers a PurePathSessionInfo, the same result type as storeSession.
   */
  public abstract void stopSessionRecording(CallListener<PurePathSessionInfo> callListener, SessionReference sessionReference);

  public abstract void storeSession(CallListener<PurePathSessionInfo> callListener, SessionReference sessionReference, ExecPathSelector selector, String firstText, String secondText, ClientServerConstants.SessionRecordingOption recordingOption, boolean firstFlag, boolean secondFlag);

  public abstract void checkFreeSessionDiskspace(CallListener<Boolean> callListener);

  public abstract void clearSession(VoidCallListener callListener, SessionReference sessionReference);

  /**
   * Takes an int and a flag along with the listener, and delivers a collection of
   * PluginTypeConfig.
   */
  public abstract void getPlugins(CallListener<Collection<PluginTypeConfig>> callListener, int value, boolean flag);

  /**
   * The four calls from storeLicenseKeyFile to loadLicenseStatus each deliver a LicenseResult.
   * Only storeLicenseKeyFile carries data, the key file as raw bytes.
   */
  public abstract void storeLicenseKeyFile(CallListener<LicenseResult> callListener, byte[] keyFile, boolean flag);

  public abstract void deactivateLicense(CallListener<LicenseResult> callListener, boolean flag);

  public abstract void deleteLicenseKeyFile(CallListener<LicenseResult> callListener, boolean flag);

  public abstract void loadLicenseStatus(CallListener<LicenseResult> callListener, boolean flag);

  /**
   * Unlike the other license calls, this one works on a single AgentInfo and returns no value.
   */
  public abstract void toggleLicense(VoidCallListener callListener, AgentInfo agentInfo, boolean firstFlag, boolean secondFlag);

  /**
   * Global ruleset calls exchange Sensor objects: the getter delivers a list, and the apply and
   * add-or-update calls report a Boolean.
   */
  public abstract void getInstrumentationGlobalRulesets(CallListener<List<Sensor>> callListener, boolean flag, SessionReference sessionReference);

  /**
   * Sensor packs are exported by name to a File, imported from a byte array, and deleted by name.
   */
  public abstract void exportSensorPack(CallListener<Boolean> callListener, String name, File file, boolean flag);

  public abstract void importSensorPack(CallListener<Boolean> callListener, byte[] data, boolean firstFlag, boolean secondFlag);

  public abstract void deleteSensorPack(CallListener<Boolean> callListener, String name, boolean flag);

  public abstract void applyInstrumentationGlobalRulesets(CallListener<Boolean> callListener, List<Sensor> sensors, boolean flag);

  public abstract void addOrUpdateInstrumentationGlobalRuleset(CallListener<Boolean> callListener, Sensor sensor, boolean flag);

  /**
   * Bytecode lookups deliver raw bytes, either for an agent and transformation pair or for a
   * single MetaMethod.
   */
  public abstract void getBytecode(CallListener<byte[]> callListener, AgentInfo agentInfo, TransformationInfo transformationInfo, boolean firstFlag, boolean secondFlag);

  public abstract void getByteCodeForMetaMethod(CallListener<byte[]> callListener, MetaMethod metaMethod, boolean flag);

  /**
   * These three calls take a collection of MetaMethods. The hierarchy variant also takes a set of
   * AgentInfo and delivers a map from MetaClass to String.
   */
  public abstract void getMetaClassesForMetaMethods(CallListener<Collection<MetaClass>> callListener, Collection<MetaMethod> metaMethods, boolean flag);

  public abstract void getCalleeMetaClassesForMetaMethods(CallListener<Collection<MetaClass>> callListener, Collection<MetaMethod> metaMethods, boolean flag);

  public abstract void getHierarchyClassesForMetaMethods(CallListener<Map<MetaClass, String>> callListener, Collection<MetaMethod> metaMethods, Set<AgentInfo> agentInfos, boolean flag);

  public abstract void getAssemblyForMetaMethod(CallListener<File> callListener, MetaMethod metaMethod, boolean firstFlag, boolean secondFlag);

  /**
   * Both auto-recording lookups take one name and deliver a list of live session references.
   */
  public abstract void findSessionCandidatesForAutoRecording(CallListener<List<LiveSessionReference>> callListener, String name);

  public abstract void findSessionsForAutoStopRecording(CallListener<List<LiveSessionReference>> callListener, String name);

  /**
   * Bundle synchronization is asynchronous like the calls above. The bundle transfer calls after
   * it return their outcome directly as a boolean.
   */
  public abstract void synchronizeBundles(BundleDesc[] bundles, String text, CallListener<BundleDesc[]> callListener, boolean flag);

  /**
   * The caller supplies the OutputStream the resource is written to and the exception handler that
   * receives failures.
   */
  public abstract boolean requestBundleResource(BundleDesc bundle, String resourceName, OutputStream outputStream, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo);

  public abstract boolean isBundleResourceAvailble(BundleDesc bundle, String resourceName, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo);

  public abstract boolean requestBundleArchive(BundleDesc bundle, OutputStream outputStream, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo);

  /**
   * Takes a local File for the bundle, where requestBundleArchive writes into a caller's
   * OutputStream instead.
   */
  public abstract boolean sendBundleArchive(BundleDesc bundle, File file, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo);

  /**
   * The only transfer call without a ProgressInfoInterface argument.
   */
  public abstract boolean uninstallBundleArchive(BundleDesc bundle, boolean flag, ExceptionHandlerInterface exceptionHandler);

  /**
   * Delivers the server's current time as a Long.
   */
  public abstract void getCurrentServerTime(CallListener<Long> callListener);

  /**
   * The IncidentManagementRequest determines which records are delivered.
   */
  public abstract void getIncidentManagementRecords(CallListener<Collection<IncidentManagementRecord>> callListener, IncidentManagementRequest request);
}
