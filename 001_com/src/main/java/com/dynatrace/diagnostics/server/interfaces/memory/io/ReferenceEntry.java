package com.dynatrace.diagnostics.server.interfaces.memory.io;

/**
 * Reusable holder for one reference; reset() restores the field defaults so an instance can be
 * refilled.
 */
public class ReferenceEntry {
	/** The object id. */
	public int id = 0;

	/** The reference type id. */
	public byte refKind = 0;

	/**
	 * The reference field index for instance fields or -1 for array entry.
	 */
	public short refFieldIdx = -1;
	
	public void reset() {
		this.id = 0;
		this.refKind = 0;
		this.refFieldIdx = -1;
	}
	
	/**
	 * Static references are recognised by a single refKind value.
	 */
	public static boolean isStaticReference(ReferenceEntry r) {
		return (r.refKind == 8);
	}
	
	public static boolean isRootReference(ReferenceEntry r){
		return isRootReference(r.refKind);
	}
	
	public static boolean isRootReference(byte refKind){
		// root reference kinds occupy the range 32..41
		if(32 <= refKind && refKind <= 41) {
			return true;
		}
		
		return false;
	}
}
