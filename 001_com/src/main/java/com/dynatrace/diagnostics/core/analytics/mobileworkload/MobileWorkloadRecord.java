/*
 * Carries one row of the aggregated grid: an hour string and one CPU total per LPAR column, where
 * cpuTimes[i] belongs to headers[i]. In the analyzer's output, only the first record carries the
 * product and header arrays; later records have them set to null. A reader must therefore take the
 * column names from the first record.
 */
package com.dynatrace.diagnostics.core.analytics.mobileworkload;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;

import java.util.Arrays;

/**
 * ResultRecord for the mobile workload analyzer. Each record holds one row of
 * CPU times for a formatted time; products and headers describe the columns.
 *
 */

public class MobileWorkloadRecord extends BaseRecord {

    private String formattedTime;
    /**
     * Has the same length as the header row. A value is 0 for an hour with no entries in that
     * LPAR.
     */
    private double[] cpuTimes;
    private String[] products;
    private String[] headers;

    /**
     * The no-argument constructor lets the serializer create an empty record and fill it through
     * the setters.
     */
    public MobileWorkloadRecord() {
    }

    public MobileWorkloadRecord(String[] products, String[] headers, String formattedTime, double[] cpuTimes) {
        this.products = products;
        this.headers = headers;
        this.formattedTime = formattedTime;
        this.cpuTimes = cpuTimes;
    }

    /**
     * Every pair compares as equal, so a stable sort keeps the records in the order they were
     * added, which is hour order.
     */
    @Override
    public int compareTo(Record o) {
        // Records are not ordered
        return 0;
    }

    @Override
    public Record.RecordType getRecordType() {
        return Record.RecordType.MobileWorkloadRecord;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public void setFormattedTime(final String formattedTime) {
        this.formattedTime = formattedTime;
    }

    public double[] getCpuTimes() {
        return cpuTimes;
    }

    public void setCpuTimes(final double[] cpuTimes) {
        this.cpuTimes = cpuTimes;
    }

    public String[] getHeaders() {
        return headers;
    }

    public void setHeaders(final String[] headers) {
        this.headers = headers;
    }

    public String[] getProducts() {
        return products;
    }

    public void setProducts(final String[] products) {
        this.products = products;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("MobileWorkloadRecord [products=").append(Arrays.toString(this.products)).append(", headers=")
                .append(Arrays.toString(this.headers)).append(", formattedTime=").append(this.formattedTime)
                .append(", cpuTimes=").append(Arrays.toString(this.cpuTimes)).append("]");
        return builder.toString();
    }
}
