/*
 * Declares a resolver that rebuilds typed objects from a DataInputInterface: analyzer result
 * records, PurePath node attachments, dump, thread and sampling data, chart data, and security,
 * incident, infrastructure and configuration objects. Most methods take the input and return the
 * object they read. A set of void overloads instead read into an object the caller already
 * created, so their result reaches the caller only through that argument. Some readers also need
 * context that the caller must pass with the input: a MemoryManagerInterface for most analyzer
 * records, an AnalyzerResultRecordProvider, a MeasureContext or a MetricGroupFactory. An interface
 * has no instance fields, so any state shared between calls, such as the ReferenceManagerInterface
 * that getReferenceManager returns, belongs to the implementation.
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
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.ConfidentialStringResolverInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ExtendableResolverInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.PluggableResolverInterface;
import com.dynatrace.diagnostics.geoinfo.IPMapping;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanRequestInfo;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanResponseInfo;
import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.autoupdate.platform.ClientPlatform;
import com.dynatrace.diagnostics.sdk.core.BrowseResponseInfo;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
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
import com.dynatrace.diagnostics.server.shared.request.ElasticsearchExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.IMapCollectRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResultRecordProvider;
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
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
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
import java.util.Collection;
import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.global.FileReference;
import com.dynatrace.diagnostics.global.ComponentRecord;

/**
 * Any implementation must also provide the members of the four interfaces named after extends,
 * which are declared elsewhere. A reference of this type can therefore be handed to code that
 * accepts any one of those four.
 */
