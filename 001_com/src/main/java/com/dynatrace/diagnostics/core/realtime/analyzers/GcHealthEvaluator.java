/*
 * Combines four GC readings into one load figure and reports a health status for one entity.
 * Callers set each value together with its matching flag, set the timestamp, call evaluateStatus,
 * then reset before the next round. The load only reaches the violation counter once all four
 * flags are set. The counter keeps its history across resets, so each status reflects earlier
 * samples as well.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.ViolationCounter;
import com.dynatrace.diagnostics.core.status.RealtimeHealthAnalyzerConfiguration;
import com.dynatrace.diagnostics.core.status.StatusCenterInterface;

class GcHealthEvaluator {
		
	private float gcTime = 0f;
	private boolean gcTimeSet;
	
	private float youngGcTime = 0f;
	private boolean youngGcTimeSet;
	
	private float oldGcTime = 0f;
	private boolean oldGcTimeSet;
	
	private float gcRatio = 0f;
	private boolean gcRatioSet;
	
	/**
	 * Threshold and sample settings come from RealtimeHealthAnalyzerConfiguration when this object
	 * is built. Because reset leaves this counter alone, it gathers samples over many evaluation
	 * rounds.
	 */
	private ViolationCounter violationCounter = new ViolationCounter(RealtimeHealthAnalyzerConfiguration.violationCounterSamplesGc,
																RealtimeHealthAnalyzerConfiguration.violationCounterthresholdGc,
																RealtimeHealthAnalyzerConfiguration.gcActivityThreshold);

	private long timestamp;
	private String entityName;
	private StatusCenterInterface statusCenter;
	private String systemName;
	
	GcHealthEvaluator(String entityName, StatusCenterInterface statusCenter, String systemName) {
		this.entityName = entityName;
		this.statusCenter = statusCenter;
		this.systemName = systemName;
	}
	
	// feeds the gc load into the violation counter once all values are set and reports the resulting status
	void evaluateStatus(){
		// If any flag is still false, no sample is added, but a status is still reported from the
		// counter's existing state.
		if(gcTimeSet && youngGcTimeSet && oldGcTimeSet && gcRatioSet){
			float ygOgGcTime = youngGcTime + oldGcTime;
			// Example: gcTime 50, young 20, old 30 gives 50 / 50 = 1, and with gcRatio 0.4 the
			// load is 0.4. If young plus old is 0, float division yields Infinity, or NaN when
			// gcTime is also 0, and that value goes to the counter as is.
			float gcLoad = (gcTime / ygOgGcTime) * gcRatio;
			violationCounter.put(gcLoad);
		}
		// Status 102 is reported while the counter reports a violation, and 101 otherwise, always
		// stamped with the last value given to setTimestamp.
		if(violationCounter.isViolating()){
			statusCenter.addStatus(102, systemName, entityName, timestamp);
		} else {
			statusCenter.addStatus(101, systemName, entityName, timestamp);
		}
	}
	
	/**
	 * Clears only the four values and their flags. The timestamp, names, status center and
	 * violation counter stay as they are.
	 */
	void reset() {
		setGcTimeSet(false);
		setGcTime(0.0f);
		setGcRatioSet(false);
		setGcRatio(0.0f);
		setOldGcTimeSet(false);
		setOldGcTime(0.0f);
		setYoungGcTimeSet(false);
		setYoungGcTime(0.0f);
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setSystemName(String name){
		this.systemName = name;
	}
	
	public float getGcTime() {
		return gcTime;
	}

	public void setGcTime(float gcTime) {
		this.gcTime = gcTime;
	}

	public boolean isGcTimeSet() {
		return gcTimeSet;
	}

	public void setGcTimeSet(boolean gcTimeSet) {
		this.gcTimeSet = gcTimeSet;
	}

	public float getYoungGcTime() {
		return youngGcTime;
	}

	public void setYoungGcTime(float youngGcTime) {
		this.youngGcTime = youngGcTime;
	}

	public boolean isYoungGcTimeSet() {
		return youngGcTimeSet;
	}

	public void setYoungGcTimeSet(boolean youngGcTimeSet) {
		this.youngGcTimeSet = youngGcTimeSet;
	}

	public float getOldGcTime() {
		return oldGcTime;
	}

	public void setOldGcTime(float oldGcTime) {
		this.oldGcTime = oldGcTime;
	}

	public boolean isOldGcTimeSet() {
		return oldGcTimeSet;
	}

	public void setOldGcTimeSet(boolean oldGcTimeSet) {
		this.oldGcTimeSet = oldGcTimeSet;
	}

	public float getGcRatio() {
		return gcRatio;
	}

	public void setGcRatio(float gcRatio) {
		this.gcRatio = gcRatio;
	}

	public boolean isGcRatioSet() {
		return gcRatioSet;
	}

	public void setGcRatioSet(boolean gcRatioSet) {
		this.gcRatioSet = gcRatioSet;
	}
	
	
}
