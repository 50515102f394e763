/*
 * Tests plugin types. A disk monitor type with one role and two properties is saved to an XML
 * file, read back equal and used to create an instance for its role. Another test changes the
 * type's properties and realigns an existing instance to them, keeping the value it set. A third
 * checks values against a property's value type. Every property here uses the nested LongType,
 * whose class name gives the type id long.
 */
package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.Version;

class PluginTypeConfigMementoTest {

	@TempDir
	File dir;

	/** a value type of the kind the property declarations name; its class name gives the type id */
	private static final class LongType {
	}

	private static PluginPropertyTypeConfig property(String key, String defaultValue) {
		// Label and description are derived from the key, for example interval label.
		PluginPropertyTypeConfig property = new PluginPropertyTypeConfig(key, key + " label", key + " description", new LongType());
		property.setDefaultValue(defaultValue);
		return property;
	}

	private static PluginTypeConfig monitorType() {
		PluginTypeConfig type = new PluginTypeConfig();
		type.setKey("app.monitor.disk");
		type.setName("Disk monitor");
		// The OSGi version is compared by value after reading back.
		type.setBundleVersion(new org.osgi.framework.Version(1, 2, 3));
		PluginRole role = new PluginRole();
		role.setKey("app.monitor.disk.role");
		// With this single role, its type 2 is also what getCombinedType reports after restore.
		role.setType(2);
		role.setClassname("app.DiskMonitor");
		type.addPluginRole(role);
		type.addPluginPropertyConfig(property("interval", "60"));
		PluginPropertyTypeConfig threshold = property("threshold", "90");
		// threshold is read-only, and it is visible only while interval is 60 or 120.
		threshold.setInputState(PluginPropertyTypeConfig.InputStateType.read);
		threshold.getVisibility().put("interval", new HashSet<String>(Arrays.asList("60", "120")));
		type.addPluginPropertyConfig(threshold);
		return type;
	}

	@Test
	void pluginTypeSavedToFileReadsBackEqual() throws Exception {
		PluginTypeConfig type = monitorType();

		File file = new File(dir, "plugin.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(type) });
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		PluginTypeConfig restored = new PluginTypeConfig();
		StatefulObjectBuilder.restoreState(mementos[0], restored);

		assertTrue(AbstractStatefulObject.areEqual(type, restored));
		assertEquals(new org.osgi.framework.Version(1, 2, 3), restored.getBundleVersion());
		PluginPropertyTypeConfig threshold = restored.getPluginPropertyConfig("threshold");
		assertEquals("long", threshold.getTypeId());
		assertEquals(PluginPropertyTypeConfig.InputStateType.read, threshold.getInputState());
		assertEquals(new HashSet<String>(Arrays.asList("60", "120")), threshold.getVisibility().get("interval"));
		assertEquals(2, restored.getCombinedType());

		// The instance takes the type's key and each property's default, so threshold reads 90.
		PluginInstanceConfig instance = restored.createInstanceForRole(restored.getRolePlugin("app.monitor.disk.role"));
		assertEquals("app.monitor.disk", instance.getKey());
		assertEquals("90", instance.getPluginPropertyConfig("threshold").getValue());
	}

	@Test
	void instanceFollowsChangedPluginTypeKeepingItsValues() {
		PluginTypeConfig type = monitorType();
		PluginInstanceConfig instance = type.createInstanceForRole(type.getRolePlugin("app.monitor.disk.role"));
		// Only interval moves off its default, to 300.
		instance.getPluginPropertyConfig("interval").setValue("300");

		type.removePluginPropertyConfig(type.getPluginPropertyConfig("threshold"));
		type.addPluginPropertyConfig(property("path", "/"));
		// With threshold removed and path added, aligning keeps interval at 300, adds path with
		// its default / and drops threshold, leaving 2 properties.
		instance.alignPropertyConfgsWithCorrespondingType(type);

		assertEquals(2, instance.getPluginPropertyConfigs().size());
		assertEquals("300", instance.getPluginPropertyConfig("interval").getValue());
		assertEquals("/", instance.getPluginPropertyConfig("path").getValue());
		assertNull(instance.getPluginPropertyConfig("threshold"));
	}

	@Test
	void valuesAreCheckedAgainstThePropertyType() {
		PluginPropertyTypeConfig interval = property("interval", "60");

		// The long type accepts 120 but rejects non-numeric text and null.
		assertTrue(interval.checkValue("120"));
		assertFalse(interval.checkValue("two minutes"));
		assertFalse(interval.checkValue(null));
	}
}
