package com.dynatrace.diagnostics.core.serialization.interfaces;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;

/**
 * Reads strings written by a {@link StringEmitterInterface}: {@link #resolveString} what
 * emitString wrote, {@link #resolveStringDirect} what emitStringDirect wrote.
 */
public interface StringResolverInterface extends ResolverInterface {

	String resolveString(DataInputInterface input) throws IOException;

	String resolveStringDirect(DataInputInterface input) throws IOException;
}
