package com.dynatrace.diagnostics.core.datacenter.shared;

import java.io.Serializable;

/**
 * This is just a BIT field combining PurePath capture states
 *
 */
public class PurePathState implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Flags occupy bits 0 to 8, so masked values stay positive and the >0 tests below hold.
	 */
	private static final short	FLAG_PURE_PATH_COMPLETED_STANDARD				= 1<<0;
	private static final short	FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT 			= 1<<1;
	private static final short	FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT 			= 1<<2;
	private static final short	FLAG_PURE_PATH_TRUNCATED						= 1<<3;
	private static final short	FLAG_PURE_PATH_CORRUPTED						= 1<<4;

	private static final short	FLAG_PURE_PATH_PROCESSING						= 1<<5;
	private static final short	FLAG_PURE_PATH_WAITING							= 1<<6;
	private static final short	FLAG_PURE_PATH_INCOMPLETE						= 1<<7;
	private static final short	FLAG_PURE_PATH_VIOLATED							= 1<<8;
	
	private static final short  BITMASK_RELEVANT_FOR_PROCESSING 				= FLAG_PURE_PATH_PROCESSING|FLAG_PURE_PATH_WAITING|FLAG_PURE_PATH_INCOMPLETE|FLAG_PURE_PATH_COMPLETED_STANDARD|FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT|FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT;
	private static final short  BITMASK_RELEVANT_FOR_WAITING 					= FLAG_PURE_PATH_WAITING|FLAG_PURE_PATH_INCOMPLETE|FLAG_PURE_PATH_COMPLETED_STANDARD|FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT|FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT;
	
	private static final short	BITMASK_COMPLETE								= FLAG_PURE_PATH_COMPLETED_STANDARD|FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT|FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT;

	public static short setPurePathCompletedStandard(short complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_COMPLETED_STANDARD;
		else complete &= ~FLAG_PURE_PATH_COMPLETED_STANDARD;
		return complete;
	}
	
	public static short setPurePathCompletedPingEvent(short complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT;
		else complete &= ~FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT;
		return complete;
	}

	public static short setPurePathCompletedTimeout(short complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT;
		else complete &= ~FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT;
		return complete;
	}
	
	public static short setPurePathTruncated(short complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_TRUNCATED;
		else complete &= ~FLAG_PURE_PATH_TRUNCATED;
		return complete;
	}
	
	public static short setPurePathCorrupted(short complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_CORRUPTED;
		else complete &= ~FLAG_PURE_PATH_CORRUPTED;
		return complete;
	}

	public static short setPurePathViolated(short complete, boolean b){
		if(b) complete |= FLAG_PURE_PATH_VIOLATED;
		else complete &= ~FLAG_PURE_PATH_VIOLATED;
		return complete;
	}
	
	public static short setPurePathProcessing(short proc, boolean b){
		if(b) proc |= FLAG_PURE_PATH_PROCESSING;
		else proc &= ~FLAG_PURE_PATH_PROCESSING;
		return proc;
	}
	
	public static short setPurePathWaiting(short proc, boolean b){
		if(b) proc |= FLAG_PURE_PATH_WAITING;
		else proc &= ~FLAG_PURE_PATH_WAITING;
		return proc;
	}
	
	public static short setPurePathIncomplete(short proc, boolean b){
		if(b) proc |= FLAG_PURE_PATH_INCOMPLETE;
		else proc &= ~FLAG_PURE_PATH_INCOMPLETE;
		return proc;
	}
	
	public static boolean isPurePathCompleted(short complete){
		return (complete&BITMASK_COMPLETE)>0;
	}

	public static boolean isPurePathCompletedStandard(short complete){
		return (complete&FLAG_PURE_PATH_COMPLETED_STANDARD)>0;
	}
	
	public static boolean isPurePathCompletedPingEvent(short complete){
		return (complete&FLAG_PURE_PATH_COMPLETED_BY_PING_EVENT)>0;
	}
	
	public static boolean isPurePathCompletedTimeout(short complete){
		return (complete&FLAG_PURE_PATH_COMPLETED_BY_TIMEOUT)>0;
	}
	
	public static boolean isPurePathTruncated(short complete){
		return (complete&FLAG_PURE_PATH_TRUNCATED)>0;
	}
	
	public static boolean isPurePathCorrupted(short complete){
		return (complete&FLAG_PURE_PATH_CORRUPTED)>0;
	}

	public static boolean isPurePathViolated(short complete){
		return (complete&FLAG_PURE_PATH_VIOLATED)>0;
	}
	
	public static boolean isPurePathProcessing(short proc){
		// True only if PROCESSING is the sole lifecycle bit set; truncated, corrupted and violated
		// are ignored. For example, 0x28 gives true and 0x60 gives false.
		return (proc&BITMASK_RELEVANT_FOR_PROCESSING)==FLAG_PURE_PATH_PROCESSING;
	}
	
	public static boolean isPurePathWaiting(short proc){
		// PROCESSING is outside this mask, so PROCESSING|WAITING still counts as waiting.
		return (proc&BITMASK_RELEVANT_FOR_WAITING)==FLAG_PURE_PATH_WAITING;
	}
	
	public static boolean isPurePathIncomplete(short proc){
		return (proc&FLAG_PURE_PATH_INCOMPLETE)>0;
	}

	public static String stringForState(short state){
		StringBuilder stateString = new StringBuilder();
		
		// At most one lifecycle label is added, and the first match wins; the three markers below
		// are appended independently.
		if(isPurePathProcessing(state)){
			appendString(stateString, "processing");
		}
		else if(isPurePathWaiting(state)){
			appendString(stateString, "waiting for completion");	
		}	
		else if(isPurePathCompletedStandard(state)){
			appendString(stateString, "complete");	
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
	
	private static void appendString(StringBuilder builder, String string){
		// A separator goes only between entries; a state with no matching bit yields an empty
		// string.
		if(builder.length()!=0){
			builder.append(", ");		
		}
		builder.append(string);
	}

}
