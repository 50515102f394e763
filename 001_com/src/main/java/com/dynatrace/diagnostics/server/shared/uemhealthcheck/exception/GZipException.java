package com.dynatrace.diagnostics.server.shared.uemhealthcheck.exception;

/**
 * Exception that is thrown when GZip content cannot be decompressed
 * 
 */
public class GZipException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private byte[] bytes = null;

	public GZipException(String message) {
		super(message);
	}
	
	/**
	 * Keeps the data that failed; getBytes returns null after the one-argument constructor.
	 */
	public GZipException(String message, byte[] bytes) {
		this(message);
		this.bytes = bytes;
	}
	
	public byte[] getBytes() {
		return this.bytes;
	}
}
