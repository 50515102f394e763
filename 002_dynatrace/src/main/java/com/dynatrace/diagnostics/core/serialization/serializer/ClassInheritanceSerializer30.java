/*
 * Writes a class inheritance node as a flags byte, the class name, the superclass when there is
 * one, and then a byte count followed by the interfaces. Superclass and interface entries go
 * through emitClassInheritance and resolveClassInheritance, so nested entries are handled by the
 * emitter and resolver. The two-argument deserialize creates a ClassInheritance and fills it
 * through the three-argument overload, which also accepts an existing instance.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultLogicalOffsetSerializer;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.logging.Logger;

public class ClassInheritanceSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultLogicalOffsetSerializer<ClassInheritance, EmitterType, ResolverType> {
	public ClassInheritanceSerializer30(Version emulatedVersion) {
		super(emulatedVersion);
	}
	
	static Logger logger = Logger.getLogger(ClassInheritanceSerializer30.class.getName()); //$NON-NLS-1$
	
	/**
	 * These are flag positions passed to the inherited setFlag and isFlagSet, and all four share
	 * the single flags byte.
	 */
	private static final byte FLAG_INTERFACE = 0;
	private static final byte FLAG_SUPER_CLASS = 1;
	private static final byte FLAG_ABSTRACT = 2;
	private static final byte FLAG_HAS_SUPER = 3;
	
	@Override
	public void deserialize(ClassInheritance ci, DataInputInterface in, ResolverType resolver) throws IOException {
		byte flags = in.readByte();
		// The boolean setSuperClass here is a different overload from the one taking a
		// ClassInheritance further down.
		ci.setInterface(isFlagSet(flags, FLAG_INTERFACE));
		ci.setSuperClass(isFlagSet(flags, FLAG_SUPER_CLASS));
		ci.setAbstract(isFlagSet(flags, FLAG_ABSTRACT));
		
		// The key is set from the interned class name, which serialize writes from getClassName.
		ci.setKey(resolver.resolveString(in).intern(), (byte)-1);
		
		// super class
		if (isFlagSet(flags, FLAG_HAS_SUPER)) {
			// The flag tells the reader whether a superclass entry follows, because serialize
			// writes none when getSuperClass is null.
			ci.setSuperClass(resolver.resolveClassInheritance(in));
		}

		// interfaces
		byte interfaceCount = in.readByte();
		// The count is a single signed byte, so the reader expects at most 127 entries.
		ClassInheritance[] interfaces = new ClassInheritance[interfaceCount];
		
		for (byte i = 0; i < interfaceCount; ++i) {
			interfaces[i] = resolver.resolveClassInheritance(in);
		}
		
		ci.setInterfaces(interfaces);
	}
	
	@Override
	public ClassInheritance deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		ClassInheritance ci = new ClassInheritance();
		deserialize(ci, in, resolver);
		return ci;
	}
	
	@Override
	public void serialize(ClassInheritance ci, DataOutputInterface out, EmitterType writer) throws IOException {
		byte flags = 0;
		if (ci.isInterface()) flags = setFlag(flags, FLAG_INTERFACE);
		if (ci.isSuperClass()) flags = setFlag(flags, FLAG_SUPER_CLASS);
		if (ci.isAbstract()) flags = setFlag(flags, FLAG_ABSTRACT);
		// HAS_SUPER has to be set exactly when the superclass entry below is written; otherwise
		// the reader would misread the interface count that follows.
		if (ci.getSuperClass() != null) flags = setFlag(flags, FLAG_HAS_SUPER);
		
		out.writeByte(flags);
		writer.emitString(out, ci.getClassName());
		
		// super class
		if (ci.getSuperClass() != null) {
			writer.emitClassInheritance(out, ci.getSuperClass());
		}

		// interfaces
		ClassInheritance[] interfaces = ci.getInterfaces();
		if (interfaces == null) {
			// A null interface array is written as count 0 and reads back as an empty array.
			out.writeByte((byte) 0);
		} else {
			// data format is limited to 127 interfaces
			final byte SIZE = (byte) Math.min(interfaces.length, 127);
			
			out.writeByte(SIZE);

			for (byte i = 0; i < SIZE; ++i) {
				writer.emitClassInheritance(out, interfaces[i]);
			}
			
			// For example, 130 interfaces give a SIZE of 127, so 127 entries are written and the
			// warning reports 130 interfaces with only the first 127 written.
			if(SIZE != interfaces.length) {
				logger.warning("The class '" + ci.getClassName() + "' implements " + interfaces.length + " interfaces. Only the first " + SIZE + " interfaces will be written!"); //$NON-NLS-1$
			}
		}
	}

	@Override
	public DefaultSerializer<ClassInheritance, EmitterType, ResolverType> newInstance(Version emulatedVersion) {
		return new ClassInheritanceSerializer30<EmitterType, ResolverType>(emulatedVersion);
	}
}
