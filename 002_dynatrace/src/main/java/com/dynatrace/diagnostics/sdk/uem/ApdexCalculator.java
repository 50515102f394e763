package com.dynatrace.diagnostics.sdk.uem;

/**
 * Counts the user actions of a visit per experience zone and remembers what decides the visit's
 * zone: the zone of the newest action and whether it failed or the application crashed. Also
 * classifies a single action by its duration.
 */
public class ApdexCalculator {

	/** The rating of an Apdex score, as the Apdex definition grades it. */
	public enum Rating {
		EXCELLENT(0.94), GOOD(0.85), FAIR(0.70), POOR(0.50), UNACCEPTABLE(0.0);

		private final double minimum;

		private Rating(double minimum) {
			this.minimum = minimum;
		}

		/** The rating of a score from 0 to 1; scores below 0 are unacceptable. */
		public static Rating fromApdex(double apdex) {
			for (Rating rating : values()) {
				if (apdex >= rating.minimum) {
					return rating;
				}
			}
			return UNACCEPTABLE;
		}
	}

	private final int thresholdSatisfied;
	private int countSatisified;
	private int countTolerating;
	private int countFrustrating;
	private boolean frustratedDueToError;
	private boolean frustratedDueToCrash;
	private Zone lastExperienceZone = Zone.UNKNOWN;
	private Bandwidth bandwidth;

	/**
	 * @param thresholdSatisfied the duration in ms up to which an action is satisfying
	 */
	public ApdexCalculator(int thresholdSatisfied) {
		this.thresholdSatisfied = thresholdSatisfied;
	}

	/**
	 * The zone of an action: frustrated if it failed, else satisfied up to the perception
	 * threshold, tolerating up to the frustration threshold, frustrated above it.
	 */
	public static Zone getUserExperienceZone(int tPerception, int tFrustration, long duration, Bandwidth bandwidth, boolean errorDetected) {
		if (errorDetected) {
			return Zone.FRUSTRATED;
		}
		return getPerformanceZone(tPerception, tFrustration, duration, bandwidth);
	}

	/** The zone of an action by its duration alone; unknown for a negative duration. */
	public static Zone getPerformanceZone(int tPerception, int tFrustration, long duration, Bandwidth bandwidth) {
		if (duration < 0) {
			return Zone.UNKNOWN;
		}
		if (duration <= tPerception) {
			return Zone.SATISFIED;
		}
		if (duration <= tFrustration) {
			return Zone.TOLERATING;
		}
		return Zone.FRUSTRATED;
	}

	/**
	 * Counts an action of the zone; the zone of the newest action is remembered.
	 */
	public void addSample(Zone zone, boolean newest) {
		switch (zone) {
			case SATISFIED:
				countSatisified++;
				break;
			case TOLERATING:
				countTolerating++;
				break;
			case FRUSTRATED:
				countFrustrating++;
				break;
			default:
				return;
		}
		if (newest) {
			lastExperienceZone = zone;
		}
	}

	/** Counts a failed action, which is frustrating and the newest one. */
	public void addFrustratedSample() {
		addSample(Zone.FRUSTRATED, true);
	}

	public int getTotalCount() {
		return countSatisified + countTolerating + countFrustrating;
	}

	public int getThresholdSatisfied() {
		return thresholdSatisfied;
	}

	public int getCountSatisified() {
		return countSatisified;
	}

	public void setCountSatisified(int countSatisified) {
		this.countSatisified = countSatisified;
	}

	public int getCountTolerating() {
		return countTolerating;
	}

	public void setCountTolerating(int countTolerating) {
		this.countTolerating = countTolerating;
	}

	public int getCountFrustrating() {
		return countFrustrating;
	}

	public void setCountFrustrating(int countFrustrating) {
		this.countFrustrating = countFrustrating;
	}

	public boolean isFrustratedDueToError() {
		return frustratedDueToError;
	}

	public void setFrustratedDueToError(boolean frustratedDueToError) {
		this.frustratedDueToError = frustratedDueToError;
	}

	public boolean isFrustratedDueToCrash() {
		return frustratedDueToCrash;
	}

	public void setFrustratedDueToCrash(boolean frustratedDueToCrash) {
		this.frustratedDueToCrash = frustratedDueToCrash;
	}

	public Zone getLastExperienceZone() {
		return lastExperienceZone;
	}

	public Bandwidth getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(Bandwidth bandwidth) {
		this.bandwidth = bandwidth;
	}
}
