/*
 * Extends the dump serialization factory with serializers for memory dump records, registered per
 * release from 3.0.0 through 3.5.0. These cover main, class, object, field, index, weak-reference,
 * root-reference and duplicate-string records, plus inheritance data and Long values. The
 * superclass constructor runs first, so the thread, sampling and agent serializers are already
 * registered before any of these. getInstance lazily builds a single instance through the private
 * constructor. getCachedSerializerHandler hands out a new DumpCachedSerializers for each requested
 * version.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.io.serializer;

import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.serialization.serializer.ClassInheritanceSerializer30;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.InheritanceMapSerializer30;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassFieldRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpDuplicateStringRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileBasedLinkedListEntry;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpRootReferenceRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpWeakRefRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpClassFieldRecordSerializer35;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpClassRecordSerializer30;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpClassRecordSerializer31;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpClassRecordSerializer35;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpDuplicateStringRecordSerializer35;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpFieldValueRecordSerializer35;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpFileBasedLinkedListEntrySerializer30;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpIndexSerializer30;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpIndexSerializer301;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpLongSerializer35;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpMainRecordSerializer30;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpMainRecordSerializer31;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpMainRecordSerializer35;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpObjectRecordSerializer30;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpObjectRecordSerializer301;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpObjectRecordSerializer31;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpObjectRecordSerializer35;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpRootReferenceRecordSerializer35;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpWeakRefRecordSerializer301;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpWeakRefRecordSerializer31;
import com.dynatrace.diagnostics.server.interfaces.memory.io.serializer.MemoryDumpWeakRefRecordSerializer35;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Binds both type parameters to the base interfaces, so every serializer registered below is built
 * with DumpEmitterInterface and DumpResolverInterface.
 */
public class MemoryDumpSerializationFactory extends DumpSerializationFactory<DumpEmitterInterface, DumpResolverInterface> {
    /**
     * Separate from the superclass's static instance field; this one holds only the memory dump
     * factory.
     */
    private static MemoryDumpSerializationFactory instance;

