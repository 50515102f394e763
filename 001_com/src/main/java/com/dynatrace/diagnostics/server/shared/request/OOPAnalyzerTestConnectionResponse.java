package com.dynatrace.diagnostics.server.shared.request;

/**
 * Reponse sent to the Dynatrace server after it sent a test connection message.
 * 
 *
 */
public class OOPAnalyzerTestConnectionResponse {

	private int currentQueueLength = 0;

	/** max memory the OOP process is allowed to use in [bytes] */
	private long maxMemory = 0;

	public OOPAnalyzerTestConnectionResponse(int currentQueueLength, long maxMemory) {
		super();
		this.currentQueueLength = currentQueueLength;
		this.maxMemory = maxMemory;
	}

	public int getCurrentQueueLength() {
		return currentQueueLength;
	}

	/**
	 * Returns maxMemory in bytes. Callers must use the method name exactly as it is spelled here.
	 */
	public long getMaxMemroy() {
		return maxMemory;
	}

}
