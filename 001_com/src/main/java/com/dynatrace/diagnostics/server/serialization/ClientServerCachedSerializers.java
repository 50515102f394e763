package com.dynatrace.diagnostics.server.serialization;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.core.analytics.AgentBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.AgentGroupBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.ApiRecord;
import com.dynatrace.diagnostics.core.analytics.BTConfigWebrequestRecord;
import com.dynatrace.diagnostics.core.analytics.CallerCalleeRecord;
import com.dynatrace.diagnostics.core.analytics.DatabaseRecord;
import com.dynatrace.diagnostics.core.analytics.EJBRecord;
import com.dynatrace.diagnostics.core.analytics.ErrorDetectionRecord;
import com.dynatrace.diagnostics.core.analytics.ExceptionRecord;
import com.dynatrace.diagnostics.core.analytics.ExtensionBaseRecord;
import com.dynatrace.diagnostics.core.analytics.GUIControlRecord;
import com.dynatrace.diagnostics.core.analytics.HotspotRecord;
import com.dynatrace.diagnostics.core.analytics.JMSMessageTypeRecord;
import com.dynatrace.diagnostics.core.analytics.JMSRecord;
import com.dynatrace.diagnostics.core.analytics.JNDIRecord;
import com.dynatrace.diagnostics.core.analytics.LoggingRecord;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.SuspensionRecord;
import com.dynatrace.diagnostics.core.analytics.SynchronizationRecord;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.core.analytics.WebServiceRecord;
import com.dynatrace.diagnostics.core.analytics.WebpageRecord;
import com.dynatrace.diagnostics.core.analytics.WebrequestRecord;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTableRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTreeRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsDetailRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DLINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DomNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EJBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuInfoNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuLinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceTimingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuStringNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuValueNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebSocketResponseNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EventNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HeapNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.LinkNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MemoryUsageAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MessagingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.MongoDBNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ResourceNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.TestNodeAttachment;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.ClientServerBaseRecordBasedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.incident.IncidentDowntimeTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResultRecordProvider;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.BtValueNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGResponseNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.core.analytics.AbstractMetaMethodRecord;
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
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoResponse;
import com.dynatrace.diagnostics.core.incidents.IncidentDowntimeRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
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
import com.dynatrace.diagnostics.portlets.text.ImageDataConfig;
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
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionAggregateNodeAttachment;
import com.dynatrace.diagnostics.util.modern.AtomicApiStringStoreInterface;
import java.util.Map;
import java.util.Set;
import com.dynatrace.diagnostics.core.analytics.categorization.CategorizationRecord;
import com.dynatrace.diagnostics.core.analytics.mobileworkload.MobileWorkloadRecord;
import com.dynatrace.diagnostics.core.analytics.puremodel.PureModelAnalyzerRecord;
import com.dynatrace.diagnostics.core.analytics.topx.TopXRecord;
import com.dynatrace.diagnostics.core.analytics.visitsummarylight.VisitSummaryLightRecord;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanResponseInfo;
import com.dynatrace.diagnostics.sdk.memento.diff.MementoDiff;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.db.config.DbDetailsDataContainer;
import com.dynatrace.diagnostics.server.shared.request.ElasticsearchExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.util.PermissionCheckResult;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Check;
import com.dynatrace.diagnostics.util.modern.Version;
import java.io.IOException;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import java.util.ArrayList;
import java.util.List;
import com.dynatrace.diagnostics.server.infrastructure.config.BaseThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.ThresholdType;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDefinitionDTO;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.CasUemDataExportStatus;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.DataPrivacyConfig;
import com.dynatrace.diagnostics.global.GlobalAgentMappingIdentifier;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.PluginInstanceConfig;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.global.customexternalcalls.CustomExternalCallConfig;
import com.dynatrace.diagnostics.global.customtiers.CustomTierConfig;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.global.BrowseRequestInfo;
import com.dynatrace.diagnostics.global.CollectorHealthMetricsInfo;
import com.dynatrace.diagnostics.global.browse.MeasureProbe;
import com.dynatrace.diagnostics.global.browse.MetricBrowseMetadata;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceCertificateEntry;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.keystore.obj.KeyStoreSearchFilter;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaModule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbCollectorReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbCollectorReferenceContainer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostReferenceContainer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroupReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbHostgroupReferenceContainer;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSiteReference;
import com.dynatrace.diagnostics.sdk.cmdb.CmdbSiteReferenceContainer;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TransactionMetaData;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMetaData;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.notification.RuleActionConfig;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.util.IntervalSet;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import java.util.Collection;
import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.global.FileReference;
import com.dynatrace.diagnostics.core.serialization.abstracts.Serializer;
import com.dynatrace.diagnostics.global.ComponentRecord;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.core.serialization.serializer.TaskRecordSerializer30;

/**
 * Besides the standard unchecked warning, these are IDE inspection names. They are silenced for
 * the whole class, so the warnings stay hidden for every member added later.
 *
 * Serializer registry shared by client and server. The class implements both
 * ClientServerEmitterInterface and ClientServerResolverInterface, the same interfaces that bound
 * its EmitterType and ResolverType, so an instance can itself be passed wherever an emitter or
 * resolver of those types is expected. Each serializer and cache below is typed against the
 * concrete EmitterType and ResolverType, so a subclass that narrows them gets serializers that
 * only accept its own emitter and resolver.
 *
 * Client-server-specific version of CachedSerializer
 *
 * <p>A class that provides caching and versioning support for all client-server serialisers.<br>
 * Note: Uses internal caches, so should be used by one thread at a time.</p>
 *
 * Implements both the emitter and the resolver interfaces by handing each record and attachment
 * type to its own serializer from the inherited factory. Each serializer is requested once, with
 * the currentVersion in effect at that moment, and kept in a private field. Nothing in these
 * methods requests it again, so a later change of currentVersion does not affect a type that has
 * already been used. The emit and resolve methods for one type share the same field, so whichever
 * direction runs first decides the serializer that both directions use from then on.
 *
 * Each attachment type gets its own serializer, which is fetched from the inherited factory on
 * first use and then kept in a field for the life of this object. This class implements both the
 * emitter and the resolver interface, so one instance covers reading and writing. The type bounds
 * ensure that the emitter and resolver handed to every serializer support the client-server
 * attachment methods.
 *
 * 
 * The purpose of a ClientServerCachedSerializers object is to hold all the serializers that can be used by a single client, i.e.
 * that client's ClientServerEmitter and ClientServerResolver should be constructed to use this.
 * Methods of generics-free objects constructed using this object must only be used by that client's resolver
 * and emitter, i.e. not used in combination with other clients.
 *
 * The {@link ClientServerCachedSerializers} extends the {@link CommonCachedSerializers} with {@link ClientServerEmitterInterface} and {@link ClientServerResolverInterface}
 * functionality. Serializers are created lazily on first use.
 *
 * Cached serializers for the client/server emitter and resolver interfaces.
 *
 * {@link ClientServerCachedSerializers} provides emitX/resolveX methods for the client/server types. Each
 * serializer is obtained lazily from the factory for the current version on first use.
 *
 * Client/server serializer set. For each type it keeps one serializer, created on first use by
 * asking the factory for currentVersion and reused afterwards. A type's emit and resolve methods
 * share that field, so whichever runs first creates it and both then go through the same
 * serializer. A value written by an emit method here is meant to be read back by the matching
 * resolve method, so changing one side without the other breaks the round trip.
 *
 * Writes and reads client/server transfer types by handing each one to a per-type serializer from
 * the inherited factory. One instance is both emitter and resolver, so the emit and resolve
 * methods for a type share one cached serializer field. Each field stays null until the first emit
 * or resolve of its type and is then kept for every later call on this instance.
 */
