/*
 * Result of a dominator calculation on a memory dump, adding its own error codes and the session
 * info of the dump. Its codes run from 100 to 105, apart from the base codes 0 to 11 and the
 * post-processing codes 50 to 56, so a single error code field can hold any of them.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Describes the result of a dominator calculation.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DominatorCalculationResult extends MemoryDumpAnalysisResult {
	
	/**
	 * Error codes for the dominator step; they go into the inherited error code field, so
	 * isWasSuccessful returns false for each of them.
	 */
	public static final int CODE_ERROR_ALREADY_RUNNING = 100;
	public static final int CODE_ERROR_NO_ROOTS = 101;
	public static final int CODE_ERROR_RAW_STATE = 102;
	public static final int CODE_COMMUNICATION_ERROR = 103;
	public static final int CODE_ERROR_WHILE_DOMINATOR = 104;
	public static final int CODE_ERROR_NO_OBJECTS = 105;
	
	/**
	 * Stays null until a caller sets it, also on a successful result.
	 */
	private MemoryDumpSessionInfo dumpSessionInfo = null;
	
	/**
	 * Creates a new empty instance of this results class. 
	 */
	public DominatorCalculationResult() {
		this.setErrorCode(DominatorCalculationResult.CODE_SUCCESS);
	}
	
	public MemoryDumpSessionInfo getDumpSessionInfo() {
		return dumpSessionInfo;
	}

	public void setDumpSessionInfo(MemoryDumpSessionInfo dumpSessionInfo) {
		this.dumpSessionInfo = dumpSessionInfo;
	}
}
