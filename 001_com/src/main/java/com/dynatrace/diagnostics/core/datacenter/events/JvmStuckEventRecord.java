package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * Reports a JVM without activity. The inactive period is kept in agent ticks and converted to
 * milliseconds through the agent record.
 */
public class JvmStuckEventRecord extends MetricEventRecord {

    /**
     * @return the recoveryDetected
     */
    public boolean isRecoveryDetected() {
        return recoveryDetected;
    }

    /**
     * @param recoveryDetected
     *            the recoveryDetected to set
     */
    public void setRecoveryDetected(boolean recoveryDetected) {
        this.recoveryDetected = recoveryDetected;
    }

    /**
     * @param lastActivityPeriod
     *            the lastActivityPeriod to set
     */
    public void setLastActivityPeriod(long lastActivityPeriod) {
        this.lastActivityPeriod = lastActivityPeriod;
    }

    /**
     * @return the RTA timestamp of the last activity
     */
    public long getLastActivityRtaTimestamp() {
        // Converts the tick period to milliseconds and subtracts it from the RTA timestamp.
        // Example: timestamp 100000 and a period worth 30000 ms give 70000. The cast drops
        // fractional milliseconds, and an agent record must be set.
        return getTimestampForRta() - (long) getAgentRecord().ticksToMillis(lastActivityPeriod);
    }

    public int getSubsequentStuckEventCount() {
        return subsequentStuckEventCount;
    }

    /**
     * {@link #subsequentStuckEventCount}
     * 
     * @param subsequentStuckEventCount
     *            counter of subsequent stuck events
     */
    public void setSubsequentStuckEventCount(int subsequentStuckEventCount) {
        // Counts how many stuck events of this kind followed in a row.
        this.subsequentStuckEventCount = subsequentStuckEventCount;
    }

    /**
     * true if a previously reported stuck situation has been removed,
     * otherwise false
     */
    private boolean recoveryDetected;

    /**
     * The amount of time, in agent ticks, for which the JVM had no activity.
     */
    private long lastActivityPeriod;


    /**
     * Counts the events of this type generated subsequently.
     */
    private int subsequentStuckEventCount;


    @Override
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append(this.getClass().getSimpleName() + ": { agent: \"" + this.getAgentRecord().getInstanceName() + "\"");
    	
    	sb.append(", timestampForRta: " + this.getTimestampForRta());
    	sb.append(", agentTickCount: " + agentTickCount);
    	sb.append(", recoveryDetected: " + recoveryDetected);
    	// Uses the same tick conversion as getLastActivityRtaTimestamp, so both values stay
    	// consistent.
    	sb.append(", stuckPeriod: " + (long) getAgentRecord().ticksToMillis(lastActivityPeriod) + "ms");
    	sb.append(", lastActivityRtaTimestamp: " + getLastActivityRtaTimestamp());
    	sb.append(", subsequentStuckEventCount: " + subsequentStuckEventCount);
    	
    	sb.append(" }");
    	return sb.toString();

    }
}
