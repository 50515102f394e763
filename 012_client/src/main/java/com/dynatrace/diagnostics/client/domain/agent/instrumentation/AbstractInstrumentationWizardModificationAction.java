package com.dynatrace.diagnostics.client.domain.agent.instrumentation;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.domain.configuration.tier.WizardMode;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Puts wizard rules into a sensor group ruleset. Method rules go into existing class rules of the
 * same pattern where possible; the rest are inserted as new class rules.
 */
public abstract class AbstractInstrumentationWizardModificationAction extends AbstractInstrumentationWizardAction {
	
	public AbstractInstrumentationWizardModificationAction(CommunicationManagerInterface communicationManager, SessionReference sessionReference, Map<String, List<MetaMethod>> metaMethods, WizardMode wizardMode, String systemProfileName) {
		super(communicationManager, sessionReference, metaMethods, wizardMode, systemProfileName);
	}
	
	/**
	 * If true, new class rules will be inserted in order at the beginning of the ruleset.
	 * Otherwise, they will be appended.
	 */
	protected boolean isInsertNewRules() {
		return false;
	}
	
	/**
	 * If true, method rules are added to existing class rules of the ruleset where possible.
	 */
	protected boolean isOptimizeGeneratedRules() {
		return true;
	}
	
	protected abstract Rule.IncludeType getIncludeType();
	
	/**
	 * An explicit api overrides the rule's own. Without one, an unset api defaults to "App". Every
	 * configured rule is made active and gets the subclass include type.
	 */
	private void configureMethodRule(String api, MethodRule methodRule) {
		if (api != null) {
			methodRule.setApi(api);
		} else if (methodRule.getApi() == null) {
			methodRule.setApi("App"); // default api
		}
		
		methodRule.setActive(true);
		methodRule.setIncludeType(getIncludeType());
	}
	
	/**
	 * Check if a class rule already contains the given method rule.
	 */
	private boolean hasMethodRule(ClassRule classRule, MethodRule methodRule) {
		for (MethodRule rule : classRule.getMethodRules()) {
			if (rule.weakEquals(methodRule)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first class rule of the ruleset that weakEquals the given one, or null.
	 */
	private ClassRule getClassRule(Sensor ruleset, ClassRule classRule) {
		for (ClassRule rule : ruleset.getClassRules()) {
			if (rule.weakEquals(classRule)) {
				return rule;
			}
		}
		return null;
	}

	
	/**
	 * Put the given ClassRules into the Ruleset. 
	 * The documentation of {@link AbstractInstrumentationWizardAction#putClassRulesToRuleset(Collection, Sensor, String)}
	 * gives a little more information about that.
	 * 
	 * @see com.dynatrace.diagnostics.client.domain.agent.instrumentation.AbstractInstrumentationWizardAction#putClassRulesToRuleset(java.util.Collection, com.dynatrace.diagnostics.ruleset.Sensor, java.lang.String)
	 */
	@Override
	List<MethodRule> putClassRulesToRuleset(Collection<ClassRule> classRules, Sensor ruleset, String api) {
		// Returns only method rules that entered the ruleset. Rules already present in a receiving
		// class rule are left out.
		classRules = super.optimizeRules(classRules, ruleset, api);
		// With insertion enabled, new class rules land at 0, 1, 2, and so on, so they keep their
		// order at the top of the ruleset.
		int idx = -1; // index for adding in position, needs to be increased before use
		List<MethodRule> addedMethodRules = new ArrayList<MethodRule>();

		// append all classes and methods
		for (ClassRule classRule : classRules) {
			if (classRule != null) {
				ClassRule receiverClassRule = null;

				if (isOptimizeGeneratedRules()) {
					// try to find an existing class rule with the same pattern
					// this allows to add method rules to existing classes
					receiverClassRule = getClassRule(ruleset, classRule);
				}
				if (classRule.getMethodRules().size() > 0) { // add only the methods, don't insert the class rule
					for (MethodRule methodRule : classRule.getMethodRules()) {
						if (methodRule != null) {
							configureMethodRule(api, methodRule);
							// Without a receiving rule, the method rules stay on classRule and are
							// reported when it is inserted below.
							if (receiverClassRule != null && !hasMethodRule(receiverClassRule, methodRule)) {
								receiverClassRule.addMethodRule(methodRule);
								addedMethodRules.add(methodRule);
							}
						}
					}
				} else { // create a new methodRule "all methods" to put the class into the ruleset
					MethodRule allMethodsRule = new MethodRule("");
					configureMethodRule(api, allMethodsRule);
					if (receiverClassRule != null && !hasMethodRule(receiverClassRule, allMethodsRule)) {
						receiverClassRule.addMethodRule(allMethodsRule);
						addedMethodRules.add(allMethodsRule);
					} else {
						classRule.addMethodRule(allMethodsRule);
					}
				}
				if (receiverClassRule == null) { // classrule is new, insert into ruleset
					if (isInsertNewRules()) {
						ruleset.addClassRule(++idx, classRule); // +1 to ensure inserting after the last inserted rule
					} else {
						ruleset.addClassRule(classRule);
					}
					// Every method rule of a newly inserted class rule counts as added.
					addedMethodRules.addAll(classRule.getMethodRules());
				}
			}

		}
		return addedMethodRules;
	}
	
}
