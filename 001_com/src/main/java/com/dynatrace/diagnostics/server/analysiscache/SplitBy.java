/*
 * Enumerates split kinds with stable numeric ids; byId scans all constants and returns null for
 * any unknown id.
 */
package com.dynatrace.diagnostics.server.analysiscache;

import javax.annotation.Nullable;

/**
 * Type of splitting.
 */
public enum SplitBy {
	application(1)
	;
	
	private int id;
	
	SplitBy(int theID) {
		this.id = theID;
	}
	
	public int getId() {
		return id;
	}
	
	@Nullable
	public static SplitBy byId(int theID) {
		for(SplitBy splitting:SplitBy.values()) {
			if(splitting.getId() == theID) {
				return splitting;
			}
		}
		
		return null;
	}
}
