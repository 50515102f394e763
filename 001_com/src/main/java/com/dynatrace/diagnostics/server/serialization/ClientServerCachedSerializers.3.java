package com.dynatrace.diagnostics.server.serialization;
import com.dynatrace.diagnostics.core.analytics.AgentBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.categorization.CategorizationRecord;
import com.dynatrace.diagnostics.core.analytics.mobileworkload.MobileWorkloadRecord;
import com.dynatrace.diagnostics.core.analytics.puremodel.PureModelAnalyzerRecord;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.topx.TopXRecord;
import com.dynatrace.diagnostics.core.analytics.visitsummarylight.VisitSummaryLightRecord;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.global.dbagent.GetExplainPlanResponseInfo;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ReferenceManagerInterface;
import com.dynatrace.diagnostics.sdk.memento.diff.MementoDiff;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.server.db.config.DbDetailsDataContainer;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.shared.IncidentDowntimeConfigReference;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.request.ElasticsearchExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.request.ExportTargetDetails;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.util.PermissionCheckResult;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.PathAPIValue;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Check;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Set;

/**
 * Client-server-specific version of CachedSerializer
 */
public class ClientServerCachedSerializers<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends CommonCachedSerializers<EmitterType, ResolverType> implements ClientServerEmitterInterface, ClientServerResolverInterface {

	/**
	 * Each serializer field stays null until its first emit or resolve call. It is then fetched
	 * once from the factory for currentVersion and reused for both directions, so the writer and
	 * reader of a type always share one serializer.
	 */
	private DefaultSerializerInterface<DumpObjectInfo, EmitterType, ResolverType> dumpObjectInfoSerializer;
	private DefaultSerializerInterface<DumpClassInfo, EmitterType, ResolverType> dumpClassInfoSerializer;
	private DefaultSerializerInterface<ExtendedDumpClassInfo, EmitterType, ResolverType> extendedDumpClassInfoSerializer;
	private DefaultSerializerInterface<DumpClassCompareInfo, EmitterType, ResolverType> dumpClassCompareInfoSerializer;
	private DefaultSerializerInterface<DumpSessionInfo, EmitterType, ResolverType> dumpSessionInfoSerializer;
	private DefaultSerializerInterface<MemoryDumpSessionInfo, EmitterType, ResolverType> memoryDumpSessionInfoSerializer;
	private DefaultSerializerInterface<SamplingDumpSessionInfo, EmitterType, ResolverType> samplingDumpSessionInfoSerializer;
	private DefaultSerializerInterface<ThreadDumpSessionInfo, EmitterType, ResolverType> threadDumpSessionInfoSerializer;
	private DefaultSerializerInterface<VisitSessionInfo, EmitterType, ResolverType> visitSessionInfoSerializer;
	private DefaultSerializerInterface<DumpMainIdRecord, EmitterType, ResolverType> dumpMainIdRecordSerializer;
	private DefaultSerializerInterface<DumpWeakRefInfo, EmitterType, ResolverType> dumpWeakRefInfoSerializer;
	private DefaultSerializerInterface<ThreadInfo, EmitterType, ResolverType> threadInfoSerializer;
	private DefaultSerializerInterface<SimpleThreadMonitorInfo, EmitterType, ResolverType> simpleThreadMonitorInfoSerializer;
	private DefaultSerializerInterface<ThreadCompareInfo, EmitterType, ResolverType> threadCompareInfoSerializer;
	private DefaultSerializerInterface<ThreadDumpContentFilter, EmitterType, ResolverType> threadDumpContentFilterSerializer;

	/**
	 * Each cache field stays null until registerCache receives a cache of the matching type. The
	 * protected ones are also read by subclasses.
	 */
	private SerializationCache<MetricReferenceInterface, ?, ?> metricReferenceCache;
	protected SerializationCache<MetricGroupReferenceInterface, ?, ?> metricGroupReferenceCache;
	protected SerializationCache<ChartSeries, ?, ?> chartSeriesCache;
	private SerializationCache<BaseRole, ?, ?> baseRoleCache;
	private SerializationCache<UserGroup, ?, ?> userGroupCache;
	protected SerializationCache<MeasureReferenceInterface, ?, ?> measureReferenceCache;
	protected SerializationCache<RuleConfigReference, ?, ?> ruleConfigReferenceCache;
	protected SerializationCache<MasterMonitorConfigReference, ?, ?> masterMonitorRerferenceCache;
	protected SerializationCache<TransactionConfigReference, ?, ?> transactionConfigReferenceCache;
	protected SerializationCache<SamplingMethodInfo, ?, ?> samplingMethodInfoCache;
	private SerializationCache<TierKey, ?, ?> tierKeyCache;
	protected SerializationCache<TaskScheduleReference, ?, ?> serverTaskScheduleReferenceCache;

	/**
	 * This starts true, so caching stays on until setUserPermissionInfo reports a user without
	 * ReadConfidentialStrings.
	 */
	private boolean cacheEnabled = true;
	/**
	 * This stays null until setReferenceManager is called. Nothing in this class creates one.
	 */
	private ReferenceManagerInterface referenceManager;

	/**
	 * This stays null until setUserPermissionInfo is called with a non-null set. It holds the
	 * caller's set itself, not a copy.
	 */
	private Set<ConfidentialStringType> confidentialStringTypes;
	private SerializationCache<PathAPIValue, ?, ?> pathApiValueCache;
	private SerializationCache<IncidentDowntimeConfigReference, ?, ?> incidentDowntimeConfigReferenceCache;
	private SerializationCache<AgentBreakdownRecord, ?, ?> agentBreakdownRecordCache;

	/**
	 * Like the serializers above, these are only declared and assigned here. They stay null unless
	 * set by code outside these methods.
	 */
	private DefaultSerializerInterface<GetExplainPlanResponseInfo, EmitterType, ResolverType> getExplainPlanResponseInfoSerializer;
	private DefaultSerializerInterface<ExportTargetDetails, EmitterType, ResolverType> exportTargetDetailsSerializer;
	private DefaultSerializerInterface<ElasticsearchExportTargetDetails, EmitterType, ResolverType> elasticsearchExportTargetDetailsSerializer;
	private DefaultSerializerInterface<DbDetailsDataContainer, EmitterType, ResolverType> dbDetailsDataContainerSerializer;

	/**
	 * Unlike the default serializers, this one carries a Boolean and a MetricGroupFactory as extra
	 * type arguments besides the element type.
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

}
