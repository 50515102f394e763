/*
 * Builds a serialization factory for dump data: the constructor registers serializers for thread
 * dumps, sampling dumps, agent info and labeled objects, each tied to a release Version. The class
 * is abstract and leaves getCachedSerializerHandler to subclasses. getInstance lazily creates one
 * anonymous subclass whose handler is a new DumpCachedSerializers for the requested version. A
 * subclass keeps all these registrations, because this constructor finishes before the subclass
 * constructor body runs.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.io.serializer;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.core.AbstractLabeledObject;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.DumpAgentInfoSerializer30;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.DumpLabeledObjectSerializer31;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.Sample;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SamplingThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.sampling.data.SimpleMethodSample;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.SampleTemplate;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.SamplingMainRecordSerializer31;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.SamplingMethodInfoSerializer31;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.SamplingSerializer31;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.SamplingThreadInfoSerializer31;
import com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer.SimpleMethodSampleSerializer35;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSession;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.io.serializer.SimpleThreadMonitorInfoSerializer35;
import com.dynatrace.diagnostics.server.interfaces.thread.io.serializer.ThreadDumpMainRecordSerializer35;
import com.dynatrace.diagnostics.server.interfaces.thread.io.serializer.ThreadDumpSerializer30;
import com.dynatrace.diagnostics.server.interfaces.thread.io.serializer.ThreadInfoSerializer35;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * The type parameters let a subclass bind the emitter and resolver types. Every serializer below
 * is built with the same two type arguments, so it matches the factory it is registered in.
 */
public abstract class DumpSerializationFactory<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface> extends CommonSerializationFactory<EmitterType, ResolverType> {
    /**
     * Holds the lazily built shared instance of the anonymous subclass created in getInstance.
     * This is a separate static field from MemoryDumpSerializationFactory's own instance, so the
     * two getInstance methods hand out different objects.
     */
    private static DumpSerializationFactory<DumpEmitterInterface, DumpResolverInterface> instance;
    
	/**
	 * Protected, so only subclasses, including the anonymous one in getInstance, can construct it.
	 * Each call passes a serializer, two classes and a release Version. The two classes need not
	 * match: ThreadDumpSession is paired with ThreadInfo[], and Sample with SampleTemplate.
	 */
	protected DumpSerializationFactory() {
		// This name is fully qualified because the unqualified DumpMainRecordSerializer30 resolves
		// to a class in this package, which the memory subclass uses. With the next line,
		// DumpMainRecord gets serializers for both 3.0.0 and 3.1.0.
		registerSerializer(new com.dynatrace.diagnostics.server.interfaces.thread.io.serializer.DumpMainRecordSerializer30<DumpMainRecord, EmitterType, ResolverType>(null), DumpMainRecord.class, DumpMainRecord.class, Version.version_3_0_0_release);
		registerSerializer(new DumpMainRecordSerializer31<DumpMainRecord, EmitterType, ResolverType>(null), DumpMainRecord.class, DumpMainRecord.class, Version.version_3_1_0_release);
		registerSerializer(new DumpAgentInfoSerializer30<EmitterType, ResolverType>(null), AgentInfo.class, AgentInfo.class, Version.version_3_0_0_release);
		registerSerializer(new ThreadDumpMainRecordSerializer35<EmitterType, ResolverType>(null), ThreadDumpMainRecord.class, ThreadDumpMainRecord.class, Version.version_3_0_0_release);
		registerSerializer(new ThreadDumpSerializer30<EmitterType, ResolverType>(null), ThreadDumpSession.class, ThreadInfo[].class, Version.version_3_0_0_release);
		registerSerializer(new ThreadInfoSerializer35<EmitterType, ResolverType>(null), ThreadInfo.class, ThreadInfo.class, Version.version_3_0_0_release);
		registerSerializer(new SimpleThreadMonitorInfoSerializer35<EmitterType, ResolverType>(null), SimpleThreadMonitorInfo.class, SimpleThreadMonitorInfo.class, Version.version_3_0_0_release);
		// The sampling serializers on this and the next four lines start at 3.1.0, so they have no
		// 3.0.0 entry.
		registerSerializer(new SamplingSerializer31<EmitterType, ResolverType>(null), Sample.class, SampleTemplate.class, Version.version_3_1_0_release);
		registerSerializer(new SamplingMainRecordSerializer31<EmitterType, ResolverType>(null), SamplingDumpMainRecord.class, SamplingDumpMainRecord.class, Version.version_3_1_0_release);
		registerSerializer(new SamplingThreadInfoSerializer31<EmitterType, ResolverType>(null), SamplingThreadInfo.class, SamplingThreadInfo.class, Version.version_3_1_0_release);
		registerSerializer(new SamplingMethodInfoSerializer31<EmitterType, ResolverType>(null), SamplingMethodInfo.class, SamplingMethodInfo.class, Version.version_3_1_0_release);
		registerSerializer(new DumpLabeledObjectSerializer31<EmitterType, ResolverType>(null), AbstractLabeledObject.class, AbstractLabeledObject.class, Version.version_3_1_0_release);
		// SimpleMethodSample is the only class here registered from 3.5.0 onward.
		registerSerializer(new SimpleMethodSampleSerializer35<EmitterType, ResolverType>(null), SimpleMethodSample.class, SimpleMethodSample.class, Version.version_3_5_0_release);
	}
	
    /**
     * Being static synchronized, this method locks DumpSerializationFactory.class. That makes the
     * null check and the creation atomic, so concurrent first callers all get the same instance.
     * The factory it returns holds only the registrations above, not the memory dump ones.
     */
    public static synchronized CommonSerializationFactory<? extends DumpEmitterInterface, ? extends DumpResolverInterface> getInstance() {
        if (instance == null) {
            instance = new DumpSerializationFactory<DumpEmitterInterface, DumpResolverInterface>() {

                // Builds a fresh DumpCachedSerializers on every call, tied to this factory and the
                // given version. Nothing here caches the result.
                @Override public AbstractCachedSerializers<DumpEmitterInterface, DumpResolverInterface> getCachedSerializerHandler(final Version version) {
					return new DumpCachedSerializers<DumpEmitterInterface, DumpResolverInterface>(this, version);
                }
            };
        }
        return instance;
    }
}
