/*
 * Network threshold holding a single maximum bandwidth utilization value, alongside the violation
 * and sample counts passed to BaseThreshold. The default comes from
 * RealtimeHealthAnalyzerConfiguration.netMaxBandwidthUtilization; the other constructor stores the
 * given value without checks.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.core.status.RealtimeHealthAnalyzerConfiguration;

public class NetworkThreshold extends BaseThreshold {

    private final int maxBandwidthUtilization;

    public NetworkThreshold() {
        super();
        maxBandwidthUtilization = RealtimeHealthAnalyzerConfiguration.netMaxBandwidthUtilization;
    }

    public NetworkThreshold(int violations, int samples, int maxBandwidthUtilization) {
        super(violations, samples);
        this.maxBandwidthUtilization = maxBandwidthUtilization;
    }

    public int getMaxBandwidthUtilization() {
        return maxBandwidthUtilization;
    }

    /**
     * Hash and equals depend on maxBandwidthUtilization alone; the violations and samples passed
     * to the superclass affect neither, so two thresholds that differ only in those counts are
     * equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + maxBandwidthUtilization;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        NetworkThreshold other = (NetworkThreshold) obj;
        if (maxBandwidthUtilization != other.maxBandwidthUtilization) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "NetworkThreshold [maxBandwidthUtilization=" + maxBandwidthUtilization + "]";
    }
}
