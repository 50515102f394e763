package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Base class of the memory dump results. Subclasses add their own code ranges, 50 to 56 and 100 to
 * 105.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class MemoryDumpAnalysisResult {

	/** operation was successful */
	public static final int CODE_SUCCESS = 0;
	/** general error, probably an unexpected event */
	public static final int CODE_ERROR_UNKNOWN = 1;
	public static final int CODE_ERROR_NOT_ENOUGH_MEMORY = 2;
	public static final int CODE_CANCELED = 3;
	public static final int CODE_ERROR_INVALID_DUMPTYPE = 4;
	public static final int CODE_DUMP_NOT_FOUND = 5;
	public static final int CODE_INVLAID_PARAMETER = 6;
	public static final int CODE_DOMINATORS_NOT_CALCULATED = 7;

	public static final int CODE_SESSION_NOT_FOUND = 8;

	public static final int CODE_UNSUPPORTED_VERSION = 9;
	/** the feature involved is disabled by the license */
	public static final int CODE_DISABLED_BY_LICENSE = 10;
	/** there is no more free disk space */
	public static final int CODE_OUT_OF_DISKSPACE = 11;

	/**
	 * Defaults to success, so a result counts as successful until an error code is set.
	 */
	private int errorCode = CODE_SUCCESS;
	private String errorMessage = null;

	public MemoryDumpAnalysisResult() {
		this.errorCode = CODE_SUCCESS;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/** Tells if the operation was successful, i.e. the error code is {@link #CODE_SUCCESS}. */
	public boolean isWasSuccessful() {
		// Looks only at the code. A message set without a code still counts as success.
		return errorCode == CODE_SUCCESS;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return this.errorCode;
	}
}
