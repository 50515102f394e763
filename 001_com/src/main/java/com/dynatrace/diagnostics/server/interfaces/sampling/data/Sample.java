/*
 * Holds one sampling round: the per-thread samples taken between a start and an end timestamp,
 * plus their summed CPU time. The constructor routes the set through setThreadSamples, so
 * usedCpuTime is always recomputed from whatever set is stored.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import java.util.Collections;
import java.util.Set;

public class Sample {

    private Set<ThreadSample> threadSamples;
    private long startTimeStamp;
    private long endTimeStamp;
    private long usedCpuTime;

    public Sample(Set<ThreadSample> threadSamples, long startTimeStamp, long endTimeStamp) {
        setThreadSamples(threadSamples);
        this.startTimeStamp = startTimeStamp;
        this.endTimeStamp = endTimeStamp;
    }

    /**
     * Being final, this call from the constructor cannot dispatch to a subclass override. The
     * stored set is an unmodifiable view of the argument. Only samples whose start and end CPU
     * times are both positive count: start 100 and end 250 add 150, while a sample with start 0
     * adds nothing.
     */
    public final void setThreadSamples(Set<ThreadSample> threadSamples) {
        this.threadSamples = Collections.unmodifiableSet(threadSamples);
        long cpuTime = 0;
        for (ThreadSample sample : threadSamples) {
            if (sample.getEndCpuTime() > 0 && sample.getStartCpuTime() > 0) {
                cpuTime = cpuTime + (sample.getEndCpuTime() - sample.getStartCpuTime());
            }
        }
        usedCpuTime = cpuTime;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public Set<ThreadSample> getThreadSamples() {
        return threadSamples;
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getUsedCpuTime() {
        return usedCpuTime;
    }
}
