package com.dynatrace.diagnostics.global.configuration;

/**
 * Ratios, in percent of a visit's actions, that classify a visit's user experience: a visit is
 * frustrated once at least {@link #getFrustratedMaximum()} percent of its actions were frustrating,
 * and tolerating while fewer than {@link #getSatisfiedMinimum()} percent were satisfying.
 */
public class VisitExperienceZoneConfig {

	public static final int DEFAULT_FRUSTRATED_MAXIMUM = 50;
	public static final int DEFAULT_SATISFIED_MINIMUM = 50;

	private int frustratedMaximum = DEFAULT_FRUSTRATED_MAXIMUM;
	private int satisfiedMinimum = DEFAULT_SATISFIED_MINIMUM;

	public int getFrustratedMaximum() {
		return frustratedMaximum;
	}

	public void setFrustratedMaximum(int frustratedMaximum) {
		this.frustratedMaximum = frustratedMaximum;
	}

	public int getSatisfiedMinimum() {
		return satisfiedMinimum;
	}

	public void setSatisfiedMinimum(int satisfiedMinimum) {
		this.satisfiedMinimum = satisfiedMinimum;
	}
}
