/*
 * Holds a duration in milliseconds that is either set or unset. The no-argument constructor marks
 * it unset with the value -1, and toString prints set values through a shared format and unset
 * ones as "-".
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Duration;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;

public class Duration30Impl implements Duration {

    private static final long UNSET_DURATION = -1L; 
    
    private final long durationInMs;
    private final boolean set;
    
    public Duration30Impl() {
        this.durationInMs = UNSET_DURATION;
        this.set = false;
    }

    public Duration30Impl(long durationInMs) {
    	
        // Any value given here counts as set, including negative ones; isSet, not the number
        // itself, decides how toString renders it.
        this.durationInMs = durationInMs;
    	this.set = true;
    }

    @Override
    public long getDurationInMs() {
        return durationInMs;
    }
    
    @Override
    public boolean isSet() {
        return set;
    }

    @Override
    public String toString() {
    	
    	String result;
    	if (this.isSet()) {
    		result = BaseConstants.FORMAT_DURATION.format(Long.valueOf(durationInMs));
    	} else {
    		result = "-";
    	}
    	
        return result;
    }
}
