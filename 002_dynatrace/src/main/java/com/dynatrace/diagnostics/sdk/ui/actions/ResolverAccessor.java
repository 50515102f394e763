package com.dynatrace.diagnostics.sdk.ui.actions;

import java.io.IOException;

import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

/** Reads back objects of type T, written by an {@link EmitterAccessor}, with a resolver of type R. */
public interface ResolverAccessor<R extends ResolverInterface, T> {

	T resolve(R resolver, DataInputInterface in) throws IOException;
}
