package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

/**
 * counts violations within a sliding window of the last evaluations.
 */
public class ViolationCounter {
	
	// the index of the next evaluation
	private int currentIndex = 0;
	
	// the number of current slots in values[]
	private int windowSize = 0;
	// the number of slots in values[] containing a violation
	private int violationCount = 0;
	
	// the number violations in values[] that constitutes an alert
	private int violationLimit;

	private float threshold;

	private float[] values = null;
	
	// whether we will be upper or lower bounded 
	private boolean upperBounded = true;
	
	public ViolationCounter(int windowSize, int violationLimit, float threshold) {
		this(windowSize, violationLimit, threshold, true);
	}
	
	/**
	 * @param windowSize the number of slots
	 * @param violationLimit number of slots that are needed to raise an alert
	 * @param threshold the desired threshold
	 * @param upperBounded whether the threshold is an upper bound or not
	 */
	public ViolationCounter(int windowSize, int violationLimit, float threshold, boolean upperBounded) {
		// These are checked only when assertions are enabled. Otherwise a zero windowSize fails on
		// the first put.
		assert(windowSize > 0);
		assert(violationLimit > 0);
		
		this.violationLimit = violationLimit;
		this.threshold = threshold;
		this.windowSize = windowSize;
		this.upperBounded = upperBounded;
		
		values = new float[windowSize];
		
		// Slots of a lower-bounded counter start at Float.MAX_VALUE, so evicting an unused slot
		// takes back no violation unless the threshold is at least that high.
		if (!upperBounded) {
			for (int i = 0; i < values.length; i++) {
				values[i] = Float.MAX_VALUE;
			}
		}
	}

	/**
	 * puts a measurement and record those as a new evaluation
	 * @param v the measurement value to be put into the mix
	 */
	public void put(float v) {
		// The value being overwritten leaves the window, so its violation is taken back before the
		// new value is counted.
		if (isViolation(values[currentIndex])) {
			violationCount--;
		}
		
		if (isViolation(v)) {
			violationCount++;
		}

		values[currentIndex] = v;
		// Wraps to the oldest slot: with a windowSize of 3, index 2 becomes 0.
		currentIndex = ++currentIndex % windowSize;
	}
	
	/**
	 * whether we already have x violations according to the <code>violationLimit</code> or not.
	 * @return wheter we are "violating" or not
	 */
	public boolean isViolating() {
		// A violationLimit above windowSize is never reached.
		return violationCount >= violationLimit;
	}
	
	/**
	 * Bounds are inclusive in both directions, and a NaN value never counts as a violation.
	 */
	private boolean isViolation(float value) {
		if (upperBounded)
			return value >= threshold;
		else
			return value <= threshold;
	}
	@Override
	public String toString() {
		return "VC: cur index: " + currentIndex + ", isViolating: " + isViolating() + ", violationCount: " + violationCount;
	}
}
