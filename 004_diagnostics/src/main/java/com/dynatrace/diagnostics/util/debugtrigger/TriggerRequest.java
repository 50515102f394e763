/*
 * Immutable request holding a debug trigger key, its string parameter, and an optional collector
 * id to target.
 */
package com.dynatrace.diagnostics.util.debugtrigger;

import java.util.Objects;

import javax.annotation.Nullable;

/** additional Parameter to grant you call debugtriggers in one Collector or maybe Analysisserver */
public class TriggerRequest 
{
	private final String key;
	private final String value;
	private final Integer collectorID;
        
	/**
	 * Key and value must be non-null or a NullPointerException is thrown; a null collectorID is
	 * allowed and stored as is.
	 */
	public TriggerRequest(String key, String value, @Nullable Integer collectorID)
	{
		this.key = Objects.requireNonNull(key);
                this.value = Objects.requireNonNull(value);
                this.collectorID = collectorID;
	}
        
	public String getKey() 
        { 
            return key; 
        }

        public String getValue() 
        { 
            return value; 
        }
	
	public Integer getCollectorID() 
        { 
            return collectorID; 
        }
}
