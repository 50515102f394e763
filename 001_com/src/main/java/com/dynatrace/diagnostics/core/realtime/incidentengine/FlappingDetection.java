package com.dynatrace.diagnostics.core.realtime.incidentengine;

import com.dynatrace.diagnostics.global.ClientServerConstants;

/**
 * Flapping detection based on a circular history of states.
 */
public class FlappingDetection {
	/**
	 * Numeric states kept in the history; the check only tests neighbouring entries for equality,
	 * so the values themselves carry no weight.
	 */
	public static final int STATE_OK = 1;
	public static final int STATE_WARN = 2;
	public static final int STATE_SEVERE = 3;
	public static final int STATE_UNKNOWN = 4;

	// The default history count
	public static final int FLAPPING_HISTORYCOUNT = 21;
	// The default threshold to go back from flapping mode
	public static final double FLAPPING_LOWTHRESHOLD = 25.0;
	// The default threshold to go into flapping mode
	public static final double FLAPPING_HIGHTHRESHOLD = 50.0;

	private int maxStateHistoryEntries = FLAPPING_HISTORYCOUNT;
	private double highThreshold = FLAPPING_HIGHTHRESHOLD;
	private double lowThreshold = FLAPPING_LOWTHRESHOLD;

	/**
	 * A state change weighs between 0.75 for the oldest pair and 1.25 for the newest, rising
	 * linearly, so recent changes count more.
	 */
	private static final double LOW_CURVE_VALUE = 0.75;
	private static final double HIGH_CURVE_VALUE = 1.25;

	/**
	 * Sized from maxStateHistoryEntries, which must be initialised above this field; the
	 * constructor fills every slot with STATE_OK.
	 */
	private int[] stateHistory = new int[maxStateHistoryEntries];
	private int stateHistoryIndex = 0;
	private boolean isFlapping = false;

	public enum State {
		nonflapping, flapping, started, stopped
	}

	/**
	 * started and stopped appear only on the check where the decision flips; a later check outside
	 * the threshold band reports flapping or nonflapping.
	 */
	private State flappingState = State.nonflapping;

	/**
	 * An all-STATE_OK history has no changes, so a new detector starts at 0%.
	 */
	public FlappingDetection() {
		for (int i = 0; i < maxStateHistoryEntries; i++) {
			stateHistory[i] = STATE_OK;
		}
	}

	/**
	 * Add the current severity and check if we are flapping.
	 * 
	 * @param severity -
	 *            the severity to add to the history
	 * @return the detected flapping state
	 */
	public State check(ClientServerConstants.Severity severity) {
		// Severities not listed below keep STATE_OK; a null severity throws NullPointerException
		// at the switch.
		int state = STATE_OK;
		switch (severity) {
			case informational:
				state = STATE_OK;
				break;
			case warning:
				state = STATE_WARN;
				break;
			case severe:
				state = STATE_SEVERE;
				break;
		}
		return check(state, true);
	}

