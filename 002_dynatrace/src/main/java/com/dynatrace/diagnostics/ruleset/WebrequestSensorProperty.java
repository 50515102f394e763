package com.dynatrace.diagnostics.ruleset;

/**
 * An entry of a web request sensor: the requests it takes in or leaves out, by URI and query.
 * Each pattern comes with the way it is compared; the entry can be switched off.
 */
public class WebrequestSensorProperty extends SensorProperty {

	private boolean enabled = true;
	private String uriPattern = "";
	private Sensor.MatchType uriPatternMatch = Sensor.MatchType.equals;
	private String queryPattern = "";
	private Sensor.MatchType queryPatternMatch = Sensor.MatchType.equals;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.WebrequestSensorProperty;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getUriPattern() {
		return uriPattern;
	}

	public void setUriPattern(String uriPattern) {
		this.uriPattern = uriPattern;
	}

	public Sensor.MatchType getUriPatternMatch() {
		return uriPatternMatch;
	}

	public void setUriPatternMatch(Sensor.MatchType uriPatternMatch) {
		this.uriPatternMatch = uriPatternMatch;
	}

	public String getQueryPattern() {
		return queryPattern;
	}

	public void setQueryPattern(String queryPattern) {
		this.queryPattern = queryPattern;
	}

	public Sensor.MatchType getQueryPatternMatch() {
		return queryPatternMatch;
	}

	public void setQueryPatternMatch(Sensor.MatchType queryPatternMatch) {
		this.queryPatternMatch = queryPatternMatch;
	}
}
