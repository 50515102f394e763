/*
 * Calls the private moveDownClasses by reflection on a ruleset with class rules A, B and C, moving
 * B and C, which already sit at the bottom. The order must not change: a block with no room below
 * stays where it is and keeps its internal order.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.Sensor;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Lower Priority on a selected block of class rules at the bottom of the ruleset.
 */
class MethodsConfigurationComponentTest {

	@Test
	void lastTwoClassRulesMovedDownKeepTheirOrder() throws Exception {
		ClassRule a = new ClassRule("A");
		ClassRule b = new ClassRule("B");
		ClassRule c = new ClassRule("C");
		Sensor ruleset = new Sensor();
		ruleset.addClassRule(a);
		ruleset.addClassRule(b);
		ruleset.addClassRule(c);

		MethodsConfigurationComponent component = new MethodsConfigurationComponent(null, true, true);
		component.setInstrumentationRuleset(ruleset);
		// Looked up with List.class, the declared parameter type; a different type would make
		// getDeclaredMethod throw.
		Method moveDownClasses = MethodsConfigurationComponent.class.getDeclaredMethod("moveDownClasses", List.class);
		moveDownClasses.setAccessible(true);
		moveDownClasses.invoke(component, Arrays.asList(b, c));

		assertSame(a, ruleset.getClassRules().get(0));
		assertSame(b, ruleset.getClassRules().get(1));
		assertSame(c, ruleset.getClassRules().get(2));
	}
}
