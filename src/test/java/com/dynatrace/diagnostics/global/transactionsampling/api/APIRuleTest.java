/*
 * Checks how API rules are taken from sensor group configs. Only groups of the requested sampling
 * sensor type count, and within them only active class rules whose method rule is included, with
 * the longest pattern first. It also checks that filterSamplingSensorGroups drops the sampling
 * groups, and that package rules and class-name rules match names in their own ways.
 */
package com.dynatrace.diagnostics.global.transactionsampling.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.ruleset.ClassRule;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.ruleset.Rule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorGroupConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * API rules are taken from the class rules of the sampling sensors.
 */
class APIRuleTest {

	/**
	 * Builds a class rule holding one method rule with an empty pattern that carries the API name
	 * and include type; delegation is switched on in every rule made here.
	 */
	private static ClassRule classRule(String pattern, Sensor.MatchType match, String api, boolean active, Rule.IncludeType include) {
		ClassRule classRule = new ClassRule(pattern);
		classRule.setMatch(match);
		classRule.setActive(active);
		classRule.setUseDelegation(true);
		MethodRule methodRule = new MethodRule("");
		methodRule.setApi(api);
		methodRule.setIncludeType(include);
		classRule.addMethodRule(methodRule);
		return classRule;
	}

	/**
	 * Wraps the class rules in a sensor of the given type and sets that sensor as the group's
	 * instrumentation rule set.
	 */
	private static SensorGroupConfig group(Sensor.SensorType type, ClassRule... rules) {
		Sensor sensor = new Sensor(type);
		sensor.getClassRules().addAll(Arrays.asList(rules));
		SensorGroupConfig config = new SensorGroupConfig(type);
		config.setInstrumentationRuleset(sensor);
		return config;
	}

	@Test
	void customRulesOfTheSamplingGroupsComeLongestPatternFirst() {
		List<SensorGroupConfig> groups = new ArrayList<SensorGroupConfig>();
		// Of these four sampling-Java rules, 'org.off.' is inactive and 'org.none.' is excluded,
		// which leaves 'org.' and 'org.shop.'.
		groups.add(group(Sensor.SensorType.sampling_java,
				classRule("org.", Sensor.MatchType.starts, "Org", true, Rule.IncludeType.yes),
				classRule("org.shop.", Sensor.MatchType.starts, "Shop", true, Rule.IncludeType.yes),
				classRule("org.off.", Sensor.MatchType.starts, "Off", false, Rule.IncludeType.yes),
				classRule("org.none.", Sensor.MatchType.starts, "None", true, Rule.IncludeType.no)));
		// This .NET sampling group and the plain Java group below must contribute nothing, because
		// only sampling_java is requested.
		groups.add(group(Sensor.SensorType.sampling_dotnet, classRule("System.", Sensor.MatchType.starts, "Net", true, Rule.IncludeType.yes)));
		groups.add(group(Sensor.SensorType.java, classRule("org.plain.", Sensor.MatchType.starts, "Plain", true, Rule.IncludeType.yes)));

		List<APIRule> rules = APIRule.extractCustomAPIRules(groups, Sensor.SensorType.sampling_java);

		assertEquals(2, rules.size(), rules.toString());
		// 'org.shop.' has 9 characters and 'org.' has 4, so the more specific rule comes first.
		assertEquals("Shop", rules.get(0).getApi());
		assertEquals("Org", rules.get(1).getApi());
		assertTrue(rules.get(0).isSuppressionAllowed());
		// Extraction must not remove or add entries in the list it is given.
		assertEquals(3, groups.size(), "the caller's list stays as it was");
		assertEquals(Arrays.asList(groups.get(2)), APIRule.filterSamplingSensorGroups(groups));
	}

	@Test
	void packageRulesMatchThePackageAndClassRulesTheName() {
		// With MatchType.equals the pattern names a package: 'org.shop.Cart' lies directly in it,
		// while a class in the subpackage 'org.shop.sub' does not.
		APIRule packageRule = new APIRule("org.shop.", Sensor.MatchType.equals, "Shop", false);
		assertTrue(packageRule.matches("org.shop.Cart"));
		assertFalse(packageRule.matches("org.shop.sub.Cart"));

		// With starts, a class-name prefix matches: 'org.shop.CartItem' begins with
		// 'org.shop.Cart' and 'org.shop.Basket' does not.
		APIRule classRule = new APIRule("org.shop.Cart", Sensor.MatchType.starts, "Cart", false);
		assertTrue(classRule.matches("org.shop.CartItem"));
		assertFalse(classRule.matches("org.shop.Basket"));
	}
}
