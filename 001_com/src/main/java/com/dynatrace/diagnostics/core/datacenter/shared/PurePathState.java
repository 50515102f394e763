/*
 * Static helpers that read and set PurePath capture state flags packed into one int; the class
 * keeps no state of its own. Each setter returns a new value with one bit set or cleared, and each
 * predicate masks the bits it needs. The lifecycle bits are read as a group: the processing and
 * waiting tests also require that no waiting, incomplete or completion bit is set. stringForState
 * builds a readable label from that group plus the violated, corrupted and truncated bits.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import java.io.Serializable;

/**
 * This is just a BIT field combining PurePath capture states
 *
 */
public class PurePathState implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Flags occupy bits 0 to 22, so masked values stay positive and the >0 tests below hold.
	 */
	private static final int	FLAG_PURE_PATH_COMPLETED_STANDARD				= 1<<0;
	/**
	 * The three completion bits are alternatives, and BITMASK_COMPLETE counts any one of them as
	 * completed.
	 */
	private static final int	FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT 			= 1<<1;
	private static final int	FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT 			= 1<<2;
	private static final int	FLAG_PURE_PATH_TRUNCATED						= 1<<3;
	private static final int	FLAG_PURE_PATH_CORRUPTED						= 1<<4;

	/**
	 * Processing, waiting and incomplete join the completion bits to form the lifecycle group that
	 * isPurePathProcessing and isPurePathWaiting test.
	 */
	private static final int	FLAG_PURE_PATH_PROCESSING						= 1<<5;
	private static final int	FLAG_PURE_PATH_WAITING							= 1<<6;
	private static final int	FLAG_PURE_PATH_INCOMPLETE						= 1<<7;
	private static final int	FLAG_PURE_PATH_VIOLATED							= 1<<8;
	
	/**
	 * Defective and corrupted are the two bits that isPurePathValid rejects.
	 */
	private static final int	FLAG_PURE_PATH_DEFECTIVE	= 1<<9;
	private static final int	FLAG_PURE_PATH_SUSPENSION_TIME_DETECTED	= 1<<10;
	private static final int	FLAG_PURE_PATH_UPLINK_STATE_PENDING	= 1<<11;
	private static final int	FLAG_PURE_PATH_HAS_UPLINK	= 1<<12;
	private static final int	FLAG_PURE_PATH_RIA_PATH	= 1<<13;
	private static final int	FLAG_PURE_PATH_RIA_IGNORE	= 1<<14;
	private static final int	FLAG_PURE_PATH_RIA_SPECIAL	= 1<<15;
	private static final int	FLAG_PURE_PATH_CUSTOM_TAGGED	= 1<<16;
	private static final int	FLAG_PURE_PATH_END_USER_PATH	= 1<<17;
	private static final int	FLAG_PURE_PATH_ERROR_DETECTED	= 1<<18;
	private static final int	FLAG_PURE_PATH_ERROR_FAILING_TRANSACTION	= 1<<19;
	private static final int	FLAG_PURE_PATH_ERROR_FAILING_UEM_ACTION	= 1<<20;
	private static final int	FLAG_PURE_PATH_CONTAINS_HIDDEN_NODES	= 1<<21;
	private static final int	FLAG_PURE_PATH_CONTAINS_CLIENT_ERROR	= 1<<22;
	
	/**
	 * Holds processing, waiting, incomplete and all three completion bits: 32 + 64 + 128 + 1 + 2 +
	 * 4 = 231.
	 */
	private static final int  BITMASK_RELEVANT_FOR_PROCESSING 				= FLAG_PURE_PATH_PROCESSING|FLAG_PURE_PATH_WAITING|FLAG_PURE_PATH_INCOMPLETE|FLAG_PURE_PATH_COMPLETED_STANDARD|FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT|FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT;
	/**
	 * The same group without the processing bit, 64 + 128 + 1 + 2 + 4 = 199, so a set processing
	 * bit does not affect the waiting test.
	 */
	private static final int  BITMASK_RELEVANT_FOR_WAITING 					= FLAG_PURE_PATH_WAITING|FLAG_PURE_PATH_INCOMPLETE|FLAG_PURE_PATH_COMPLETED_STANDARD|FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT|FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT;
	
	/**
	 * 1 + 2 + 4 = 7.
	 */
	private static final int	BITMASK_COMPLETE								= FLAG_PURE_PATH_COMPLETED_STANDARD|FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT|FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT;

	/**
	 * Setters take the current value and return the changed one. The int argument is a copy, so
	 * callers must store the result. For example, setPurePathCompletedStandard(8, true) returns 9
	 * and setPurePathCompletedStandard(9, false) returns 8.
	 */
	public static int setPurePathCompletedStandard(int complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_COMPLETED_STANDARD;
		else complete &= ~FLAG_PURE_PATH_COMPLETED_STANDARD;
		return complete;
	}
	
	public static int setPurePathCompletedPingEvent(int complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT;
		else complete &= ~FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT;
		return complete;
	}

	public static int setPurePathCompletedTimeout(int complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT;
		else complete &= ~FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT;
		return complete;
	}
	
	public static int setPurePathTruncated(int complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_TRUNCATED;
		else complete &= ~FLAG_PURE_PATH_TRUNCATED;
		return complete;
	}
	
	public static int setPurePathCorrupted(int complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_CORRUPTED;
		else complete &= ~FLAG_PURE_PATH_CORRUPTED;
		return complete;
	}

	public static int setPurePathViolated(int complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_VIOLATED;
		else complete &= ~FLAG_PURE_PATH_VIOLATED;
		return complete;
	}
	
	/**
	 * Setting processing does not clear the waiting, incomplete or completion bits, so
	 * isPurePathProcessing can still be false afterwards: setPurePathProcessing(1, true) gives 33,
	 * which fails that test.
	 */
	public static int setPurePathProcessing(int proc, boolean b){
		if(b) proc |= FLAG_PURE_PATH_PROCESSING;
		else proc &= ~FLAG_PURE_PATH_PROCESSING;
		return proc;
	}
	
	public static int setPurePathWaiting(int proc, boolean b){
		if(b) proc |= FLAG_PURE_PATH_WAITING;
		else proc &= ~FLAG_PURE_PATH_WAITING;
		return proc;
	}
	
	public static int setPurePathIncomplete(int proc, boolean b){
		if(b) proc |= FLAG_PURE_PATH_INCOMPLETE;
		else proc &= ~FLAG_PURE_PATH_INCOMPLETE;
		return proc;
	}
	
	/**
	 * True when any of the three completion bits is set; for example, 4 & 7 = 4 > 0.
	 */
	public static boolean isPurePathCompleted(int complete){
		return (complete&BITMASK_COMPLETE)>0;
	}

	public static boolean isPurePathCompletedStandard(int complete){
		return (complete&FLAG_PURE_PATH_COMPLETED_STANDARD)>0;
	}
	
	public static boolean isPurePathCompletedPingEvent(int complete){
		return (complete&FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT)>0;
	}
	
	public static boolean isPurePathCompletedTimeout(int complete){
		return (complete&FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT)>0;
	}
	
	public static boolean isPurePathTruncated(int complete){
		return (complete&FLAG_PURE_PATH_TRUNCATED)>0;
	}
	
	public static boolean isPurePathCorrupted(int complete){
		return (complete&FLAG_PURE_PATH_CORRUPTED)>0;
	}

	public static boolean isPurePathViolated(int complete){
		return (complete&FLAG_PURE_PATH_VIOLATED)>0;
	}
	
	/**
	 * Requires an exact match within the group: 32 & 231 = 32 gives true, while 96 (processing
	 * plus waiting) masks to 96 and gives false.
	 */
	public static boolean isPurePathProcessing(int proc){
		return (proc&BITMASK_RELEVANT_FOR_PROCESSING)==FLAG_PURE_PATH_PROCESSING;
	}
	
	/**
	 * Processing lies outside this mask, so 96 & 199 = 64 gives true, while 65 (waiting plus
	 * completed) masks to 65 and gives false.
	 */
	public static boolean isPurePathWaiting(int proc){
		return (proc&BITMASK_RELEVANT_FOR_WAITING)==FLAG_PURE_PATH_WAITING;
	}
	
	/**
	 * Unlike processing and waiting, this test passes on any set incomplete bit, whatever else is
	 * set.
	 */
	public static boolean isPurePathIncomplete(int proc){
		return (proc&FLAG_PURE_PATH_INCOMPLETE)>0;
	}

	public static int setPurePathDefective(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_DEFECTIVE;
		else state &= ~FLAG_PURE_PATH_DEFECTIVE;
		return state;
	}

	public static boolean isPurePathDefective(int state){
		return (state&FLAG_PURE_PATH_DEFECTIVE)>0;
	}

	public static int setPurePathSuspensionTimeDetected(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_SUSPENSION_TIME_DETECTED;
		else state &= ~FLAG_PURE_PATH_SUSPENSION_TIME_DETECTED;
		return state;
	}

	public static boolean isPurePathSuspensionTimeDetected(int state){
		return (state&FLAG_PURE_PATH_SUSPENSION_TIME_DETECTED)>0;
	}

	public static int setUplinkStatePending(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_UPLINK_STATE_PENDING;
		else state &= ~FLAG_PURE_PATH_UPLINK_STATE_PENDING;
		return state;
	}

	/**
	 * Each remaining flag pair repeats the same set and test pattern on its own bit, from uplink
	 * at bit 12 through client error at bit 22.
	 */
	public static int setHasUplink(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_HAS_UPLINK;
		else state &= ~FLAG_PURE_PATH_HAS_UPLINK;
		return state;
	}

	public static boolean hasUplink(int state){
		return (state&FLAG_PURE_PATH_HAS_UPLINK)>0;
	}

	public static int setIsRiaPath(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_RIA_PATH;
		else state &= ~FLAG_PURE_PATH_RIA_PATH;
		return state;
	}

	public static boolean isRiaPath(int state){
		return (state&FLAG_PURE_PATH_RIA_PATH)>0;
	}

	public static int setIsRiaIgnore(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_RIA_IGNORE;
		else state &= ~FLAG_PURE_PATH_RIA_IGNORE;
		return state;
	}

	public static boolean isRiaIgnore(int state){
		return (state&FLAG_PURE_PATH_RIA_IGNORE)>0;
	}

	public static int setIsRiaSpecial(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_RIA_SPECIAL;
		else state &= ~FLAG_PURE_PATH_RIA_SPECIAL;
		return state;
	}

	public static boolean isRiaSpecial(int state){
		return (state&FLAG_PURE_PATH_RIA_SPECIAL)>0;
	}

	public static int setIsCustomTagged(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_CUSTOM_TAGGED;
		else state &= ~FLAG_PURE_PATH_CUSTOM_TAGGED;
		return state;
	}

	public static boolean isCustomTagged(int state){
		return (state&FLAG_PURE_PATH_CUSTOM_TAGGED)>0;
	}

	public static int setEndUserPath(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_END_USER_PATH;
		else state &= ~FLAG_PURE_PATH_END_USER_PATH;
		return state;
	}

	public static boolean isEndUserPath(int state){
		return (state&FLAG_PURE_PATH_END_USER_PATH)>0;
	}

	public static int setPurePathErrorDetected(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_ERROR_DETECTED;
		else state &= ~FLAG_PURE_PATH_ERROR_DETECTED;
		return state;
	}

	public static boolean isPurePathErrorDetected(int state){
		return (state&FLAG_PURE_PATH_ERROR_DETECTED)>0;
	}

	public static int setPurePathErrorFailingTransactionDetected(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_ERROR_FAILING_TRANSACTION;
		else state &= ~FLAG_PURE_PATH_ERROR_FAILING_TRANSACTION;
		return state;
	}

	public static boolean isPurePathErrorFailingTransactionDetected(int state){
		return (state&FLAG_PURE_PATH_ERROR_FAILING_TRANSACTION)>0;
	}

	public static int setPurePathErrorFailingUEMActionDetected(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_ERROR_FAILING_UEM_ACTION;
		else state &= ~FLAG_PURE_PATH_ERROR_FAILING_UEM_ACTION;
		return state;
	}

	public static boolean isPurePathErrorFailingUEMActionDetected(int state){
		return (state&FLAG_PURE_PATH_ERROR_FAILING_UEM_ACTION)>0;
	}

	public static int setPurePathContainsHiddenNodes(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_CONTAINS_HIDDEN_NODES;
		else state &= ~FLAG_PURE_PATH_CONTAINS_HIDDEN_NODES;
		return state;
	}

	public static boolean isPurePathContainsHiddenNodes(int state){
		return (state&FLAG_PURE_PATH_CONTAINS_HIDDEN_NODES)>0;
	}

	public static int setPurePathContainsClientError(int state, boolean b){
		if(b) state |= FLAG_PURE_PATH_CONTAINS_CLIENT_ERROR;
		else state &= ~FLAG_PURE_PATH_CONTAINS_CLIENT_ERROR;
		return state;
	}

	public static boolean isPurePathContainsClientError(int state){
		return (state&FLAG_PURE_PATH_CONTAINS_CLIENT_ERROR)>0;
	}

	/**
	 * @return false if the path is corrupted or its storage is defective
	 */
	public static boolean isPurePathValid(int state){
		return (state&(FLAG_PURE_PATH_CORRUPTED|FLAG_PURE_PATH_DEFECTIVE))==0;
	}

	/**
	 * The lifecycle part is an if-else chain, so only the first match is reported: 33 (processing
	 * plus complete) fails the processing test and reads "complete". Violated, corrupted and
	 * truncated are appended independently, so 9 reads "complete, truncated". Other flags are
	 * never shown, and 0 gives an empty string.
	 */
	public static String stringForState(int state){
		StringBuilder stateString = new StringBuilder();
		
		if(isPurePathProcessing(state)){
			appendString(stateString, "processing");
		}
		else if(isPurePathWaiting(state)){
			appendString(stateString, "waiting for completion");	
		}	
		else if(isPurePathCompletedStandard(state)){
			appendString(stateString, "complete");	
		}	
		else if(isPurePathCompletedPingEvent(state)){
			appendString(stateString, "complete by ping event");
		}
		else if(isPurePathCompletedTimeout(state)){
			appendString(stateString, "complete by timeout");	
		}
		else if(isPurePathIncomplete(state)){
			appendString(stateString, "incomplete");	
		}	
		if(isPurePathViolated(state)){
			appendString(stateString, "violated");	
		}	
		if(isPurePathCorrupted(state)){
			appendString(stateString, "corrupted");	
		}	
		if(isPurePathTruncated(state)){
			appendString(stateString, "truncated");	
		}		
		
		return stateString.toString();
	}
	
	/**
	 * Puts ", " before every label except the first.
	 */
	private static void appendString(StringBuilder builder, String string){
		if(builder.length()!=0){
			builder.append(", ");		
		}
		builder.append(string);
	}

}