	/**
	 * Add the state and check if we are flapping.
	 * 
	 * @return the detected flapping state
	 */
	public State check(final int state, final boolean updateHistory) {
		// With updateHistory false the state argument is ignored and the current history is
		// evaluated again, still updating the flapping state.
		int x;
		int y;
		int lastStateHistoryValue;
		double curvedChanges;
		double curveValue;
		double curvedPercentage = 0.0;
		boolean isFlappingCheck = false;

		if (updateHistory) {
			// update history
			stateHistory[stateHistoryIndex] = state;
			// Next index at end forward to start (circular)
			stateHistoryIndex++;
			if (stateHistoryIndex >= maxStateHistoryEntries) {
				stateHistoryIndex = 0;
			}
		}

		// just if we have more than 2 items in the buffer
		if (maxStateHistoryEntries > 2) {
			// prepare for circular history
			curvedChanges = 0.0;

			// start at the oldest entry
			y = stateHistoryIndex;
			// stateHistoryIndex is the next slot to write, which is the oldest entry, so the loop
			// runs oldest to newest; this value is replaced at x == 0.
			lastStateHistoryValue = STATE_OK;
			// run through all items and detect changes
			for (x = 0; x < maxStateHistoryEntries; x++) {
				if (x == 0) {
					// initialise with first item in buffer
					lastStateHistoryValue = stateHistory[y];
					y++;
					if (y >= maxStateHistoryEntries) {
						y = 0;
					}
				} else {
					// Compares entry x-1 with entry x. With 21 entries, a change only in the
					// newest pair (x = 20) weighs 0.75 + 0.5 * 19/19 = 1.25 and gives 1.25 * 100 /
					// 20 = 6.25%; only the oldest pair (x = 1) gives 3.75%; a change at every step
					// sums to 20 and gives 100%.
					if (lastStateHistoryValue != stateHistory[y]) {
						// increase curve from 0.75 to 1.25 (using 0.5 of the
						// curve)
						// remove x-1 because the last item is not evaluated
						// (otherwise double counting)
						curveValue = (HIGH_CURVE_VALUE - LOW_CURVE_VALUE) * (x - 1) / (maxStateHistoryEntries - 2);
						// add the 0.75 as starting point
						curvedChanges += curveValue + LOW_CURVE_VALUE;
					}
					lastStateHistoryValue = stateHistory[y];
					y++;
					if (y >= maxStateHistoryEntries) {
						y = 0;
					}
				}
			}
			// calculate percentage
			curvedPercentage = curvedChanges * 100.0 / (maxStateHistoryEntries - 1);
		} else {
			// One or two entries cannot use the curve, whose divisor is count - 2; two entries
			// give either 0% or 100%.
			if (maxStateHistoryEntries == 1) {
				// Only one value, single state always is no flapping
				curvedPercentage = 0;
			} else if (maxStateHistoryEntries == 2) {
				// if just 2 values than it must be stated, if both are the same
				// no flapping
				if (stateHistory[0] == stateHistory[1]) {
					curvedPercentage = 0;
				} else {
					curvedPercentage = 100;
				}
			}
		}

		// Hysteresis: strictly between the thresholds (25 and 50 by default) the previous result
		// is returned as is and isFlapping stays unchanged.
		if ((curvedPercentage > lowThreshold) && (curvedPercentage < highThreshold)) {
			// curvedPercentage between low and high, if we were flapping keep on flapping
			
			return flappingState;
		}
		// A value equal to a threshold leaves the band: at or below low means not flapping, at or
		// above high means flapping.
		if (curvedPercentage <= lowThreshold) {
			// going of flapping threshold
			isFlappingCheck = false;
		} else if (curvedPercentage >= highThreshold) {
			// going to flapping threshold
			isFlappingCheck = true;
		}
		
		// Only a change of the decision against the previous one yields started or stopped.
		if (isFlappingCheck && !isFlapping) {
			flappingState = State.started;
		} else if (!isFlappingCheck && isFlapping){
			flappingState = State.stopped;
		} else {
			flappingState = isFlappingCheck ? State.flapping : State.nonflapping;
		}	
		isFlapping = isFlappingCheck;
		return flappingState;
	}

