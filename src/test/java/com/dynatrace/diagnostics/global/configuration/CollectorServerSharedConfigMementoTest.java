/*
 * Round-trips the collector server shared config, which holds lists of IP header and host header
 * names, through XML memento files. The helper writes one memento, expects exactly one back and
 * restores it with the config's own restoreState. Tests cover equal lists and mementos after
 * reading, and an empty IP list that stays empty while the unset host list falls back to defaults.
 * They also check that a memento of another type is rejected, and that a file written as 4.0.0
 * fails to load when read with 6.0.0.
 */
package com.dynatrace.diagnostics.global.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.MinimalVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.Version;

class CollectorServerSharedConfigMementoTest {

	@TempDir
	File dir;

	private static CollectorServerSharedConfig writeAndRead(CollectorServerSharedConfig config, File file) throws Exception {
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(config) });
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		assertEquals(1, mementos.length);
		CollectorServerSharedConfig restored = new CollectorServerSharedConfig();
		restored.restoreState(mementos[0]);
		return restored;
	}

	@Test
	void configSavedToFileReadsBackEqual() throws Exception {
		CollectorServerSharedConfig config = new CollectorServerSharedConfig();
		config.setIpHeadersList(Arrays.asList("X-Real-IP", "X-Forwarded-For"));
		config.setHostHeadersList(Arrays.asList("X-Original-Host"));

		CollectorServerSharedConfig restored = writeAndRead(config, new File(dir, "collector.xml"));

		assertEquals(config.getIpHeadersList(), restored.getIpHeadersList());
		assertEquals(config.getHostHeadersList(), restored.getHostHeadersList());
		// Comparing the saved mementos also covers any state the two getters do not show.
		assertEquals(MementoBuilder.saveState(config), MementoBuilder.saveState(restored));
	}

	@Test
	void emptyListReadsBackEmptyNotDefault() throws Exception {
		CollectorServerSharedConfig config = new CollectorServerSharedConfig();
		// Only the IP list is set; the host list stays as constructed.
		config.setIpHeadersList(Collections.<String>emptyList());

		CollectorServerSharedConfig restored = writeAndRead(config, new File(dir, "empty.xml"));

		assertTrue(restored.getIpHeadersList().isEmpty());
		// The host list was never set and reads back as DEFAULT_HOST_HEADERS.
		assertEquals(Arrays.asList(CollectorServerSharedConfig.DEFAULT_HOST_HEADERS), restored.getHostHeadersList());
	}

	@Test
	void mementoOfOtherTypeIsRejected() {
		MementoInterface memento = MementoBuilder.saveState(new CollectorServerSharedConfig());
		// Only the memento's type changes, so the type check alone causes the
		// IllegalArgumentException.
		memento.setType("othertype");
		assertThrows(IllegalArgumentException.class, () -> new CollectorServerSharedConfig().restoreState(memento));
	}

	@Test
	void fileOlderThanMinimalVersionIsRejected() throws Exception {
		File file = new File(dir, "old.xml");
		// This overload writes a null date and the version 4.0.0, which is below the 6.0.0 passed
		// when reading.
		new XMLMementoSerializer().serialize(file, "dynatrace", null, Version.version_4_0_0_release,
				new MementoInterface[] { MementoBuilder.saveState(new CollectorServerSharedConfig()) });
		assertThrows(MinimalVersionMismatchException.class,
				() -> new XMLMementoSerializer().deserialize(file, "dynatrace", Version.version_6_0_0_release));
	}
}
