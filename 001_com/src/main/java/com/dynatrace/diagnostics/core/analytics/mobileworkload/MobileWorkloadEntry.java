/*
 * Holds one node's contribution to the workload: when its execution path started, which LPAR and
 * product it belongs to, and how much CPU time it used. The analyzer fills it through setters and
 * passes it to the aggregator.
 */
package com.dynatrace.diagnostics.core.analytics.mobileworkload;

import java.util.Date;

/**
 * This class represents the entry for the Mobile Workload analyzer. Basic
 * Bean-like POJO. A mobile workload entry is a tuple in the form ((MethodCall,
 * LPAR, PRODUCT_ID), CPU TIME).
 *
 */
public class MobileWorkloadEntry {

    /**
     * The aggregator uses this only down to the hour.
     */
    private Date methodCallTime;
    private String lpar;
    private String productId;
    /**
     * The aggregator ignores negative values.
     */
    private double cpuTime;

    MobileWorkloadEntry() {
    }

    /**
     * Arguments come in the order productId, lpar, time, CPU time, which differs from the field
     * order.
     */
    MobileWorkloadEntry(final String productId, final String lpar, final Date methodCallTime, final double cpuTime) {
        super();
        this.methodCallTime = methodCallTime;
        this.lpar = lpar;
        this.productId = productId;
        this.cpuTime = cpuTime;
    }

    public String getLpar() {
        return lpar;
    }

    public void setLpar(final String lpar) {
        this.lpar = lpar;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(final String productId) {
        this.productId = productId;
    }

    public double getCpuTime() {
        return cpuTime;
    }

    public void setCpuTime(final double cpuTime) {
        this.cpuTime = cpuTime;
    }

    public Date getMethodCallTime() {
        return methodCallTime;
    }

    public void setMethodCallTime(final Date methodCallTime) {
        this.methodCallTime = methodCallTime;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // A new formatter on each call, not shared with the aggregator. The time is printed down
        // to the second.
        final MobileWorkloadDatetimeFormatter f = new MobileWorkloadDatetimeFormatter();
        builder.append("MobileWorkloadEntry [methodCallTime=")
                .append(f.formatMinute(methodCallTime)).append(", lpar=").append(this.lpar).append(", productId=")
                .append(this.productId).append(", cpuTime=").append(this.cpuTime).append("]");
        return builder.toString();
    }

}
