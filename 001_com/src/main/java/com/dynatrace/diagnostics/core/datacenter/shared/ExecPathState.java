/*
 * Packs the status of an execution path into the bits of a short and offers static helpers to set,
 * clear, test and describe those bits. Every setter is a pure function: it takes the current short
 * and returns a new one with one bit forced on or off, so callers must store the result. Most
 * testers look at a single bit, but isCompleted and isProcessing look at several bits together.
 * stringForState builds a comma-separated text from the testers: the lifecycle states exclude each
 * other, and the other flags are added independently.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import java.io.Serializable;

/**
 * Represents a status descriptor of an execution path. Stores data in a 16bit integer the following way:
 * bit 0	0x1	completedStandard
 * bit 1	0x2	truncated
 * bit 2	0x4	violated
 * bit 3	0x8	processing
 * bit 4	0x10	incomplete
 * bit 5	0x20	completedTimeout 
 * bit 6	0x40	corrupted
 * bit 7    0x80 inactive
 * bit 8    0x100 returned by exception
 * bit 9    0x200 error failing transaction
 * bit 10   0x400 error detected
 * bit 11   0x800 force async
 * bit 12   0x1000 error failing UEM action
 * bit 13   0x2000 error on level 0 node
 *
 *  Particular states are always defined by either zero or non-zero bits. A non-zero value means flag set.
 */