	/**
	 * Prints the returned state for a steady sequence, an alternating one, then 21 STATE_OK checks
	 * on the same detector that fill its whole default history.
	 */
	public static void main(String[] args) {
		FlappingDetection flap = new FlappingDetection();
		System.out.println("*** Testcase non flapping ***");
		System.out.println(" 0: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 1: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 2: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 3: flapping " + flap.check(STATE_WARN, true));
		System.out.println(" 4: flapping " + flap.check(STATE_UNKNOWN, true));
		System.out.println(" 5: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println(" 6: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println(" 7: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println(" 8: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println(" 9: flapping " + flap.check(STATE_OK, true));
		System.out.println("10: flapping " + flap.check(STATE_OK, true));
		System.out.println("11: flapping " + flap.check(STATE_OK, true));
		System.out.println("12: flapping " + flap.check(STATE_WARN, true));
		System.out.println("13: flapping " + flap.check(STATE_WARN, true));
		System.out.println("14: flapping " + flap.check(STATE_WARN, true));
		System.out.println("15: flapping " + flap.check(STATE_WARN, true));
		System.out.println("16: flapping " + flap.check(STATE_OK, true));
		System.out.println("17: flapping " + flap.check(STATE_OK, true));
		System.out.println("18: flapping " + flap.check(STATE_OK, true));
		System.out.println("19: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println("20: flapping " + flap.check(STATE_SEVERE, true));

		flap = new FlappingDetection();
		System.out.println("*** Testcase  flapping ***");
		System.out.println(" 0: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 1: flapping " + flap.check(STATE_WARN, true));
		System.out.println(" 2: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 3: flapping " + flap.check(STATE_WARN, true));
		System.out.println(" 4: flapping " + flap.check(STATE_UNKNOWN, true));
		System.out.println(" 5: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println(" 6: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println(" 7: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println(" 8: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println(" 9: flapping " + flap.check(STATE_OK, true));
		System.out.println("10: flapping " + flap.check(STATE_OK, true));
		System.out.println("11: flapping " + flap.check(STATE_OK, true));
		System.out.println("12: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println("13: flapping " + flap.check(STATE_WARN, true));
		System.out.println("14: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println("15: flapping " + flap.check(STATE_WARN, true));
		System.out.println("16: flapping " + flap.check(STATE_OK, true));
		System.out.println("17: flapping " + flap.check(STATE_SEVERE, true));
		System.out.println("18: flapping " + flap.check(STATE_OK, true));
		System.out.println("19: flapping " + flap.check(STATE_WARN, true));
		System.out.println("20: flapping " + flap.check(STATE_SEVERE, true));
		
		System.out.println("*** returning to non flapping ***");
		System.out.println(" 0: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 1: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 2: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 3: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 4: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 5: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 6: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 7: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 8: flapping " + flap.check(STATE_OK, true));
		System.out.println(" 9: flapping " + flap.check(STATE_OK, true));
		System.out.println("10: flapping " + flap.check(STATE_OK, true));
		System.out.println("11: flapping " + flap.check(STATE_OK, true));
		System.out.println("12: flapping " + flap.check(STATE_OK, true));
		System.out.println("13: flapping " + flap.check(STATE_OK, true));
		System.out.println("14: flapping " + flap.check(STATE_OK, true));
		System.out.println("15: flapping " + flap.check(STATE_OK, true));
		System.out.println("16: flapping " + flap.check(STATE_OK, true));
		System.out.println("17: flapping " + flap.check(STATE_OK, true));
		System.out.println("18: flapping " + flap.check(STATE_OK, true));
		System.out.println("19: flapping " + flap.check(STATE_OK, true));
		System.out.println("20: flapping " + flap.check(STATE_OK, true));



	}

	/**
	 * @param highThreshold the highThreshold to set
	 */
	public void setHighThreshold(double highThreshold) {
		// Takes effect on the next check; the history is kept.
		this.highThreshold = highThreshold;
	}

	/**
	 * @param lowThreshold the lowThreshold to set
	 */
	public void setLowThreshold(double lowThreshold) {
		this.lowThreshold = lowThreshold;
	}

	/**
	 * @param maxStateHistoryEntries the maxStateHistoryEntries to set
	 */
	public void setMaxStateHistoryEntries(int maxStateHistoryEntries) {
		// The same count keeps history and state; any other count discards the history and refills
		// it with STATE_OK. A negative count throws NegativeArraySizeException.
		if (this.maxStateHistoryEntries == maxStateHistoryEntries){
			// if the count did not change return
			return;
		}
		this.maxStateHistoryEntries = maxStateHistoryEntries;

		this.stateHistory = new int[maxStateHistoryEntries];
		for (int i = 0; i < maxStateHistoryEntries; i++) {
			this.stateHistory[i] = STATE_OK;
		}
		flappingState = State.nonflapping;
		this.stateHistoryIndex = 0;
	}

	/**
	 * Update the flapping parameters. Only if the count of history items changes the history is initialized.
	 * @param newMaxStateHistoryEntries
	 * @param newHighThreshold
	 * @param newLowThreshold
	 */
	public void updateFlappingParams(final int newMaxStateHistoryEntries, final double newHighThreshold,
			final double newLowThreshold) {
		// Thresholds are set without touching the history, so only a changed count resets it.
		setMaxStateHistoryEntries(newMaxStateHistoryEntries);
		setHighThreshold(newHighThreshold);
		setLowThreshold(newLowThreshold);
	}
}
