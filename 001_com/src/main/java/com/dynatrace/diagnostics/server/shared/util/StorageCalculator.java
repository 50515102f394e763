/*
 * Estimates storage for the low, mid and high tiers of the configured repository by multiplying
 * the DBMS-specific row size by how many rows each measure gets over that tier's duration. Low
 * counts one row per day, mid one per hour and high one per minute.
 */
package com.dynatrace.diagnostics.server.shared.util;

public class StorageCalculator {

	private RepositoryConfig config;
	private long numberOfMeasures;
	
	/**
	 * The int count widens to long, so the later products are computed in long arithmetic.
	 */
	public StorageCalculator(RepositoryConfig config, int numberOfMeasures){
		this.config = config;
		this.numberOfMeasures = numberOfMeasures;
	}
	
	public void setConfig(RepositoryConfig config) {
		this.config = config;
	}
	
	public void setNumberOfMeasures(long numberOfMeasures) {
		this.numberOfMeasures = numberOfMeasures;
	}
	
	public long getEstimatedStorageConsumptionForLow(){
		long lowDuration = config.getLowTimeDuration();
		// Integer division keeps whole days only: 36 hours (129,600,000 ms) gives 1, and under a
		// day gives 0.
		long numberOfDays = lowDuration / (24 * 60 * 60 * 1000);
		long measurementsLowTable = RepositoryConfig.getSizeOfOneMeasurementRow(config.getDBMS()) * numberOfDays * numberOfMeasures;
		// Low and mid add a percentile row per measure per interval.
		long percentilesLowTable = RepositoryConfig.getSizeOfOnePercentileRow(config.getDBMS()) * numberOfDays * numberOfMeasures;
		return percentilesLowTable + measurementsLowTable;
	}
	
	public long getEstimatedStorageConsumptionForMid(){
		long midDuration = config.getMidTimeDuration();
		// Truncates to whole hours, so 90 minutes counts as 1.
		long numberOfHours = midDuration / (60 * 60 * 1000);
		long measurementsMidTable = RepositoryConfig.getSizeOfOneMeasurementRow(config.getDBMS()) * numberOfHours * numberOfMeasures;
		long percentilesHighTable = RepositoryConfig.getSizeOfOnePercentileRow(config.getDBMS()) * numberOfHours * numberOfMeasures;
		return measurementsMidTable + percentilesHighTable;
	}

	public long getEstimatedStorageConsumptionForHigh(){
		long highDuration = config.getHighTimeDuration();
		long numberOfMinutes = highDuration / (60 * 1000);
		// Only measurement rows are counted here.
		return RepositoryConfig.getSizeOfOneMeasurementRow(config.getDBMS()) * numberOfMinutes * numberOfMeasures;
	}
	
}
