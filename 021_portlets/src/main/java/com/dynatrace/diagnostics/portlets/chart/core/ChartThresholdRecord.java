/*
 * Holds the four threshold bounds in force at one timestamp, where Double.NaN marks a bound that
 * is not configured.
 */
package com.dynatrace.diagnostics.portlets.chart.core;

public class ChartThresholdRecord {
	private double lowerSevere;
	private double lowerWarning;
	private double upperSevere;
	private double upperWarning;
	
	private long timestamp;
	
	/**
	 * Pass Double.NaN for any bound that should count as unset; the getters hand the stored value
	 * back unchanged.
	 */
	public ChartThresholdRecord(long timestamp, double lowerSevere, double lowerWarning, double upperServere, double upperWarning){
		this.timestamp = timestamp;
		this.lowerSevere = lowerSevere;
		this.lowerWarning = lowerWarning;
		this.upperSevere = upperServere;
		this.upperWarning = upperWarning;
	}
	
	public long getTimestamp(){
		return this.timestamp;
	}
	
	public	double getLowerSevere(){
		return this.lowerSevere;
	}
	
	public	double getLowerWarning(){
		return this.lowerWarning;
	}
	
	public double getUpperSevere(){
		return this.upperSevere;
	}
	
	public double getUpperWarning(){
		return this.upperWarning;
	}
	
	public boolean isUpperSevereSet() {
		return isThresholdSet(this.upperSevere);
	}
	
	public boolean isUpperWarningSet() {
		return isThresholdSet(this.upperWarning);
	}
	
	public boolean isLowerSevereSet() {
		return isThresholdSet(this.lowerSevere);
	}
	
	public boolean isLowerWarningSet() {
		return isThresholdSet(this.lowerWarning);
	}
	
	/**
	 * Any non-NaN number counts as set, including 0 and the infinities.
	 */
	public static boolean isThresholdSet(double value) {
		return !Double.isNaN(value);
	}
	
	/**
	 * True once any one of the four bounds is set; e.g. all NaN except upperWarning 80 gives true,
	 * all four NaN gives false.
	 */
	public boolean isSet() {
		return isUpperSevereSet() || isUpperWarningSet() || isLowerSevereSet() || isLowerWarningSet();
	}
}
