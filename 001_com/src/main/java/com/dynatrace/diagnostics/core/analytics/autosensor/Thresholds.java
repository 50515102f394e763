package com.dynatrace.diagnostics.core.analytics.autosensor;

/**
 * This class is the container for the various threshold values
 *
 */
public class Thresholds {
	
	/**
	 * Defaults restored by reset. The relevance and contribution values are compared against
	 * percentages, so 0.5 means half a percent of pure path time; the efficiency values are ratios
	 * where 1.0 means equal shares.
	 */
	private static final double RELATIVE_API_EFFICIENY = 1.0d;
	private static final double RELATIVE_API_RELEVANCE = 0.5d;
	private static final double EXECUTION_TIME = 0.1d;
	private static final double AVG_PUREPATH_CONTRIBUTION = 0.5d;
	private static final double RELATIVE_PUREPATH_EFFICIENCY = 1d;	
	
	/**
	 * Read through getAvgAPIRelevance and written through setRelativeAPIRelevance despite the
	 * differing names.
	 */
	private double relativeAPIEfficiency; 
	private double relativeAPIRelevance;
	private double relativePurePathEfficiency;
	private double executionTime;
	private double avgPurePathContribution;
	
	public Thresholds() {
		reset();
	}
	
	/**
	 * Restores all five values; the constructor relies on this to initialise them.
	 */
	public void reset() {
		relativeAPIEfficiency = RELATIVE_API_EFFICIENY;
		executionTime = EXECUTION_TIME;
		avgPurePathContribution = AVG_PUREPATH_CONTRIBUTION;
		relativePurePathEfficiency = RELATIVE_PUREPATH_EFFICIENCY;
		relativeAPIRelevance = RELATIVE_API_RELEVANCE;
	}

	/**
	 * @return the relative API Efficiency
	 */
	public double getRelativeAPIEfficiency() {
		return this.relativeAPIEfficiency;
	}

	/**
	 * @param relativeAPIEfficiency the relative API Efficiency to set
	 */
	public void setRelativeAPIEfficiency(double relativeAPIEfficiency) {
		this.relativeAPIEfficiency = relativeAPIEfficiency;
	}

	/**
	 * @return the execution Time
	 */
	public double getExecutionTime() {
		return this.executionTime;
	}

	/**
	 * @param averageExecutionTime the execution Time to set
	 */
	public void setExecutionTime(double averageExecutionTime) {
		this.executionTime = averageExecutionTime;
	}

	/**
	 * @return the average PurePath Contribution
	 */
	public double getAvgPurePathContribution() {
		return this.avgPurePathContribution;
	}

	/**
	 * @param averagePurePathContribution the average PurePath Contribution to set
	 */
	public void setAvgPurePathContribution(double averagePurePathContribution) {
		this.avgPurePathContribution = averagePurePathContribution;
	}

	public void setRelativePurePathEfficiency(double value) {
		this.relativePurePathEfficiency = value;
		
	}

	public double getRelativePurePathEfficiency() {
		return relativePurePathEfficiency;
	}

	/**
	 * @return the average API relevance threshold
	 */
	public double getAvgAPIRelevance() {
		return this.relativeAPIRelevance;
	}

	public void setRelativeAPIRelevance(double value) {
		this.relativeAPIRelevance = value;
	}
}
