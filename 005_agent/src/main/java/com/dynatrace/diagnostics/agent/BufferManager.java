package com.dynatrace.diagnostics.agent;

public class BufferManager {
	/**
	 * Request a write memory buffer of given size.
	 * @return buffer
	 */
	public static native long requestBuffer(int size); 
	/**
	 * Commit and release buffer returned by requestBuffer() in previous call.
	 */
	public static native void releaseBuffer(long buffer);
	/**
	 * Revert buffer returned by requestBuffer() in previous call.
	 */
	public static native void revertBuffer(long buffer);
}
