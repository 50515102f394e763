/*
 * Lets both statistics variants report their figures to a Logger.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import java.util.logging.Logger;

public interface MemoryDumpWriterStatisticsInterface {

	public void log(Logger log, byte dumpType);

}
