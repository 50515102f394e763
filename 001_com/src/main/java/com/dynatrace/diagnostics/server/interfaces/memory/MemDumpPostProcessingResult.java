/*
 * Result of memory dump post-processing that adds its own error codes and separate error codes and
 * messages for the optimize and dominator steps, plus the dump's session info. isWasSuccessful
 * folds all three codes together, so success needs the base code and both step codes to be zero.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemDumpPostProcessingResult extends	//
		MemoryDumpAnalysisResult {
	/**
	 * Post-processing codes 50 to 56, kept apart from the base codes 0 to 11 and the dominator
	 * codes 100 to 105.
	 */
	public final static int CODE_CANT_CONNECT_OOP_ANALYZER = 50;
	
	public static final int CODE_SESSION_TO_OOP_ANALYZER_CLOSED = 51;
	public static final int CODE_ALREADY_PROCESSING = 52;

	public static final int CODE_ILLEGAL_STATE = 53; // something wrong with the state

	public static final int CODE_ANALYSIS_SERVER_OUT_OF_DATE = 54;

	public static final int CODE_ERROR_WHILE_RECEIVING_RESULT = 55;

	public static final int CODE_ERROR_OUT_OF_DISKSAPCE_FOR_RESULT = 56;

	/**
	 * Zero means the step reported no error; isWasSuccessful checks for that value.
	 */
	private int optimizeErrorCode = 0;
	private String optimizeErrorMessage = null;

	private int dominatorErrorCode = 0;
	private String dominatorErrorMessage = null;

	private MemoryDumpSessionInfo sessionInfo;

	public MemoryDumpSessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public void setSessionInfo(MemoryDumpSessionInfo sessionInfo) {
		this.sessionInfo = sessionInfo;
	}

	public void setOptimizeErrorCode(int optimizeErrorCode) {
		this.optimizeErrorCode = optimizeErrorCode;
	}

	public int getOptimizeErrorCode() {
		return optimizeErrorCode;
	}

	public void setDominatorErrorCode(int dominatorErrorCode) {
		this.dominatorErrorCode = dominatorErrorCode;
	}

	public int getDominatorErrorCode() {
		return dominatorErrorCode;
	}

	public String getOptimizeErrorMessage() {
		return optimizeErrorMessage;
	}

	public void setOptimizeErrorMessage(String optimizeErrorMessage) {
		this.optimizeErrorMessage = optimizeErrorMessage;
	}

	public String getDominatorErrorMessage() {
		return dominatorErrorMessage;
	}

	public void setDominatorErrorMessage(String dominatorErrorMessage) {
		this.dominatorErrorMessage = dominatorErrorMessage;
	}

	@Override
	public boolean isWasSuccessful() {
		// Example: base code CODE_SUCCESS, optimize code 0, dominator code 104 gives false; any
		// non-zero step code fails the whole result.
		return super.isWasSuccessful() && this.optimizeErrorCode == 0 && this.dominatorErrorCode == 0;
	}
}
