package com.dynatrace.diagnostics.server.serialization;

import com.dynatrace.diagnostics.core.analytics.AbstractMetaMethodRecord;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureRecord;
import com.dynatrace.diagnostics.core.analytics.ria.UnversionedSerializable;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.incidents.IncidentDowntimeRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.core.serialization.abstracts.ClientServerBaseRecordBasedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.global.AgentBrowserInfo;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigStorageState;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.repository.RepoDataImportConfig;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.shared.MasterMonitorTaskRecord;
import com.dynatrace.diagnostics.server.shared.WorkerMonitorTaskRecord;
import com.dynatrace.diagnostics.server.shared.reporting.scheduling.ReportingTaskParams;
import com.dynatrace.diagnostics.server.shared.security.UserRoleSystemMapping;
import com.dynatrace.diagnostics.server.shared.util.RepositoryConfig;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.PathAPIValue;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.AtomicApiStringStoreInterface;

import java.io.IOException;
import java.util.List;

/**
 * {@link ClientServerCachedSerializers} provides emitX/resolveX methods for the client/server types. Each
 * serializer is obtained lazily from the factory for the current version on first use.
 */
public class ClientServerCachedSerializers<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends CommonCachedSerializers<EmitterType, ResolverType>
		implements ClientServerEmitterInterface, ClientServerResolverInterface {

	/**
	 * Every serializer field starts as null and is filled on the first emit or resolve of its
	 * type, whichever comes first. The emit and resolve methods of a type share one field, so both
	 * always use the same serializer. These fields are private and never cleared here. Each keeps
	 * the serializer for the currentVersion in effect when it was first requested, even if
	 * currentVersion changes later.
	 */
	private DefaultSerializerInterface<DumpClassInfo, EmitterType, ResolverType> dumpClassInfoSerializer;
	private DefaultSerializerInterface<PathStructureRecord, EmitterType, ResolverType> pathStructureRecordSerializer;
	private DefaultSerializerInterface<PathStructureInfo, EmitterType, ResolverType> pathStructureInfoSerializer;
	private DefaultSerializerInterface<NodeInfoInterface, EmitterType, ResolverType> nodeInfoSerializer;
	private DefaultSerializerInterface<ThreadDumpTaskParams, EmitterType, ResolverType> threadDumpTaskParamsSerializer;
	private DefaultSerializerInterface<RepoDataImportConfig, EmitterType, ResolverType> repoDataImportConfigSerializer;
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
	private DefaultSerializerInterface<MasterMonitorTaskRecord, EmitterType, ResolverType> masterMonitorTaskRecordSerializer;
	private DefaultSerializerInterface<WorkerMonitorTaskRecord, EmitterType, ResolverType> workerMonitorTaskRecordSerializer;
	private DefaultSerializerInterface<TaskScheduleReference, EmitterType, ResolverType> taskScheduleReferenceSerializer;
	private DefaultSerializerInterface<SessionManagerStatistics, EmitterType, ResolverType> sessionManagerStatisticsSerializer;
	private DefaultSerializerInterface<UserRoleSystemMapping, EmitterType, ResolverType> userRoleSystemMappingSerializer;
	private DefaultSerializerInterface<UnversionedSerializable, EmitterType, ResolverType> unversionedSerializableSerializer;
	private DefaultSerializerInterface<ReportingTaskParams, EmitterType, ResolverType> reportingTaskParamsSerializer;
	/**
	 * This field comes from getBaseRecordBasedSerializer instead of getDefaultSerializer. Its
	 * deserialize also takes a MemoryManagerInterface, so it cannot be swapped for a
	 * DefaultSerializerInterface.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<AbstractMetaMethodRecord, EmitterType, ResolverType> abstractMetaMethodRecordSerializer;
	private DefaultSerializerInterface<PathAPIValue, EmitterType, ResolverType> pathApiValueSerializer = null;

	/**
	 * Passed to emitCachedObject and resolveCachedObject for TaskScheduleReference. It is
	 * protected and is not assigned in this class.
	 */
	protected SerializationCache<TaskScheduleReference, ?, ?> serverTaskScheduleReferenceCache;

	/**
	 * Used only by emitPathApiValue and resolvePathApiValue, which pass it on together with
	 * pathApiValueSerializer.
	 */
	private SerializationCache<PathAPIValue, ?, ?> pathApiValueCache;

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

}
