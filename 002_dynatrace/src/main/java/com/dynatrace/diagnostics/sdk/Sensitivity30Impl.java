package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Duration;
import com.dynatrace.diagnostics.pdk.Sensitivity;

/**
 * How sensitive an incident rule is: its kind, and for custom rules how long a violation must
 * last, how long a new incident is muted and which gap still joins violations.
 */
public class Sensitivity30Impl implements Sensitivity {

	private final Type type;
	private final Duration minimumViolationDuration;
	private final Duration retriggerMuteTime;
	private final Duration violationGap;

	public Sensitivity30Impl(Type type, Duration minimumViolationDuration, Duration retriggerMuteTime, Duration violationGap) {
		this.type = type;
		this.minimumViolationDuration = minimumViolationDuration;
		this.retriggerMuteTime = retriggerMuteTime;
		this.violationGap = violationGap;
	}

	@Override
	public Type getType() {
		return type;
	}

	public Duration getMinimumViolationDuration() {
		return minimumViolationDuration;
	}

	public Duration getRetriggerMuteTime() {
		return retriggerMuteTime;
	}

	public Duration getViolationGap() {
		return violationGap;
	}

	@Override
	public String toString() {
		return String.valueOf(type);
	}
}
