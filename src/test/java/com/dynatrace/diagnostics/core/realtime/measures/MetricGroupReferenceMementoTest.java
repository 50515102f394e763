/*
 * Saves a metric group reference that has no metrics but has a monitor plugin id to an XML memento
 * file, restores it into a new instance and checks that the id comes back, both directly and as
 * the only foreign key.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.sdk.memento.DefaultAttributeable;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.Version;

class MetricGroupReferenceMementoTest {

	@TempDir
	File dir;

	@Test
	void groupWithoutMetricsReadsBackItsMonitorPluginId() throws Exception {
		MetricGroupReference group = new MetricGroupReference("Host Monitor", "Host Monitor", new MetricGroup());
		// The id is the one value set beyond the constructor, so it is what the round trip must
		// carry.
		group.setMonitorPluginId("com.example.monitor.host");

		File file = new File(dir, "group.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(group) });
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		MetricGroupReference restored = new MetricGroupReference();
		// An empty attribute set is passed, so the restore gets no metric provider.
		StatefulObjectBuilder.restoreState(mementos[0], restored, new DefaultAttributeable());

		assertEquals("com.example.monitor.host", restored.getMonitorPluginId());
		assertArrayEquals(new String[] { "com.example.monitor.host" }, restored.getForeignKeys());
	}
}