public interface ClientServerResolverInterface extends CommonResolverInterface, ConfidentialStringResolverInterface,
		ExtendableResolverInterface, PluggableResolverInterface {

	/**
	 * The one member here that reads nothing: it takes no input and declares no IOException, so
	 * callers can use it without a stream at hand and without a try block.
	 */
	ReferenceManagerInterface getReferenceManager();

	/**
	 * Like the other resolve methods, it declares the checked IOException, so a caller must catch
	 * it or declare it in turn; a failed read reaches the caller as that exception, not as a
	 * return value.
	 */
	PathAPIValue resolvePathApiValue(DataInputInterface input) throws IOException;

	/**
	 * Starts the memory dump readers. The dump readers up to resolveDumpClassCompareInfo take no
	 * extra context, so the input is the only thing a caller supplies.
	 */
	DumpObjectInfo resolveDumpObjectInfo(DataInputInterface input) throws IOException;

	DumpWeakRefInfo resolveDumpWeakRefInfo(DataInputInterface input) throws IOException;

	/**
	 * Returns the plain DumpClassInfo. The extended form has its own method, so a caller must pick
	 * the method that matches the type it expects to find in the input.
	 */
	DumpClassInfo resolveDumpClassInfo(DataInputInterface input) throws IOException;

	/**
	 * Kept apart from resolveDumpClassInfo. The declared return type is ExtendedDumpClassInfo, so
	 * callers get the extended type without a cast.
	 */
	ExtendedDumpClassInfo resolveExtendedDumpClassInfo(DataInputInterface input) throws IOException;

	/**
	 * Takes only the input, with no second dump to compare against, so whatever comparison data
	 * the result carries must come from the input itself.
	 */
	DumpClassCompareInfo resolveDumpClassCompareInfo(DataInputInterface input) throws IOException;

	/**
	 * The returning half of a pair: this overload hands back a DumpSessionInfo, and the void
	 * overload that follows reads into one the caller passes. The suffix Statically appears on
	 * both returning and void methods in this interface, so the suffix alone does not say which
	 * form a method has.
	 */
	DumpSessionInfo resolveDumpMainInfoStatically(DataInputInterface input) throws IOException;

	/**
	 * Returns nothing, so what it reads reaches the caller only through dumpMainRecord. The caller
	 * must create that record before the call and keep the reference to see the result.
	 */
	void resolveDumpMainInfoStatically(DataInputInterface input, DumpSessionInfo dumpMainRecord) throws IOException;

	/**
	 * Separate from resolveDumpMainInfoStatically. The declared type is MemoryDumpSessionInfo, so
	 * a caller that needs the memory dump form must use this method to get it without a cast.
	 */
	MemoryDumpSessionInfo resolveMemoryDumpMainInfoStatically(DataInputInterface input) throws IOException;

	/**
	 * Returns a DumpMainIdRecord from the dump data package, next to the session info readers
	 * above.
	 */
	DumpMainIdRecord resolveDumpMainIdRecord(DataInputInterface input) throws IOException;

	/**
	 * Reads a field value record of a memory dump; like the dump readers above, it needs no memory
	 * manager or provider.
	 */
	MemoryDumpFieldValueRecord resolveMemoryDumpFieldValueRecord(DataInputInterface input) throws IOException;

	/**
	 * Starts the thread dump readers, whose types come from the thread data package; none of them
	 * takes context beyond the input.
	 */
	ThreadInfo resolveThreadInfo(DataInputInterface input) throws IOException;

	SimpleThreadMonitorInfo resolveSimpleThreadMonitorInfo(DataInputInterface input) throws IOException;

	/**
	 * Returns a ThreadCompareInfo from the input alone, like resolveDumpClassCompareInfo for
	 * memory dumps.
	 */
	ThreadCompareInfo resolveThreadCompareInfo(DataInputInterface input) throws IOException;

	/**
	 * The thread dump counterpart of the content filters read by resolveSamplingContentFilter and
	 * resolveMemoryDumpContentFilter; each filter type has its own method.
	 */
	ThreadDumpContentFilter resolveThreadDumpContentFilter(DataInputInterface input) throws IOException;

	/**
	 * Named resolveSample, but the declared type is GroupThreadSample from the sampling data
	 * package; callers find this reader under this short name.
	 */
	GroupThreadSample resolveSample(DataInputInterface input) throws IOException;

	/**
	 * SamplingMethodInfo comes from the core sampling package, not from the server sampling
	 * packages that the neighbouring sampling types come from.
	 */
	SamplingMethodInfo resolveSamplingMethodInfo(DataInputInterface input) throws IOException;

	/**
	 * Returns a SimpleMethodSample; together with resolveSample and resolveSamplingMethodInfo, it
	 * covers the sampling data types declared here.
	 */
	SimpleMethodSample resolveSimpleMethodSample(DataInputInterface input) throws IOException;

	/**
	 * Reads a SamplingContentFilter, a type distinct from the thread and memory dump filters, so
	 * each filter kind has to be read with its own method.
	 */
	SamplingContentFilter resolveSamplingContentFilter(DataInputInterface input) throws IOException;

	/**
	 * One of the returning Statically methods: it takes only the input and hands back a
	 * SamplingDumpSessionInfo, with no caller-created target.
	 */
	SamplingDumpSessionInfo resolveSamplingDumpMainInfoStatically(DataInputInterface input) throws IOException;

	/**
	 * Returning form for ThreadDumpSessionInfo, parallel to the sampling and memory dump session
	 * readers above.
	 */
	ThreadDumpSessionInfo resolveThreadDumpMainInfoStatically(DataInputInterface input) throws IOException;

	/**
	 * Returns a VisitSessionInfo from the sdk sessions package, read from the input alone.
	 */
	VisitSessionInfo resolveVisitSessionInfoStatically(DataInputInterface input) throws IOException;

	/**
	 * AnalyzerParameters come from the sdk analytics package; reading them needs no memory
	 * manager, unlike the analyzer records below.
	 */
	AnalyzerParameters resolveAnalyzerParameters(DataInputInterface input) throws IOException;

	/**
	 * Needs a caller-supplied AnalyzerResultRecordProvider as well as the input.
	 * resolveAnalyzerResultRecord and one resolveRecord overload take the same provider type, so a
	 * caller reading a result and its records holds one value that fits all three.
	 */
	AnalyzerResultInterface resolveAnalyzerResult(DataInputInterface input, AnalyzerResultRecordProvider recordProvider) throws IOException;

	/**
	 * Takes the same AnalyzerResultRecordProvider parameter as resolveAnalyzerResult and returns
	 * the record interface type, not a concrete record class.
	 */
	AnalyzerResultRecordInterface resolveAnalyzerResultRecord(DataInputInterface input, AnalyzerResultRecordProvider recordProvider) throws IOException;

	/**
	 * Fill form with a MemoryManagerInterface: the caller creates the ExtensionBaseRecord, and the
	 * method returns nothing, so the record argument is the only place the read data can go.
	 */
	void resolveExtensionBaseRecordStatically(DataInputInterface input, ExtensionBaseRecord record, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Same fill shape for a BaseRecord from the abstract analyzer package. The caller supplies
	 * both the record and the memory manager.
	 */
	void resolveBaseRecordStatically(DataInputInterface input, BaseRecord baseRecord, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Fill form for an AbstractMetaMethodRecord. The record type is abstract, so the caller passes
	 * an instance of some concrete subclass it has already created.
	 */
	void resolveAbstractMetaMethodRecordStatically(DataInputInterface input, AbstractMetaMethodRecord metaMethodRecord, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * From here on, most analyzer record readers take the input plus a MemoryManagerInterface and
	 * return the record. A caller reading records must have a memory manager at hand, not only the
	 * stream.
	 */
	ApiRecord resolveApiRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Agent-level breakdown record, read with the memory manager, like the group-level reader that
	 * follows.
	 */
	AgentBreakdownRecord resolveAgentBreakdownRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Group counterpart of resolveAgentBreakdownRecord, with the same parameter shape.
	 */
	AgentGroupBreakdownRecord resolveAgentGroupBreakdownRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * The returning half of the error detection pair; the void method that follows reads into an
	 * existing ErrorDetectionRecord.
	 */
	ErrorDetectionRecord resolveErrorDetectionRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Unlike the other fill methods here, the target record comes before the input in the
	 * parameter list. A caller porting code from another fill method must put the arguments in
	 * this order, or the call will not compile.
	 */
	void resolveErrorDetectionRecordStatically(ErrorDetectionRecord record, DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Details record from the error detection package, kept apart from ErrorDetectionRecord, with
	 * its own method and the same memory manager parameter.
	 */
	ErrorDetectionDetailsRecord resolveErrorDetectionDetailsRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Reads the summary hotspots record; the detail form has its own method,
	 * resolveMethodHotspotsDetailsRecord.
	 */
	MethodHotspotsRecord resolveMethodHotspotsRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * The name does not say Tree, but the declared type is DatabaseStatementsTreeRecord. The table
	 * form is read by resolveDatabaseStatementsTableRecord.
	 */
	DatabaseStatementsTreeRecord resolveDatabaseStatementsRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Table counterpart of resolveDatabaseStatementsRecord; both types come from the same ppng
	 * package and take the same parameters.
	 */
	DatabaseStatementsTableRecord resolveDatabaseStatementsTableRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	MobileWorkloadRecord resolveMobileWorkloadRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Full visit summary record; the light form that follows is a separate type from its own
	 * package and needs its own method.
	 */
	VisitSummaryRecord resolveVisitSummaryRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	VisitSummaryLightRecord resolveVisitSummaryLightRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	UserActionSummaryRecord resolveUserActionSummaryRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * The name mentions response time, but the declared type is the general TopXRecord from the
	 * topx package.
	 */
	TopXRecord resolveTopXResponseTimeRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Returns a PureModelAnalyzerRecord. The TierKey from the same puremodel package is read
	 * separately by resolveTierKey and takes no memory manager.
	 */
	PureModelAnalyzerRecord resolvePureModelRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	CategorizationRecord resolveCategorizationRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Unlike the records around it, this reader takes no MemoryManagerInterface, so it can be
	 * called with only the input.
	 */
	TierKey resolveTierKey(DataInputInterface input) throws IOException;

	PageRecord resolvePageRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * The name says Details, while the type is MethodHotspotsDetailRecord; it pairs with
	 * resolveMethodHotspotsRecord for the summary form.
	 */
	MethodHotspotsDetailRecord resolveMethodHotspotsDetailsRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * The returning half of a pair: this overload hands back a PathInfoInterface, while the void
	 * overload that follows writes what it reads into an analyzer result record the caller
	 * supplies.
	 */
	PathInfoInterface resolvePathInfo(DataInputInterface input) throws IOException;

	/**
	 * Returns nothing, so the path info it reads reaches the caller only through
	 * analyzerResultRecord, which the caller must create first.
	 */
	void resolvePathInfo(DataInputInterface input, AnalyzerResultRecordInterface analyzerResultRecord) throws IOException;
	
	/**
	 * BTInfo comes from the datacenter shared package and is read from the input alone.
	 */
	BTInfo resolveBTInfo(DataInputInterface input) throws IOException;

	/**
	 * Neither path structure reader takes a memory manager, unlike the analyzer records around
	 * them.
	 */
	PathStructureRecord resolvePathStructureRecord(DataInputInterface input) throws IOException;

	PathStructureInfo resolvePathStructureInfo(DataInputInterface input) throws IOException;

	/**
	 * Returns an AggregatedPathInfo from the datacenter shared package, with no context parameter.
	 */
	AggregatedPathInfo resolveAggregatedPathInfo(DataInputInterface input) throws IOException;

	/**
	 * The JMS record and the JMS message type record that follows are separate types, each read
	 * with the memory manager.
	 */
	JMSRecord resolveJMSRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	JMSMessageTypeRecord resolveJMSMessageTypeRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Suspension and synchronization records follow the analyzer record shape: input plus
	 * MemoryManagerInterface, returning the record.
	 */
	SuspensionRecord resolveSuspensionRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	SynchronizationRecord resolveSynchronizationRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Void node info form, declared before its returning overload, the reverse of the
	 * resolvePathInfo pair. The read data reaches the caller only through analyzerResultRecord.
	 */
	void resolveNodeInfoStatically(DataInputInterface input, AnalyzerResultRecordInterface analyzerResultRecord) throws IOException;

	/**
	 * Returning form of the node info pair. It takes only the input, so it needs no analyzer
	 * result record to exist.
	 */
	NodeInfoInterface resolveNodeInfoStatically(DataInputInterface input) throws IOException;

	JNDIRecord resolveJNDIRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Returns a LoggingRecord. The logging node attachment is a different type, read by
	 * resolveLoggingAttachment.
	 */
	LoggingRecord resolveLoggingRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Exception record reader; the exception node attachment and the aggregate exception
	 * attachment each have their own methods further down.
	 */
	ExceptionRecord resolveExceptionRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	TransactionRecord resolveTransactionRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * The incident record needs the memory manager, while the IncidentKey that follows is read
	 * from the input alone.
	 */
	IncidentRecord resolveIncidentRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	IncidentKey resolveIncidentKey(DataInputInterface input) throws IOException;

	/**
	 * EJB record, read with the memory manager; resolveEJBAttachment reads the matching node
	 * attachment type without one.
	 */
	EJBRecord resolveEJBRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * The returning half of the method call pair; both overloads take a MemoryManagerInterface.
	 */
	MethodCallRecord resolveMethodCallRecordStatically(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Fills the methodCallRecord passed in and returns nothing, so the caller must create the
	 * record before the call.
	 */
	void resolveMethodCallRecordStatically(DataInputInterface input, MethodCallRecord methodCallRecord, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Caller-callee record, with the same input plus memory manager shape as the records above.
	 */
	CallerCalleeRecord resolveCallerCalleeRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Declared to return the base type AbstractNodeAttachment, not a specific attachment class.
	 * The typed attachment methods that follow each declare their own concrete return type, so
	 * callers that need one of those types without a cast call the typed method.
	 */
	AbstractNodeAttachment resolveAttachment(DataInputInterface input) throws IOException;

	/**
	 * Starts the typed node attachment readers. Unlike the analyzer records, none of them takes a
	 * memory manager, so each needs only the input.
	 */
	JDBCNodeAttachment resolveJDBCAttachment(DataInputInterface input) throws IOException;

	CassandraNodeAttachment resolveCassandraAttachment(DataInputInterface input) throws IOException;

	MongoDBNodeAttachment resolveMongoDBAttachment(DataInputInterface input) throws IOException;

	ServletNodeAttachment resolveServletAttachment(DataInputInterface input) throws IOException;

	/**
	 * The name says ASP, and the declared type is DotNetAspNodeAttachment.
	 */
	DotNetAspNodeAttachment resolveASPAttachment(DataInputInterface input) throws IOException;

	ExceptionNodeAttachment resolveExceptionAttachment(DataInputInterface input) throws IOException;

	GUIControlNodeAttachment resolveGUIControlAttachment(DataInputInterface input) throws IOException;

	HeapNodeAttachment resolveHeapAttachment(DataInputInterface input) throws IOException;

	JNDINodeAttachment resolveJNDIAttachment(DataInputInterface input) throws IOException;

	/**
	 * LoggingNodeAttachment comes from the types.purepath.nodeattachment package, not from the
	 * datacenter shared package that most attachment types here are imported from.
	 */
	LoggingNodeAttachment resolveLoggingAttachment(DataInputInterface input) throws IOException;

	MessagingNodeAttachment resolveMessagingAttachment(DataInputInterface input) throws IOException;

	RemotingNodeAttachment resolveRemotingAttachment(DataInputInterface input) throws IOException;

	SQLNodeAttachment resolveSQLAttachment(DataInputInterface input) throws IOException;

	EJBNodeAttachment resolveEJBAttachment(DataInputInterface input) throws IOException;

	/**
	 * Web service call attachment; the web service analyzer record is a separate type, read by
	 * resolveWebserviceRecord.
	 */
	WebserviceCallNodeAttachment resolveWebserviceCallAttachment(DataInputInterface input) throws IOException;

	RuntimeSuspensionNodeAttachment resolveRuntimeSuspensionAttachment(DataInputInterface input) throws IOException;

	/**
	 * Compilation time attachment, read like the others from the input alone.
	 */
	CompilationTimeNodeAttachment resolveCompilationTimeAttachment(DataInputInterface input) throws IOException;

	DomNodeAttachment resolveDomAttachment(DataInputInterface input) throws IOException;

	ResourceNodeAttachment resolveResourceAttachment(DataInputInterface input) throws IOException;

	EventNodeAttachment resolveEventAttachment(DataInputInterface input) throws IOException;

	/**
	 * Unlike most neighbouring names, this one ends in NodeAttachment, matching the type name;
	 * callers must use the exact name as declared.
	 */
	ScriptInstrumentationNodeAttachment resolveScriptInstrumentationNodeAttachment(DataInputInterface input) throws IOException;

	/**
	 * Starts the Eu attachment group. Each Eu attachment type has its own reader, so adding a type
	 * means adding a method here and in every implementation.
	 */
	EuActionNodeAttachment resolveEuActionAttachment(DataInputInterface input) throws IOException;

	EuLinkNodeAttachment resolveEuLinkNodeAttachment(DataInputInterface input) throws IOException;

	EuThirdPartyNodeAttachment resolveEuThirdPartyNodeAttachment(DataInputInterface input) throws IOException;

	EuThirdPartySummaryNodeAttachment resolveEuThirdPartySummaryNodeAttachment(DataInputInterface input) throws IOException;

	EuNavigationTimingNodeAttachment resolveEuNavigationTimingNodeAttachment(DataInputInterface input) throws IOException;

	EuResourceTimingNodeAttachment resolveEuResourceTimingNodeAttachment(DataInputInterface input) throws IOException;

	/**
	 * Business transaction value attachment, read from the input alone.
	 */
	BtValueNodeAttachment resolveBtValueNodeAttachment(DataInputInterface input) throws IOException;

	/**
	 * The declaration spans two lines. DBConnectionAggregateNodeAttachment comes from the
	 * types.purepath.nodeattachment package, as do the statement and exception aggregate types
	 * read below.
	 */
	DBConnectionAggregateNodeAttachment resolveDBConnectionAggregateNodeAttachment(DataInputInterface input)
			throws IOException;

	/**
	 * Connection pool statistics attachment; resolveConnectionPoolNodeAttachment reads a different
	 * type, ConnectionPoolNodeAttachment.
	 */
	ConnectionPoolStatNodeAttachment resolveConnectionPoolStatNodeAttachment(DataInputInterface input) throws IOException;

	DBStatementAggregateNodeAttachment resolveDBStatementAggregateNodeAttachment(DataInputInterface input) throws IOException;

	/**
	 * Aggregate exception attachment, distinct from ExceptionNodeAttachment, which
	 * resolveExceptionAttachment reads.
	 */
	ExceptionAggregateNodeAttachment resolveExceptionAggregateNodeAttachment(DataInputInterface input) throws IOException;

	TestNodeAttachment resolveTestNodeAttachment(DataInputInterface input) throws IOException;

	EuInfoNodeAttachment resolveEuInfoNodeAttachment(DataInputInterface input) throws IOException;

	EuValueNodeAttachment resolveEuValueNodeAttachment(DataInputInterface input) throws IOException;

	EuStringNodeAttachment resolveEuStringNodeAttachment(DataInputInterface input) throws IOException;

	EuStreamingMediaNodeAttachment resolveEuStreamingMediaNodeAttachment(DataInputInterface input) throws IOException;

	/**
	 * The method name writes Webrequest while the type writes WebRequest. Java names are
	 * case-sensitive, so callers must spell the method exactly as declared.
	 */
	EuWebRequestNodeAttachment resolveEuWebrequestNodeAttachment(DataInputInterface input) throws IOException;

	LinkNodeAttachment resolveLinkNodeAttachment(DataInputInterface input) throws IOException;

	/**
	 * Plain connection pool attachment, separate from the statistics form read by
	 * resolveConnectionPoolStatNodeAttachment.
	 */
	ConnectionPoolNodeAttachment resolveConnectionPoolNodeAttachment(DataInputInterface input) throws IOException;

	EuWebSocketResponseNodeAttachment resolveEuWebSocketResponseNodeAttachment(DataInputInterface input) throws IOException;

	/**
	 * CICS and IMS transaction attachments have separate readers, and IMS has two types: the
	 * transaction and its execution.
	 */
	CicsTransactionNodeAttachment resolveCicsTransactionNodeAttachment(DataInputInterface input) throws IOException;

	ImsTransactionNodeAttachment resolveImsTransactionNodeAttachment(DataInputInterface input) throws IOException;

	ImsTransactionExecutionNodeAttachment resolveImsTransactionExecutionNodeAttachment(DataInputInterface input) throws IOException;

	DLINodeAttachment resolveDLINodeAttachment(DataInputInterface input) throws IOException;

	/**
	 * The type name ends in Attachment, not NodeAttachment, but it is read the same way, from the
	 * input alone.
	 */
	MemoryUsageAttachment resolveMemoryUsageAttachment(DataInputInterface input) throws IOException;

	/**
	 * The method is named for generic communication, but the declared type is
	 * CustomExternalCallNodeAttachment; callers find this attachment type under this method name.
	 */
	CustomExternalCallNodeAttachment resolveGenericCommunicationAttachment(DataInputInterface input) throws IOException;

	/**
	 * CTG request and response attachments are separate types with separate readers.
	 */
	CTGRequestNodeAttachment resolveCTGRequestNodeAttachment(DataInputInterface input) throws IOException;

	CTGResponseNodeAttachment resolveCTGResponseNodeAttachment(DataInputInterface input) throws IOException;

	ClientSideWebrequestNodeAttachment resolveClientSideWebrequestNodeAttachment(DataInputInterface input) throws IOException;

	/**
	 * The return type has a wildcard, so the caller gets a measure reference whose type argument
	 * is unknown at compile time. A MeasureContext must be passed with the input, as with the rule
	 * and transaction config references below.
	 */
	MeasureReferenceInterface<?> resolveMeasureReference(DataInputInterface input, MeasureContext measureContext) throws IOException;

	/**
	 * Returns to analyzer records with the memory manager parameter: database, connection pool,
	 * GUI control, web request, web service and web page records.
	 */
	DatabaseRecord resolveDatabaseRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	ConnectionPoolRecord resolveConnectionPoolRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	GUIControlRecord resolveGUIControlRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	WebrequestRecord resolveWebrequestRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * BTConfigWebrequestRecord is a separate type from WebrequestRecord, with its own reader but
	 * the same parameter shape.
	 */
	BTConfigWebrequestRecord resolveBTConfigWebrequestRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * The method name writes Webservice, while the type writes WebService. Callers must use the
	 * method name as declared.
	 */
	WebServiceRecord resolveWebserviceRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	WebpageRecord resolveWebpageRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Starts the server and security readers, which take only the input.
	 */
	ServerInformation resolveServerInformation(DataInputInterface input) throws IOException;

	LicenseResult resolveLicenseResult(DataInputInterface input) throws IOException;

	/**
	 * Reads a BaseRole from the server security package, next to the user permission and group
	 * types.
	 */
	BaseRole resolveBaseRole(DataInputInterface input) throws IOException;

	UserPermissionInfo resolveUserPermissionInfo(DataInputInterface input) throws IOException;

	UserPermissionConfig resolveUserPermissionConfig(DataInputInterface input) throws IOException;

	UserDataConfig resolveUserDataConfig(DataInputInterface input) throws IOException;

	/**
	 * The method writes Ip, while the type writes IPMapping; the type comes from the geoinfo
	 * package.
	 */
	IPMapping resolveIpMapping(DataInputInterface input) throws IOException;

	LdapConfig resolveLdapConfig(DataInputInterface input) throws IOException;

	UserGroup resolveUserGroup(DataInputInterface input) throws IOException;

	/**
	 * Filter base parameters from the server interfaces package, read from the input alone.
	 */
	FilterBaseParameters resolveFilterBaseParameters(DataInputInterface input) throws IOException;

	/**
	 * Overload with a provider: it takes the same AnalyzerResultRecordProvider type as
	 * resolveAnalyzerResult. The overload that follows reads a Record with no provider, so the
	 * caller picks by whether it has one.
	 */
	Record resolveRecord(DataInputInterface input, AnalyzerResultRecordProvider recordProvider) throws IOException;

	/**
	 * Provider-free overload of resolveRecord; both overloads return the general Record type.
	 */
	Record resolveRecord(DataInputInterface input) throws IOException;
	
	/**
	 * Heap and remoting records follow the analyzer record shape, with the memory manager.
	 */
	HeapRecord resolveHeapRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	RemotingRecord resolveRemotingRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * The returning half of the incident descriptor pair; both overloads take the memory manager.
	 */
	IncidentRecordDescriptor resolveIncidentRecordDescriptorStatically(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Fills the descriptor the caller passes and returns nothing. The declaration spans two lines.
	 */
	void resolveIncidentRecordDescriptorStatically(DataInputInterface input, IncidentRecordDescriptor descriptor,
			MemoryManagerInterface memoryManager) throws IOException;

	/**
	 * Thresholds come from the core realtime measures package and are read from the input alone.
	 */
	Thresholds resolveThresholds(DataInputInterface input) throws IOException;

	/**
	 * ChartResolution and AggregationType, read further down, both come from the sdk units
	 * package.
	 */
	ChartResolution resolveChartResolution(DataInputInterface input) throws IOException;

	/**
	 * The name says agent info, but the declared type is DisplaySourceInfo from the chart
	 * processing package.
	 */
	DisplaySourceInfo resolveDisplayAgentInfo(DataInputInterface input) throws IOException;

	AggregationType resolveAggregationType(DataInputInterface input) throws IOException;

	/**
	 * UMI and all-API chart sources each have a typed reader, while resolveChartSource returns the
	 * general ChartSource type.
	 */
	UmiChartSource resolveUmiChartSource(DataInputInterface input) throws IOException;

	AllApiMeasuresChartSource resolveAllApiChartSource(DataInputInterface input) throws IOException;

	/**
	 * Declared to return the general ChartSource. A caller that needs UmiChartSource or
	 * AllApiMeasuresChartSource without a cast uses one of the typed methods above.
	 */
	ChartSource resolveChartSource(DataInputInterface input) throws IOException;

	/**
	 * Wildcard return: the series' type argument is unknown to the caller at compile time.
	 */
	ChartSeries<?> resolveChartSeries(DataInputInterface input) throws IOException;

	/**
	 * The returning half of a pair; the void overload that follows fills a series the caller has
	 * already created.
	 */
	DefaultChartSeries<?> resolveDefaultChartSeries(DataInputInterface input) throws IOException;

	/**
	 * Fills chartSeries and returns nothing, so the caller must create the DefaultChartSeries
	 * first.
	 */
	void resolveDefaultChartSeries(DataInputInterface input, DefaultChartSeries<?> chartSeries) throws IOException;

	/**
	 * Business transaction series, with the same returning and filling pair as DefaultChartSeries.
	 */
	BusinessTransactionChartSeries<?> resolveBusinessTransactionChartSeries(DataInputInterface input) throws IOException;

	/**
	 * Fills the business transaction series passed in; nothing is returned.
	 */
	void resolveBusinessTransactionChartSeries(DataInputInterface input, BusinessTransactionChartSeries<?> chartSeries) throws IOException;

	/**
	 * The record sequence and single record readers both return wildcard types, like the chart
	 * series readers.
	 */
	ChartRecordSequence<?> resolveChartRecordSequence(DataInputInterface input) throws IOException;

	ChartRecord<?> resolveChartRecord(DataInputInterface input) throws IOException;

	/**
	 * The name drops Default, but the declared type is DefaultExecPathSelector.
	 */
	DefaultExecPathSelector resolveExecPathSelector(DataInputInterface input) throws IOException;

	/**
	 * The short name resolveRootPath returns a MemoryDumpRootPath.
	 */
	MemoryDumpRootPath resolveRootPath(DataInputInterface input) throws IOException;

	/**
	 * The metric group and metric reference readers take only the input, unlike
	 * resolveMeasureReference, which needs a MeasureContext.
	 */
	MetricGroupReferenceInterface resolveMetricGroupReference(DataInputInterface input) throws IOException;

	/**
	 * The second parameter has type Void, which has no instances in Java, so the only value a
	 * caller can pass is null.
	 */
	MasterMonitorConfigReference resolveMasterMonitorConfigReference(DataInputInterface input, Void args) throws IOException;

	MetricReferenceInterface resolveMetricReference(DataInputInterface input) throws IOException;

	/**
	 * The overload without a factory; the overload that follows takes a MetricGroupFactory in
	 * addition to the input.
	 */
	ApplicationConfig resolveApplicationConfig(DataInputInterface input) throws IOException;

	/**
	 * The MetricGroupFactory parameter has the type that resolveMetricGroupFactory returns, so a
	 * factory read from the input can be passed here.
	 */
	ApplicationConfig resolveApplicationConfig(DataInputInterface input, MetricGroupFactory metricGroupFactory) throws IOException;

	ApplicationProfileConfig resolveApplicationProfileConfig(DataInputInterface input) throws IOException;

	/**
	 * Its return type matches the factory parameter of resolveApplicationConfig and
	 * resolveUniqueMeasureIdentifier.
	 */
	MetricGroupFactory resolveMetricGroupFactory(DataInputInterface input) throws IOException;

	ChartConfiguration resolveChartConfiguration(DataInputInterface input) throws IOException;

	/**
	 * Single chart source configuration; the container form is filled by
	 * resolveChartSourceConfigurationContainer.
	 */
	ChartSourceConfiguration resolveChartSourceConfiguration(DataInputInterface input) throws IOException;

	/**
	 * Like resolveTransactionConfigReference, it needs a MeasureContext as well as the input.
	 */
	RuleConfigReference resolveRuleConfigReference(DataInputInterface input, MeasureContext measureContext) throws IOException;

	TransactionConfigReference resolveTransactionConfigReference(DataInputInterface input, MeasureContext measureContext) throws IOException;

	/**
	 * Starts the task parameter readers for memory dumps, reachable sets, thread dumps, sampling
	 * and incident downtime, each with its own type.
	 */
	MemoryDumpTaskParams resolveMemoryDumpTaskParams(DataInputInterface input) throws IOException;

	/**
	 * Returns ReachableSetCalculationParams from the server memory package; callers must use the
	 * method name as declared.
	 */
	ReachableSetCalculationParams resolveMemoryDumpReachableSetCaluclationParams(DataInputInterface input) throws IOException;

	/**
	 * Memory dump content filter, the third filter type after the thread and sampling filters.
	 */
	MemoryDumpContentFilter resolveMemoryDumpContentFilter(DataInputInterface input) throws IOException;

	ThreadDumpTaskParams resolveThreadDumpTaskParams(DataInputInterface input) throws IOException;

	SamplingTaskParams resolveSamplingTaskParams(DataInputInterface input) throws IOException;

	IncidentDowntimeTaskParams resolveIncidentDowntimeTaskParams(DataInputInterface input) throws IOException;

	/**
	 * The downtime config reference comes from the server shared package and is read from the
	 * input alone.
	 */
	IncidentDowntimeConfigReference resolveIncidentDowntimeConfigReference(DataInputInterface input) throws IOException;

	/**
	 * The repository data import config and RepositoryConfig are different types, read by separate
	 * methods.
	 */
	RepoDataImportConfig resolveRepositoryDataImportConfig(DataInputInterface input) throws IOException;

	RepositoryConfig resolveRepositoryConfig(DataInputInterface input) throws IOException;

	AgentBrowserInfo resolveAgentBrowserInfo(DataInputInterface input) throws IOException;

	/**
	 * The rename request and the rename response that follows have separate readers; the response
	 * method is named as declared.
	 */
	ReferenceObjectRenameRequest resolveReferenceObjectRenameRequest(DataInputInterface input) throws IOException;

	ReferenceObjectRenameResponse resolveReferenceObjectRenameRespone(DataInputInterface input) throws IOException;

	/**
	 * Reads what emitReferenceObjectStatically wrote into the given reference.
	 *
	 * @param statically true: the identity read is set on the reference itself
	 */
	void resolveReferenceObjectStatically(DataInputInterface input, ReferenceObjectInterface<?> reference, boolean statically) throws IOException;

	/**
	 * Two wildcards: both type arguments of the returned TaskScheduleReference are unknown to the
	 * caller.
	 */
	TaskScheduleReference<?, ?> resolveTaskScheduleReference(DataInputInterface input) throws IOException;

	<T extends AtomicApiStringStoreInterface> void resolveAtomicApiStringStore(DataInputInterface input, T baseStore) throws IOException;

	/**
	 * Incident management, downtime and statistic records, read without a memory manager, unlike
	 * resolveIncidentRecord.
	 */
	IncidentManagementRecord resolveIncidentManagementRecord(DataInputInterface input) throws IOException;

	IncidentDowntimeRecord resolveIncidentDowntimeRecord(DataInputInterface input) throws IOException;

	IncidentStatistic resolveIncidentStatistic(DataInputInterface input) throws IOException;

	/**
	 * Fills the CustomSessionBasedRequest the caller passes and returns nothing.
	 */
	void resolveCustomSessionBasedRequestStatically(DataInputInterface input, CustomSessionBasedRequest customSessionBasedRequest) throws IOException;

	/**
	 * Dashboard config storage state from the sdk dashboard package.
	 */
	DashboardConfigStorageState resolveDashboardConfigStorageState(DataInputInterface input) throws IOException;

	/**
	 * Server status request and response are separate types with their own readers.
	 */
	ServerStatusInfoRequest resolveServerStatusInfoRequest(DataInputInterface input) throws IOException;

	ServerStatusInfoResponse resolveServerStatusInfoResponse(DataInputInterface input) throws IOException;

	/**
	 * Session manager statistics from the filestore manager package.
	 */
	SessionManagerStatistics resolveSessionManagerStatistics(DataInputInterface input) throws IOException;

	UserRoleSystemMapping resolveUserRoleSystemMapping(DataInputInterface input) throws IOException;

	/**
	 * Returns UnversionedSerializable, a type from the ria package, read from the input alone.
	 */
	UnversionedSerializable resolveUnversionedSerializable(DataInputInterface input) throws IOException;

	/**
	 * The master and worker monitor task records are separate types; the master config reference
	 * is read by resolveMasterMonitorConfigReference.
	 */
	MasterMonitorTaskRecord resolveMasterMonitorTaskRecord(DataInputInterface input) throws IOException;

	WorkerMonitorTaskRecord resolveWorkerMonitorTaskRecord(DataInputInterface input) throws IOException;

	ReportingTaskParams resolveReportingTaskParams(DataInputInterface input) throws IOException;

	/**
	 * The method name mentions deploy, while the type is IMapCollectRequest.
	 */
	IMapCollectRequest resolveIMapCollectAndDeployRequest(DataInputInterface input) throws IOException;

	TransformationInfo resolveTransformationInfo(DataInputInterface input) throws IOException;

	/**
	 * The name says Container, while the declared type is InfrastructureData.
	 */
	InfrastructureData resolveInfrastructureDataContainer(DataInputInterface input) throws IOException;

	InfrastructureChanges resolveInfrastructureChanges(DataInputInterface input) throws IOException;

	InfrastructureHostGroup resolveInfrastructureHostGroup(DataInputInterface input) throws IOException;

	/**
	 * Returns a map keyed by ThresholdType, so the result holds at most one BaseThreshold per
	 * threshold type.
	 */
	Map<ThresholdType, BaseThreshold> resolveInfrastructureThreshold(DataInputInterface input) throws IOException;

	InfrastructureHost resolveInfrastructureHost(DataInputInterface input) throws IOException;

	/**
	 * The name says Label, while the type is HostLabel from the infrastructure package.
	 */
	HostLabel resolveInfrastructureLabel(DataInputInterface input) throws IOException;

	InfrastructureSite resolveInfrastructureSite(DataInputInterface input) throws IOException;

	InfrastructureAlert resolveInfrastructureAlert(DataInputInterface input) throws IOException;

	InfrastructureExclusion resolveInfrastructureExclusion(DataInputInterface input) throws IOException;

	ImageDataConfig resolveImageDataConfig(DataInputInterface input) throws IOException;

	/**
	 * Reads one entry, the nested type ExportSessionsResult.ExportSessionResultEntry; the whole
	 * result is read by resolveExportSessionResult.
	 */
	ExportSessionsResult.ExportSessionResultEntry resolveExportSessionResultEntry(DataInputInterface input) throws IOException;

	ExportSessionsResult resolveExportSessionResult(DataInputInterface input) throws IOException;

	ClientPlatform resolveClientPlatform(DataInputInterface input) throws IOException;

	/**
	 * Dump task agent info from the server dump package.
	 */
	DumpTaskAgentInfo resolveDumpTaskAgentInfo(DataInputInterface input) throws IOException;

	/**
	 * The action center input and output have separate readers.
	 */
	ActionCenterInput resolveActionCenterInput(DataInputInterface input) throws IOException;

	ActionCenterOutput resolveActionCenterOutput(DataInputInterface input) throws IOException;

	/**
	 * Fills a caller-supplied TransactionConfigContainer and needs a MeasureContext; the
	 * declaration spans two lines.
	 */
	void resolveTransactionConfigContainer(DataInputInterface input, TransactionConfigContainer container, MeasureContext measureContext)
			throws IOException;

	/**
	 * Same fill shape for incident rule configs, also with a MeasureContext.
	 */
	void resolveIncidentRuleConfigContainer(DataInputInterface input, IncidentRuleConfigContainer container,
			MeasureContext measureContext) throws IOException;

	/**
	 * Container fill without a MeasureContext, unlike the two container methods above.
	 */
	void resolveChartSourceConfigurationContainer(DataInputInterface input, ChartSourceConfigurationContainer container) throws IOException;

	BrowseResponseInfo resolveBrowseResponseInfo(DataInputInterface input) throws IOException;

	/**
	 * The JDBC-specific description type; resolveAnalyzerResultDescription returns the general
	 * description interface.
	 */
	JdbcAnalyzerResultDescriptor resolveJdbcAnalyzerResultDescription(DataInputInterface input) throws IOException;

	AnalyzerResultDescriptionInterface resolveAnalyzerResultDescription(DataInputInterface input) throws IOException;

	/**
	 * HotspotRecord takes the memory manager like the other analyzer records, though it is
	 * declared apart from them.
	 */
	HotspotRecord resolveHotspotRecord(DataInputInterface input, MemoryManagerInterface memoryManager) throws IOException;

	ClientLocationInterface resolveClientLocation(DataInputInterface input) throws IOException;

	EvalEvents resolveEvalEvents(DataInputInterface input) throws IOException;

	/**
	 * The explain plan request and response have separate readers.
	 */
	GetExplainPlanRequestInfo resolveGetExplainPlanRequestInfo(DataInputInterface input) throws IOException;

	GetExplainPlanResponseInfo resolveGetExplainPlanResponseInfo(DataInputInterface input) throws IOException;

	/**
	 * The general export target type; the Elasticsearch-specific type has its own reader.
	 */
	ExportTargetDetails resolveExportTargetDetails(DataInputInterface input) throws IOException;

	ElasticsearchExportTargetDetails resolveElasticsearchExportTargetDetails(DataInputInterface input) throws IOException;

	DbDetailsDataContainer resolveDbDetailsDataContainer(DataInputInterface input) throws IOException;

	/**
	 * Needs a MetricGroupFactory as well as the input, the same parameter type as one
	 * resolveApplicationConfig overload.
	 */
	UniqueMeasureIdentifierInterface resolveUniqueMeasureIdentifier(DataInputInterface input, MetricGroupFactory metricGroupFactory) throws IOException;

	ExternalMeasureDefinitionDTO resolveExternalMeasureDefinition(DataInputInterface input) throws IOException;

	/**
	 * MementoDiff from the sdk memento diff package, read from the input alone.
	 */
	MementoDiff resolveMementoDiff(DataInputInterface input) throws IOException;

	PermissionCheckResult resolvePermissionCheckResult(DataInputInterface input) throws IOException;


	/**
	 * ScheduleReference is declared without type arguments, unlike TaskScheduleReference above.
	 */
	ScheduleReference resolveScheduleReference(DataInputInterface input) throws IOException;

	ExtendedPathIdentifier resolveExtendedPathIdentifier(DataInputInterface input) throws IOException;

	/**
	 * A single MetaMethod; meta classes and modules are read by the methods near the end.
	 */
	MetaMethod resolveMetaMethod(DataInputInterface input) throws IOException;

	ConnectionStatusResponse resolveConnectionStatusResponse(DataInputInterface input) throws IOException;

	// Written for the callers that read and write these types through this interface.
	PathIdentifier resolvePathIdentifier(DataInputInterface input) throws IOException;
	/**
	 * Fills the PathIdentifier passed as target and returns nothing, unlike resolvePathIdentifier,
	 * which returns one.
	 */
	void resolvePathIdentifierUnCached(DataInputInterface input, PathIdentifier target) throws IOException;
	AgentInfo resolveAgentInfo(DataInputInterface input) throws IOException;
	/**
	 * Returns an IntervalSet from the util package.
	 */
	IntervalSet resolveIntervalSet(DataInputInterface input) throws IOException;
	/**
	 * The certificate entry, private key entry and keystore search filter each have their own
	 * reader.
	 */
	DynaTraceCertificateEntry resolveDynaTraceCertificateEntry(DataInputInterface input) throws IOException;
	DynaTracePrivateKeyEntry resolveDynaTracePrivateKeyEntry(DataInputInterface input) throws IOException;
	KeyStoreSearchFilter resolveKeyStoreSearchFilter(DataInputInterface input) throws IOException;
	/**
	 * Returns a Collection of MetaClass, while resolveMetaClass returns a single MetaClass.
	 */
	Collection<MetaClass> resolveMetaClasses(DataInputInterface input) throws IOException;
	MetaModule resolveMetaModule(DataInputInterface input) throws IOException;
	MetaClass resolveMetaClass(DataInputInterface input) throws IOException;
	LocationIndependentTimeframe resolveLocationIndependentTimeframe(DataInputInterface input) throws IOException;
	/**
	 * Returns an array of BundleDesc, while resolveBundleDescription returns a single BundleDesc.
	 */
	BundleDesc[] resolveBundleDescriptions(DataInputInterface input) throws IOException;
	PluginDesc resolvePluginDesc(DataInputInterface input) throws IOException;
	BundleDesc resolveBundleDescription(DataInputInterface input) throws IOException;
	/**
	 * Also returns an array, of BundleInstallState.
	 */
	BundleInstallState[] resolveBundleInstallStates(DataInputInterface input) throws IOException;
	/**
	 * Returns a Sensor; resolveInstrumentationRuleset returns the same type, so callers choose by
	 * method name, not by return type.
	 */
	Sensor resolveSensor(DataInputInterface input) throws IOException;
	ApplicationMetaData resolveApplicationMetaData(DataInputInterface input) throws IOException;
	CasUemDataExportStatus resolveCasUemDataExportStatus(DataInputInterface input) throws IOException;
	TransactionMetaData resolveTransactionMetaData(DataInputInterface input) throws IOException;
	/**
	 * Returns the SessionMetaDataInterface type; resolveSessionMetaDataStatically returns the
	 * concrete StoredSessionMetaData.
	 */
	SessionMetaDataInterface resolveSessionMetaData(DataInputInterface input) throws IOException;
	/**
	 * A returning Statically method with PurePathSessionInfo as its declared type.
	 */
	PurePathSessionInfo resolveSessionInfoStatically(DataInputInterface input) throws IOException;
	GlobalAgentMappingIdentifier resolveGlobalAgentMappingIdentifier(DataInputInterface input) throws IOException;
	DataPrivacyConfig resolveDataPrivacyConfig(DataInputInterface input) throws IOException;
	Permission resolvePermission(DataInputInterface input) throws IOException;
	/**
	 * A single collector reference; the container forms that follow fill caller-supplied
	 * containers.
	 */
	CmdbCollectorReference resolveCmdbCollectorReference(DataInputInterface input) throws IOException;
	/**
	 * The four container methods here return nothing and fill the target that the caller passes.
	 */
	void resolveCmdbCollectorReferenceContainer(DataInputInterface input, CmdbCollectorReferenceContainer target) throws IOException;
	void resolveCmdbHostReferenceContainer(DataInputInterface input, CmdbHostReferenceContainer target) throws IOException;
	void resolveCmdbHostGroupReferenceContainer(DataInputInterface input, CmdbHostgroupReferenceContainer target) throws IOException;
	void resolveCmdbSiteReferenceContainer(DataInputInterface input, CmdbSiteReferenceContainer target) throws IOException;
	/**
	 * Single host, site and host group references, each returned from the input alone.
	 */
	CmdbHostReference resolveCmdbHostReference(DataInputInterface input) throws IOException;
	CmdbSiteReference resolveCmdbSiteReference(DataInputInterface input) throws IOException;
	CmdbHostgroupReference resolveCmdbHostGroupReference(DataInputInterface input) throws IOException;
	/**
	 * Memory dump size request and response record, read with a single method.
	 */
	MemoryDumpSizeRequestResponseRecord resolveMemoryDumpSizeRequestResponseRecord(DataInputInterface input) throws IOException;
	TextPattern resolveTextPattern(DataInputInterface input) throws IOException;
	/**
	 * A returning Statically method: it takes only the input and returns a RuleActionConfig.
	 */
	RuleActionConfig resolveRuleActionConfigStatically(DataInputInterface input) throws IOException;
	PluginInstanceConfig resolvePluginInstanceConfigStatically(DataInputInterface input) throws IOException;
	/**
	 * Fills the TaskRecord passed as target; nothing is returned.
	 */
	void resolveTaskRecord(DataInputInterface input, TaskRecord target) throws IOException;
	DynamicSizeResult resolveDynamicSizeResult(DataInputInterface input) throws IOException;
	/**
	 * The method writes RGB, while the type is RgbColor.
	 */
	RgbColor resolveRGBColor(DataInputInterface input) throws IOException;
	StoredSessionMetaData resolveSessionMetaDataStatically(DataInputInterface input) throws IOException;
	PluginTypeConfig resolvePluginTypeConfigStatically(DataInputInterface input) throws IOException;
	CustomExternalCallConfig resolveCustomExternalCallConfig(DataInputInterface input) throws IOException;
	CustomTierConfig resolveCustomTierConfig(DataInputInterface input) throws IOException;
	/**
	 * Written with its full package name because SessionIdentificationInfo is not among the
	 * imports.
	 */
	com.dynatrace.diagnostics.sdk.dashboard.SessionIdentificationInfo resolveSessionIdentificationInfo(DataInputInterface input) throws IOException;
	/**
	 * FixpackInfo is also named with its full package, since it is not imported.
	 */
	com.dynatrace.diagnostics.bootstrap.FixpackInfo resolveFixpack(DataInputInterface input) throws IOException;
	HotSensorPlacementResult resolveHotSensorPlacementResult(DataInputInterface input) throws IOException;
	BrowseRequestInfo resolveBrowseRequestInfo(DataInputInterface input) throws IOException;
	MetricBrowseMetadata resolveBrowseMetric(DataInputInterface input) throws IOException;
	MeasureProbe resolveMeasureProbe(DataInputInterface input) throws IOException;
	CollectorInfo resolveCollectorInfo(DataInputInterface input) throws IOException;
	/**
	 * Returns Sensor, the same type as resolveSensor, under a different method name.
	 */
	Sensor resolveInstrumentationRuleset(DataInputInterface input) throws IOException;
	AgentSettingsConfig resolveAgentSettingsConfig(DataInputInterface input) throws IOException;
	/**
	 * The name says BaseRule, while the declared type is Rule.
	 */
	Rule resolveBaseRule(DataInputInterface input) throws IOException;
	UpdateResult resolveUpdateResult(DataInputInterface input) throws IOException;
	/**
	 * FixpackChangeRequest is written with its full package name, since it is not imported.
	 */
	com.dynatrace.diagnostics.core.fixpack.FixpackChangeRequest resolveFixpackChangeRequest(DataInputInterface input) throws IOException;
	FileReference resolveFileReference(DataInputInterface input) throws IOException;
	/**
	 * ComponentRecord, read from the input alone.
	 */
	ComponentRecord resolveComponentRecord(DataInputInterface input) throws IOException;
}
