/*
 * Stores ApplicationConfig profiles as XML files in a temporary folder and loads them back,
 * checking that agent groups with their settings and the measure subscription survive the round
 * trip. The second test loads through the longer loadApplicationConfig overload with an empty
 * ruleset provider instead of the plain file loader. A third test makes the write fail and checks
 * that the profile's original revision keeps its last saved value.
 */
package com.dynatrace.diagnostics.server.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

class XMLConfigTest {

	/**
	 * JUnit gives each test a fresh temporary directory and removes it afterwards, so the tests
	 * can all use the same file name.
	 */
	@TempDir
	File dir;

	@Test
	void systemProfileStoredToFileReadsBackItsAgentGroup() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		profile.addAgentGroup(new AgentGroupReference("shop-servers", new AgentGroupConfig()), true);
		// The capture length is set on the agent settings looked up through the group, so reading
		// 64 back shows the settings stay tied to that group.
		profile.getAgentSettingsConfig(profile.getAgentGroup("shop-servers")).setStringCaptureLength((short) 64);

		File file = new File(dir, "shop.profile.xml");
		XMLConfig.storeApplicationConfig(profile, file);
		ApplicationConfig restored = XMLConfig.loadApplicationConfigFromFile(file);

		AgentGroupReference group = restored.getAgentGroup("shop-servers");
		assertNotNull(group.getDataObjectReadOnly());
		assertEquals(1, restored.getAgentGroups().size());
		// assertSame checks that the restored settings lead back to the very group reference the
		// profile holds, not to a second copy.
		assertSame(group, restored.getAgentGroup(restored.getAgentSettingsConfig(group)));
		assertEquals(64, restored.getAgentSettingsConfig(group).getStringCaptureLength());
	}

	@Test
	void systemProfileStoredToFileReadsBackItsMeasures() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		// Key id of the JVM metric group, used to find both metrics and later expected as the
		// group key of each restored measure.
		String jvm = MetricGroupFactory.instance().createJvmMetricGroup().getKeyId();
		for (String name : new String[] { "Loaded Classes", "Unloaded Classes" }) {
			MetricReference metric = MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId(name, jvm);
			profile.getMeasureSubscription().add(new MeasureReference<>(name + " - shop", new JmxMeasure(metric)));
		}

		File file = new File(dir, "shop.profile.xml");
		XMLConfig.storeApplicationConfig(profile, file);
		// as a stored session's reader loads the session's profile
		ApplicationConfig restored = XMLConfig.loadApplicationConfig("shop", file, file.getAbsolutePath(), new XMLConfig.EmptyRulesetProvider(),
				MetricGroupFactory.instance(), false);

		Map<String, String> measures = new TreeMap<>();
		for (MeasureReferenceInterface<?> measure : restored.getMeasureSubscription()) {
			// Each measure is reduced to a string of metric, group and type; the percentiles
			// suffix is added only when the measure calculates them, so an unexpected flag makes
			// the maps differ.
			measures.put(measure.getKeyId(), measure.getMetricKeyId() + " / " + measure.getMetricGroupKeyId() + " / " + measure.getMeasureType()
					+ (measure.getMeasure().isCalculatePercentiles() ? " / percentiles" : ""));
		}
		// Map.of is compared with the TreeMap by content, so order does not matter, but both
		// entries must match and no extra entry may appear.
		assertEquals(Map.of("Loaded Classes - shop", "Loaded Classes / " + jvm + " / JmxMeasure", "Unloaded Classes - shop",
				"Unloaded Classes / " + jvm + " / JmxMeasure"), measures);
	}

	@Test
	void systemProfileThatCannotBeWrittenIsNotMarkedSaved() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		UUID saved = profile.getUniqueRevision();
		// an edit after the last save gives a later revision
		profile.setTimestamp(new Date(saved.getMostSignificantBits() + 5000));

		// a folder stands where the file should go, so the write fails
		File file = new File(dir, "shop.profile.xml");
		file.mkdir();
		// storeApplicationConfig is expected to throw IOException when the target path is a
		// directory.
		assertThrows(IOException.class, () -> XMLConfig.storeApplicationConfig(profile, file));

		// The failed store must leave the original revision at the value read before the edit, so
		// the profile is not marked as saved.
		assertEquals(saved, profile.getOriginalRevision());
	}
}
