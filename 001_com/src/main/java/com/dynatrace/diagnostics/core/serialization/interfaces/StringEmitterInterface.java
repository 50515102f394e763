package com.dynatrace.diagnostics.core.serialization.interfaces;

import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Writes strings. {@link #emitString} may write a reference to a string written before, while
 * {@link #emitStringDirect} always writes the characters themselves.
 */
public interface StringEmitterInterface extends EmitterInterface {

	void emitString(DataOutputInterface output, String value) throws IOException;

	void emitStringDirect(DataOutputInterface output, String value) throws IOException;
}
