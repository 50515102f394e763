/*
 * Attaches memory-sensor method rules to a class rule, picking the rule set by the class rule's
 * technology type. Java classes get two rules, while .NET classes get one. Any other technology
 * type leaves the class rule unchanged.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;

public class DefaultMemorySensorRule {

	/**
	 * Delegates with Rule.IncludeType.yes, so the class and every added method rule are included.
	 */
	public static void createMemorySensorRule(ClassRule classRule) {
		DefaultMemorySensorRule.createMemorySensorRule(classRule, Rule.IncludeType.yes);
	}

	/**
	 * The same includeType is applied to the class rule and to each method rule it adds.
	 */
	public static void createMemorySensorRule(ClassRule classRule, Rule.IncludeType includeType) {
		if (classRule.getTechtype() == ClientServerConstants.ClassTechnologyType.java) {
			// Constructor rule, matched through inherited methods and down to private visibility,
			// with events captured under the "Memory" API.
			MethodRule methodRule = new MethodRule("<init>");
			methodRule.setActive(true);
			methodRule.setApi("Memory");
			methodRule.setCaptureEvents(true);
			methodRule.setVisibility(MethodRule.VisibilityType.privateType);
			methodRule.setInheritanceType(MethodRule.InheritanceType.inheritedMethods);
			classRule.addMethodRule(methodRule);
			classRule.setIncludeType(includeType);
			methodRule.setIncludeType(includeType);

			// Second Java rule: readObject is matched only with exactly one
			// java.io.ObjectInputStream argument, because setArgumentsSpecified(true) makes the
			// argument list part of the match.
			MethodRule methodRuleReadObject = new MethodRule("readObject");
			methodRuleReadObject.setActive(true);
			methodRuleReadObject.setApi("Memory");
			methodRuleReadObject.setCaptureEvents(true);
			methodRuleReadObject.setVisibility(MethodRule.VisibilityType.privateType);
			methodRuleReadObject.setInheritanceType(MethodRule.InheritanceType.inheritedMethods);
			ArgumentRule argumentRule = new ArgumentRule("java.io.ObjectInputStream");
			methodRuleReadObject.addArgumentRule(argumentRule);
			methodRuleReadObject.setArgumentsSpecified(true);
			classRule.addMethodRule(methodRuleReadObject);
			methodRuleReadObject.setIncludeType(includeType);
		} else if (classRule.getTechtype() == ClientServerConstants.ClassTechnologyType.dotnet) {
			// .NET counterpart of the Java constructor rule, filed under the ".NET Memory" API; no
			// readObject rule is added here.
			MethodRule methodRule = new MethodRule(".ctor");
			methodRule.setActive(true);
			methodRule.setApi(".NET Memory");
			methodRule.setCaptureEvents(true);
			methodRule.setVisibility(MethodRule.VisibilityType.privateType);
			methodRule.setInheritanceType(MethodRule.InheritanceType.inheritedMethods);
			classRule.addMethodRule(methodRule);
			classRule.setIncludeType(includeType);
			methodRule.setIncludeType(includeType);
		}
	}
}
