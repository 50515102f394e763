package com.dynatrace.diagnostics.server.serialization;
import com.dynatrace.diagnostics.core.analytics.AgentBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.AgentGroupBreakdownRecord;
import com.dynatrace.diagnostics.core.analytics.ApiRecord;
import com.dynatrace.diagnostics.core.analytics.ErrorDetectionRecord;
import com.dynatrace.diagnostics.core.analytics.ExtensionBaseRecord;
import com.dynatrace.diagnostics.core.analytics.HotspotRecord;
import com.dynatrace.diagnostics.core.analytics.JMSRecord;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTreeRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsDetailRecord;
import com.dynatrace.diagnostics.core.analytics.ppng.MethodHotspotsRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedPathInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.ClientServerBaseRecordBasedSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.interfaces.incident.IncidentDowntimeTaskParams;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingTaskParams;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupThreadSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingContentFilter;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResultRecordProvider;
import com.dynatrace.diagnostics.types.purepath.PathInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * <p>A class that provides caching and versioning support for all client-server serialisers.<br>
 * Note: Uses internal caches, so should be used by one thread at a time.</p>
 */
@SuppressWarnings({ "deprecation", "unused", "unchecked" })
public class ClientServerCachedSerializers<//
		EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>//
		extends CommonCachedSerializers<EmitterType, ResolverType> implements ClientServerEmitterInterface, ClientServerResolverInterface {

	// CACHE ITEMS BEGIN
	private DefaultSerializerInterface<GroupThreadSample, EmitterType, ResolverType>							groupThreadSampleSerializer;
	// Fetched lazily like the others, but this is one of the two types that is emitted and
	// resolved through a cache.
	private DefaultSerializerInterface<SamplingMethodInfo, EmitterType, ResolverType> 							samplingMethodInfoSerializer;
	private DefaultSerializerInterface<SimpleMethodSample, EmitterType, ResolverType>							simpleMethodSampleSerializer;
	private DefaultSerializerInterface<SamplingTaskParams, EmitterType, ResolverType>							samplingTaskParamsSerializer;
	
	private DefaultSerializerInterface<IncidentDowntimeTaskParams, EmitterType, ResolverType>					incidentDowntimeTaskParamsSerializer;
	
	private DefaultSerializerInterface<SamplingContentFilter, EmitterType, ResolverType> 						samplingContentFilterSerializer;
	
	private DefaultSerializerInterface<AnalyzerParameters, EmitterType, ResolverType>							analyzerParametersSerializer;
	
	// The analyzer result and analyzer result record serializers carry NoContext as their context
	// type and AnalyzerResultRecordProvider as the argument given on read. They are fetched
	// independently of each other.
	private SerializerInterface<AnalyzerResultRecordInterface, AnalyzerResultRecordInterface, //
		EmitterType, ResolverType, NoContext, AnalyzerResultRecordProvider> 									analyzerResultRecordSerializer;
	private SerializerInterface<AnalyzerResultInterface, AnalyzerResultInterface, EmitterType, ResolverType, //
		NoContext, AnalyzerResultRecordProvider>																analyzerResultSerializer;

	// Base-record serializers can either return a new record or fill one the caller passes in. The
	// "Statically" methods use the second form, the other resolve methods the first.
	private ClientServerBaseRecordBasedSerializerInterface<ExtensionBaseRecord, EmitterType, ResolverType>		extensionBaseRecordSerializer;
	
	private ClientServerBaseRecordBasedSerializerInterface<BaseRecord, EmitterType, ResolverType>				baseRecordSerializer;
	
	private ClientServerBaseRecordBasedSerializerInterface<ApiRecord, EmitterType, ResolverType>				apiRecordSerializer;

	// This type is cached on both sides, while the agent group breakdown type is not.
	private ClientServerBaseRecordBasedSerializerInterface<AgentBreakdownRecord, EmitterType, ResolverType>		agentBreakdownRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<AgentGroupBreakdownRecord, EmitterType, ResolverType>agentGroupBreakdownRecordSerializer;

	private ClientServerBaseRecordBasedSerializerInterface<ErrorDetectionRecord, EmitterType, ResolverType>		errorDetectionRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<ErrorDetectionDetailsRecord, EmitterType, ResolverType>errorDetectionDetailsRecordSerializer;
	
	private ClientServerBaseRecordBasedSerializerInterface<HotspotRecord, EmitterType, ResolverType>			hotspotRecordSerializer;

	private ClientServerBaseRecordBasedSerializerInterface<MethodHotspotsRecord, EmitterType, ResolverType>			methodHotspotsRecordSerializer;
	private ClientServerBaseRecordBasedSerializerInterface<MethodHotspotsDetailRecord, EmitterType, ResolverType>	methodHotspotsDetailRecordSerializer;
	
	// Typed on PathInfoInterface. The in-place read narrows to PathInfo only at the call site.
	private DefaultSerializerInterface<PathInfoInterface, EmitterType, ResolverType>							pathInfoSerializer;
	
	private DefaultSerializerInterface<AggregatedPathInfo, EmitterType, ResolverType>							aggregatedPathInfoSerializer;
	
	private ClientServerBaseRecordBasedSerializerInterface<JMSRecord, EmitterType, ResolverType>				jmsRecordSerializer;
		
	private ClientServerBaseRecordBasedSerializerInterface<DatabaseStatementsTreeRecord, EmitterType, ResolverType>	databaseStatementsTreeRecordSerializer;
	
	// The two caches are used only by the cached emit and resolve pairs below. Neither is assigned
	// in this class. This one is protected, so subclasses can reach it; the agent breakdown cache
	// is private.
	protected SerializationCache<SamplingMethodInfo, ?, ?>														samplingMethodInfoCache;
	
	private SerializationCache<AgentBreakdownRecord, ?, ?>														agentBreakdownRecordCache;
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

}
