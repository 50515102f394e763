/*
 * Declares a single flush operation; it does not extend DataOutputInterface.
 */
package com.dynatrace.diagnostics.util.interfaces;

import java.io.IOException;

public interface FlushableDataOutputInterface {

	void flush() throws IOException;
}
