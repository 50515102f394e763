package com.dynatrace.diagnostics.sdk.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A dashboard configuration with its dashlets is saved to a file and read back.
 */
class DashboardConfigTest {

	@TempDir
	Path dir;

	private PortletTypeRegistry registry;

	@BeforeEach
	void registerTestTypes() throws Exception {
		registry = new PortletTypeRegistry();
		try (InputStream in = getClass().getResourceAsStream("testtypes.tsv")) {
			registry.load(in, getClass().getClassLoader());
		}
		PortletConfig.setPortletTypeRegistry(registry);
	}

	@AfterEach
	void resetRegistry() {
		PortletConfig.setPortletTypeRegistry(null);
	}

	private NotePortletConfig note(String text) throws PortletInitializationException {
		NotePortletConfig note = (NotePortletConfig) registry.getPortletType("com.dynatrace.diagnostics.sdk.dashboard.test.Note").createPortletConfig();
		note.setText(text);
		return note;
	}

	@Test
	void savedDashboardReadsBackWithItsDashlets() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setName("Overview");
		dashboard.setDescription("what runs");
		dashboard.setIcon(new ImageReference("other.bundle", "icons/dash.png"));
		dashboard.setSplitCharts(true);
		NotePortletConfig first = note("first note");
		first.setName("Notes");
		first.setUseDashboardDataSource(false);
		dashboard.addPortletConfig(first);
		dashboard.addPortletConfig(note("second note"));

		File file = dir.resolve("dashboard.xml").toFile();
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		serializer.serialize(file, "dashboards", new Date(), new MementoInterface[] { MementoBuilder.saveState(dashboard) });

		MementoInterface[] read = serializer.deserialize(file, "dashboards", null);
		DashboardConfig restored = new DashboardConfig();
		restored.restoreState(read[0], null);

		assertEquals(dashboard.getId(), restored.getId());
		assertEquals("Overview", restored.getName());
		assertEquals("what runs", restored.getDescription());
		assertEquals(new ImageReference("other.bundle", "icons/dash.png"), restored.getIcon());
		assertEquals(true, restored.isSplitCharts());
		PortletConfig<?>[] dashlets = restored.getPortletConfigs();
		assertEquals(2, dashlets.length);
		assertEquals("first note", ((NotePortletConfig) dashlets[0]).getText());
		assertEquals("Notes", dashlets[0].getName());
		assertEquals(first.getId(), dashlets[0].getId());
		assertEquals(false, dashlets[0].getUseDashboardSourceReference());
		assertEquals("second note", ((NotePortletConfig) dashlets[1]).getText());
	}

	@Test
	void dashletOfUnknownTypeIsLeftOut() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.addPortletConfig(note("kept"));
		MementoInterface memento = MementoBuilder.saveState(dashboard);
		memento.createChild(PortletConfig.MEMENTO_TYPE).putString(PortletConfig.ATTRIBUTE_TYPE, "no.such.Type");

		DashboardConfig restored = new DashboardConfig();
		restored.restoreState(memento, null);
		assertEquals(1, restored.getPortletConfigs().length);
	}
}
