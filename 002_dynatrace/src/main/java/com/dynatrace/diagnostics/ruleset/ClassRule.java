package com.dynatrace.diagnostics.ruleset;

import com.dynatrace.diagnostics.global.ClientServerConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule on class names; the method rules under it pick the methods of the matched classes.
 */
public class ClassRule extends Rule {

	private final List<MethodRule> methodRules = new ArrayList<MethodRule>();
	private boolean useDelegation;
	/** the technology of the classes the rule matches */
	private ClientServerConstants.ClassTechnologyType techtype;

	public ClassRule() {
	}

	public ClassRule(String pattern) {
		super(pattern);
	}

	public List<MethodRule> getMethodRules() {
		return methodRules;
	}

	public void addMethodRule(MethodRule methodRule) {
		methodRules.add(methodRule);
	}

	/**
	 * @return the first method rule, or <code>null</code> if there is none
	 */
	public MethodRule getFirstMethodRule() {
		return methodRules.isEmpty() ? null : methodRules.get(0);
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
}
