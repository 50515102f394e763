package com.dynatrace.diagnostics.cmd.migration.converters;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the content of a migrated file into the target, changed as the converter needs. Neither
 * stream is closed here.
 */
public interface ContentConverter {

	void convert(InputStream is, OutputStream os) throws Exception;
}