@SuppressWarnings({"UseOfObsoleteCollectionType","unchecked","UseOfObsoleteDateTimeApi","ReturnOfCollectionOrArrayField"})
public class ClientServerCachedSerializers<EmitterType extends ClientServerEmitterInterface,ResolverType extends ClientServerResolverInterface>
    extends CommonCachedSerializers<EmitterType,ResolverType>
    implements ClientServerEmitterInterface,ClientServerResolverInterface
{
    // This name and pluginSerializerName share one prefix and differ only in the last segment.
    // Keep them distinct if both are ever used as keys in the same place.
    private static final String serializerCacheName = "com.dynatrace.diagnostics.clientServerSerializerCache";
    private static final String pluginSerializerName = "com.dynatrace.diagnostics.clientServerPluginSerializer";    
    // These three fields use the full SerializerInterface, not DefaultSerializerInterface. The
    // value type written and the value type read are the same, the context is NoContext, and the
    // last type argument is AnalyzerResultRecordProvider. The record, the result and the generic
    // Record each get their own serializer, even though they are related types.
	
	// The analyzer result and analyzer result record serializers carry NoContext as their context
	// type and AnalyzerResultRecordProvider as the argument given on read. They are fetched
	// independently of each other.
    private SerializerInterface<AnalyzerResultRecordInterface,AnalyzerResultRecordInterface,EmitterType,ResolverType,NoContext,AnalyzerResultRecordProvider> analyzerResultRecordSerializer;
    private SerializerInterface<AnalyzerResultInterface,AnalyzerResultInterface,EmitterType,ResolverType,NoContext,AnalyzerResultRecordProvider> analyzerResultSerializer;

	/**
	 * Serializers
	 */

    private SerializerInterface<Record,Record,EmitterType,ResolverType,NoContext,AnalyzerResultRecordProvider> recordSerializer;
    // None of the serializer fields has an initializer, so each one is null until it is assigned.
    // Calling a serializer before its field is set fails with a NullPointerException. Each field
    // is bound to exactly one value type plus the class's EmitterType and ResolverType. The
    // compiler therefore rejects pairing a serializer with the wrong type.
	/**
	 * Each serializer field stays null until its first emit or resolve call. It is then fetched
	 * once from the factory for currentVersion and reused for both directions, so the writer and
	 * reader of a type always share one serializer.
	 */
    private DefaultSerializerInterface<DumpObjectInfo,EmitterType,ResolverType> dumpObjectInfoSerializer;

	/**
	 * Every serializer field starts as null and is filled on the first emit or resolve of its
	 * type, whichever comes first. The emit and resolve methods of a type share one field, so both
	 * always use the same serializer. These fields are private and never cleared here. Each keeps
	 * the serializer for the currentVersion in effect when it was first requested, even if
	 * currentVersion changes later.
	 */
    private DefaultSerializerInterface<DumpClassInfo,EmitterType,ResolverType> dumpClassInfoSerializer;
    private DefaultSerializerInterface<ExtendedDumpClassInfo,EmitterType,ResolverType> extendedDumpClassInfoSerializer;
    private DefaultSerializerInterface<DumpClassCompareInfo,EmitterType,ResolverType> dumpClassCompareInfoSerializer;
    private DefaultSerializerInterface<DumpSessionInfo,EmitterType,ResolverType> dumpSessionInfoSerializer;
    // The dump session types each have their own serializer: DumpSessionInfo here and the memory,
    // sampling and thread variants after it. Assigning one of these fields does not cover the
    // others.
    private DefaultSerializerInterface<MemoryDumpSessionInfo,EmitterType,ResolverType> memoryDumpSessionInfoSerializer;
    private DefaultSerializerInterface<SamplingDumpSessionInfo,EmitterType,ResolverType> samplingDumpSessionInfoSerializer;
    private DefaultSerializerInterface<ThreadDumpSessionInfo,EmitterType,ResolverType> threadDumpSessionInfoSerializer;
    private DefaultSerializerInterface<VisitSessionInfo,EmitterType,ResolverType> visitSessionInfoSerializer;
    private DefaultSerializerInterface<DumpMainIdRecord,EmitterType,ResolverType> dumpMainIdRecordSerializer;
    private DefaultSerializerInterface<DumpWeakRefInfo,EmitterType,ResolverType> dumpWeakRefInfoSerializer;
    private DefaultSerializerInterface<ThreadInfo,EmitterType,ResolverType> threadInfoSerializer;
    private DefaultSerializerInterface<SimpleThreadMonitorInfo,EmitterType,ResolverType> simpleThreadMonitorInfoSerializer;
    private DefaultSerializerInterface<ThreadCompareInfo,EmitterType,ResolverType> threadCompareInfoSerializer;
    private DefaultSerializerInterface<ThreadDumpContentFilter,EmitterType,ResolverType> threadDumpContentFilterSerializer;

	// CACHE ITEMS BEGIN
    private DefaultSerializerInterface<GroupThreadSample,EmitterType,ResolverType> groupThreadSampleSerializer;
	// Fetched lazily like the others, but this is one of the two types that is emitted and
	// resolved through a cache.
    private DefaultSerializerInterface<SamplingMethodInfo,EmitterType,ResolverType> samplingMethodInfoSerializer;
    private DefaultSerializerInterface<SimpleMethodSample,EmitterType,ResolverType> simpleMethodSampleSerializer;
    private DefaultSerializerInterface<SamplingTaskParams,EmitterType,ResolverType> samplingTaskParamsSerializer;
    private DefaultSerializerInterface<IncidentDowntimeTaskParams,EmitterType,ResolverType> incidentDowntimeTaskParamsSerializer;
    private DefaultSerializerInterface<SamplingContentFilter,EmitterType,ResolverType> samplingContentFilterSerializer;
    private DefaultSerializerInterface<AnalyzerParameters,EmitterType,ResolverType> analyzerParametersSerializer;
    // From here on, record types use ClientServerBaseRecordBasedSerializerInterface rather than
    // DefaultSerializerInterface. A new record type should go in this group only if its serializer
    // implements that interface, since the field type requires it.
	// Base-record serializers can either return a new record or fill one the caller passes in. The
	// "Statically" methods use the second form, the other resolve methods the first.
    private ClientServerBaseRecordBasedSerializerInterface<ExtensionBaseRecord,EmitterType,ResolverType> extensionBaseRecordSerializer;
    // This serializer is declared for the BaseRecord supertype itself, and the specific record
    // types around it each keep a separate field.
    private ClientServerBaseRecordBasedSerializerInterface<BaseRecord,EmitterType,ResolverType> baseRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<ApiRecord,EmitterType,ResolverType> apiRecordSerializer;

	// This type is cached on both sides, while the agent group breakdown type is not.
    private ClientServerBaseRecordBasedSerializerInterface<AgentBreakdownRecord,EmitterType,ResolverType> agentBreakdownRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<AgentGroupBreakdownRecord,EmitterType,ResolverType> agentGroupBreakdownRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<ErrorDetectionRecord,EmitterType,ResolverType> errorDetectionRecordSerializer;
    // ErrorDetectionDetailsRecord comes from another package than ErrorDetectionRecord and has its
    // own serializer field.
    private ClientServerBaseRecordBasedSerializerInterface<ErrorDetectionDetailsRecord,EmitterType,ResolverType> errorDetectionDetailsRecordSerializer;    
    private ClientServerBaseRecordBasedSerializerInterface<HotspotRecord,EmitterType,ResolverType> hotspotRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<MethodHotspotsRecord,EmitterType,ResolverType> methodHotspotsRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<MethodHotspotsDetailRecord,EmitterType,ResolverType> methodHotspotsDetailRecordSerializer;
    // The field is declared for the interface type PathInfoInterface, so the serializer assigned
    // here must accept any implementation of it.
	
	// Typed on PathInfoInterface. The in-place read narrows to PathInfo only at the call site.
    private DefaultSerializerInterface<PathInfoInterface,EmitterType,ResolverType> pathInfoSerializer;
    // These path serializers use DefaultSerializerInterface even though they sit among record
    // serializers. PathStructureRecord is not in the base-record group.
    private DefaultSerializerInterface<PathStructureRecord,EmitterType,ResolverType> pathStructureRecordSerializer;
    private DefaultSerializerInterface<PathStructureInfo,EmitterType,ResolverType> pathStructureInfoSerializer;
    private DefaultSerializerInterface<AggregatedPathInfo,EmitterType,ResolverType> aggregatedPathInfoSerializer;    
    private ClientServerBaseRecordBasedSerializerInterface<JMSRecord,EmitterType,ResolverType> jmsRecordSerializer;

	// serializers are fetched lazily from the factory for the current version on first use
    private ClientServerBaseRecordBasedSerializerInterface<JMSMessageTypeRecord,EmitterType,ResolverType> jmsMessageTypeRecordSerializer;
    // NodeInfoInterface and the abstract AbstractNodeAttachment get serializers for their general
    // types. The concrete attachment types further down each have their own field as well.
	/**
	 * Shared by emitNodeInfoStatically and both resolveNodeInfoStatically overloads. It comes from
	 * getDefaultSerializer, so its deserialize takes no memory manager.
	 */
    private DefaultSerializerInterface<NodeInfoInterface,EmitterType,ResolverType> nodeInfoSerializer;
	/**
	 * Requested for the abstract base class and cached apart from the concrete attachment fields
	 * below. emitAttachment and, for example, emitJDBCAttachment each obtain their own serializer
	 * from the factory.
	 */
    private DefaultSerializerInterface<AbstractNodeAttachment,EmitterType,ResolverType> abstractNodeAttachmentSerializer;

	/**
	 * Records use a different serializer family from the node attachments. The serializer comes
	 * from getBaseRecordBasedSerializer, and its deserialize also takes a MemoryManagerInterface.
	 */
    private ClientServerBaseRecordBasedSerializerInterface<SuspensionRecord,EmitterType,ResolverType> suspensionRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<SynchronizationRecord,EmitterType,ResolverType> synchronizationRecordSerializer;

	// Record serializers for the remaining record types follow.

    private ClientServerBaseRecordBasedSerializerInterface<JNDIRecord,EmitterType,ResolverType> jndiRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<LoggingRecord,EmitterType,ResolverType> loggingRecordSerializer;
    // ExceptionRecord and ExceptionNodeAttachment are separate types with separate serializers:
    // the record one here and the attachment one below.
    private ClientServerBaseRecordBasedSerializerInterface<ExceptionRecord, EmitterType, ResolverType> exceptionRecordSerializer;

	/**
	 * Transaction records follow the same pair pattern. emitTransactionRecord and
	 * resolveTransactionRecord share transactionRecordSerializer, so both directions use one
	 * version.
	 */
    private ClientServerBaseRecordBasedSerializerInterface<TransactionRecord,EmitterType,ResolverType> transactionRecordSerializer;

	/**
	 * Incident records follow the same pair pattern, sharing incidentRecordSerializer between emit
	 * and resolve.
	 */
    private ClientServerBaseRecordBasedSerializerInterface<IncidentRecord,EmitterType,ResolverType> incidentRecordSerializer;

	/**
	 * EJB records follow the same pair pattern, sharing ejbRecordSerializer between emit and
	 * resolve.
	 */
    private ClientServerBaseRecordBasedSerializerInterface<EJBRecord,EmitterType,ResolverType> ejbRecordSerializer;
	/**
	 * Record serializers come from getBaseRecordBasedSerializer. Their deserialize also takes the
	 * caller's memory manager, which the attachment and node info serializers do not.
	 */
    private ClientServerBaseRecordBasedSerializerInterface<DatabaseRecord,EmitterType,ResolverType> databaseRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<GUIControlRecord,EmitterType,ResolverType> guiControlRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<WebrequestRecord,EmitterType,ResolverType> webrequestRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<BTConfigWebrequestRecord,EmitterType,ResolverType> btConfigWebrequestRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<WebServiceRecord,EmitterType,ResolverType> webServiceRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<WebpageRecord,EmitterType,ResolverType> webpageRecordSerializer;

    /**
     * Record-based serializers take a memory manager on deserialize, unlike the default
     * serializers below. This class only reads the tree record; the table record is both written
     * and read.
     */
    private ClientServerBaseRecordBasedSerializerInterface<DatabaseStatementsTreeRecord,EmitterType,ResolverType> databaseStatementsTreeRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<DatabaseStatementsTableRecord,EmitterType,ResolverType> databaseStatementsTableRecordSerializer;

	/**
	 * One serializer serves all three MethodCallRecord methods: the emit method and both resolve
	 * overloads.
	 */
    private ClientServerBaseRecordBasedSerializerInterface<MethodCallRecord,EmitterType,ResolverType> methodCallRecordSerializer;
	
	/**
	 * Caller/callee records follow the same pair pattern: emit and resolve share one lazily
	 * created record-based serializer.
	 */
    private ClientServerBaseRecordBasedSerializerInterface<CallerCalleeRecord,EmitterType,ResolverType> callerCalleeRecordSerializer;
    // From here on, the serializers are for concrete node attachment types. The attachment classes
    // come from two packages, core.datacenter.shared and types.purepath.nodeattachment, and the
    // field type works the same for both.
    private DefaultSerializerInterface<DotNetAspNodeAttachment,EmitterType,ResolverType> dotNetAspAttachmentSerializer;
    private DefaultSerializerInterface<EJBNodeAttachment,EmitterType,ResolverType> ejbAttachmentSerializer;
    private DefaultSerializerInterface<ExceptionNodeAttachment,EmitterType,ResolverType> exceptionAttachmentSerializer;
    private DefaultSerializerInterface<GUIControlNodeAttachment,EmitterType,ResolverType> guiControlAttachmentSerializer;
    private DefaultSerializerInterface<HeapNodeAttachment,EmitterType,ResolverType> heapAttachmentSerializer;
    // JDBC, Cassandra and MongoDB attachments are distinct types, each with its own serializer
    // rather than one shared database serializer.
    private DefaultSerializerInterface<JDBCNodeAttachment,EmitterType,ResolverType> jdbcAttachmentSerializer;    
    private DefaultSerializerInterface<CassandraNodeAttachment,EmitterType,ResolverType> cassandraAttachmentSerializer;    
    private DefaultSerializerInterface<MongoDBNodeAttachment,EmitterType,ResolverType> mongoDBAttachmentSerializer;
    private DefaultSerializerInterface<JNDINodeAttachment,EmitterType,ResolverType> jndiAttachmentSerializer;
    private DefaultSerializerInterface<LoggingNodeAttachment,EmitterType,ResolverType> loggingAttachmentSerializer;

	/**
	 * This stays null until the first resolveMessagingAttachment call. There is no other
	 * assignment, so nothing here ever clears it.
	 */
    private DefaultSerializerInterface<MessagingNodeAttachment,EmitterType,ResolverType> messagingAttachmentSerializer;
    private DefaultSerializerInterface<RemotingNodeAttachment,EmitterType,ResolverType> remotingAttachmentSerializer;
	
	/**
	 * SQLNodeAttachment comes from the purepath nodeattachment package rather than
	 * datacenter.shared, but it is looked up through the same factory and version.
	 */
    private DefaultSerializerInterface<SQLNodeAttachment,EmitterType,ResolverType> sqlAttachmentSerializer;
	
	/**
	 * This is created once per instance on the first servlet attachment read, then reused for
	 * every later read.
	 */
    private DefaultSerializerInterface<ServletNodeAttachment,EmitterType,ResolverType> servletAttachmentSerializer;
    private DefaultSerializerInterface<WebserviceCallNodeAttachment,EmitterType,ResolverType> webserviceCallAttachmentSerializer;
    // The Eu-prefixed attachment types each have a separate field, so adding a new one needs a new
    // field of its own.
	
	/**
	 * This field is shared by resolveEuWebSocketResponseNodeAttachment and
	 * emitEuWebSocketResponseNodeAttachment. The first of the two to run creates the serializer,
	 * and the other reuses it with the same version.
	 */
    private DefaultSerializerInterface<EuWebSocketResponseNodeAttachment, EmitterType, ResolverType> euWebSocketResponseNodeAttachmentSerializer;

    // This group continues the per-type attachment serializers started above, and each field again
    // covers exactly one attachment class.
	/**
	 * Runtime suspension attachments are a default-serializer type, separate from the record-based
	 * SuspensionRecord serializer above, even though the names are alike.
	 */
    private DefaultSerializerInterface<RuntimeSuspensionNodeAttachment,EmitterType,ResolverType> runtimeSuspensionAttachmentSerializer;

	/**
	 * Compilation time attachments follow the same pattern: one lazily created default serializer,
	 * shared by emit and resolve.
	 */
    private DefaultSerializerInterface<CompilationTimeNodeAttachment,EmitterType,ResolverType> compilationTimeAttachmentSerializer;
    private DefaultSerializerInterface<DomNodeAttachment,EmitterType,ResolverType> domAttachmentSerializer;
    private DefaultSerializerInterface<ResourceNodeAttachment,EmitterType,ResolverType> resourceAttachmentSerializer;
    private DefaultSerializerInterface<EventNodeAttachment,EmitterType,ResolverType> eventAttachmentSerializer;
    private DefaultSerializerInterface<EuActionNodeAttachment,EmitterType,ResolverType> euActionNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuLinkNodeAttachment,EmitterType,ResolverType> euLinkNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuThirdPartyNodeAttachment,EmitterType,ResolverType> euThirdPartyNodeAttachmentSerializer;
	
	/**
	 * The summary type has its own field and serializer, separate from the
	 * EuThirdPartyNodeAttachment one declared just above. Using one for the other would hand the
	 * wrong class to the factory.
	 */
    private DefaultSerializerInterface<EuThirdPartySummaryNodeAttachment,EmitterType,ResolverType> euThirdPartySummaryNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuNavigationTimingNodeAttachment,EmitterType,ResolverType> euNavigationTimingNodeAttachmentSerializer;
    // The resource timing and navigation timing attachments are separate types, so each needs its
    // own serializer.
    private DefaultSerializerInterface<EuResourceTimingNodeAttachment, EmitterType, ResolverType> euResourceTimingNodeAttachmentSerializer;
	
	/**
	 * TestNodeAttachment follows the same pattern: one field shared between resolve and emit,
	 * created on first use.
	 */
    private DefaultSerializerInterface<TestNodeAttachment, EmitterType, ResolverType> testNodeAttachmentSerializer;
    // EuInfo, EuValue and EuString attachments are distinct classes with separate serializers,
    // even though their names are similar.
	
	/**
	 * This field and the two declared after it are each shared with an emit method further down
	 * (emitEuInfoNodeAttachment, emitEuValueNodeAttachment, emitEuStringNodeAttachment). Any
	 * change to the lookup must be made in both places.
	 */
    private DefaultSerializerInterface<EuInfoNodeAttachment,EmitterType,ResolverType> euInfoNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuValueNodeAttachment,EmitterType,ResolverType> euValueNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuStringNodeAttachment,EmitterType,ResolverType> euStringNodeAttachmentSerializer;    
    private DefaultSerializerInterface<EuStreamingMediaNodeAttachment,EmitterType,ResolverType> euStreamingMediaNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuWebRequestNodeAttachment,EmitterType,ResolverType> euWebRequestNodeAttachmentSerializer;    
	
	/**
	 * LinkNodeAttachment and EuLinkNodeAttachment are different types with separate fields. Each
	 * keeps its own cached serializer.
	 */
    private DefaultSerializerInterface<LinkNodeAttachment,EmitterType,ResolverType> linkNodeAttachmentSerializer;
	
	/**
	 * Everything from here to the end of the class is read through resolve methods. Each field is
	 * filled only by its own resolve method.
	 *
	 * One cached serializer per attachment type. Null means the type has not been used yet through
	 * this object. Emit and resolve for the same type share one field, so reading and writing that
	 * type always use the same serializer instance and version.
	 */
    private DefaultSerializerInterface<ConnectionPoolNodeAttachment,EmitterType,ResolverType> connectionPoolAttachmentSerializer;
    // CICS, IMS and DLI related attachments each have their own field. The IMS transaction and the
    // IMS transaction execution attachments are two different types.
    private DefaultSerializerInterface<CicsTransactionNodeAttachment,EmitterType,ResolverType> cicsTransactionAttachmentSerializer;
    private DefaultSerializerInterface<ImsTransactionNodeAttachment,EmitterType,ResolverType> imsTransactionAttachmentSerializer;
    private DefaultSerializerInterface<ImsTransactionExecutionNodeAttachment,EmitterType,ResolverType> imsTransactionExecutionAttachmentSerializer;
    private DefaultSerializerInterface<DLINodeAttachment,EmitterType,ResolverType> dliNodeAttachmentSerializer;
    // MemoryUsageAttachment is declared in core.datacenter.shared, not in the nodeattachment
    // package, though it sits among the attachment serializers.
	
	
	/**
	 * This is filled on the first resolveMemoryUsageAttachment call, with the version current at
	 * that moment.
	 */
    private DefaultSerializerInterface<MemoryUsageAttachment,EmitterType,ResolverType> memoryUsageAttachmentSerializer;

	/**
	 * The field name follows the returned type, not the method name
	 * resolveGenericCommunicationAttachment.
	 */
    private DefaultSerializerInterface<CustomExternalCallNodeAttachment,EmitterType,ResolverType> customExternalCallAttachmentSerializer;
    private DefaultSerializerInterface<ClientSideWebrequestNodeAttachment,EmitterType,ResolverType> clientSideWebrequestAttachmentSerializer;
    private DefaultSerializerInterface<BtValueNodeAttachment,EmitterType,ResolverType> btValueAttachmentSerializer;
    // The CTG request and the CTG response are separate attachment types, each with its own
    // serializer.
	
	/**
	 * This follows the same lazy pattern. The serializer is created on the first
	 * resolveCTGRequestNodeAttachment call and reused afterwards.
	 */
    private DefaultSerializerInterface<CTGRequestNodeAttachment,EmitterType,ResolverType> ctgRequestAttachmentSerializer;
    private DefaultSerializerInterface<CTGResponseNodeAttachment,EmitterType,ResolverType> ctgResponseAttachmentSerializer;	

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
	 *
	 * LicenseResult uses a default serializer and is emit-only in this class. The field is filled
	 * only by emitLicenseResult.
	 *
	 * Every serializer field below is null until the first emit or resolve call for its type, and
	 * after that it is reused for the life of this instance.
	 */
	private DefaultSerializerInterface<LicenseResult, EmitterType, ResolverType> licenseResultSerializer;
	private DefaultSerializerInterface<ServerInformation, EmitterType, ResolverType> serverInformationSerializer;
	private DefaultSerializerInterface<IncidentKey, EmitterType, ResolverType> incidentKeySerializer;

	/** shared serializers **/
	private DefaultSerializerInterface<BaseRole, EmitterType, ResolverType> baseRoleSerializer;
	/**
	 * These serializers come from getDefaultSerializer. Only the BaseRole and UserGroup
	 * serializers are also used through a cache in both directions.
	 */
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
	 *
	 * These three serializers come from getBaseRecordBasedSerializer, not getDefaultSerializer.
	 * Their resolve methods need a MemoryManagerInterface.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<HeapRecord, EmitterType, ResolverType> heapRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<RemotingRecord, EmitterType, ResolverType> remotingRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<IncidentRecordDescriptor, EmitterType, ResolverType> incidentRecordDescriptorSerializer;

	/** chart api **/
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
	/**
	 * This is declared with the raw ChartSeries type because the factory is asked for
	 * ChartSeries.class. emitChartSeries and resolveChartSeries work with ChartSeries<?>.
	 */
	private DefaultSerializerInterface<ChartSeries, EmitterType, ResolverType> chartSeriesSerializer;
	/**
	 * This is declared with the raw DefaultChartSeries type because the factory is asked for
	 * DefaultChartSeries.class.
	 */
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
	private DefaultSerializerInterface<ServerStatusInfoResponse, EmitterType, ResolverType> serverStatusInfoResponseSerializer;
	/**
	 * Unlike the DefaultSerializerInterface fields, this serializer declares its context types
	 * explicitly: a Boolean on one side and a MeasureContext on the other. Callers must supply
	 * contexts of exactly these types. The rule config, transaction config and application config
	 * serializers use the same pair.
	 *
	 * Its type parameters must match the getSerializer arguments: MeasureReferenceInterface as
	 * both the written and the read type, Boolean as the emit context and MeasureContext as the
	 * resolve context.
	 */
	private AbstractSerializer<MeasureReferenceInterface, MeasureReferenceInterface, EmitterType, ResolverType, Boolean, MeasureContext> measureReferenceSerializer;
	/**
	 * These serializers are requested through getSerializer with Boolean and MeasureContext
	 * extras, not through getDefaultSerializer. Any lazy fetch of them must use the same class and
	 * version arguments in every method.
	 */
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
	 *
	 * Its extras are Void, so emit and resolve pass null for the extra argument.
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
	/**
	 * This field comes from getBaseRecordBasedSerializer instead of getDefaultSerializer. Its
	 * deserialize also takes a MemoryManagerInterface, so it cannot be swapped for a
	 * DefaultSerializerInterface.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<AbstractMetaMethodRecord, EmitterType, ResolverType> abstractMetaMethodRecordSerializer;
	/**
	 * The explicit null gives the same starting value every other serializer field gets by
	 * default. This serializer stays unusable until it is assigned.
	 */
	private DefaultSerializerInterface<PathAPIValue, EmitterType, ResolverType> pathApiValueSerializer = null;


    /* (not-Javadoc)
    * iMapCollectAndDeployRequest
    */

	private DefaultSerializerInterface<IMapCollectRequest, EmitterType, ResolverType> iMapCollectRequestSerializer;



    /* (not-Javadoc)
    * TransformationInfo
    */

	private DefaultSerializerInterface<TransformationInfo, EmitterType, ResolverType> transformationInfoSerializer;

	
	
	/* (not-Javadoc)
	* IncidentDowntimeConfigReference
	*/
	
	private DefaultSerializerInterface<IncidentDowntimeConfigReference, EmitterType, ResolverType> incidentDowntimeConfigReferenceSerializer;


    /* (not-Javadoc)
    * ExportSessionsResult
    */

	private DefaultSerializerInterface<ExportSessionsResult, EmitterType, ResolverType> exportSessionsResultSerializer;
	/**
	 * Typed for the nested entry class of ExportSessionsResult. Entries have a serializer field of
	 * their own, separate from the one for the enclosing result.
	 *
     * Entries have their own serializer, created independently of the one for the whole result.
     * Emitting or resolving a single entry therefore never needs the outer serializer to exist.
	 */
	private DefaultSerializerInterface<ExportSessionsResult.ExportSessionResultEntry, EmitterType, ResolverType> exportSessionResultEntrySerializer;

	
	/* (not-Javadoc)
	* ClientPlatform
	*/
	
	private DefaultSerializerInterface<ClientPlatform, EmitterType, ResolverType> clientPlatformSerializer;
    private DefaultSerializerInterface<BTInfo, EmitterType, ResolverType> btInfoSerializer;

	/**
	 * Caches keyed by the serialized type. The two trailing wildcards leave the cache's other type
	 * parameters open, so through these fields only the element type is known. Code holding them
	 * can read that type but cannot assume anything about the other parameters.
	 *
	 * Each cache field stays null until registerCache receives a cache of the matching type. The
	 * protected ones are also read by subclasses.
	 */
	
	/**
	 * Cache for {@link MetricReferenceInterface}.
	 */
	private SerializationCache<MetricReferenceInterface, ?, ?> metricReferenceCache;
	/**
	 * Protected, unlike the private caches around it, so subclasses can reach this cache directly.
	 * Changing its visibility or type affects every subclass that uses it.
	 */
	
	/**
	 * Cache for {@link MetricGroupReferenceInterface}.
	 */
	protected SerializationCache<MetricGroupReferenceInterface, ?, ?> metricGroupReferenceCache;

	/**
	 * Cache for the shared objects
	 */
	/** chart api **/
	protected SerializationCache<ChartSeries, ?, ?> chartSeriesCache;

	/** shared object caches **/
	private SerializationCache<BaseRole, ?, ?> baseRoleCache;
	/**
	 * Each cache is handed to both emitCachedObject and resolveCachedObject for its type.
	 */
	private SerializationCache<UserGroup, ?, ?> userGroupCache;
	private SerializationCache<LdapConfig, ?, ?> ldapConfigCache;

	/**
	 * This cache is used by both emitMeasureReference and resolveMeasureReference, together with
	 * measureReferenceSerializer.
	 */
	protected SerializationCache<MeasureReferenceInterface, ?, ?> measureReferenceCache;
	
	/**
	 * This is paired with ruleConfigReferenceSerializer in both emitRuleConfigReference and
	 * resolveRuleConfigReference.
	 */
	protected SerializationCache<RuleConfigReference, ?, ?> ruleConfigReferenceCache;
	/**
	 * Protected cache for master monitor config references, readable by subclasses under this
	 * exact name.
	 */
	
	/**
	 * This is paired with masterMonitorConfigReferenceSerializer on both the emit and the resolve
	 * side.
	 */
	protected SerializationCache<MasterMonitorConfigReference, ?, ?> masterMonitorRerferenceCache;
	
	/**
	 * This is paired with transactionConfigReferenceSerializer on both the emit and the resolve
	 * side.
	 */
	protected SerializationCache<TransactionConfigReference, ?, ?> transactionConfigReferenceCache;
	/**
	 * Cache with no matching serializer field in this class. It is only reachable through this
	 * field or through whatever subclass code uses it.
	 */
	
	// The two caches are used only by the cached emit and resolve pairs below. Neither is assigned
	// in this class. This one is protected, so subclasses can reach it; the agent breakdown cache
	// is private.
	protected SerializationCache<SamplingMethodInfo, ?, ?> samplingMethodInfoCache;
	/**
	 * Private cache with no serializer field of its own here, so only code in this class can reach
	 * it.
	 *
     * Passed to the inherited cached-object helpers by both emitTierKey and resolveTierKey. Tier
     * keys are the only type in this class routed through such a cache.
	 */
	private SerializationCache<TierKey, ?, ?> tierKeyCache;

	/**
	 * Passed to emitCachedObject and resolveCachedObject for TaskScheduleReference. It is
	 * protected and is not assigned in this class.
	 */
	protected SerializationCache<TaskScheduleReference, ?, ?> serverTaskScheduleReferenceCache;
	/**
	 * Caching starts enabled. The flag is per instance, so switching it off affects only this
	 * registry and not any other instance.
	 *
	 * This starts true, so caching stays on until setUserPermissionInfo reports a user without
	 * ReadConfidentialStrings.
	 */
	
	/**
	 * While set, confidential strings are emitted unchanged.
	 */
	private boolean cacheEnabled = true;
	/**
	 * Starts null, so code that uses the reference manager needs it assigned first.
	 *
	 * This stays null until setReferenceManager is called. Nothing in this class creates one.
	 */
	private ReferenceManagerInterface referenceManager;
	/**
	 * Declared without a value, so it stays null rather than an empty set until something assigns
	 * it. Code reading it must tell "not yet set" apart from "no confidential string types".
	 *
	 * This stays null until setUserPermissionInfo is called with a non-null set. It holds the
	 * caller's set itself, not a copy.
	 *
	 * These are the types whose strings are replaced on emit while cacheEnabled is false.
	 * Resolving never restores the original text: the reader gets the replaced string.
	 */
	private Set<ConfidentialStringType> confidentialStringTypes;
	/**
	 * Cache paired with the PathAPIValue serializer. Both start as null.
	 *
	 * Used only by emitPathApiValue and resolvePathApiValue, which pass it on together with
	 * pathApiValueSerializer.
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
    /* (not-Javadoc)
    * DumpTaskAgentInfo
    */

	private DefaultSerializerInterface<DumpTaskAgentInfo, EmitterType, ResolverType> dumpTaskAgentInfoSerializer;

    /* (not-Javadoc)
	* Infrastructure
	*/

	private DefaultSerializerInterface<InfrastructureData, EmitterType, ResolverType> infrastructureDataSerializer;
	private DefaultSerializerInterface<InfrastructureChanges, EmitterType, ResolverType> infrastructureChangesSerializer;
	private DefaultSerializerInterface<InfrastructureHostGroup, EmitterType, ResolverType> infrastructureHostGroupSerializer;
	/**
	 * Uses the raw Map type, so the compiler checks neither key nor value types here. Whatever is
	 * handed to this serializer must hold only entries it can write, and a resolved Map must be
	 * cast by the caller with no generic guarantee behind the cast.
	 *
     * Raw Map serializer shared by the threshold emit and resolve methods. Because the type is
     * raw, nothing here checks that keys are ThresholdType or values BaseThreshold.
	 */
	private DefaultSerializerInterface<Map, EmitterType, ResolverType> mapSerializer;
	private DefaultSerializerInterface<InfrastructureHost, EmitterType, ResolverType> infrastructureHostSerializer;
	private DefaultSerializerInterface<HostLabel, EmitterType, ResolverType> hostLabelSerializer;
	private DefaultSerializerInterface<InfrastructureSite, EmitterType, ResolverType> infrastructureSiteSerializer;
	private DefaultSerializerInterface<InfrastructureAlert, EmitterType, ResolverType> infrastructureAlertSerializer;
	private DefaultSerializerInterface<InfrastructureExclusion, EmitterType, ResolverType> infrastructureExclusionSerializer;

    /* (not-Javadoc)
	 * infrastructure actions
	 */

	private DefaultSerializerInterface<ActionCenterInput, EmitterType, ResolverType> actionCenterInputSerializer;
	private DefaultSerializerInterface<ActionCenterOutput, EmitterType, ResolverType> actionCenterOutputSerializer;
	/**
	 * Pairs NoContext with MeasureContext, unlike the Boolean and MeasureContext pair of the
	 * reference serializers. A context built for one of those cannot be reused for these container
	 * serializers without matching both types.
	 */
    /* (not-Javadoc)
     * TransactionConfigContainer,IncidentRuleConfigContainer
     */

	private AbstractSerializer<TransactionConfigContainer, TransactionConfigContainer, EmitterType, ResolverType, NoContext, MeasureContext> transactionConfigContainerSerializer;
	/**
	 * Same context pair as the transaction config container serializer, NoContext with
	 * MeasureContext.
	 *
     * Same two-context shape as transactionConfigContainerSerializer: NoContext when writing,
     * MeasureContext when reading.
	 */
	private AbstractSerializer<IncidentRuleConfigContainer, IncidentRuleConfigContainer, EmitterType, ResolverType, NoContext, MeasureContext> incidentRuleConfigContainerSerializer;

    /* (not-Javadoc)
	 * ChartSourceConfigurationContainer
	 */

	private DefaultSerializerInterface<ChartSourceConfigurationContainer, EmitterType, ResolverType> chartSourceConfigurationContainerSerializer;

    /* (not-Javadoc)
	 * BrowseResponseInfo
	 */

	private DefaultSerializerInterface<BrowseResponseInfo, EmitterType, ResolverType> browseResponseInfoSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<ConnectionPoolRecord, EmitterType, ResolverType> connectionPoolRecordSerializer;

	/**
	 * Looked up for the interface class rather than a concrete implementation, so every
	 * AnalyzerResultDescriptionInterface value goes through this one serializer.
	 */
	private DefaultSerializerInterface<AnalyzerResultDescriptionInterface, EmitterType, ResolverType> analyzerResultDescriptionSerializer;

    /**
     * Kept apart from analyzerResultDescriptionSerializer. This one is looked up for the concrete
     * JdbcAnalyzerResultDescriptor class, so values written by emitJdbcAnalyzerResultDescription
     * are read back by resolveJdbcAnalyzerResultDescription.
     */
	private DefaultSerializerInterface<JdbcAnalyzerResultDescriptor, EmitterType, ResolverType> jdbcAnalyzerResultDescriptorSerializer;
	private DefaultSerializerInterface<ClientLocationInterface, EmitterType, ResolverType> clientLocationSerializer;
	private DefaultSerializerInterface<EvalEvents, EmitterType, ResolverType> evalEventsSerializer;
	private DefaultSerializerInterface<VisitSummaryRecord, EmitterType, ResolverType> visitSummaryRecordSerializer;
	private DefaultSerializerInterface<UserActionSummaryRecord, EmitterType, ResolverType> userActionSummaryRecordSerializer;
	private DefaultSerializerInterface<PageRecord, EmitterType, ResolverType> pageRecordSerializer;
	private DefaultSerializerInterface<GetExplainPlanRequestInfo, EmitterType, ResolverType> getExplainPlanRequestInfoSerializer;

	/**
	 * Like the serializers above, these are only declared and assigned here. They stay null unless
	 * set by code outside these methods.
	 */
	private DefaultSerializerInterface<GetExplainPlanResponseInfo, EmitterType, ResolverType> getExplainPlanResponseInfoSerializer;
	private DefaultSerializerInterface<ExportTargetDetails, EmitterType, ResolverType> exportTargetDetailsSerializer;
	private DefaultSerializerInterface<ElasticsearchExportTargetDetails, EmitterType, ResolverType> elasticsearchExportTargetDetailsSerializer;
	private DefaultSerializerInterface<ExtendedPathIdentifier, EmitterType, ResolverType> extendedPathIdentifierSerializer;
	private DefaultSerializerInterface<ConnectionStatusResponse, EmitterType, ResolverType> connectionStatusResponseSerializer;
	private DefaultSerializerInterface<MetaMethod, EmitterType, ResolverType> metaMethodSerializer;

    /**
     * Sits among the infrastructure types but has its own serializer, with no shared state with
     * them.
     */
	private DefaultSerializerInterface<DbDetailsDataContainer, EmitterType, ResolverType> dbDetailsDataContainerSerializer;

	/**
	 * Unlike the default serializers, this one carries a Boolean and a MetricGroupFactory as extra
	 * type arguments besides the element type.
	 *
     * Takes one extra argument on each side, a Boolean history flag when writing and a
     * MetricGroupFactory when reading. That is why it comes from getSerializer rather than
     * getDefaultSerializer.
	 */
	private SerializerInterface<UniqueMeasureIdentifierInterface, UniqueMeasureIdentifierInterface, EmitterType, ResolverType, Boolean, MetricGroupFactory> uniqueMeasureIdentifierSerializer;
	private DefaultSerializerInterface<VisitSummaryLightRecord, EmitterType, ResolverType> visitSummaryLightRecordSerializer;
	private DefaultSerializerInterface<MobileWorkloadRecord, EmitterType, ResolverType> mobileWorkloadRecordSerializer;
	private DefaultSerializerInterface<TopXRecord, EmitterType, ResolverType> topXRecordSerializer;
	private DefaultSerializerInterface<PureModelAnalyzerRecord, EmitterType, ResolverType> pureModelAnalyzerRecordSerializer;
	private DefaultSerializerInterface<TierKey, EmitterType, ResolverType> tierKeySerializer;
	private DefaultSerializerInterface<MementoDiff, EmitterType, ResolverType> mementoDiffSerializer;
	private DefaultSerializerInterface<PermissionCheckResult, EmitterType, ResolverType> permissionCheckResultSerializer;
	private DefaultSerializerInterface<CategorizationRecord, EmitterType, ResolverType> categorizationRecordSerializer;

	/**
	 * The factory and version go to the parent. Every serializer fetched lazily later uses this
	 * same currentVersion, so one instance reads and writes exactly one format version.
	 */
	public ClientServerCachedSerializers(ClientServerSerializationFactory<EmitterType, ResolverType> factory, Version currentVersion) {
		super(factory, currentVersion);
	}

	/**
	 * Set current logged in user for filtering confidential data
	 * 
	 * @param info
	 *            the permissions of the current user
	 * @param confidentialStringTypes
	 *            the confidential string types; ignored if null
	 */
	public void setUserPermissionInfo(UserPermissionInfo info, Set<ConfidentialStringType> confidentialStringTypes) {
		// The check runs before any field is written, so a null info leaves both the cache flag
		// and the confidential types unchanged.
		Check.notNull(info, "UserPermissionInfo");
		// Caching is turned off for users without ReadConfidentialStrings and back on for users
		// with it. Each call therefore recomputes the flag from the given info rather than only
		// ever narrowing it.
		this.cacheEnabled = info.hasPermission(Permission.ReadConfidentialStrings);
		// A null set keeps whatever set an earlier call stored, so a user switch with null can
		// leave the previous user's types in place. Pass an empty set to clear them.
		if (confidentialStringTypes != null) {
			this.confidentialStringTypes = confidentialStringTypes;
		}
	}

	/**
	 * Sets the given {@link ReferenceManagerInterface} for this {@link ClientServerCachedSerializers}
	 * 
	 * @param referenceManager
	 *            the reference manager to use
	 */
	public void setReferenceManager(ReferenceManagerInterface referenceManager) {
		// A null argument is stored as is and clears any earlier reference manager.
		this.referenceManager = referenceManager;
	}

	/**
	 * Get reference manager for this {@link ClientServerCachedSerializers}
	 * 
	 * @return the reference manager, or null if none was set
	 */
	@Override
	public ReferenceManagerInterface getReferenceManager() {
		// Callers must handle null when setReferenceManager was never called or was given null.
		return this.referenceManager;
	}

	/**
	 * Serializes a dump objects information
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link DumpObjectInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitDumpObjectInfo(DataOutputInterface doi, DumpObjectInfo info) throws IOException {
		// The first call for this type, whether emit or resolve, creates the serializer. Later
		// calls in either direction reuse it, which keeps both sides on the same version.
		if (this.dumpObjectInfoSerializer == null) {
			this.dumpObjectInfoSerializer = this.factory
					.<DumpObjectInfo, EmitterType, ResolverType> getDefaultSerializer(DumpObjectInfo.class, this.currentVersion);
		}
		// Writing goes through the emitter held by the parent, while resolving goes through the
		// resolver, so the two directions can apply different cache state.
		this.dumpObjectInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Deserializes a {@link DumpObjectInfo} from a {@link DataInputInterface}
	 * 
	 * @param dii
	 *            the {@link DataInputInterface} to read from
	 * @return the new {@link DumpObjectInfo}
	 * @throws IOException
	 */
	@Override
	public DumpObjectInfo resolveDumpObjectInfo(DataInputInterface dii) throws IOException {
		// This shares the serializer with emitDumpObjectInfo, so whichever of the two runs first
		// fetches it.
		if (this.dumpObjectInfoSerializer == null) {
			this.dumpObjectInfoSerializer = this.factory
					.<DumpObjectInfo, EmitterType, ResolverType> getDefaultSerializer(DumpObjectInfo.class, this.currentVersion);
		}
		// Reading uses the resolver rather than the emitter, so the data must have been written by
		// a serializer of the same version.
		return this.dumpObjectInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Register a cache for this instance
	 * 
	 * @param metricGroupReferenceCache
	 *            the cache to register
	 * 
	 * @return true if the registration was successfull
	 */
	@Override
	public boolean registerCache(SerializationCache<?, ?, ?> metricGroupReferenceCache) {
		// The parent class gets the first chance to take the cache, so any cache type it handles
		// never reaches the switch below and is not stored in a field here. The parameter holds a
		// cache of any type, not only a metric group reference cache.
		if (super.registerCache(metricGroupReferenceCache)) {
			return true;
		}

		// The cache type alone decides which field receives the cache. Registering a second cache
		// of the same type replaces the first, and later lookups through that field use the newer
		// one.
		switch (metricGroupReferenceCache.getCacheType()) {
		case MetricGroupReferenceCache:
			// This cast is unchecked, so it depends on a cache that reports this type actually
			// holding MetricGroupReferenceInterface elements. A mismatch only shows up later as a
			// ClassCastException where the cache is used. The same applies to every case below.
			this.metricGroupReferenceCache = (SerializationCache<MetricGroupReferenceInterface, ?, ?>) metricGroupReferenceCache;
			return true;

		case MetricReferenceCache:
			this.metricReferenceCache = (SerializationCache<MetricReferenceInterface, ?, ?>) metricGroupReferenceCache;
			return true;

		case ChartSeriesCache:
			this.chartSeriesCache = (SerializationCache<ChartSeries, ?, ?>) metricGroupReferenceCache;
			return true;

		case MeasureReferenceCache:
			this.measureReferenceCache = (SerializationCache<MeasureReferenceInterface, ?, ?>) metricGroupReferenceCache;
			return true;

		case RuleConfigReferenceCache:
			this.ruleConfigReferenceCache = (SerializationCache<RuleConfigReference, ?, ?>) metricGroupReferenceCache;
			return true;

		case TransactionConfigReferenceCache:
			this.transactionConfigReferenceCache = (SerializationCache<TransactionConfigReference, ?, ?>) metricGroupReferenceCache;
			return true;

		case BaseRoleCache:
			this.baseRoleCache = (SerializationCache<BaseRole, ?, ?>) metricGroupReferenceCache;
			return true;

		case MasterMonitorConfigReferenceCache:
			this.masterMonitorRerferenceCache = (SerializationCache<MasterMonitorConfigReference, ?, ?>) metricGroupReferenceCache;
			return true;

		case ServerTaskReferenceCache:
			this.serverTaskScheduleReferenceCache = (SerializationCache<TaskScheduleReference, ?, ?>) metricGroupReferenceCache;
			return true;

		case UserGroupCache:
			this.userGroupCache = (SerializationCache<UserGroup, ?, ?>) metricGroupReferenceCache;
			return true;

		case SamplingMethodInfoCache:
			this.samplingMethodInfoCache = (SerializationCache<SamplingMethodInfo, ?, ?>) metricGroupReferenceCache;
			return true;

		case PathApiValueCache:
			this.pathApiValueCache = (SerializationCache<PathAPIValue, ?, ?>) metricGroupReferenceCache;
			return true;

		case IncidentDowntimeConfigReferenceCache:
			this.incidentDowntimeConfigReferenceCache = (SerializationCache<IncidentDowntimeConfigReference, ?, ?>) metricGroupReferenceCache;
			return true;

		case AgentBreakdownRecordCache:
			this.agentBreakdownRecordCache = (SerializationCache<AgentBreakdownRecord, ?, ?>) metricGroupReferenceCache;
			return true;

		// The TierKey cache is stored separately from tierKeySerializer; registering it does not
		// set up that serializer.
		case TierKeyCache:
			this.tierKeyCache = (SerializationCache<TierKey, ?, ?>) metricGroupReferenceCache;
			return true;

		// A type that neither the parent nor this class handles returns false and is not kept
		// anywhere, so the caller learns from the result whether the cache will be used.
		default:
			return false;
		}
	}

	/**
	 * Serializes a dump session info statically
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link DumpSessionInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitDumpMainInfoStatically(DataOutputInterface doi, DumpSessionInfo info) throws IOException {
		// This field is shared with both resolveDumpMainInfoStatically overloads, so all three use
		// one DumpSessionInfo serializer.
		if (this.dumpSessionInfoSerializer == null) {
			this.dumpSessionInfoSerializer = this.factory
					.<DumpSessionInfo, EmitterType, ResolverType> getDefaultSerializer(DumpSessionInfo.class, this.currentVersion);
		}
		this.dumpSessionInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Serializes a memory dump session info statically
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link MemoryDumpSessionInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitMemoryDumpMainInfoStatically(DataOutputInterface doi, MemoryDumpSessionInfo info) throws IOException {
		// This is shared with resolveMemoryDumpMainInfoStatically, so writing and reading a memory
		// dump session use the same serializer.
		if (this.memoryDumpSessionInfoSerializer == null) {
			this.memoryDumpSessionInfoSerializer = this.factory.<MemoryDumpSessionInfo, EmitterType, ResolverType> getDefaultSerializer(
					MemoryDumpSessionInfo.class, this.currentVersion);
		}
		this.memoryDumpSessionInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Serializes a sampling dump session info statically
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link SamplingDumpSessionInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitSamplingDumpMainInfoStatically(DataOutputInterface doi, SamplingDumpSessionInfo info) throws IOException {
		// This is shared with resolveSamplingDumpMainInfoStatically, so both directions use the
		// same version.
		if (this.samplingDumpSessionInfoSerializer == null) {
			this.samplingDumpSessionInfoSerializer = this.factory.<SamplingDumpSessionInfo, EmitterType, ResolverType> getDefaultSerializer(
					SamplingDumpSessionInfo.class, this.currentVersion);
		}
		this.samplingDumpSessionInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Serializes a thread dump session info statically
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link ThreadDumpSessionInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitThreadDumpMainInfoStatically(DataOutputInterface doi, ThreadDumpSessionInfo info) throws IOException {
		// This is shared with resolveThreadDumpMainInfoStatically, so both directions use the same
		// version.
		if (this.threadDumpSessionInfoSerializer == null) {
			this.threadDumpSessionInfoSerializer = this.factory.<ThreadDumpSessionInfo, EmitterType, ResolverType> getDefaultSerializer(
					ThreadDumpSessionInfo.class, this.currentVersion);
		}
		this.threadDumpSessionInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Serializes a visit session info statically
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link VisitSessionInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitVisitSessionInfoStatically(DataOutputInterface doi, VisitSessionInfo info) throws IOException {
		// This is shared with resolveVisitSessionInfoStatically, so both directions use the same
		// version.
		if (this.visitSessionInfoSerializer == null) {
			this.visitSessionInfoSerializer = this.factory.<VisitSessionInfo, EmitterType, ResolverType> getDefaultSerializer(
					VisitSessionInfo.class, this.currentVersion);
		}
		this.visitSessionInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Serializes a dump main id record
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param record
	 *            the {@link DumpMainIdRecord} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitDumpMainIdRecord(DataOutputInterface doi, DumpMainIdRecord record) throws IOException {
		// This is shared with resolveDumpMainIdRecord, so both directions use the same version.
		if (this.dumpMainIdRecordSerializer == null) {
			this.dumpMainIdRecordSerializer = this.factory.<DumpMainIdRecord, EmitterType, ResolverType> getDefaultSerializer(
					DumpMainIdRecord.class, this.currentVersion);
		}
		this.dumpMainIdRecordSerializer.serialize(record, doi, this.emitter);
	}

	/**
	 * Deserializes a dump session info statically
	 * 
	 * @param dii
	 *            the input to deserialize from
	 * @return the deserialized {@link DumpSessionInfo}
	 * @throws IOException
	 */
	@Override
	public DumpSessionInfo resolveDumpMainInfoStatically(DataInputInterface dii) throws IOException {
		// This overload returns a new DumpSessionInfo. The overload below fills one the caller
		// already has.
		if (this.dumpSessionInfoSerializer == null) {
			this.dumpSessionInfoSerializer = this.factory
					.<DumpSessionInfo, EmitterType, ResolverType> getDefaultSerializer(DumpSessionInfo.class, this.currentVersion);
		}
		return this.dumpSessionInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Deserializes a sampling dump session info statically
	 * 
	 * @param dii
	 *            the input to deserialize from
	 * @return the deserialized {@link SamplingDumpSessionInfo}
	 * @throws IOException
	 */
	@Override
	public SamplingDumpSessionInfo resolveSamplingDumpMainInfoStatically(DataInputInterface dii) throws IOException {
		if (this.samplingDumpSessionInfoSerializer == null) {
			this.samplingDumpSessionInfoSerializer = this.factory.<SamplingDumpSessionInfo, EmitterType, ResolverType> getDefaultSerializer(
					SamplingDumpSessionInfo.class, this.currentVersion);
		}
		return this.samplingDumpSessionInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Deserializes a thread dump session info statically
	 * 
	 * @param dii
	 *            the input to deserialize from
	 * @return the deserialized {@link ThreadDumpSessionInfo}
	 * @throws IOException
	 */
	@Override
	public ThreadDumpSessionInfo resolveThreadDumpMainInfoStatically(DataInputInterface dii) throws IOException {
		if (this.threadDumpSessionInfoSerializer == null) {
			this.threadDumpSessionInfoSerializer = this.factory.<ThreadDumpSessionInfo, EmitterType, ResolverType> getDefaultSerializer(
					ThreadDumpSessionInfo.class, this.currentVersion);
		}
		return this.threadDumpSessionInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Deserializes a visit session info statically
	 * 
	 * @param dii
	 *            the input to deserialize from
	 * @return the deserialized {@link VisitSessionInfo}
	 * @throws IOException
	 */
	@Override
	public VisitSessionInfo resolveVisitSessionInfoStatically(DataInputInterface dii) throws IOException {
		if (this.visitSessionInfoSerializer == null) {
			this.visitSessionInfoSerializer = this.factory.<VisitSessionInfo, EmitterType, ResolverType> getDefaultSerializer(
					VisitSessionInfo.class, this.currentVersion);
		}
		return this.visitSessionInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Deserializes a dump sesssion info statically to an existing {@link DumpSessionInfo}
	 * 
	 * @param dii
	 *            the input to deserialize from
	 * @param info
	 *            the {@link DumpSessionInfo} to fill
	 * @throws IOException
	 */
	@Override
	public void resolveDumpMainInfoStatically(DataInputInterface dii, DumpSessionInfo info) throws IOException {
		// The same serializer is used as for the returning overload, so both read the identical
		// field layout.
		if (this.dumpSessionInfoSerializer == null) {
			this.dumpSessionInfoSerializer = this.factory
					.<DumpSessionInfo, EmitterType, ResolverType> getDefaultSerializer(DumpSessionInfo.class, this.currentVersion);
		}
		// Fields are read into the given info instead of creating a new object. The caller owns
		// that object and sees it changed even if reading fails partway with an IOException.
		this.dumpSessionInfoSerializer.deserialize(info, dii, this.resolver);
	}

	/**
	 * Deserializes a memory dump session info statically
	 * 
	 * @param dii
	 *            the input to deserialize from
	 * @return the deserialized {@link MemoryDumpSessionInfo}
	 * @throws IOException
	 */
	@Override
	public MemoryDumpSessionInfo resolveMemoryDumpMainInfoStatically(DataInputInterface dii) throws IOException {
		if (this.memoryDumpSessionInfoSerializer == null) {
			this.memoryDumpSessionInfoSerializer = this.factory
					.<MemoryDumpSessionInfo, EmitterType, ResolverType> getDefaultSerializer(MemoryDumpSessionInfo.class, this.currentVersion);
		}
		return this.memoryDumpSessionInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Deserializes a {@link DumpMainIdRecord}
	 * 
	 * @param dii
	 *            the input to deserialize from
	 * @return the deserialized {@link DumpMainIdRecord}
	 * @throws IOException
	 */
	@Override
	public DumpMainIdRecord resolveDumpMainIdRecord(DataInputInterface dii) throws IOException {
		if (this.dumpMainIdRecordSerializer == null) {
			this.dumpMainIdRecordSerializer = this.factory
					.<DumpMainIdRecord, EmitterType, ResolverType> getDefaultSerializer(DumpMainIdRecord.class, this.currentVersion);
		}
		return this.dumpMainIdRecordSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Serializes a dump class information
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link DumpClassInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitDumpClassInfo(DataOutputInterface doi, DumpClassInfo info) throws IOException {
		// This is shared with resolveDumpClassInfo, so both directions use the same version.
		if (this.dumpClassInfoSerializer == null) {
			this.dumpClassInfoSerializer = this.factory
					.<DumpClassInfo, EmitterType, ResolverType> getDefaultSerializer(DumpClassInfo.class, this.currentVersion);
		}
		this.dumpClassInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Deserializes a {@link DumpClassInfo} from a {@link DataInputInterface}
	 * 
	 * @param dii
	 *            the {@link DataInputInterface} to read from
	 * @return the new {@link DumpClassInfo}
	 * @throws IOException
	 */
	@Override
	public DumpClassInfo resolveDumpClassInfo(DataInputInterface dii) throws IOException {
		if (this.dumpClassInfoSerializer == null) {
			this.dumpClassInfoSerializer = this.factory
					.<DumpClassInfo, EmitterType, ResolverType> getDefaultSerializer(DumpClassInfo.class, this.currentVersion);
		}
		return this.dumpClassInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Serializes an extended dump class information
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link ExtendedDumpClassInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitExtendedDumpClassInfo(DataOutputInterface doi, ExtendedDumpClassInfo info) throws IOException {
		// ExtendedDumpClassInfo has its own serializer, separate from DumpClassInfo, so the two
		// formats are fetched and versioned independently.
		if (this.extendedDumpClassInfoSerializer == null) {
			this.extendedDumpClassInfoSerializer = this.factory.<ExtendedDumpClassInfo, EmitterType, ResolverType> getDefaultSerializer(
					ExtendedDumpClassInfo.class, this.currentVersion);
		}
		this.extendedDumpClassInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Deserializes an {@link ExtendedDumpClassInfo} from a {@link DataInputInterface}
	 * 
	 * @param dii
	 *            the {@link DataInputInterface} to read from
	 * @return the new {@link ExtendedDumpClassInfo}
	 * @throws IOException
	 */
	@Override
	public ExtendedDumpClassInfo resolveExtendedDumpClassInfo(DataInputInterface dii) throws IOException {
		if (this.extendedDumpClassInfoSerializer == null) {
			this.extendedDumpClassInfoSerializer = this.factory.<ExtendedDumpClassInfo, EmitterType, ResolverType> getDefaultSerializer(
					ExtendedDumpClassInfo.class, this.currentVersion);
		}
		return this.extendedDumpClassInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Serializes a dump class compare infos information
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link DumpClassCompareInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitDumpClassCompareInfo(DataOutputInterface doi, DumpClassCompareInfo info) throws IOException {
		// This is shared with resolveDumpClassCompareInfo, so both directions use the same
		// version.
		if (this.dumpClassCompareInfoSerializer == null) {
			this.dumpClassCompareInfoSerializer = this.factory.<DumpClassCompareInfo, EmitterType, ResolverType> getDefaultSerializer(
					DumpClassCompareInfo.class, this.currentVersion);
		}
		this.dumpClassCompareInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Deserializes a {@link DumpClassCompareInfo} from a {@link DataInputInterface}
	 * 
	 * @param dii
	 *            the {@link DataInputInterface} to read from
	 * @return the new {@link DumpClassCompareInfo}
	 * @throws IOException
	 */
	@Override
	public DumpClassCompareInfo resolveDumpClassCompareInfo(DataInputInterface dii) throws IOException {
		if (this.dumpClassCompareInfoSerializer == null) {
			this.dumpClassCompareInfoSerializer = this.factory.<DumpClassCompareInfo, EmitterType, ResolverType> getDefaultSerializer(
					DumpClassCompareInfo.class, this.currentVersion);
		}
		return this.dumpClassCompareInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Serializes a dump weak reference information
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link DumpWeakRefInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitDumpWeakRefInfo(DataOutputInterface doi, DumpWeakRefInfo info) throws IOException {
		// This is shared with resolveDumpWeakRefInfo, so both directions use the same version.
		if (this.dumpWeakRefInfoSerializer == null) {
			this.dumpWeakRefInfoSerializer = this.factory
					.<DumpWeakRefInfo, EmitterType, ResolverType> getDefaultSerializer(DumpWeakRefInfo.class, this.currentVersion);
		}
		this.dumpWeakRefInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Deserializes a {@link DumpWeakRefInfo} from a {@link DataInputInterface}
	 * 
	 * @param dii
	 *            the {@link DataInputInterface} to read from
	 * @return the new {@link DumpWeakRefInfo}
	 * @throws IOException
	 */
	@Override
	public DumpWeakRefInfo resolveDumpWeakRefInfo(DataInputInterface dii) throws IOException {

		if (this.dumpWeakRefInfoSerializer == null) {
			this.dumpWeakRefInfoSerializer = this.factory
					.<DumpWeakRefInfo, EmitterType, ResolverType> getDefaultSerializer(DumpWeakRefInfo.class, this.currentVersion);
		}
		return this.dumpWeakRefInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Serializes a thred information
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link ThreadInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitThreadInfo(DataOutputInterface doi, ThreadInfo info) throws IOException {
		// This is shared with resolveThreadInfo, so both directions use the same version.
		if (this.threadInfoSerializer == null) {
			this.threadInfoSerializer = this.factory.<ThreadInfo, EmitterType, ResolverType> getDefaultSerializer(ThreadInfo.class,
					this.currentVersion);
		}
		this.threadInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Serializes a simple thred monitor information
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link SimpleThreadMonitorInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitSimpleThreadMonitorInfo(DataOutputInterface doi, SimpleThreadMonitorInfo info) throws IOException {
		// This is shared with resolveSimpleThreadMonitorInfo, so both directions use the same
		// version.
		if (this.simpleThreadMonitorInfoSerializer == null) {
			this.simpleThreadMonitorInfoSerializer = this.factory.<SimpleThreadMonitorInfo, EmitterType, ResolverType> getDefaultSerializer(
					SimpleThreadMonitorInfo.class, this.currentVersion);
		}
		this.simpleThreadMonitorInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Serializes a thread compare info
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param info
	 *            the {@link ThreadCompareInfo} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitThreadCompareInfo(DataOutputInterface doi, ThreadCompareInfo info) throws IOException {
		// This is shared with resolveThreadCompareInfo, so both directions use the same version.
		if (this.threadCompareInfoSerializer == null) {
			this.threadCompareInfoSerializer = this.factory.<ThreadCompareInfo, EmitterType, ResolverType> getDefaultSerializer(
					ThreadCompareInfo.class, this.currentVersion);
		}
		this.threadCompareInfoSerializer.serialize(info, doi, this.emitter);
	}

	/**
	 * Serializes a thread dump content filter
	 * 
	 * @param doi
	 *            the output to serialize to
	 * @param filter
	 *            the {@link ThreadDumpContentFilter} to serialize
	 * @throws IOException
	 */
	@Override
	public void emitThreadDumpContentFilter(DataOutputInterface doi, ThreadDumpContentFilter filter) throws IOException {
		// This is shared with resolveThreadDumpContentFilter, so both directions use the same
		// version.
		if (this.threadDumpContentFilterSerializer == null) {
			this.threadDumpContentFilterSerializer = this.factory.<ThreadDumpContentFilter, EmitterType, ResolverType> getDefaultSerializer(
					ThreadDumpContentFilter.class, this.currentVersion);
		}
		this.threadDumpContentFilterSerializer.serialize(filter, doi, this.emitter);
	}

	/**
	 * Deserializes a {@link ThreadInfo} from a {@link DataInputInterface}
	 * 
	 * @param dii
	 *            the {@link DataInputInterface} to read from
	 * @return the new {@link ThreadInfo}
	 * @throws IOException
	 */
	@Override
	public ThreadInfo resolveThreadInfo(DataInputInterface dii) throws IOException {

		if (this.threadInfoSerializer == null) {
			this.threadInfoSerializer = this.factory.<ThreadInfo, EmitterType, ResolverType> getDefaultSerializer(ThreadInfo.class,
					this.currentVersion);
		}
		return this.threadInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Deserializes a {@link SimpleThreadMonitorInfo} from a {@link DataInputInterface}
	 * 
	 * @param dii
	 *            the {@link DataInputInterface} to read from
	 * @return the new {@link SimpleThreadMonitorInfo}
	 * @throws IOException
	 */
	@Override
	public SimpleThreadMonitorInfo resolveSimpleThreadMonitorInfo(DataInputInterface dii) throws IOException {

		if (this.simpleThreadMonitorInfoSerializer == null) {
			this.simpleThreadMonitorInfoSerializer = this.factory.<SimpleThreadMonitorInfo, EmitterType, ResolverType> getDefaultSerializer(
					SimpleThreadMonitorInfo.class, this.currentVersion);
		}
		return this.simpleThreadMonitorInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Deserializes a {@link ThreadCompareInfo} from a {@link DataInputInterface}
	 * 
	 * @param dii
	 *            the {@link DataInputInterface} to read from
	 * @return the new {@link ThreadCompareInfo}
	 * @throws IOException
	 */
	@Override
	public ThreadCompareInfo resolveThreadCompareInfo(DataInputInterface dii) throws IOException {

		if (this.threadCompareInfoSerializer == null) {
			this.threadCompareInfoSerializer = this.factory.<ThreadCompareInfo, EmitterType, ResolverType> getDefaultSerializer(
					ThreadCompareInfo.class, this.currentVersion);
		}
		return this.threadCompareInfoSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Deserializes a {@link ThreadDumpContentFilter} from a {@link DataInputInterface}
	 * 
	 * @param dii
	 *            the {@link DataInputInterface} to read from
	 * @return the new {@link ThreadDumpContentFilter}
	 * @throws IOException
	 */
	@Override
	public ThreadDumpContentFilter resolveThreadDumpContentFilter(DataInputInterface dii) throws IOException {

		if (this.threadDumpContentFilterSerializer == null) {
			this.threadDumpContentFilterSerializer = this.factory.<ThreadDumpContentFilter, EmitterType, ResolverType> getDefaultSerializer(
					ThreadDumpContentFilter.class, this.currentVersion);
		}
		return this.threadDumpContentFilterSerializer.deserialize(dii, this.resolver);
	}
	// CACHE ITEMS END
	
	@Override
	public void emitSample( DataOutputInterface doi, GroupThreadSample sample ) throws IOException {
		// Every serializer field starts null and is fetched from the factory on first use.
		// Whichever emit or resolve method runs first fetches it, using the value of
		// currentVersion at that moment. From then on both directions share that one instance, so
		// data written and read through this object uses a single format version. Nothing in this
		// class sets a field back to null, so a later change to currentVersion does not reach a
		// serializer that was already fetched. The null check and the assignment are not atomic,
		// which is one reason the class is meant for one thread at a time.
		if ( groupThreadSampleSerializer == null ) {
			groupThreadSampleSerializer = factory.getDefaultSerializer( GroupThreadSample.class, currentVersion );
		}
		// Written in full on each call; no cache is kept between samples.
		groupThreadSampleSerializer.serialize( sample, doi, emitter );
	}
	
	@Override
	public void emitSamplingMethodInfo( DataOutputInterface doi, SamplingMethodInfo info ) throws IOException {
		if ( samplingMethodInfoSerializer == null ) {
			samplingMethodInfoSerializer = factory.getDefaultSerializer( SamplingMethodInfo.class, currentVersion );
		}
		// Unlike most types here, SamplingMethodInfo goes through emitCachedObject with
		// samplingMethodInfoCache. What is written therefore depends on the cache state as well as
		// on info. The reading side must use resolveSamplingMethodInfo, with a cache that has seen
		// the same objects in the same order. Writing some of these objects through another path
		// for the same stream would put the two caches out of step.
		emitCachedObject( info, samplingMethodInfoSerializer, samplingMethodInfoCache, emitter, doi );
	}
	
	@Override
	public GroupThreadSample resolveSample( DataInputInterface dii ) throws IOException {
		// Same first-use fetch as in emitSample. Either direction may be the one that creates the
		// serializer.
		if ( groupThreadSampleSerializer == null ) {
			groupThreadSampleSerializer = factory.getDefaultSerializer( GroupThreadSample.class, currentVersion );
		}
		return groupThreadSampleSerializer.deserialize( dii, resolver );
	}
	
	@Override
	public SamplingMethodInfo resolveSamplingMethodInfo( DataInputInterface dii ) throws IOException {
		if ( samplingMethodInfoSerializer == null ) {
			samplingMethodInfoSerializer = factory.getDefaultSerializer( SamplingMethodInfo.class, currentVersion );
		}
		// Cached counterpart of emitSamplingMethodInfo. It reads through the same cache field, so
		// objects must be resolved in the order they were emitted.
		return resolveCachedObject( samplingMethodInfoSerializer, samplingMethodInfoCache, resolver, dii );
	}
	
	@Override
	public void emitSamplingTaskParams( DataOutputInterface doi, SamplingTaskParams params ) throws IOException {
		if ( samplingTaskParamsSerializer == null ) {
			samplingTaskParamsSerializer = factory.getDefaultSerializer( SamplingTaskParams.class, currentVersion );
		}
		samplingTaskParamsSerializer.serialize( params, doi, emitter );
	}
	
	@Override
	public SimpleMethodSample resolveSimpleMethodSample( DataInputInterface dii ) throws IOException {
		if ( simpleMethodSampleSerializer == null ) {
			simpleMethodSampleSerializer = factory.getDefaultSerializer( SimpleMethodSample.class, currentVersion );
		}
		return simpleMethodSampleSerializer.deserialize( dii, resolver );
	}
	
	@Override
	public void emitSimpleMethodSample( DataOutputInterface doi, SimpleMethodSample sample ) throws IOException {
		if ( simpleMethodSampleSerializer == null ) {
			simpleMethodSampleSerializer = factory.getDefaultSerializer( SimpleMethodSample.class, currentVersion );
		}
		simpleMethodSampleSerializer.serialize( sample, doi, emitter );
	}
	
	@Override
	public void emitIncidentDowntimeTaskParams( DataOutputInterface doi, IncidentDowntimeTaskParams params ) throws IOException {
		if ( incidentDowntimeTaskParamsSerializer == null ) {
			incidentDowntimeTaskParamsSerializer = factory.getDefaultSerializer( IncidentDowntimeTaskParams.class, currentVersion );
		}
		incidentDowntimeTaskParamsSerializer.serialize( params, doi, emitter );
	}
	
	@Override
	public IncidentDowntimeTaskParams resolveIncidentDowntimeTaskParams( DataInputInterface dii ) throws IOException {
		if ( incidentDowntimeTaskParamsSerializer == null ) {
			incidentDowntimeTaskParamsSerializer = factory.getDefaultSerializer( IncidentDowntimeTaskParams.class, currentVersion );
		}
		return incidentDowntimeTaskParamsSerializer.deserialize( dii, resolver );
	}
	
	@Override
	public SamplingTaskParams resolveSamplingTaskParams( DataInputInterface dii ) throws IOException {
		if ( samplingTaskParamsSerializer == null ) {
			samplingTaskParamsSerializer = factory.getDefaultSerializer( SamplingTaskParams.class, currentVersion );
		}
		return samplingTaskParamsSerializer.deserialize( dii, resolver );
	}
	
	@Override
	public void emitSamplingContentFilter( DataOutputInterface doi, SamplingContentFilter filter ) throws IOException {
		if ( samplingContentFilterSerializer == null ) {
			samplingContentFilterSerializer = factory.getDefaultSerializer( SamplingContentFilter.class, currentVersion );
		}
		samplingContentFilterSerializer.serialize( filter, doi, emitter );
	}
	
	@Override
	public SamplingContentFilter resolveSamplingContentFilter( DataInputInterface dii ) throws IOException {
		if ( samplingContentFilterSerializer == null ) {
			samplingContentFilterSerializer = factory.getDefaultSerializer( SamplingContentFilter.class, currentVersion );
		}
		return samplingContentFilterSerializer.deserialize( dii, resolver );
	}
	
	@Override
	public void emitAnalyzerParameters( DataOutputInterface doi, AnalyzerParameters parameters ) throws IOException {
		if ( analyzerParametersSerializer == null ) {
			analyzerParametersSerializer = factory.getDefaultSerializer( AnalyzerParameters.class, currentVersion );
		}
		analyzerParametersSerializer.serialize( parameters, doi, emitter );
	}
	
	@Override
	public AnalyzerParameters resolveAnalyzerParameters( DataInputInterface dii ) throws IOException {
		if ( analyzerParametersSerializer == null ) {
			analyzerParametersSerializer = factory.getDefaultSerializer( AnalyzerParameters.class, currentVersion );
		}
		return analyzerParametersSerializer.deserialize( dii, resolver );
	}
	
	@Override
	public void emitAnalyzerResult( DataOutputInterface doi, AnalyzerResultInterface ari ) throws IOException {
		if ( analyzerResultSerializer == null ) {
			// Analyzer results use the general serializer lookup, not the default one, because of
			// the extra context and provider types. Emitting passes AbstractSerializer.NO_CONTEXT
			// and needs no provider.
			analyzerResultSerializer = factory.getSerializer( //
					AnalyzerResultInterface.class, AnalyzerResultInterface.class, currentVersion, NoContext.class, AnalyzerResultRecordProvider.class );
		}
		analyzerResultSerializer.serialize( ari, doi, emitter, AbstractSerializer.NO_CONTEXT );
	}
	
	@Override
	public AnalyzerResultInterface resolveAnalyzerResult( DataInputInterface dii, AnalyzerResultRecordProvider provider ) throws IOException {
		if ( analyzerResultSerializer == null ) {
			analyzerResultSerializer = factory.getSerializer( //
					AnalyzerResultInterface.class, AnalyzerResultInterface.class, currentVersion, NoContext.class, AnalyzerResultRecordProvider.class );
		}
		// The provider comes from the caller on every call and is only handed to the serializer;
		// this class does not keep it.
		return analyzerResultSerializer.deserialize( dii, resolver, provider );
	}
	
	@Override
	public void emitAnalyzerResultRecord( DataOutputInterface doi, AnalyzerResultRecordInterface arri ) throws IOException {
		if ( analyzerResultRecordSerializer == null ) {
			// Same lookup as for analyzerResultSerializer, but for single records; it is a
			// separate field with its own first-use fetch.
			analyzerResultRecordSerializer = factory.getSerializer( //
					AnalyzerResultRecordInterface.class, AnalyzerResultRecordInterface.class, currentVersion,
					NoContext.class, AnalyzerResultRecordProvider.class );
		}
		analyzerResultRecordSerializer.serialize( arri, doi, emitter, AbstractSerializer.NO_CONTEXT );
	}
	
	@Override
	public AnalyzerResultRecordInterface resolveAnalyzerResultRecord( DataInputInterface dii, AnalyzerResultRecordProvider provider )
			throws IOException {
		if ( analyzerResultRecordSerializer == null ) {
			analyzerResultRecordSerializer = factory.getSerializer( //
					AnalyzerResultRecordInterface.class, AnalyzerResultRecordInterface.class, currentVersion,
					NoContext.class, AnalyzerResultRecordProvider.class );
		}
		return analyzerResultRecordSerializer.deserialize( dii, resolver, provider );
	}

	@Override
	public void emitExtensionBaseRecordStatically( DataOutputInterface doi, ExtensionBaseRecord record ) throws IOException {
		if ( extensionBaseRecordSerializer == null ) {
			// The "Statically" pair for ExtensionBaseRecord: emit writes the record, and resolve
			// fills an instance the caller already owns instead of returning one.
			extensionBaseRecordSerializer = factory.getBaseRecordBasedSerializer( ExtensionBaseRecord.class, currentVersion );
		}
		extensionBaseRecordSerializer.serialize( record, doi, emitter );
	}
	
	@Override
	public void resolveExtensionBaseRecordStatically( DataInputInterface dii, ExtensionBaseRecord record, MemoryManagerInterface mmi )
			throws IOException {
		if ( extensionBaseRecordSerializer == null ) {
			extensionBaseRecordSerializer = factory.getBaseRecordBasedSerializer( ExtensionBaseRecord.class, currentVersion );
		}
		// Fills record in place using mmi. The caller keeps ownership of the instance, and nothing
		// is returned.
		extensionBaseRecordSerializer.deserialize( record, dii, resolver, mmi );
	}
	
	@Override
	public void emitBaseRecordStatically( DataOutputInterface doi, BaseRecord record ) throws IOException {
		if ( baseRecordSerializer == null ) {
			baseRecordSerializer = factory.getBaseRecordBasedSerializer( BaseRecord.class, currentVersion );
		}
		baseRecordSerializer.serialize( record, doi, emitter );
	}
	
	@Override
	public void resolveBaseRecordStatically( DataInputInterface dii, BaseRecord record, MemoryManagerInterface mmi ) throws IOException {
		if ( baseRecordSerializer == null ) {
			baseRecordSerializer = factory.getBaseRecordBasedSerializer( BaseRecord.class, currentVersion );
		}
		// In-place read for BaseRecord, sharing baseRecordSerializer with
		// emitBaseRecordStatically.
		baseRecordSerializer.deserialize( record, dii, resolver, mmi );
	}

	@Override
	public void emitApiRecord( DataOutputInterface doi, ApiRecord record ) throws IOException {
		if ( apiRecordSerializer == null ) {
			apiRecordSerializer = factory.getBaseRecordBasedSerializer( ApiRecord.class, currentVersion );
		}
		apiRecordSerializer.serialize( record, doi, emitter );
	}

	@Override
	public void emitAgentBreakdownRecord( DataOutputInterface doi, AgentBreakdownRecord record ) throws IOException {
		if ( agentBreakdownRecordSerializer == null ) {
			agentBreakdownRecordSerializer = factory.getBaseRecordBasedSerializer( AgentBreakdownRecord.class, currentVersion );
		}
		// Cached path, as for SamplingMethodInfo, using agentBreakdownRecordCache. The trailing
		// null sits in the position where resolveAgentBreakdownRecord passes its memory manager;
		// writing has none to give.
		emitCachedObject( record, agentBreakdownRecordSerializer, agentBreakdownRecordCache, emitter, doi, null );
	}
	
	@Override
	public void emitAgentGroupBreakdownRecord( DataOutputInterface doi, AgentGroupBreakdownRecord record ) throws IOException {
		if(agentGroupBreakdownRecordSerializer == null) {
			agentGroupBreakdownRecordSerializer = factory.getBaseRecordBasedSerializer( AgentGroupBreakdownRecord .class, currentVersion);
		}
		// AgentGroupBreakdownRecord is not cached, so each record is written in full.
		// resolveAgentGroupBreakdownRecord reads it back the same way. Switching only one side to
		// a cache would break the pairing.
		agentGroupBreakdownRecordSerializer.serialize( record, doi, emitter );
	}
	
	@Override
	public void emitErrorDetectionRecord( DataOutputInterface doi, ErrorDetectionRecord record ) throws IOException {
		if ( errorDetectionRecordSerializer == null ) {
			errorDetectionRecordSerializer = factory.getBaseRecordBasedSerializer( ErrorDetectionRecord.class, currentVersion );
		}
		errorDetectionRecordSerializer.serialize( record, doi, emitter );
	}

	@Override
	public void emitErrorDetectionDetailsRecord( DataOutputInterface doi, ErrorDetectionDetailsRecord record ) throws IOException {
		if ( errorDetectionDetailsRecordSerializer == null ) {
			errorDetectionDetailsRecordSerializer = factory.getBaseRecordBasedSerializer( ErrorDetectionDetailsRecord.class, currentVersion );
		}
		errorDetectionDetailsRecordSerializer.serialize( record, doi, emitter );
	}

	@Override
	public void emitHotspotRecord( DataOutputInterface doi, HotspotRecord record ) throws IOException {
		if ( hotspotRecordSerializer == null ) {
			hotspotRecordSerializer = factory.getBaseRecordBasedSerializer( HotspotRecord.class, currentVersion );
		}
		hotspotRecordSerializer.serialize( record, doi, emitter );
	}
	
	@Override
	public void emitMethodHotspotsRecord( DataOutputInterface doi, MethodHotspotsRecord record ) throws IOException {
		if ( methodHotspotsRecordSerializer == null ) {
			methodHotspotsRecordSerializer = factory.getBaseRecordBasedSerializer( MethodHotspotsRecord.class, currentVersion );
		}
		methodHotspotsRecordSerializer.serialize( record, doi, emitter );
	}
	
	@Override
	public void emitMethodHotspotsDetailsRecord( DataOutputInterface doi, MethodHotspotsDetailRecord record ) throws IOException {
		if ( methodHotspotsDetailRecordSerializer == null ) {
			methodHotspotsDetailRecordSerializer = factory.getBaseRecordBasedSerializer( MethodHotspotsDetailRecord.class, currentVersion );
		}
		methodHotspotsDetailRecordSerializer.serialize( record, doi, emitter );
	}
	
	@Override
	public void emitDatabaseStatementsRecord( DataOutputInterface doi, DatabaseStatementsTreeRecord record ) throws IOException {
		if ( databaseStatementsTreeRecordSerializer == null ) {
			databaseStatementsTreeRecordSerializer = factory.getBaseRecordBasedSerializer( DatabaseStatementsTreeRecord.class, currentVersion );
		}
		databaseStatementsTreeRecordSerializer.serialize( record, doi, emitter );
	}
	
	@Override
	public ApiRecord resolveApiRecord( DataInputInterface dii, MemoryManagerInterface mmi ) throws IOException {
		if ( apiRecordSerializer == null ) {
			apiRecordSerializer = factory.getBaseRecordBasedSerializer( ApiRecord.class, currentVersion );
		}
		// Reads for base records take a MemoryManagerInterface that is passed on to the
		// serializer. The matching emit methods take none.
		return apiRecordSerializer.deserialize( dii, resolver, mmi );
	}
	
	@Override
	public AgentBreakdownRecord resolveAgentBreakdownRecord( DataInputInterface dii, MemoryManagerInterface mmi ) throws IOException {
		if ( agentBreakdownRecordSerializer == null ) {
			agentBreakdownRecordSerializer = factory.getBaseRecordBasedSerializer( AgentBreakdownRecord.class, currentVersion );
		}
		// Cached read matching emitAgentBreakdownRecord. Records must be resolved in emit order so
		// this cache stays in step with the writer's. mmi is passed through to the cache read.
		return resolveCachedObject( agentBreakdownRecordSerializer, agentBreakdownRecordCache, resolver, dii, mmi );
	}
	
	@Override
	public AgentGroupBreakdownRecord resolveAgentGroupBreakdownRecord( DataInputInterface dii, MemoryManagerInterface mmi ) throws IOException {
		if(agentGroupBreakdownRecordSerializer == null) {
			agentGroupBreakdownRecordSerializer  = factory.getBaseRecordBasedSerializer( AgentGroupBreakdownRecord .class, currentVersion );
		}
		return agentGroupBreakdownRecordSerializer.deserialize( dii, resolver, mmi );
	}
	
	@Override
	public ErrorDetectionRecord resolveErrorDetectionRecord( DataInputInterface dii, MemoryManagerInterface mmi ) throws IOException {
		if ( errorDetectionRecordSerializer == null ) {
			errorDetectionRecordSerializer = factory.getBaseRecordBasedSerializer( ErrorDetectionRecord.class, currentVersion );
		}
		return errorDetectionRecordSerializer.deserialize( dii, resolver, mmi );
	}

	@Override
	public ErrorDetectionDetailsRecord resolveErrorDetectionDetailsRecord( DataInputInterface dii, MemoryManagerInterface mmi )
			throws IOException {
		if ( errorDetectionDetailsRecordSerializer == null ) {
			errorDetectionDetailsRecordSerializer = factory.getBaseRecordBasedSerializer( ErrorDetectionDetailsRecord.class, currentVersion );
		}
		return errorDetectionDetailsRecordSerializer.deserialize( dii, resolver, mmi );
	}
	
	@Override
	public void resolveErrorDetectionRecordStatically( ErrorDetectionRecord record, DataInputInterface dii, MemoryManagerInterface mmi )
			throws IOException {
		if ( errorDetectionRecordSerializer == null ) {
			errorDetectionRecordSerializer = factory.getBaseRecordBasedSerializer( ErrorDetectionRecord.class, currentVersion );
		}
		// In-place variant of resolveErrorDetectionRecord, sharing errorDetectionRecordSerializer
		// with it and with emitErrorDetectionRecord. Its parameters put the record before the
		// input, unlike the other "Statically" methods.
		errorDetectionRecordSerializer.deserialize( record, dii, resolver, mmi );
	}
	
	@Override
	public HotspotRecord resolveHotspotRecord( DataInputInterface dii, MemoryManagerInterface mmi ) throws IOException {
		if ( hotspotRecordSerializer == null ) {
			hotspotRecordSerializer = factory.getBaseRecordBasedSerializer( HotspotRecord.class, currentVersion );
		}
		return hotspotRecordSerializer.deserialize( dii, resolver, mmi );
	}
	
	@Override
	public MethodHotspotsRecord resolveMethodHotspotsRecord( DataInputInterface dii, MemoryManagerInterface mmi ) throws IOException {
		if ( methodHotspotsRecordSerializer == null ) {
			methodHotspotsRecordSerializer = factory.getBaseRecordBasedSerializer( MethodHotspotsRecord.class, currentVersion );
		}
		return methodHotspotsRecordSerializer.deserialize( dii, resolver, mmi );
	}
	
	@Override
	public MethodHotspotsDetailRecord resolveMethodHotspotsDetailsRecord( DataInputInterface dii, MemoryManagerInterface mmi ) throws IOException {
		if ( methodHotspotsDetailRecordSerializer == null ) {
			methodHotspotsDetailRecordSerializer = factory.getBaseRecordBasedSerializer( MethodHotspotsDetailRecord.class, currentVersion );
		}
		return methodHotspotsDetailRecordSerializer.deserialize( dii, resolver, mmi );
	}

	@Override
	public void emitPathInfo( DataOutputInterface doi, PathInfoInterface pii ) throws IOException {
		if ( pathInfoSerializer == null ) {
			// One serializer, looked up for PathInfoInterface, serves emitPathInfo and both
			// resolvePathInfo overloads.
			pathInfoSerializer = factory.getDefaultSerializer( PathInfoInterface.class, currentVersion );
		}
		pathInfoSerializer.serialize( pii, doi, emitter );
	}
	
	@Override
	public PathInfoInterface resolvePathInfo( DataInputInterface dii ) throws IOException {
		if ( pathInfoSerializer == null ) {
			pathInfoSerializer = factory.getDefaultSerializer( PathInfoInterface.class, currentVersion );
		}
		return pathInfoSerializer.deserialize( dii, resolver );
	}
	
	@Override
	public void resolvePathInfo( DataInputInterface dii, AnalyzerResultRecordInterface arri ) throws IOException {
		if ( pathInfoSerializer == null ) {
			pathInfoSerializer = factory.getDefaultSerializer( PathInfoInterface.class, currentVersion );
		}
		// This overload fills arri in place instead of creating a new object. arri must therefore
		// be a PathInfo. Any other implementation of AnalyzerResultRecordInterface fails the cast
		// with a ClassCastException before anything is read from dii.
		pathInfoSerializer.deserialize( (PathInfo) arri, dii, resolver );
	}

	@Override
	public void emitAggregatedPathInfo( DataOutputInterface doi, AggregatedPathInfo info ) throws IOException {
		if ( aggregatedPathInfoSerializer == null ) {
			aggregatedPathInfoSerializer = factory.getDefaultSerializer( AggregatedPathInfo.class, currentVersion );
		}
		aggregatedPathInfoSerializer.serialize( info, doi, emitter );
	}
	
	@Override
	public AggregatedPathInfo resolveAggregatedPathInfo( DataInputInterface dii ) throws IOException {
		if ( aggregatedPathInfoSerializer == null ) {
			aggregatedPathInfoSerializer = factory.getDefaultSerializer( AggregatedPathInfo.class, currentVersion );
		}
		return aggregatedPathInfoSerializer.deserialize( dii, resolver );
	}

	@Override
	public void emitJMSRecord( DataOutputInterface doi, JMSRecord record ) throws IOException {
		if ( jmsRecordSerializer == null ) {
			jmsRecordSerializer = factory.getBaseRecordBasedSerializer( JMSRecord.class, currentVersion );
		}
		jmsRecordSerializer.serialize( record, doi, emitter );
	}
	
	@Override
	public JMSRecord resolveJMSRecord( DataInputInterface dii, MemoryManagerInterface mmi ) throws IOException {
		if ( jmsRecordSerializer == null ) {
			jmsRecordSerializer = factory.getBaseRecordBasedSerializer( JMSRecord.class, currentVersion );
		}
		return jmsRecordSerializer.deserialize( dii, resolver, mmi );
	}

	@Override
	public void emitJMSMessageTypeRecord(final DataOutputInterface out, final JMSMessageTypeRecord jmsMTRecord) throws IOException {
		// Fetched on first use rather than up front. If the factory returns null, the field stays
		// null and serialize throws NullPointerException; the next call then asks the factory
		// again.
		if (this.jmsMessageTypeRecordSerializer == null) {
			this.jmsMessageTypeRecordSerializer = this.factory.getBaseRecordBasedSerializer(JMSMessageTypeRecord.class, this.currentVersion);
		}

		// The field is assigned before serialize runs. An IOException from writing propagates to
		// the caller, but the serializer stays cached for later calls. Nested values go through
		// this.emitter, which the base class holds.
		this.jmsMessageTypeRecordSerializer.serialize(jmsMTRecord, out, this.emitter);
	}

	@Override
	public JMSMessageTypeRecord resolveJMSMessageTypeRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		// This is the same check as on the emit side. A reader that resolves before anything is
		// emitted fetches the serializer here, and emitJMSMessageTypeRecord then reuses it.
		if (this.jmsMessageTypeRecordSerializer == null) {
			this.jmsMessageTypeRecordSerializer = this.factory.getBaseRecordBasedSerializer(JMSMessageTypeRecord.class, this.currentVersion);
		}

		// The memory manager is passed straight to the serializer; this method neither checks it
		// for null nor keeps it.
		return this.jmsMessageTypeRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitDatabaseRecord(final DataOutputInterface out, final DatabaseRecord databaseRecord) throws IOException {
		if (this.databaseRecordSerializer == null) {
			this.databaseRecordSerializer = this.factory.getBaseRecordBasedSerializer(DatabaseRecord.class, this.currentVersion);
		}

		this.databaseRecordSerializer.serialize(databaseRecord, out, this.emitter);
	}

	@Override
	public DatabaseRecord resolveDatabaseRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.databaseRecordSerializer == null) {
			this.databaseRecordSerializer = this.factory.getBaseRecordBasedSerializer(DatabaseRecord.class, this.currentVersion);
		}

		return this.databaseRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitConnectionPoolRecord(final DataOutputInterface out, final ConnectionPoolRecord connectionPoolRecord)
			throws IOException {
		// Uses the same lazy rule as the other record types. The serializer is bound to the
		// version current at the first emit or resolve of a ConnectionPoolRecord.
		if (this.connectionPoolRecordSerializer == null) {
			this.connectionPoolRecordSerializer = this.factory.getBaseRecordBasedSerializer(ConnectionPoolRecord.class,
					this.currentVersion);
		}

		this.connectionPoolRecordSerializer.serialize(connectionPoolRecord, out, this.emitter);
	}

	@Override
	public ConnectionPoolRecord resolveConnectionPoolRecord(final DataInputInterface doi, final MemoryManagerInterface mmi)
			throws IOException {
		// Shares connectionPoolRecordSerializer with the emit method above, so both directions use
		// one serializer instance.
		if (this.connectionPoolRecordSerializer == null) {
			this.connectionPoolRecordSerializer = this.factory.getBaseRecordBasedSerializer(ConnectionPoolRecord.class,
					this.currentVersion);
		}

		return this.connectionPoolRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitGUIControlRecord(final DataOutputInterface out, final GUIControlRecord guiControl) throws IOException {
		if (this.guiControlRecordSerializer == null) {
			this.guiControlRecordSerializer = this.factory.getBaseRecordBasedSerializer(GUIControlRecord.class, this.currentVersion);
		}

		this.guiControlRecordSerializer.serialize(guiControl, out, this.emitter);
	}

	@Override
	public GUIControlRecord resolveGUIControlRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.guiControlRecordSerializer == null) {
			this.guiControlRecordSerializer = this.factory.getBaseRecordBasedSerializer(GUIControlRecord.class, this.currentVersion);
		}

		return this.guiControlRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitWebrequestRecord(final DataOutputInterface out, final WebrequestRecord request) throws IOException {
		if (this.webrequestRecordSerializer == null) {
			this.webrequestRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebrequestRecord.class, this.currentVersion);
		}

		this.webrequestRecordSerializer.serialize(request, out, this.emitter);
	}

	@Override
	public WebrequestRecord resolveWebrequestRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.webrequestRecordSerializer == null) {
			this.webrequestRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebrequestRecord.class, this.currentVersion);
		}

		return this.webrequestRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitBTConfigWebrequestRecord(final DataOutputInterface out, final BTConfigWebrequestRecord configRequest) throws IOException {
		if (this.btConfigWebrequestRecordSerializer == null) {
			this.btConfigWebrequestRecordSerializer = this.factory.getBaseRecordBasedSerializer(BTConfigWebrequestRecord.class, this.currentVersion);
		}

		this.btConfigWebrequestRecordSerializer.serialize(configRequest, out, this.emitter);
	}

	@Override
	public BTConfigWebrequestRecord resolveBTConfigWebrequestRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.btConfigWebrequestRecordSerializer == null) {
			this.btConfigWebrequestRecordSerializer = this.factory.getBaseRecordBasedSerializer(BTConfigWebrequestRecord.class, this.currentVersion);
		}

		return this.btConfigWebrequestRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	/**
	 * The method name spells Webservice while the record type is WebServiceRecord. The field and
	 * factory key follow the type.
	 */
	@Override
	public void emitWebserviceRecord(final DataOutputInterface out, final WebServiceRecord webService) throws IOException {
		if (this.webServiceRecordSerializer == null) {
			this.webServiceRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebServiceRecord.class, this.currentVersion);
		}

		this.webServiceRecordSerializer.serialize(webService, out, this.emitter);
	}

	@Override
	public WebServiceRecord resolveWebserviceRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.webServiceRecordSerializer == null) {
			this.webServiceRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebServiceRecord.class, this.currentVersion);
		}

		return this.webServiceRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitWebpageRecord(final DataOutputInterface out, final WebpageRecord webpageRecord) throws IOException {
		if (this.webpageRecordSerializer == null) {
			this.webpageRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebpageRecord.class, this.currentVersion);
		}

		this.webpageRecordSerializer.serialize(webpageRecord, out, this.emitter);
	}

	@Override
	public WebpageRecord resolveWebpageRecord(final DataInputInterface doi, final MemoryManagerInterface mmi) throws IOException {
		if (this.webpageRecordSerializer == null) {
			this.webpageRecordSerializer = this.factory.getBaseRecordBasedSerializer(WebpageRecord.class, this.currentVersion);
		}

		return this.webpageRecordSerializer.deserialize(doi, this.resolver, mmi);
	}

	@Override
	public void emitNodeInfoStatically(final DataOutputInterface out, final NodeInfoInterface info) throws IOException {
		// The version used is the one current at the first node info call in either direction, not
		// at this particular call.
		if (this.nodeInfoSerializer == null) {
			this.nodeInfoSerializer = this.factory.getDefaultSerializer(NodeInfoInterface.class, this.currentVersion);
		}

		this.nodeInfoSerializer.serialize(info, out, this.emitter);
	}

	/**
	 * This overload fills a record the caller already holds instead of returning a new one.
	 */
	@Override
	public void resolveNodeInfoStatically(final DataInputInterface doi, final AnalyzerResultRecordInterface info) throws IOException {
		if (this.nodeInfoSerializer == null) {
			this.nodeInfoSerializer = this.factory.getDefaultSerializer(NodeInfoInterface.class, this.currentVersion);
		}

		// The caller's object is cast to NodeInfo before any input is read. Any other
		// AnalyzerResultRecordInterface implementation fails here with ClassCastException and
		// leaves the stream untouched. A null info passes the cast unchanged.
		this.nodeInfoSerializer.deserialize((NodeInfo)info, doi, this.resolver);
	}

	/**
	 * This overload returns a newly read NodeInfoInterface. It uses the same cached serializer
	 * instance as the in-place overload above.
	 */
	@Override
	public NodeInfoInterface resolveNodeInfoStatically(final DataInputInterface doi) throws IOException {
		if (this.nodeInfoSerializer == null) {
			this.nodeInfoSerializer = this.factory.getDefaultSerializer(NodeInfoInterface.class, this.currentVersion);
		}

		return this.nodeInfoSerializer.deserialize(doi, this.resolver);
	}

	/**
	 * Writes through the serializer requested for AbstractNodeAttachment, not one chosen from the
	 * attachment's runtime class in this method.
	 */
	@Override
	public void emitAttachment(final DataOutputInterface out, final AbstractNodeAttachment attachment) throws IOException {
		if (this.abstractNodeAttachmentSerializer == null) {
			this.abstractNodeAttachmentSerializer = this.factory.getDefaultSerializer(AbstractNodeAttachment.class, this.currentVersion);
		}

		this.abstractNodeAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	/**
	 * Pairs with emitAttachment. Both use the AbstractNodeAttachment serializer, which is held
	 * apart from those requested for the concrete attachment classes.
	 */
	@Override
	public AbstractNodeAttachment resolveAttachment(final DataInputInterface doi) throws IOException {
		if (this.abstractNodeAttachmentSerializer == null) {
			this.abstractNodeAttachmentSerializer = this.factory.getDefaultSerializer(AbstractNodeAttachment.class, this.currentVersion);
		}

		return this.abstractNodeAttachmentSerializer.deserialize(doi, this.resolver);
	}

	/**
	 * Each typed attachment emitter fetches the serializer for its exact class. Where a matching
	 * resolve method exists further down, the two share one field and therefore one version.
	 */
	@Override
	public void emitASPAttachment(final DataOutputInterface out, final DotNetAspNodeAttachment attachment) throws IOException {
		if (this.dotNetAspAttachmentSerializer == null) {
			this.dotNetAspAttachmentSerializer = this.factory.getDefaultSerializer(DotNetAspNodeAttachment.class, this.currentVersion);
		}

		this.dotNetAspAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitEJBAttachment(final DataOutputInterface out, final EJBNodeAttachment attachment) throws IOException {
		if (this.ejbAttachmentSerializer == null) {
			this.ejbAttachmentSerializer = this.factory.getDefaultSerializer(EJBNodeAttachment.class, this.currentVersion);
		}

		this.ejbAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitExceptionAttachment(final DataOutputInterface out, final ExceptionNodeAttachment attachment) throws IOException {
		if (this.exceptionAttachmentSerializer == null) {
			this.exceptionAttachmentSerializer = this.factory.getDefaultSerializer(ExceptionNodeAttachment.class, this.currentVersion);
		}

		this.exceptionAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitGUIControlAttachment(final DataOutputInterface out, final GUIControlNodeAttachment attachment) throws IOException {
		if (this.guiControlAttachmentSerializer == null) {
			this.guiControlAttachmentSerializer = this.factory.getDefaultSerializer(GUIControlNodeAttachment.class, this.currentVersion);
		}

		this.guiControlAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitHeapAttachment(final DataOutputInterface out, final HeapNodeAttachment attachment) throws IOException {
		if (this.heapAttachmentSerializer == null) {
			this.heapAttachmentSerializer = this.factory.getDefaultSerializer(HeapNodeAttachment.class, this.currentVersion);
		}

		this.heapAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitJDBCAttachment(final DataOutputInterface out, final JDBCNodeAttachment attachment) throws IOException {
		if (this.jdbcAttachmentSerializer == null) {
			this.jdbcAttachmentSerializer = this.factory.getDefaultSerializer(JDBCNodeAttachment.class, this.currentVersion);
		}

		this.jdbcAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	/**
	 * Cassandra and MongoDB attachments come from the datacenter package but follow the same lazy,
	 * per-class caching as the purepath attachment types.
	 */
	@Override
	public void emitCassandraAttachment(final DataOutputInterface out, final CassandraNodeAttachment attachment) throws IOException {
		if (this.cassandraAttachmentSerializer == null) {
			this.cassandraAttachmentSerializer = this.factory.getDefaultSerializer(CassandraNodeAttachment.class, this.currentVersion);
		}

		this.cassandraAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitMongoDBAttachment(final DataOutputInterface out, final MongoDBNodeAttachment attachment) throws IOException {
		if (this.mongoDBAttachmentSerializer == null) {
			this.mongoDBAttachmentSerializer = this.factory.getDefaultSerializer(MongoDBNodeAttachment.class, this.currentVersion);
		}

		this.mongoDBAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitJNDIAttachment(final DataOutputInterface out, final JNDINodeAttachment attachment) throws IOException {
		if (this.jndiAttachmentSerializer == null) {
			this.jndiAttachmentSerializer = this.factory.getDefaultSerializer(JNDINodeAttachment.class, this.currentVersion);
		}

		this.jndiAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitLoggingAttachment(final DataOutputInterface out, final LoggingNodeAttachment attachment) throws IOException {
		if (this.loggingAttachmentSerializer == null) {
			this.loggingAttachmentSerializer = this.factory.getDefaultSerializer(LoggingNodeAttachment.class, this.currentVersion);
		}

		this.loggingAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitMessagingAttachment(final DataOutputInterface out, final MessagingNodeAttachment attachment) throws IOException {
		if (this.messagingAttachmentSerializer == null) {
			this.messagingAttachmentSerializer = this.factory.getDefaultSerializer(MessagingNodeAttachment.class, this.currentVersion);
		}

		this.messagingAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitRemotingAttachment(final DataOutputInterface out, final RemotingNodeAttachment attachment) throws IOException {
		if (this.remotingAttachmentSerializer == null) {
			this.remotingAttachmentSerializer = this.factory.getDefaultSerializer(RemotingNodeAttachment.class, this.currentVersion);
		}

		this.remotingAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitSQLAttachment(final DataOutputInterface out, final SQLNodeAttachment attachment) throws IOException {
		if (this.sqlAttachmentSerializer == null) {
			this.sqlAttachmentSerializer = this.factory.getDefaultSerializer(SQLNodeAttachment.class, this.currentVersion);
		}

		this.sqlAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitServletAttachment(final DataOutputInterface out, final ServletNodeAttachment attachment) throws IOException {
		if (this.servletAttachmentSerializer == null) {
			this.servletAttachmentSerializer = this.factory.getDefaultSerializer(ServletNodeAttachment.class, this.currentVersion);
		}

		this.servletAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitWebserviceCallAttachment(final DataOutputInterface out, final WebserviceCallNodeAttachment attachment) throws IOException {
		if (this.webserviceCallAttachmentSerializer == null) {
			this.webserviceCallAttachmentSerializer = this.factory.getDefaultSerializer(WebserviceCallNodeAttachment.class, this.currentVersion);
		}

		this.webserviceCallAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitDomAttachment(final DataOutputInterface out, final DomNodeAttachment attachment) throws IOException {
		if (this.domAttachmentSerializer == null) {
			this.domAttachmentSerializer = this.factory.getDefaultSerializer(DomNodeAttachment.class, this.currentVersion);
		}

		this.domAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitResourceAttachment(final DataOutputInterface out, final ResourceNodeAttachment attachment) throws IOException {
		if (this.resourceAttachmentSerializer == null) {
			this.resourceAttachmentSerializer = this.factory.getDefaultSerializer(ResourceNodeAttachment.class, this.currentVersion);
		}

		this.resourceAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	@Override
	public void emitEventAttachment(final DataOutputInterface out, final EventNodeAttachment attachment) throws IOException {
		if (this.eventAttachmentSerializer == null) {
			this.eventAttachmentSerializer = this.factory.getDefaultSerializer(EventNodeAttachment.class, this.currentVersion);
		}

		this.eventAttachmentSerializer.serialize(attachment, out, this.emitter);
	}

	/**
	 * Shares dotNetAspAttachmentSerializer with emitASPAttachment. It uses whatever version was
	 * current when either of the two first ran.
	 */
	@Override
	public DotNetAspNodeAttachment resolveASPAttachment(final DataInputInterface doi) throws IOException {
		if (this.dotNetAspAttachmentSerializer == null) {
			this.dotNetAspAttachmentSerializer = this.factory.getDefaultSerializer(DotNetAspNodeAttachment.class, this.currentVersion);
		}

		return this.dotNetAspAttachmentSerializer.deserialize(doi, this.resolver);
	}

	/**
	 * Attachment resolvers take no memory manager; only the input and this.resolver reach the
	 * serializer.
	 */
	@Override
	public EJBNodeAttachment resolveEJBAttachment(final DataInputInterface doi) throws IOException {
		if (this.ejbAttachmentSerializer == null) {
			this.ejbAttachmentSerializer = this.factory.getDefaultSerializer(EJBNodeAttachment.class, this.currentVersion);
		}

		return this.ejbAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public ExceptionNodeAttachment resolveExceptionAttachment(final DataInputInterface doi) throws IOException {
		if (this.exceptionAttachmentSerializer == null) {
			this.exceptionAttachmentSerializer = this.factory.getDefaultSerializer(ExceptionNodeAttachment.class, this.currentVersion);
		}

		return this.exceptionAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public GUIControlNodeAttachment resolveGUIControlAttachment(final DataInputInterface doi) throws IOException {
		if (this.guiControlAttachmentSerializer == null) {
			this.guiControlAttachmentSerializer = this.factory.getDefaultSerializer(GUIControlNodeAttachment.class, this.currentVersion);
		}

		return this.guiControlAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public HeapNodeAttachment resolveHeapAttachment(final DataInputInterface doi) throws IOException {
		if (this.heapAttachmentSerializer == null) {
			this.heapAttachmentSerializer = this.factory.getDefaultSerializer(HeapNodeAttachment.class, this.currentVersion);
		}

		return this.heapAttachmentSerializer.deserialize(doi, this.resolver);
	}

	/**
	 * Shares jdbcAttachmentSerializer with emitJDBCAttachment. Reading and writing within one
	 * instance therefore use the same serializer even if currentVersion changes in between.
	 */
	@Override
	public JDBCNodeAttachment resolveJDBCAttachment(final DataInputInterface doi) throws IOException {
		if (this.jdbcAttachmentSerializer == null) {
			this.jdbcAttachmentSerializer = this.factory.getDefaultSerializer(JDBCNodeAttachment.class, this.currentVersion);
		}

		return this.jdbcAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public CassandraNodeAttachment resolveCassandraAttachment(final DataInputInterface doi) throws IOException {
		if (this.cassandraAttachmentSerializer == null) {
			this.cassandraAttachmentSerializer = this.factory.getDefaultSerializer(CassandraNodeAttachment.class, this.currentVersion);
		}

		return this.cassandraAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public MongoDBNodeAttachment resolveMongoDBAttachment(final DataInputInterface doi) throws IOException {
		if (this.mongoDBAttachmentSerializer == null) {
			this.mongoDBAttachmentSerializer = this.factory.getDefaultSerializer(MongoDBNodeAttachment.class, this.currentVersion);
		}

		return this.mongoDBAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public JNDINodeAttachment resolveJNDIAttachment(final DataInputInterface doi) throws IOException {
		if (this.jndiAttachmentSerializer == null) {
			this.jndiAttachmentSerializer = this.factory.getDefaultSerializer(JNDINodeAttachment.class, this.currentVersion);
		}

		return this.jndiAttachmentSerializer.deserialize(doi, this.resolver);
	}

	@Override
	public LoggingNodeAttachment resolveLoggingAttachment(final DataInputInterface doi) throws IOException {
		if (this.loggingAttachmentSerializer == null) {
			this.loggingAttachmentSerializer = this.factory.getDefaultSerializer(LoggingNodeAttachment.class, this.currentVersion);
		}

		return this.loggingAttachmentSerializer.deserialize(doi, this.resolver);
	}
	
	@Override
	public MessagingNodeAttachment resolveMessagingAttachment(DataInputInterface dataInput) throws IOException {
		// The serializer is requested with the value currentVersion has at first use and is never
		// refreshed. A later change to currentVersion does not affect a type that has already been
		// read or written. If the factory returns null, the field stays null, this call throws
		// NullPointerException, and the next call asks the factory again.
		if (messagingAttachmentSerializer == null)
			messagingAttachmentSerializer = factory.getDefaultSerializer(MessagingNodeAttachment.class, currentVersion);
		// Reading passes resolver and writing passes emitter. The serializer's generic parameters
		// bind these to ResolverType and EmitterType, so one serializer instance can do both
		// directions.
		return messagingAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public RemotingNodeAttachment resolveRemotingAttachment(DataInputInterface dataInput) throws IOException {
		if (remotingAttachmentSerializer == null)
			remotingAttachmentSerializer = factory.getDefaultSerializer(RemotingNodeAttachment.class, currentVersion);
		return remotingAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public SQLNodeAttachment resolveSQLAttachment(DataInputInterface dataInput) throws IOException {
		if (sqlAttachmentSerializer == null)
			sqlAttachmentSerializer = factory.getDefaultSerializer(SQLNodeAttachment.class, currentVersion);
		return sqlAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public ServletNodeAttachment resolveServletAttachment(DataInputInterface dataInput) throws IOException {
		if (servletAttachmentSerializer == null)
			servletAttachmentSerializer = factory.getDefaultSerializer(ServletNodeAttachment.class, currentVersion);
		return servletAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public WebserviceCallNodeAttachment resolveWebserviceCallAttachment(DataInputInterface dataInput)  throws IOException{
		if (webserviceCallAttachmentSerializer == null)
			webserviceCallAttachmentSerializer = factory.getDefaultSerializer(WebserviceCallNodeAttachment.class, currentVersion);
		return webserviceCallAttachmentSerializer.deserialize(dataInput, resolver);
	}
	@Override
	public EuWebSocketResponseNodeAttachment resolveEuWebSocketResponseNodeAttachment(DataInputInterface dataInput)  throws IOException{
		if (euWebSocketResponseNodeAttachmentSerializer == null)
			euWebSocketResponseNodeAttachmentSerializer = factory.getDefaultSerializer(EuWebSocketResponseNodeAttachment.class, currentVersion);
		return euWebSocketResponseNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}

	/**
	 * The lazy lookup is repeated here because writing may happen before any read of this type.
	 * Without it, the call below would dereference a null field.
	 */
	@Override
	public void emitEuWebSocketResponseNodeAttachment(DataOutputInterface dataOutput, EuWebSocketResponseNodeAttachment attachment) throws IOException {
		if (euWebSocketResponseNodeAttachmentSerializer == null)
			euWebSocketResponseNodeAttachmentSerializer = factory.getDefaultSerializer(EuWebSocketResponseNodeAttachment.class, currentVersion);
		// The attachment is handed over as is, with no null check here. A null attachment reaches
		// the serializer unchanged.
		euWebSocketResponseNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);		
	}
	
	@Override
	public DomNodeAttachment resolveDomAttachment(DataInputInterface dataInput) throws IOException {
		if (domAttachmentSerializer == null)
			domAttachmentSerializer = factory.getDefaultSerializer(DomNodeAttachment.class, currentVersion);
		return domAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public ResourceNodeAttachment resolveResourceAttachment(DataInputInterface dataInput) throws IOException {
		if (resourceAttachmentSerializer == null)
			resourceAttachmentSerializer = factory.getDefaultSerializer(ResourceNodeAttachment.class, currentVersion);
		return resourceAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public EventNodeAttachment resolveEventAttachment(DataInputInterface dataInput) throws IOException {
		if (eventAttachmentSerializer == null)
			eventAttachmentSerializer = factory.getDefaultSerializer(EventNodeAttachment.class, currentVersion);
		return eventAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public EuActionNodeAttachment resolveEuActionAttachment(DataInputInterface dataInput) throws IOException {
		if (euActionNodeAttachmentSerializer == null)
			euActionNodeAttachmentSerializer = factory.getDefaultSerializer(EuActionNodeAttachment.class, currentVersion);
		return euActionNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	/**
	 * This reuses euActionNodeAttachmentSerializer from resolveEuActionAttachment, so reads and
	 * writes of EuActionNodeAttachment go through one instance.
	 */
	@Override
	public void emitEuActionAttachment(DataOutputInterface dataOutput, EuActionNodeAttachment attachment) throws IOException {
		if (euActionNodeAttachmentSerializer == null)
			euActionNodeAttachmentSerializer = factory.getDefaultSerializer(EuActionNodeAttachment.class, currentVersion);
		euActionNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	@Override
	public EuLinkNodeAttachment resolveEuLinkNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euLinkNodeAttachmentSerializer == null)
			euLinkNodeAttachmentSerializer = factory.getDefaultSerializer(EuLinkNodeAttachment.class, currentVersion);
		return euLinkNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuLinkNodeAttachment(DataOutputInterface dataOutput, EuLinkNodeAttachment attachment) throws IOException {
		if (euLinkNodeAttachmentSerializer == null)
			euLinkNodeAttachmentSerializer = factory.getDefaultSerializer(EuLinkNodeAttachment.class, currentVersion);
		euLinkNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	@Override
	public EuThirdPartyNodeAttachment resolveEuThirdPartyNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euThirdPartyNodeAttachmentSerializer == null)
			euThirdPartyNodeAttachmentSerializer = factory.getDefaultSerializer(EuThirdPartyNodeAttachment.class, currentVersion);
		return euThirdPartyNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public EuThirdPartySummaryNodeAttachment resolveEuThirdPartySummaryNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euThirdPartySummaryNodeAttachmentSerializer == null)
			euThirdPartySummaryNodeAttachmentSerializer = factory.getDefaultSerializer(EuThirdPartySummaryNodeAttachment.class, currentVersion);
		return euThirdPartySummaryNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuThirdPartyNodeAttachment(DataOutputInterface dataOutput, EuThirdPartyNodeAttachment attachment) throws IOException {
		if (euThirdPartyNodeAttachmentSerializer == null)
			euThirdPartyNodeAttachmentSerializer = factory.getDefaultSerializer(EuThirdPartyNodeAttachment.class, currentVersion);
		euThirdPartyNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	/**
	 * This writes through the summary serializer, not the third-party one, even though the two
	 * emit methods sit side by side. Swapping the fields would not compile, because their generic
	 * types differ.
	 */
	@Override
	public void emitEuThirdPartySummaryNodeAttachment(DataOutputInterface dataOutput, EuThirdPartySummaryNodeAttachment attachment) throws IOException {
		if (euThirdPartySummaryNodeAttachmentSerializer == null)
			euThirdPartySummaryNodeAttachmentSerializer = factory.getDefaultSerializer(EuThirdPartySummaryNodeAttachment.class, currentVersion);
		euThirdPartySummaryNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	@Override
	public EuNavigationTimingNodeAttachment resolveEuNavigationTimingNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euNavigationTimingNodeAttachmentSerializer == null)
			euNavigationTimingNodeAttachmentSerializer = factory.getDefaultSerializer(EuNavigationTimingNodeAttachment.class, currentVersion);
		return euNavigationTimingNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuNavigationTimingNodeAttachment(DataOutputInterface dataOutput, EuNavigationTimingNodeAttachment attachment) throws IOException {
		if (euNavigationTimingNodeAttachmentSerializer == null)
			euNavigationTimingNodeAttachmentSerializer = factory.getDefaultSerializer(EuNavigationTimingNodeAttachment.class, currentVersion);
		euNavigationTimingNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	@Override
	public EuResourceTimingNodeAttachment resolveEuResourceTimingNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euResourceTimingNodeAttachmentSerializer == null)
			euResourceTimingNodeAttachmentSerializer = factory.getDefaultSerializer(EuResourceTimingNodeAttachment.class, currentVersion);
		return euResourceTimingNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuResourceTimingNodeAttachment(DataOutputInterface dataOutput, EuResourceTimingNodeAttachment attachment) throws IOException {
		if (euResourceTimingNodeAttachmentSerializer == null)
			euResourceTimingNodeAttachmentSerializer = factory.getDefaultSerializer(EuResourceTimingNodeAttachment.class, currentVersion);
		euResourceTimingNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	@Override
	public TestNodeAttachment resolveTestNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (testNodeAttachmentSerializer == null)
			testNodeAttachmentSerializer = factory.getDefaultSerializer(TestNodeAttachment.class, currentVersion);
		return testNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitTestNodeAttachment(DataOutputInterface dataOutput, TestNodeAttachment attachment) throws IOException {
		if (testNodeAttachmentSerializer == null)
			testNodeAttachmentSerializer = factory.getDefaultSerializer(TestNodeAttachment.class, currentVersion);
		testNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	@Override
	public EuInfoNodeAttachment resolveEuInfoNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euInfoNodeAttachmentSerializer == null)
			euInfoNodeAttachmentSerializer = factory.getDefaultSerializer(EuInfoNodeAttachment.class, currentVersion);
		return euInfoNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public EuValueNodeAttachment resolveEuValueNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euValueNodeAttachmentSerializer == null)
			euValueNodeAttachmentSerializer = factory.getDefaultSerializer(EuValueNodeAttachment.class, currentVersion);
		return euValueNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public EuStringNodeAttachment resolveEuStringNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euStringNodeAttachmentSerializer == null)
			euStringNodeAttachmentSerializer = factory.getDefaultSerializer(EuStringNodeAttachment.class, currentVersion);
		return euStringNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}

	/**
	 * The lookup matches the one in resolveEuInfoNodeAttachment, so whichever runs first builds
	 * the serializer.
	 */
	@Override
	public void emitEuInfoNodeAttachment(DataOutputInterface dataOutput, EuInfoNodeAttachment attachment) throws IOException {
		if (euInfoNodeAttachmentSerializer == null)
			euInfoNodeAttachmentSerializer = factory.getDefaultSerializer(EuInfoNodeAttachment.class, currentVersion);
		euInfoNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}

	@Override
	public void emitEuValueNodeAttachment(DataOutputInterface dataOutput, EuValueNodeAttachment attachment) throws IOException {
		if (euValueNodeAttachmentSerializer == null)
			euValueNodeAttachmentSerializer = factory.getDefaultSerializer(EuValueNodeAttachment.class, currentVersion);
		euValueNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}

	@Override
	public void emitEuStringNodeAttachment(DataOutputInterface dataOutput, EuStringNodeAttachment attachment) throws IOException {
		if (euStringNodeAttachmentSerializer == null)
			euStringNodeAttachmentSerializer = factory.getDefaultSerializer(EuStringNodeAttachment.class, currentVersion);
		euStringNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	@Override
	public EuStreamingMediaNodeAttachment resolveEuStreamingMediaNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euStreamingMediaNodeAttachmentSerializer == null)
			euStreamingMediaNodeAttachmentSerializer = factory.getDefaultSerializer(EuStreamingMediaNodeAttachment.class, currentVersion);
		return euStreamingMediaNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuStreamingMediaNodeAttachment(DataOutputInterface dataOutput, EuStreamingMediaNodeAttachment attachment) throws IOException {
		if (euStreamingMediaNodeAttachmentSerializer == null)
			euStreamingMediaNodeAttachmentSerializer = factory.getDefaultSerializer(EuStreamingMediaNodeAttachment.class, currentVersion);
		euStreamingMediaNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	/**
	 * The lowercase "r" in "Webrequest" must match the overridden signature, while the field keeps
	 * the "WebRequest" spelling. This field is also filled by emitEuWebrequestNodeAttachment,
	 * whichever of the two runs first.
	 */
	@Override
	public EuWebRequestNodeAttachment resolveEuWebrequestNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (euWebRequestNodeAttachmentSerializer == null)
			euWebRequestNodeAttachmentSerializer = factory.getDefaultSerializer(EuWebRequestNodeAttachment.class, currentVersion);
		return euWebRequestNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitEuWebrequestNodeAttachment(DataOutputInterface dataOutput, EuWebRequestNodeAttachment attachment) throws IOException {
		if (euWebRequestNodeAttachmentSerializer == null)
			euWebRequestNodeAttachmentSerializer = factory.getDefaultSerializer(EuWebRequestNodeAttachment.class, currentVersion);
		euWebRequestNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	@Override
	public LinkNodeAttachment resolveLinkNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (linkNodeAttachmentSerializer == null)
			linkNodeAttachmentSerializer = factory.getDefaultSerializer(LinkNodeAttachment.class, currentVersion);
		return linkNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public void emitLinkNodeAttachment(DataOutputInterface dataOutput, LinkNodeAttachment attachment) throws IOException {
		if (linkNodeAttachmentSerializer == null)
			linkNodeAttachmentSerializer = factory.getDefaultSerializer(LinkNodeAttachment.class, currentVersion);
		linkNodeAttachmentSerializer.serialize(attachment, dataOutput, emitter);
	}
	
	@Override
	public ConnectionPoolNodeAttachment resolveConnectionPoolNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (connectionPoolAttachmentSerializer == null)
			connectionPoolAttachmentSerializer = factory.getDefaultSerializer(ConnectionPoolNodeAttachment.class, currentVersion);
		return connectionPoolAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public CicsTransactionNodeAttachment resolveCicsTransactionNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (cicsTransactionAttachmentSerializer == null)
			cicsTransactionAttachmentSerializer = factory.getDefaultSerializer(CicsTransactionNodeAttachment.class, currentVersion);
		return cicsTransactionAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public ImsTransactionNodeAttachment resolveImsTransactionNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (imsTransactionAttachmentSerializer == null)
			imsTransactionAttachmentSerializer = factory.getDefaultSerializer(ImsTransactionNodeAttachment.class, currentVersion);
		return imsTransactionAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public ImsTransactionExecutionNodeAttachment resolveImsTransactionExecutionNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (imsTransactionExecutionAttachmentSerializer == null)
			imsTransactionExecutionAttachmentSerializer = factory.getDefaultSerializer(ImsTransactionExecutionNodeAttachment.class, currentVersion);
		return imsTransactionExecutionAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public DLINodeAttachment resolveDLINodeAttachment(DataInputInterface dataInput) throws IOException {
		if (dliNodeAttachmentSerializer == null)
			dliNodeAttachmentSerializer = factory.getDefaultSerializer(DLINodeAttachment.class, currentVersion);
		return dliNodeAttachmentSerializer.deserialize(dataInput, resolver);
	}

	
	@Override
	public MemoryUsageAttachment resolveMemoryUsageAttachment(DataInputInterface dataInput) throws IOException {
		if (memoryUsageAttachmentSerializer == null)
			memoryUsageAttachmentSerializer = factory.getDefaultSerializer(MemoryUsageAttachment.class, currentVersion);
		return memoryUsageAttachmentSerializer.deserialize(dataInput, resolver);
	}
	
	@Override
	public CustomExternalCallNodeAttachment resolveGenericCommunicationAttachment(DataInputInterface dataInput) throws IOException {
		if (customExternalCallAttachmentSerializer == null)
			customExternalCallAttachmentSerializer = factory.getDefaultSerializer(CustomExternalCallNodeAttachment.class, currentVersion);
		return customExternalCallAttachmentSerializer.deserialize(dataInput, resolver);
	}
	@Override
	public CTGRequestNodeAttachment resolveCTGRequestNodeAttachment(DataInputInterface dataInput) throws IOException {
		if (ctgRequestAttachmentSerializer == null)
			ctgRequestAttachmentSerializer = factory.getDefaultSerializer(CTGRequestNodeAttachment.class, currentVersion);
		return ctgRequestAttachmentSerializer.deserialize(dataInput, resolver);
	}

	/**
	 * CTG response is the only CTG type with a resolve method in this class. CTG request is
	 * emit-only.
	 */
	@Override
	public CTGResponseNodeAttachment resolveCTGResponseNodeAttachment(DataInputInterface dii) throws IOException {
		// Serializers are created lazily, the first time their type is needed. Whichever method
		// runs first for a type, emit or resolve, asks the factory with the currentVersion of that
		// moment. The result is then kept for the life of this object, so a later change to
		// currentVersion does not affect a serializer that already exists.
		if (ctgResponseAttachmentSerializer == null) {
			// The check and the assignment are not synchronized. The class comment limits use to
			// one client's emitter and resolver; two first calls racing could each create a
			// serializer, and the last assignment wins.
			ctgResponseAttachmentSerializer = factory.<CTGResponseNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CTGResponseNodeAttachment.class, currentVersion);
		}
		// Deserialization gets this object's resolver, not a fresh one. Nested values inside the
		// attachment are therefore read back through the same client's cached serializers.
		return ctgResponseAttachmentSerializer.deserialize(dii, resolver);
	}

	/**
	 * Connection pool, CICS, IMS, IMS execution, DLI, memory usage, custom external call, CTG
	 * request and license result have only an emit method here. Their fields are never filled by a
	 * resolve call in this class.
	 */
	@Override
	public void emitConnectionPoolNodeAttachment(DataOutputInterface doi, ConnectionPoolNodeAttachment attachment) throws IOException {
		if (connectionPoolAttachmentSerializer == null) {
			connectionPoolAttachmentSerializer = factory.<ConnectionPoolNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					ConnectionPoolNodeAttachment.class, currentVersion);
		}
		// Serialization gets this object's emitter, so nested values go through the same client's
		// cached serializers. An IOException from serialize leaves the cached serializer in place;
		// only this write fails.
		connectionPoolAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitCicsTransactionNodeAttachment(DataOutputInterface doi, CicsTransactionNodeAttachment attachment) throws IOException {
		if (cicsTransactionAttachmentSerializer == null) {
			cicsTransactionAttachmentSerializer = factory.<CicsTransactionNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CicsTransactionNodeAttachment.class, currentVersion);
		}
		cicsTransactionAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitImsTransactionNodeAttachment(DataOutputInterface doi, ImsTransactionNodeAttachment attachment) throws IOException {
		if (imsTransactionAttachmentSerializer == null) {
			imsTransactionAttachmentSerializer = factory.<ImsTransactionNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					ImsTransactionNodeAttachment.class, currentVersion);
		}
		imsTransactionAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitImsTransactionExecutionNodeAttachment(DataOutputInterface doi, ImsTransactionExecutionNodeAttachment attachment)
			throws IOException {
		if (imsTransactionExecutionAttachmentSerializer == null) {
			imsTransactionExecutionAttachmentSerializer = factory
					.<ImsTransactionExecutionNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ImsTransactionExecutionNodeAttachment.class, currentVersion);
		}
		imsTransactionExecutionAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitDLINodeAttachment(DataOutputInterface doi, DLINodeAttachment attachment) throws IOException {
		if (dliNodeAttachmentSerializer == null) {
			dliNodeAttachmentSerializer = factory.<DLINodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					DLINodeAttachment.class, currentVersion);
		}
		dliNodeAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitMemoryUsageAttachment(DataOutputInterface doi, MemoryUsageAttachment attachment) throws IOException {
		if (memoryUsageAttachmentSerializer == null) {
			memoryUsageAttachmentSerializer = factory.<MemoryUsageAttachment, EmitterType, ResolverType> getDefaultSerializer(
					MemoryUsageAttachment.class, currentVersion);
		}
		memoryUsageAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	/**
	 * The method name says "generic communication", but the type written is
	 * CustomExternalCallNodeAttachment, through customExternalCallAttachmentSerializer.
	 */
	@Override
	public void emitGenericCommunicationAttachment(DataOutputInterface doi, CustomExternalCallNodeAttachment attachment) throws IOException {
		if (customExternalCallAttachmentSerializer == null) {
			customExternalCallAttachmentSerializer = factory.<CustomExternalCallNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CustomExternalCallNodeAttachment.class, currentVersion);
		}
		customExternalCallAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitCTGRequestNodeAttachment(DataOutputInterface doi, CTGRequestNodeAttachment attachment) throws IOException {
		if (ctgRequestAttachmentSerializer == null) {
			ctgRequestAttachmentSerializer = factory.<CTGRequestNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CTGRequestNodeAttachment.class, currentVersion);
		}
		ctgRequestAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitCTGResponseNodeAttachment(DataOutputInterface doi, CTGResponseNodeAttachment attachment) throws IOException {
		// This uses the same field as resolveCTGResponseNodeAttachment. If that method ran first,
		// no new serializer is created here.
		if (ctgResponseAttachmentSerializer == null) {
			ctgResponseAttachmentSerializer = factory.<CTGResponseNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CTGResponseNodeAttachment.class, currentVersion);
		}
		ctgResponseAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	/**
	 * Client-side web request attachments can be both resolved and emitted. Both directions share
	 * clientSideWebrequestAttachmentSerializer.
	 */
	@Override
	public ClientSideWebrequestNodeAttachment resolveClientSideWebrequestNodeAttachment(DataInputInterface dii) throws IOException {
		if (clientSideWebrequestAttachmentSerializer == null) {
			clientSideWebrequestAttachmentSerializer = factory
					.<ClientSideWebrequestNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ClientSideWebrequestNodeAttachment.class, currentVersion);
		}
		return clientSideWebrequestAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitClientSideWebrequestNodeAttachment(DataOutputInterface doi, ClientSideWebrequestNodeAttachment attachment)
			throws IOException {
		if (clientSideWebrequestAttachmentSerializer == null) {
			clientSideWebrequestAttachmentSerializer = factory
					.<ClientSideWebrequestNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ClientSideWebrequestNodeAttachment.class, currentVersion);
		}
		clientSideWebrequestAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public BtValueNodeAttachment resolveBtValueNodeAttachment(DataInputInterface dii) throws IOException {
		if (btValueAttachmentSerializer == null) {
			btValueAttachmentSerializer = factory.<BtValueNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					BtValueNodeAttachment.class, currentVersion);
		}
		return btValueAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitBtValueNodeAttachment(DataOutputInterface doi, BtValueNodeAttachment attachment) throws IOException {
		if (btValueAttachmentSerializer == null) {
			btValueAttachmentSerializer = factory.<BtValueNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					BtValueNodeAttachment.class, currentVersion);
		}
		btValueAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	/**
	 * The three aggregate attachment types and the connection pool statistics attachment each have
	 * a resolve and an emit method. The two methods for each type share one cached field, as the
	 * other pairs do.
	 */
	@Override
	public DBConnectionAggregateNodeAttachment resolveDBConnectionAggregateNodeAttachment(DataInputInterface dii) throws IOException {
		if (dbConnectionAggregateAttachmentSerializer == null) {
			dbConnectionAggregateAttachmentSerializer = factory
					.<DBConnectionAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							DBConnectionAggregateNodeAttachment.class, currentVersion);
		}
		return dbConnectionAggregateAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public ConnectionPoolStatNodeAttachment resolveConnectionPoolStatNodeAttachment(DataInputInterface dii) throws IOException {
		if (connectionPoolStatAttachmentSerializer == null) {
			connectionPoolStatAttachmentSerializer = factory
					.<ConnectionPoolStatNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ConnectionPoolStatNodeAttachment.class, currentVersion);
		}
		return connectionPoolStatAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public DBStatementAggregateNodeAttachment resolveDBStatementAggregateNodeAttachment(DataInputInterface dii) throws IOException {
		if (dbStatementAggregateAttachmentSerializer == null) {
			dbStatementAggregateAttachmentSerializer = factory
					.<DBStatementAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							DBStatementAggregateNodeAttachment.class, currentVersion);
		}
		return dbStatementAggregateAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitDBConnectionAggregateNodeAttachment(DataOutputInterface doi, DBConnectionAggregateNodeAttachment attachment)
			throws IOException {
		if (dbConnectionAggregateAttachmentSerializer == null) {
			dbConnectionAggregateAttachmentSerializer = factory
					.<DBConnectionAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							DBConnectionAggregateNodeAttachment.class, currentVersion);
		}
		dbConnectionAggregateAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitConnectionPoolStatNodeAttachment(DataOutputInterface doi, ConnectionPoolStatNodeAttachment attachment) throws IOException {
		if (connectionPoolStatAttachmentSerializer == null) {
			connectionPoolStatAttachmentSerializer = factory
					.<ConnectionPoolStatNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ConnectionPoolStatNodeAttachment.class, currentVersion);
		}
		connectionPoolStatAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitDBStatementAggregateNodeAttachment(DataOutputInterface doi, DBStatementAggregateNodeAttachment attachment)
			throws IOException {
		if (dbStatementAggregateAttachmentSerializer == null) {
			dbStatementAggregateAttachmentSerializer = factory
					.<DBStatementAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							DBStatementAggregateNodeAttachment.class, currentVersion);
		}
		dbStatementAggregateAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public ExceptionAggregateNodeAttachment resolveExceptionAggregateNodeAttachment(DataInputInterface dii) throws IOException {
		if (exceptionAggregateAttachmentSerializer == null) {
			exceptionAggregateAttachmentSerializer = factory
					.<ExceptionAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ExceptionAggregateNodeAttachment.class, currentVersion);
		}
		return exceptionAggregateAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitExceptionAggregateNodeAttachment(DataOutputInterface doi, ExceptionAggregateNodeAttachment attachment)
			throws IOException {
		if (exceptionAggregateAttachmentSerializer == null) {
			exceptionAggregateAttachmentSerializer = factory
					.<ExceptionAggregateNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							ExceptionAggregateNodeAttachment.class, currentVersion);
		}
		exceptionAggregateAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public void emitSuspensionRecord(DataOutputInterface doi, SuspensionRecord record) throws IOException {
		// Same lazy rule as the attachments: created on first use with the currentVersion of that
		// moment, then shared with resolveSuspensionRecord.
		if (suspensionRecordSerializer == null) {
			suspensionRecordSerializer = factory.<SuspensionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					SuspensionRecord.class, currentVersion);
		}

		suspensionRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public SuspensionRecord resolveSuspensionRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (suspensionRecordSerializer == null) {
			suspensionRecordSerializer = factory.<SuspensionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					SuspensionRecord.class, currentVersion);
		}

		// The caller's memoryManager is passed straight to the serializer. This class keeps no
		// reference to it between calls.
		return suspensionRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	@Override
	public void emitSynchronizationRecord(DataOutputInterface doi, SynchronizationRecord record) throws IOException {
		if (synchronizationRecordSerializer == null) {
			synchronizationRecordSerializer = factory.<SynchronizationRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					SynchronizationRecord.class, currentVersion);
		}
		synchronizationRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public SynchronizationRecord resolveSynchronizationRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (synchronizationRecordSerializer == null) {
			synchronizationRecordSerializer = factory.<SynchronizationRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					SynchronizationRecord.class, currentVersion);
		}
		return synchronizationRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	@Override
	public void emitRuntimeSuspensionAttachment(DataOutputInterface doi, RuntimeSuspensionNodeAttachment attachment) throws IOException {
		if (runtimeSuspensionAttachmentSerializer == null) {
			runtimeSuspensionAttachmentSerializer = factory
					.<RuntimeSuspensionNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							RuntimeSuspensionNodeAttachment.class, currentVersion);
		}

		runtimeSuspensionAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public RuntimeSuspensionNodeAttachment resolveRuntimeSuspensionAttachment(DataInputInterface dii) throws IOException {
		if (runtimeSuspensionAttachmentSerializer == null) {
			runtimeSuspensionAttachmentSerializer = factory
					.<RuntimeSuspensionNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
							RuntimeSuspensionNodeAttachment.class, currentVersion);
		}

		return runtimeSuspensionAttachmentSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitCompilationTimeAttachment(DataOutputInterface doi, CompilationTimeNodeAttachment attachment) throws IOException {
		if (compilationTimeAttachmentSerializer == null) {
			compilationTimeAttachmentSerializer = factory.<CompilationTimeNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CompilationTimeNodeAttachment.class, currentVersion);
		}

		compilationTimeAttachmentSerializer.serialize(attachment, doi, emitter);
	}

	@Override
	public CompilationTimeNodeAttachment resolveCompilationTimeAttachment(DataInputInterface dii) throws IOException {
		if (compilationTimeAttachmentSerializer == null) {
			compilationTimeAttachmentSerializer = factory.<CompilationTimeNodeAttachment, EmitterType, ResolverType> getDefaultSerializer(
					CompilationTimeNodeAttachment.class, currentVersion);
		}

		return compilationTimeAttachmentSerializer.deserialize(dii, resolver);
	}

	/**
	 * Every record type below has a pair of methods, an emit and a resolve. Both methods of a pair
	 * fill the same field on first use, with getBaseRecordBasedSerializer and currentVersion.
	 */
	@Override
	public void emitJNDIRecord(DataOutputInterface doi, JNDIRecord record) throws IOException {
		if (jndiRecordSerializer == null) {
			jndiRecordSerializer = factory.<JNDIRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(JNDIRecord.class,
					currentVersion);
		}

		jndiRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public JNDIRecord resolveJNDIRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (jndiRecordSerializer == null) {
			jndiRecordSerializer = factory.<JNDIRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(JNDIRecord.class,
					currentVersion);
		}

		// The resolver and memoryManager go to the record serializer. The record it returns is
		// whatever that serializer builds.
		return jndiRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	@Override
	public void emitLoggingRecord(DataOutputInterface doi, LoggingRecord record) throws IOException {
		if (loggingRecordSerializer == null) {
			loggingRecordSerializer = factory.<LoggingRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(LoggingRecord.class,
					currentVersion);
		}

		loggingRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public LoggingRecord resolveLoggingRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (loggingRecordSerializer == null) {
			loggingRecordSerializer = factory.<LoggingRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(LoggingRecord.class,
					currentVersion);
		}

		return loggingRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	@Override
	public void emitExceptionRecord(DataOutputInterface doi, ExceptionRecord record) throws IOException {
		if (exceptionRecordSerializer == null) {
			exceptionRecordSerializer = factory.<ExceptionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					ExceptionRecord.class, currentVersion);
		}

		exceptionRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public ExceptionRecord resolveExceptionRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (exceptionRecordSerializer == null) {
			exceptionRecordSerializer = factory.<ExceptionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					ExceptionRecord.class, currentVersion);
		}

		return exceptionRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	@Override
	public void emitTransactionRecord(DataOutputInterface doi, TransactionRecord record) throws IOException {
		if (transactionRecordSerializer == null) {
			transactionRecordSerializer = factory.<TransactionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					TransactionRecord.class, currentVersion);
		}

		transactionRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public TransactionRecord resolveTransactionRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (transactionRecordSerializer == null) {
			transactionRecordSerializer = factory.<TransactionRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					TransactionRecord.class, currentVersion);
		}

		return transactionRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	@Override
	public void emitIncidentRecord(DataOutputInterface doi, IncidentRecord record) throws IOException {
		if (incidentRecordSerializer == null) {
			incidentRecordSerializer = factory.<IncidentRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					IncidentRecord.class, currentVersion);
		}

		incidentRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public IncidentRecord resolveIncidentRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (incidentRecordSerializer == null) {
			incidentRecordSerializer = factory.<IncidentRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					IncidentRecord.class, currentVersion);
		}

		return incidentRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	@Override
	public void emitEJBRecord(DataOutputInterface doi, EJBRecord record) throws IOException {
		if (ejbRecordSerializer == null) {
			ejbRecordSerializer = factory.<EJBRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(EJBRecord.class,
					currentVersion);
		}

		ejbRecordSerializer.serialize(record, doi, emitter);
	}

	@Override
	public EJBRecord resolveEJBRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (ejbRecordSerializer == null) {
			ejbRecordSerializer = factory.<EJBRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(EJBRecord.class,
					currentVersion);
		}

		return ejbRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	@Override
	public void emitMethodCallRecordStatically(DataOutputInterface doi, MethodCallRecord record) throws IOException {
		if (methodCallRecordSerializer == null) {
			methodCallRecordSerializer = factory.<MethodCallRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					MethodCallRecord.class, currentVersion);
		}

		methodCallRecordSerializer.serialize(record, doi, emitter);
	}

	// reads into a newly created record
	@Override
	public MethodCallRecord resolveMethodCallRecordStatically(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		// If this overload is the first MethodCallRecord call, it is the one that creates the
		// shared serializer.
		if (methodCallRecordSerializer == null) {
			methodCallRecordSerializer = factory.<MethodCallRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					MethodCallRecord.class, currentVersion);
		}

		return methodCallRecordSerializer.deserialize(dii, resolver, memoryManager);
	}

	// reads into the given record
	@Override
	public void resolveMethodCallRecordStatically(DataInputInterface dii, MethodCallRecord record, MemoryManagerInterface memoryManager)
			throws IOException {
		// Lazy creation applies here too. Filling an existing record still creates the serializer
		// if no other MethodCallRecord method ran first.
		if (methodCallRecordSerializer == null) {
			methodCallRecordSerializer = factory.<MethodCallRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					MethodCallRecord.class, currentVersion);
		}

		// This uses the four-argument deserialize, which writes into the caller's record instead
		// of returning a new one. The caller keeps ownership of the record.
		methodCallRecordSerializer.deserialize(record, dii, resolver, memoryManager);
	}
	
	@Override
	public void emitCallerCalleeRecord(DataOutputInterface doi, CallerCalleeRecord record) throws IOException {
		if (callerCalleeRecordSerializer == null) {
			callerCalleeRecordSerializer = factory.<CallerCalleeRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					CallerCalleeRecord.class, currentVersion);
		}

		callerCalleeRecordSerializer.serialize(record, doi, emitter);		
	}

	@Override
	public CallerCalleeRecord resolveCallerCalleeRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (callerCalleeRecordSerializer == null) {
			callerCalleeRecordSerializer = factory.<CallerCalleeRecord, EmitterType, ResolverType> getBaseRecordBasedSerializer(
					CallerCalleeRecord.class, currentVersion);
		}

		return callerCalleeRecordSerializer.deserialize(dii, resolver, memoryManager);		
	}
	
	@Override
	public void emitLicenseResult(DataOutputInterface doi, LicenseResult result) throws IOException {
		if (licenseResultSerializer == null) {
			// Created on the first emit with the currentVersion of that moment, then reused for
			// every later license result written through this object.
			licenseResultSerializer = factory.<LicenseResult, EmitterType, ResolverType> getDefaultSerializer(LicenseResult.class, currentVersion);
		}
		// The emitter passed here is this object's, so any nested values in the result are written
		// through the same client's cached serializers.
		licenseResultSerializer.serialize(result, doi, emitter);
	}

	/**
	 * Functionality for emitters and resolvers
	 */

	@Override
	public void emitServerInformation(DataOutputInterface doi, ServerInformation serverInformation) throws IOException {
		// Each serializer field is shared by a type's emit and resolve methods. Whichever call
		// runs first creates it from the factory for the version current at that moment. Nothing
		// in this class resets a field, so later calls reuse that instance even if currentVersion
		// changes afterwards.
		if (this.serverInformationSerializer == null) {
			this.serverInformationSerializer = this.factory.getDefaultSerializer(ServerInformation.class, this.currentVersion);
		}
		this.serverInformationSerializer.serialize(serverInformation, doi, this.emitter);
	}

	@Override
	public LicenseResult resolveLicenseResult(DataInputInterface dii) throws IOException {
		// This class has only a resolve path for LicenseResult. The field stays null until the
		// first resolveLicenseResult call.
		if (this.licenseResultSerializer == null) {
			this.licenseResultSerializer = this.factory.getDefaultSerializer(LicenseResult.class, this.currentVersion);
		}
		return this.licenseResultSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public ServerInformation resolveServerInformation(DataInputInterface dii) throws IOException {
		if (this.serverInformationSerializer == null) {
			this.serverInformationSerializer = this.factory.getDefaultSerializer(ServerInformation.class, this.currentVersion);
		}
		return this.serverInformationSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitIncidentKey(DataOutputInterface doi, IncidentKey incidentKey) throws IOException {
		if (incidentKeySerializer == null) {
			this.incidentKeySerializer = this.factory.getDefaultSerializer(IncidentKey.class, this.currentVersion);
		}
		this.incidentKeySerializer.serialize(incidentKey, doi, this.emitter);
	}

	@Override
	public IncidentKey resolveIncidentKey(DataInputInterface dii) throws IOException {
		if (incidentKeySerializer == null) {
			this.incidentKeySerializer = this.factory.getDefaultSerializer(IncidentKey.class, this.currentVersion);
		}
		return this.incidentKeySerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitBaseRole(DataOutputInterface doi, BaseRole baseRole) throws IOException {
		if (baseRoleSerializer == null) {
			baseRoleSerializer = this.factory.getDefaultSerializer(BaseRole.class, this.currentVersion);
		}
		// BaseRole is written through emitCachedObject with baseRoleCache, and resolveBaseRole
		// reads it back through resolveCachedObject with the same cache. Change both directions
		// together.
		this.emitCachedObject(baseRole, baseRoleSerializer, baseRoleCache, this.emitter, doi);
	}

	@Override
	public BaseRole resolveBaseRole(DataInputInterface dii) throws IOException {
		if (baseRoleSerializer == null) {
			baseRoleSerializer = this.factory.getDefaultSerializer(BaseRole.class, this.currentVersion);
		}
		// This must pair with emitBaseRole: the same serializer, the same cache and the
		// cached-object helper instead of plain deserialize.
		return this.resolveCachedObject(baseRoleSerializer, baseRoleCache, this.resolver, dii);
	}

	@Override
	public void emitUserPermissionInfo(DataOutputInterface doi, UserPermissionInfo userPermissionInfo) throws IOException {
		if (this.userPermissionInfoSerializer == null) {
			this.userPermissionInfoSerializer = this.factory.getDefaultSerializer(UserPermissionInfo.class, this.currentVersion);
		}
		this.userPermissionInfoSerializer.serialize(userPermissionInfo, doi, this.emitter);
	}

	@Override
	public UserPermissionInfo resolveUserPermissionInfo(DataInputInterface dii) throws IOException {
		if (this.userPermissionInfoSerializer == null) {
			this.userPermissionInfoSerializer = this.factory.getDefaultSerializer(UserPermissionInfo.class, this.currentVersion);
		}
		return this.userPermissionInfoSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitUserPermissionConfig(DataOutputInterface doi, UserPermissionConfig userPermissionConfig) throws IOException {
		if (this.userPermissionConfigSerializer == null) {
			this.userPermissionConfigSerializer = this.factory.getDefaultSerializer(UserPermissionConfig.class, this.currentVersion);
		}
		this.userPermissionConfigSerializer.serialize(userPermissionConfig, doi, this.emitter);
	}

	@Override
	public UserPermissionConfig resolveUserPermissionConfig(DataInputInterface dii) throws IOException {
		if (this.userPermissionConfigSerializer == null) {
			this.userPermissionConfigSerializer = this.factory.getDefaultSerializer(UserPermissionConfig.class, this.currentVersion);
		}
		return this.userPermissionConfigSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitUserDataConfig(DataOutputInterface doi, UserDataConfig userDataConfig) throws IOException {
		if (this.userDataConfigSerializer == null) {
			this.userDataConfigSerializer = this.factory.getDefaultSerializer(UserDataConfig.class, this.currentVersion);
		}
		this.userDataConfigSerializer.serialize(userDataConfig, doi, this.emitter);
	}

	@Override
	public void emitIpMapping(DataOutputInterface doi, IPMapping ipMapping) throws IOException {
		if (this.ipMappingSerializer == null) {
			this.ipMappingSerializer = this.factory.getDefaultSerializer(IPMapping.class, this.currentVersion);
		}
		this.ipMappingSerializer.serialize(ipMapping, doi, this.emitter);
	}

	@Override
	public void emitUserGroup(DataOutputInterface doi, UserGroup userGroup) throws IOException {
		if (this.userGroupSerializer == null) {
			this.userGroupSerializer = this.factory.getDefaultSerializer(UserGroup.class, this.currentVersion);
		}
		// UserGroup is written through the cached-object helper with userGroupCache.
		// resolveUserGroup reads it with the same cache, so keep the two paths paired.
		this.emitCachedObject(userGroup, this.userGroupSerializer, this.userGroupCache, this.emitter, doi);
	}

	@Override
	public void emitLdapConfig(DataOutputInterface doi, LdapConfig ldapConfig) throws IOException {
		if (this.ldapConfigSerializer == null) {
			this.ldapConfigSerializer = this.factory.getDefaultSerializer(LdapConfig.class, this.currentVersion);
		}
		this.emitCachedObject(ldapConfig, this.ldapConfigSerializer, this.ldapConfigCache, this.emitter, doi);
	}

	@Override
	public UserDataConfig resolveUserDataConfig(DataInputInterface dii) throws IOException {
		if (this.userDataConfigSerializer == null) {
			this.userDataConfigSerializer = this.factory.getDefaultSerializer(UserDataConfig.class, this.currentVersion);
		}
		return this.userDataConfigSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public IPMapping resolveIpMapping(DataInputInterface dii) throws IOException {
		if (this.ipMappingSerializer == null) {
			this.ipMappingSerializer = this.factory.getDefaultSerializer(IPMapping.class, this.currentVersion);
		}
		return this.ipMappingSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public UserGroup resolveUserGroup(DataInputInterface dii) throws IOException {
		if (this.userGroupSerializer == null) {
			this.userGroupSerializer = this.factory.getDefaultSerializer(UserGroup.class, this.currentVersion);
		}
		return this.resolveCachedObject(this.userGroupSerializer, this.userGroupCache, this.resolver, dii);
	}

	@Override
	public LdapConfig resolveLdapConfig(DataInputInterface dii) throws IOException {
		if (this.ldapConfigSerializer == null) {
			this.ldapConfigSerializer = this.factory.getDefaultSerializer(LdapConfig.class, this.currentVersion);
		}
		return this.resolveCachedObject(this.ldapConfigSerializer, this.ldapConfigCache, this.resolver, dii);
	}

	@Override
	public void emitFilterBaseParameters(DataOutputInterface doi, FilterBaseParameters parameter) throws IOException {
		if (this.filterBaseParametersSerializer == null) {
			this.filterBaseParametersSerializer = this.factory.getDefaultSerializer(FilterBaseParameters.class, this.currentVersion);
		}
		this.filterBaseParametersSerializer.serialize(parameter, doi, this.emitter);
	}

	@Override
	public FilterBaseParameters resolveFilterBaseParameters(DataInputInterface dii) throws IOException {
		if (this.filterBaseParametersSerializer == null) {
			this.filterBaseParametersSerializer = this.factory.getDefaultSerializer(FilterBaseParameters.class, this.currentVersion);
		}
		return this.filterBaseParametersSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitRecord(DataOutputInterface doi, Record record) throws IOException {
		if (this.recordSerializer == null) {
			// Record is requested through the general getSerializer. It uses Record as both the
			// written and the read type, NoContext on the emit side and
			// AnalyzerResultRecordProvider as the resolve-side context. All three Record methods
			// request identical arguments, because any of them may be the first to fill
			// recordSerializer.
			this.recordSerializer = this.factory.getSerializer(Record.class, Record.class, this.currentVersion, NoContext.class, AnalyzerResultRecordProvider.class);
		}
		// The emit side takes no context, so NO_CONTEXT fills the NoContext slot.
		this.recordSerializer.serialize(record, doi, this.emitter, AbstractSerializer.NO_CONTEXT);
	}

	@Override
	public Record resolveRecord(DataInputInterface dii, AnalyzerResultRecordProvider analyzerResultRecord) throws IOException {
		if (this.recordSerializer == null) {
			this.recordSerializer = this.factory.getSerializer(Record.class, Record.class, this.currentVersion, NoContext.class, AnalyzerResultRecordProvider.class);
		}
		// The caller's AnalyzerResultRecordProvider is passed as the resolve-side context.
		return this.recordSerializer.deserialize(dii, this.resolver, analyzerResultRecord);
	}

	@Override
	public Record resolveRecord(DataInputInterface dii) throws IOException {
		if (this.recordSerializer == null) {
			this.recordSerializer = this.factory.getSerializer(Record.class, Record.class, this.currentVersion, NoContext.class, AnalyzerResultRecordProvider.class);
		}
		// This overload passes null for the AnalyzerResultRecordProvider. Callers that have one
		// use the two-argument overload above.
		return this.recordSerializer.deserialize(dii, this.resolver, null);
	}

	@Override
	public void emitHeapRecord(DataOutputInterface doi, HeapRecord heapRecord) throws IOException {
		if (this.heapRecordSerializer == null) {
			// HeapRecord, RemotingRecord and IncidentRecordDescriptor use base-record-based
			// serializers. Their deserialize takes a MemoryManagerInterface, but serialize needs
			// no extra argument.
			this.heapRecordSerializer = this.factory.getBaseRecordBasedSerializer(HeapRecord.class, this.currentVersion);
		}
		this.heapRecordSerializer.serialize(heapRecord, doi, this.emitter);
	}

	@Override
	public HeapRecord resolveHeapRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (this.heapRecordSerializer == null) {
			this.heapRecordSerializer = this.factory.getBaseRecordBasedSerializer(HeapRecord.class, this.currentVersion);
		}
		// The caller's memoryManager is forwarded unchanged to the serializer.
		return this.heapRecordSerializer.deserialize(dii, this.resolver, memoryManager);
	}

	@Override
	public void emitRemotingRecord(DataOutputInterface doi, RemotingRecord remotingRecord) throws IOException {
		if (this.remotingRecordSerializer == null) {
			this.remotingRecordSerializer = this.factory.getBaseRecordBasedSerializer(RemotingRecord.class, this.currentVersion);
		}
		this.remotingRecordSerializer.serialize(remotingRecord, doi, this.emitter);
	}

	@Override
	public RemotingRecord resolveRemotingRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (this.remotingRecordSerializer == null) {
			this.remotingRecordSerializer = this.factory.getBaseRecordBasedSerializer(RemotingRecord.class, this.currentVersion);
		}
		return this.remotingRecordSerializer.deserialize(dii, this.resolver, memoryManager);
	}

	@Override
	public void emitIncidentRecordDescriptorStatically(DataOutputInterface doi, IncidentRecordDescriptor incidentRecordDescriptor) throws IOException {
		if (this.incidentRecordDescriptorSerializer == null) {
			// The emit path and both resolve variants share this one serializer field for
			// IncidentRecordDescriptor.
			this.incidentRecordDescriptorSerializer = this.factory.getBaseRecordBasedSerializer(IncidentRecordDescriptor.class, this.currentVersion);
		}
		this.incidentRecordDescriptorSerializer.serialize(incidentRecordDescriptor, doi, this.emitter);
	}

	@Override
	public IncidentRecordDescriptor resolveIncidentRecordDescriptorStatically(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
		if (this.incidentRecordDescriptorSerializer == null) {
			this.incidentRecordDescriptorSerializer = this.factory.getBaseRecordBasedSerializer(IncidentRecordDescriptor.class, this.currentVersion);
		}
		// This variant returns a newly deserialized descriptor. The overload below fills an
		// existing one instead.
		return this.incidentRecordDescriptorSerializer.deserialize(dii, this.resolver, memoryManager);
	}

	@Override
	public void resolveIncidentRecordDescriptorStatically(DataInputInterface dii, IncidentRecordDescriptor dataObject, MemoryManagerInterface memoryManager) throws IOException {
		if (this.incidentRecordDescriptorSerializer == null) {
			this.incidentRecordDescriptorSerializer = this.factory.getBaseRecordBasedSerializer(IncidentRecordDescriptor.class, this.currentVersion);
		}
		// The read fills the given dataObject, and nothing is returned. It uses the same
		// serializer as the returning variant.
		this.incidentRecordDescriptorSerializer.deserialize(dataObject, dii, this.resolver, memoryManager);
	}

	@Override
	public void emitThresholds(DataOutputInterface doi, Thresholds thresholds) throws IOException {
		if (this.thresholdsSerializer == null) {
			this.thresholdsSerializer = this.factory.getDefaultSerializer(Thresholds.class, this.currentVersion);
		}
		this.thresholdsSerializer.serialize(thresholds, doi, this.emitter);
	}

	@Override
	public Thresholds resolveThresholds(DataInputInterface dii) throws IOException {
		if (this.thresholdsSerializer == null) {
			this.thresholdsSerializer = this.factory.getDefaultSerializer(Thresholds.class, this.currentVersion);
		}
		return this.thresholdsSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitMeasureReference(DataOutputInterface doi, MeasureReferenceInterface<?> measureReferenceInterface, boolean withResolutionVo) throws IOException {
		if (this.measureReferenceSerializer == null) {
			// The measure-reference serializer takes Boolean as the emit context and
			// MeasureContext as the resolve context. emitMeasureReference and
			// resolveMeasureReference create it with identical arguments, since either may run
			// first.
			this.measureReferenceSerializer = this.factory.getSerializer(MeasureReferenceInterface.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// withResolutionVo is boxed to match the serializer's Boolean emit context. It is passed
		// as the extra argument to the cached emit, together with measureReferenceCache.
		this.emitCachedObject(measureReferenceInterface, this.measureReferenceSerializer, this.measureReferenceCache, this.emitter, doi, Boolean.valueOf(withResolutionVo));
	}

	@Override
	public MeasureReferenceInterface<?> resolveMeasureReference(DataInputInterface dii, MeasureContext resolutions) throws IOException {
		if (this.measureReferenceSerializer == null) {
			this.measureReferenceSerializer = this.factory.getSerializer(MeasureReferenceInterface.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// resolutions is forwarded as the MeasureContext for the read. The cast narrows the cached
		// helper's result to MeasureReferenceInterface<?>.
		return (MeasureReferenceInterface<?>) this.resolveCachedObject(measureReferenceSerializer, measureReferenceCache, resolver, dii, resolutions);
	}

	@Override
	public void emitChartResolution(DataOutputInterface doi, ChartResolution chartResolution) throws IOException {
		if (this.chartResolutionSerializer == null) {
			this.chartResolutionSerializer = this.factory.getDefaultSerializer(ChartResolution.class, this.currentVersion);
		}
		this.chartResolutionSerializer.serialize(chartResolution, doi, this.emitter);
	}

	@Override
	public ChartResolution resolveChartResolution(DataInputInterface dii) throws IOException {
		if (this.chartResolutionSerializer == null) {
			this.chartResolutionSerializer = this.factory.getDefaultSerializer(ChartResolution.class, this.currentVersion);
		}
		return this.chartResolutionSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitDisplayAgentInfo(DataOutputInterface doi, DisplaySourceInfo displaySourceInfo) throws IOException {
		if (this.displaySourceInfoSerializer == null) {
			this.displaySourceInfoSerializer = this.factory.getDefaultSerializer(DisplaySourceInfo.class, this.currentVersion);
		}
		this.displaySourceInfoSerializer.serialize(displaySourceInfo, doi, this.emitter);
	}

	@Override
	public DisplaySourceInfo resolveDisplayAgentInfo(DataInputInterface dii) throws IOException {
		if (this.displaySourceInfoSerializer == null) {
			this.displaySourceInfoSerializer = this.factory.getDefaultSerializer(DisplaySourceInfo.class, this.currentVersion);
		}
		return this.displaySourceInfoSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitAggregationType(DataOutputInterface doi, AggregationType aggregationType) throws IOException {
		if (this.aggregationTypeSerializer == null) {
			this.aggregationTypeSerializer = this.factory.getDefaultSerializer(AggregationType.class, this.currentVersion);
		}
		this.aggregationTypeSerializer.serialize(aggregationType, doi, this.emitter);
	}

	@Override
	public AggregationType resolveAggregationType(DataInputInterface dii) throws IOException {
		if (this.aggregationTypeSerializer == null) {
			this.aggregationTypeSerializer = this.factory.getDefaultSerializer(AggregationType.class, this.currentVersion);
		}
		return this.aggregationTypeSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitUmiChartSource(DataOutputInterface doi, UmiChartSource umiChartSource) throws IOException {
		if (this.umiChartSourceSerializer == null) {
			this.umiChartSourceSerializer = this.factory.getDefaultSerializer(UmiChartSource.class, this.currentVersion);
		}
		this.umiChartSourceSerializer.serialize(umiChartSource, doi, this.emitter);
	}

	@Override
	public UmiChartSource resolveUmiChartSource(DataInputInterface dii) throws IOException {
		if (this.umiChartSourceSerializer == null) {
			this.umiChartSourceSerializer = this.factory.getDefaultSerializer(UmiChartSource.class, this.currentVersion);
		}

		return this.umiChartSourceSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitAllApiChartSource(DataOutputInterface doi, AllApiMeasuresChartSource allApiMeasuresChartSource) throws IOException {
		if (this.allApiMeasuresChartSourceSerializer == null) {
			this.allApiMeasuresChartSourceSerializer = this.factory.getDefaultSerializer(AllApiMeasuresChartSource.class, this.currentVersion);
		}
		this.allApiMeasuresChartSourceSerializer.serialize(allApiMeasuresChartSource, doi, this.emitter);
	}

	@Override
	public AllApiMeasuresChartSource resolveAllApiChartSource(DataInputInterface dii) throws IOException {
		if (this.allApiMeasuresChartSourceSerializer == null) {
			this.allApiMeasuresChartSourceSerializer = this.factory.getDefaultSerializer(AllApiMeasuresChartSource.class, this.currentVersion);
		}
		return this.allApiMeasuresChartSourceSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitChartSource(DataOutputInterface doi, ChartSource chartSource) throws IOException {
		if (this.chartSourceSerializer == null) {
			this.chartSourceSerializer = this.factory.getDefaultSerializer(ChartSource.class, this.currentVersion);
		}
		this.chartSourceSerializer.serialize(chartSource, doi, this.emitter);
	}

	@Override
	public ChartSource resolveChartSource(DataInputInterface dii) throws IOException {
		if (this.chartSourceSerializer == null) {
			this.chartSourceSerializer = this.factory.getDefaultSerializer(ChartSource.class, this.currentVersion);
		}
		return this.chartSourceSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitChartSeries(DataOutputInterface doi, ChartSeries<?> chartSeries) throws IOException {
		if (this.chartSeriesSerializer == null) {
			this.chartSeriesSerializer = this.factory.getDefaultSerializer(ChartSeries.class, this.currentVersion);
		}
		// ChartSeries goes through the cached-object helper with chartSeriesCache.
		// resolveChartSeries reads with the same serializer and cache, so keep them paired.
		this.emitCachedObject(chartSeries, this.chartSeriesSerializer, this.chartSeriesCache, this.emitter, doi);
	}

	@Override
	public ChartSeries<?> resolveChartSeries(DataInputInterface dii) throws IOException {
		if (this.chartSeriesSerializer == null) {
			this.chartSeriesSerializer = this.factory.getDefaultSerializer(ChartSeries.class, this.currentVersion);
		}
		// This must mirror emitChartSeries: the same chartSeriesSerializer and chartSeriesCache.
		return this.resolveCachedObject(this.chartSeriesSerializer, this.chartSeriesCache, this.resolver, dii);
	}

	@Override
	public DefaultChartSeries<?> resolveDefaultChartSeries(DataInputInterface dii) throws IOException {
		if (this.defaultChartSeriesSerializer == null) {
			// DefaultChartSeries has its own serializer, separate from chartSeriesSerializer, and
			// none of its three methods uses chartSeriesCache.
			this.defaultChartSeriesSerializer = this.factory.getDefaultSerializer(DefaultChartSeries.class, this.currentVersion);
		}
		return this.defaultChartSeriesSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void resolveDefaultChartSeries(DataInputInterface dii, DefaultChartSeries<?> defaultChartSeries) throws IOException {
		if (this.defaultChartSeriesSerializer == null) {
			this.defaultChartSeriesSerializer = this.factory.getDefaultSerializer(DefaultChartSeries.class, this.currentVersion);
		}
		// This overload fills the given defaultChartSeries and returns nothing. It shares the
		// serializer with the returning variant above.
		this.defaultChartSeriesSerializer.deserialize(defaultChartSeries, dii, this.resolver);
	}

	@Override
	public void emitDefaultChartSeries(DataOutputInterface doi, DefaultChartSeries<?> defaultChartSeries) throws IOException {
		if (this.defaultChartSeriesSerializer == null) {
			this.defaultChartSeriesSerializer = this.factory.getDefaultSerializer(DefaultChartSeries.class, this.currentVersion);
		}
		this.defaultChartSeriesSerializer.serialize(defaultChartSeries, doi, this.emitter);
	}

	@Override
	public BusinessTransactionChartSeries<?> resolveBusinessTransactionChartSeries(DataInputInterface data) throws IOException {
		// Each serializer is fetched on first use for currentVersion and then kept in the field.
		// Emit and resolve for the same type share that one instance. A later change of
		// currentVersion does not refetch an already created serializer.
		if (businessTransactionChartSeriesSerializer == null) {
			businessTransactionChartSeriesSerializer = factory.getDefaultSerializer(BusinessTransactionChartSeries.class, currentVersion);
		}
		// Deserialization uses the resolver and serialization uses the emitter. The data stream is
		// the only per-call input.
		return businessTransactionChartSeriesSerializer.deserialize(data, resolver);
	}

	@Override
	public void resolveBusinessTransactionChartSeries(DataInputInterface data, BusinessTransactionChartSeries<?> businessTransactionChartSeries) throws IOException {
		if (businessTransactionChartSeriesSerializer == null) {
			businessTransactionChartSeriesSerializer = factory.getDefaultSerializer(BusinessTransactionChartSeries.class, currentVersion);
		}
		// This overload fills the given instance instead of creating a new one. It shares the
		// serializer with the other two series methods.
		businessTransactionChartSeriesSerializer.deserialize(businessTransactionChartSeries, data, resolver);
	}

	@Override
	public void emitBusinessTransactionChartSeries(DataOutputInterface data, BusinessTransactionChartSeries<?> businessTransactionChartSeries) throws IOException {
		if (businessTransactionChartSeriesSerializer == null) {
			businessTransactionChartSeriesSerializer = factory.getDefaultSerializer(BusinessTransactionChartSeries.class, currentVersion);
		}
		businessTransactionChartSeriesSerializer.serialize(businessTransactionChartSeries, data, emitter);
	}

	@Override
	public void emitChartRecordSequence(DataOutputInterface data, ChartRecordSequence<?> chartRecordSequence) throws IOException {
		if (chartRecordSequenceSerializer == null) {
			chartRecordSequenceSerializer = factory.getDefaultSerializer(ChartRecordSequence.class, currentVersion);
		}
		chartRecordSequenceSerializer.serialize(chartRecordSequence, data, emitter);
	}

	@Override
	public ChartRecordSequence<?> resolveChartRecordSequence(DataInputInterface data) throws IOException {
		if (chartRecordSequenceSerializer == null) {
			chartRecordSequenceSerializer = factory.getDefaultSerializer(ChartRecordSequence.class, currentVersion);
		}
		return chartRecordSequenceSerializer.deserialize(data, resolver);
	}

	@Override
	public void emitChartRecord(DataOutputInterface data, ChartRecord<?> chartRecord) throws IOException {
		if (chartRecordSerializer == null) {
			chartRecordSerializer = factory.getDefaultSerializer(ChartRecord.class, currentVersion);
		}
		chartRecordSerializer.serialize(chartRecord, data, emitter);
	}

	@Override
	public ChartRecord<?> resolveChartRecord(DataInputInterface data) throws IOException {
		if (chartRecordSerializer == null) {
			chartRecordSerializer = factory.getDefaultSerializer(ChartRecord.class, currentVersion);
		}
		return chartRecordSerializer.deserialize(data, resolver);
	}

	@Override
	public void emitExecPathSelector(DataOutputInterface data, DefaultExecPathSelector selector) throws IOException {
		if (defaultExecPathSelectorSerializer == null) {
			defaultExecPathSelectorSerializer = factory.getDefaultSerializer(DefaultExecPathSelector.class, currentVersion);
		}
		defaultExecPathSelectorSerializer.serialize(selector, data, emitter);
	}

	@Override
	public DefaultExecPathSelector resolveExecPathSelector(DataInputInterface dii) throws IOException {
		if (defaultExecPathSelectorSerializer == null) {
			defaultExecPathSelectorSerializer = factory.getDefaultSerializer(DefaultExecPathSelector.class, currentVersion);
		}
		return defaultExecPathSelectorSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitMetricReference(DataOutputInterface dataOut, MetricReferenceInterface metric) throws IOException {
		if (metricReferenceSerializer == null) {
			metricReferenceSerializer = factory.getDefaultSerializer(MetricReferenceInterface.class, currentVersion);
		}
		// Metric references go through emitCachedObject together with metricReferenceCache, not
		// through serialize. They are meant to be read with resolveMetricReference, which pairs
		// the same serializer with the same cache.
		emitCachedObject(metric, metricReferenceSerializer, metricReferenceCache, emitter, dataOut);
	}

	@Override
	public MetricReferenceInterface resolveMetricReference(DataInputInterface dataIn) throws IOException {
		if (metricReferenceSerializer == null) {
			metricReferenceSerializer = factory.getDefaultSerializer(MetricReferenceInterface.class, currentVersion);
		}
		// This mirrors emitMetricReference: the same serializer and the same cache, passed to
		// resolveCachedObject.
		return resolveCachedObject(metricReferenceSerializer, metricReferenceCache, resolver, dataIn);
	}

	@Override
	public void emitMetricGroupReference(DataOutputInterface dataOut, MetricGroupReferenceInterface metricGroup) throws IOException {
		if (metricGroupReferenceSerializer == null) {
			metricGroupReferenceSerializer = factory.getDefaultSerializer(MetricGroupReferenceInterface.class, currentVersion);
		}
		// Like metric references, group references are written through emitCachedObject with
		// metricGroupReferenceCache. Reading must go through resolveMetricGroupReference.
		emitCachedObject(metricGroup, metricGroupReferenceSerializer, metricGroupReferenceCache, emitter, dataOut);
	}

	@Override
	public MetricGroupReferenceInterface resolveMetricGroupReference(DataInputInterface dataIn) throws IOException {
		if (metricGroupReferenceSerializer == null) {
			metricGroupReferenceSerializer = factory.getDefaultSerializer(MetricGroupReferenceInterface.class, currentVersion);
		}
		return resolveCachedObject(metricGroupReferenceSerializer, metricGroupReferenceCache, resolver, dataIn);
	}

	@Override
	public void emitApplicationConfig(DataOutputInterface dataOut, ApplicationConfig application) throws IOException {
		if (applicationConfigSerializer == null) {
			applicationConfigSerializer = factory.getSerializer(ApplicationConfig.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// The flag false is the only difference from
		// emitApplicationConfigWithoutMetricGroupFactory, which passes true. Both methods share
		// one serializer instance.
		applicationConfigSerializer.serialize(application, dataOut, emitter, false);
	}
	
	@Override
	public void emitApplicationProfileConfig(DataOutputInterface dataOut, ApplicationProfileConfig application) throws IOException {
		if (applicationProfileConfigSerializer == null) {
			applicationProfileConfigSerializer = factory.getDefaultSerializer(ApplicationProfileConfig.class, currentVersion);
		}
		applicationProfileConfigSerializer.serialize(application, dataOut, emitter);
	}

	
	@Override
	public ApplicationConfig resolveApplicationConfig(DataInputInterface dataIn) throws IOException {
		if (applicationConfigSerializer == null) {
			applicationConfigSerializer = factory.getSerializer(ApplicationConfig.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// No MeasureContext is passed here. This call behaves like the two-argument
		// resolveApplicationConfig given a null factory.
		return applicationConfigSerializer.deserialize(dataIn, resolver, null);
	}
	
	@Override 
	public void emitApplicationConfigWithoutMetricGroupFactory(DataOutputInterface dataOut, ApplicationConfig application) throws IOException {
		if (applicationConfigSerializer == null) {
			applicationConfigSerializer = factory.getSerializer(ApplicationConfig.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// This is the same serializer as emitApplicationConfig, called with the flag true instead
		// of false.
		applicationConfigSerializer.serialize(application, dataOut, emitter, true);
	}
	
	@Override
	public ApplicationConfig resolveApplicationConfig(DataInputInterface dataIn, MetricGroupFactory metricGroupFactory) throws IOException {
		if (applicationConfigSerializer == null) {
			applicationConfigSerializer = factory.getSerializer(ApplicationConfig.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// A null factory stays null instead of being wrapped, so this path matches the
		// one-argument resolveApplicationConfig. A non-null factory is wrapped in a new
		// MeasureContext on every call.
		return applicationConfigSerializer.deserialize(dataIn, resolver, (metricGroupFactory == null ? null : new MeasureContext(metricGroupFactory)));
	}
	
	@Override
	public ApplicationProfileConfig resolveApplicationProfileConfig(DataInputInterface dataIn) throws IOException {
		if (applicationProfileConfigSerializer == null) {
			applicationProfileConfigSerializer = factory.getDefaultSerializer(ApplicationProfileConfig.class, currentVersion);
		}
		return applicationProfileConfigSerializer.deserialize(dataIn, resolver);
	}
		
	@Override
	public void emitMetricGroupFactory(DataOutputInterface dataOut, MetricGroupFactory metricGroupFactory) throws IOException {
		if (metricGroupFactorySerializer == null) {
			metricGroupFactorySerializer = factory.getDefaultSerializer(MetricGroupFactory.class, currentVersion);
		}
		metricGroupFactorySerializer.serialize(metricGroupFactory, dataOut, emitter);
	}

	@Override
	public MetricGroupFactory resolveMetricGroupFactory(DataInputInterface dataIn) throws IOException {
		if (metricGroupFactorySerializer == null) {
			metricGroupFactorySerializer = factory.getDefaultSerializer(MetricGroupFactory.class, currentVersion);
		}
		return metricGroupFactorySerializer.deserialize(dataIn, resolver);
	}
	
	@Override
	public void emitChartConfiguration(DataOutputInterface dataOut, ChartConfiguration config) throws IOException {
		if (chartConfigurationSerializer == null) {
			chartConfigurationSerializer = factory.getDefaultSerializer(ChartConfiguration.class, currentVersion);
		}
		chartConfigurationSerializer.serialize(config, dataOut, emitter);
	}
	
	@Override 
	public ChartConfiguration resolveChartConfiguration(DataInputInterface dataIn) throws IOException {
		if (chartConfigurationSerializer == null) {
			chartConfigurationSerializer = factory.getDefaultSerializer(ChartConfiguration.class, currentVersion);
		}
		return chartConfigurationSerializer.deserialize(dataIn, resolver);
	}
	
	@Override
	public void emitChartSourceConfiguration(DataOutputInterface dataOut, ChartSourceConfiguration config) throws IOException {
		if (chartSourceConfigurationSerializer == null) {
			chartSourceConfigurationSerializer = factory.getDefaultSerializer(ChartSourceConfiguration.class, currentVersion);
		}
		chartSourceConfigurationSerializer.serialize(config, dataOut, emitter);
	}
	
	@Override 
	public ChartSourceConfiguration resolveChartSourceConfiguration(DataInputInterface dataIn) throws IOException {
		if (chartSourceConfigurationSerializer == null) {
			chartSourceConfigurationSerializer = factory.getDefaultSerializer(ChartSourceConfiguration.class, currentVersion);
		}
		return chartSourceConfigurationSerializer.deserialize(dataIn, resolver);
	}
	
	@Override
	public void emitRuleConfigReference(DataOutputInterface dataOut, RuleConfigReference ruleConfigReference, boolean referenceOnly) throws IOException {
		if (ruleConfigReferenceSerializer == null) {
			ruleConfigReferenceSerializer = factory.getSerializer(RuleConfigReference.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// referenceOnly is passed on as the Boolean extra argument of the serializer. This matches
		// the Boolean type this serializer was requested with.
		emitCachedObject(ruleConfigReference, ruleConfigReferenceSerializer, ruleConfigReferenceCache, emitter, dataOut, referenceOnly);
	}
	
	@Override
	public void emitMasterMonitorConfigReference(DataOutputInterface dataOut, MasterMonitorConfigReference config) throws IOException {
		if (masterMonitorConfigReferenceSerializer == null) {
			masterMonitorConfigReferenceSerializer = factory.getSerializer(MasterMonitorConfigReference.class, currentVersion, Void.class, Void.class);
		}
		// This serializer was requested with Void extras, so null is the only value that can be
		// passed here.
		emitCachedObject(config, masterMonitorConfigReferenceSerializer, masterMonitorRerferenceCache, emitter, dataOut, null);
	}
	
	@Override 
	public RuleConfigReference resolveRuleConfigReference(DataInputInterface dataIn, MeasureContext metricGroupFactory) throws IOException {
		if (ruleConfigReferenceSerializer == null) {
			ruleConfigReferenceSerializer = factory.getSerializer(RuleConfigReference.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// The parameter is a MeasureContext despite its name. It is handed on as the context
		// argument for resolving.
		return resolveCachedObject(ruleConfigReferenceSerializer, ruleConfigReferenceCache, resolver, dataIn, metricGroupFactory);
		
	}
	
	@Override
	public MasterMonitorConfigReference resolveMasterMonitorConfigReference(DataInputInterface dataIn, Void nothing) throws IOException {
		if (masterMonitorConfigReferenceSerializer == null) {
			masterMonitorConfigReferenceSerializer = factory.getSerializer(MasterMonitorConfigReference.class, currentVersion, Void.class, Void.class);
		}
		// The Void argument can only be null. It is passed through so the call matches the
		// serializer's Void context type.
		return resolveCachedObject(masterMonitorConfigReferenceSerializer, masterMonitorRerferenceCache, resolver, dataIn, nothing);
	}

	@Override
	public void emitTransactionConfigReference(DataOutputInterface dataOut, TransactionConfigReference transactionRuleConfig, boolean referenceOnly) throws IOException {
		if (transactionConfigReferenceSerializer == null) {
			transactionConfigReferenceSerializer = factory.getSerializer(TransactionConfigReference.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// As for rule references, referenceOnly becomes the Boolean extra argument, and
		// transactionConfigReferenceCache is the cache used on both sides.
		emitCachedObject(transactionRuleConfig, transactionConfigReferenceSerializer, transactionConfigReferenceCache, emitter, dataOut, referenceOnly);
	}

	@Override
	public TransactionConfigReference resolveTransactionConfigReference(DataInputInterface dataIn, MeasureContext metricGroupFactory) throws IOException {
		if (transactionConfigReferenceSerializer == null) {
			transactionConfigReferenceSerializer = factory.getSerializer(TransactionConfigReference.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// The MeasureContext parameter is handed on as the resolve context, paired with the same
		// cache as emitTransactionConfigReference.
		return resolveCachedObject(transactionConfigReferenceSerializer, transactionConfigReferenceCache, resolver, dataIn, metricGroupFactory);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// confidential string replacement 
	
	@Override
	public void emitConfidentialString(DataOutputInterface dataOut, String string, ConfidentialStringType type) throws IOException {
		// Replacement happens only when caching is disabled and the type is in
		// confidentialStringTypes. In every other case the string is written exactly as given.
		// With caching enabled, isConfidentialType is never called, so a null type set is not
		// touched.
		if (!cacheEnabled && isConfidentialType(type)) {
			string = ConfidentialStringReplacement.replace(string);
		}
		emitString(dataOut, string);
	}
	
	private boolean isConfidentialType(ConfidentialStringType type) {
		// The assert only fires with assertions enabled. Without them, a null set makes every type
		// non-confidential, and strings are emitted unreplaced.
		assert confidentialStringTypes != null;
		if (confidentialStringTypes != null) {
			return confidentialStringTypes.contains(type);
		}
		return false;
	}
	
	/**
	 * Like isConfidentialType, a null confidentialStringTypes set matches no type. An empty
	 * types argument never matches, so the string goes out unchanged. The first listed type found
	 * in the set is enough to trigger replacement.
	 */
	private boolean containsConfidentialType(ConfidentialStringType ... types) {
		if (confidentialStringTypes == null) {
			return false;
		}
		for (int i = 0; i<types.length; i++) {
			ConfidentialStringType type = types[i];
			if (confidentialStringTypes.contains(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String resolveConfidentialString(DataInputInterface dataIn) throws IOException {
		// This reads a plain string with no reverse step, because replacement on emit is one-way.
		return resolveString(dataIn);
	}

	public ArrayList<String> resolveConfidentialStringList(DataInputInterface dataIn) throws IOException {
		ArrayList<String> result = null;
		int size = dataIn.readInt();
		// A size of zero and the -1 written for a null list both take this branch and return null.
		// An empty list therefore round-trips as null, e.g. emit of an empty list writes 0 and
		// resolve returns null instead of an empty list.
		if (size > 0) {
			result = new ArrayList<String>(size);
			for (int i = 0; i < size; i++) {
				result.add(resolveConfidentialString(dataIn));
			}
		}
		return result;
	}
	
	@Override
	public String[] resolveConfidentialStringArray(DataInputInterface dataIn) throws IOException {
		String[] result = null;
		int size = dataIn.readInt();
		// Like the list variant, any size of zero or below yields null. An empty array is read
		// back as null, not as a zero-length array.
		if (size > 0) {
			result = new String[size];
			for (int i = 0; i < size; i++) {
				result[i] = resolveConfidentialString(dataIn);
			}
		}
		return result;
	}

	/**
	 * Each element is checked against the same type and replaced on its own. The count is written
	 * first, and elements follow in iteration order.
	 */
	public void emitConfidentialStringList(DataOutputInterface dataOut, ArrayList<String> value, ConfidentialStringType type) throws IOException {
		if (value != null) {
			dataOut.writeInt(value.size());
			for (String innerValue : value) {
				emitConfidentialString(dataOut, innerValue, type);
			}
		}
		else {
			// The value -1 marks a null list. The reader treats every size of zero or below as
			// null, so a null list and an empty list cannot be told apart when read back.
			dataOut.writeInt(-1);
		}
	}
	
	@Override
	public void emitConfidentialStringArray(DataOutputInterface dataOut, String[] value, ConfidentialStringType type) throws IOException {
		if (value != null) {
			dataOut.writeInt(value.length);
			for (String innerValue : value) {
				emitConfidentialString(dataOut, innerValue, type);
			}
		}
		else {
			dataOut.writeInt(-1);
		}
	}

	@Override
	public void emitConfidentialSQLString(DataOutputInterface dataOut, String string, ConfidentialStringType ... types) throws IOException {
		// The && short-circuits, so containsConfidentialType is only reached with caching
		// disabled.
		if (!cacheEnabled && containsConfidentialType(types)) {
			string = ConfidentialSQLReplacement.replace(string);
		}
		emitString(dataOut, string);
	}

	@Override
	public String resolveConfidentialSQLString(DataInputInterface dataIn) throws IOException {
		// This reads the string as written. SQL replacement on emit cannot be undone here.
		return resolveString(dataIn);
	}
	
	
	//////////////////////////////////////////////////////
	
	@Override
	public void emitRootPath(DataOutputInterface dataOut, MemoryDumpRootPath rootPath) throws IOException {
		if (memoryDumpRootPathSerializer == null) {
			memoryDumpRootPathSerializer = factory.getDefaultSerializer(MemoryDumpRootPath.class, currentVersion);
		}
		memoryDumpRootPathSerializer.serialize(rootPath, dataOut, emitter);
	}


	@Override
	public MemoryDumpRootPath resolveRootPath(DataInputInterface dataIn) throws IOException {
		if (memoryDumpRootPathSerializer == null) {
			memoryDumpRootPathSerializer = factory.getDefaultSerializer(MemoryDumpRootPath.class, currentVersion);
		}
		return memoryDumpRootPathSerializer.deserialize(dataIn, resolver);
	}


	@Override
	public void emitMemoryDumpTaskParams(DataOutputInterface dataOut, MemoryDumpTaskParams taskParams) throws IOException {
		if (memoryDumpTaskParamsSerializer == null) {
			memoryDumpTaskParamsSerializer = factory.getDefaultSerializer(MemoryDumpTaskParams.class, currentVersion);
		}
		memoryDumpTaskParamsSerializer.serialize(taskParams, dataOut, emitter);
	}


	@Override
	public void emitMemoryDumpReachableSetCaluclationParams(DataOutputInterface dataOut, ReachableSetCalculationParams rscParams) throws IOException {
		if (reachableSetCalculationParamsSerializer == null) {
			reachableSetCalculationParamsSerializer = factory.getDefaultSerializer(ReachableSetCalculationParams.class, currentVersion);
		}
		reachableSetCalculationParamsSerializer.serialize(rscParams, dataOut, emitter);
	}

	/**
	 * This shares reachableSetCalculationParamsSerializer with the matching emit method.
	 */
	@Override
	public ReachableSetCalculationParams resolveMemoryDumpReachableSetCaluclationParams(DataInputInterface dataIn) throws IOException {
		if (reachableSetCalculationParamsSerializer == null) {
			reachableSetCalculationParamsSerializer = factory.getDefaultSerializer(ReachableSetCalculationParams.class, currentVersion);
		}
		return reachableSetCalculationParamsSerializer.deserialize(dataIn, resolver);
	}

	
	// MemoryDumpFieldValueRecord
	@Override
	public void emitMemoryDumpFieldValueRecord(DataOutputInterface dataOut, MemoryDumpFieldValueRecord record) throws IOException {
		if (memoryDumpFieldValueRecordSerializer == null) {
			memoryDumpFieldValueRecordSerializer = factory.getDefaultSerializer(MemoryDumpFieldValueRecord.class, currentVersion);
		}
		memoryDumpFieldValueRecordSerializer.serialize(record, dataOut, emitter);
	}

	/**
	 * This shares memoryDumpTaskParamsSerializer with emitMemoryDumpTaskParams, so whichever runs
	 * first creates it.
	 */
	@Override
	public MemoryDumpTaskParams resolveMemoryDumpTaskParams(DataInputInterface dataIn) throws IOException {
		if (memoryDumpTaskParamsSerializer == null) {
			memoryDumpTaskParamsSerializer = factory.getDefaultSerializer(MemoryDumpTaskParams.class, currentVersion);
		}
		return memoryDumpTaskParamsSerializer.deserialize(dataIn, resolver);
	}

	/**
	 * This shares its serializer with emitMemoryDumpFieldValueRecord.
	 */
	@Override
	public MemoryDumpFieldValueRecord resolveMemoryDumpFieldValueRecord(DataInputInterface dataIn) throws IOException {
		if (memoryDumpFieldValueRecordSerializer == null) {
			memoryDumpFieldValueRecordSerializer = factory.getDefaultSerializer(MemoryDumpFieldValueRecord.class, currentVersion);
		}
		return memoryDumpFieldValueRecordSerializer.deserialize(dataIn, resolver);
	}

	// MemoryDumpContentFilter
	@Override
	public void emitMemoryDumpContentFilter(DataOutputInterface dataOut, MemoryDumpContentFilter filter) throws IOException {
		if (memoryDumpContentFilterSerializer == null) {
			memoryDumpContentFilterSerializer = factory.getDefaultSerializer(MemoryDumpContentFilter.class, currentVersion);
		}
		memoryDumpContentFilterSerializer.serialize(filter, dataOut, emitter);
	}


	@Override
	public MemoryDumpContentFilter resolveMemoryDumpContentFilter(DataInputInterface dataIn) throws IOException {
		if (memoryDumpContentFilterSerializer == null) {
			memoryDumpContentFilterSerializer = factory.getDefaultSerializer(MemoryDumpContentFilter.class, currentVersion);
		}
		return memoryDumpContentFilterSerializer.deserialize(dataIn, resolver);
	}

	@Override
	public void emitThreadDumpTaskParams(DataOutputInterface doi, ThreadDumpTaskParams threadDumpTaskParams)
			throws IOException {
		// Lazy lookup. The factory is asked only while the field is null, so after the first call
		// the same serializer instance is reused. Every emit/resolve method below repeats this
		// check with its own field.
		if (this.threadDumpTaskParamsSerializer == null) {
			this.threadDumpTaskParamsSerializer = this.factory.getDefaultSerializer(ThreadDumpTaskParams.class,
					this.currentVersion);
		}
		// Writes with this.emitter, while the matching resolve reads with this.resolver. The
		// serializer gets the whole emitter, so nested values can be written through the other
		// emitX methods.
		this.threadDumpTaskParamsSerializer.serialize(threadDumpTaskParams, doi, this.emitter);
	}

	@Override
	public ThreadDumpTaskParams resolveThreadDumpTaskParams(DataInputInterface dii) throws IOException {
		if (this.threadDumpTaskParamsSerializer == null) {
			this.threadDumpTaskParamsSerializer = this.factory.getDefaultSerializer(ThreadDumpTaskParams.class,
					this.currentVersion);
		}
		return this.threadDumpTaskParamsSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitRepositoryConfig(DataOutputInterface doi, RepositoryConfig repositoryConfig) throws IOException {
		if (this.repositoryConfigSerializer == null) {
			this.repositoryConfigSerializer = this.factory.getDefaultSerializer(RepositoryConfig.class,
					this.currentVersion);
		}
		this.repositoryConfigSerializer.serialize(repositoryConfig, doi, this.emitter);
	}

	@Override
	public RepositoryConfig resolveRepositoryConfig(DataInputInterface dii) throws IOException {
		if (this.repositoryConfigSerializer == null) {
			this.repositoryConfigSerializer = this.factory.getDefaultSerializer(RepositoryConfig.class,
					this.currentVersion);
		}
		return this.repositoryConfigSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitRepositoryDataImportConfig(DataOutputInterface doi, RepoDataImportConfig repoDataImportConfig)
			throws IOException {
		if (this.repoDataImportConfigSerializer == null) {
			this.repoDataImportConfigSerializer = this.factory.getDefaultSerializer(RepoDataImportConfig.class,
					this.currentVersion);
		}
		this.repoDataImportConfigSerializer.serialize(repoDataImportConfig, doi, this.emitter);
	}

	@Override
	public RepoDataImportConfig resolveRepositoryDataImportConfig(DataInputInterface dii) throws IOException {
		if (this.repoDataImportConfigSerializer == null) {
			this.repoDataImportConfigSerializer = this.factory.getDefaultSerializer(RepoDataImportConfig.class,
					this.currentVersion);
		}
		return this.repoDataImportConfigSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitPathStructureRecord(DataOutputInterface doi, PathStructureRecord pathStructureRecord)
			throws IOException {
		if (this.pathStructureRecordSerializer == null) {
			this.pathStructureRecordSerializer = this.factory.getDefaultSerializer(PathStructureRecord.class,
					this.currentVersion);
		}
		this.pathStructureRecordSerializer.serialize(pathStructureRecord, doi, this.emitter);
	}

	@Override
	public PathStructureRecord resolvePathStructureRecord(DataInputInterface dii) throws IOException {
		if (this.pathStructureRecordSerializer == null) {
			this.pathStructureRecordSerializer = this.factory.getDefaultSerializer(PathStructureRecord.class,
					this.currentVersion);
		}
		return this.pathStructureRecordSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitPathStructureInfo(DataOutputInterface doi, PathStructureInfo pathStructureInfo) throws IOException {
		if (this.pathStructureInfoSerializer == null) {
			this.pathStructureInfoSerializer = this.factory.getDefaultSerializer(PathStructureInfo.class,
					this.currentVersion);
		}
		this.pathStructureInfoSerializer.serialize(pathStructureInfo, doi, this.emitter);
	}

	@Override
	public PathStructureInfo resolvePathStructureInfo(DataInputInterface dii) throws IOException {
		if (this.pathStructureInfoSerializer == null) {
			this.pathStructureInfoSerializer = this.factory.getDefaultSerializer(PathStructureInfo.class,
					this.currentVersion);
		}
		return this.pathStructureInfoSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitAgentBrowserInfo(DataOutputInterface doi, AgentBrowserInfo agentBrowserInfo) throws IOException {
		if (this.agentBrowserInfoSerializer == null) {
			this.agentBrowserInfoSerializer = this.factory.getDefaultSerializer(AgentBrowserInfo.class,
					this.currentVersion);
		}
		this.agentBrowserInfoSerializer.serialize(agentBrowserInfo, doi, this.emitter);
	}

	@Override
	public AgentBrowserInfo resolveAgentBrowserInfo(DataInputInterface dii) throws IOException {
		if (this.agentBrowserInfoSerializer == null) {
			this.agentBrowserInfoSerializer = this.factory.getDefaultSerializer(AgentBrowserInfo.class,
					this.currentVersion);
		}
		return this.agentBrowserInfoSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitReferenceObjectRenameRequest(DataOutputInterface doi,
			ReferenceObjectRenameRequest referenceObjectRenameRequest) throws IOException {
		if (this.referenceObjectRenameRequestSerializer == null) {
			this.referenceObjectRenameRequestSerializer = this.factory.getDefaultSerializer(
					ReferenceObjectRenameRequest.class, this.currentVersion);
		}
		this.referenceObjectRenameRequestSerializer.serialize(referenceObjectRenameRequest, doi, this.emitter);
	}

	@Override
	public ReferenceObjectRenameRequest resolveReferenceObjectRenameRequest(DataInputInterface dii) throws IOException {
		if (this.referenceObjectRenameRequestSerializer == null) {
			this.referenceObjectRenameRequestSerializer = this.factory.getDefaultSerializer(
					ReferenceObjectRenameRequest.class, this.currentVersion);
		}
		return this.referenceObjectRenameRequestSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitReferenceObjectRenameResponse(DataOutputInterface doi,
			ReferenceObjectRenameResponse referenceObjectRenameResponse) throws IOException {
		if (this.referenceObjectRenameResponseSerializer == null) {
			this.referenceObjectRenameResponseSerializer = this.factory.getDefaultSerializer(
					ReferenceObjectRenameResponse.class, this.currentVersion);
		}
		this.referenceObjectRenameResponseSerializer.serialize(referenceObjectRenameResponse, doi, this.emitter);
	}

	@Override
	public void emitReferenceObjectStatically(DataOutputInterface doi, ReferenceObjectInterface<?> reference) throws IOException {
		emitString(doi, reference.getKeyId());
		doi.writeInt(reference.getRuntimeId());
		emitUUID(doi, reference.getRevision());
	}

	/**
	 * Only the static form exists: the identity always goes onto the given reference.
	 */
	@Override
	public void resolveReferenceObjectStatically(DataInputInterface dii, ReferenceObjectInterface<?> reference, boolean statically) throws IOException {
		reference.setKeyId(resolveString(dii));
		reference.setRuntimeId(dii.readInt());
		reference.setRevision(resolveUUID(dii));
	}

	@Override
	public ReferenceObjectRenameResponse resolveReferenceObjectRenameRespone(DataInputInterface dii)
			throws IOException {
		if (this.referenceObjectRenameResponseSerializer == null) {
			this.referenceObjectRenameResponseSerializer = this.factory.getDefaultSerializer(
					ReferenceObjectRenameResponse.class, this.currentVersion);
		}
		return this.referenceObjectRenameResponseSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * T may be any AtomicApiStringStoreInterface subtype. The serializer is looked up for the
	 * interface class, so all subtypes share one serializer.
	 */
	@Override
	public <T extends AtomicApiStringStoreInterface> void emitAtomicApiStringStore(DataOutputInterface doi, T aassi)
			throws IOException {
		if (this.atomicApiStringStoreSerializer == null) {
			this.atomicApiStringStoreSerializer = this.factory.getDefaultSerializer(AtomicApiStringStoreInterface.class,
					this.currentVersion);
		}
		this.atomicApiStringStoreSerializer.serialize(aassi, doi, this.emitter);
	}

	/**
	 * Unlike most types here, TaskScheduleReference goes through emitCachedObject with
	 * serverTaskScheduleReferenceCache instead of calling serialize directly.
	 */
	@Override
	public void emitTaskScheduleReference(DataOutputInterface doi, TaskScheduleReference<?, ?> reference) throws IOException {
		if (this.taskScheduleReferenceSerializer == null) {
			this.taskScheduleReferenceSerializer = this.factory
					.getDefaultSerializer(TaskScheduleReference.class, this.currentVersion);
		}

		// The serializer is looked up first, so emitCachedObject always receives a non-null
		// serializer.
		this.emitCachedObject(reference, this.taskScheduleReferenceSerializer, serverTaskScheduleReferenceCache, emitter, doi);
	}

	@Override
	public TaskScheduleReference<?, ?> resolveTaskScheduleReference(DataInputInterface dii) throws IOException {
		if (this.taskScheduleReferenceSerializer == null) {
			this.taskScheduleReferenceSerializer = this.factory
					.getDefaultSerializer(TaskScheduleReference.class, this.currentVersion);
		}

		// Reads through the same serializer and cache field that emitTaskScheduleReference writes
		// through. Changing one side without the other breaks the pairing.
		return resolveCachedObject(taskScheduleReferenceSerializer, serverTaskScheduleReferenceCache, resolver, dii);
	}

	/**
	 * Fills the caller's aassi from the stream instead of returning a new object. The caller must
	 * supply the instance to populate.
	 */
	@Override
	public <T extends AtomicApiStringStoreInterface> void resolveAtomicApiStringStore(DataInputInterface dii, T aassi)
			throws IOException {
		if (this.atomicApiStringStoreSerializer == null) {
			this.atomicApiStringStoreSerializer = this.factory.getDefaultSerializer(AtomicApiStringStoreInterface.class,
					this.currentVersion);
		}
		// The two-argument-plus-target deserialize form writes into aassi. Nothing is returned.
		this.atomicApiStringStoreSerializer.deserialize(aassi, dii, this.resolver);
	}

	@Override
	public IncidentManagementRecord resolveIncidentManagementRecord(DataInputInterface dii) throws IOException {
		if (this.incidentManagementRecordSerializer == null) {
			this.incidentManagementRecordSerializer = this.factory.getDefaultSerializer(IncidentManagementRecord.class,
					this.currentVersion);
		}
		return this.incidentManagementRecordSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitIncidentManagementRecord(DataOutputInterface doi, IncidentManagementRecord record)
			throws IOException {
		if (this.incidentManagementRecordSerializer == null) {
			this.incidentManagementRecordSerializer = this.factory.getDefaultSerializer(IncidentManagementRecord.class,
					this.currentVersion);
		}
		this.incidentManagementRecordSerializer.serialize(record, doi, this.emitter);
	}

	@Override
	public IncidentDowntimeRecord resolveIncidentDowntimeRecord(DataInputInterface dii) throws IOException {
		if (this.incidentDowntimeRecordSerializer == null) {
			this.incidentDowntimeRecordSerializer = this.factory.getDefaultSerializer(IncidentDowntimeRecord.class,
					this.currentVersion);
		}
		return this.incidentDowntimeRecordSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitIncidentDowntimeRecord(DataOutputInterface doi, IncidentDowntimeRecord record) throws IOException {
		if (this.incidentDowntimeRecordSerializer == null) {
			this.incidentDowntimeRecordSerializer = this.factory.getDefaultSerializer(IncidentDowntimeRecord.class,
					this.currentVersion);
		}
		this.incidentDowntimeRecordSerializer.serialize(record, doi, this.emitter);
	}

	@Override
	public IncidentStatistic resolveIncidentStatistic(DataInputInterface dii) throws IOException {
		if (this.incidentStatisticSerializer == null) {
			this.incidentStatisticSerializer = this.factory.getDefaultSerializer(IncidentStatistic.class,
					this.currentVersion);
		}
		return this.incidentStatisticSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitIncidentStatistic(DataOutputInterface doi, IncidentStatistic statistic) throws IOException {
		if (this.incidentStatisticSerializer == null) {
			this.incidentStatisticSerializer = this.factory.getDefaultSerializer(IncidentStatistic.class,
					this.currentVersion);
		}
		this.incidentStatisticSerializer.serialize(statistic, doi, this.emitter);
	}

	/**
	 * Extends the caller's list in place and returns that same list. Callers holding either
	 * reference see the added ID.
	 */
	@Override
	protected List<String> getPluginCacheExtensionPointIDs(List<String> extensionPointList) {
		// The parent's return value is ignored. This relies on the parent adding its IDs into
		// extensionPointList itself. Calling it first puts the parent's IDs ahead of the
		// client/server plugin serializer ID.
		super.getPluginCacheExtensionPointIDs(extensionPointList);

		// Added after the parent's IDs, so it is the last entry the list holds after this call.
		extensionPointList.add("com.dynatrace.diagnostics.clientServerPluginSerializer");

		return extensionPointList;
	}

	/**
	 * Returns the parent's extension point IDs with
	 * "com.dynatrace.diagnostics.clientServerSerializerCache" appended last, so the parent's
	 * entries keep their order and positions. For example, two parent IDs give a three-element
	 * array with this ID at index 2.
	 */
	@Override
	protected String[] getExtensionPointIds() {
		String[] firstExtensionPoints = super.getExtensionPointIds();
		// A null parent result is treated as no IDs and yields a one-element array. An empty
		// parent array takes the path below and gives the same single-element result.
		if (firstExtensionPoints == null) {
			return new String[] { "com.dynatrace.diagnostics.clientServerSerializerCache" };
		}
		// The copy is one slot longer than the parent array. That last slot is the only one this
		// method fills itself.
		String[] secondExtensionPoints = new String[firstExtensionPoints.length + 1];
		for (int i = 0; i < firstExtensionPoints.length; i++) {
			secondExtensionPoints[i] = firstExtensionPoints[i];
		}
		// The index is length - 1, which always exists because the array has at least one element.
		secondExtensionPoints[secondExtensionPoints.length - 1] = "com.dynatrace.diagnostics.clientServerSerializerCache";
		return secondExtensionPoints;
	}

	@Override
	public void emitCustomSessionBasedRequestStatically(DataOutputInterface doi,
			CustomSessionBasedRequest customSessionBasedRequest) throws IOException {
		if (this.customSessionBasedRequestSerializer == null) {
			this.customSessionBasedRequestSerializer = factory.getDefaultSerializer(CustomSessionBasedRequest.class, currentVersion);
		}
		this.customSessionBasedRequestSerializer.serialize(customSessionBasedRequest, doi, emitter);
	}

	/**
	 * Like resolveAtomicApiStringStore, this populates the supplied customSessionBasedRequest and
	 * does not create one.
	 */
	@Override
	public void resolveCustomSessionBasedRequestStatically(DataInputInterface dii,
			CustomSessionBasedRequest customSessionBasedRequest) throws IOException {
		if (this.customSessionBasedRequestSerializer == null) {
			this.customSessionBasedRequestSerializer = factory.getDefaultSerializer(CustomSessionBasedRequest.class, currentVersion);
		}
		// The result lands in customSessionBasedRequest, so the caller must keep its own reference
		// to it.
		this.customSessionBasedRequestSerializer.deserialize(customSessionBasedRequest, dii, resolver);
	}

	@Override
	public void emitDashboardConfigStorageState(DataOutputInterface doi, DashboardConfigStorageState state)
			throws IOException {
		if (this.dashboardConfigStorageStateSerializer == null) {
			this.dashboardConfigStorageStateSerializer = this.factory.getDefaultSerializer(
					DashboardConfigStorageState.class, this.currentVersion);
		}
		this.dashboardConfigStorageStateSerializer.serialize(state, doi, this.emitter);
	}

	@Override
	public DashboardConfigStorageState resolveDashboardConfigStorageState(DataInputInterface dii) throws IOException {
		if (this.dashboardConfigStorageStateSerializer == null) {
			this.dashboardConfigStorageStateSerializer = this.factory.getDefaultSerializer(
					DashboardConfigStorageState.class, this.currentVersion);
		}
		return this.dashboardConfigStorageStateSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitServerStatusInfoRequest(DataOutputInterface doi, ServerStatusInfoRequest request)
			throws IOException {
		if (this.serverStatusInfoRequestSerializer == null) {
			this.serverStatusInfoRequestSerializer = this.factory
					.getDefaultSerializer(ServerStatusInfoRequest.class, this.currentVersion);
		}
		this.serverStatusInfoRequestSerializer.serialize(request, doi, this.emitter);
	}

	@Override
	public ServerStatusInfoRequest resolveServerStatusInfoRequest(DataInputInterface dii) throws IOException {
		if (this.serverStatusInfoRequestSerializer == null) {
			this.serverStatusInfoRequestSerializer = this.factory
					.getDefaultSerializer(ServerStatusInfoRequest.class, this.currentVersion);
		}
		return this.serverStatusInfoRequestSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitServerStatusInfoResponse(DataOutputInterface doi, ServerStatusInfoResponse response)
			throws IOException {
		if (this.serverStatusInfoResponseSerializer == null) {
			this.serverStatusInfoResponseSerializer = this.factory
					.getDefaultSerializer(ServerStatusInfoResponse.class, this.currentVersion);
		}
		this.serverStatusInfoResponseSerializer.serialize(response, doi, this.emitter);
	}

	@Override
	public ServerStatusInfoResponse resolveServerStatusInfoResponse(DataInputInterface dii) throws IOException {
		if (this.serverStatusInfoResponseSerializer == null) {
			this.serverStatusInfoResponseSerializer = this.factory
					.getDefaultSerializer(ServerStatusInfoResponse.class, this.currentVersion);
		}
		return this.serverStatusInfoResponseSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitSessionManagerStatistics(DataOutputInterface doi, SessionManagerStatistics stats)
			throws IOException {
		if (this.sessionManagerStatisticsSerializer == null) {
			this.sessionManagerStatisticsSerializer = this.factory.getDefaultSerializer(SessionManagerStatistics.class,
					this.currentVersion);
		}
		this.sessionManagerStatisticsSerializer.serialize(stats, doi, this.emitter);
	}

	@Override
	public SessionManagerStatistics resolveSessionManagerStatistics(DataInputInterface dii) throws IOException {
		if (this.sessionManagerStatisticsSerializer == null) {
			this.sessionManagerStatisticsSerializer = this.factory.getDefaultSerializer(SessionManagerStatistics.class,
					this.currentVersion);
		}
		return this.sessionManagerStatisticsSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitUserRoleSystemMapping(DataOutputInterface doi, UserRoleSystemMapping mapping) throws IOException {
		if (this.userRoleSystemMappingSerializer == null) {
			this.userRoleSystemMappingSerializer = this.factory.getDefaultSerializer(UserRoleSystemMapping.class,
					this.currentVersion);
		}
		this.userRoleSystemMappingSerializer.serialize(mapping, doi, this.emitter);
	}

	@Override
	public UserRoleSystemMapping resolveUserRoleSystemMapping(DataInputInterface dii) throws IOException {
		if (this.userRoleSystemMappingSerializer == null) {
			this.userRoleSystemMappingSerializer = this.factory.getDefaultSerializer(UserRoleSystemMapping.class,
					this.currentVersion);
		}
		return this.userRoleSystemMappingSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitUnversionedSerializable(DataOutputInterface doi, UnversionedSerializable serializable)
			throws IOException {
		if (this.unversionedSerializableSerializer == null) {
			this.unversionedSerializableSerializer = this.factory.getDefaultSerializer(UnversionedSerializable.class,
					this.currentVersion);
		}
		this.unversionedSerializableSerializer.serialize(serializable, doi, this.emitter);
	}

	@Override
	public UnversionedSerializable resolveUnversionedSerializable(DataInputInterface dii) throws IOException {
		if (this.unversionedSerializableSerializer == null) {
			this.unversionedSerializableSerializer = this.factory.getDefaultSerializer(UnversionedSerializable.class,
					this.currentVersion);
		}
		return this.unversionedSerializableSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitMasterMonitorTaskRecord(DataOutputInterface doi, MasterMonitorTaskRecord ctr) throws IOException {
		if (this.masterMonitorTaskRecordSerializer == null) {
			this.masterMonitorTaskRecordSerializer = this.factory.getDefaultSerializer(MasterMonitorTaskRecord.class,
					this.currentVersion);
		}
		this.masterMonitorTaskRecordSerializer.serialize(ctr, doi, this.emitter);
	}

	@Override
	public MasterMonitorTaskRecord resolveMasterMonitorTaskRecord(DataInputInterface dii) throws IOException {
		if (this.masterMonitorTaskRecordSerializer == null) {
			this.masterMonitorTaskRecordSerializer = this.factory.getDefaultSerializer(MasterMonitorTaskRecord.class,
					this.currentVersion);
		}
		return this.masterMonitorTaskRecordSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitWorkerMonitorTaskRecord(DataOutputInterface doi, WorkerMonitorTaskRecord wmtr) throws IOException {
		if (this.workerMonitorTaskRecordSerializer == null) {
			this.workerMonitorTaskRecordSerializer = this.factory.getDefaultSerializer(WorkerMonitorTaskRecord.class,
					this.currentVersion);
		}
		this.workerMonitorTaskRecordSerializer.serialize(wmtr, doi, this.emitter);
	}

	@Override
	public WorkerMonitorTaskRecord resolveWorkerMonitorTaskRecord(DataInputInterface dii) throws IOException {
		if (this.workerMonitorTaskRecordSerializer == null) {
			this.workerMonitorTaskRecordSerializer = this.factory.getDefaultSerializer(WorkerMonitorTaskRecord.class,
					this.currentVersion);
		}
		return this.workerMonitorTaskRecordSerializer.deserialize(dii, this.resolver);
	}

	@Override
	public void emitReportingTaskParams(DataOutputInterface doi, ReportingTaskParams reportingTaskParams)
			throws IOException {
		if (this.reportingTaskParamsSerializer == null) {
			this.reportingTaskParamsSerializer = this.factory.getDefaultSerializer(ReportingTaskParams.class,
					this.currentVersion);
		}
		this.reportingTaskParamsSerializer.serialize(reportingTaskParams, doi, this.emitter);
	}

	@Override
	public ReportingTaskParams resolveReportingTaskParams(DataInputInterface dii) throws IOException {
		if (this.reportingTaskParamsSerializer == null) {
			this.reportingTaskParamsSerializer = this.factory.getDefaultSerializer(ReportingTaskParams.class,
					this.currentVersion);
		}
		return this.reportingTaskParamsSerializer.deserialize(dii, this.resolver);
	}

	/**
	 * Uses the base-record-based serializer, not a default serializer, for
	 * AbstractMetaMethodRecord and its subclasses.
	 */
	@Override
	public void emitAbstractMetaMethodRecordStatically(DataOutputInterface doi,
			AbstractMetaMethodRecord metaMethodRecord) throws IOException {
		if (this.abstractMetaMethodRecordSerializer == null) {
			// getBaseRecordBasedSerializer is the factory call here. The field type would not
			// accept a getDefaultSerializer result.
			this.abstractMetaMethodRecordSerializer = this.factory.getBaseRecordBasedSerializer(
					AbstractMetaMethodRecord.class, this.currentVersion);
		}
		this.abstractMetaMethodRecordSerializer.serialize(metaMethodRecord, doi, this.emitter);
	}

	/**
	 * Fills the supplied meta record. memoryManagerInterface is handed straight to the serializer
	 * and is not used by this method itself.
	 */
	@Override
	public void resolveAbstractMetaMethodRecordStatically(DataInputInterface dii, AbstractMetaMethodRecord meta, MemoryManagerInterface memoryManagerInterface) throws IOException {
		if (this.abstractMetaMethodRecordSerializer == null) {
			this.abstractMetaMethodRecordSerializer = this.factory.getBaseRecordBasedSerializer(
					AbstractMetaMethodRecord.class, this.currentVersion);
		}
		// Deserializes into meta with the resolver and memory manager. Nothing is returned.
		this.abstractMetaMethodRecordSerializer.deserialize(meta, dii, this.resolver, memoryManagerInterface);
	}

	/**
	 * PathAPIValue, like TaskScheduleReference, is written through emitCachedObject and
	 * pathApiValueCache instead of being serialized directly.
	 */
	@Override
	public void emitPathApiValue(DataOutputInterface doi, PathAPIValue pathApiValue) throws IOException {
		if (this.pathApiValueSerializer == null) {
			this.pathApiValueSerializer = this.factory.getDefaultSerializer(PathAPIValue.class, this.currentVersion);
		}
		// Serializer and cache go in together. resolvePathApiValue must use the same pair to read
		// the value back.
		this.emitCachedObject(pathApiValue, pathApiValueSerializer, pathApiValueCache, emitter, doi);
	}

	@Override
	public PathAPIValue resolvePathApiValue(DataInputInterface dii) throws IOException {
		if (this.pathApiValueSerializer == null) {
			this.pathApiValueSerializer = this.factory.getDefaultSerializer(PathAPIValue.class, this.currentVersion);
		}
		// Mirrors emitPathApiValue: same serializer field, same cache field, read through
		// this.resolver.
		return this.resolveCachedObject(pathApiValueSerializer, pathApiValueCache, resolver, dii);
	}

    /**
     * The stream comes first and the value second here, but serialize takes them as value, stream,
     * emitter.
     */
    @Override
    public void emitIMapCollectAndDeployRequest(DataOutputInterface doi, IMapCollectRequest iMapCollectAndDeployRequest) throws IOException {
        // The factory is asked only while the field is null, so the serializer stays bound to the
        // value currentVersion had at that first call and is never looked up again.
        if (iMapCollectRequestSerializer == null) {
            iMapCollectRequestSerializer = factory.getDefaultSerializer(IMapCollectRequest.class, currentVersion);
        }
        iMapCollectRequestSerializer.serialize(iMapCollectAndDeployRequest, doi, emitter);
    }

    /**
     * Creates the serializer itself if emit has not run yet, so resolving before any emit is
     * allowed.
     */
    @Override
    public IMapCollectRequest resolveIMapCollectAndDeployRequest(DataInputInterface dii) throws IOException {
        if (iMapCollectRequestSerializer == null) {
            iMapCollectRequestSerializer = factory.getDefaultSerializer(IMapCollectRequest.class, currentVersion);
        }
        return iMapCollectRequestSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitTransformationInfo(DataOutputInterface doi, TransformationInfo transformationInfo) throws IOException {
        if (transformationInfoSerializer == null) {
            transformationInfoSerializer = factory.getDefaultSerializer(TransformationInfo.class, currentVersion);
        }
        transformationInfoSerializer.serialize(transformationInfo, doi, emitter);
    }

    @Override
    public TransformationInfo resolveTransformationInfo(DataInputInterface dii) throws IOException {
        if (transformationInfoSerializer == null) {
            transformationInfoSerializer = factory.getDefaultSerializer(TransformationInfo.class, currentVersion);
        }
        return transformationInfoSerializer.deserialize(dii, resolver);
    }

	@Override
	public void emitIncidentDowntimeConfigReference(DataOutputInterface doi, IncidentDowntimeConfigReference incidentDowntimeConfigReference) throws IOException {
		if (incidentDowntimeConfigReferenceSerializer == null) {
			incidentDowntimeConfigReferenceSerializer = factory.getDefaultSerializer(IncidentDowntimeConfigReference.class, currentVersion);
		}
		// Unlike the other types here, this one is written through emitCachedObject with its
		// SerializationCache instead of a direct serialize call.
		// resolveIncidentDowntimeConfigReference uses the matching resolveCachedObject with the
		// same serializer and cache field, so the two must be changed together.
		emitCachedObject(incidentDowntimeConfigReference, incidentDowntimeConfigReferenceSerializer, incidentDowntimeConfigReferenceCache, emitter, doi, null);
	}
	@Override
	public IncidentDowntimeConfigReference resolveIncidentDowntimeConfigReference(DataInputInterface dii) throws IOException {
		if (incidentDowntimeConfigReferenceSerializer == null) {
			incidentDowntimeConfigReferenceSerializer = factory.getDefaultSerializer(IncidentDowntimeConfigReference.class, currentVersion);
		}
		// Must mirror emitCachedObject above, with the same serializer and the same cache field.
		return resolveCachedObject(incidentDowntimeConfigReferenceSerializer, incidentDowntimeConfigReferenceCache, resolver, dii);
	}

    @Override
    public void emitExportSessionResult(DataOutputInterface doi, ExportSessionsResult exportSessionResult) throws IOException {
        if (exportSessionsResultSerializer == null) {
            exportSessionsResultSerializer = factory.getDefaultSerializer(ExportSessionsResult.class, currentVersion);
        }
        exportSessionsResultSerializer.serialize(exportSessionResult, doi, emitter);
    }

    /**
     * Entry-level counterpart of emitExportSessionResult, usable on its own.
     */
    @Override
    public void emitExportSessionResultEntry(DataOutputInterface doi, ExportSessionsResult.ExportSessionResultEntry exportSessionResultEntry) throws IOException {
        if (exportSessionResultEntrySerializer == null) {
            exportSessionResultEntrySerializer = factory.getDefaultSerializer(ExportSessionsResult.ExportSessionResultEntry.class, currentVersion);
        }
        exportSessionResultEntrySerializer.serialize(exportSessionResultEntry, doi, emitter);
    }

    @Override
    public ExportSessionsResult resolveExportSessionResult(DataInputInterface dii) throws IOException {
        if (exportSessionsResultSerializer == null) {
            exportSessionsResultSerializer = factory.getDefaultSerializer(ExportSessionsResult.class, currentVersion);
        }
        return exportSessionsResultSerializer.deserialize(dii, resolver);
    }

    @Override
    public ExportSessionsResult.ExportSessionResultEntry resolveExportSessionResultEntry(DataInputInterface dii) throws IOException {
        if (exportSessionResultEntrySerializer == null) {
            exportSessionResultEntrySerializer = factory.getDefaultSerializer(ExportSessionsResult.ExportSessionResultEntry.class, currentVersion);
        }
        return exportSessionResultEntrySerializer.deserialize(dii, resolver);
    }

	@Override
	public void emitClientPlatform(DataOutputInterface doi, ClientPlatform clientPlatform) throws IOException {
		if (clientPlatformSerializer == null) {
			clientPlatformSerializer = factory.getDefaultSerializer(ClientPlatform.class, currentVersion);
		}
		clientPlatformSerializer.serialize(clientPlatform, doi, emitter);
	}
	@Override
	public ClientPlatform resolveClientPlatform(DataInputInterface dii) throws IOException {
		if (clientPlatformSerializer == null) {
			clientPlatformSerializer = factory.getDefaultSerializer(ClientPlatform.class, currentVersion);
		}
		return clientPlatformSerializer.deserialize(dii, resolver);
	}

    @Override
    public DumpTaskAgentInfo resolveDumpTaskAgentInfo(DataInputInterface dii) throws IOException {
        if (dumpTaskAgentInfoSerializer == null) {
            dumpTaskAgentInfoSerializer = factory.getDefaultSerializer(DumpTaskAgentInfo.class, currentVersion);
        }
        return dumpTaskAgentInfoSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitDumpTaskAgentInfo(DataOutputInterface doi, DumpTaskAgentInfo dumpTaskAgentInfo) throws IOException {
        if (dumpTaskAgentInfoSerializer == null) {
            dumpTaskAgentInfoSerializer = factory.getDefaultSerializer(DumpTaskAgentInfo.class, currentVersion);
        }
        dumpTaskAgentInfoSerializer.serialize(dumpTaskAgentInfo, doi, emitter);
    }

    /**
     * The method name says Container, but the serializer is looked up for
     * InfrastructureData.class.
     */
    @Override
    public InfrastructureData resolveInfrastructureDataContainer(DataInputInterface dii) throws IOException {
        if (infrastructureDataSerializer == null) {
            infrastructureDataSerializer = factory.getDefaultSerializer(InfrastructureData.class, currentVersion);
        }
        return infrastructureDataSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitInfrastructureDataContainer(DataOutputInterface doi, InfrastructureData value) throws IOException {
        if (infrastructureDataSerializer == null) {
            infrastructureDataSerializer = factory.getDefaultSerializer(InfrastructureData.class, currentVersion);
        }
        infrastructureDataSerializer.serialize(value,doi,emitter);
    }

    @Override
    public DbDetailsDataContainer resolveDbDetailsDataContainer(DataInputInterface dii) throws IOException {
        if (dbDetailsDataContainerSerializer == null) {
            dbDetailsDataContainerSerializer = factory.getDefaultSerializer(DbDetailsDataContainer.class, currentVersion);
        }
        return dbDetailsDataContainerSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitDbDetailsDataContainer(DataOutputInterface doi, DbDetailsDataContainer value) throws IOException {
        if (dbDetailsDataContainerSerializer == null) {
            dbDetailsDataContainerSerializer = factory.getDefaultSerializer(DbDetailsDataContainer.class, currentVersion);
        }
        dbDetailsDataContainerSerializer.serialize(value,doi,emitter);
    }

    @Override
    public InfrastructureChanges resolveInfrastructureChanges(DataInputInterface dii) throws IOException {
        if (infrastructureChangesSerializer == null) {
            infrastructureChangesSerializer = factory.getDefaultSerializer(InfrastructureChanges.class, currentVersion);
        }
        return infrastructureChangesSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitInfrastructureChanges(DataOutputInterface doi, InfrastructureChanges value) throws IOException {
        if (infrastructureChangesSerializer == null) {
            infrastructureChangesSerializer = factory.getDefaultSerializer(InfrastructureChanges.class, currentVersion);
        }
        infrastructureChangesSerializer.serialize(value,doi,emitter);
    }

    @Override
    public InfrastructureHostGroup resolveInfrastructureHostGroup(DataInputInterface dii) throws IOException {
        if (infrastructureHostGroupSerializer == null) {
            infrastructureHostGroupSerializer = factory.getDefaultSerializer(InfrastructureHostGroup.class, currentVersion);
        }
        return infrastructureHostGroupSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitInfrastructureHostGroup(DataOutputInterface doi, InfrastructureHostGroup value) throws IOException {
        if (infrastructureHostGroupSerializer == null) {
            infrastructureHostGroupSerializer = factory.getDefaultSerializer(InfrastructureHostGroup.class, currentVersion);
        }
        infrastructureHostGroupSerializer.serialize(value,doi,emitter);
    }

    @Override
    public Map<ThresholdType, BaseThreshold> resolveInfrastructureThreshold(DataInputInterface dii) throws IOException {
        // Without braces, only the assignment depends on the null check. The deserialize call
        // always runs.
        if (mapSerializer == null)
            mapSerializer = factory.getDefaultSerializer(Map.class, currentVersion);
        // Unchecked conversion: the deserialized raw Map is returned as Map<ThresholdType,
        // BaseThreshold> without any check of its entries.
        return mapSerializer.deserialize(dii, resolver);
    }

    @Override
    public InfrastructureHost resolveInfrastructureHost(DataInputInterface dii) throws IOException {
        if (infrastructureHostSerializer == null)
            infrastructureHostSerializer = factory.getDefaultSerializer(InfrastructureHost.class, currentVersion);
        return infrastructureHostSerializer.deserialize(dii, resolver);
    }

    @Override
    public HostLabel resolveInfrastructureLabel(DataInputInterface dii) throws IOException {
        if (hostLabelSerializer == null)
            hostLabelSerializer = factory.getDefaultSerializer(HostLabel.class, currentVersion);
        return hostLabelSerializer.deserialize(dii, resolver);
    }

    @Override
    public InfrastructureSite resolveInfrastructureSite(DataInputInterface dii) throws IOException {
        if (infrastructureSiteSerializer == null)
            infrastructureSiteSerializer = factory.getDefaultSerializer(InfrastructureSite.class, currentVersion);
        return infrastructureSiteSerializer.deserialize(dii, resolver);
    }

    @Override
    public InfrastructureAlert resolveInfrastructureAlert(DataInputInterface dii) throws IOException {
        if (infrastructureAlertSerializer == null)
            infrastructureAlertSerializer = factory.getDefaultSerializer(InfrastructureAlert.class, currentVersion);
        return infrastructureAlertSerializer.deserialize(dii, resolver);
    }

    @Override
    public InfrastructureExclusion resolveInfrastructureExclusion(DataInputInterface dii) throws IOException {
        if (infrastructureExclusionSerializer == null)
            infrastructureExclusionSerializer = factory.getDefaultSerializer(InfrastructureExclusion.class, currentVersion);
        return infrastructureExclusionSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitInfrastructureThreshold(DataOutputInterface doi, Map<ThresholdType, BaseThreshold> value) throws IOException {
        // Same mapSerializer instance as resolveInfrastructureThreshold, so both ends use one
        // lookup for Map.class.
        if (mapSerializer == null)
            mapSerializer = factory.getDefaultSerializer(Map.class, currentVersion);
        mapSerializer.serialize(value,doi,emitter);
    }

    @Override
    public void emitInfrastructureHost(DataOutputInterface doi, InfrastructureHost value) throws IOException {
        if (infrastructureHostSerializer == null)
            infrastructureHostSerializer = factory.getDefaultSerializer(InfrastructureHost.class, currentVersion);
        infrastructureHostSerializer.serialize(value,doi,emitter);
    }

    @Override
    public void emitInfrastructureLabel(DataOutputInterface doi, HostLabel value) throws IOException {
        if (hostLabelSerializer == null)
            hostLabelSerializer = factory.getDefaultSerializer(HostLabel.class, currentVersion);
        hostLabelSerializer.serialize(value,doi,emitter);
    }

    @Override
    public void emitInfrastructureSite(DataOutputInterface doi, InfrastructureSite value) throws IOException {
        if (infrastructureSiteSerializer == null)
            infrastructureSiteSerializer = factory.getDefaultSerializer(InfrastructureSite.class, currentVersion);
        infrastructureSiteSerializer.serialize(value,doi,emitter);
    }

    @Override
    public void emitInfrastructureAlert(DataOutputInterface doi, InfrastructureAlert value) throws IOException {
        if (infrastructureAlertSerializer == null)
            infrastructureAlertSerializer = factory.getDefaultSerializer(InfrastructureAlert.class, currentVersion);
        infrastructureAlertSerializer.serialize(value,doi,emitter);
    }

    @Override
    public void emitInfrastructureExclusion(DataOutputInterface doi, InfrastructureExclusion value) throws IOException {
        if (infrastructureExclusionSerializer == null)
            infrastructureExclusionSerializer = factory.getDefaultSerializer(InfrastructureExclusion.class, currentVersion);
        infrastructureExclusionSerializer.serialize(value,doi,emitter);
    }
    /**
     * Input and output have separate serializers. Each is created by whichever of its emit or
     * resolve methods runs first.
     */
    @Override
    public void emitActionCenterInput(DataOutputInterface doi, ActionCenterInput actionCenterInput) throws IOException {
        if (actionCenterInputSerializer == null) {
            actionCenterInputSerializer = factory.getDefaultSerializer(ActionCenterInput.class, currentVersion);
        }
        actionCenterInputSerializer.serialize(actionCenterInput,doi, emitter);
    }
    @Override
    public void emitActionCenterOutput(DataOutputInterface doi, ActionCenterOutput actionCenterOutput) throws IOException {
        if (actionCenterOutputSerializer == null) {
            actionCenterOutputSerializer = factory.getDefaultSerializer(ActionCenterOutput.class, currentVersion);
        }
        actionCenterOutputSerializer.serialize(actionCenterOutput,doi, emitter);
    }

    /**
     * Shares actionCenterInputSerializer with emitActionCenterInput.
     */
    @Override
    public ActionCenterInput resolveActionCenterInput(DataInputInterface dii) throws IOException {
        if (actionCenterInputSerializer == null)
            actionCenterInputSerializer = factory.getDefaultSerializer(ActionCenterInput.class, currentVersion);
        return actionCenterInputSerializer.deserialize(dii, resolver);
    }

    /**
     * Shares actionCenterOutputSerializer with emitActionCenterOutput.
     */
    @Override
    public ActionCenterOutput resolveActionCenterOutput(DataInputInterface dii) throws IOException {
        if (actionCenterOutputSerializer == null)
            actionCenterOutputSerializer = factory.getDefaultSerializer(ActionCenterOutput.class, currentVersion);
        return actionCenterOutputSerializer.deserialize(dii, resolver);
    }

    /**
     * These containers use the full SerializerInterface with two context types: NoContext for
     * writing and MeasureContext for reading. That is why the factory is called with both context
     * classes instead of getDefaultSerializer, and emit and resolve must agree on that pair.
     */
    @Override
    public void emitTransactionConfigContainer(DataOutputInterface doi, TransactionConfigContainer value) throws IOException {
        if (transactionConfigContainerSerializer == null)
            transactionConfigContainerSerializer =
                    factory.getSerializer(TransactionConfigContainer.class, currentVersion, NoContext.class,
                            MeasureContext.class);

        // Writing needs no context. AbstractSerializer.NO_CONTEXT fills the NoContext slot.
        transactionConfigContainerSerializer.serialize(value, doi, emitter, AbstractSerializer.NO_CONTEXT);
    }

    /**
     * Reads into the caller's value instead of returning a new object. prototype is handed to the
     * serializer as its MeasureContext.
     */
    @Override
    public void resolveTransactionConfigContainer(DataInputInterface dii, TransactionConfigContainer value, MeasureContext prototype) throws IOException {
        if (transactionConfigContainerSerializer == null)
            transactionConfigContainerSerializer =
                    factory.getSerializer(TransactionConfigContainer.class, currentVersion, NoContext.class,
                            MeasureContext.class);

        // The result lands in value and nothing is returned, so the caller must supply the
        // instance to fill.
        transactionConfigContainerSerializer.deserialize(value, dii, resolver, prototype);
    }

    @Override
    public void emitIncidentRuleConfigContainer(DataOutputInterface doi, IncidentRuleConfigContainer value) throws IOException {
        if (incidentRuleConfigContainerSerializer == null)
            incidentRuleConfigContainerSerializer =
                    factory.getSerializer(IncidentRuleConfigContainer.class, currentVersion,
                    NoContext.class,
                    MeasureContext.class);

        incidentRuleConfigContainerSerializer.serialize(value, doi, emitter, AbstractSerializer.NO_CONTEXT);
    }

    /**
     * Like resolveTransactionConfigContainer, this fills the given value in place, with prototype
     * as the MeasureContext.
     */
    @Override
    public void resolveIncidentRuleConfigContainer(DataInputInterface dii, IncidentRuleConfigContainer value,
                                                   MeasureContext prototype) throws IOException {
        if (incidentRuleConfigContainerSerializer == null)
            incidentRuleConfigContainerSerializer =
                    factory.getSerializer(IncidentRuleConfigContainer.class, currentVersion,
                            NoContext.class,
                            MeasureContext.class);
        incidentRuleConfigContainerSerializer.deserialize(value, dii, resolver, prototype);
    }

    /**
     * Fills the container the caller passes in rather than creating one.
     */
    @Override
    public void resolveChartSourceConfigurationContainer(DataInputInterface dii, ChartSourceConfigurationContainer value) throws IOException {
        if (chartSourceConfigurationContainerSerializer == null) {
            chartSourceConfigurationContainerSerializer = factory.getDefaultSerializer(ChartSourceConfigurationContainer.class, currentVersion);
        }
        chartSourceConfigurationContainerSerializer.deserialize(value,dii, resolver);
    }

    @Override
    public void emitChartSourceConfigurationContainer(DataOutputInterface doi, ChartSourceConfigurationContainer value) throws IOException {
        if (chartSourceConfigurationContainerSerializer == null) {
            chartSourceConfigurationContainerSerializer = factory.getDefaultSerializer(ChartSourceConfigurationContainer.class, currentVersion);
        }
        chartSourceConfigurationContainerSerializer.serialize(value,doi, emitter);
    }

    @Override
    public BrowseResponseInfo resolveBrowseResponseInfo(DataInputInterface dii) throws IOException {
        if (browseResponseInfoSerializer == null) {
            browseResponseInfoSerializer = factory.getDefaultSerializer(BrowseResponseInfo.class, currentVersion);
        }
        return browseResponseInfoSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitBrowseResponseInfo(DataOutputInterface doi, BrowseResponseInfo browseResponseInfo) throws IOException {
        if (browseResponseInfoSerializer == null) {
            browseResponseInfoSerializer = factory.getDefaultSerializer(BrowseResponseInfo.class, currentVersion);
        }
        browseResponseInfoSerializer.serialize(browseResponseInfo,doi, emitter);
    }

	@Override
	public void emitAnalyzerResultDescription(DataOutputInterface doi, AnalyzerResultDescriptionInterface analyzerResultDescription) throws IOException {
		if (analyzerResultDescriptionSerializer == null) {
			analyzerResultDescriptionSerializer = factory.getDefaultSerializer(AnalyzerResultDescriptionInterface.class, currentVersion);
		}
		// Passes NO_CONTEXT explicitly, while the resolve method below uses the two-argument
		// deserialize.
		analyzerResultDescriptionSerializer.serialize(analyzerResultDescription,doi, emitter, AbstractSerializer.NO_CONTEXT);
	}

	@Override
	public AnalyzerResultDescriptionInterface resolveAnalyzerResultDescription(DataInputInterface dii) throws IOException {
		if (analyzerResultDescriptionSerializer == null) {
			analyzerResultDescriptionSerializer = factory.getDefaultSerializer(AnalyzerResultDescriptionInterface.class, currentVersion);
		}
		return analyzerResultDescriptionSerializer.deserialize(dii, resolver);
	}

    @Override
	public JdbcAnalyzerResultDescriptor resolveJdbcAnalyzerResultDescription(DataInputInterface dii) throws IOException {
		if (jdbcAnalyzerResultDescriptorSerializer == null) {
			jdbcAnalyzerResultDescriptorSerializer = factory.getDefaultSerializer(JdbcAnalyzerResultDescriptor.class, currentVersion);
		}
		return jdbcAnalyzerResultDescriptorSerializer.deserialize(dii, resolver);
	}

	@Override
	public void emitJdbcAnalyzerResultDescription(DataOutputInterface doi, JdbcAnalyzerResultDescriptor jdbcAnalyzerResultDescriptor) throws IOException {
		if (jdbcAnalyzerResultDescriptorSerializer == null) {
			jdbcAnalyzerResultDescriptorSerializer = factory.getDefaultSerializer(JdbcAnalyzerResultDescriptor.class, currentVersion);
		}
		// Passes NO_CONTEXT explicitly, like emitAnalyzerResultDescription.
		jdbcAnalyzerResultDescriptorSerializer.serialize(jdbcAnalyzerResultDescriptor, doi, emitter, AbstractSerializer.NO_CONTEXT);
	}

    @Override
    public BTInfo resolveBTInfo(DataInputInterface dii) throws IOException {
        // The serializer is looked up with the currentVersion in effect at the first call. Later
        // calls reuse this instance without checking the version again, and every lazily created
        // serializer in this class follows the same rule.
        if (btInfoSerializer == null) {
            btInfoSerializer = factory.getDefaultSerializer(BTInfo.class, currentVersion);
        }
        // Reading goes through the inherited resolver field rather than this instance, just as
        // writing goes through the inherited emitter field.
        return btInfoSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitBTInfo(DataOutputInterface doi, BTInfo btInfo) throws IOException {
        if (btInfoSerializer == null) {
            btInfoSerializer = factory.getDefaultSerializer(BTInfo.class, currentVersion);
        }
        btInfoSerializer.serialize(btInfo, doi, emitter);
    }

    @Override
    public void emitClientLocation(DataOutputInterface doi, ClientLocationInterface clientLocation) throws IOException {
        if (clientLocationSerializer == null) {
            clientLocationSerializer = factory.getDefaultSerializer(ClientLocationInterface.class, currentVersion);
        }
        clientLocationSerializer.serialize(clientLocation, doi, emitter);
    }

    @Override
    public ClientLocationInterface resolveClientLocation(DataInputInterface dataInputInterface) throws IOException {
        if (clientLocationSerializer == null) {
            clientLocationSerializer = factory.getDefaultSerializer(ClientLocationInterface.class, currentVersion);
        }
        return clientLocationSerializer.deserialize(dataInputInterface, resolver);
    }

    @Override
    public ImageDataConfig resolveImageDataConfig(final DataInputInterface dii) throws IOException {
        if (imageDataConfigSerializer == null) {
            imageDataConfigSerializer = factory.getDefaultSerializer(ImageDataConfig.class, currentVersion);
        }
        return imageDataConfigSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitImageDataConfig(DataOutputInterface doi, ImageDataConfig data) throws IOException {
        if (imageDataConfigSerializer == null) {
            imageDataConfigSerializer = factory.getDefaultSerializer(ImageDataConfig.class, currentVersion);
        }
        imageDataConfigSerializer.serialize(data, doi, emitter);
    }

    /**
     * The memory manager is passed through to the record-based serializer's deserialize.
     */
    @Override
    public DatabaseStatementsTreeRecord resolveDatabaseStatementsRecord(final DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (databaseStatementsTreeRecordSerializer == null) {
            databaseStatementsTreeRecordSerializer = factory.getBaseRecordBasedSerializer(DatabaseStatementsTreeRecord.class, currentVersion);
        }
        return databaseStatementsTreeRecordSerializer.deserialize(dii, resolver, mmi);
    }

    @Override
    public DatabaseStatementsTableRecord resolveDatabaseStatementsTableRecord(final DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (databaseStatementsTableRecordSerializer == null) {
            databaseStatementsTableRecordSerializer = factory.getBaseRecordBasedSerializer(DatabaseStatementsTableRecord.class, currentVersion);
        }
        return databaseStatementsTableRecordSerializer.deserialize(dii, resolver, mmi);
    }

    /**
     * Shares databaseStatementsTableRecordSerializer with resolveDatabaseStatementsTableRecord, so
     * whichever runs first fixes the version used by both.
     */
    @Override
    public void emitDatabaseStatementsTableRecord(DataOutputInterface doi, DatabaseStatementsTableRecord record) throws IOException {
        if (databaseStatementsTableRecordSerializer == null) {
            databaseStatementsTableRecordSerializer = factory.getBaseRecordBasedSerializer(DatabaseStatementsTableRecord.class, currentVersion);
        }
        databaseStatementsTableRecordSerializer.serialize(record, doi, emitter);
    }

    @Override
    public EvalEvents resolveEvalEvents(final DataInputInterface dii) throws IOException {
        if (evalEventsSerializer == null) {
            evalEventsSerializer = factory.getDefaultSerializer(EvalEvents.class, currentVersion);
        }
        return evalEventsSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitEvalEvents(DataOutputInterface doi, EvalEvents eval) throws IOException {
        if (evalEventsSerializer == null) {
            evalEventsSerializer = factory.getDefaultSerializer(EvalEvents.class, currentVersion);
        }
        evalEventsSerializer.serialize(eval, doi, emitter);
    }

    @Override
    public void emitVisitSummaryRecord(DataOutputInterface doi, VisitSummaryRecord record) throws IOException {
        if (visitSummaryRecordSerializer == null) {
            visitSummaryRecordSerializer = factory.getDefaultSerializer(VisitSummaryRecord.class, currentVersion);
        }
        visitSummaryRecordSerializer.serialize(record, doi, emitter);
    }

    @Override
    public void emitUserActionSummaryRecord(DataOutputInterface doi, UserActionSummaryRecord record) throws IOException {
        if (userActionSummaryRecordSerializer == null) {
            userActionSummaryRecordSerializer = factory.getDefaultSerializer(UserActionSummaryRecord.class, currentVersion);
        }
        userActionSummaryRecordSerializer.serialize(record, doi, emitter);
    }

    @Override
    public VisitSummaryRecord resolveVisitSummaryRecord(DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (visitSummaryRecordSerializer == null) {
            visitSummaryRecordSerializer = factory.getDefaultSerializer(VisitSummaryRecord.class, currentVersion);
        }
        return visitSummaryRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public UserActionSummaryRecord resolveUserActionSummaryRecord(DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (userActionSummaryRecordSerializer == null) {
            userActionSummaryRecordSerializer = factory.getDefaultSerializer(UserActionSummaryRecord.class, currentVersion);
        }
        return userActionSummaryRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitTopXResponseTimeRecord(DataOutputInterface doi, TopXRecord topXRecord) throws IOException {
        if (topXRecordSerializer == null) {
            topXRecordSerializer = factory.getDefaultSerializer(TopXRecord.class, currentVersion);
        }
        topXRecordSerializer.serialize(topXRecord, doi, emitter);
    }

    @Override
    public TopXRecord resolveTopXResponseTimeRecord(DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (topXRecordSerializer == null) {
            topXRecordSerializer = factory.getDefaultSerializer(TopXRecord.class, currentVersion);
        }
        return topXRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public ScriptInstrumentationNodeAttachment resolveScriptInstrumentationNodeAttachment(final DataInputInterface dii) throws IOException {
        if (scriptInstrumentationNodeAttachmentSerializer == null) {
            scriptInstrumentationNodeAttachmentSerializer = factory.getDefaultSerializer(ScriptInstrumentationNodeAttachment.class, currentVersion);
        }
        return scriptInstrumentationNodeAttachmentSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitScriptInstrumentationNodeAttachment(DataOutputInterface doi, ScriptInstrumentationNodeAttachment attachment) throws IOException {
        if (scriptInstrumentationNodeAttachmentSerializer == null) {
            scriptInstrumentationNodeAttachmentSerializer = factory.getDefaultSerializer(ScriptInstrumentationNodeAttachment.class, currentVersion);
        }
        scriptInstrumentationNodeAttachmentSerializer.serialize(attachment, doi, emitter);
    }

    @Override
    public GetExplainPlanRequestInfo resolveGetExplainPlanRequestInfo(final DataInputInterface dii) throws IOException {
        if (getExplainPlanRequestInfoSerializer == null) {
            getExplainPlanRequestInfoSerializer = factory.getDefaultSerializer(GetExplainPlanRequestInfo.class, currentVersion);
        }
        return getExplainPlanRequestInfoSerializer.deserialize(dii, resolver);
    }

    @Override
    public GetExplainPlanResponseInfo resolveGetExplainPlanResponseInfo(final DataInputInterface dataInputInterface) throws IOException {
        if (getExplainPlanResponseInfoSerializer == null) {
            getExplainPlanResponseInfoSerializer = factory.getDefaultSerializer(GetExplainPlanResponseInfo.class, currentVersion);
        }
        return getExplainPlanResponseInfoSerializer.deserialize(dataInputInterface, resolver);
    }

    @Override
    public void emitGetExplainPlanResponseInfo(DataOutputInterface doi, GetExplainPlanResponseInfo info) throws IOException {
        if (getExplainPlanResponseInfoSerializer == null) {
            getExplainPlanResponseInfoSerializer = factory.getDefaultSerializer(GetExplainPlanResponseInfo.class, currentVersion);
        }
        getExplainPlanResponseInfoSerializer.serialize(info, doi, emitter);
    }

    @Override
    public void emitGetExplainPlanRequestInfo(DataOutputInterface doi, GetExplainPlanRequestInfo requestInfo) throws IOException {
        if (getExplainPlanRequestInfoSerializer == null) {
            getExplainPlanRequestInfoSerializer = factory.getDefaultSerializer(GetExplainPlanRequestInfo.class, currentVersion);
        }
        getExplainPlanRequestInfoSerializer.serialize(requestInfo, doi, emitter);
    }

    @Override
    public void emitExportTargetDetails(DataOutputInterface doi, ExportTargetDetails exportTargetDetails) throws IOException {
        if (exportTargetDetailsSerializer == null) {
            exportTargetDetailsSerializer = factory.getDefaultSerializer(ExportTargetDetails.class, currentVersion);
        }
        exportTargetDetailsSerializer.serialize(exportTargetDetails, doi, emitter);
    }

    @Override
    public ExportTargetDetails resolveExportTargetDetails(DataInputInterface dii) throws IOException {
        if (exportTargetDetailsSerializer == null) {
            exportTargetDetailsSerializer = factory.getDefaultSerializer(ExportTargetDetails.class, currentVersion);
        }
        return exportTargetDetailsSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitElasticSearchExportTargetDetails(final DataOutputInterface doi, final ElasticsearchExportTargetDetails exportTargetDetails) throws IOException {
        if (elasticsearchExportTargetDetailsSerializer == null) {
            elasticsearchExportTargetDetailsSerializer = factory.getDefaultSerializer(ElasticsearchExportTargetDetails.class, currentVersion);
        }
        elasticsearchExportTargetDetailsSerializer.serialize(exportTargetDetails, doi, emitter);
    }

    @Override
    public ElasticsearchExportTargetDetails resolveElasticsearchExportTargetDetails(final DataInputInterface dii) throws IOException {
        if (elasticsearchExportTargetDetailsSerializer == null) {
            elasticsearchExportTargetDetailsSerializer = factory.getDefaultSerializer(ElasticsearchExportTargetDetails.class, currentVersion);
        }
        return elasticsearchExportTargetDetailsSerializer.deserialize(dii, resolver);
    }

    @Override
    public PageRecord resolvePageRecord(DataInputInterface dataInputInterface, MemoryManagerInterface mmi) throws IOException {
        if (pageRecordSerializer == null) {
            pageRecordSerializer = factory.getDefaultSerializer(PageRecord.class, currentVersion);
        }
        return pageRecordSerializer.deserialize(dataInputInterface, resolver);
    }

    @Override
    public void emitPageRecord(DataOutputInterface doi, PageRecord pageRecord) throws IOException {
        if (pageRecordSerializer == null) {
            pageRecordSerializer = factory.getDefaultSerializer(PageRecord.class, currentVersion);
        }
        pageRecordSerializer.serialize(pageRecord, doi, emitter);
    }

    @Override
    public void emitUniqueMeasureIdentifier(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface, boolean isHistoryMeasure, DataOutputInterface doi) throws IOException {
        if (uniqueMeasureIdentifierSerializer == null) {
            uniqueMeasureIdentifierSerializer = factory.getSerializer(UniqueMeasureIdentifierInterface.class, currentVersion, Boolean.class, MetricGroupFactory.class);
        }
        uniqueMeasureIdentifierSerializer.serialize(uniqueMeasureIdentifierInterface, doi, emitter, isHistoryMeasure);
    }

    @Override
    public UniqueMeasureIdentifierInterface resolveUniqueMeasureIdentifier(DataInputInterface dii, MetricGroupFactory factory) throws IOException {
        if (uniqueMeasureIdentifierSerializer == null) {
            // This must stay this.factory, because a plain factory here would refer to the
            // MetricGroupFactory parameter.
            uniqueMeasureIdentifierSerializer = this.factory.getSerializer(UniqueMeasureIdentifierInterface.class, currentVersion, Boolean.class, MetricGroupFactory.class);
        }
        return uniqueMeasureIdentifierSerializer.deserialize(dii, resolver, factory);
    }

    @Override
    public void emitVisitSummaryLightRecord(DataOutputInterface doi, VisitSummaryLightRecord record) throws IOException {
        if (visitSummaryLightRecordSerializer == null) {
            visitSummaryLightRecordSerializer = factory.getDefaultSerializer(VisitSummaryLightRecord.class, currentVersion);
        }
        visitSummaryLightRecordSerializer.serialize(record, doi, emitter);
    }

    @Override
    public VisitSummaryLightRecord resolveVisitSummaryLightRecord(DataInputInterface dii, MemoryManagerInterface mmi) throws IOException {
        if (visitSummaryLightRecordSerializer == null) {
            visitSummaryLightRecordSerializer = factory.getDefaultSerializer(VisitSummaryLightRecord.class, currentVersion);
        }
        return visitSummaryLightRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public MobileWorkloadRecord resolveMobileWorkloadRecord(DataInputInterface dataInputInterface, MemoryManagerInterface mmi) throws IOException {
        if (mobileWorkloadRecordSerializer == null) {
            this.mobileWorkloadRecordSerializer = factory.getDefaultSerializer(MobileWorkloadRecord.class, currentVersion);
        }
        return this.mobileWorkloadRecordSerializer.deserialize(dataInputInterface, resolver);
    }

    @Override
    public void emitMobileWorkloadRecord(DataOutputInterface doi, MobileWorkloadRecord record) throws IOException {
        if (mobileWorkloadRecordSerializer == null) {
            this.mobileWorkloadRecordSerializer = factory.getDefaultSerializer(MobileWorkloadRecord.class, currentVersion);
        }
        mobileWorkloadRecordSerializer.serialize(record, doi, emitter);
    }


    @Override
    public PureModelAnalyzerRecord resolvePureModelRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
        if (pureModelAnalyzerRecordSerializer == null) {
            pureModelAnalyzerRecordSerializer = factory.getDefaultSerializer(PureModelAnalyzerRecord.class, currentVersion);
        }
        return pureModelAnalyzerRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public CategorizationRecord resolveCategorizationRecord(DataInputInterface dii, MemoryManagerInterface memoryManager) throws IOException {
        if (categorizationRecordSerializer == null) {
            categorizationRecordSerializer = factory.getDefaultSerializer(CategorizationRecord.class, currentVersion);
        }
        return categorizationRecordSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitPureModelRecord(DataOutputInterface doi, PureModelAnalyzerRecord record) throws IOException {
        if (pureModelAnalyzerRecordSerializer == null) {
            pureModelAnalyzerRecordSerializer = factory.getDefaultSerializer(PureModelAnalyzerRecord.class, currentVersion);
        }
        pureModelAnalyzerRecordSerializer.serialize(record, doi, emitter);
    }

    @Override
    public void emitCategorizationRecord(DataOutputInterface doi, CategorizationRecord record) throws IOException {
        if (categorizationRecordSerializer == null) {
            categorizationRecordSerializer = factory.getDefaultSerializer(CategorizationRecord.class, currentVersion);
        }
        categorizationRecordSerializer.serialize(record, doi, emitter);
    }

    /**
     * Tier keys go through emitCachedObject with tierKeyCache instead of a direct serialize call.
     * They must be read back with resolveTierKey, not with the bare serializer.
     */
    @Override
    public void emitTierKey(DataOutputInterface doi, TierKey tierKey) throws IOException {
        if (this.tierKeySerializer == null) {
            this.tierKeySerializer = factory.getDefaultSerializer(TierKey.class, currentVersion);
        }
        emitCachedObject(tierKey, tierKeySerializer, tierKeyCache, emitter, doi);
    }

    @Override
    public TierKey resolveTierKey(DataInputInterface dii) throws IOException {
        if (this.tierKeySerializer == null) {
            this.tierKeySerializer = factory.getDefaultSerializer(TierKey.class, currentVersion);
        }
        // The cached-object helper returns the cache's element type, here TierKey.
        return resolveCachedObject(tierKeySerializer, tierKeyCache, resolver, dii);
    }

    @Override
    public void emitMementoDiff(DataOutputInterface doi, MementoDiff mementoDiff) throws IOException {
        if (mementoDiffSerializer == null) {
            mementoDiffSerializer = factory.getDefaultSerializer(MementoDiff.class, currentVersion);
        }
        mementoDiffSerializer.serialize(mementoDiff, doi, emitter);
    }

    @Override
    public void emitPermissionCheckResult(DataOutputInterface doi, PermissionCheckResult permissionCheckResult) throws IOException {
        if (permissionCheckResultSerializer == null) {
            permissionCheckResultSerializer = factory.getDefaultSerializer(PermissionCheckResult.class, currentVersion);
        }
        permissionCheckResultSerializer.serialize(permissionCheckResult, doi, emitter);
    }

    @Override
    public MementoDiff resolveMementoDiff(DataInputInterface dii) throws IOException {
        if (mementoDiffSerializer == null) {
            mementoDiffSerializer = factory.getDefaultSerializer(MementoDiff.class, currentVersion);
        }
        return mementoDiffSerializer.deserialize(dii, resolver);
    }

    @Override
    public PermissionCheckResult resolvePermissionCheckResult(DataInputInterface dii) throws IOException {
        if (permissionCheckResultSerializer == null) {
            permissionCheckResultSerializer = factory.getDefaultSerializer(PermissionCheckResult.class, currentVersion);
        }
        return permissionCheckResultSerializer.deserialize(dii, resolver);
    }

    /**
     * Unlike the other types here, this one is written field by field without a factory
     * serializer. The wire order is the id as an int, then name, unit and color as strings.
     * resolveExternalMeasureDefinition reads the same four fields in the same order, so the two
     * methods must change together.
     */
    @Override
    public void emitExternalMeasureDefinition(ExternalMeasureDefinitionDTO measureDefinition, DataOutputInterface doi) throws IOException {
        doi.writeInt(measureDefinition.getId());
        emitter.emitString(doi, measureDefinition.getName());
        emitter.emitString(doi, measureDefinition.getUnit());
        // A missing color is written as an empty string so that the color field is always present
        // in the stream. Otherwise the color is sent as the hex string produced by ColorUtils.
        String serializedColor = measureDefinition.getColor() == null ? "" : ColorUtils.colorToHexString(measureDefinition.getColor());
        emitter.emitString(doi, serializedColor);
    }

    @Override
    public ExternalMeasureDefinitionDTO resolveExternalMeasureDefinition(DataInputInterface dii) throws IOException {
        // Reads must mirror emitExternalMeasureDefinition field for field: id first, then name,
        // unit and color.
        int id = dii.readInt();
        String name = resolver.resolveString(dii);
        String unit = resolver.resolveString(dii);
        // The color comes back as the string that was written, and a missing color is not turned
        // back into null here.
        String color = resolver.resolveString(dii);
        return new ExternalMeasureDefinitionDTO(id, name, unit, color);
    }

    private DefaultSerializerInterface<ScheduleReference, EmitterType, ResolverType> scheduleReferenceSerializer;

    @Override
    public ScheduleReference resolveScheduleReference(final DataInputInterface dii) throws IOException {
        if (scheduleReferenceSerializer == null) {
            scheduleReferenceSerializer = factory.getDefaultSerializer(ScheduleReference.class, currentVersion);
        }
        return scheduleReferenceSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitScheduleReference(final DataOutputInterface doi, final ScheduleReference data) throws IOException {
        if (scheduleReferenceSerializer == null) {
            scheduleReferenceSerializer = factory.getDefaultSerializer(ScheduleReference.class, currentVersion);
        }
        scheduleReferenceSerializer.serialize(data, doi, emitter);
    }

    @Override
    public void emitExtendedPathIdentifier(DataOutputInterface doi, ExtendedPathIdentifier data) throws IOException {
        if (extendedPathIdentifierSerializer == null) {
            extendedPathIdentifierSerializer = factory.getDefaultSerializer(ExtendedPathIdentifier.class, currentVersion);
        }
        extendedPathIdentifierSerializer.serialize(data, doi, emitter);
    }

    @Override
    public ExtendedPathIdentifier resolveExtendedPathIdentifier(DataInputInterface dii) throws IOException {
        if (extendedPathIdentifierSerializer == null) {
            extendedPathIdentifierSerializer = factory.getDefaultSerializer(ExtendedPathIdentifier.class, currentVersion);
        }
        return extendedPathIdentifierSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitMetaMethod(DataOutputInterface doi, MetaMethod data) throws IOException {
        if (metaMethodSerializer == null) {
            metaMethodSerializer = factory.getDefaultSerializer(MetaMethod.class, currentVersion);
        }
        metaMethodSerializer.serialize(data, doi, emitter);
    }

    @Override
    public MetaMethod resolveMetaMethod(DataInputInterface dii) throws IOException {
        if (metaMethodSerializer == null) {
            metaMethodSerializer = factory.getDefaultSerializer(MetaMethod.class, currentVersion);
        }
        return metaMethodSerializer.deserialize(dii, resolver);
    }

    @Override
    public void emitConnectionStatusResponse(DataOutputInterface doi, ConnectionStatusResponse data) throws IOException {
        if (connectionStatusResponseSerializer == null) {
            connectionStatusResponseSerializer = factory.getDefaultSerializer(ConnectionStatusResponse.class, currentVersion);
        }
        connectionStatusResponseSerializer.serialize(data, doi, emitter);
    }

    @Override
    public ConnectionStatusResponse resolveConnectionStatusResponse(DataInputInterface dii) throws IOException {
        if (connectionStatusResponseSerializer == null) {
            connectionStatusResponseSerializer = factory.getDefaultSerializer(ConnectionStatusResponse.class, currentVersion);
        }
        return connectionStatusResponseSerializer.deserialize(dii, resolver);
    }

	private DefaultSerializerInterface<AgentInfo, EmitterType, ResolverType> agentInfoSerializer;

	private DefaultSerializerInterface<AgentInfo, EmitterType, ResolverType> getAgentInfoSerializer() {
		if (agentInfoSerializer == null) {
			agentInfoSerializer = factory.getDefaultSerializer(AgentInfo.class, currentVersion);
		}
		return agentInfoSerializer;
	}

	private DefaultSerializerInterface<AgentSettingsConfig, EmitterType, ResolverType> agentSettingsConfigSerializer;

	private DefaultSerializerInterface<AgentSettingsConfig, EmitterType, ResolverType> getAgentSettingsConfigSerializer() {
		if (agentSettingsConfigSerializer == null) {
			agentSettingsConfigSerializer = factory.getDefaultSerializer(AgentSettingsConfig.class, currentVersion);
		}
		return agentSettingsConfigSerializer;
	}

	private DefaultSerializerInterface<ApplicationMetaData, EmitterType, ResolverType> applicationMetaDataSerializer;

	private DefaultSerializerInterface<ApplicationMetaData, EmitterType, ResolverType> getApplicationMetaDataSerializer() {
		if (applicationMetaDataSerializer == null) {
			applicationMetaDataSerializer = factory.getDefaultSerializer(ApplicationMetaData.class, currentVersion);
		}
		return applicationMetaDataSerializer;
	}

	private DefaultSerializerInterface<BundleDesc, EmitterType, ResolverType> bundleDescSerializer;

	private DefaultSerializerInterface<BundleDesc, EmitterType, ResolverType> getBundleDescSerializer() {
		if (bundleDescSerializer == null) {
			bundleDescSerializer = factory.getDefaultSerializer(BundleDesc.class, currentVersion);
		}
		return bundleDescSerializer;
	}

	private DefaultSerializerInterface<BundleInstallState, EmitterType, ResolverType> bundleInstallStateSerializer;

	private DefaultSerializerInterface<BundleInstallState, EmitterType, ResolverType> getBundleInstallStateSerializer() {
		if (bundleInstallStateSerializer == null) {
			bundleInstallStateSerializer = factory.getDefaultSerializer(BundleInstallState.class, currentVersion);
		}
		return bundleInstallStateSerializer;
	}

	private DefaultSerializerInterface<CasUemDataExportStatus, EmitterType, ResolverType> casUemDataExportStatusSerializer;

	private DefaultSerializerInterface<CasUemDataExportStatus, EmitterType, ResolverType> getCasUemDataExportStatusSerializer() {
		if (casUemDataExportStatusSerializer == null) {
			casUemDataExportStatusSerializer = factory.getDefaultSerializer(CasUemDataExportStatus.class, currentVersion);
		}
		return casUemDataExportStatusSerializer;
	}

	private DefaultSerializerInterface<CmdbCollectorReferenceContainer, EmitterType, ResolverType> cmdbCollectorReferenceContainerSerializer;

	private DefaultSerializerInterface<CmdbCollectorReferenceContainer, EmitterType, ResolverType> getCmdbCollectorReferenceContainerSerializer() {
		if (cmdbCollectorReferenceContainerSerializer == null) {
			cmdbCollectorReferenceContainerSerializer = factory.getDefaultSerializer(CmdbCollectorReferenceContainer.class, currentVersion);
		}
		return cmdbCollectorReferenceContainerSerializer;
	}

	private AbstractSerializer<CmdbCollectorReference, CmdbCollectorReference, EmitterType, ResolverType, Void, Void> cmdbCollectorReferenceSerializer;

	private AbstractSerializer<CmdbCollectorReference, CmdbCollectorReference, EmitterType, ResolverType, Void, Void> getCmdbCollectorReferenceSerializer() {
		if (cmdbCollectorReferenceSerializer == null) {
			cmdbCollectorReferenceSerializer = factory.getSerializer(CmdbCollectorReference.class, currentVersion, Void.class, Void.class);
		}
		return cmdbCollectorReferenceSerializer;
	}

	private DefaultSerializerInterface<CmdbHostReferenceContainer, EmitterType, ResolverType> cmdbHostReferenceContainerSerializer;

	private DefaultSerializerInterface<CmdbHostReferenceContainer, EmitterType, ResolverType> getCmdbHostReferenceContainerSerializer() {
		if (cmdbHostReferenceContainerSerializer == null) {
			cmdbHostReferenceContainerSerializer = factory.getDefaultSerializer(CmdbHostReferenceContainer.class, currentVersion);
		}
		return cmdbHostReferenceContainerSerializer;
	}

	private AbstractSerializer<CmdbHostReference, CmdbHostReference, EmitterType, ResolverType, Void, Void> cmdbHostReferenceSerializer;

	private AbstractSerializer<CmdbHostReference, CmdbHostReference, EmitterType, ResolverType, Void, Void> getCmdbHostReferenceSerializer() {
		if (cmdbHostReferenceSerializer == null) {
			cmdbHostReferenceSerializer = factory.getSerializer(CmdbHostReference.class, currentVersion, Void.class, Void.class);
		}
		return cmdbHostReferenceSerializer;
	}

	private DefaultSerializerInterface<CmdbHostgroupReferenceContainer, EmitterType, ResolverType> cmdbHostgroupReferenceContainerSerializer;

	private DefaultSerializerInterface<CmdbHostgroupReferenceContainer, EmitterType, ResolverType> getCmdbHostgroupReferenceContainerSerializer() {
		if (cmdbHostgroupReferenceContainerSerializer == null) {
			cmdbHostgroupReferenceContainerSerializer = factory.getDefaultSerializer(CmdbHostgroupReferenceContainer.class, currentVersion);
		}
		return cmdbHostgroupReferenceContainerSerializer;
	}

	private AbstractSerializer<CmdbHostgroupReference, CmdbHostgroupReference, EmitterType, ResolverType, Void, Void> cmdbHostgroupReferenceSerializer;

	private AbstractSerializer<CmdbHostgroupReference, CmdbHostgroupReference, EmitterType, ResolverType, Void, Void> getCmdbHostgroupReferenceSerializer() {
		if (cmdbHostgroupReferenceSerializer == null) {
			cmdbHostgroupReferenceSerializer = factory.getSerializer(CmdbHostgroupReference.class, currentVersion, Void.class, Void.class);
		}
		return cmdbHostgroupReferenceSerializer;
	}

	private DefaultSerializerInterface<CmdbSiteReferenceContainer, EmitterType, ResolverType> cmdbSiteReferenceContainerSerializer;

	private DefaultSerializerInterface<CmdbSiteReferenceContainer, EmitterType, ResolverType> getCmdbSiteReferenceContainerSerializer() {
		if (cmdbSiteReferenceContainerSerializer == null) {
			cmdbSiteReferenceContainerSerializer = factory.getDefaultSerializer(CmdbSiteReferenceContainer.class, currentVersion);
		}
		return cmdbSiteReferenceContainerSerializer;
	}

	private AbstractSerializer<CmdbSiteReference, CmdbSiteReference, EmitterType, ResolverType, Void, Void> cmdbSiteReferenceSerializer;

	private AbstractSerializer<CmdbSiteReference, CmdbSiteReference, EmitterType, ResolverType, Void, Void> getCmdbSiteReferenceSerializer() {
		if (cmdbSiteReferenceSerializer == null) {
			cmdbSiteReferenceSerializer = factory.getSerializer(CmdbSiteReference.class, currentVersion, Void.class, Void.class);
		}
		return cmdbSiteReferenceSerializer;
	}

	private DefaultSerializerInterface<CollectorInfo, EmitterType, ResolverType> collectorInfoSerializer;

	private DefaultSerializerInterface<CollectorInfo, EmitterType, ResolverType> getCollectorInfoSerializer() {
		if (collectorInfoSerializer == null) {
			collectorInfoSerializer = factory.getDefaultSerializer(CollectorInfo.class, currentVersion);
		}
		return collectorInfoSerializer;
	}

	private DefaultSerializerInterface<CustomExternalCallConfig, EmitterType, ResolverType> customExternalCallConfigSerializer;

	private DefaultSerializerInterface<CustomExternalCallConfig, EmitterType, ResolverType> getCustomExternalCallConfigSerializer() {
		if (customExternalCallConfigSerializer == null) {
			customExternalCallConfigSerializer = factory.getDefaultSerializer(CustomExternalCallConfig.class, currentVersion);
		}
		return customExternalCallConfigSerializer;
	}

	private DefaultSerializerInterface<HotSensorPlacementResult, EmitterType, ResolverType> hotSensorPlacementResultSerializer;

	private DefaultSerializerInterface<HotSensorPlacementResult, EmitterType, ResolverType> getHotSensorPlacementResultSerializer() {
		if (hotSensorPlacementResultSerializer == null) {
			hotSensorPlacementResultSerializer = factory.getDefaultSerializer(HotSensorPlacementResult.class, currentVersion);
		}
		return hotSensorPlacementResultSerializer;
	}

	private DefaultSerializerInterface<BrowseRequestInfo, EmitterType, ResolverType> browseRequestInfoSerializer;

	private DefaultSerializerInterface<BrowseRequestInfo, EmitterType, ResolverType> getBrowseRequestInfoSerializer() {
		if (browseRequestInfoSerializer == null) {
			browseRequestInfoSerializer = factory.getDefaultSerializer(BrowseRequestInfo.class, currentVersion);
		}
		return browseRequestInfoSerializer;
	}

	private DefaultSerializerInterface<MetricBrowseMetadata, EmitterType, ResolverType> metricBrowseMetadataSerializer;

	private DefaultSerializerInterface<MetricBrowseMetadata, EmitterType, ResolverType> getMetricBrowseMetadataSerializer() {
		if (metricBrowseMetadataSerializer == null) {
			metricBrowseMetadataSerializer = factory.getDefaultSerializer(MetricBrowseMetadata.class, currentVersion);
		}
		return metricBrowseMetadataSerializer;
	}

	private DefaultSerializerInterface<MeasureProbe, EmitterType, ResolverType> measureProbeSerializer;

	private DefaultSerializerInterface<MeasureProbe, EmitterType, ResolverType> getMeasureProbeSerializer() {
		if (measureProbeSerializer == null) {
			measureProbeSerializer = factory.getDefaultSerializer(MeasureProbe.class, currentVersion);
		}
		return measureProbeSerializer;
	}

	private DefaultSerializerInterface<CollectorHealthMetricsInfo, EmitterType, ResolverType> collectorHealthMetricsInfoSerializer;

	private DefaultSerializerInterface<CollectorHealthMetricsInfo, EmitterType, ResolverType> getCollectorHealthMetricsInfoSerializer() {
		if (collectorHealthMetricsInfoSerializer == null) {
			collectorHealthMetricsInfoSerializer = factory.getDefaultSerializer(CollectorHealthMetricsInfo.class, currentVersion);
		}
		return collectorHealthMetricsInfoSerializer;
	}

	private DefaultSerializerInterface<CustomTierConfig, EmitterType, ResolverType> customTierConfigSerializer;

	private DefaultSerializerInterface<CustomTierConfig, EmitterType, ResolverType> getCustomTierConfigSerializer() {
		if (customTierConfigSerializer == null) {
			customTierConfigSerializer = factory.getDefaultSerializer(CustomTierConfig.class, currentVersion);
		}
		return customTierConfigSerializer;
	}

	private DefaultSerializerInterface<DataPrivacyConfig, EmitterType, ResolverType> dataPrivacyConfigSerializer;

	private DefaultSerializerInterface<DataPrivacyConfig, EmitterType, ResolverType> getDataPrivacyConfigSerializer() {
		if (dataPrivacyConfigSerializer == null) {
			dataPrivacyConfigSerializer = factory.getDefaultSerializer(DataPrivacyConfig.class, currentVersion);
		}
		return dataPrivacyConfigSerializer;
	}

	private DefaultSerializerInterface<DynaTraceCertificateEntry, EmitterType, ResolverType> dynaTraceCertificateEntrySerializer;

	private DefaultSerializerInterface<DynaTraceCertificateEntry, EmitterType, ResolverType> getDynaTraceCertificateEntrySerializer() {
		if (dynaTraceCertificateEntrySerializer == null) {
			dynaTraceCertificateEntrySerializer = factory.getDefaultSerializer(DynaTraceCertificateEntry.class, currentVersion);
		}
		return dynaTraceCertificateEntrySerializer;
	}

	private DefaultSerializerInterface<DynaTracePrivateKeyEntry, EmitterType, ResolverType> dynaTracePrivateKeyEntrySerializer;

	private DefaultSerializerInterface<DynaTracePrivateKeyEntry, EmitterType, ResolverType> getDynaTracePrivateKeyEntrySerializer() {
		if (dynaTracePrivateKeyEntrySerializer == null) {
			dynaTracePrivateKeyEntrySerializer = factory.getDefaultSerializer(DynaTracePrivateKeyEntry.class, currentVersion);
		}
		return dynaTracePrivateKeyEntrySerializer;
	}

	private DefaultSerializerInterface<DynamicSizeResult, EmitterType, ResolverType> dynamicSizeResultSerializer;

	private DefaultSerializerInterface<DynamicSizeResult, EmitterType, ResolverType> getDynamicSizeResultSerializer() {
		if (dynamicSizeResultSerializer == null) {
			dynamicSizeResultSerializer = factory.getDefaultSerializer(DynamicSizeResult.class, currentVersion);
		}
		return dynamicSizeResultSerializer;
	}

	private DefaultSerializerInterface<GlobalAgentMappingIdentifier, EmitterType, ResolverType> globalAgentMappingIdentifierSerializer;

	private DefaultSerializerInterface<GlobalAgentMappingIdentifier, EmitterType, ResolverType> getGlobalAgentMappingIdentifierSerializer() {
		if (globalAgentMappingIdentifierSerializer == null) {
			globalAgentMappingIdentifierSerializer = factory.getDefaultSerializer(GlobalAgentMappingIdentifier.class, currentVersion);
		}
		return globalAgentMappingIdentifierSerializer;
	}

	private DefaultSerializerInterface<IntervalSet, EmitterType, ResolverType> intervalSetSerializer;

	private DefaultSerializerInterface<IntervalSet, EmitterType, ResolverType> getIntervalSetSerializer() {
		if (intervalSetSerializer == null) {
			intervalSetSerializer = factory.getDefaultSerializer(IntervalSet.class, currentVersion);
		}
		return intervalSetSerializer;
	}

	private DefaultSerializerInterface<KeyStoreSearchFilter, EmitterType, ResolverType> keyStoreSearchFilterSerializer;

	private DefaultSerializerInterface<KeyStoreSearchFilter, EmitterType, ResolverType> getKeyStoreSearchFilterSerializer() {
		if (keyStoreSearchFilterSerializer == null) {
			keyStoreSearchFilterSerializer = factory.getDefaultSerializer(KeyStoreSearchFilter.class, currentVersion);
		}
		return keyStoreSearchFilterSerializer;
	}

	private DefaultSerializerInterface<LocationIndependentTimeframe, EmitterType, ResolverType> locationIndependentTimeframeSerializer;

	private DefaultSerializerInterface<LocationIndependentTimeframe, EmitterType, ResolverType> getLocationIndependentTimeframeSerializer() {
		if (locationIndependentTimeframeSerializer == null) {
			locationIndependentTimeframeSerializer = factory.getDefaultSerializer(LocationIndependentTimeframe.class, currentVersion);
		}
		return locationIndependentTimeframeSerializer;
	}

	private DefaultSerializerInterface<MemoryDumpSizeRequestResponseRecord, EmitterType, ResolverType> memoryDumpSizeRequestResponseRecordSerializer;

	private DefaultSerializerInterface<MemoryDumpSizeRequestResponseRecord, EmitterType, ResolverType> getMemoryDumpSizeRequestResponseRecordSerializer() {
		if (memoryDumpSizeRequestResponseRecordSerializer == null) {
			memoryDumpSizeRequestResponseRecordSerializer = factory.getDefaultSerializer(MemoryDumpSizeRequestResponseRecord.class, currentVersion);
		}
		return memoryDumpSizeRequestResponseRecordSerializer;
	}

	private DefaultSerializerInterface<MetaClass, EmitterType, ResolverType> metaClassSerializer;

	private DefaultSerializerInterface<MetaClass, EmitterType, ResolverType> getMetaClassSerializer() {
		if (metaClassSerializer == null) {
			metaClassSerializer = factory.getDefaultSerializer(MetaClass.class, currentVersion);
		}
		return metaClassSerializer;
	}

	private DefaultSerializerInterface<MetaModule, EmitterType, ResolverType> metaModuleSerializer;

	private DefaultSerializerInterface<MetaModule, EmitterType, ResolverType> getMetaModuleSerializer() {
		if (metaModuleSerializer == null) {
			metaModuleSerializer = factory.getDefaultSerializer(MetaModule.class, currentVersion);
		}
		return metaModuleSerializer;
	}

	private DefaultSerializerInterface<PathIdentifier, EmitterType, ResolverType> pathIdentifierSerializer;

	private DefaultSerializerInterface<PathIdentifier, EmitterType, ResolverType> getPathIdentifierSerializer() {
		if (pathIdentifierSerializer == null) {
			pathIdentifierSerializer = factory.getDefaultSerializer(PathIdentifier.class, currentVersion);
		}
		return pathIdentifierSerializer;
	}

	private DefaultSerializerInterface<Permission, EmitterType, ResolverType> permissionSerializer;

	private DefaultSerializerInterface<Permission, EmitterType, ResolverType> getPermissionSerializer() {
		if (permissionSerializer == null) {
			permissionSerializer = factory.getDefaultSerializer(Permission.class, currentVersion);
		}
		return permissionSerializer;
	}

	private DefaultSerializerInterface<PluginDesc, EmitterType, ResolverType> pluginDescSerializer;

	private DefaultSerializerInterface<PluginDesc, EmitterType, ResolverType> getPluginDescSerializer() {
		if (pluginDescSerializer == null) {
			pluginDescSerializer = factory.getDefaultSerializer(PluginDesc.class, currentVersion);
		}
		return pluginDescSerializer;
	}

	private DefaultSerializerInterface<PluginInstanceConfig, EmitterType, ResolverType> pluginInstanceConfigSerializer;

	private DefaultSerializerInterface<PluginInstanceConfig, EmitterType, ResolverType> getPluginInstanceConfigSerializer() {
		if (pluginInstanceConfigSerializer == null) {
			pluginInstanceConfigSerializer = factory.getDefaultSerializer(PluginInstanceConfig.class, currentVersion);
		}
		return pluginInstanceConfigSerializer;
	}

	private DefaultSerializerInterface<PluginTypeConfig, EmitterType, ResolverType> pluginTypeConfigSerializer;

	private DefaultSerializerInterface<PluginTypeConfig, EmitterType, ResolverType> getPluginTypeConfigSerializer() {
		if (pluginTypeConfigSerializer == null) {
			pluginTypeConfigSerializer = factory.getDefaultSerializer(PluginTypeConfig.class, currentVersion);
		}
		return pluginTypeConfigSerializer;
	}

	private DefaultSerializerInterface<PurePathSessionInfo, EmitterType, ResolverType> purePathSessionInfoSerializer;

	private DefaultSerializerInterface<PurePathSessionInfo, EmitterType, ResolverType> getPurePathSessionInfoSerializer() {
		if (purePathSessionInfoSerializer == null) {
			purePathSessionInfoSerializer = factory.getDefaultSerializer(PurePathSessionInfo.class, currentVersion);
		}
		return purePathSessionInfoSerializer;
	}

	private DefaultSerializerInterface<RgbColor, EmitterType, ResolverType> rgbColorSerializer;

	private DefaultSerializerInterface<RgbColor, EmitterType, ResolverType> getRgbColorSerializer() {
		if (rgbColorSerializer == null) {
			rgbColorSerializer = factory.getDefaultSerializer(RgbColor.class, currentVersion);
		}
		return rgbColorSerializer;
	}

	private DefaultSerializerInterface<RuleActionConfig, EmitterType, ResolverType> ruleActionConfigSerializer;

	private DefaultSerializerInterface<RuleActionConfig, EmitterType, ResolverType> getRuleActionConfigSerializer() {
		if (ruleActionConfigSerializer == null) {
			ruleActionConfigSerializer = factory.getDefaultSerializer(RuleActionConfig.class, currentVersion);
		}
		return ruleActionConfigSerializer;
	}

	private DefaultSerializerInterface<Rule, EmitterType, ResolverType> ruleSerializer;

	private DefaultSerializerInterface<Rule, EmitterType, ResolverType> getRuleSerializer() {
		if (ruleSerializer == null) {
			ruleSerializer = factory.getDefaultSerializer(Rule.class, currentVersion);
		}
		return ruleSerializer;
	}

	private DefaultSerializerInterface<Sensor, EmitterType, ResolverType> sensorSerializer;

	private DefaultSerializerInterface<Sensor, EmitterType, ResolverType> getSensorSerializer() {
		if (sensorSerializer == null) {
			sensorSerializer = factory.getDefaultSerializer(Sensor.class, currentVersion);
		}
		return sensorSerializer;
	}

	private DefaultSerializerInterface<SessionMetaDataInterface, EmitterType, ResolverType> sessionMetaDataInterfaceSerializer;

	private DefaultSerializerInterface<SessionMetaDataInterface, EmitterType, ResolverType> getSessionMetaDataInterfaceSerializer() {
		if (sessionMetaDataInterfaceSerializer == null) {
			sessionMetaDataInterfaceSerializer = factory.getDefaultSerializer(SessionMetaDataInterface.class, currentVersion);
		}
		return sessionMetaDataInterfaceSerializer;
	}

	private DefaultSerializerInterface<StoredSessionMetaData, EmitterType, ResolverType> storedSessionMetaDataSerializer;

	private DefaultSerializerInterface<StoredSessionMetaData, EmitterType, ResolverType> getStoredSessionMetaDataSerializer() {
		if (storedSessionMetaDataSerializer == null) {
			storedSessionMetaDataSerializer = factory.getDefaultSerializer(StoredSessionMetaData.class, currentVersion);
		}
		return storedSessionMetaDataSerializer;
	}

	private TaskRecordSerializer30<TaskRecord, EmitterType, ResolverType> taskRecordSerializer;

	/**
	 * The task record fields that every record type shares, written and read by the
	 * serializers of the record types in place of their own part.
	 */
	private TaskRecordSerializer30<TaskRecord, EmitterType, ResolverType> getTaskRecordSerializer() {
		if (taskRecordSerializer == null) {
			taskRecordSerializer = new PlainTaskRecordSerializer<EmitterType, ResolverType>(currentVersion);
		}
		return taskRecordSerializer;
	}

	/** Serializer of the fields of a plain task record. */
	private static class PlainTaskRecordSerializer<E extends ClientServerEmitterInterface, R extends ClientServerResolverInterface>
			extends TaskRecordSerializer30<TaskRecord, E, R> {

		PlainTaskRecordSerializer(Version version) {
			super(version);
		}

		@Override
		public TaskRecord deserialize(DataInputInterface input, R resolver) throws IOException {
			TaskRecord record = new TaskRecord();
			deserialize(record, input, resolver);
			return record;
		}

		@Override
		public DefaultSerializer<TaskRecord, E, R> newInstance(Version version) {
			return new PlainTaskRecordSerializer<E, R>(version);
		}
	}

	private DefaultSerializerInterface<TextPattern, EmitterType, ResolverType> textPatternSerializer;

	private DefaultSerializerInterface<TextPattern, EmitterType, ResolverType> getTextPatternSerializer() {
		if (textPatternSerializer == null) {
			textPatternSerializer = factory.getDefaultSerializer(TextPattern.class, currentVersion);
		}
		return textPatternSerializer;
	}

	private DefaultSerializerInterface<TransactionMetaData, EmitterType, ResolverType> transactionMetaDataSerializer;

	private DefaultSerializerInterface<TransactionMetaData, EmitterType, ResolverType> getTransactionMetaDataSerializer() {
		if (transactionMetaDataSerializer == null) {
			transactionMetaDataSerializer = factory.getDefaultSerializer(TransactionMetaData.class, currentVersion);
		}
		return transactionMetaDataSerializer;
	}

	@Override
	public void emitPathIdentifier(DataOutputInterface output, PathIdentifier object) throws IOException {
		getPathIdentifierSerializer().serialize(object, output, emitter);
	}

	@Override
	public PathIdentifier resolvePathIdentifier(DataInputInterface input) throws IOException {
		return getPathIdentifierSerializer().deserialize(input, resolver);
	}

	/** The serializers of the plug-ins on this stream, by plug-in id. */
	private final java.util.Map<String, AbstractCachedSerializers<?, ?>> pluginSerializers = new java.util.concurrent.ConcurrentHashMap<String, AbstractCachedSerializers<?, ?>>();

	/**
	 * Sets the serializers of a plug-in on this stream, made by the plug-in serialization factory
	 * for the version both sides agreed on for that plug-in.
	 */
	public void setPluginSerializers(String pluginId, AbstractCachedSerializers<?, ?> serializers) {
		pluginSerializers.put(pluginId, serializers);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public AbstractCachedSerializers getPluginEmitter(String pluginId) throws IOException {
		return getPluginSerializers(pluginId);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public AbstractCachedSerializers getPluginResolver(String pluginId) throws IOException {
		return getPluginSerializers(pluginId);
	}

	private AbstractCachedSerializers<?, ?> getPluginSerializers(String pluginId) throws IOException {
		AbstractCachedSerializers<?, ?> serializers = pluginSerializers.get(pluginId);
		if (serializers == null) {
			throw new IOException("No serializers of plug-in " + pluginId + " on this stream");
		}
		return serializers;
	}

	@Override
	public void emitPathIdentifierUnCached(DataOutputInterface output, PathIdentifier object) throws IOException {
		getPathIdentifierSerializer().serialize(object, output, emitter);
	}

	@Override
	public void resolvePathIdentifierUnCached(DataInputInterface input, PathIdentifier target) throws IOException {
		getPathIdentifierSerializer().deserialize(target, input, resolver);
	}

	@Override
	public AgentInfo resolveAgentInfo(DataInputInterface input) throws IOException {
		return getAgentInfoSerializer().deserialize(input, resolver);
	}

	@Override
	public IntervalSet resolveIntervalSet(DataInputInterface input) throws IOException {
		return getIntervalSetSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitAgentInfo(DataOutputInterface output, AgentInfo object) throws IOException {
		getAgentInfoSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitIntervalSet(DataOutputInterface output, IntervalSet object) throws IOException {
		getIntervalSetSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitDynaTraceCertificateEntry(DataOutputInterface output, DynaTraceCertificateEntry object) throws IOException {
		getDynaTraceCertificateEntrySerializer().serialize(object, output, emitter);
	}

	@Override
	public DynaTraceCertificateEntry resolveDynaTraceCertificateEntry(DataInputInterface input) throws IOException {
		return getDynaTraceCertificateEntrySerializer().deserialize(input, resolver);
	}

	@Override
	public void emitDynaTracePrivateKeyEntry(DataOutputInterface output, DynaTracePrivateKeyEntry object) throws IOException {
		getDynaTracePrivateKeyEntrySerializer().serialize(object, output, emitter);
	}

	@Override
	public DynaTracePrivateKeyEntry resolveDynaTracePrivateKeyEntry(DataInputInterface input) throws IOException {
		return getDynaTracePrivateKeyEntrySerializer().deserialize(input, resolver);
	}

	@Override
	public KeyStoreSearchFilter resolveKeyStoreSearchFilter(DataInputInterface input) throws IOException {
		return getKeyStoreSearchFilterSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitKeyStoreSearchFilter(DataOutputInterface output, KeyStoreSearchFilter object) throws IOException {
		getKeyStoreSearchFilterSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitMetaClass(DataOutputInterface output, MetaClass object) throws IOException {
		getMetaClassSerializer().serialize(object, output, emitter);
	}

	@Override
	public Collection<MetaClass> resolveMetaClasses(DataInputInterface input) throws IOException {
		int size = input.readInt();
		List<MetaClass> objects = new ArrayList<MetaClass>(size);
		for (int i = 0; i < size; i++) {
			objects.add(getMetaClassSerializer().deserialize(input, resolver));
		}
		return objects;
	}

	@Override
	public void emitMetaModule(DataOutputInterface output, MetaModule object) throws IOException {
		getMetaModuleSerializer().serialize(object, output, emitter);
	}

	@Override
	public MetaModule resolveMetaModule(DataInputInterface input) throws IOException {
		return getMetaModuleSerializer().deserialize(input, resolver);
	}

	@Override
	public MetaClass resolveMetaClass(DataInputInterface input) throws IOException {
		return getMetaClassSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitLocationIndependentTimeframe(DataOutputInterface output, LocationIndependentTimeframe object) throws IOException {
		getLocationIndependentTimeframeSerializer().serialize(object, output, emitter);
	}

	@Override
	public LocationIndependentTimeframe resolveLocationIndependentTimeframe(DataInputInterface input) throws IOException {
		return getLocationIndependentTimeframeSerializer().deserialize(input, resolver);
	}

	@Override
	public BundleDesc[] resolveBundleDescriptions(DataInputInterface input) throws IOException {
		int size = input.readInt();
		if (size < 0) {
			return null;
		}
		BundleDesc[] objects = new BundleDesc[size];
		for (int i = 0; i < size; i++) {
			objects[i] = getBundleDescSerializer().deserialize(input, resolver);
		}
		return objects;
	}

	@Override
	public void emitBundleDescriptions(DataOutputInterface output, BundleDesc[] objects) throws IOException {
		if (objects == null) {
			output.writeInt(-1);
			return;
		}
		output.writeInt(objects.length);
		for (BundleDesc object : objects) {
			getBundleDescSerializer().serialize(object, output, emitter);
		}
	}

	@Override
	public void emitPluginDesc(DataOutputInterface output, PluginDesc object) throws IOException {
		getPluginDescSerializer().serialize(object, output, emitter);
	}

	@Override
	public PluginDesc resolvePluginDesc(DataInputInterface input) throws IOException {
		return getPluginDescSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitBundleDescription(DataOutputInterface output, BundleDesc object) throws IOException {
		getBundleDescSerializer().serialize(object, output, emitter);
	}

	@Override
	public BundleDesc resolveBundleDescription(DataInputInterface input) throws IOException {
		return getBundleDescSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitBundleInstallStates(DataOutputInterface output, BundleInstallState[] objects) throws IOException {
		if (objects == null) {
			output.writeInt(-1);
			return;
		}
		output.writeInt(objects.length);
		for (BundleInstallState object : objects) {
			getBundleInstallStateSerializer().serialize(object, output, emitter);
		}
	}

	@Override
	public BundleInstallState[] resolveBundleInstallStates(DataInputInterface input) throws IOException {
		int size = input.readInt();
		if (size < 0) {
			return null;
		}
		BundleInstallState[] objects = new BundleInstallState[size];
		for (int i = 0; i < size; i++) {
			objects[i] = getBundleInstallStateSerializer().deserialize(input, resolver);
		}
		return objects;
	}

	@Override
	public void emitSensor(DataOutputInterface output, Sensor object) throws IOException {
		getSensorSerializer().serialize(object, output, emitter);
	}

	@Override
	public Sensor resolveSensor(DataInputInterface input) throws IOException {
		return getSensorSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitApplicationMetaData(DataOutputInterface output, ApplicationMetaData object) throws IOException {
		getApplicationMetaDataSerializer().serialize(object, output, emitter);
	}

	@Override
	public ApplicationMetaData resolveApplicationMetaData(DataInputInterface input) throws IOException {
		return getApplicationMetaDataSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitCasUemDataExportStatus(DataOutputInterface output, CasUemDataExportStatus object) throws IOException {
		getCasUemDataExportStatusSerializer().serialize(object, output, emitter);
	}

	@Override
	public CasUemDataExportStatus resolveCasUemDataExportStatus(DataInputInterface input) throws IOException {
		return getCasUemDataExportStatusSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitTransactionMetaData(DataOutputInterface output, TransactionMetaData object) throws IOException {
		getTransactionMetaDataSerializer().serialize(object, output, emitter);
	}

	@Override
	public TransactionMetaData resolveTransactionMetaData(DataInputInterface input) throws IOException {
		return getTransactionMetaDataSerializer().deserialize(input, resolver);
	}

	@Override
	public SessionMetaDataInterface resolveSessionMetaData(DataInputInterface input) throws IOException {
		return getSessionMetaDataInterfaceSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitSessionMetaData(DataOutputInterface output, SessionMetaDataInterface object) throws IOException {
		getSessionMetaDataInterfaceSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitSessionInfoStatically(DataOutputInterface output, PurePathSessionInfo object) throws IOException {
		getPurePathSessionInfoSerializer().serialize(object, output, emitter);
	}

	@Override
	public PurePathSessionInfo resolveSessionInfoStatically(DataInputInterface input) throws IOException {
		return getPurePathSessionInfoSerializer().deserialize(input, resolver);
	}

	@Override
	public GlobalAgentMappingIdentifier resolveGlobalAgentMappingIdentifier(DataInputInterface input) throws IOException {
		return getGlobalAgentMappingIdentifierSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitGlobalAgentMappingIdentifier(DataOutputInterface output, GlobalAgentMappingIdentifier object) throws IOException {
		getGlobalAgentMappingIdentifierSerializer().serialize(object, output, emitter);
	}

	@Override
	public DataPrivacyConfig resolveDataPrivacyConfig(DataInputInterface input) throws IOException {
		return getDataPrivacyConfigSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitDataPrivacyConfig(DataOutputInterface output, DataPrivacyConfig object) throws IOException {
		getDataPrivacyConfigSerializer().serialize(object, output, emitter);
	}

	@Override
	public Permission resolvePermission(DataInputInterface input) throws IOException {
		return getPermissionSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitPermission(DataOutputInterface output, Permission object) throws IOException {
		getPermissionSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitCmdbCollectorReference(DataOutputInterface output, CmdbCollectorReference object) throws IOException {
		getCmdbCollectorReferenceSerializer().serialize(object, output, emitter, null);
	}

	@Override
	public CmdbCollectorReference resolveCmdbCollectorReference(DataInputInterface input) throws IOException {
		return getCmdbCollectorReferenceSerializer().deserialize(input, resolver, null);
	}

	@Override
	public void resolveCmdbCollectorReferenceContainer(DataInputInterface input, CmdbCollectorReferenceContainer target) throws IOException {
		getCmdbCollectorReferenceContainerSerializer().deserialize(target, input, resolver);
	}

	@Override
	public void resolveCmdbHostReferenceContainer(DataInputInterface input, CmdbHostReferenceContainer target) throws IOException {
		getCmdbHostReferenceContainerSerializer().deserialize(target, input, resolver);
	}

	@Override
	public void resolveCmdbHostGroupReferenceContainer(DataInputInterface input, CmdbHostgroupReferenceContainer target) throws IOException {
		getCmdbHostgroupReferenceContainerSerializer().deserialize(target, input, resolver);
	}

	@Override
	public void resolveCmdbSiteReferenceContainer(DataInputInterface input, CmdbSiteReferenceContainer target) throws IOException {
		getCmdbSiteReferenceContainerSerializer().deserialize(target, input, resolver);
	}

	@Override
	public void emitCmdbCollectorReferenceContainer(DataOutputInterface output, CmdbCollectorReferenceContainer object) throws IOException {
		getCmdbCollectorReferenceContainerSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitCmdbHostReferenceContainer(DataOutputInterface output, CmdbHostReferenceContainer object) throws IOException {
		getCmdbHostReferenceContainerSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitCmdbHostGroupReferenceContainer(DataOutputInterface output, CmdbHostgroupReferenceContainer object) throws IOException {
		getCmdbHostgroupReferenceContainerSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitCmdbSiteReferenceContainer(DataOutputInterface output, CmdbSiteReferenceContainer object) throws IOException {
		getCmdbSiteReferenceContainerSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitCmdbHostReference(DataOutputInterface output, CmdbHostReference object) throws IOException {
		getCmdbHostReferenceSerializer().serialize(object, output, emitter, null);
	}

	@Override
	public CmdbHostReference resolveCmdbHostReference(DataInputInterface input) throws IOException {
		return getCmdbHostReferenceSerializer().deserialize(input, resolver, null);
	}

	@Override
	public void emitCmdbSiteReference(DataOutputInterface output, CmdbSiteReference object) throws IOException {
		getCmdbSiteReferenceSerializer().serialize(object, output, emitter, null);
	}

	@Override
	public void emitCmdbHostGroupReference(DataOutputInterface output, CmdbHostgroupReference object) throws IOException {
		getCmdbHostgroupReferenceSerializer().serialize(object, output, emitter, null);
	}

	@Override
	public CmdbSiteReference resolveCmdbSiteReference(DataInputInterface input) throws IOException {
		return getCmdbSiteReferenceSerializer().deserialize(input, resolver, null);
	}

	@Override
	public CmdbHostgroupReference resolveCmdbHostGroupReference(DataInputInterface input) throws IOException {
		return getCmdbHostgroupReferenceSerializer().deserialize(input, resolver, null);
	}

	@Override
	public MemoryDumpSizeRequestResponseRecord resolveMemoryDumpSizeRequestResponseRecord(DataInputInterface input) throws IOException {
		return getMemoryDumpSizeRequestResponseRecordSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitMemoryDumpSizeRequestResponseRecord(DataOutputInterface output, MemoryDumpSizeRequestResponseRecord object) throws IOException {
		getMemoryDumpSizeRequestResponseRecordSerializer().serialize(object, output, emitter);
	}

	@Override
	public TextPattern resolveTextPattern(DataInputInterface input) throws IOException {
		return getTextPatternSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitTextPattern(DataOutputInterface output, TextPattern object) throws IOException {
		getTextPatternSerializer().serialize(object, output, emitter);
	}

	@Override
	public RuleActionConfig resolveRuleActionConfigStatically(DataInputInterface input) throws IOException {
		return getRuleActionConfigSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitRuleActionConfigStatically(DataOutputInterface output, RuleActionConfig object) throws IOException {
		getRuleActionConfigSerializer().serialize(object, output, emitter);
	}

	@Override
	public PluginInstanceConfig resolvePluginInstanceConfigStatically(DataInputInterface input) throws IOException {
		return getPluginInstanceConfigSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitPluginInstanceConfigStatically(DataOutputInterface output, PluginInstanceConfig object) throws IOException {
		getPluginInstanceConfigSerializer().serialize(object, output, emitter);
	}

	@Override
	public void resolveTaskRecord(DataInputInterface input, TaskRecord target) throws IOException {
		getTaskRecordSerializer().deserialize(target, input, resolver);
	}

	@Override
	public void emitTaskRecord(DataOutputInterface output, TaskRecord object) throws IOException {
		getTaskRecordSerializer().serialize(object, output, emitter);
	}

	@Override
	public DynamicSizeResult resolveDynamicSizeResult(DataInputInterface input) throws IOException {
		return getDynamicSizeResultSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitDynamicSizeResult(DataOutputInterface output, DynamicSizeResult object) throws IOException {
		getDynamicSizeResultSerializer().serialize(object, output, emitter);
	}

	@Override
	public RgbColor resolveRGBColor(DataInputInterface input) throws IOException {
		return getRgbColorSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitRGBColor(DataOutputInterface output, RgbColor object) throws IOException {
		getRgbColorSerializer().serialize(object, output, emitter);
	}

	@Override
	public StoredSessionMetaData resolveSessionMetaDataStatically(DataInputInterface input) throws IOException {
		return getStoredSessionMetaDataSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitSessionMetaDataStatically(DataOutputInterface output, StoredSessionMetaData object) throws IOException {
		getStoredSessionMetaDataSerializer().serialize(object, output, emitter);
	}

	@Override
	public PluginTypeConfig resolvePluginTypeConfigStatically(DataInputInterface input) throws IOException {
		return getPluginTypeConfigSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitPluginTypeConfigStatically(DataOutputInterface output, PluginTypeConfig object) throws IOException {
		getPluginTypeConfigSerializer().serialize(object, output, emitter);
	}

	@Override
	public CustomExternalCallConfig resolveCustomExternalCallConfig(DataInputInterface input) throws IOException {
		return getCustomExternalCallConfigSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitCustomExternalCallConfig(DataOutputInterface output, CustomExternalCallConfig object) throws IOException {
		getCustomExternalCallConfigSerializer().serialize(object, output, emitter);
	}

	/** Writes the session id, then the session name. */
	@Override
	public void emitSessionIdentificationInfo(DataOutputInterface output, com.dynatrace.diagnostics.sdk.dashboard.SessionIdentificationInfo object) throws IOException {
		emitString(output, object.getSessionId());
		emitString(output, object.getSessionName());
	}

	@Override
	public com.dynatrace.diagnostics.sdk.dashboard.SessionIdentificationInfo resolveSessionIdentificationInfo(DataInputInterface input) throws IOException {
		String sessionId = resolveString(input);
		return new com.dynatrace.diagnostics.sdk.dashboard.SessionIdentificationInfo(sessionId, resolveString(input));
	}

	@Override
	public void emitFixpack(DataOutputInterface output, com.dynatrace.diagnostics.bootstrap.FixpackInfo fixpack, boolean withUpdates) throws IOException {
		emitString(output, fixpack.getVersion().toString());
		output.writeBoolean(fixpack.isActive());
		output.writeBoolean(fixpack.isFixpackInUse());
		output.writeBoolean(fixpack.shouldBeDeleted());
		output.writeBoolean(fixpack.hasInstallationFailed());
		output.writeLong(fixpack.getCreationDate() == null ? -1 : fixpack.getCreationDate().getTime());
		output.writeLong(fixpack.getActivationDate() == null ? -1 : fixpack.getActivationDate().getTime());
		output.writeInt(fixpack.getFixes().size());
		for (com.dynatrace.diagnostics.bootstrap.FixDescription fix : fixpack.getFixes()) {
			emitString(output, fix.getFixId());
			emitString(output, fix.getShortDesc());
			emitString(output, fix.getDetailedDesc());
		}
		output.writeBoolean(withUpdates);
		if (withUpdates) {
			output.writeInt(fixpack.getUpdates().size());
			for (com.dynatrace.diagnostics.bootstrap.UpdateBundle update : fixpack.getUpdates()) {
				emitString(output, update.getSymbolicName());
				emitString(output, update.getVersion().toString());
			}
		}
	}

	@Override
	public com.dynatrace.diagnostics.bootstrap.FixpackInfo resolveFixpack(DataInputInterface input) throws IOException {
		org.osgi.framework.Version version = org.osgi.framework.Version.parseVersion(resolveString(input));
		com.dynatrace.diagnostics.bootstrap.RemoteFixpackInfo fixpack = com.dynatrace.diagnostics.bootstrap.RemoteFixpackInfo.create(version, input.readBoolean());
		fixpack.setFixpackInUse(input.readBoolean());
		fixpack.setShouldBeDeleted(input.readBoolean());
		if (input.readBoolean()) {
			fixpack.setInitializationFailed();
		}
		long creationDate = input.readLong();
		fixpack.setCreationDate(creationDate < 0 ? null : new java.util.Date(creationDate));
		long activationDate = input.readLong();
		fixpack.setActivationDate(activationDate < 0 ? null : new java.util.Date(activationDate));
		int fixCount = input.readInt();
		List<com.dynatrace.diagnostics.bootstrap.FixDescription> fixes = new ArrayList<com.dynatrace.diagnostics.bootstrap.FixDescription>(fixCount);
		for (int i = 0; i < fixCount; i++) {
			com.dynatrace.diagnostics.bootstrap.FixDescription fix = new com.dynatrace.diagnostics.bootstrap.FixDescription(resolveString(input));
			fix.setShortDesc(resolveString(input));
			fix.setDetailedDesc(resolveString(input));
			fixes.add(fix);
		}
		fixpack.addAllFixes(fixes);
		if (input.readBoolean()) {
			int updateCount = input.readInt();
			for (int i = 0; i < updateCount; i++) {
				String symbolicName = resolveString(input);
				fixpack.addUpdateBundle(new com.dynatrace.diagnostics.bootstrap.UpdateBundle(symbolicName, org.osgi.framework.Version.parseVersion(resolveString(input))));
			}
		}
		return fixpack;
	}

	@Override
	public CustomTierConfig resolveCustomTierConfig(DataInputInterface input) throws IOException {
		return getCustomTierConfigSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitCustomTierConfig(DataOutputInterface output, CustomTierConfig object) throws IOException {
		getCustomTierConfigSerializer().serialize(object, output, emitter);
	}

	@Override
	public HotSensorPlacementResult resolveHotSensorPlacementResult(DataInputInterface input) throws IOException {
		return getHotSensorPlacementResultSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitHotSensorPlacementResult(DataOutputInterface output, HotSensorPlacementResult object) throws IOException {
		getHotSensorPlacementResultSerializer().serialize(object, output, emitter);
	}

	@Override
	public BrowseRequestInfo resolveBrowseRequestInfo(DataInputInterface input) throws IOException {
		return getBrowseRequestInfoSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitBrowseRequestInfo(DataOutputInterface output, BrowseRequestInfo object) throws IOException {
		getBrowseRequestInfoSerializer().serialize(object, output, emitter);
	}

	@Override
	public MetricBrowseMetadata resolveBrowseMetric(DataInputInterface input) throws IOException {
		return getMetricBrowseMetadataSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitBrowseMetric(DataOutputInterface output, MetricBrowseMetadata object) throws IOException {
		getMetricBrowseMetadataSerializer().serialize(object, output, emitter);
	}

	@Override
	public MeasureProbe resolveMeasureProbe(DataInputInterface input) throws IOException {
		return getMeasureProbeSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitMeasureProbe(DataOutputInterface output, MeasureProbe object) throws IOException {
		getMeasureProbeSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitCollectorHealthMetricsInfo(DataOutputInterface output, CollectorHealthMetricsInfo object) throws IOException {
		getCollectorHealthMetricsInfoSerializer().serialize(object, output, emitter);
	}

	@Override
	public CollectorInfo resolveCollectorInfo(DataInputInterface input) throws IOException {
		return getCollectorInfoSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitCollectorInfo(DataOutputInterface output, CollectorInfo object) throws IOException {
		getCollectorInfoSerializer().serialize(object, output, emitter);
	}

	@Override
	public void emitInstrumentationRuleset(DataOutputInterface output, Sensor object) throws IOException {
		getSensorSerializer().serialize(object, output, emitter);
	}

	@Override
	public Sensor resolveInstrumentationRuleset(DataInputInterface input) throws IOException {
		return getSensorSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitAgentSettingsConfig(DataOutputInterface output, AgentSettingsConfig object) throws IOException {
		getAgentSettingsConfigSerializer().serialize(object, output, emitter);
	}

	@Override
	public AgentSettingsConfig resolveAgentSettingsConfig(DataInputInterface input) throws IOException {
		return getAgentSettingsConfigSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitBaseRule(DataOutputInterface output, Rule object) throws IOException {
		getRuleSerializer().serialize(object, output, emitter);
	}

	@Override
	public Rule resolveBaseRule(DataInputInterface input) throws IOException {
		return getRuleSerializer().deserialize(input, resolver);
	}

	private DefaultSerializerInterface<UpdateResult, EmitterType, ResolverType> updateResultSerializer;

	private DefaultSerializerInterface<UpdateResult, EmitterType, ResolverType> getUpdateResultSerializer() {
		if (updateResultSerializer == null) {
			updateResultSerializer = factory.getDefaultSerializer(UpdateResult.class, currentVersion);
		}
		return updateResultSerializer;
	}

	@Override
	public void emitUpdateResult(DataOutputInterface output, UpdateResult object) throws IOException {
		getUpdateResultSerializer().serialize(object, output, emitter);
	}

	@Override
	public UpdateResult resolveUpdateResult(DataInputInterface input) throws IOException {
		return getUpdateResultSerializer().deserialize(input, resolver);
	}

	@Override
	public void emitFixpackChangeRequest(DataOutputInterface output, com.dynatrace.diagnostics.core.fixpack.FixpackChangeRequest object) throws IOException {
		object.write(output, emitter);
	}

	@Override
	public com.dynatrace.diagnostics.core.fixpack.FixpackChangeRequest resolveFixpackChangeRequest(DataInputInterface input) throws IOException {
		return com.dynatrace.diagnostics.core.fixpack.FixpackChangeRequest.read(input, resolver);
	}

	private DefaultSerializerInterface<FileReference, EmitterType, ResolverType> fileReferenceSerializer;

	private DefaultSerializerInterface<FileReference, EmitterType, ResolverType> getFileReferenceSerializer() {
		if (fileReferenceSerializer == null) {
			fileReferenceSerializer = factory.getDefaultSerializer(FileReference.class, currentVersion);
		}
		return fileReferenceSerializer;
	}

	@Override
	public void emitFileReference(DataOutputInterface output, FileReference object) throws IOException {
		getFileReferenceSerializer().serialize(object, output, emitter);
	}

	@Override
	public FileReference resolveFileReference(DataInputInterface input) throws IOException {
		return getFileReferenceSerializer().deserialize(input, resolver);
	}

	private DefaultSerializerInterface<ComponentRecord, EmitterType, ResolverType> componentRecordSerializer;

	private DefaultSerializerInterface<ComponentRecord, EmitterType, ResolverType> getComponentRecordSerializer() {
		if (componentRecordSerializer == null) {
			componentRecordSerializer = factory.getDefaultSerializer(ComponentRecord.class, currentVersion);
		}
		return componentRecordSerializer;
	}

	@Override
	public void emitComponentRecord(DataOutputInterface output, ComponentRecord object) throws IOException {
		getComponentRecordSerializer().serialize(object, output, emitter);
	}

	@Override
	public ComponentRecord resolveComponentRecord(DataInputInterface input) throws IOException {
		return getComponentRecordSerializer().deserialize(input, resolver);
	}
}
