package com.dynatrace.diagnostics.server.serialization;
import com.dynatrace.diagnostics.core.analytics.HeapRecord;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.RemotingRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentKey;
import com.dynatrace.diagnostics.core.incidents.IncidentRecordDescriptor;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.ClientServerBaseRecordBasedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.geoinfo.IPMapping;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.interfaces.FilterBaseParameters;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.chartprocessing.AllApiMeasuresChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResultRecordProvider;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.server.shared.security.LdapConfig;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.Thresholds;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * The {@link ClientServerCachedSerializers} extends the {@link CommonCachedSerializers} with {@link ClientServerEmitterInterface} and {@link ClientServerResolverInterface}
 * functionality. Serializers are created lazily on first use.
 */
public class ClientServerCachedSerializers<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends CommonCachedSerializers<EmitterType, ResolverType> implements ClientServerEmitterInterface, ClientServerResolverInterface {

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
		this.ldapConfigSerializer.serialize(ldapConfig, doi, this.emitter);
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

	/**
	 * Serializers
	 */

	private SerializerInterface<Record, Record, EmitterType, ResolverType, NoContext, AnalyzerResultRecordProvider> recordSerializer;
	/**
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

	/**
	 * These three serializers come from getBaseRecordBasedSerializer, not getDefaultSerializer.
	 * Their resolve methods need a MemoryManagerInterface.
	 */
	private ClientServerBaseRecordBasedSerializerInterface<HeapRecord, EmitterType, ResolverType> heapRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<RemotingRecord, EmitterType, ResolverType> remotingRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<IncidentRecordDescriptor, EmitterType, ResolverType> incidentRecordDescriptorSerializer;

	/** chart api **/
	private DefaultSerializerInterface<Thresholds, EmitterType, ResolverType> thresholdsSerializer;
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

	/**
	 * Its type parameters must match the getSerializer arguments: MeasureReferenceInterface as
	 * both the written and the read type, Boolean as the emit context and MeasureContext as the
	 * resolve context.
	 */
	private AbstractSerializer<MeasureReferenceInterface, MeasureReferenceInterface, EmitterType, ResolverType, Boolean, MeasureContext> measureReferenceSerializer;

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

}
