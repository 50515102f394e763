package com.dynatrace.diagnostics.communication.http.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * Compresses POST data using the GZIP algorithm, if the POST data is larger
 * than the specified compressionThreshold.
 * 
 */
class GZIPCompressedRequestEntity implements RequestEntity {
	
	/** The minimum UNZIPPED size to use compression. */
	private static final int compressionThreshold = 1024;

	/** The content of this RequestEntity in GZIPped format. */
	private byte[] zippedBytes;
	
	/** The parameters to compress. */
	private NameValuePair[] parameters;
	
	/**
	 * Creates a {@link GZIPCompressedRequestEntity}. There is no check
	 * performed, if the parameter is null or if it's compressing to GZIP is
	 * useful.
	 * 
	 * @param parameters The {@link NameValuePair} parameters to compress.
	 */
	GZIPCompressedRequestEntity(NameValuePair[] parameters) {
		super();
		this.parameters = parameters;
	}

	/**
	 * Returns true if the size of the content of this
	 * {@link GZIPCompressedRequestEntity} is greater than the
	 * compressionThreshold.
	 * 
	 * @return True, if compressing to GZIP is useful.
	 */
	public boolean isCompressionUseful() {
		// Each non-null pair counts 2 separator bytes ("=" and "&"), and the final "&" is not
		// written, hence the -1. Example: name 3 bytes and value 1020 bytes give 3 + 1020 + 2 - 1
		// = 1024, which is not above 1024, so the result is false.
		if (parameters != null) {
			int contentLength = 0;
			for (NameValuePair parameter : parameters) {
				if (parameter != null) {
					contentLength += 2;
					contentLength += parameter.getName().getBytes().length;
					contentLength += parameter.getValue().getBytes().length;
				}
			}
			// A null array is never worth compressing.
			return (contentLength - 1 > compressionThreshold);
		}
		return false;
	}

	/**
	 * GZIPs the data using the default compression level on the first call
	 * and saves the compressed bytes for future use.
	 * 
	 * @return The compressed length, 0 if compressing fails.
	 * @see RequestEntity#getContentLength()
	 */
	public long getContentLength() {
		// Compression runs once and its result is cached. Every later call returns the cached
		// compressed length.
		if ((zippedBytes == null)) {
			ByteArrayOutputStream zippedBuffer = new ByteArrayOutputStream(4096);
			try {
				DeflaterOutputStream s = new GZIPOutputStream(zippedBuffer);
				int numParams;
				if (parameters != null) {
					numParams = parameters.length;
					for (NameValuePair parameter : parameters) {
						if (parameter != null) {
							s.write(parameter.getName().getBytes("UTF-8"));
							s.write("=".getBytes());
							s.write(parameter.getValue().getBytes("UTF-8"));
							// "&" goes between pairs only, so the output reads like "a=1&b=2" with
							// no trailing separator.
							if (numParams > 1) {
								numParams--;
								s.write("&".getBytes());
							}
						}
					}
				}
				s.close();
				// The close before this call flushes the GZIP trailer; reading the buffer earlier
				// would give a truncated stream.
				this.zippedBytes = zippedBuffer.toByteArray();
			} catch (IOException e) {
				// clean up when we are not successful
				zippedBytes = null;
				return 0;
			}
		}
		return this.zippedBytes.length;
	}

	/**
	 * Returns the MIME type for plain text.
	 * 
	 * @return "text/plain; charset=UTF-8"
	 */
	public String getContentType() {
        return "text/plain; charset=UTF-8";
	}

	/**
	 * @return true, because GZIP encoding is deterministic for the same input.
	 * @see RequestEntity#isRepeatable()
	 */
	public boolean isRepeatable() {
		return true;
	}

	/**
	 * Writes the calculated compressed content to the specified output
	 * stream. Nothing is written if none was calculated.
	 * 
	 * @param out the output stream to write this entity to.
	 * @throws IOException When writing to the OutputStream gets an error.
	 * @see RequestEntity#writeRequest(OutputStream)
	 */
	public void writeRequest(final OutputStream out) throws IOException {
		// Nothing is written unless getContentLength ran successfully first, because that call
		// fills zippedBytes.
		if (zippedBytes != null) {
			out.write(zippedBytes);
		}
	}
}
