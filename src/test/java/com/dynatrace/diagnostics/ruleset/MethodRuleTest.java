/*
 * Tests instrumentation rules. A method rule under a class rule must match another only when the
 * name, the argument types in order and the match type are all the same. A class rule counts as a
 * package pattern for a dotted prefix matched with starts. The annotation-only check depends on
 * annotation rule activity. A sensor group's type and synced ruleset must survive an XML memento
 * round trip.
 */
package com.dynatrace.diagnostics.ruleset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.global.ClientServerConstants.SensorGroupType;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * Each test builds its rules directly; only the memento test uses the temporary folder.
 */
class MethodRuleTest {

	@TempDir
	File dir;

	/**
	 * Adds one argument rule per type, in the order given, so the argument order can be compared.
	 */
	private static MethodRule methodRule(String name, String... argumentTypes) {
		MethodRule rule = new MethodRule(name);
		for (String argumentType : argumentTypes) {
			rule.addArgumentRule(new ArgumentRule(argumentType));
		}
		return rule;
	}

	@Test
	void methodRuleUnderClassRuleMatchesSameMethodByNameAndArguments() {
		ClassRule classRule = new ClassRule("app.OrderService");
		MethodRule rule = methodRule("place", "int", "java.lang.String");
		classRule.addMethodRule(rule);

		// Adding the rule to the class rule also sets the rule's back-reference to it.
		assertSame(classRule, rule.getClassRule());
		assertTrue(rule.weakEquals(methodRule("place", "int", "java.lang.String")));
		// The same two types in reverse order do not match, so argument order counts.
		assertFalse(rule.weakEquals(methodRule("place", "java.lang.String", "int")));
		// A shorter argument list does not match, so the argument count counts.
		assertFalse(rule.weakEquals(methodRule("place", "int")));

		MethodRule prefix = methodRule("place", "int", "java.lang.String");
		prefix.setMatch(Sensor.MatchType.starts);
		// Same name and arguments but a starts match type do not match, so the match type counts
		// too.
		assertFalse(rule.weakEquals(prefix));
	}

	@Test
	void packageRuleIsTheOneMatchedAsPrefix() {
		// A name ending in a dot, matched with starts, counts as a package pattern; a full class
		// name with the default match does not.
		ClassRule packageRule = new ClassRule("app.orders.");
		packageRule.setMatch(Sensor.MatchType.starts);
		assertTrue(packageRule.isPackagePattern());
		assertFalse(new ClassRule("app.orders.Order").isPackagePattern());
	}

	@Test
	void annotationOnlyRuleNeedsActiveAnnotationsAndNoPattern() {
		// The class name pattern is empty.
		ClassRule rule = new ClassRule("");
		AnnotationRule inactive = new AnnotationRule("javax.ejb.Stateless");
		// One inactive rule and one rule left as constructed give an active count of 1.
		inactive.setActive(false);
		rule.getAnnotationRules().add(inactive);
		rule.getAnnotationRules().add(new AnnotationRule("javax.jws.WebService"));

		assertEquals(1, rule.getActiveAnnotationRulesCount());
		// While one annotation rule is inactive the rule is not annotation-only; setting the
		// collection active on the next line makes it so.
		assertFalse(rule.isAnnotationOnlyRule());
		rule.getAnnotationRules().setActive(true);
		assertTrue(rule.isAnnotationOnlyRule());
	}

	@Test
	void sensorGroupTypeAndSyncedSensorSurviveTheMemento() throws Exception {
		SensorGroupConfig group = new SensorGroupConfig(Sensor.SensorType.heap);
		group.setSensorGroupType(SensorGroupType.memory);
		// A key is generated before saving so that the restored ruleset's key can be compared with
		// it.
		group.generateNewKey();
		group.setApi("Order memory");
		// After syncing, the ruleset is expected to carry the group's key, the heap sensor type
		// and the api text as its description, as checked after the restore.
		group.syncInstrumentationRuleset();

		File file = new File(dir, "group.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		// A single memento is written under the root name "dynatrace" with the current date.
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(group) });
		// It is read back with the same root name and the version_6_0_0_release constant.
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		SensorGroupConfig restored = new SensorGroupConfig();
		// The state is restored into a config made with the no-argument constructor, so every
		// asserted value must come from the memento.
		StatefulObjectBuilder.restoreState(mementos[0], restored);

		assertEquals(SensorGroupType.memory, restored.getSensorGroupType());
		assertEquals(group.getKey(), restored.getInstrumentationRuleset().getKey());
		assertEquals(Sensor.SensorType.heap, restored.getInstrumentationRuleset().getSensorType());
		assertEquals("Order memory", restored.getInstrumentationRuleset().getDescription());
	}
}
