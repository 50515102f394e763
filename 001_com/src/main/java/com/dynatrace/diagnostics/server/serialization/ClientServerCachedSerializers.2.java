package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.analytics.AbstractMetaMethodRecord;
import com.dynatrace.diagnostics.core.analytics.AgentBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.ConnectionPoolRecord;
import com.dynatrace.diagnostics.core.analytics.HeapRecord;
import com.dynatrace.diagnostics.core.analytics.JdbcAnalyzerResultDescriptor;
import com.dynatrace.diagnostics.core.analytics.RemotingRecord;
import com.dynatrace.diagnostics.core.analytics.pages.PageRecord;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.ria.UnversionedSerializable;
import com.dynatrace.diagnostics.core.analytics.useractionsummary.UserActionSummaryRecord;
import com.dynatrace.diagnostics.core.analytics.visitsummary.VisitSummaryRecord;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.BTInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ScriptInstrumentationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.incidents.IncidentDowntimeRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.ClientServerBaseRecordBasedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.geoinfo.IPMapping;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanRequestInfo;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;
import com.dynatrace.diagnostics.sdk.core.BrowseResponseInfo;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigStorageState;
import com.dynatrace.diagnostics.sdk.dashboard.ImageDataConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureChanges;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureExclusion;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureSite;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.ReachableSetCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoDataImportConfig;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfigurationContainer;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.IncidentDowntimeConfigReference;
import com.dynatrace.diagnostics.server.shared.IncidentRuleConfigContainer;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReference;
import com.dynatrace.diagnostics.server.shared.MasterMonitorTaskRecord;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionConfigContainer;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.WorkerMonitorTaskRecord;
import com.dynatrace.diagnostics.server.shared.actioncenter.ActionCenterInput;
import com.dynatrace.diagnostics.server.shared.actioncenter.ActionCenterOutput;
import com.dynatrace.diagnostics.server.shared.chartprocessing.AllApiMeasuresChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.BusinessTransactionChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.server.shared.eval.EvalEvents;
import com.dynatrace.diagnostics.server.shared.reporting.scheduling.ReportingTaskParams;
import com.dynatrace.diagnostics.server.shared.request.IMapCollectRequest;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.server.shared.security.LdapConfig;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.security.UserRoleSystemMapping;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.PathAPIValue;
import com.dynatrace.diagnostics.types.purepath.Thresholds;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionAggregateNodeAttachment;
import com.dynatrace.diagnostics.util.modern.AtomicApiStringStoreInterface;
import java.util.Map;
import java.util.Set;

/**
 * Serializer registry shared by client and server. The class implements both
 * ClientServerEmitterInterface and ClientServerResolverInterface, the same interfaces that bound
 * its EmitterType and ResolverType, so an instance can itself be passed wherever an emitter or
 * resolver of those types is expected. Each serializer and cache below is typed against the
 * concrete EmitterType and ResolverType, so a subclass that narrows them gets serializers that
 * only accept its own emitter and resolver.
 */
