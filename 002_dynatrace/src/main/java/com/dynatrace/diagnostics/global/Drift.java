/*
 * Holds two millisecond drift values as plain ints, each with a getter and a setter.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory"})
public class Drift {

	private int driftTimeMillis;

	// Declared volatile, so a value set by one thread is seen by readers in other threads without
	// locking; driftTimeMillis has no such guarantee.
	private volatile int minDriftTimeMillis;

    public int getDriftTimeMillis()
    {
        return driftTimeMillis;
    }

    public void setDriftTimeMillis(int driftTimeMillis)
    {
        this.driftTimeMillis = driftTimeMillis;
    }

    public int getMinDriftTimeMillis()
    {
        return minDriftTimeMillis;
    }

    public void setMinDriftTimeMillis(int minDriftTimeMillis)
    {
        this.minDriftTimeMillis = minDriftTimeMillis;
    }

}
