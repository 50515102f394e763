/*
 * Carries one reference CPU time value, zero until assigned.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public class OverheadCalibrationEventRecord extends EventRecord {

    public long referenceCpuTime = 0;

}