public class ClientServerCachedSerializers<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends CommonCachedSerializers<EmitterType, ResolverType>
implements ClientServerEmitterInterface, ClientServerResolverInterface
{	

	/**
	 * Serializers for PurePath node attachment types. Each field is typed for one exact class, so
	 * an attachment of another class cannot be passed to it without a cast.
	 */
	private DefaultSerializerInterface<ConnectionPoolStatNodeAttachment, EmitterType, ResolverType> connectionPoolStatAttachmentSerializer;
	private DefaultSerializerInterface<DBConnectionAggregateNodeAttachment, EmitterType, ResolverType> dbConnectionAggregateAttachmentSerializer;
	private DefaultSerializerInterface<DBStatementAggregateNodeAttachment, EmitterType, ResolverType> dbStatementAggregateAttachmentSerializer;
	private DefaultSerializerInterface<ExceptionAggregateNodeAttachment, EmitterType, ResolverType> exceptionAggregateAttachmentSerializer;
	private DefaultSerializerInterface<ScriptInstrumentationNodeAttachment, EmitterType, ResolverType> scriptInstrumentationNodeAttachmentSerializer;

	/**
	 * Serializers for server, license, incident and security types. Base roles, user groups and
	 * LDAP configs also have caches of their own below.
	 */
	private DefaultSerializerInterface<LicenseResult, EmitterType, ResolverType> licenseResultSerializer;
	private DefaultSerializerInterface<ServerInformation, EmitterType, ResolverType> serverInformationSerializer;
	private DefaultSerializerInterface<IncidentKey, EmitterType, ResolverType> incidentKeySerializer;
	private DefaultSerializerInterface<BaseRole, EmitterType, ResolverType> baseRoleSerializer;
	private DefaultSerializerInterface<UserPermissionInfo, EmitterType, ResolverType> userPermissionInfoSerializer;
	private DefaultSerializerInterface<UserPermissionConfig, EmitterType, ResolverType> userPermissionConfigSerializer;
	private DefaultSerializerInterface<UserDataConfig, EmitterType, ResolverType> userDataConfigSerializer;
	private DefaultSerializerInterface<IPMapping, EmitterType, ResolverType> ipMappingSerializer;
	private DefaultSerializerInterface<UserGroup, EmitterType, ResolverType> userGroupSerializer;
	private DefaultSerializerInterface<LdapConfig, EmitterType, ResolverType> ldapConfigSerializer;
	private DefaultSerializerInterface<FilterBaseParameters, EmitterType, ResolverType> filterBaseParametersSerializer;
	private DefaultSerializerInterface<ImageDataConfig, EmitterType, ResolverType> imageDataConfigSerializer;
	/**
	 * Record types use ClientServerBaseRecordBasedSerializerInterface instead of
	 * DefaultSerializerInterface. The same interface is used for the remoting, incident
	 * descriptor, meta method and connection pool record serializers, so a record type moved to
	 * DefaultSerializerInterface changes the interface its callers program against.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<HeapRecord, EmitterType, ResolverType> heapRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<RemotingRecord, EmitterType, ResolverType> remotingRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<IncidentRecordDescriptor, EmitterType, ResolverType> incidentRecordDescriptorSerializer;
	private DefaultSerializerInterface<Thresholds, EmitterType, ResolverType> thresholdsSerializer;
	
	/**
	 * Serializers for chart types. ChartSeries has a protected cache below, while
	 * DefaultChartSeries and BusinessTransactionChartSeries each get their own serializer field
	 * typed for the exact class.
	 */
	private DefaultSerializerInterface<ChartResolution, EmitterType, ResolverType> chartResolutionSerializer;
	private DefaultSerializerInterface<DisplaySourceInfo, EmitterType, ResolverType> displaySourceInfoSerializer;
	private DefaultSerializerInterface<AggregationType, EmitterType, ResolverType> aggregationTypeSerializer;
	private DefaultSerializerInterface<UmiChartSource, EmitterType, ResolverType> umiChartSourceSerializer;
	private DefaultSerializerInterface<AllApiMeasuresChartSource, EmitterType, ResolverType> allApiMeasuresChartSourceSerializer;
	private DefaultSerializerInterface<ChartSource, EmitterType, ResolverType> chartSourceSerializer;
	private DefaultSerializerInterface<ChartSeries, EmitterType, ResolverType> chartSeriesSerializer;
	private DefaultSerializerInterface<DefaultChartSeries, EmitterType, ResolverType> defaultChartSeriesSerializer;
	private DefaultSerializerInterface<BusinessTransactionChartSeries, EmitterType, ResolverType> businessTransactionChartSeriesSerializer;
	private DefaultSerializerInterface<ChartRecordSequence, EmitterType, ResolverType> chartRecordSequenceSerializer;
	private DefaultSerializerInterface<ChartRecord, EmitterType, ResolverType> chartRecordSerializer;
	private DefaultSerializerInterface<DefaultExecPathSelector, EmitterType, ResolverType> defaultExecPathSelectorSerializer;
	private DefaultSerializerInterface<MemoryDumpRootPath, EmitterType, ResolverType> memoryDumpRootPathSerializer;
	/**
	 * Metric and metric group references each have a serializer here and a cache of the same
	 * element type below.
	 */
	private DefaultSerializerInterface<MetricReferenceInterface, EmitterType, ResolverType> metricReferenceSerializer;
	private DefaultSerializerInterface<MetricGroupReferenceInterface, EmitterType, ResolverType> metricGroupReferenceSerializer;
	private DefaultSerializerInterface<MemoryDumpTaskParams, EmitterType, ResolverType> memoryDumpTaskParamsSerializer;
	private DefaultSerializerInterface<ReachableSetCalculationParams, EmitterType, ResolverType> reachableSetCalculationParamsSerializer;
	private DefaultSerializerInterface<MemoryDumpContentFilter, EmitterType, ResolverType> memoryDumpContentFilterSerializer;
	private DefaultSerializerInterface<ThreadDumpTaskParams, EmitterType, ResolverType> threadDumpTaskParamsSerializer;
	/**
	 * Written with its full package name although RepoDataImportConfig is also imported. Both
	 * names denote the same type, so the field accepts exactly the imported class.
	 */
	private DefaultSerializerInterface<com.dynatrace.diagnostics.server.interfaces.repository.RepoDataImportConfig, EmitterType, ResolverType> repoDataImportConfigSerializer;
	private DefaultSerializerInterface<RepositoryConfig, EmitterType, ResolverType> repositoryConfigSerializer;
	private DefaultSerializerInterface<AgentBrowserInfo, EmitterType, ResolverType> agentBrowserInfoSerializer;
	private DefaultSerializerInterface<ReferenceObjectRenameRequest, EmitterType, ResolverType> referenceObjectRenameRequestSerializer;
	private DefaultSerializerInterface<ReferenceObjectRenameResponse, EmitterType, ResolverType> referenceObjectRenameResponseSerializer;
	private DefaultSerializerInterface<AtomicApiStringStoreInterface, EmitterType, ResolverType> atomicApiStringStoreSerializer;
	private DefaultSerializerInterface<IncidentManagementRecord, EmitterType, ResolverType> incidentManagementRecordSerializer;
	private DefaultSerializerInterface<IncidentDowntimeRecord, EmitterType, ResolverType> incidentDowntimeRecordSerializer;
	private DefaultSerializerInterface<IncidentStatistic, EmitterType, ResolverType> incidentStatisticSerializer;
	private DefaultSerializerInterface<CustomSessionBasedRequest, EmitterType, ResolverType> customSessionBasedRequestSerializer;
	private DefaultSerializerInterface<DashboardConfigStorageState, EmitterType, ResolverType> dashboardConfigStorageStateSerializer;
	private DefaultSerializerInterface<ServerStatusInfoRequest, EmitterType, ResolverType> serverStatusInfoRequestSerializer;
	/**
	 * Unlike the DefaultSerializerInterface fields, this serializer declares its context types
	 * explicitly: a Boolean on one side and a MeasureContext on the other. Callers must supply
	 * contexts of exactly these types. The rule config, transaction config and application config
	 * serializers use the same pair.
	 */
	private AbstractSerializer<MeasureReferenceInterface, MeasureReferenceInterface, EmitterType, ResolverType, Boolean, MeasureContext> measureReferenceSerializer;
	private AbstractSerializer<ApplicationConfig, ApplicationConfig, EmitterType, ResolverType, Boolean, MeasureContext> applicationConfigSerializer;
	private DefaultSerializerInterface<ApplicationProfileConfig, EmitterType, ResolverType> applicationProfileConfigSerializer;
	private DefaultSerializerInterface<MetricGroupFactory, EmitterType, ResolverType> metricGroupFactorySerializer;
	private DefaultSerializerInterface<ChartConfiguration, EmitterType, ResolverType> chartConfigurationSerializer;
	private DefaultSerializerInterface<ChartSourceConfiguration, EmitterType, ResolverType> chartSourceConfigurationSerializer;
	private AbstractSerializer<RuleConfigReference, RuleConfigReference, EmitterType, ResolverType, Boolean, MeasureContext> ruleConfigReferenceSerializer;
	/**
	 * This serializer takes Void for both context types, so no context object is needed and null
	 * is the only value that can be passed. It does not share the MeasureContext the other config
	 * reference serializers use.
	 */
	private AbstractSerializer<MasterMonitorConfigReference, MasterMonitorConfigReference, EmitterType, ResolverType, Void, Void> masterMonitorConfigReferenceSerializer;
	private DefaultSerializerInterface<MasterMonitorTaskRecord, EmitterType, ResolverType> masterMonitorTaskRecordSerializer;
	private DefaultSerializerInterface<WorkerMonitorTaskRecord, EmitterType, ResolverType> workerMonitorTaskRecordSerializer;
	private AbstractSerializer<TransactionConfigReference, TransactionConfigReference, EmitterType, ResolverType, Boolean, MeasureContext> transactionConfigReferenceSerializer;
	private DefaultSerializerInterface<TaskScheduleReference, EmitterType, ResolverType> taskScheduleReferenceSerializer;
	private DefaultSerializerInterface<SessionManagerStatistics, EmitterType, ResolverType> sessionManagerStatisticsSerializer;
	private DefaultSerializerInterface<MemoryDumpFieldValueRecord, EmitterType, ResolverType> memoryDumpFieldValueRecordSerializer;
	private DefaultSerializerInterface<UserRoleSystemMapping, EmitterType, ResolverType> userRoleSystemMappingSerializer;
	private DefaultSerializerInterface<UnversionedSerializable, EmitterType, ResolverType> unversionedSerializableSerializer;
	private DefaultSerializerInterface<ReportingTaskParams, EmitterType, ResolverType> reportingTaskParamsSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<AbstractMetaMethodRecord, EmitterType, ResolverType> abstractMetaMethodRecordSerializer;
	/**
	 * The explicit null gives the same starting value every other serializer field gets by
	 * default. This serializer stays unusable until it is assigned.
	 */
	private DefaultSerializerInterface<PathAPIValue, EmitterType, ResolverType> pathApiValueSerializer = null;
	private DefaultSerializerInterface<IMapCollectRequest, EmitterType, ResolverType> iMapCollectRequestSerializer;
	private DefaultSerializerInterface<TransformationInfo, EmitterType, ResolverType> transformationInfoSerializer;
	private DefaultSerializerInterface<IncidentDowntimeConfigReference, EmitterType, ResolverType> incidentDowntimeConfigReferenceSerializer;
	private DefaultSerializerInterface<ExportSessionsResult, EmitterType, ResolverType> exportSessionsResultSerializer;
	/**
	 * Typed for the nested entry class of ExportSessionsResult. Entries have a serializer field of
	 * their own, separate from the one for the enclosing result.
	 */
	private DefaultSerializerInterface<ExportSessionsResult.ExportSessionResultEntry, EmitterType, ResolverType> exportSessionResultEntrySerializer;
	private DefaultSerializerInterface<ClientPlatform, EmitterType, ResolverType> clientPlatformSerializer;
    private DefaultSerializerInterface<BTInfo, EmitterType, ResolverType> btInfoSerializer;

	/**
	 * Caches keyed by the serialized type. The two trailing wildcards leave the cache's other type
	 * parameters open, so through these fields only the element type is known. Code holding them
	 * can read that type but cannot assume anything about the other parameters.
	 */
	private SerializationCache<MetricReferenceInterface, ?, ?> metricReferenceCache;
	/**
	 * Protected, unlike the private caches around it, so subclasses can reach this cache directly.
	 * Changing its visibility or type affects every subclass that uses it.
	 */
	protected SerializationCache<MetricGroupReferenceInterface, ?, ?> metricGroupReferenceCache;
	protected SerializationCache<ChartSeries, ?, ?> chartSeriesCache;
	private SerializationCache<BaseRole, ?, ?> baseRoleCache;
	private SerializationCache<UserGroup, ?, ?> userGroupCache;
	private SerializationCache<LdapConfig, ?, ?> ldapConfigCache;
	protected SerializationCache<MeasureReferenceInterface, ?, ?> measureReferenceCache;
	protected SerializationCache<RuleConfigReference, ?, ?> ruleConfigReferenceCache;
	/**
	 * Protected cache for master monitor config references, readable by subclasses under this
	 * exact name.
	 */
	protected SerializationCache<MasterMonitorConfigReference, ?, ?> masterMonitorRerferenceCache;
	protected SerializationCache<TransactionConfigReference, ?, ?> transactionConfigReferenceCache;
	/**
	 * Cache with no matching serializer field in this class. It is only reachable through this
	 * field or through whatever subclass code uses it.
	 */
	protected SerializationCache<SamplingMethodInfo, ?, ?> samplingMethodInfoCache;
	/**
	 * Private cache with no serializer field of its own here, so only code in this class can reach
	 * it.
	 */
	private SerializationCache<TierKey, ?, ?> tierKeyCache;
	protected SerializationCache<TaskScheduleReference, ?, ?> serverTaskScheduleReferenceCache;
	/**
	 * Caching starts enabled. The flag is per instance, so switching it off affects only this
	 * registry and not any other instance.
	 */
	private boolean cacheEnabled = true;
	/**
	 * Starts null, so code that uses the reference manager needs it assigned first.
	 */
	private ReferenceManagerInterface referenceManager;
	/**
	 * Declared without a value, so it stays null rather than an empty set until something assigns
	 * it. Code reading it must tell "not yet set" apart from "no confidential string types".
	 */
	private Set<ConfidentialStringType> confidentialStringTypes;
	/**
	 * Cache paired with the PathAPIValue serializer. Both start as null.
	 */
	private SerializationCache<PathAPIValue, ?, ?> pathApiValueCache;
	private SerializationCache<IncidentDowntimeConfigReference, ?, ?> incidentDowntimeConfigReferenceCache;
	/**
	 * Private cache for agent breakdown records. No serializer field in this class is typed for
	 * AgentBreakdownRecord.
	 */
	private SerializationCache<AgentBreakdownRecord, ?, ?> agentBreakdownRecordCache;
	/**
	 * Serializers for dump, infrastructure, action center, analyzer and summary record types. Like
	 * every serializer field in this class, each starts as null and serializes only the exact type
	 * in its declaration.
	 */
	private DefaultSerializerInterface<DumpTaskAgentInfo, EmitterType, ResolverType> dumpTaskAgentInfoSerializer;
	private DefaultSerializerInterface<InfrastructureData, EmitterType, ResolverType> infrastructureDataSerializer;
	private DefaultSerializerInterface<InfrastructureChanges, EmitterType, ResolverType> infrastructureChangesSerializer;
	private DefaultSerializerInterface<InfrastructureHostGroup, EmitterType, ResolverType> infrastructureHostGroupSerializer;
	/**
	 * Uses the raw Map type, so the compiler checks neither key nor value types here. Whatever is
	 * handed to this serializer must hold only entries it can write, and a resolved Map must be
	 * cast by the caller with no generic guarantee behind the cast.
	 */
	private DefaultSerializerInterface<Map, EmitterType, ResolverType> mapSerializer;
	private DefaultSerializerInterface<InfrastructureHost, EmitterType, ResolverType> infrastructureHostSerializer;
	private DefaultSerializerInterface<HostLabel, EmitterType, ResolverType> hostLabelSerializer;
	private DefaultSerializerInterface<InfrastructureSite, EmitterType, ResolverType> infrastructureSiteSerializer;
	private DefaultSerializerInterface<InfrastructureAlert, EmitterType, ResolverType> infrastructureAlertSerializer;
	private DefaultSerializerInterface<InfrastructureExclusion, EmitterType, ResolverType> infrastructureExclusionSerializer;
	private DefaultSerializerInterface<ActionCenterInput, EmitterType, ResolverType> actionCenterInputSerializer;
	private DefaultSerializerInterface<ActionCenterOutput, EmitterType, ResolverType> actionCenterOutputSerializer;
	/**
	 * Pairs NoContext with MeasureContext, unlike the Boolean and MeasureContext pair of the
	 * reference serializers. A context built for one of those cannot be reused for these container
	 * serializers without matching both types.
	 */
	private SerializerInterface<TransactionConfigContainer, TransactionConfigContainer, EmitterType, ResolverType, NoContext, MeasureContext> transactionConfigContainerSerializer;
	/**
	 * Same context pair as the transaction config container serializer, NoContext with
	 * MeasureContext.
	 */
	private SerializerInterface<IncidentRuleConfigContainer, IncidentRuleConfigContainer, EmitterType, ResolverType, NoContext, MeasureContext> incidentRuleConfigContainerSerializer;
	private DefaultSerializerInterface<ChartSourceConfigurationContainer, EmitterType, ResolverType> chartSourceConfigurationContainerSerializer;
	private DefaultSerializerInterface<BrowseResponseInfo, EmitterType, ResolverType> browseResponseInfoSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<ConnectionPoolRecord, EmitterType, ResolverType> connectionPoolRecordSerializer;
	private DefaultSerializerInterface<AnalyzerResultDescriptionInterface, EmitterType, ResolverType> analyzerResultDescriptionSerializer;
	private DefaultSerializerInterface<JdbcAnalyzerResultDescriptor, EmitterType, ResolverType> jdbcAnalyzerResultDescriptorSerializer;
	private DefaultSerializerInterface<ClientLocationInterface, EmitterType, ResolverType> clientLocationSerializer;
	private DefaultSerializerInterface<EvalEvents, EmitterType, ResolverType> evalEventsSerializer;
	private DefaultSerializerInterface<VisitSummaryRecord, EmitterType, ResolverType> visitSummaryRecordSerializer;
	private DefaultSerializerInterface<UserActionSummaryRecord, EmitterType, ResolverType> userActionSummaryRecordSerializer;
	private DefaultSerializerInterface<PageRecord, EmitterType, ResolverType> pageRecordSerializer;
	private DefaultSerializerInterface<GetExplainPlanRequestInfo, EmitterType, ResolverType> getExplainPlanRequestInfoSerializer;

}
