package com.dynatrace.diagnostics.ruleset;

import com.dynatrace.diagnostics.sdk.string.StringMatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A sensor's instrumentation rules: the class rules, each with its method rules.
 */
public class Sensor extends SensorDescriptor implements Cloneable {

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

		/**
		 * @return the names of the match types in ordinal order, for choosing one by its index
		 */
		public static String[] getBaseMatchOptionNames() {
			MatchType[] types = values();
			String[] names = new String[types.length];
			for (int i = 0; i < types.length; i++) {
				names[i] = types[i].name();
			}
			return names;
		}
	}

	/**
	 * The kinds of sensors.
	 */
	public enum SensorType {
		unknown, java, dotnet, javadotnet, servlet, webserver, aspdotnet, jdbc, adodotnet, ejb, exception, dotnetexception, logger, dotnetlogging,
		dotnetcomponent, rendering, heap, dotnetheap, javaagentoverhead, dotnetagentoverhead, sampling_java, sampling_dotnet, sampling_php,
		// remoting, messaging, web service and threading sensors with their tagging parts, and the
		// sensors of frameworks
		http, dotnethttptagging, webservice, dotnetwebservice, dotnetwebservicetagging, rmi, rmitagging, dynatraceremote,
		dynatraceremotetagging, dotnetremoting, dotnettagging, dotnetwcf, dotnetwcftagging, jms, jmstagging, jmsreceiveentrypoint,
		dotnetmessaging, dotnetmessagingreceiveentrypoint, tibco, tibcotagging, jndi, threadstart, executor, classloader, jmx,
		awt, dotnetwinforms, dotnetwpf, jta, xa, hibernate;

		/**
		 * @return whether sensors of this type hold the API rules of transaction sampling
		 */
		public boolean isSamplingSensor() {
			return this == sampling_java || this == sampling_dotnet || this == sampling_php;
		}

		/**
		 * @return whether sensors of this type place memory (heap) sensors
		 */
		public boolean isHeapSensor() {
			return this == heap || this == dotnetheap;
		}

		/**
		 * @return the name of the type with blanks for underscores
		 */
		public String getDescription() {
			return name().replace('_', ' ');
		}
	}

	private ArrayList<ClassRule> classRules = new ArrayList<ClassRule>();
	private int defaultorder;
	/** the position of the sensor in its sensor configuration */
	private int order;
	/** counts the changes of the sensor, so a changed sensor is told from the stored one */
	private int revision;
	private String hint;
	private boolean userDefined;

	public Sensor() {
		this(SensorType.unknown);
	}

	public Sensor(SensorType sensorType) {
		super(sensorType, null);
	}

	public ArrayList<ClassRule> getClassRules() {
		return classRules;
	}

	/**
	 * @return the APIs the sensor's method rules name, each once, in rule order
	 */
	public Collection<String> getAvailableAPIs() {
		return collectAPIs(false);
	}

	/**
	 * @return the APIs of the active method rules that include their methods, each once
	 */
	public Collection<String> getAvailableIncludedAPIs() {
		return collectAPIs(true);
	}

	private Collection<String> collectAPIs(boolean includedOnly) {
		Set<String> apis = new LinkedHashSet<String>();
		for (ClassRule classRule : classRules) {
			for (MethodRule methodRule : classRule.getMethodRules()) {
				if (includedOnly && (!classRule.isActive() || !methodRule.isActive() || methodRule.getIncludeType() != Rule.IncludeType.yes)) {
					continue;
				}
				if (methodRule.getApi() != null && methodRule.getApi().length() > 0) {
					apis.add(methodRule.getApi());
				}
			}
		}
		return apis;
	}

	public void removeClassRule(int index) {
		classRules.remove(index);
	}

	public void removeClassRule(ClassRule classRule) {
		classRules.remove(classRule);
	}

	/**
	 * @return the name of the sensor's type
	 */
	public String getName() {
		return getSensorType().name();
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void increaseRevision() {
		revision++;
	}

	/**
	 * @return what the sensor is for: its description, and its hint on a line of its own
	 */
	public String toDisplayString() {
		String text = getDescription() == null ? getName() : getDescription();
		if (hint != null && hint.length() > 0) {
			text = text + "\n" + hint;
		}
		return text;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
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

	/** A copy with copies of the class rules (and their method rules); key, type and settings are the same. */
	@Override
	public Sensor clone() {
		try {
			Sensor copy = (Sensor) super.clone();
			copy.classRules = new ArrayList<ClassRule>(classRules.size());
			for (ClassRule classRule : classRules) {
				copy.classRules.add(classRule.clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
