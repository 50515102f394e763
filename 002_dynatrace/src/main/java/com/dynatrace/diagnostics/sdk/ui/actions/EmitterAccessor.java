package com.dynatrace.diagnostics.sdk.ui.actions;

import java.io.IOException;

import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

/** Writes objects of type T with an emitter of type E, for a {@link SerializerService}. */
public interface EmitterAccessor<E extends EmitterInterface, T> {

	void emit(E emitter, DataOutputInterface out, T object) throws IOException;
}