    /**
     * Private, so getInstance is the only way to obtain one. Several record classes get a
     * serializer at more than one version. For example, MemoryDumpObjectRecord has four (3.0.0,
     * 3.0.1, 3.1.0 and 3.5.0), while MemoryDumpWeakRefRecord has none before 3.0.1.
     */
    private MemoryDumpSerializationFactory() {
		// 3.0.0
    	registerSerializer(new DumpMainRecordSerializer30<DumpEmitterInterface, DumpResolverInterface>(null), DumpMainRecord.class, DumpMainRecord.class, Version.version_3_0_0_release);
    	// MemoryDumpMainRecord gets three serializers in this constructor: at 3.0.0 here, then at
    	// 3.1.0 and 3.5.0 further down.
    	registerSerializer(new MemoryDumpMainRecordSerializer30<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpMainRecord.class, MemoryDumpMainRecord.class, Version.version_3_0_0_release);
    	registerSerializer(new MemoryDumpClassRecordSerializer30<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpClassRecord.class, MemoryDumpClassRecord.class, Version.version_3_0_0_release);
    	registerSerializer(new MemoryDumpObjectRecordSerializer30<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpObjectRecord.class, MemoryDumpObjectRecord.class, Version.version_3_0_0_release);
    	registerSerializer(new MemoryDumpIndexSerializer30<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpFileIndexRecord.class, MemoryDumpFileIndexRecord.class, Version.version_3_0_0_release);
    	// InheritanceMap and ClassInheritance have serializers registered only at 3.0.0.
    	registerSerializer(new InheritanceMapSerializer30<DumpEmitterInterface, DumpResolverInterface>(null), InheritanceMap.class, InheritanceMap.class, Version.version_3_0_0_release);
    	registerSerializer(new ClassInheritanceSerializer30<DumpEmitterInterface, DumpResolverInterface>(null), ClassInheritance.class, ClassInheritance.class, Version.version_3_0_0_release);
    	registerSerializer(new MemoryDumpFileBasedLinkedListEntrySerializer30<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpFileBasedLinkedListEntry.class, MemoryDumpFileBasedLinkedListEntry.class, Version.version_3_0_0_release);
    	
    	// 3.0.1
    	registerSerializer(new MemoryDumpObjectRecordSerializer301<MemoryDumpObjectRecord, DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpObjectRecord.class, MemoryDumpObjectRecord.class, Version.version_3_0_1_release);
    	registerSerializer(new MemoryDumpWeakRefRecordSerializer301<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpWeakRefRecord.class, MemoryDumpWeakRefRecord.class, Version.version_3_0_1_release);
    	// MemoryDumpFileIndexRecord gets its second and last serializer here at 3.0.1, with none
    	// at 3.1.0 or 3.5.0.
    	registerSerializer(new MemoryDumpIndexSerializer301<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpFileIndexRecord.class, MemoryDumpFileIndexRecord.class, Version.version_3_0_1_release);
    	
    	// 3.1.0
    	registerSerializer(new MemoryDumpObjectRecordSerializer31<MemoryDumpObjectRecord, DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpObjectRecord.class, MemoryDumpObjectRecord.class, Version.version_3_1_0_release);
    	registerSerializer(new MemoryDumpClassRecordSerializer31<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpClassRecord.class, MemoryDumpClassRecord.class, Version.version_3_1_0_release);
    	registerSerializer(new MemoryDumpMainRecordSerializer31<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpMainRecord.class, MemoryDumpMainRecord.class, Version.version_3_1_0_release);
    	registerSerializer(new MemoryDumpWeakRefRecordSerializer31<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpWeakRefRecord.class, MemoryDumpWeakRefRecord.class, Version.version_3_1_0_release);
    	
    	// 3.5.0
    	registerSerializer(new MemoryDumpMainRecordSerializer35<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpMainRecord.class, MemoryDumpMainRecord.class, Version.version_3_5_0_release);
    	registerSerializer(new MemoryDumpObjectRecordSerializer35<MemoryDumpObjectRecord, DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpObjectRecord.class, MemoryDumpObjectRecord.class, Version.version_3_5_0_release);
    	registerSerializer(new MemoryDumpWeakRefRecordSerializer35<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpWeakRefRecord.class, MemoryDumpWeakRefRecord.class, Version.version_3_5_0_release);
    	registerSerializer(new MemoryDumpClassRecordSerializer35<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpClassRecord.class, MemoryDumpClassRecord.class, Version.version_3_5_0_release);
    	// MemoryDumpClassFieldRecord, MemoryDumpFieldValueRecord, MemoryDumpRootReferenceRecord
    	// and MemoryDumpDuplicateStringRecord are registered only from 3.5.0 on.
    	registerSerializer(new MemoryDumpClassFieldRecordSerializer35<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpClassFieldRecord.class, MemoryDumpClassFieldRecord.class, Version.version_3_5_0_release);
    	// Registers a serializer for plain Long values from 3.5.0 on, with Long.class given as
    	// both classes.
    	registerSerializer(new MemoryDumpLongSerializer35<DumpEmitterInterface, DumpResolverInterface>(null), Long.class, Long.class, Version.version_3_5_0_release); 
    	registerSerializer(new MemoryDumpFieldValueRecordSerializer35<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpFieldValueRecord.class, MemoryDumpFieldValueRecord.class, Version.version_3_5_0_release);
    	registerSerializer(new MemoryDumpRootReferenceRecordSerializer35<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpRootReferenceRecord.class, MemoryDumpRootReferenceRecord.class, Version.version_3_5_0_release);
    	registerSerializer(new MemoryDumpDuplicateStringRecordSerializer35<DumpEmitterInterface, DumpResolverInterface>(null), MemoryDumpDuplicateStringRecord.class, MemoryDumpDuplicateStringRecord.class, Version.version_3_5_0_release);
    }

    /**
     * Locks MemoryDumpSerializationFactory.class rather than the superclass's class object. So
     * this method and DumpSerializationFactory.getInstance can run concurrently, each creating its
     * own instance independently. This static method hides the superclass's getInstance, and its
     * return type binds the emitter and resolver types exactly instead of using wildcards.
     */
    public static synchronized CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> getInstance() {
        if (instance == null) {
            instance = new MemoryDumpSerializationFactory();
        }
        return instance;
    }

	/**
	 * Works like the anonymous subclass in DumpSerializationFactory: each call builds a new
	 * DumpCachedSerializers from this factory and the given version. The factory passed in also
	 * holds the memory dump registrations.
	 */
	@Override
	public AbstractCachedSerializers<DumpEmitterInterface, DumpResolverInterface> getCachedSerializerHandler(final Version version) {
		return new DumpCachedSerializers<DumpEmitterInterface, DumpResolverInterface>(this, version);
	}
}
