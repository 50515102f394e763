package com.dynatrace.diagnostics.server.serialization;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.ReachableSetCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.serialization.serializer.measure.MeasureContext;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.MasterMonitorConfigReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.BusinessTransactionChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 * Cached serializers for the client/server emitter and resolver interfaces.
 */
public class ClientServerCachedSerializers<EmitterType extends ClientServerEmitterInterface, 
                                           ResolverType extends ClientServerResolverInterface> 
    extends CommonCachedSerializers<EmitterType, ResolverType> 
    implements ClientServerEmitterInterface, ClientServerResolverInterface {

	private DefaultSerializerInterface<DumpClassInfo, EmitterType, ResolverType> dumpClassInfoSerializer;
	private DefaultSerializerInterface<ThreadInfo, EmitterType, ResolverType> threadInfoSerializer;
		
	private DefaultSerializerInterface<BusinessTransactionChartSeries, EmitterType, ResolverType> businessTransactionChartSeriesSerializer;
	private DefaultSerializerInterface<ChartRecordSequence, EmitterType, ResolverType> chartRecordSequenceSerializer;
	private DefaultSerializerInterface<ChartRecord, EmitterType, ResolverType> chartRecordSerializer;

	private DefaultSerializerInterface<DefaultExecPathSelector, EmitterType, ResolverType> defaultExecPathSelectorSerializer;
	private DefaultSerializerInterface<MemoryDumpRootPath, EmitterType, ResolverType> memoryDumpRootPathSerializer;
	private DefaultSerializerInterface<MetricReferenceInterface, EmitterType, ResolverType> metricReferenceSerializer;
	private DefaultSerializerInterface<MetricGroupReferenceInterface, EmitterType, ResolverType> metricGroupReferenceSerializer;
	private DefaultSerializerInterface<MemoryDumpTaskParams, EmitterType, ResolverType> memoryDumpTaskParamsSerializer;
	private DefaultSerializerInterface<ReachableSetCalculationParams, EmitterType, ResolverType> reachableSetCalculationParamsSerializer;
	private DefaultSerializerInterface<MemoryDumpContentFilter, EmitterType, ResolverType> memoryDumpContentFilterSerializer;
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
	 * Its extras are Void, so emit and resolve pass null for the extra argument.
	 */
	private AbstractSerializer<MasterMonitorConfigReference, MasterMonitorConfigReference, EmitterType, ResolverType, Void, Void> masterMonitorConfigReferenceSerializer;
	private AbstractSerializer<TransactionConfigReference, TransactionConfigReference, EmitterType, ResolverType, Boolean, MeasureContext> transactionConfigReferenceSerializer;

	private DefaultSerializerInterface<MemoryDumpFieldValueRecord, EmitterType, ResolverType> memoryDumpFieldValueRecordSerializer;
	
	/**
	 * Cache for {@link MetricReferenceInterface}.
	 */
	private SerializationCache<MetricReferenceInterface, ?, ?> metricReferenceCache;
	
	/**
	 * Cache for {@link MetricGroupReferenceInterface}.
	 */
	protected SerializationCache<MetricGroupReferenceInterface, ?, ?> metricGroupReferenceCache;
	
	/**
	 * This is paired with ruleConfigReferenceSerializer in both emitRuleConfigReference and
	 * resolveRuleConfigReference.
	 */
	protected SerializationCache<RuleConfigReference, ?, ?> ruleConfigReferenceCache;
	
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
	 * While set, confidential strings are emitted unchanged.
	 */
	private boolean cacheEnabled = true;

	/**
	 * These are the types whose strings are replaced on emit while cacheEnabled is false.
	 * Resolving never restores the original text: the reader gets the replaced string.
	 */
	private Set<ConfidentialStringType> confidentialStringTypes;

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
			ruleConfigReferenceSerializer = factory.getSerializer(RuleConfigReference.class, RuleConfigReference.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// referenceOnly is passed on as the Boolean extra argument of the serializer. This matches
		// the Boolean type this serializer was requested with.
		emitCachedObject(ruleConfigReference, ruleConfigReferenceSerializer, ruleConfigReferenceCache, emitter, dataOut, referenceOnly);
	}
	
	@Override
	public void emitMasterMonitorConfigReference(DataOutputInterface dataOut, MasterMonitorConfigReference config) throws IOException {
		if (masterMonitorConfigReferenceSerializer == null) {
			masterMonitorConfigReferenceSerializer = factory.getSerializer(MasterMonitorConfigReference.class, MasterMonitorConfigReference.class, currentVersion, Void.class, Void.class);
		}
		// This serializer was requested with Void extras, so null is the only value that can be
		// passed here.
		emitCachedObject(config, masterMonitorConfigReferenceSerializer, masterMonitorRerferenceCache, emitter, dataOut, null);
	}
	
	@Override 
	public RuleConfigReference resolveRuleConfigReference(DataInputInterface dataIn, MeasureContext metricGroupFactory) throws IOException {
		if (ruleConfigReferenceSerializer == null) {
			ruleConfigReferenceSerializer = factory.getSerializer(RuleConfigReference.class, RuleConfigReference.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// The parameter is a MeasureContext despite its name. It is handed on as the context
		// argument for resolving.
		return resolveCachedObject(ruleConfigReferenceSerializer, ruleConfigReferenceCache, resolver, dataIn, metricGroupFactory);
		
	}
	
	@Override
	public MasterMonitorConfigReference resolveMasterMonitorConfigReference(DataInputInterface dataIn, Void nothing) throws IOException {
		if (masterMonitorConfigReferenceSerializer == null) {
			masterMonitorConfigReferenceSerializer = factory.getSerializer(MasterMonitorConfigReference.class, MasterMonitorConfigReference.class, currentVersion, Void.class, Void.class);
		}
		// The Void argument can only be null. It is passed through so the call matches the
		// serializer's Void context type.
		return resolveCachedObject(masterMonitorConfigReferenceSerializer, masterMonitorRerferenceCache, resolver, dataIn, nothing);
	}

	@Override
	public void emitTransactionConfigReference(DataOutputInterface dataOut, TransactionConfigReference transactionRuleConfig, boolean referenceOnly) throws IOException {
		if (transactionConfigReferenceSerializer == null) {
			transactionConfigReferenceSerializer = factory.getSerializer(TransactionConfigReference.class, TransactionConfigReference.class, currentVersion, Boolean.class, MeasureContext.class);
		}
		// As for rule references, referenceOnly becomes the Boolean extra argument, and
		// transactionConfigReferenceCache is the cache used on both sides.
		emitCachedObject(transactionRuleConfig, transactionConfigReferenceSerializer, transactionConfigReferenceCache, emitter, dataOut, referenceOnly);
	}

	@Override
	public TransactionConfigReference resolveTransactionConfigReference(DataInputInterface dataIn, MeasureContext metricGroupFactory) throws IOException {
		if (transactionConfigReferenceSerializer == null) {
			transactionConfigReferenceSerializer = factory.getSerializer(TransactionConfigReference.class, TransactionConfigReference.class, currentVersion, Boolean.class, MeasureContext.class);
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
	 * This reads confidentialStringTypes without a null check, unlike isConfidentialType. The set
	 * must therefore be assigned before a SQL string is emitted with caching disabled. An empty
	 * types argument never matches, so the string goes out unchanged. The first listed type found
	 * in the set is enough to trigger replacement.
	 */
	private boolean containsConfidentialType(ConfidentialStringType ... types) {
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
		// disabled. That is the only path that dereferences confidentialStringTypes without a null
		// guard.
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
	
}
