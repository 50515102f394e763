/*
 * Declares the write side of a serialization layer shared by client and server code: one method
 * per transported type, each taking a DataOutputInterface sink and the value to write, and passing
 * any IOException from the write on to its caller. The interface holds no state of its own, so the
 * order of values on the target is exactly the order in which a caller invokes these methods on
 * it. Because it extends four other emitter interfaces, a reference of this type also exposes
 * their methods, and an implementation must supply all of them.
 */
package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.core.analytics.AbstractMetaMethodRecord;
import com.dynatrace.diagnostics.core.analytics.AgentBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.AgentGroupBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.ApiRecord;
import com.dynatrace.diagnostics.core.analytics.BTConfigWebrequestRecord;
import com.dynatrace.diagnostics.core.analytics.CallerCalleeRecord;
import com.dynatrace.diagnostics.core.analytics.ConnectionPoolRecord;
import com.dynatrace.diagnostics.core.analytics.DatabaseRecord;
import com.dynatrace.diagnostics.core.analytics.EJBRecord;
import com.dynatrace.diagnostics.core.analytics.ErrorDetectionRecord;
import com.dynatrace.diagnostics.core.analytics.ExceptionRecord;
import com.dynatrace.diagnostics.core.analytics.ExtensionBaseRecord;
import com.dynatrace.diagnostics.core.analytics.GUIControlRecord;
import com.dynatrace.diagnostics.core.analytics.HeapRecord;
import com.dynatrace.diagnostics.core.analytics.HotspotRecord;
import com.dynatrace.diagnostics.core.analytics.JMSMessageTypeRecord;
import com.dynatrace.diagnostics.core.analytics.JMSRecord;
import com.dynatrace.diagnostics.core.analytics.JNDIRecord;
import com.dynatrace.diagnostics.core.analytics.JdbcAnalyzerResultDescriptor;
import com.dynatrace.diagnostics.core.analytics.LoggingRecord;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.RemotingRecord;
import com.dynatrace.diagnostics.core.analytics.SuspensionRecord;
import com.dynatrace.diagnostics.core.analytics.SynchronizationRecord;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.core.analytics.WebServiceRecord;
import com.dynatrace.diagnostics.core.analytics.WebpageRecord;
import com.dynatrace.diagnostics.core.analytics.WebrequestRecord;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.analytics.categorization.CategorizationRecord;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsRecord;
import com.dynatrace.diagnostics.core.analytics.mobileworkload.MobileWorkloadRecord;
import com.dynatrace.diagnostics.core.analytics.pages.PageRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTableRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTreeRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsDetailRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsRecord;
import com.dynatrace.diagnostics.core.analytics.puremodel.PureModelAnalyzerRecord;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.ria.UnversionedSerializable;
import com.dynatrace.diagnostics.core.analytics.topx.TopXRecord;
import com.dynatrace.diagnostics.core.analytics.useractionsummary.UserActionSummaryRecord;
import com.dynatrace.diagnostics.core.analytics.visitsummary.VisitSummaryRecord;
import com.dynatrace.diagnostics.core.analytics.visitsummarylight.VisitSummaryLightRecord;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDefinitionDTO;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.BTInfo;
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
import com.dynatrace.diagnostics.core.datacenter.shared.ScriptInstrumentationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoResponse;
import com.dynatrace.diagnostics.core.datacenter.shared.TestNodeAttachment;
import com.dynatrace.diagnostics.core.incidents.IncidentDowntimeRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.ConfidentialStringEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableEmitterInterface;
import com.dynatrace.diagnostics.geoinfo.IPMapping;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanRequestInfo;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanResponseInfo;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;
import com.dynatrace.diagnostics.sdk.core.BrowseResponseInfo;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigStorageState;
import com.dynatrace.diagnostics.portlets.text.ImageDataConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.memento.diff.MementoDiff;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.db.config.DbDetailsDataContainer;
import com.dynatrace.diagnostics.server.infrastructure.config.BaseThreshold;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureChanges;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureExclusion;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureSite;
import com.dynatrace.diagnostics.server.infrastructure.config.ThresholdType;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.incident.IncidentDowntimeTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.ReachableSetCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoDataImportConfig;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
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
import com.dynatrace.diagnostics.server.shared.request.ElasticsearchExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.IMapCollectRequest;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.server.shared.security.LdapConfig;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.security.UserRoleSystemMapping;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult;
import com.dynatrace.diagnostics.server.shared.util.PermissionCheckResult;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.BtValueNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CTGResponseNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ConnectionPoolStatNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DBStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionAggregateNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.AtomicApiStringStoreInterface;

import java.io.IOException;
import java.util.Map;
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
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.util.IntervalSet;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.global.FileReference;
import com.dynatrace.diagnostics.global.ComponentRecord;

/**
 * Any class implementing this must implement every method declared here and in the four parent
 * interfaces, so adding a method here breaks each implementation until it provides that method
 * too. No two methods declared in this interface share a name, so the method name alone selects
 * the code that runs. The static parameter type, not the argument's runtime type, decides which
 * method a call reaches.
 */
