/*
 * Tests an application profile's per-group agent settings. A profile holding settings for two
 * agent groups is saved as an XML memento, read back and compared, including individual sensor
 * flags. The settings helper fills fixed values and registers a servlet and a JDBC sensor by key.
 * Other tests merge a placement copy into runtime settings, and check when sensors missing from a
 * new sensor list are disabled.
 */
package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.Version;

class AgentSettingsConfigMementoTest {

	@TempDir
	File dir;

	/**
	 * The key is what sensor configurations are later looked up by.
	 */
	private static Sensor sensor(Sensor.SensorType type, String key) {
		Sensor sensor = new Sensor(type);
		sensor.setKey(key);
		return sensor;
	}

	private static AgentSettingsConfig settings(AgentGroupReference group) {
		AgentSettingsConfig settings = new AgentSettingsConfig(group);
		settings.setSyncEnabled(true);
		settings.setSyncThreshold(12.5);
		settings.setExecPathPercentage(50f);
		settings.setStringCaptureLength((short) 64);
		// The last argument decides whether sensors missing from the list get disabled; here it is
		// false.
		settings.getSensorConfigurations().updateSensorConfigurations(
				Arrays.asList(sensor(Sensor.SensorType.servlet, "Servlets"), sensor(Sensor.SensorType.jdbc, "JDBC")), true, false);
		return settings;
	}

	@Test
	void profileConfigurationSavedToFileReadsBackItsAgentSettings() throws Exception {
		CoreApplicationProfileConfig profile = new CoreApplicationProfileConfig("Production");
		profile.setActive(true);
		AgentGroupReference frontend = new AgentGroupReference("Frontend");
		AgentSettingsConfig frontendSettings = settings(frontend);
		// Only this group's JDBC sensor is disabled, so the round trip must keep a per-sensor
		// flag.
		frontendSettings.getSensorConfigurations().getSensorConfiguration("JDBC").setEnabled(false);
		profile.addAgentSettingsConfig(frontend, frontendSettings);
		// The second group gets default settings, so the saved profile holds more than one entry.
		profile.addAgentSettingsConfig(new AgentGroupReference("Backend"), new AgentSettingsConfig());

		File file = new File(dir, "profile.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(profile) });
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		CoreApplicationProfileConfig restored = new CoreApplicationProfileConfig();
		StatefulObjectBuilder.restoreState(mementos[0], restored);

		// areEqual compares the whole saved tree before single fields are checked one by one.
		assertTrue(AbstractStatefulObject.areEqual(profile, restored));
		assertEquals("Production", restored.getName());
		assertTrue(restored.isActive());
		// A fresh reference with the same key finds the settings, so the lookup goes by group key
		// rather than by instance.
		AgentSettingsConfig restoredSettings = restored.getAgentSettingsConfig(new AgentGroupReference("Frontend"));
		assertEquals("Frontend", restored.getAgentGroup(restoredSettings).getKeyId());
		assertEquals(12.5, restoredSettings.getSyncThreshold());
		assertTrue(restoredSettings.getSensorConfigurations().getSensorConfiguration("Servlets").isEnabled());
		assertFalse(restoredSettings.getSensorConfigurations().getSensorConfiguration("JDBC").isEnabled());
		// The sensor type survives the round trip along with the enabled flag.
		assertEquals(Sensor.SensorType.jdbc, restoredSettings.getSensorConfigurations().getSensorConfiguration("JDBC").getSensorType());
	}

	@Test
	void placementOfTheGroupKeepsTheProfilesRuntimeFlags() {
		AgentGroupReference group = new AgentGroupReference("Frontend");
		// The runtime settings differ by a disabled servlet sensor. The placement differs by a 256
		// capture length and an added exception sensor.
		AgentSettingsConfig runtime = settings(group);
		runtime.getSensorConfigurations().getSensorConfiguration("Servlets").setEnabled(false);
		AgentSettingsConfig placement = settings(group);
		placement.setStringCaptureLength((short) 256);
		placement.getSensorConfigurations().updateSensorConfigurations(Arrays.asList(sensor(Sensor.SensorType.exception, "Exceptions")), true, false);

		// Afterwards the capture length comes from the placement and the 12.5 threshold is kept.
		// The runtime's disabled servlet flag survives, and the new exception sensor arrives
		// enabled.
		runtime.adaptPlacementSettings(placement);

		assertEquals(256, runtime.getStringCaptureLength());
		assertEquals(12.5, runtime.getSyncThreshold());
		assertFalse(runtime.getSensorConfigurations().getSensorConfiguration("Servlets").isEnabled());
		SensorConfig exceptions = runtime.getSensorConfigurations().getSensorConfiguration("Exceptions");
		assertTrue(exceptions.isEnabled());
	}

	@Test
	void sensorsMissingFromTheRulesetsAreDisabledOnlyWhenAsked() {
		AgentSettingsConfig settings = settings(new AgentGroupReference("Frontend"));

		// JDBC is missing from the list but stays enabled, because the last argument is false.
		settings.getSensorConfigurations().updateSensorConfigurations(Arrays.asList(sensor(Sensor.SensorType.servlet, "Servlets")), false, false);
		assertTrue(settings.getSensorConfigurations().getSensorConfiguration("JDBC").isEnabled());

		// With true as the last argument, the missing JDBC sensor is disabled, while the listed
		// servlet sensor stays enabled.
		settings.getSensorConfigurations().updateSensorConfigurations(Arrays.asList(sensor(Sensor.SensorType.servlet, "Servlets")), false, true);
		assertFalse(settings.getSensorConfigurations().getSensorConfiguration("JDBC").isEnabled());
		assertTrue(settings.getSensorConfigurations().getSensorConfiguration("Servlets").isEnabled());
	}
}
