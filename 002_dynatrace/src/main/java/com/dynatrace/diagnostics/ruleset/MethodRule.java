package com.dynatrace.diagnostics.ruleset;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule on the method names of the classes its class rule matches.
 */
public class MethodRule extends Rule implements AnnotateableRule {

	/**
	 * Visibility of a method, Java and .NET. The ordinal is written to the stream, so the order
	 * stays.
	 */
	public enum VisibilityType {
		defaultType, publicType, protectedType, privateType, assemblyType, familyOrAssemblyType, familyAndAssemblyType;

		/**
		 * @return the visibility of the given ordinal
		 */
		public static VisibilityType fromOrd(byte ord) {
			return values()[ord];
		}
	}

	/**
	 * Which methods of a class hierarchy the rule takes: the method of the matched class alone,
	 * the methods that inherit it, the methods it overrides, or as the sensor decides.
	 */
	public enum InheritanceType {
		thisMethod, inheritedMethods, superMethods, auto
	}

	/** the class rule the method rule stands under; set when it is added there */
	private ClassRule classRule;
	private List<ArgumentRule> argumentRules = new ArrayList<ArgumentRule>();
	/** whether the argument rules are part of the match (a method without arguments has an empty list) */
	private boolean argumentsSpecified;
	private VisibilityType visibility = VisibilityType.defaultType;
	private InheritanceType inheritanceType = InheritanceType.thisMethod;
	private boolean entryPoint;
	/** whether the methods are only instrumented where they synchronize */
	private boolean onlyInstrumentIfSyncHappens;
	private boolean overrideable;
	private AnnotationRuleList annotationRules = new AnnotationRuleList();
	/** The API the matched methods are counted in; empty for none. */
	private String api = "";
	/** what the matched methods capture; all on unless a rule switches them off */
	private boolean captureEvents = true;
	private boolean captureReturnValue = true;
	private boolean captureSyncTime = true;

	public MethodRule() {
	}

	public MethodRule(String pattern) {
		super(pattern);
	}

	@Override
	public AnnotationRuleList getAnnotationRules() {
		return annotationRules;
	}

	@Override
	public boolean isAnnotationOnlyRule() {
		return (getPattern() == null || getPattern().length() == 0) && annotationRules.isActive() && !annotationRules.isEmpty();
	}

	public ClassRule getClassRule() {
		return classRule;
	}

	public void setClassRule(ClassRule classRule) {
		this.classRule = classRule;
	}

	public List<ArgumentRule> getArgumentRules() {
		return argumentRules;
	}

	public void addArgumentRule(ArgumentRule argumentRule) {
		argumentRules.add(argumentRule);
	}

	public boolean isArgumentsSpecified() {
		return argumentsSpecified;
	}

	public void setArgumentsSpecified(boolean argumentsSpecified) {
		this.argumentsSpecified = argumentsSpecified;
	}

	public VisibilityType getVisibility() {
		return visibility;
	}

	public void setVisibility(VisibilityType visibility) {
		this.visibility = visibility;
	}

	public InheritanceType getInheritanceType() {
		return inheritanceType;
	}

	public void setInheritanceType(InheritanceType inheritanceType) {
		this.inheritanceType = inheritanceType;
	}

	public boolean isEntryPoint() {
		return entryPoint;
	}

	public void setEntryPoint(boolean entryPoint) {
		this.entryPoint = entryPoint;
	}

	public boolean isOnlyInstrumentIfSyncHappens() {
		return onlyInstrumentIfSyncHappens;
	}

	public void setOnlyInstrumentIfSyncHappens(boolean onlyInstrumentIfSyncHappens) {
		this.onlyInstrumentIfSyncHappens = onlyInstrumentIfSyncHappens;
	}

	public boolean isOverrideable() {
		return overrideable;
	}

	public void setOverrideable(boolean overrideable) {
		this.overrideable = overrideable;
	}

	/**
	 * @return whether the other rule picks the same methods: same name pattern and match, and the
	 *         same argument types in the same order
	 */
	public boolean weakEquals(MethodRule other) {
		if (!samePattern(other) || argumentRules.size() != other.argumentRules.size()) {
			return false;
		}
		for (int i = 0; i < argumentRules.size(); i++) {
			if (!argumentRules.get(i).samePattern(other.argumentRules.get(i))) {
				return false;
			}
		}
		return true;
	}

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public boolean isCaptureEvents() {
		return captureEvents;
	}

	public void setCaptureEvents(boolean captureEvents) {
		this.captureEvents = captureEvents;
	}

	public boolean isCaptureReturnValue() {
		return captureReturnValue;
	}

	public void setCaptureReturnValue(boolean captureReturnValue) {
		this.captureReturnValue = captureReturnValue;
	}

	public boolean isCaptureSyncTime() {
		return captureSyncTime;
	}

	public void setCaptureSyncTime(boolean captureSyncTime) {
		this.captureSyncTime = captureSyncTime;
	}

	/** A copy with copies of the argument and annotation rules, under no class rule yet. */
	@Override
	public MethodRule clone() {
		MethodRule copy = (MethodRule) super.clone();
		copy.classRule = null;
		copy.argumentRules = new ArrayList<ArgumentRule>(argumentRules.size());
		for (ArgumentRule argumentRule : argumentRules) {
			copy.argumentRules.add((ArgumentRule) argumentRule.clone());
		}
		copy.annotationRules = copyAnnotationRules(annotationRules);
		return copy;
	}
}
