package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.core.status.RealtimeHealthAnalyzerConfiguration;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;

/**
 * Thresholds for disk usage.
 */
public class DiskThreshold extends BaseThreshold {
	private final long minFreeAbsolute;
	private final int minFreePercentage;

	/**
	 * Default constructor.
	 */
	public DiskThreshold() {
		// Uses the disk-specific violation settings instead of the general ones. The cast to long
		// drops any fraction of a megabyte from the byte-to-megabyte conversion.
		super(RealtimeHealthAnalyzerConfiguration.violationCounterthresholdDisk, RealtimeHealthAnalyzerConfiguration.diskViolationCounterSamples);
		this.minFreeAbsolute = (long)UnitConverter.convert(Unit.bytes, Unit.megabytes, RealtimeHealthAnalyzerConfiguration.diskMinFreeDiskAbsolute);
		this.minFreePercentage = RealtimeHealthAnalyzerConfiguration.diskMinFreeDiskPercentage;
	}

	/**
	 * Constructor for disk thresholds.
	 * @param violations Number of violations before an alarm is triggered.
	 * @param samples Number of samples that are taken into consideration when evaluating the number of violations.
	 * @param minFreeAbsolute Minimum of free disk space in megabytes.
	 * @param minFreePercentage Minimum of free disk space in percent (0-100).
	 */
	public DiskThreshold(int violations, int samples, long minFreeAbsolute, int minFreePercentage) {
		super(violations, samples);
		this.minFreeAbsolute = minFreeAbsolute;
		this.minFreePercentage = minFreePercentage;
	}

	/**
	 * Returns the minimum of free disk space.
	 * @return Returns the minimum of free disk space in megabytes.
	 */
	public long getMinFreeAbsolute() {
		return minFreeAbsolute;
	}

	/**
	 * Returns the minimum of free disk space in percent (0-100).
	 * @return Returns the minimum of free disk space in percent (0-100).
	 */
	public int getMinFreePercentage() {
		return minFreePercentage;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the long into an int by XOR-ing its high and low 32 bits, which is the same result
		// as Long.hashCode.
		result = prime * result + (int) (minFreeAbsolute ^ (minFreeAbsolute >>> 32));
		result = prime * result + minFreePercentage;
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The class is not final, but because of the getClass check an instance of a subclass is
		// never equal to a DiskThreshold.
		if (getClass() != obj.getClass()) {
			return false;
		}
		DiskThreshold other = (DiskThreshold) obj;
		if (minFreeAbsolute != other.minFreeAbsolute) {
			return false;
		}
		if (minFreePercentage != other.minFreePercentage) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "DiskThreshold [minFreeAbsolute="+minFreeAbsolute+", minFreePercentage="+minFreePercentage+"]";
	}
}