public class ExecPathState implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each flag is a single distinct bit, and only bits 0 to 13 are used, so every flag fits in a
	 * positive short and the "> 0" tests below never depend on the sign bit.
	 */
	private static final short completedStandardFlag = 0x1;
	private static final short truncatedFlag = 0x2;
	private static final short violatedFlag = 0x4;
	private static final short processingFlag = 0x8;
	private static final short incompleteFlag = 0x10;
	private static final short completedTimeoutFlag = 0x20;
	private static final short corruptedFlag = 0x40;
	private static final short inactiveFlag = 0x80;
	private static final short returnedByExceptionFlag =  0x100;
	
	private static final short errorFailingTransactionFlag = 0x200;
	private static final short errorDetectedFlag =  0x400;
	
	private static final short forceAsyncFlag =  0x800;
	
	private static final short errorFailingUemActionFlag =  0x1000;
	private static final short errorOnLevel0NodeFlag =  0x2000;
		
	/**
	 * Groups the processing bit with the bits that end processing, so isProcessing can require
	 * processing to be set and the other three to be clear in one comparison.
	 */
	private static final short processingMask = processingFlag | incompleteFlag | completedTimeoutFlag | completedStandardFlag;
	/**
	 * Either completion bit counts as completed.
	 */
	private static final short completedMask = completedTimeoutFlag | completedStandardFlag;

	/**
	 * Setting ORs the flag in and clearing ANDs with the inverted flag; the int result is cast
	 * back to short, leaving every other bit unchanged. Example: 0x46 with true gives 0x146, and
	 * 0x146 with false gives 0x46 again.
	 */
	public static short setReturnedByException(short state, boolean value) {
		return value ?  (short)(state | returnedByExceptionFlag) : (short)(state & ~returnedByExceptionFlag);
	}
	
	public static short setInactive(short state, boolean value) {
		return value ?  (short)(state | inactiveFlag) : (short)(state & ~inactiveFlag);
	}
	
	public static short setCompletedStandard(short state, boolean value) {
		return value ? (short)(state | completedStandardFlag) : (short)(state & ~completedStandardFlag);
	}

	public static short setViolated(short state, boolean value) {
		return value ? (short)(state | violatedFlag) : (short)(state & ~violatedFlag);
	}

	public static short setTruncated(short state, boolean value) {
		return value ? (short)(state | truncatedFlag) : (short)(state & ~truncatedFlag);
	}

	public static short setCompletedTimeout(short state, boolean value) {
		return value ? (short)(state | completedTimeoutFlag) : (short)(state & ~completedTimeoutFlag);
	}

	public static short setProcessing(short state, boolean value) {
		return value ? (short)(state | processingFlag) : (short)(state & ~processingFlag);
	}

	public static short setCorrupted(short state, boolean value) {
		return value ? (short)(state | corruptedFlag) : (short)(state & ~corruptedFlag);
	}

	public static short setIncomplete(short state, boolean value) {
		return value ? (short)(state | incompleteFlag) : (short)(state & ~incompleteFlag);
	}

	public static short setErrorDetected(short state, boolean value) {
		return value ? (short)(state | errorDetectedFlag) : (short)(state & ~errorDetectedFlag);
	}

	public static short setErrorFailingTransactionDetected(short state, boolean value) {
		return value ? (short)(state | errorFailingTransactionFlag) : (short)(state & ~errorFailingTransactionFlag);
	}
	
	public static short setErrorFailingUemActionDetected(short state, boolean value) {
		return value ? (short)(state | errorFailingUemActionFlag) : (short)(state & ~errorFailingUemActionFlag);
	}
	
	public static short setErrorOnLevel0NodeDetected(short state, boolean value) {
		return value ? (short)(state | errorOnLevel0NodeFlag) : (short)(state & ~errorOnLevel0NodeFlag);
	}
	
	public static short setForceAsync(short state, boolean value) {
		return value ? (short)(state | forceAsyncFlag) : (short)(state & ~forceAsyncFlag);
	}
	
	/**
	 * Each single-bit test is true as soon as that bit is set, whatever the other bits hold.
	 */
	public static boolean isReturnedByException(short state) {
		return (state & returnedByExceptionFlag) > 0;
	}
	
	public static boolean isInactive(short state) {
		return (state & inactiveFlag) > 0;
	}

	public static  boolean isCompletedTimeout(short state) {
		return (state & completedTimeoutFlag) > 0;
	}

	/**
	 * True if either completion bit is set: 0x1 alone or 0x20 alone both pass.
	 */
	public static  boolean isCompleted(short state) {
		return (state & completedMask) > 0;
	}

	public static  boolean isCompletedStandard(short state) {
		return (state & completedStandardFlag) > 0;
	}

	public static  boolean isViolated(short state) {
		return (state & violatedFlag) > 0;
	}

	public static  boolean isCorrupted(short state) {
		return (state & corruptedFlag) > 0;
	}

	public static  boolean isTruncated(short state) {
		return (state & truncatedFlag) > 0;
	}

	public static  boolean isErrorDetected(short state) {
		return (state & errorDetectedFlag) > 0;
	}

	public static  boolean isErrorFailingTransactionDetected(short state) {
		return (state & errorFailingTransactionFlag) > 0;
	}

	public static  boolean isErrorFailingUEMActionDetected(short state) {
		return (state & errorFailingUemActionFlag) > 0;
	}

	public static  boolean isErrorOnLevel0NodeDetected(short state) {
		return (state & errorOnLevel0NodeFlag) > 0;
	}
	
	public static  boolean isForceAsync(short state) {
		return (state & forceAsyncFlag) > 0;
	}
	
	/*
	 * processing only if the processing flag is set and none of the
	 * completed or incomplete flags is set
	 */
	public static  boolean isProcessing(short state) {
		// Example: 0x8 gives true, and 0x9 masks to 0x9 and gives false. 0xC masks to 0x8 and
		// still gives true, because the violated bit lies outside the mask.
		return (state & processingMask) == processingFlag;
	}

	public static  boolean isIncomplete(short state) {
		return (state & incompleteFlag) > 0;
	}
	
	/**
	 * returns a string representation of the given state. in special cases the string will be empty
	 */
	public static  String stringForState(short state) {
		StringBuilder content= new StringBuilder();
		
		// Only the first matching lifecycle state is written, in the order processing, complete,
		// complete by timeout, incomplete. So 0x11 renders as "complete" alone, without
		// "incomplete".
		if (isProcessing(state)) {
			appendStateDescription(content, "processing");
		}
		else if (isCompletedStandard(state)) {
			appendStateDescription(content, "complete");
		}
		else if (isCompletedTimeout(state)) {
			appendStateDescription(content, "complete by timeout");
		}
		else if (isIncomplete(state)) {
			appendStateDescription(content, "incomplete");
		}

		// The remaining flags are independent and appended in a fixed order; 0x46 gives
		// "corrupted, truncated, violated".
		if (isCorrupted(state)) {
			appendStateDescription(content, "corrupted");
		}

		if (isTruncated(state)) {
			appendStateDescription(content, "truncated");
		}

		if (isViolated(state)) {
			appendStateDescription(content, "violated");
		}

		if (isReturnedByException(state)) {
			appendStateDescription(content, "exception thrown");
		}
	
		if (isErrorDetected(state)) {
			appendStateDescription(content, "error detected");
		}
	
		if (isErrorFailingTransactionDetected(state)) {
			appendStateDescription(content, "error failing transaction detected");
		}
	
		if (isErrorFailingUEMActionDetected(state)) {
			appendStateDescription(content, "error failing action detected");
		}
	
		if (isErrorOnLevel0NodeDetected(state)) {
			appendStateDescription(content, "error on first node detected");
		}

		if (isForceAsync(state)) {
			appendStateDescription(content, "is force async");
		}

		// The result is empty when no described bit is set, for example for 0 or for the inactive
		// bit alone, which has no text.
		return content.toString();
	}

	private static void appendStateDescription(StringBuilder builder, String state){
		// The separator is written only before the second and later entries, so there is never a
		// leading or trailing comma.
		if(builder.length() != 0){
			builder.append(", ");
		}
		builder.append(state);
	}
}
