/*
 * Stateless shared instance that copies the input to the output unchanged with IOUtils.copy until
 * the input ends, leaving both streams open for the caller to close.
 */
package com.dynatrace.diagnostics.cmd.migration.converters;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Copies the content unchanged.
 */
public class NullContentConverter implements ContentConverter {

	private static final NullContentConverter INSTANCE = new NullContentConverter();

	private NullContentConverter() {
	}

	public static NullContentConverter get() {
		return INSTANCE;
	}

	@Override
	public void convert(InputStream is, OutputStream os) throws Exception {
		IOUtils.copy(is, os);
	}
}
