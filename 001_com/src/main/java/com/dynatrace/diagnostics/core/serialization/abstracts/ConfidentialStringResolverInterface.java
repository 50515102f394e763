/*
 * Reads confidential strings back without a type argument, because the kind of data is only named
 * when the string is written.
 */
package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;

/**
 * Reads what {@link ConfidentialStringEmitterInterface} wrote.
 */
public interface ConfidentialStringResolverInterface {

	String resolveConfidentialString(DataInputInterface input) throws IOException;

	/**
	 * Returns one string, although the emit form took several types.
	 */
	String resolveConfidentialSQLString(DataInputInterface input) throws IOException;

	String[] resolveConfidentialStringArray(DataInputInterface input) throws IOException;
}
