package com.dynatrace.diagnostics.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarOutputStream;
import org.apache.commons.compress.java.util.jar.Pack200;

/**
 * 
 * Unpacks the files. This class sets the "PACK_DEFAULT_TIMEZONE" property to {@link Boolean#TRUE}. <br>
 *
 */
public class Pack200Archivist {

	private static final String PACK_DEFAULT_TIMEZONE = "com.sun.java.util.jar.pack.default.timezone";

	/**
	 * Constructor for the class.
	 */
	public Pack200Archivist() {
		// no members needed
	}

	/**
	 * Unpacks a file and writes it to the final destination.
	 *
	 * @param inStream
	 *            the inputStream of the packed file
	 * @param outStream
	 *            the outputStream of the final destination to write to.
	 * @throws IOException
	 *             if an error occurs while writing to the final file.
	 */
	public void unpack(InputStream inStream, JarOutputStream outStream) throws IOException {
		Pack200.Unpacker unpacker = Pack200.newUnpacker();
		// The unpacker's property map holds strings, hence "true" rather than the Boolean.
		unpacker.properties().put(PACK_DEFAULT_TIMEZONE, Boolean.TRUE.toString());
		// By the Pack200 contract this closes inStream but leaves outStream open for the caller to
		// finish.
		unpacker.unpack(inStream, outStream);
	}

}
