package com.dynatrace.diagnostics.server.serialization;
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
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AbstractNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.BtValueNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CTGRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CTGResponseNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CompilationTimeNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ConnectionPoolNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.EuWebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.JDBCNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.RuntimeSuspensionNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.SQLNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.ServletNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.WebserviceCallNodeAttachment;

/**
 * Besides the standard unchecked warning, these are IDE inspection names. They are silenced for
 * the whole class, so the warnings stay hidden for every member added later.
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
    private SerializerInterface<AnalyzerResultRecordInterface,AnalyzerResultRecordInterface,EmitterType,ResolverType,NoContext,AnalyzerResultRecordProvider> analyzerResultRecordSerializer;
    private SerializerInterface<AnalyzerResultInterface,AnalyzerResultInterface,EmitterType,ResolverType,NoContext,AnalyzerResultRecordProvider> analyzerResultSerializer;
    private SerializerInterface<Record,Record,EmitterType,ResolverType,NoContext,AnalyzerResultRecordProvider> recordSerializer;
    // None of the serializer fields has an initializer, so each one is null until it is assigned.
    // Calling a serializer before its field is set fails with a NullPointerException. Each field
    // is bound to exactly one value type plus the class's EmitterType and ResolverType. The
    // compiler therefore rejects pairing a serializer with the wrong type.
    private DefaultSerializerInterface<DumpObjectInfo,EmitterType,ResolverType> dumpObjectInfoSerializer;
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
    private DefaultSerializerInterface<GroupThreadSample,EmitterType,ResolverType> groupThreadSampleSerializer;
    private DefaultSerializerInterface<SamplingMethodInfo,EmitterType,ResolverType> samplingMethodInfoSerializer;
    private DefaultSerializerInterface<SimpleMethodSample,EmitterType,ResolverType> simpleMethodSampleSerializer;
    private DefaultSerializerInterface<SamplingTaskParams,EmitterType,ResolverType> samplingTaskParamsSerializer;
    private DefaultSerializerInterface<IncidentDowntimeTaskParams,EmitterType,ResolverType> incidentDowntimeTaskParamsSerializer;
    private DefaultSerializerInterface<SamplingContentFilter,EmitterType,ResolverType> samplingContentFilterSerializer;
    private DefaultSerializerInterface<AnalyzerParameters,EmitterType,ResolverType> analyzerParametersSerializer;
    // From here on, record types use ClientServerBaseRecordBasedSerializerInterface rather than
    // DefaultSerializerInterface. A new record type should go in this group only if its serializer
    // implements that interface, since the field type requires it.
    private ClientServerBaseRecordBasedSerializerInterface<ExtensionBaseRecord,EmitterType,ResolverType> extensionBaseRecordSerializer;
    // This serializer is declared for the BaseRecord supertype itself, and the specific record
    // types around it each keep a separate field.
    private ClientServerBaseRecordBasedSerializerInterface<BaseRecord,EmitterType,ResolverType> baseRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<ApiRecord,EmitterType,ResolverType> apiRecordSerializer;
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
    private DefaultSerializerInterface<PathInfoInterface,EmitterType,ResolverType> pathInfoSerializer;
    // These path serializers use DefaultSerializerInterface even though they sit among record
    // serializers. PathStructureRecord is not in the base-record group.
    private DefaultSerializerInterface<PathStructureRecord,EmitterType,ResolverType> pathStructureRecordSerializer;
    private DefaultSerializerInterface<PathStructureInfo,EmitterType,ResolverType> pathStructureInfoSerializer;
    private DefaultSerializerInterface<AggregatedPathInfo,EmitterType,ResolverType> aggregatedPathInfoSerializer;    
    private ClientServerBaseRecordBasedSerializerInterface<JMSRecord,EmitterType,ResolverType> jmsRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<JMSMessageTypeRecord,EmitterType,ResolverType> jmsMessageTypeRecordSerializer;
    // NodeInfoInterface and the abstract AbstractNodeAttachment get serializers for their general
    // types. The concrete attachment types further down each have their own field as well.
    private DefaultSerializerInterface<NodeInfoInterface,EmitterType,ResolverType> nodeInfoSerializer;
    private DefaultSerializerInterface<AbstractNodeAttachment,EmitterType,ResolverType> abstractNodeAttachmentSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<SuspensionRecord,EmitterType,ResolverType> suspensionRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<JNDIRecord,EmitterType,ResolverType> jndiRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<LoggingRecord,EmitterType,ResolverType> loggingRecordSerializer;
    // ExceptionRecord and ExceptionNodeAttachment are separate types with separate serializers:
    // the record one here and the attachment one below.
    private ClientServerBaseRecordBasedSerializerInterface<ExceptionRecord, EmitterType, ResolverType> exceptionRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<TransactionRecord,EmitterType,ResolverType> transactionRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<IncidentRecord,EmitterType,ResolverType> incidentRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<EJBRecord,EmitterType,ResolverType> ejbRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<DatabaseRecord,EmitterType,ResolverType> databaseRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<GUIControlRecord,EmitterType,ResolverType> guiControlRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<WebrequestRecord,EmitterType,ResolverType> webrequestRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<BTConfigWebrequestRecord,EmitterType,ResolverType> btConfigWebrequestRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<WebServiceRecord,EmitterType,ResolverType> webServiceRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<WebpageRecord,EmitterType,ResolverType> webpageRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<DatabaseStatementsTreeRecord,EmitterType,ResolverType> databaseStatementsTreeRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<DatabaseStatementsTableRecord,EmitterType,ResolverType> databaseStatementsTableRecordSerializer;
    private ClientServerBaseRecordBasedSerializerInterface<MethodCallRecord,EmitterType,ResolverType> methodCallRecordSerializer;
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
    private DefaultSerializerInterface<MessagingNodeAttachment,EmitterType,ResolverType> messagingAttachmentSerializer;
    private DefaultSerializerInterface<RemotingNodeAttachment,EmitterType,ResolverType> remotingAttachmentSerializer;
    private DefaultSerializerInterface<SQLNodeAttachment,EmitterType,ResolverType> sqlAttachmentSerializer;
    private DefaultSerializerInterface<ServletNodeAttachment,EmitterType,ResolverType> servletAttachmentSerializer;
    private DefaultSerializerInterface<WebserviceCallNodeAttachment,EmitterType,ResolverType> webserviceCallAttachmentSerializer;
    // The Eu-prefixed attachment types each have a separate field, so adding a new one needs a new
    // field of its own.
    private DefaultSerializerInterface<EuWebSocketResponseNodeAttachment, EmitterType, ResolverType> euWebSocketResponseNodeAttachmentSerializer;

    // This group continues the per-type attachment serializers started above, and each field again
    // covers exactly one attachment class.
    private DefaultSerializerInterface<RuntimeSuspensionNodeAttachment,EmitterType,ResolverType> runtimeSuspensionAttachmentSerializer;
    private DefaultSerializerInterface<CompilationTimeNodeAttachment,EmitterType,ResolverType> compilationTimeAttachmentSerializer;
    private DefaultSerializerInterface<DomNodeAttachment,EmitterType,ResolverType> domAttachmentSerializer;
    private DefaultSerializerInterface<ResourceNodeAttachment,EmitterType,ResolverType> resourceAttachmentSerializer;
    private DefaultSerializerInterface<EventNodeAttachment,EmitterType,ResolverType> eventAttachmentSerializer;
    private DefaultSerializerInterface<EuActionNodeAttachment,EmitterType,ResolverType> euActionNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuLinkNodeAttachment,EmitterType,ResolverType> euLinkNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuThirdPartyNodeAttachment,EmitterType,ResolverType> euThirdPartyNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuThirdPartySummaryNodeAttachment,EmitterType,ResolverType> euThirdPartySummaryNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuNavigationTimingNodeAttachment,EmitterType,ResolverType> euNavigationTimingNodeAttachmentSerializer;
    // The resource timing and navigation timing attachments are separate types, so each needs its
    // own serializer.
    private DefaultSerializerInterface<EuResourceTimingNodeAttachment, EmitterType, ResolverType> euResourceTimingNodeAttachmentSerializer;
    private DefaultSerializerInterface<TestNodeAttachment, EmitterType, ResolverType> testNodeAttachmentSerializer;
    // EuInfo, EuValue and EuString attachments are distinct classes with separate serializers,
    // even though their names are similar.
    private DefaultSerializerInterface<EuInfoNodeAttachment,EmitterType,ResolverType> euInfoNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuValueNodeAttachment,EmitterType,ResolverType> euValueNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuStringNodeAttachment,EmitterType,ResolverType> euStringNodeAttachmentSerializer;    
    private DefaultSerializerInterface<EuStreamingMediaNodeAttachment,EmitterType,ResolverType> euStreamingMediaNodeAttachmentSerializer;
    private DefaultSerializerInterface<EuWebRequestNodeAttachment,EmitterType,ResolverType> euWebRequestNodeAttachmentSerializer;    
    private DefaultSerializerInterface<LinkNodeAttachment,EmitterType,ResolverType> linkNodeAttachmentSerializer;
    private DefaultSerializerInterface<ConnectionPoolNodeAttachment,EmitterType,ResolverType> connectionPoolAttachmentSerializer;
    // CICS, IMS and DLI related attachments each have their own field. The IMS transaction and the
    // IMS transaction execution attachments are two different types.
    private DefaultSerializerInterface<CicsTransactionNodeAttachment,EmitterType,ResolverType> cicsTransactionAttachmentSerializer;
    private DefaultSerializerInterface<ImsTransactionNodeAttachment,EmitterType,ResolverType> imsTransactionAttachmentSerializer;
    private DefaultSerializerInterface<ImsTransactionExecutionNodeAttachment,EmitterType,ResolverType> imsTransactionExecutionAttachmentSerializer;
    private DefaultSerializerInterface<DLINodeAttachment,EmitterType,ResolverType> dliNodeAttachmentSerializer;
    // MemoryUsageAttachment is declared in core.datacenter.shared, not in the nodeattachment
    // package, though it sits among the attachment serializers.
    private DefaultSerializerInterface<MemoryUsageAttachment,EmitterType,ResolverType> memoryUsageAttachmentSerializer;
    private DefaultSerializerInterface<CustomExternalCallNodeAttachment,EmitterType,ResolverType> customExternalCallAttachmentSerializer;
    private DefaultSerializerInterface<ClientSideWebrequestNodeAttachment,EmitterType,ResolverType> clientSideWebrequestAttachmentSerializer;
    private DefaultSerializerInterface<BtValueNodeAttachment,EmitterType,ResolverType> btValueAttachmentSerializer;
    // The CTG request and the CTG response are separate attachment types, each with its own
    // serializer.
    private DefaultSerializerInterface<CTGRequestNodeAttachment,EmitterType,ResolverType> ctgRequestAttachmentSerializer;
    private DefaultSerializerInterface<CTGResponseNodeAttachment,EmitterType,ResolverType> ctgResponseAttachmentSerializer;
}
