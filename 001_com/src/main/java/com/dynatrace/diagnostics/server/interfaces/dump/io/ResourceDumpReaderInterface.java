/*
 * Read access to one resource-based dump directory: its main record and inheritance map, both of
 * which can throw IOException, plus the folder itself. close lets the reader release what it
 * holds.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.io;

import com.dynatrace.diagnostics.core.inheritance.InheritanceMap;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;

import java.io.File;
import java.io.IOException;

public interface ResourceDumpReaderInterface {

	public DumpMainRecord getMainRecord() throws IOException;

	public InheritanceMap getInheritanceMap() throws IOException;

	public void close();

	public File getDirectory();

}
