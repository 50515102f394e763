/*
 * Memory threshold values: available memory as an absolute amount and as a percentage, plus page
 * faults per second, alongside the violation and sample counts passed to BaseThreshold. The no-arg
 * constructor takes all three from RealtimeHealthAnalyzerConfiguration, and the other takes
 * explicit values. Equality and hashing use only the three memory fields.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.core.status.RealtimeHealthAnalyzerConfiguration;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;

public class MemoryThreshold extends BaseThreshold {

    private final long availableAbsolute;
    private final int availablePercentage;
    private final int pageFaultPerSecond;

    public MemoryThreshold() {
        super();
        // The configured byte value is converted to megabytes and the cast drops any fraction, so
        // 1.75 megabytes becomes 1 and this default ends up in whole megabytes.
        availableAbsolute = (long) UnitConverter.convert(Unit.bytes, Unit.megabytes, RealtimeHealthAnalyzerConfiguration.memAvailablethreshold);
        availablePercentage = RealtimeHealthAnalyzerConfiguration.memPercentageAvailablethreshold;
        pageFaultPerSecond = RealtimeHealthAnalyzerConfiguration.memPageFaultsPerSecondThreshold;
    }

    /**
     * Values are stored as given with no range checks; violations and samples go to the
     * superclass.
     */
    public MemoryThreshold(int violations, int samples, long availableAbsolute, int availablePercentage, int pageFaultPerSecond) {
        super(violations, samples);
        this.availableAbsolute = availableAbsolute;
        this.availablePercentage = availablePercentage;
        this.pageFaultPerSecond = pageFaultPerSecond;
    }

    public long getAvailableAbsolute() {
        return availableAbsolute;
    }

    public int getAvailablePercentage() {
        return availablePercentage;
    }

    public int getPageFaultPerSecond() {
        return pageFaultPerSecond;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit value into 32 bits by XORing its upper and lower halves, the same way
        // Long.hashCode does.
        result = prime * result + (int) (availableAbsolute ^ (availableAbsolute >>> 32));
        result = prime * result + availablePercentage;
        result = prime * result + pageFaultPerSecond;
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
        MemoryThreshold other = (MemoryThreshold) obj;
        if (availableAbsolute != other.availableAbsolute) {
            return false;
        }
        if (availablePercentage != other.availablePercentage) {
            return false;
        }
        if (pageFaultPerSecond != other.pageFaultPerSecond) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "MemoryThreshold [availableAbsolute=" + availableAbsolute + ", availablePercentage=" + availablePercentage
            + ", pageFaultPerSecond=" + pageFaultPerSecond + "]";
    }
}
