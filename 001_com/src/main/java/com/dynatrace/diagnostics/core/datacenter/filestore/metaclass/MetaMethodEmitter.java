package com.dynatrace.diagnostics.core.datacenter.filestore.metaclass;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.ConstantEmitterInterface;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;

import java.io.IOException;

/**
 * Writes a method as its class, which the class pool of the session holds once, and the index of
 * the method among the methods of the class.
 */
public class MetaMethodEmitter implements ConstantEmitterInterface<MetaMethod, MethodRef> {

	private final PrimitiveEmitterInterface emitter;

	private boolean closed;

	public MetaMethodEmitter(PrimitiveEmitterInterface emitter) {
		this.emitter = emitter;
	}

	/**
	 * @return the reference of the method; null for null
	 * @throws IOException if the method is not one of the methods of its class
	 */
	@Override
	public MethodRef emit(MetaMethod method) throws IOException {
		if (method == null) {
			return null;
		}
		MetaClass metaClass = method.getMetaClass();
		MetaMethod[] methods = metaClass.getMethods();
		int index = -1;
		for (int i = 0; methods != null && i < methods.length; i++) {
			if (methods[i] == method) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			throw new IOException("method " + method + " is not a method of its class " + metaClass.getName());
		}
		Long classReference = emitter.emitClass(metaClass);
		return new MethodRef(classReference.longValue(), index);
	}

	/** The classes are written by the session's class pool. */
	@Override
	public void flush() {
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
