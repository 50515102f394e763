package com.dynatrace.diagnostics.sdk.ui.actions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Collection;

import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;

/**
 * Writes collections of objects to a stream and reads them back (e.g. for the clipboard or drag
 * and drop); the accessors write and read the single objects.
 */
public interface SerializerService<E extends EmitterInterface, R extends ResolverInterface> {

	/** @return whether all objects were written */
	<T> boolean serialize(Collection<? extends T> objects, EmitterAccessor<E, T> accessor, DataOutputStream dos);

	/** @return the objects read, or null if they could not be read */
	<T> Collection<? extends T> deserialize(ResolverAccessor<R, T> accessor, DataInputStream dis);
}
