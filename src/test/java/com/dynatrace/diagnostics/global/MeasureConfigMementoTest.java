/*
 * Round-trips measures through XML memento files. The helper saves a measure, expects exactly one
 * memento back and restores it into a new measure whose type is set first. Tests cover a JMX
 * measure's MBean name parts and tags, and a monitor measure's configuration items. They also
 * cover a config that is not read when the restoring measure has another type, and a memento older
 * than version 3 restored with the all-agent-groups id.
 */
package com.dynatrace.diagnostics.global;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.sdk.units.AggrType;
import com.dynatrace.diagnostics.util.modern.Version;

class MeasureConfigMementoTest {

	@TempDir
	File dir;

	/**
	 * The restoring measure gets its type before restoreState; the mismatched-type test shows the
	 * config is read only when this type fits the saved one.
	 */
	private <T extends MeasureConfig> CoreMeasure<T> writeAndRead(CoreMeasure<T> measure, MeasureType type, File file) throws Exception {
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(measure) });
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		assertEquals(1, mementos.length);
		CoreMeasure<T> restored = new CoreMeasure<T>();
		restored.setMeasureType(type);
		StatefulObjectBuilder.restoreState(mementos[0], restored);
		return restored;
	}

	@Test
	void jmxMeasureSavedToFileReadsBackItsMBean() throws Exception {
		JmxMeasureConfig config = new JmxMeasureConfig();
		config.setDomain("java.lang");
		config.getKeyProperties().add(new JmxMeasureConfig.KeyValuePair("type", "Memory", false));
		// An empty value flagged true reads back as excluded, and it adds nothing to the object
		// name.
		config.getKeyProperties().add(new JmxMeasureConfig.KeyValuePair("name", "", true));
		config.setAttributeName("HeapMemoryUsage");
		config.setPathExpression("used");
		config.setAggregationType(AggrType.max);
		// One tag makes the measure sub-dynamic and contributes ;pool=eden to its key.
		config.setJmxTags(Collections.singletonMap("pool", "eden"));
		CoreMeasure<JmxMeasureConfig> measure = new CoreMeasure<JmxMeasureConfig>(config);
		measure.setMeasureType(MeasureType.JmxMeasure);

		JmxMeasureConfig restored = writeAndRead(measure, MeasureType.JmxMeasure, new File(dir, "jmx.xml")).getConfig();

		assertEquals("java.lang", restored.getDomain());
		assertEquals(2, restored.getKeyProperties().size());
		assertEquals("Memory", restored.getKeyProperties().get(0).getValue());
		assertTrue(restored.getKeyProperties().get(1).isExclude());
		assertEquals("used", restored.getPathExpression());
		assertEquals(AggrType.max, restored.getAggregationType());
		// The object name is the domain plus the one non-excluded key pair: java.lang:type=Memory.
		assertEquals("java.lang:type=Memory", restored.getObjectName());
		assertTrue(restored.isSubDynamic());
		assertEquals(";pool=eden", restored.getSubDynamicKeyContribution());
	}

	@Test
	void monitorMeasureReadsBackItsItemsUnderItsOwnChild() throws Exception {
		MonitorMeasureConfig config = new MonitorMeasureConfig();
		config.setMonitorScheduleId("hourly");
		config.setSubscribed(true);
		// The third argument marks host as optional; port is never added, so looking it up gives
		// null.
		config.getConfigurationItems().add(new MonitorMeasureConfig.ConfigurationItem("host", "", true));
		CoreMeasure<MonitorMeasureConfig> measure = new CoreMeasure<MonitorMeasureConfig>(config);
		measure.setMeasureType(MeasureType.MonitorMeasure);

		MonitorMeasureConfig restored = writeAndRead(measure, MeasureType.MonitorMeasure, new File(dir, "monitor.xml")).getConfig();

		assertEquals("hourly", restored.getMonitorScheduleId());
		assertTrue(restored.isSubscribed());
		assertTrue(restored.getConfigurationItem("host").isOptional());
		assertNull(restored.getConfigurationItem("port"));
		// Nothing here sets agent dependence, and the restored config reports false.
		assertFalse(restored.isAgentDependent());
	}

	@Test
	void configSavedUnderAnotherTypeIsNotRead() throws Exception {
		PerfMonMeasureConfig config = new PerfMonMeasureConfig();
		config.setPerformanceObject("Processor");
		CoreMeasure<PerfMonMeasureConfig> measure = new CoreMeasure<PerfMonMeasureConfig>(config);
		measure.setMeasureType(MeasureType.PerfMonMeasure);

		// Saved as a PerfMon measure but restored into a PMI-typed measure, so no config is read
		// and getConfig returns null.
		assertNull(writeAndRead(measure, MeasureType.PmiMeasure, new File(dir, "perfmon.xml")).getConfig());
	}

	/** A measure of a configuration older than version 3 is restored where no agent groups are known. */
	@Test
	void measureOlderThanVersion3IsRestoredWithoutKnownAgentGroups() {
		CoreMeasure<MeasureConfig> measure = new CoreMeasure<MeasureConfig>();
		measure.setMeasureType(MeasureType.Measure);
		MementoInterface memento = MementoBuilder.saveState(measure);
		// Marking the memento as 2.6.0 makes restore treat it as older than version 3.
		memento.setVersion(Version.version_2_6_0_release);

		CoreMeasure<MeasureConfig> restored = new CoreMeasure<MeasureConfig>();
		restored.setMeasureType(MeasureType.Measure);
		StatefulObjectBuilder.restoreState(memento, restored);

		// assertSame requires the very ALL_AGENT_GROUPS constant, not just an equal value.
		assertSame(ClientServerConstants.ALL_AGENT_GROUPS, restored.getFirstSourceGroupId());
	}
}
