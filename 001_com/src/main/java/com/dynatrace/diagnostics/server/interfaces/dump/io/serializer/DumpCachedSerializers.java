/*
 * Routes dump-format reads and writes of strings, sampling data, thread data and dump main records
 * to the right serializer. Strings, SamplingMethodInfo and SamplingThreadInfo go through pooled
 * file caches once registerFileCacheWriter or registerFileCacheReader has stored a matching writer
 * or reader; without a registered writer or reader, strings fall back to the base class. Thread
 * info, monitor info, method samples and main records use per-type serializers fetched lazily from
 * the factory for currentVersion and kept for later calls. The emit and resolve methods for a type
 * share one cached field. The 3.0.x main-record methods use a separate serializer that takes a
 * DumpMainRecordContext30x when reading.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.io.serializer;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache;
import com.dynatrace.diagnostics.core.serialization.file.PoolFileWriterSimple;
import com.dynatrace.diagnostics.core.serialization.file.PoolReadingInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.SerializerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serves both directions: each emit method that has a resolve counterpart shares one cached
 * serializer with it, so both read and write the same layout for currentVersion.
 */
public class DumpCachedSerializers<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface>
		extends CommonCachedSerializers<EmitterType, ResolverType> implements DumpEmitterInterface, DumpResolverInterface {

	/**
	 * Set by registerFileCacheWriter; while null, strings are written by the base class instead of
	 * through the file pool.
	 */
	private PoolFileWriterSimple<String> stringFileWriter;
	/**
	 * Set by registerFileCacheReader; while null, resolveString reads through the base class.
	 */
	private PoolReadingInterface<String> stringFileReader;
	/**
	 * Written by both writer and reader registration for strings, so whichever registration ran
	 * last decides the reference type used in both directions.
	 */
	private SerializationCache.ReferenceType stringReferenceType;

	/**
	 * Must be registered before emitSamplingMethodInfo is called; this type has no inline
	 * fallback.
	 */
	private PoolFileWriterSimple<SamplingMethodInfo> samplingMethodInfoFileWriter;
	private SerializationCache.ReferenceType samplingMethodInfoReferenceType;

	/**
	 * Must be registered before emitSamplingThreadInfo is called; this type has no inline
	 * fallback.
	 */
	private PoolFileWriterSimple<SamplingThreadInfo> samplingThreadInfoFileWriter;
	private SerializationCache.ReferenceType samplingThreadInfoReferenceType;

	/**
	 * Fetched from the factory on the first emit or resolve of a ThreadInfo and reused by every
	 * later call in either direction.
	 */
	private DefaultSerializerInterface<ThreadInfo, EmitterType, ResolverType> threadInfoSerializer;
	private DefaultSerializerInterface<SimpleThreadMonitorInfo, EmitterType, ResolverType> simpleThreadMonitorInfoSerializer;
	private DefaultSerializerInterface<SimpleMethodSample, EmitterType, ResolverType> simpleMethodSampleSerializer;
	private DefaultSerializerInterface<DumpMainRecord, EmitterType, ResolverType> dumpMainRecordSerializer;
	/**
	 * Kept apart from dumpMainRecordSerializer because the 3.0.x layout needs a serializer with a
	 * read context; it is obtained through getSerializer rather than getDefaultSerializer.
	 */
	private SerializerInterface<DumpMainRecord, DumpMainRecord, EmitterType, ResolverType, NoContext, DumpMainRecordContext30x> dumpMainRecordContext30xSerializer;

	/**
	 * Passes factory and version to the base class; serializers fetched later come from the
	 * inherited factory for currentVersion.
	 */
	public DumpCachedSerializers(DumpSerializationFactory<EmitterType, ResolverType> factory, Version version) {
		super(factory, version);
	}

	@Override
	public void emitString(DataOutputInterface output, String value) throws IOException {
		// With a registered writer, the string goes through emitFileCachedObject using
		// stringReferenceType; otherwise the base class writes it.
		if (stringFileWriter == null)
			super.emitString(output, value);
		else
			emitFileCachedObject(value, stringFileWriter, stringReferenceType, output);
	}

	@Override
	public void emitSamplingMethodInfo(DataOutputInterface output, SamplingMethodInfo info) throws IOException {
		// Precondition: a SamplingMethodInfo writer has been registered. Without one, nothing is
		// written, and an AssertionError is raised only when assertions are enabled.
		if (samplingMethodInfoFileWriter == null)
			assert (false);
		else
			emitFileCachedObject(info, samplingMethodInfoFileWriter, samplingMethodInfoReferenceType, output);
	}

	@Override
	public void emitSamplingThreadInfo(DataOutputInterface output, SamplingThreadInfo info) throws IOException {
		// Same precondition as emitSamplingMethodInfo, but for a SamplingThreadInfo writer.
		if (samplingThreadInfoFileWriter == null)
			assert (false);
		else
			emitFileCachedObject(info, samplingThreadInfoFileWriter, samplingThreadInfoReferenceType, output);
	}

	@Override
	public void emitThreadInfoDirect(DataOutputInterface output, ThreadInfo info) throws IOException {
		// Lazy fetch shared with resolveThreadInfoDirect, so whichever of the two runs first
		// creates the serializer.
		if (threadInfoSerializer == null)
			threadInfoSerializer = factory.getDefaultSerializer(ThreadInfo.class, currentVersion);
		threadInfoSerializer.serialize(info, output, emitter);
	}

	@Override
	public ThreadInfo resolveThreadInfoDirect(DataInputInterface input) throws IOException {
		if (threadInfoSerializer == null)
			threadInfoSerializer = factory.getDefaultSerializer(ThreadInfo.class, currentVersion);

		return threadInfoSerializer.deserialize(input, resolver);
	}

	@Override
	public void emitSimpleThreadMonitorInfoDirect(DataOutputInterface output, SimpleThreadMonitorInfo info)
			throws IOException {
		if (simpleThreadMonitorInfoSerializer == null)
			simpleThreadMonitorInfoSerializer = factory.getDefaultSerializer(SimpleThreadMonitorInfo.class,
					currentVersion);
		simpleThreadMonitorInfoSerializer.serialize(info, output, emitter);
	}

	@Override
	public SimpleThreadMonitorInfo resolveSimpleThreadMonitorInfoDirect(DataInputInterface input) throws IOException {
		if (simpleThreadMonitorInfoSerializer == null)
			simpleThreadMonitorInfoSerializer = factory.getDefaultSerializer(SimpleThreadMonitorInfo.class,
					currentVersion);

		return simpleThreadMonitorInfoSerializer.deserialize(input, resolver);
	}

	@Override
	public void emitSamplingSimpleMethodSampleDirect(DataOutputInterface output, SimpleMethodSample sample)
			throws IOException {
		if (simpleMethodSampleSerializer == null)
			simpleMethodSampleSerializer = factory.getDefaultSerializer(SimpleMethodSample.class, currentVersion);
		simpleMethodSampleSerializer.serialize(sample, output, emitter);
	}

	@Override
	public SimpleMethodSample resolveSamplingSimpleMethodSampleDirect(DataInputInterface input) throws IOException {
		if (simpleMethodSampleSerializer == null)
			simpleMethodSampleSerializer = factory.getDefaultSerializer(SimpleMethodSample.class, currentVersion);

		return simpleMethodSampleSerializer.deserialize(input, resolver);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean registerFileCacheWriter(PoolFileWriterSimple<?> writer, SerializationCache.ReferenceType referenceType) {
		// Matches the writer's element type by equals, so only exactly String, SamplingMethodInfo
		// or SamplingThreadInfo is accepted. Any other type returns false and changes no field.
		if (writer.getType().equals(String.class)) {
			stringFileWriter = (PoolFileWriterSimple<String>) writer;
			stringReferenceType = referenceType;
			return true;
		}
		if (writer.getType().equals(SamplingMethodInfo.class)) {
			samplingMethodInfoFileWriter = (PoolFileWriterSimple<SamplingMethodInfo>) writer;
			samplingMethodInfoReferenceType = referenceType;
			return true;
		}
		if (writer.getType().equals(SamplingThreadInfo.class)) {
			samplingThreadInfoFileWriter = (PoolFileWriterSimple<SamplingThreadInfo>) writer;
			samplingThreadInfoReferenceType = referenceType;
			return true;
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean registerFileCacheReader(PoolReadingInterface<?> reader, SerializationCache.ReferenceType referenceType) {
		// Only string readers are accepted; readers for any other type return false, so the
		// sampling types have no file-cache read path here.
		if (reader.getType().equals(String.class)) {
			stringFileReader = (PoolReadingInterface<String>) reader;
			stringReferenceType = referenceType;
			return true;
		}

		return false;
	}

	/**
	 * One FileReference instance is reused by every file-cached resolveString call instead of
	 * being allocated per string.
	 */
	private FileReference fileReference = new FileReference(0);

	@Override
	public String resolveString(DataInputInterface input) throws IOException {
		// Mirrors emitString: reads through the file pool only when a string reader has been
		// registered.
		if (stringFileReader == null)
			return super.resolveString(input);
		else
			return resolveFileCachedObject(stringFileReader, stringReferenceType, fileReference, input);
	}

	@Override
	protected String[] getExtensionPointIds() {
		// No extension point ids are contributed.
		return new String[] {
		};
	}

	@Override
	public void emitDumpMainRecordStatically(DataOutputInterface output, DumpMainRecord record) throws IOException {
		// The default main-record serializer is shared by this method and both resolve forms, and
		// is fetched for currentVersion on first use.
		if (dumpMainRecordSerializer == null)
			dumpMainRecordSerializer = factory.getDefaultSerializer(DumpMainRecord.class, currentVersion);

		dumpMainRecordSerializer.serialize(record, output, emitter);
	}

	@Override
	public DumpMainRecord resolveDumpMainRecordStatically(DataInputInterface input) throws IOException {
		if (dumpMainRecordSerializer == null)
			dumpMainRecordSerializer = factory.getDefaultSerializer(DumpMainRecord.class, currentVersion);

		return dumpMainRecordSerializer.deserialize(input, resolver);
	}

	@Override
	public void resolveDumpMainRecordStatically(DataInputInterface input, DumpMainRecord record) throws IOException {
		if (dumpMainRecordSerializer == null)
			dumpMainRecordSerializer = factory.getDefaultSerializer(DumpMainRecord.class, currentVersion);

		// Fills the record passed in rather than allocating a new one.
		dumpMainRecordSerializer.deserialize(record, input, resolver);
	}

	@Override
	public void resolveDumpMainRecordStatically30x(DataInputInterface input, DumpMainRecord record,
			DumpMainRecordContext30x context30x) throws IOException {
		// Requests a serializer typed with NoContext and DumpMainRecordContext30x, the same
		// context classes DumpMainRecordSerializer30 reports for write and read.
		if (dumpMainRecordContext30xSerializer == null){
			dumpMainRecordContext30xSerializer = factory.getSerializer(DumpMainRecord.class, DumpMainRecord.class,
					currentVersion, NoContext.class, DumpMainRecordContext30x.class);
		}
		
		// With DumpMainRecordSerializer30, a non-null context30x receives the untranslated 3.0.x
		// completion byte.
		dumpMainRecordContext30xSerializer.deserialize(record, input, resolver, context30x);
	}

	@Override
	public void emitDumpMainRecordStatically30x(DataOutputInterface output, DumpMainRecord record) throws IOException {
		if (dumpMainRecordContext30xSerializer == null)
			dumpMainRecordContext30xSerializer = factory.getSerializer(DumpMainRecord.class, DumpMainRecord.class,
					currentVersion, NoContext.class, DumpMainRecordContext30x.class);

		// Writing the 3.0.x layout needs no context, so NO_CONTEXT is passed.
		dumpMainRecordContext30xSerializer.serialize(record, output, emitter, AbstractSerializer.NO_CONTEXT);
	}
}
