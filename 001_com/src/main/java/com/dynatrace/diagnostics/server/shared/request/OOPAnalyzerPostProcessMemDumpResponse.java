/*
 * Carries the reply to a memory dump post-processing request: one of the CODE_ status values, the
 * session info of the dump, the number of tasks queued ahead of it, and an optional text message.
 * The field default of CODE_UNKNOWN_ERROR is always overwritten by the constructor, so the status
 * is whatever the caller passes in.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;

public class OOPAnalyzerPostProcessMemDumpResponse {

	/**
	 * The codes are plain ints and nothing checks them, so a response can hold a value that
	 * matches none of these three.
	 */
	public final static int CODE_OK_ENQUEUED = 1;
	public final static int CODE_UNKNOWN_ERROR = 2;
	public final static int CODE_COMMUNICATION_ERROR = 3;

	// id of task
	private MemoryDumpSessionInfo memoryDumpSessionInfo;
	// current queue len
	private int numTasksBefore;
	// status code
	private int statusCode = CODE_UNKNOWN_ERROR;
	// status msg
	private String statusMessage = null;

	public OOPAnalyzerPostProcessMemDumpResponse(int statusCode, MemoryDumpSessionInfo memoryDumpSessionInfo,
	                                             int numTasksBefore) {
		this.statusCode = statusCode;
		this.memoryDumpSessionInfo = memoryDumpSessionInfo;
		this.numTasksBefore = numTasksBefore;
	}

	/**
	 * @param statusMessage
	 *            the statusMessage to set
	 */
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	/**
	 * @return the statusMessage
	 */
	public String getStatusMessage() {
		return statusMessage;
	}

	public MemoryDumpSessionInfo getMemoryDumpSessionInfo() {
		return memoryDumpSessionInfo;
	}

	public void setMemoryDumpSessionInfo(MemoryDumpSessionInfo memoryDumpSessionInfo) {
		this.memoryDumpSessionInfo = memoryDumpSessionInfo;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getNumTasksBefore() {
		return numTasksBefore;
	}

	/**
	 * This setter writes the same field that getNumTasksBefore reads, so the queue length and the
	 * number of tasks before are one value under two names.
	 */
	public void setCurrentQueueLength(int numTasksBefore) {
		this.numTasksBefore = numTasksBefore;
	}
}
