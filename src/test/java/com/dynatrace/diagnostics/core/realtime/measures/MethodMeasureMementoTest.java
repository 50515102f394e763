/*
 * Writes a MethodMeasure to an XML memento file and restores it into a new instance, checking
 * which parts survive. writeAndRead stores one memento in a temporary file, reads it back and
 * restores it with the given MetricGroupFactory set as the MetricProvider attribute, through which
 * the restored measure finds its metric again. A measure of a known metric comes back with its
 * metric group, metric, class, method, argument types and thresholds. A measure whose metric the
 * factory does not know comes back without a metric reference and is invalid.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.sdk.memento.DefaultAttributeable;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Version;

class MethodMeasureMementoTest {

	@TempDir
	File dir;

	/**
	 * The factory passed in must be the one that resolves the saved metric keys; the second test
	 * relies on that lookup failing.
	 */
	private MethodMeasure writeAndRead(MethodMeasure measure, MetricGroupFactory factory) throws Exception {
		File file = new File(dir, "measure.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(measure) });
		// Read back under the same root name used when writing.
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		assertEquals(1, mementos.length);
		DefaultAttributeable attributes = new DefaultAttributeable();
		// Restoring resolves the measure's metric group and metric through this provider.
		attributes.setAttribute(MetricProvider.class, factory);
		MethodMeasure restored = new MethodMeasure();
		StatefulObjectBuilder.restoreState(mementos[0], restored, attributes);
		return restored;
	}

	@Test
	void methodMeasureWithThresholdsReadsBackItsMetricAndMethod() throws Exception {
		MetricGroupFactory factory = new MetricGroupFactory();
		MetricReferenceInterface time = factory.createMethodMetricGroup().get("Time");
		ArrayList<MethodMeasure.ArgumentType> arguments = new ArrayList<MethodMeasure.ArgumentType>();
		// One argument type, read back as a list holding the single type name.
		arguments.add(new MethodMeasure.ArgumentType("java.lang.String"));
		MethodMeasure measure = new MethodMeasure(time, "com.example.Shop", "checkout", arguments);
		measure.setThresholdUpperWarning(500);
		measure.setThresholdUpperSevere(1000);

		MethodMeasure restored = writeAndRead(measure, factory);

		assertEquals("Methods", restored.getMetricReference().getMetricGroupReference().getKeyId());
		assertEquals("Time", restored.getMetricReference().getKeyId());
		assertEquals("com.example.Shop", restored.getClassName());
		assertEquals("checkout", restored.getMethodName());
		assertEquals(Collections.singletonList("java.lang.String"), restored.getArgumentTypes());
		assertTrue(restored.isThresholdActive());
		assertEquals(500, restored.getThresholdUpperWarning());
		assertEquals(1000, restored.getThresholdUpperSevere());
	}

	@Test
	void measureOfAMetricTheFactoryDoesNotKnowIsDropped() throws Exception {
		MetricGroupFactory factory = new MetricGroupFactory();
		// A group built here, not by the factory, so the factory cannot resolve "Vanished" in
		// "Gone" on restore.
		MetricGroupReference group = new MetricGroupReference("Gone", "Gone", new MetricGroup());
		MetricReference unknown = new MetricReference("Vanished", null, group);
		MethodMeasure measure = new MethodMeasure(unknown, "com.example.Shop", "checkout", new ArrayList<MethodMeasure.ArgumentType>());

		MethodMeasure restored = writeAndRead(measure, factory);

		assertNull(restored.getMetricReference());
		assertFalse(restored.isValid());
	}
}
