package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;

/**
 * Placeholder Visit that only carries a settable visit id, used for lookups.
 */
public class LookupVisit extends Visit { 
	
	/**
	 * Starts at 0 until set. getVisitID returns this value instead of the id passed to the super
	 * constructor.
	 */
	private long lookupVisitId = 0;
	
	public LookupVisit(VisitStore store) {
		super(0, -1, null, null, new ApplicationUEMConfiguration(), 0, null, null, store, null);
	}

    public void setLookupVisitId(long newId) {
    	this.lookupVisitId = newId;
    }

    @Override
    public long getVisitID() {
    	return lookupVisitId;
    }
}
