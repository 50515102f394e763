/*
 * Closeable handle on a temporary file or directory obtained from a TemporaryFileManager, with an
 * explicit delete besides close.
 */
package com.dynatrace.diagnostics.sdk.file;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public interface TempFile extends Closeable {
	File getTempFile();

	TemporaryFileManager getTempFileManager();

	@Override
	void close() throws IOException;

	void delete() throws IOException;
}
