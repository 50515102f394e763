package com.dynatrace.diagnostics.ruleset;

import com.dynatrace.diagnostics.sdk.string.StringMatch;

import java.util.ArrayList;
import java.util.List;

/**
 * A sensor's instrumentation rules: the class rules, each with its method rules.
 */
public class Sensor extends SensorDescriptor {

	/**
	 * How a rule's pattern is compared with a name.
	 */
	public enum MatchType {
		equals, starts, matches, regex;

		/**
		 * @return the string match of the same name
		 */
		public static StringMatch convertToStringMatch(MatchType matchType) {
			return StringMatch.valueOf(matchType.name());
		}
	}

	/**
	 * The kinds of sensors.
	 */
	public enum SensorType {
		unknown, java, dotnet, javadotnet, servlet, webserver, aspdotnet, jdbc, adodotnet, ejb, exception, dotnetexception, logger, dotnetlogging,
		dotnetcomponent, rendering, heap, dotnetheap, javaagentoverhead, dotnetagentoverhead, sampling_java, sampling_dotnet, sampling_php;

		/**
		 * @return whether sensors of this type hold the API rules of transaction sampling
		 */
		public boolean isSamplingSensor() {
			return this == sampling_java || this == sampling_dotnet || this == sampling_php;
		}

		/**
		 * @return the name of the type with blanks for underscores
		 */
		public String getDescription() {
			return name().replace('_', ' ');
		}
	}

	private final List<ClassRule> classRules = new ArrayList<ClassRule>();
	private int defaultorder;
	private boolean userDefined;

	public Sensor() {
		this(SensorType.unknown);
	}

	public Sensor(SensorType sensorType) {
		super(sensorType, null);
	}

	public List<ClassRule> getClassRules() {
		return classRules;
	}

	public void addClassRule(ClassRule classRule) {
		classRules.add(classRule);
	}

	public void addClassRule(int index, ClassRule classRule) {
		classRules.add(index, classRule);
	}

	/**
	 * Adds the class rule; with merge, the method rules of a rule whose class pattern a held rule
	 * already has go to that rule instead.
	 */
	public void addClassRule(ClassRule classRule, boolean merge) {
		if (merge) {
			for (ClassRule held : classRules) {
				if (held.getPattern() != null && held.getPattern().equals(classRule.getPattern())) {
					for (MethodRule methodRule : classRule.getMethodRules()) {
						held.addMethodRule(methodRule);
					}
					return;
				}
			}
		}
		classRules.add(classRule);
	}

	public boolean isSamplingSensor() {
		return getSensorType() != null && getSensorType().isSamplingSensor();
	}

	/**
	 * @return the position the sensor takes in a new sensor configuration
	 */
	public int getDefaultorder() {
		return defaultorder;
	}

	public void setDefaultorder(int defaultorder) {
		this.defaultorder = defaultorder;
	}

	/**
	 * @return whether the user defined the sensor (not shipped)
	 */
	public boolean isUserDefined() {
		return userDefined;
	}

	public void setUserDefined(boolean userDefined) {
		this.userDefined = userDefined;
	}
}