public interface ClientServerEmitterInterface extends
CommonEmitterInterface, ConfidentialStringEmitterInterface, ExtendableEmitterInterface, PluggableEmitterInterface {
	// Methods - Emitters -----------------------------------------------------
	void emitPathApiValue(DataOutputInterface target, PathAPIValue object) throws IOException;

	/**
	 * Memory-dump data types start here; each method takes one specific dump type, so a call site
	 * must choose the method whose parameter matches the object it holds.
	 */
	void emitDumpObjectInfo(DataOutputInterface target, DumpObjectInfo object) throws IOException;
	/**
	 * Takes DumpWeakRefInfo; a call compiles only with an argument assignable to that parameter
	 * type.
	 */
	void emitDumpWeakRefInfo(DataOutputInterface target, DumpWeakRefInfo object) throws IOException;
	/**
	 * Kept apart from emitExtendedDumpClassInfo below; the caller's choice between the two, not
	 * the object's runtime class, decides which method runs.
	 */
	void emitDumpClassInfo(DataOutputInterface target, DumpClassInfo object) throws IOException;
	/**
	 * Counterpart of emitDumpClassInfo for the extended class info type; keep call sites matched
	 * to the type they hold.
	 */
	void emitExtendedDumpClassInfo(DataOutputInterface target, ExtendedDumpClassInfo object) throws IOException;
	/**
	 * Class comparison entry; the thread counterpart is emitThreadCompareInfo further down.
	 */
	void emitDumpClassCompareInfo(DataOutputInterface target, DumpClassCompareInfo object) throws IOException;
	/**
	 * Takes DumpSessionInfo, while the next method takes MemoryDumpSessionInfo and later methods
	 * take the sampling, thread and visit session types; each session type has its own entry
	 * point.
	 */
	void emitDumpMainInfoStatically(DataOutputInterface target, DumpSessionInfo object) throws IOException;
	/**
	 * Separate from the method above because the parameter types differ; a caller holding a
	 * memory-dump session object calls this one by name.
	 */
	void emitMemoryDumpMainInfoStatically(DataOutputInterface target, MemoryDumpSessionInfo object) throws IOException;
	/**
	 * Takes a DumpMainIdRecord; like every method here it writes only to the target passed in, so
	 * several streams can be written by calling it with different targets.
	 */
	void emitDumpMainIdRecord(DataOutputInterface target, DumpMainIdRecord object) throws IOException;

	/**
	 * Field values of a memory dump; the declaration is wrapped over two lines but is an ordinary
	 * single method.
	 */
	void emitMemoryDumpFieldValueRecord(DataOutputInterface target, MemoryDumpFieldValueRecord object)
		throws IOException;

	/**
	 * Thread-dump data types begin here and run through the thread content filter.
	 */
	void emitThreadInfo(DataOutputInterface target, ThreadInfo object) throws IOException;
	/**
	 * Takes SimpleThreadMonitorInfo; any IOException raised while writing propagates, leaving the
	 * target possibly holding a partly written value.
	 */
	void emitSimpleThreadMonitorInfo(DataOutputInterface target, SimpleThreadMonitorInfo object)
		throws IOException;
	/**
	 * Thread comparison entry, the thread-side match of emitDumpClassCompareInfo.
	 */
	void emitThreadCompareInfo(DataOutputInterface target, ThreadCompareInfo object) throws IOException;
	/**
	 * Filter for thread-dump content; its memory-dump and sampling counterparts are separate
	 * methods with their own filter types.
	 */
	void emitThreadDumpContentFilter(DataOutputInterface target, ThreadDumpContentFilter object)
		throws IOException;

	/**
	 * Sampling data types begin here with the sampling content filter.
	 */
	void emitSamplingContentFilter(DataOutputInterface target, SamplingContentFilter object)
		throws IOException;
	/**
	 * The name says Sample while the parameter is GroupThreadSample; callers must pass that type,
	 * whatever the name suggests.
	 */
	void emitSample(DataOutputInterface target, GroupThreadSample object) throws IOException;
	/**
	 * Takes SamplingMethodInfo from the core sampling package rather than the server interfaces
	 * package used by the neighbouring sampling types.
	 */
	void emitSamplingMethodInfo(DataOutputInterface target, SamplingMethodInfo object) throws IOException;
	/**
	 * Takes SimpleMethodSample; distinct from emitSample above, which takes GroupThreadSample.
	 */
	void emitSimpleMethodSample(DataOutputInterface target, SimpleMethodSample object) throws IOException;
	/**
	 * Analyzer input parameters; the next two methods write analyzer results and result records.
	 */
	void emitAnalyzerParameters(DataOutputInterface target, AnalyzerParameters object) throws IOException;
	/**
	 * Parameter is the interface AnalyzerResultInterface, so any implementation of it is accepted.
	 */
	void emitAnalyzerResult(DataOutputInterface target, AnalyzerResultInterface object) throws IOException;
	/**
	 * Takes the record interface, so any class implementing AnalyzerResultRecordInterface can be
	 * passed, including analyzer record types that also have dedicated methods below.
	 */
	void emitAnalyzerResultRecord(DataOutputInterface target, AnalyzerResultRecordInterface object)
		throws IOException;
	/**
	 * Takes ExtensionBaseRecord; the Statically suffix is part of the name as declared, shared
	 * with several other entry points here.
	 */
	void emitExtensionBaseRecordStatically(DataOutputInterface target, ExtensionBaseRecord object)
		throws IOException;
	/**
	 * Takes BaseRecord from the abstract analyzer package; dedicated methods for specific record
	 * types follow.
	 */
	void emitBaseRecordStatically(DataOutputInterface target, BaseRecord object) throws IOException;

	/**
	 * Takes AbstractMetaMethodRecord, the abstract meta-method record type; callers holding a
	 * concrete record can pass it here by that declared type.
	 */
	void emitAbstractMetaMethodRecordStatically(DataOutputInterface target, AbstractMetaMethodRecord object)
		throws IOException;

	/**
	 * Analyzer record types follow, each with its own method; ApiRecord is the first.
	 */
	void emitApiRecord(DataOutputInterface target, ApiRecord object) throws IOException;
	/**
	 * Agent breakdown record; the agent-group breakdown record has the next method.
	 */
	void emitAgentBreakdownRecord(DataOutputInterface target, AgentBreakdownRecord object)
		throws IOException;

	/**
	 * Group-level counterpart of emitAgentBreakdownRecord.
	 */
	void emitAgentGroupBreakdownRecord(DataOutputInterface target, AgentGroupBreakdownRecord object)
		throws IOException;

	/**
	 * Error detection record; its details record is written by the following method.
	 */
	void emitErrorDetectionRecord(DataOutputInterface target, ErrorDetectionRecord object) throws IOException;
	/**
	 * Detail record paired with emitErrorDetectionRecord; the two take different types and must be
	 * called separately.
	 */
	void emitErrorDetectionDetailsRecord(DataOutputInterface target, ErrorDetectionDetailsRecord object)
		throws IOException;

	/**
	 * Method hotspot record; the detail record follows, and a separate HotspotRecord method
	 * appears near the end.
	 */
	void emitMethodHotspotsRecord(DataOutputInterface target, MethodHotspotsRecord object) throws IOException;
	/**
	 * The name uses DetailsRecord while the parameter type is MethodHotspotsDetailRecord; go by
	 * the parameter type.
	 */
	void emitMethodHotspotsDetailsRecord(DataOutputInterface target, MethodHotspotsDetailRecord object)
		throws IOException;

	/**
	 * The name says DatabaseStatementsRecord but the parameter is DatabaseStatementsTreeRecord;
	 * the table form has its own method on the next declaration.
	 */
	void emitDatabaseStatementsRecord(DataOutputInterface target, DatabaseStatementsTreeRecord object)
		throws IOException;
	/**
	 * Table form of database statements, distinct from the tree form above.
	 */
	void emitDatabaseStatementsTableRecord(DataOutputInterface target, DatabaseStatementsTableRecord object)
		throws IOException;

	/**
	 * Takes MobileWorkloadRecord; declared on one line like most of the simpler entry points.
	 */
	void emitMobileWorkloadRecord(DataOutputInterface target, MobileWorkloadRecord object) throws IOException;

	/**
	 * Full visit summary record; a lighter variant has its own method and type next.
	 */
	void emitVisitSummaryRecord(DataOutputInterface target, VisitSummaryRecord object) throws IOException;

	/**
	 * Takes VisitSummaryLightRecord; calling emitVisitSummaryRecord with it would not compile
	 * unless the types are assignable.
	 */
	void emitVisitSummaryLightRecord(DataOutputInterface target, VisitSummaryLightRecord object)
		throws IOException;
	/**
	 * User action summary record from the useractionsummary package.
	 */
	void emitUserActionSummaryRecord(DataOutputInterface target, UserActionSummaryRecord object)
		throws IOException;

	/**
	 * The name mentions response time while the parameter is the general TopXRecord type; the
	 * parameter type is what callers must supply.
	 */
	void emitTopXResponseTimeRecord(DataOutputInterface target, TopXRecord object) throws IOException;
	/**
	 * Takes PureModelAnalyzerRecord although the name says PureModelRecord.
	 */
	void emitPureModelRecord(DataOutputInterface target, PureModelAnalyzerRecord object) throws IOException;
	/**
	 * Takes CategorizationRecord from the categorization package.
	 */
	void emitCategorizationRecord(DataOutputInterface target, CategorizationRecord object) throws IOException;
	/**
	 * Takes TierKey from the puremodel package, written on its own rather than only inside a pure
	 * model record.
	 */
	void emitTierKey(DataOutputInterface target, TierKey object) throws IOException;

	/**
	 * Page record from the pages package.
	 */
	void emitPageRecord(DataOutputInterface target, PageRecord object) throws IOException;

	/**
	 * Parameter is PathInfoInterface, so any implementation of that interface is accepted.
	 */
	void emitPathInfo(DataOutputInterface target, PathInfoInterface object) throws IOException;
	/**
	 * Takes BTInfo from the datacenter shared package.
	 */
	void emitBTInfo(DataOutputInterface target, BTInfo object) throws IOException;
	/**
	 * Path structure record; the structure info type has the next method.
	 */
	void emitPathStructureRecord(DataOutputInterface target, PathStructureRecord object) throws IOException;
	/**
	 * Structure info paired with emitPathStructureRecord; both come from the purepath comparison
	 * analyzer package.
	 */
	void emitPathStructureInfo(DataOutputInterface target, PathStructureInfo object) throws IOException;
	/**
	 * Aggregated path info, separate from PathInfoInterface above.
	 */
	void emitAggregatedPathInfo(DataOutputInterface target, AggregatedPathInfo object) throws IOException;
	/**
	 * JMS record; the JMS message type record follows.
	 */
	void emitJMSRecord(DataOutputInterface target, JMSRecord object) throws IOException;
	/**
	 * Message type record for JMS, kept apart from emitJMSRecord.
	 */
	void emitJMSMessageTypeRecord(DataOutputInterface target, JMSMessageTypeRecord object) throws IOException;
	/**
	 * Suspension record; the node attachment form of suspension is
	 * emitRuntimeSuspensionAttachment.
	 */
	void emitSuspensionRecord(DataOutputInterface target, SuspensionRecord object) throws IOException;
	/**
	 * Synchronization record from the core analytics package.
	 */
	void emitSynchronizationRecord(DataOutputInterface target, SynchronizationRecord object) throws IOException;

	/**
	 * Parameter is NodeInfoInterface, so any implementation is accepted; the name carries the
	 * Statically suffix.
	 */
	void emitNodeInfoStatically(DataOutputInterface target, NodeInfoInterface object) throws IOException;

	/**
	 * JNDI record; the JNDI node attachment has its own method below.
	 */
	void emitJNDIRecord(DataOutputInterface target, JNDIRecord object) throws IOException;
	/**
	 * Logging record; the logging node attachment is written by emitLoggingAttachment.
	 */
	void emitLoggingRecord(DataOutputInterface target, LoggingRecord object) throws IOException;
	/**
	 * Exception record; exception attachments and aggregate exception attachments have separate
	 * methods.
	 */
	void emitExceptionRecord(DataOutputInterface target, ExceptionRecord object) throws IOException;
	/**
	 * Transaction record from the core analytics package.
	 */
	void emitTransactionRecord(DataOutputInterface target, TransactionRecord object) throws IOException;

	/**
	 * Incident record; the key, descriptor, management, downtime and statistic types each have
	 * their own methods.
	 */
	void emitIncidentRecord(DataOutputInterface target, IncidentRecord object) throws IOException;
	/**
	 * Incident key, written apart from the record that uses it.
	 */
	void emitIncidentKey(DataOutputInterface target, IncidentKey object) throws IOException;

	/**
	 * EJB record; the EJB node attachment is a separate method.
	 */
	void emitEJBRecord(DataOutputInterface target, EJBRecord object) throws IOException;
	/**
	 * Method call record, with the Statically suffix in its name.
	 */
	void emitMethodCallRecordStatically(DataOutputInterface target, MethodCallRecord object)
		throws IOException;
	/**
	 * Caller-callee record from the core analytics package.
	 */
	void emitCallerCalleeRecord(DataOutputInterface target, CallerCalleeRecord object) throws IOException;

	/**
	 * Takes the declared type AbstractNodeAttachment, so any object of that type or its subtypes
	 * compiles here; the typed attachment methods that follow are reached only by calling them by
	 * name.
	 */
	void emitAttachment(DataOutputInterface target, AbstractNodeAttachment object) throws IOException;

	/**
	 * Database-driver attachment; Cassandra and MongoDB attachments follow with their own types.
	 */
	void emitJDBCAttachment(DataOutputInterface target, JDBCNodeAttachment object) throws IOException;
	/**
	 * Cassandra attachment type from the datacenter shared package.
	 */
	void emitCassandraAttachment(DataOutputInterface target, CassandraNodeAttachment object) throws IOException;
	/**
	 * MongoDB attachment type, written by its own entry point.
	 */
	void emitMongoDBAttachment(DataOutputInterface target, MongoDBNodeAttachment object) throws IOException;

	/**
	 * Servlet attachment; the ASP attachment of the next method takes DotNetAspNodeAttachment.
	 */
	void emitServletAttachment(DataOutputInterface target, ServletNodeAttachment object) throws IOException;
	/**
	 * The name says ASP while the parameter is DotNetAspNodeAttachment; pass that type.
	 */
	void emitASPAttachment(DataOutputInterface target, DotNetAspNodeAttachment object) throws IOException;

	/**
	 * Exception node attachment; emitExceptionAggregateNodeAttachment takes a different type.
	 */
	void emitExceptionAttachment(DataOutputInterface target, ExceptionNodeAttachment object)
		throws IOException;

	/**
	 * GUI control attachment; its record form is emitGUIControlRecord.
	 */
	void emitGUIControlAttachment(DataOutputInterface target, GUIControlNodeAttachment object) throws IOException;
	/**
	 * Heap attachment; its record form is emitHeapRecord.
	 */
	void emitHeapAttachment(DataOutputInterface target, HeapNodeAttachment object) throws IOException;
	/**
	 * JNDI attachment, the node form of emitJNDIRecord.
	 */
	void emitJNDIAttachment(DataOutputInterface target, JNDINodeAttachment object) throws IOException;
	/**
	 * Takes LoggingNodeAttachment from the purepath nodeattachment package, not the datacenter
	 * shared package used by most attachments.
	 */
	void emitLoggingAttachment(DataOutputInterface target, LoggingNodeAttachment object) throws IOException;
	/**
	 * Messaging attachment type from the datacenter shared package.
	 */
	void emitMessagingAttachment(DataOutputInterface target, MessagingNodeAttachment object)
		throws IOException;

	/**
	 * Remoting attachment; its record form is emitRemotingRecord.
	 */
	void emitRemotingAttachment(DataOutputInterface target, RemotingNodeAttachment object)
		throws IOException;

	/**
	 * SQL attachment, separate from the JDBC attachment written by emitJDBCAttachment.
	 */
	void emitSQLAttachment(DataOutputInterface target, SQLNodeAttachment object) throws IOException;
	/**
	 * EJB attachment, the node form of emitEJBRecord.
	 */
	void emitEJBAttachment(DataOutputInterface target, EJBNodeAttachment object) throws IOException;

	/**
	 * Web service call attachment; the web service record is a different method and type.
	 */
	void emitWebserviceCallAttachment(DataOutputInterface target, WebserviceCallNodeAttachment object)
		throws IOException;

	/**
	 * Runtime suspension attachment; parameters are wrapped over two lines.
	 */
	void emitRuntimeSuspensionAttachment(DataOutputInterface target,
		RuntimeSuspensionNodeAttachment object) throws IOException;
	/**
	 * Compilation time attachment type from the datacenter shared package.
	 */
	void emitCompilationTimeAttachment(DataOutputInterface target, CompilationTimeNodeAttachment object)
		throws IOException;

	/**
	 * DOM, resource and event attachments follow in sequence, each with its own type.
	 */
	void emitDomAttachment(DataOutputInterface target, DomNodeAttachment object) throws IOException;
	/**
	 * Takes ResourceNodeAttachment.
	 */
	void emitResourceAttachment(DataOutputInterface target, ResourceNodeAttachment object) throws IOException;
	/**
	 * Takes EventNodeAttachment.
	 */
	void emitEventAttachment(DataOutputInterface target, EventNodeAttachment object) throws IOException;

	/**
	 * Script instrumentation attachment; unlike most attachment methods its name keeps the
	 * NodeAttachment suffix.
	 */
	void emitScriptInstrumentationNodeAttachment(DataOutputInterface target,
		ScriptInstrumentationNodeAttachment object) throws IOException;

	/**
	 * Types whose names begin with Eu follow through emitEuWebrequestNodeAttachment; each has a
	 * dedicated method.
	 */
	void emitEuActionAttachment(DataOutputInterface target, EuActionNodeAttachment object) throws IOException;
	/**
	 * Eu link attachment, distinct from the plain link attachment written by
	 * emitLinkNodeAttachment.
	 */
	void emitEuLinkNodeAttachment(DataOutputInterface target, EuLinkNodeAttachment object) throws IOException;

	/**
	 * Third-party attachment; a summary variant with its own type follows.
	 */
	void emitEuThirdPartyNodeAttachment(DataOutputInterface target, EuThirdPartyNodeAttachment object)
		throws IOException;

	/**
	 * Summary form of the third-party attachment.
	 */
	void emitEuThirdPartySummaryNodeAttachment(DataOutputInterface target,
		EuThirdPartySummaryNodeAttachment object) throws IOException;

	/**
	 * Navigation timing attachment.
	 */
	void emitEuNavigationTimingNodeAttachment(DataOutputInterface target,
		EuNavigationTimingNodeAttachment object) throws IOException;

	/**
	 * Resource timing attachment, separate from the plain resource attachment above.
	 */
	void emitEuResourceTimingNodeAttachment(DataOutputInterface target,
		EuResourceTimingNodeAttachment object) throws IOException;

	/**
	 * Eu info attachment; value and string attachments follow as separate methods.
	 */
	void emitEuInfoNodeAttachment(DataOutputInterface target, EuInfoNodeAttachment object) throws IOException;
	/**
	 * Takes EuValueNodeAttachment.
	 */
	void emitEuValueNodeAttachment(DataOutputInterface target, EuValueNodeAttachment object) throws IOException;

	/**
	 * Takes EuStringNodeAttachment.
	 */
	void emitEuStringNodeAttachment(DataOutputInterface target, EuStringNodeAttachment object)
		throws IOException;

	/**
	 * The parameter is named value rather than object as elsewhere; that changes nothing for
	 * callers.
	 */
	void emitEuStreamingMediaNodeAttachment(DataOutputInterface target,
		EuStreamingMediaNodeAttachment value) throws IOException;

	/**
	 * The name writes Webrequest while the type is EuWebRequestNodeAttachment.
	 */
	void emitEuWebrequestNodeAttachment(DataOutputInterface target, EuWebRequestNodeAttachment object)
		throws IOException;

	/**
	 * Plain link attachment, distinct from emitEuLinkNodeAttachment.
	 */
	void emitLinkNodeAttachment(DataOutputInterface target, LinkNodeAttachment object) throws IOException;
	/**
	 * Connection pool attachment; the statistics variant is emitConnectionPoolStatNodeAttachment.
	 */
	void emitConnectionPoolNodeAttachment(DataOutputInterface target, ConnectionPoolNodeAttachment object)
		throws IOException;

	/**
	 * Web socket response attachment.
	 */
	void emitEuWebSocketResponseNodeAttachment(DataOutputInterface target,
		EuWebSocketResponseNodeAttachment object) throws IOException;
	/**
	 * CICS transaction attachment; IMS transaction types follow.
	 */
	void emitCicsTransactionNodeAttachment(DataOutputInterface target, CicsTransactionNodeAttachment object)
		throws IOException;

	/**
	 * IMS transaction attachment; its execution variant follows.
	 */
	void emitImsTransactionNodeAttachment(DataOutputInterface target, ImsTransactionNodeAttachment object)
		throws IOException;

	/**
	 * Execution form of the IMS transaction attachment, with its own type.
	 */
	void emitImsTransactionExecutionNodeAttachment(DataOutputInterface target,
		ImsTransactionExecutionNodeAttachment object) throws IOException;

	/**
	 * Takes DLINodeAttachment.
	 */
	void emitDLINodeAttachment(DataOutputInterface target, DLINodeAttachment object) throws IOException;

	/**
	 * Memory usage attachment; its type name ends in Attachment rather than NodeAttachment.
	 */
	void emitMemoryUsageAttachment(DataOutputInterface target, MemoryUsageAttachment object)
		throws IOException;

	/**
	 * The name says GenericCommunication while the parameter is CustomExternalCallNodeAttachment;
	 * pass that type.
	 */
	void emitGenericCommunicationAttachment(DataOutputInterface target,
		CustomExternalCallNodeAttachment object) throws IOException;

	/**
	 * CTG request attachment; the response has the next method.
	 */
	void emitCTGRequestNodeAttachment(DataOutputInterface target, CTGRequestNodeAttachment object)
		throws IOException;

	/**
	 * CTG response attachment, paired with the request method above.
	 */
	void emitCTGResponseNodeAttachment(DataOutputInterface target, CTGResponseNodeAttachment object)
		throws IOException;

	/**
	 * Client-side web request attachment, distinct from the Eu web request attachment.
	 */
	void emitClientSideWebrequestNodeAttachment(DataOutputInterface target,
		ClientSideWebrequestNodeAttachment object) throws IOException;

	/**
	 * Business transaction value attachment.
	 */
	void emitBtValueNodeAttachment(DataOutputInterface target, BtValueNodeAttachment object)
		throws IOException;

	/**
	 * Aggregate attachment for database connections, from the purepath nodeattachment package.
	 */
	void emitDBConnectionAggregateNodeAttachment(DataOutputInterface target,
		DBConnectionAggregateNodeAttachment object) throws IOException;

	/**
	 * Statistics form of the connection pool attachment.
	 */
	void emitConnectionPoolStatNodeAttachment(DataOutputInterface target,
		ConnectionPoolStatNodeAttachment object) throws IOException;

	/**
	 * Aggregate attachment for database statements.
	 */
	void emitDBStatementAggregateNodeAttachment(DataOutputInterface target,
		DBStatementAggregateNodeAttachment object) throws IOException;

	/**
	 * Aggregate attachment for exceptions, separate from emitExceptionAttachment.
	 */
	void emitExceptionAggregateNodeAttachment(DataOutputInterface target,
		ExceptionAggregateNodeAttachment object) throws IOException;

	/**
	 * The wildcard type argument accepts a measure reference of any parameter type;
	 * levelRestricted is a required extra argument whose effect the signature alone does not
	 * state.
	 */
	void emitMeasureReference(DataOutputInterface target, MeasureReferenceInterface<?> object,
		boolean levelRestricted) throws IOException;

	/**
	 * Database record; the connection pool record follows.
	 */
	void emitDatabaseRecord(DataOutputInterface target, DatabaseRecord object) throws IOException;

	/**
	 * Connection pool record, the record form of emitConnectionPoolNodeAttachment.
	 */
	void emitConnectionPoolRecord(DataOutputInterface target, ConnectionPoolRecord object)
		throws IOException;

	/**
	 * GUI control record.
	 */
	void emitGUIControlRecord(DataOutputInterface target, GUIControlRecord object) throws IOException;
	/**
	 * Web request record; the business transaction configuration variant has its own type.
	 */
	void emitWebrequestRecord(DataOutputInterface target, WebrequestRecord object) throws IOException;

	/**
	 * Takes BTConfigWebrequestRecord, not WebrequestRecord.
	 */
	void emitBTConfigWebrequestRecord(DataOutputInterface target, BTConfigWebrequestRecord object)
		throws IOException;

	/**
	 * The name says Webservice while the type is WebServiceRecord.
	 */
	void emitWebserviceRecord(DataOutputInterface target, WebServiceRecord object) throws IOException;
	/**
	 * Web page record; PageRecord has its own method above.
	 */
	void emitWebpageRecord(DataOutputInterface target, WebpageRecord object) throws IOException;

	/**
	 * Server-side types follow: server information, license result and security types.
	 */
	void emitServerInformation(DataOutputInterface target, ServerInformation object) throws IOException;
	/**
	 * Takes LicenseResult.
	 */
	void emitLicenseResult(DataOutputInterface target, LicenseResult object) throws IOException;
	/**
	 * Takes BaseRole from the security package.
	 */
	void emitBaseRole(DataOutputInterface target, BaseRole object) throws IOException;
	/**
	 * Permission info; the permission configuration type has the next method.
	 */
	void emitUserPermissionInfo(DataOutputInterface target, UserPermissionInfo object) throws IOException;
	/**
	 * Takes UserPermissionConfig.
	 */
	void emitUserPermissionConfig(DataOutputInterface target, UserPermissionConfig object) throws IOException;
	/**
	 * Takes UserDataConfig.
	 */
	void emitUserDataConfig(DataOutputInterface target, UserDataConfig object) throws IOException;
	/**
	 * The name writes IpMapping while the type is IPMapping.
	 */
	void emitIpMapping(DataOutputInterface target, IPMapping object) throws IOException;
	/**
	 * Takes UserGroup.
	 */
	void emitUserGroup(DataOutputInterface target, UserGroup object) throws IOException;
	/**
	 * Takes LdapConfig.
	 */
	void emitLdapConfig(DataOutputInterface target, LdapConfig object) throws IOException;
	/**
	 * Takes FilterBaseParameters.
	 */
	void emitFilterBaseParameters(DataOutputInterface target, FilterBaseParameters object) throws IOException;

	/**
	 * Takes the general Record type, so any Record, including types with their own dedicated
	 * methods, compiles here.
	 */
	void emitRecord(DataOutputInterface target, Record object) throws IOException;
	/**
	 * Heap record.
	 */
	void emitHeapRecord(DataOutputInterface target, HeapRecord object) throws IOException;
	/**
	 * Remoting record.
	 */
	void emitRemotingRecord(DataOutputInterface target, RemotingRecord object) throws IOException;
	/**
	 * Incident record descriptor with the Statically suffix.
	 */
	void emitIncidentRecordDescriptorStatically(DataOutputInterface target, IncidentRecordDescriptor object)
		throws IOException;

	/**
	 * Takes Thresholds from the realtime measures package, distinct from the infrastructure
	 * threshold map written by emitInfrastructureThreshold.
	 */
	void emitThresholds(DataOutputInterface target, Thresholds object) throws IOException;
	/**
	 * Chart resolution; chart and display types follow through emitChartRecord.
	 */
	void emitChartResolution(DataOutputInterface target, ChartResolution object) throws IOException;
	/**
	 * The name says DisplayAgentInfo while the parameter is DisplaySourceInfo.
	 */
	void emitDisplayAgentInfo(DataOutputInterface target, DisplaySourceInfo object) throws IOException;
	/**
	 * Takes AggregationType.
	 */
	void emitAggregationType(DataOutputInterface target, AggregationType object) throws IOException;
	/**
	 * Chart source for unique measure identifiers; the general chart source has its own method
	 * below.
	 */
	void emitUmiChartSource(DataOutputInterface target, UmiChartSource object) throws IOException;
	/**
	 * The name says AllApiChartSource while the type is AllApiMeasuresChartSource.
	 */
	void emitAllApiChartSource(DataOutputInterface target, AllApiMeasuresChartSource object)
		throws IOException;
	/**
	 * Takes the general ChartSource type; the two specific sources above are reached only by
	 * calling them by name.
	 */
	void emitChartSource(DataOutputInterface target, ChartSource object) throws IOException;
	/**
	 * The wildcard type argument accepts a chart series of any element type; default and business
	 * transaction series have their own methods.
	 */
	void emitChartSeries(DataOutputInterface target, ChartSeries<?> object) throws IOException;
	/**
	 * Default chart series, again with a wildcard type argument.
	 */
	void emitDefaultChartSeries(DataOutputInterface target, DefaultChartSeries<?> object) throws IOException;

	/**
	 * Business transaction chart series, wildcard typed like the other series.
	 */
	void emitBusinessTransactionChartSeries(DataOutputInterface target,
		BusinessTransactionChartSeries<?> object) throws IOException;

	/**
	 * Sequence of chart records, any type argument.
	 */
	void emitChartRecordSequence(DataOutputInterface target, ChartRecordSequence<?> object)
		throws IOException;

	/**
	 * Single chart record, any type argument.
	 */
	void emitChartRecord(DataOutputInterface target, ChartRecord<?> object) throws IOException;
	/**
	 * The name says ExecPathSelector while the parameter is DefaultExecPathSelector.
	 */
	void emitExecPathSelector(DataOutputInterface target, DefaultExecPathSelector object) throws IOException;
	/**
	 * Parameter is MetricReferenceInterface, so any implementation is accepted.
	 */
	void emitMetricReference(DataOutputInterface target, MetricReferenceInterface object) throws IOException;

	/**
	 * Metric group reference interface; any implementation is accepted.
	 */
	void emitMetricGroupReference(DataOutputInterface target, MetricGroupReferenceInterface object)
		throws IOException;

	/**
	 * Application configuration; the next method takes the same type under a different name.
	 */
	void emitApplicationConfig(DataOutputInterface target, ApplicationConfig object) throws IOException;

	/**
	 * Takes the same ApplicationConfig type as emitApplicationConfig; the two differ only by name,
	 * so the caller picks which one runs.
	 */
	void emitApplicationConfigWithoutMetricGroupFactory(DataOutputInterface target,
		ApplicationConfig object) throws IOException;

	/**
	 * Takes ApplicationProfileConfig.
	 */
	void emitApplicationProfileConfig(DataOutputInterface target, ApplicationProfileConfig object)
		throws IOException;

	/**
	 * Takes MetricGroupFactory; compare with emitApplicationConfigWithoutMetricGroupFactory above.
	 */
	void emitMetricGroupFactory(DataOutputInterface target, MetricGroupFactory object) throws IOException;
	/**
	 * Takes ChartConfiguration.
	 */
	void emitChartConfiguration(DataOutputInterface target, ChartConfiguration object) throws IOException;

	/**
	 * Chart source configuration; its container type has emitChartSourceConfigurationContainer.
	 */
	void emitChartSourceConfiguration(DataOutputInterface target, ChartSourceConfiguration object)
		throws IOException;

	/**
	 * The extra boolean named flag is required at every call; the signature does not state its
	 * meaning, so check the implementation before passing it.
	 */
	void emitRuleConfigReference(DataOutputInterface target, RuleConfigReference object,
		boolean flag) throws IOException;

	/**
	 * Takes MasterMonitorConfigReference with no extra argument.
	 */
	void emitMasterMonitorConfigReference(DataOutputInterface target, MasterMonitorConfigReference object)
		throws IOException;

	/**
	 * Like emitRuleConfigReference, it requires a boolean named flag alongside the reference.
	 */
	void emitTransactionConfigReference(DataOutputInterface target, TransactionConfigReference object,
		boolean flag) throws IOException;

	/**
	 * The name says RootPath while the type is MemoryDumpRootPath.
	 */
	void emitRootPath(DataOutputInterface target, MemoryDumpRootPath object) throws IOException;
	/**
	 * Task parameters for memory dumps; thread dump and sampling parameters follow later.
	 */
	void emitMemoryDumpTaskParams(DataOutputInterface target, MemoryDumpTaskParams object)
		throws IOException;

	/**
	 * The name is spelled Caluclation; callers must use that spelling, and the parameter is
	 * ReachableSetCalculationParams.
	 */
	void emitMemoryDumpReachableSetCaluclationParams(DataOutputInterface target,
		ReachableSetCalculationParams object) throws IOException;

	/**
	 * Memory-dump content filter.
	 */
	void emitMemoryDumpContentFilter(DataOutputInterface target, MemoryDumpContentFilter object)
		throws IOException;

	/**
	 * Sampling session info with the Statically suffix.
	 */
	void emitSamplingDumpMainInfoStatically(DataOutputInterface target, SamplingDumpSessionInfo object)
		throws IOException;

	/**
	 * Thread-dump session info with the Statically suffix.
	 */
	void emitThreadDumpMainInfoStatically(DataOutputInterface target, ThreadDumpSessionInfo object)
		throws IOException;

	/**
	 * Visit session info with the Statically suffix.
	 */
	void emitVisitSessionInfoStatically(DataOutputInterface target, VisitSessionInfo object)
		throws IOException;

	/**
	 * Thread dump task parameters.
	 */
	void emitThreadDumpTaskParams(DataOutputInterface target, ThreadDumpTaskParams object) throws IOException;
	/**
	 * Sampling task parameters.
	 */
	void emitSamplingTaskParams(DataOutputInterface target, SamplingTaskParams object) throws IOException;

	/**
	 * Incident downtime task parameters.
	 */
	void emitIncidentDowntimeTaskParams(DataOutputInterface target, IncidentDowntimeTaskParams object)
		throws IOException;

	/**
	 * Incident downtime configuration reference.
	 */
	void emitIncidentDowntimeConfigReference(DataOutputInterface target,
		IncidentDowntimeConfigReference object) throws IOException;

	/**
	 * The name says RepositoryDataImportConfig while the type is RepoDataImportConfig.
	 */
	void emitRepositoryDataImportConfig(DataOutputInterface target, RepoDataImportConfig object)
		throws IOException;

	/**
	 * Repository configuration from the shared util package.
	 */
	void emitRepositoryConfig(DataOutputInterface target, RepositoryConfig object) throws IOException;
	/**
	 * Takes AgentBrowserInfo.
	 */
	void emitAgentBrowserInfo(DataOutputInterface target, AgentBrowserInfo object) throws IOException;

	/**
	 * Rename request for reference objects; its response has the next method.
	 */
	void emitReferenceObjectRenameRequest(DataOutputInterface target, ReferenceObjectRenameRequest object)
		throws IOException;

	/**
	 * Response counterpart of the rename request above.
	 */
	void emitReferenceObjectRenameResponse(DataOutputInterface target, ReferenceObjectRenameResponse object)
		throws IOException;

	/**
	 * Writes the identity of a reference object (key id, runtime id, revision); the serializer of
	 * the reference writes its data after it.
	 */
	void emitReferenceObjectStatically(DataOutputInterface target, ReferenceObjectInterface<?> reference) throws IOException;

	/** Writes a task schedule reference once per stream, then as its reference number. */
	void emitTaskScheduleReference(DataOutputInterface target, TaskScheduleReference<?, ?> reference) throws IOException;

	<T extends AtomicApiStringStoreInterface> void emitAtomicApiStringStore(DataOutputInterface target, T object) throws IOException;
	/**
	 * Incident management record.
	 */
	void emitIncidentManagementRecord(DataOutputInterface target, IncidentManagementRecord object) throws IOException;
	/**
	 * Incident downtime record, distinct from the downtime task parameters and configuration
	 * reference.
	 */
	void emitIncidentDowntimeRecord(DataOutputInterface target, IncidentDowntimeRecord object) throws IOException;
	/**
	 * Takes IncidentStatistic.
	 */
	void emitIncidentStatistic(DataOutputInterface target, IncidentStatistic object) throws IOException;
	/**
	 * Custom session based request with the Statically suffix.
	 */
	void emitCustomSessionBasedRequestStatically(DataOutputInterface target, CustomSessionBasedRequest object) throws IOException;
	/**
	 * Takes DashboardConfigStorageState.
	 */
	void emitDashboardConfigStorageState(DataOutputInterface target, DashboardConfigStorageState object) throws IOException;
	/**
	 * Server status request; the response has the next method.
	 */
	void emitServerStatusInfoRequest(DataOutputInterface target, ServerStatusInfoRequest object) throws IOException;
	/**
	 * Response counterpart of emitServerStatusInfoRequest.
	 */
	void emitServerStatusInfoResponse(DataOutputInterface target, ServerStatusInfoResponse object) throws IOException;
	/**
	 * Takes SessionManagerStatistics.
	 */
	void emitSessionManagerStatistics(DataOutputInterface target, SessionManagerStatistics object) throws IOException;
	/**
	 * Takes UserRoleSystemMapping.
	 */
	void emitUserRoleSystemMapping(DataOutputInterface target, UserRoleSystemMapping object) throws IOException;
	/**
	 * Takes UnversionedSerializable from the ria package.
	 */
	void emitUnversionedSerializable(DataOutputInterface target, UnversionedSerializable object) throws IOException;
	/**
	 * Master monitor task record; the worker record follows.
	 */
	void emitMasterMonitorTaskRecord(DataOutputInterface target, MasterMonitorTaskRecord object) throws IOException;
	/**
	 * Worker counterpart of emitMasterMonitorTaskRecord.
	 */
	void emitWorkerMonitorTaskRecord(DataOutputInterface target, WorkerMonitorTaskRecord object) throws IOException;
	/**
	 * Reporting task parameters.
	 */
	void emitReportingTaskParams(DataOutputInterface target, ReportingTaskParams object) throws IOException;
	/**
	 * Takes TestNodeAttachment.
	 */
	void emitTestNodeAttachment(DataOutputInterface target, TestNodeAttachment object) throws IOException;
	/**
	 * The name mentions collect and deploy while the parameter is IMapCollectRequest.
	 */
	void emitIMapCollectAndDeployRequest(DataOutputInterface target, IMapCollectRequest object) throws IOException;
	/**
	 * Takes TransformationInfo.
	 */
	void emitTransformationInfo(DataOutputInterface target, TransformationInfo object) throws IOException;

	/**
	 * Takes the nested ExportSessionResultEntry type, so single entries can be written apart from
	 * the whole result.
	 */
	void emitExportSessionResultEntry(DataOutputInterface target, ExportSessionsResult.ExportSessionResultEntry object) throws IOException;
	/**
	 * The name says ExportSessionResult while the type is ExportSessionsResult.
	 */
	void emitExportSessionResult(DataOutputInterface target, ExportSessionsResult object) throws IOException;

	/**
	 * The name says InfrastructureDataContainer while the type is InfrastructureData;
	 * infrastructure types follow.
	 */
	void emitInfrastructureDataContainer(DataOutputInterface target, InfrastructureData object)
			throws IOException;
	/**
	 * Infrastructure changes.
	 */
	void emitInfrastructureChanges(DataOutputInterface target, InfrastructureChanges object)
			throws IOException;
	/**
	 * Infrastructure host group.
	 */
	void emitInfrastructureHostGroup(DataOutputInterface target, InfrastructureHostGroup object)
			throws IOException;
	/**
	 * The only method here taking a Map: thresholds keyed by ThresholdType, with BaseThreshold
	 * values.
	 */
	void emitInfrastructureThreshold(DataOutputInterface target,
			Map<ThresholdType, BaseThreshold> object) throws IOException;
	/**
	 * Infrastructure host.
	 */
	void emitInfrastructureHost(DataOutputInterface target, InfrastructureHost object) throws IOException;
	/**
	 * The name says InfrastructureLabel while the type is HostLabel.
	 */
	void emitInfrastructureLabel(DataOutputInterface target, HostLabel object) throws IOException;

	/**
	 * Infrastructure site.
	 */
	void emitInfrastructureSite(DataOutputInterface target, InfrastructureSite object)
			throws IOException;

	/**
	 * Infrastructure alert.
	 */
	void emitInfrastructureAlert(DataOutputInterface target, InfrastructureAlert object)
			throws IOException;

	/**
	 * Infrastructure exclusion.
	 */
	void emitInfrastructureExclusion(DataOutputInterface target, InfrastructureExclusion object)
			throws IOException;

	/**
	 * Takes ClientPlatform from the autoupdate platform package.
	 */
	void emitClientPlatform(DataOutputInterface target, ClientPlatform object) throws IOException;
	/**
	 * Agent info for dump tasks.
	 */
	void emitDumpTaskAgentInfo(DataOutputInterface target, DumpTaskAgentInfo object) throws IOException;

	/**
	 * Action center input; its output has the next method.
	 */
	void emitActionCenterInput(DataOutputInterface target, ActionCenterInput object) throws IOException;
	/**
	 * Output counterpart of emitActionCenterInput.
	 */
	void emitActionCenterOutput(DataOutputInterface target, ActionCenterOutput object) throws IOException;

	/**
	 * Container of transaction configurations.
	 */
	void emitTransactionConfigContainer(DataOutputInterface target,
			TransactionConfigContainer object) throws IOException;

	/**
	 * Container of incident rule configurations.
	 */
	void emitIncidentRuleConfigContainer(DataOutputInterface target,
			IncidentRuleConfigContainer object) throws IOException;

	/**
	 * Container of chart source configurations.
	 */
	void emitChartSourceConfigurationContainer(DataOutputInterface target,
			ChartSourceConfigurationContainer object) throws IOException;
	/**
	 * Browse response; the request type has emitBrowseRequestInfo further down.
	 */
	void emitBrowseResponseInfo(DataOutputInterface target, BrowseResponseInfo object) throws IOException;
	/**
	 * Parameter is AnalyzerResultDescriptionInterface, so any implementation is accepted.
	 */
	void emitAnalyzerResultDescription(DataOutputInterface target, AnalyzerResultDescriptionInterface object)
			throws IOException;
	/**
	 * The name says Description while the type is JdbcAnalyzerResultDescriptor.
	 */
	void emitJdbcAnalyzerResultDescription(DataOutputInterface target, JdbcAnalyzerResultDescriptor object)
			throws IOException;
	/**
	 * Takes HotspotRecord, distinct from MethodHotspotsRecord.
	 */
	void emitHotspotRecord(DataOutputInterface target, HotspotRecord object) throws IOException;
	/**
	 * Parameter is ClientLocationInterface.
	 */
	void emitClientLocation(DataOutputInterface target, ClientLocationInterface object) throws IOException;
	/**
	 * Takes ImageDataConfig from the portlets text package.
	 */
	void emitImageDataConfig(DataOutputInterface target, ImageDataConfig object) throws IOException;
	/**
	 * Takes EvalEvents.
	 */
	void emitEvalEvents(DataOutputInterface target, EvalEvents object) throws IOException;
	/**
	 * Explain plan response; the request follows.
	 */
	void emitGetExplainPlanResponseInfo(DataOutputInterface target, GetExplainPlanResponseInfo object) throws IOException;
	/**
	 * Request counterpart of the explain plan response.
	 */
	void emitGetExplainPlanRequestInfo(DataOutputInterface target, GetExplainPlanRequestInfo object) throws IOException;
	/**
	 * General export target details; the Elasticsearch variant has its own method and type.
	 */
	void emitExportTargetDetails(DataOutputInterface target, ExportTargetDetails object) throws IOException;
	/**
	 * The name writes ElasticSearch while the type writes Elasticsearch.
	 */
	void emitElasticSearchExportTargetDetails(DataOutputInterface target, ElasticsearchExportTargetDetails object) throws IOException;
	/**
	 * Takes DbDetailsDataContainer.
	 */
	void emitDbDetailsDataContainer(DataOutputInterface target, DbDetailsDataContainer object) throws IOException;

	/**
	 * The target is the last argument here, not the first as in most methods; omitGroupTag is a
	 * required boolean whose meaning the signature does not state.
	 */
	void emitUniqueMeasureIdentifier(UniqueMeasureIdentifierInterface measureId, boolean omitGroupTag, DataOutputInterface target) throws IOException;

	/**
	 * The target comes last here too; swapped arguments would not compile, since the types differ.
	 */
	void emitExternalMeasureDefinition(ExternalMeasureDefinitionDTO externalMeasureDefinitionDTO,DataOutputInterface target) throws IOException;
	/**
	 * Takes MementoDiff.
	 */
	void emitMementoDiff(DataOutputInterface target, MementoDiff object) throws IOException;
	/**
	 * Takes PermissionCheckResult.
	 */
	void emitPermissionCheckResult(DataOutputInterface target, PermissionCheckResult object) throws IOException;

	/**
	 * From this point the sink parameter is named output instead of target; the type and role are
	 * unchanged.
	 */
	void emitScheduleReference(DataOutputInterface output, ScheduleReference object) throws IOException;

	/**
	 * Takes ExtendedPathIdentifier.
	 */
	void emitExtendedPathIdentifier(DataOutputInterface output, ExtendedPathIdentifier object) throws IOException;

	/**
	 * Takes MetaMethod.
	 */
	void emitMetaMethod(DataOutputInterface output, MetaMethod object) throws IOException;

	/**
	 * Takes ConnectionStatusResponse.
	 */
	void emitConnectionStatusResponse(DataOutputInterface output, ConnectionStatusResponse object) throws IOException;

	// Written for the callers that read and write these types through this interface.
	void emitPathIdentifier(DataOutputInterface output, PathIdentifier object) throws IOException;
	/**
	 * Takes the same PathIdentifier type as emitPathIdentifier; the caller chooses between the two
	 * by name.
	 */
	void emitPathIdentifierUnCached(DataOutputInterface output, PathIdentifier object) throws IOException;
	/**
	 * Takes AgentInfo.
	 */
	void emitAgentInfo(DataOutputInterface output, AgentInfo object) throws IOException;
	/**
	 * Takes IntervalSet.
	 */
	void emitIntervalSet(DataOutputInterface output, IntervalSet object) throws IOException;
	/**
	 * Certificate entry from the keystore package; the private key entry has the next method.
	 */
	void emitDynaTraceCertificateEntry(DataOutputInterface output, DynaTraceCertificateEntry object) throws IOException;
	/**
	 * Private key entry from the keystore package.
	 */
	void emitDynaTracePrivateKeyEntry(DataOutputInterface output, DynaTracePrivateKeyEntry object) throws IOException;
	/**
	 * Keystore search filter.
	 */
	void emitKeyStoreSearchFilter(DataOutputInterface output, KeyStoreSearchFilter object) throws IOException;
	/**
	 * Takes MetaClass; MetaModule and MetaMethod have their own methods.
	 */
	void emitMetaClass(DataOutputInterface output, MetaClass object) throws IOException;
	/**
	 * Takes MetaModule.
	 */
	void emitMetaModule(DataOutputInterface output, MetaModule object) throws IOException;
	/**
	 * Takes LocationIndependentTimeframe.
	 */
	void emitLocationIndependentTimeframe(DataOutputInterface output, LocationIndependentTimeframe object) throws IOException;
	/**
	 * Takes an array of BundleDesc; the single-bundle form is emitBundleDescription.
	 */
	void emitBundleDescriptions(DataOutputInterface output, BundleDesc[] object) throws IOException;
	/**
	 * Takes PluginDesc.
	 */
	void emitPluginDesc(DataOutputInterface output, PluginDesc object) throws IOException;
	/**
	 * Single-bundle form of emitBundleDescriptions.
	 */
	void emitBundleDescription(DataOutputInterface output, BundleDesc object) throws IOException;
	/**
	 * Takes an array of BundleInstallState.
	 */
	void emitBundleInstallStates(DataOutputInterface output, BundleInstallState[] object) throws IOException;
	/**
	 * Takes Sensor; emitInstrumentationRuleset below takes the same type under another name.
	 */
	void emitSensor(DataOutputInterface output, Sensor object) throws IOException;
	/**
	 * Takes ApplicationMetaData.
	 */
	void emitApplicationMetaData(DataOutputInterface output, ApplicationMetaData object) throws IOException;
	/**
	 * Takes CasUemDataExportStatus.
	 */
	void emitCasUemDataExportStatus(DataOutputInterface output, CasUemDataExportStatus object) throws IOException;
	/**
	 * Takes TransactionMetaData.
	 */
	void emitTransactionMetaData(DataOutputInterface output, TransactionMetaData object) throws IOException;
	/**
	 * Parameter is SessionMetaDataInterface, while emitSessionMetaDataStatically below takes
	 * StoredSessionMetaData.
	 */
	void emitSessionMetaData(DataOutputInterface output, SessionMetaDataInterface object) throws IOException;
	/**
	 * The name says SessionInfo while the type is PurePathSessionInfo.
	 */
	void emitSessionInfoStatically(DataOutputInterface output, PurePathSessionInfo object) throws IOException;
	/**
	 * Takes GlobalAgentMappingIdentifier.
	 */
	void emitGlobalAgentMappingIdentifier(DataOutputInterface output, GlobalAgentMappingIdentifier object) throws IOException;
	/**
	 * Takes DataPrivacyConfig.
	 */
	void emitDataPrivacyConfig(DataOutputInterface output, DataPrivacyConfig object) throws IOException;
	/**
	 * Takes Permission from the sdk security package.
	 */
	void emitPermission(DataOutputInterface output, Permission object) throws IOException;
	/**
	 * Types whose names begin with Cmdb follow: references and their containers for collectors,
	 * hosts, host groups and sites.
	 */
	void emitCmdbCollectorReference(DataOutputInterface output, CmdbCollectorReference object) throws IOException;
	/**
	 * Collector reference container.
	 */
	void emitCmdbCollectorReferenceContainer(DataOutputInterface output, CmdbCollectorReferenceContainer object) throws IOException;
	/**
	 * Host reference container.
	 */
	void emitCmdbHostReferenceContainer(DataOutputInterface output, CmdbHostReferenceContainer object) throws IOException;
	/**
	 * Host group container; the name writes HostGroup while the type writes Hostgroup.
	 */
	void emitCmdbHostGroupReferenceContainer(DataOutputInterface output, CmdbHostgroupReferenceContainer object) throws IOException;
	/**
	 * Site reference container.
	 */
	void emitCmdbSiteReferenceContainer(DataOutputInterface output, CmdbSiteReferenceContainer object) throws IOException;
	/**
	 * Host reference.
	 */
	void emitCmdbHostReference(DataOutputInterface output, CmdbHostReference object) throws IOException;
	/**
	 * Site reference.
	 */
	void emitCmdbSiteReference(DataOutputInterface output, CmdbSiteReference object) throws IOException;
	/**
	 * Host group reference; the type name writes Hostgroup.
	 */
	void emitCmdbHostGroupReference(DataOutputInterface output, CmdbHostgroupReference object) throws IOException;
	/**
	 * Takes MemoryDumpSizeRequestResponseRecord.
	 */
	void emitMemoryDumpSizeRequestResponseRecord(DataOutputInterface output, MemoryDumpSizeRequestResponseRecord object) throws IOException;
	/**
	 * Takes TextPattern.
	 */
	void emitTextPattern(DataOutputInterface output, TextPattern object) throws IOException;
	/**
	 * Rule action configuration with the Statically suffix.
	 */
	void emitRuleActionConfigStatically(DataOutputInterface output, RuleActionConfig object) throws IOException;
	/**
	 * Plugin instance configuration with the Statically suffix; the plugin type configuration is
	 * emitPluginTypeConfigStatically.
	 */
	void emitPluginInstanceConfigStatically(DataOutputInterface output, PluginInstanceConfig object) throws IOException;
	/**
	 * Takes TaskRecord.
	 */
	void emitTaskRecord(DataOutputInterface output, TaskRecord object) throws IOException;
	/**
	 * Takes DynamicSizeResult.
	 */
	void emitDynamicSizeResult(DataOutputInterface output, DynamicSizeResult object) throws IOException;
	/**
	 * The name writes RGBColor while the type is RgbColor.
	 */
	void emitRGBColor(DataOutputInterface output, RgbColor object) throws IOException;
	/**
	 * Takes StoredSessionMetaData, not SessionMetaDataInterface as emitSessionMetaData does.
	 */
	void emitSessionMetaDataStatically(DataOutputInterface output, StoredSessionMetaData object) throws IOException;
	/**
	 * Plugin type configuration with the Statically suffix.
	 */
	void emitPluginTypeConfigStatically(DataOutputInterface output, PluginTypeConfig object) throws IOException;
	/**
	 * Takes CustomExternalCallConfig.
	 */
	void emitCustomExternalCallConfig(DataOutputInterface output, CustomExternalCallConfig object) throws IOException;
	/**
	 * Takes CustomTierConfig.
	 */
	void emitCustomTierConfig(DataOutputInterface output, CustomTierConfig object) throws IOException;
	/**
	 * The parameter type is written fully qualified rather than imported.
	 */
	void emitSessionIdentificationInfo(DataOutputInterface output, com.dynatrace.diagnostics.sdk.dashboard.SessionIdentificationInfo object) throws IOException;
	/**
	 * Writes a fixpack: its version, state, dates and fixes, and with updates also the symbolic
	 * names and versions of its update bundles.
	 */
	void emitFixpack(DataOutputInterface output, com.dynatrace.diagnostics.bootstrap.FixpackInfo fixpack, boolean withUpdates) throws IOException;
	/**
	 * Takes HotSensorPlacementResult.
	 */
	void emitHotSensorPlacementResult(DataOutputInterface output, HotSensorPlacementResult object) throws IOException;
	/**
	 * Browse request; its response is emitBrowseResponseInfo.
	 */
	void emitBrowseRequestInfo(DataOutputInterface output, BrowseRequestInfo object) throws IOException;
	/**
	 * The name says BrowseMetric while the type is MetricBrowseMetadata.
	 */
	void emitBrowseMetric(DataOutputInterface output, MetricBrowseMetadata object) throws IOException;
	/**
	 * Takes MeasureProbe.
	 */
	void emitMeasureProbe(DataOutputInterface output, MeasureProbe object) throws IOException;
	/**
	 * Takes CollectorHealthMetricsInfo.
	 */
	void emitCollectorHealthMetricsInfo(DataOutputInterface output, CollectorHealthMetricsInfo object) throws IOException;
	/**
	 * Takes CollectorInfo.
	 */
	void emitCollectorInfo(DataOutputInterface output, CollectorInfo object) throws IOException;
	/**
	 * Takes Sensor, the same type as emitSensor; the two differ only by name.
	 */
	void emitInstrumentationRuleset(DataOutputInterface output, Sensor object) throws IOException;
	/**
	 * Takes AgentSettingsConfig.
	 */
	void emitAgentSettingsConfig(DataOutputInterface output, AgentSettingsConfig object) throws IOException;
	/**
	 * The name says BaseRule while the type is Rule.
	 */
	void emitBaseRule(DataOutputInterface output, Rule object) throws IOException;
	/**
	 * Takes UpdateResult.
	 */
	void emitUpdateResult(DataOutputInterface output, UpdateResult object) throws IOException;
	/**
	 * Fixpack change request, with its type written fully qualified.
	 */
	void emitFixpackChangeRequest(DataOutputInterface output, com.dynatrace.diagnostics.core.fixpack.FixpackChangeRequest object) throws IOException;
	/**
	 * Takes FileReference.
	 */
	void emitFileReference(DataOutputInterface output, FileReference object) throws IOException;
	/**
	 * Takes ComponentRecord.
	 */
	void emitComponentRecord(DataOutputInterface output, ComponentRecord object) throws IOException;
}
