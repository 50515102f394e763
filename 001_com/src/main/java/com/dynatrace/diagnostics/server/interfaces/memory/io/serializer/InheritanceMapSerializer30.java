/*
 * Writes an InheritanceMap as an int count followed by each ClassInheritance through the emitter.
 * It reads the map back by resolving that many entries into a new map. The class extends
 * DefaultLogicalOffsetSerializer with the emulated version passed to the constructor. newInstance
 * gives a new serializer of this same class for another version.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;

/**
 * The inheritance map of a memory dump (its IMap file): the number of classes, then each class
 * through the emitter's class inheritance records, so a super class or interface already written
 * is referred to by its reference.
 */
public class InheritanceMapSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultLogicalOffsetSerializer<InheritanceMap, EmitterType, ResolverType> {

	public InheritanceMapSerializer30(Version emulatedVersion) {
		super(emulatedVersion);
	}

	@Override
	public DefaultSerializer<InheritanceMap, EmitterType, ResolverType> newInstance(Version emulatedVersion) {
		// Creates a new instance rather than reusing this one, so each emulated version gets its
		// own serializer.
		return new InheritanceMapSerializer30<EmitterType, ResolverType>(emulatedVersion);
	}

	@Override
	public void serialize(InheritanceMap map, DataOutputInterface out, EmitterType emitter) throws IOException {
		Collection<ClassInheritance> classes = map.getClassInheritances();
		// The count comes before the entries so deserialize knows how many to resolve; a map of
		// three classes writes 3, then three class inheritance records.
		out.writeInt(classes.size());
		for (ClassInheritance ci : classes) {
			emitter.emitClassInheritance(out, ci);
		}
	}

	@Override
	public InheritanceMap deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		InheritanceMap map = new InheritanceMap();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			// Entries are resolved in the order they were written, so a reference to an earlier
			// class finds an entry already read; a count of zero yields an empty map.
			map.add(resolver.resolveClassInheritance(in));
		}
		return map;
	}
}
