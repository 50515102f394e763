/*
 * Resolves a MethodRef back to a method: the class comes from the session's class pool and the
 * method is picked by its index in that class's methods array.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.metaclass;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantResolverInterface;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;

import java.io.IOException;

/**
 * Reads back the methods a {@link MetaMethodEmitter} wrote: the class from the class pool, the
 * method by its index there.
 */
public class MetaMethodResolver implements ConstantResolverInterface<MetaMethod, MethodRef> {

	private final PrimitiveResolverInterface resolver;

	private boolean closed;

	public MetaMethodResolver(PrimitiveResolverInterface resolver) {
		this.resolver = resolver;
	}

	@Override
	public MetaMethod resolve(MethodRef reference) throws IOException {
		if (reference == null) {
			return null;
		}
		// A class the pool can't supply gives null rather than an error.
		MetaClass metaClass = resolver.resolveClass(MetaClass.class, Long.valueOf(reference.getClassReference()));
		if (metaClass == null) {
			return null;
		}
		MetaMethod[] methods = metaClass.getMethods();
		// An index outside the array, or a class without methods, means the reference doesn't fit
		// the stored class, so it fails with IOException instead of an array index error.
		if (methods == null || reference.getMethodIndex() < 0 || reference.getMethodIndex() >= methods.length) {
			throw new IOException("no method " + reference.getMethodIndex() + " in class " + metaClass.getName());
		}
		return methods[reference.getMethodIndex()];
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}
}
