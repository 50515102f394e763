package com.dynatrace.diagnostics.global.transactionsampling.api;

import com.dynatrace.diagnostics.core.inheritance.ClassInheritance;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to store and match api rules. Patterns can be class or
 * package names. In case of a package, the {@link #pattern} must end with a
 * dot.
 * <p>
 * For example, to match the package "com.mycomp.agent.monitor" the
 * pattern must be set to "com.mycomp.agent.monitor." (note the trailing dot!).
 * To match the singleton class "com.mycomp.agent.monitor.Monitor", the
 * pattern must be set to "com.mycomp.agent.monitor".
 */
public final class APIRule
				implements Comparable<APIRule>
{

	private final String pattern;
	private final Sensor.MatchType match;
	private final String api;
	private final boolean suppressionAllowed;

	public APIRule(ClassRule classRule, String api, boolean suppressionAllowed) {
		this.pattern = classRule.getPattern();
		this.match = classRule.getMatch();
		this.api = api;
		this.suppressionAllowed = suppressionAllowed;
	}

	public APIRule(String pattern, Sensor.MatchType match, String api, boolean suppressionAllowed) {
		this.pattern = pattern;
		this.match = match;
		this.api = api;
		this.suppressionAllowed = suppressionAllowed;
	}

	public String getApi() {
		return api;
	}

	public String getPattern() {
		return pattern;
	}

	public Sensor.MatchType getMatch() {
		return match;
	}

	/**
	 * A trailing dot marks a package rule, so isClassRule and isPackageRule are always opposites.
	 */
	public boolean isClassRule() {
		return !pattern.endsWith(".");
	}

	public boolean isPackageRule() {
		return pattern.endsWith(".");
	}

	public boolean isSuppressionAllowed() {
		return suppressionAllowed;
	}

	private boolean matchesName(final String name) {
		// package name is an exception
		if (pattern.equals(".")) {
			// Pattern "." matches only the default package, whose package name is the empty
			// string, whatever the match type.
			return name.isEmpty();
		}

		switch (match) {
		case equals:
			return name.equals(pattern);
		case starts:
			return name.startsWith(pattern);
		// Match types other than equals and starts never match.
		default:
			return false;
		}
	}

	public boolean matches(final String classname, final String packagename) {
		if (isPackageRule()) {
			return matchesName(packagename);
		} else {
			return matchesName(classname);
		}
	}

	public boolean matches(final String classOrPackage) {
		if (isPackageRule()) {
			// Package rules compare the package part including its trailing dot: "a.b.C" ->
			// "a.b.". With no dot, lastIndexOf gives -1 and the package is "".
			return matchesName(classOrPackage.substring(0, classOrPackage.lastIndexOf(".")+1));
		} else {
			return matchesName(classOrPackage);
		}
	}

	/**
	 * Returns true at the first matching class name. The iterator is consumed up to that point.
	 */
	public boolean matches(final Iterator<ClassInheritance> inheritance) {
		while (inheritance.hasNext()) {
			if (matches(inheritance.next().getClassName())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		return api + ": " + pattern + "(" + match + ")";
	}

	/**
	 * Extracts class rules grouped in a sampling java or dotnet rule and turns
	 * them into API rules.
	 *
	 *
	 * @param type
	 *            The {@link Sensor.SensorType} to extract.
	 *
	 * @param rules
	 *            A collection of {@link Sensor}s to filter.
	 *
	 * @return A list of API rules, empty if the rule was empty or no valid api
	 *         rule could be found, null if no rules were given.
	 */
	public static List<APIRule> extractAPIRules(List<Sensor> rules, Sensor.SensorType type) {
		return extractRules(rules, type, new ArrayList<APIRule>(), false);
	}


	/**
	 * The sensors are copied into a new list, so the removal done by extractRules does not change
	 * the caller's list.
	 */
	public static List<APIRule> extractCustomAPIRules(List<SensorGroupConfig> sensors, Sensor.SensorType type) {
		List<Sensor> rules = new ArrayList<Sensor>(sensors.size());
		for (SensorGroupConfig config : sensors) {
			rules.add(config.getInstrumentationRuleset());
		}
		return extractRules(rules, type, new ArrayList<APIRule>(), true);
	}

	/*
	 * will be used for both class and sensorgroup based rules
	 */
	private static List<APIRule> extractRules(List<Sensor> rules, Sensor.SensorType type, List<APIRule> result, boolean sort) {
		if (rules == null) {
			return null;
		}

		List<APIRule> apis = result;

		// Every sampling sensor of the given type is removed from the input list, even if it
		// yields no rule, so that list must be modifiable.
		final Iterator<Sensor> ruleIt = rules.iterator();
		while (ruleIt.hasNext()) {
			final Sensor curSampling = ruleIt.next();

			if (curSampling != null && curSampling.isSamplingSensor() && curSampling.getSensorType().equals(type)) {
				for (ClassRule classRule : curSampling.getClassRules()) {
					if (classRule != null && classRule.isActive() && !classRule.getPattern().isEmpty()) {
						List<MethodRule> methodRules = classRule.getMethodRules();

						if (methodRules.size() > 0) {
							// Only the first method rule is used. Its api becomes the rule's api,
							// and the class rule's delegation flag becomes suppressionAllowed.
							final MethodRule methodRule = methodRules.get(0);

							if (methodRule != null && methodRule.getIncludeType().equals(Rule.IncludeType.yes)
									&& !methodRule.getApi().isEmpty()) {

								apis.add(new APIRule(classRule, methodRule.getApi(), classRule.isUseDelegation()));
							}
						}
					}
				}

				ruleIt.remove();
			}
		}
		// Only custom rules are sorted, longest pattern first.
		if (sort) {
			Collections.sort(apis);
		}
		return apis;
	}

	public static void filterSamplingSensors(List<Sensor> rules) {
		final Iterator<Sensor> ruleIt = rules.iterator();
		while (ruleIt.hasNext()) {
			Sensor curSampling = ruleIt.next();
			if (curSampling != null && curSampling.isSamplingSensor()) {
				ruleIt.remove();
			}
		}
	}

	/**
	 * Builds a new list and leaves the input unchanged. Null entries and sampling groups are
	 * dropped.
	 */
	public static List<SensorGroupConfig> filterSamplingSensorGroups(List<SensorGroupConfig> rules) {
		final List<SensorGroupConfig> result = new ArrayList<SensorGroupConfig>(rules.size());
		for (SensorGroupConfig curSampling : rules) {
			if (curSampling != null && !curSampling.getSensorType().isSamplingSensor()) {
				result.add(curSampling);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (suppressionAllowed ? 1231 : 1237);
		result = prime * result + ((api == null) ? 0 : api.hashCode());
		result = prime * result + ((match == null) ? 0 : match.hashCode());
		result = prime * result + ((pattern == null) ? 0 : pattern.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		APIRule other = (APIRule) obj;
		if (suppressionAllowed != other.suppressionAllowed)
			return false;
		if (match != other.match)
			return false;
		if (!api.equals(other.api))
			return false;
		if (!pattern.equals(other.pattern))
			return false;
		return true;
	}

	@Override
	public int compareTo(APIRule other) {
		// Orders by descending pattern length so longer, more specific patterns come first. Equal
		// lengths compare as 0, so the stable Collections.sort keeps their input order.
		if (other.getPattern().length() > pattern.length()) {
			return 1;
		} else if (other.getPattern().length() < pattern.length()) {
			return -1;
		} else {
			return 0;
		}
	}
}
