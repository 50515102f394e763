package com.dynatrace.diagnostics.ruleset;

/**
 * A rule of the user experience sensor for the pages of matching URIs: inject the monitoring code
 * before or after an HTML pattern, or do not inject it (at all, or not again).
 */
public class UserExperienceInjectionProperty extends SensorProperty {

	/** where the monitoring code goes, or that it does not go in */
	public enum InjectionRuleType {
		before, after, dontinject, donotinjectsubsequentally
	}

	private boolean enabled = true;
	private String uriPattern = "";
	private Sensor.MatchType uriPatternMatch = Sensor.MatchType.equals;
	private String htmlPattern = "";
	private InjectionRuleType injectionRuleType = InjectionRuleType.before;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.UserExperienceInjectionProperty;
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

	public String getHtmlPattern() {
		return htmlPattern;
	}

	public void setHtmlPattern(String htmlPattern) {
		this.htmlPattern = htmlPattern;
	}

	public InjectionRuleType getInjectionRuleType() {
		return injectionRuleType;
	}

	public void setInjectionRuleType(InjectionRuleType injectionRuleType) {
		this.injectionRuleType = injectionRuleType;
	}
}
