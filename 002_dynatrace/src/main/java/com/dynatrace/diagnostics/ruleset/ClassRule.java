package com.dynatrace.diagnostics.ruleset;

import com.dynatrace.diagnostics.global.ClientServerConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule on class names; the method rules under it pick the methods of the matched classes.
 */
public class ClassRule extends Rule implements AnnotateableRule {

	private List<MethodRule> methodRules = new ArrayList<MethodRule>();
	private AnnotationRuleList annotationRules = new AnnotationRuleList();
	private boolean useDelegation;
	/** the technology of the classes the rule matches */
	private ClientServerConstants.ClassTechnologyType techtype;

	public ClassRule() {
	}

	public ClassRule(String pattern) {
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

	/**
	 * @return the number of active annotation rules
	 */
	public int getActiveAnnotationRulesCount() {
		int count = 0;
		for (AnnotationRule annotationRule : annotationRules) {
			if (annotationRule.isActive()) {
				count++;
			}
		}
		return count;
	}

	public List<MethodRule> getMethodRules() {
		return methodRules;
	}

	public void addMethodRule(MethodRule methodRule) {
		methodRule.setClassRule(this);
		methodRules.add(methodRule);
	}

	public void removeMethodRule(MethodRule methodRule) {
		methodRules.remove(methodRule);
	}

	public void clearMethodRules() {
		methodRules.clear();
	}

	/**
	 * @return whether the rule names a package: its pattern is matched as a prefix of the class names
	 */
	public boolean isPackagePattern() {
		return getMatch() == Sensor.MatchType.starts;
	}

	/**
	 * @return the first method rule, or <code>null</code> if there is none
	 */
	public MethodRule getFirstMethodRule() {
		return methodRules.isEmpty() ? null : methodRules.get(0);
	}

	/**
	 * @return whether the other rule picks the same classes: same pattern, match and technology
	 */
	public boolean weakEquals(ClassRule other) {
		return samePattern(other) && techtype == other.techtype;
	}

	public boolean isUseDelegation() {
		return useDelegation;
	}

	public void setUseDelegation(boolean useDelegation) {
		this.useDelegation = useDelegation;
	}

	public ClientServerConstants.ClassTechnologyType getTechtype() {
		return techtype;
	}

	public void setTechtype(ClientServerConstants.ClassTechnologyType techtype) {
		this.techtype = techtype;
	}

	/** A copy with copies of the method and annotation rules. */
	@Override
	public ClassRule clone() {
		ClassRule copy = (ClassRule) super.clone();
		copy.methodRules = new ArrayList<MethodRule>(methodRules.size());
		for (MethodRule methodRule : methodRules) {
			copy.addMethodRule(methodRule.clone());
		}
		copy.annotationRules = copyAnnotationRules(annotationRules);
		return copy;
	}
}
