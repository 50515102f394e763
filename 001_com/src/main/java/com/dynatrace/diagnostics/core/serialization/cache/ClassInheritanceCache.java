package com.dynatrace.diagnostics.core.serialization.cache;

import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;

/**
 * The classes of an inheritance map a stream writes only once (by class name and technology
 * type); a class read for the first time is filled in place, so classes that refer to each
 * other are read back as one object each.
 */
public class ClassInheritanceCache extends DefaultSerializationCache<ClassInheritance> {

	public ClassInheritanceCache(ReferenceType referenceType) {
		super(referenceType, CacheType.EQUALITY);
	}

	@Override
	public CacheElementType getCacheType() {
		return CacheElementType.ClassInheritanceCache;
	}

	@Override
	public ClassInheritance createNewEntry() {
		return new ClassInheritance();
	}
}
