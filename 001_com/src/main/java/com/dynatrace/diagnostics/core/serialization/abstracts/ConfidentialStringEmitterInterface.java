package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Writes strings that may hold confidential data. The type tells which kind of confidential data
 * the string holds, so the writer can apply the data privacy settings of that kind.
 */
public interface ConfidentialStringEmitterInterface {

	void emitConfidentialString(DataOutputInterface output, String value, ConfidentialStringType type) throws IOException;

	/** An SQL statement or SQL related string; the types name every kind of data it may hold. */
	void emitConfidentialSQLString(DataOutputInterface output, String value, ConfidentialStringType... types) throws IOException;

	void emitConfidentialStringArray(DataOutputInterface output, String[] values, ConfidentialStringType type) throws IOException;
}
