/*
 * Covers how a DashboardConfig and its dashlet configs are saved and restored through mementos and
 * XML files, and how the restored objects relate. Layout folders refer to the dashboard's own
 * dashlets, applying a restored copy updates existing dashlet configs in place, and copying with a
 * new id renews the dashlet ids. Other tests follow filter criteria between dashboard and
 * dashlets: criteria learned from an added dashlet, inheritance switched off and on, and which
 * criterion types a dashlet type takes. Before each test a PortletTypeRegistry is loaded from a
 * test resource and installed as the static registry, and it is cleared afterwards.
 */
package com.dynatrace.diagnostics.sdk.dashboard;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.APIFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AgentFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.internal.Portlet;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;
import com.dynatrace.diagnostics.sdk.dashboard.layout.PortletFolder;
import com.dynatrace.diagnostics.sdk.dashboard.layout.RelationType;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A dashboard configuration with its dashlets is saved to a file and read back.
 */
class DashboardConfigTest {

	/**
	 * JUnit gives each test a fresh directory and removes it afterwards.
	 */
	@TempDir
	Path dir;

	private PortletTypeRegistry registry;

	@BeforeEach
	void registerTestTypes() throws Exception {
		// A new registry per test, filled from the testtypes.tsv resource next to this class and
		// installed as the static registry that PortletConfig uses.
		registry = new PortletTypeRegistry();
		try (InputStream in = getClass().getResourceAsStream("testtypes.tsv")) {
			registry.load(in, getClass().getClassLoader());
		}
		PortletConfig.setPortletTypeRegistry(registry);
	}

	@AfterEach
	void resetRegistry() {
		// Clears the static registry so no later test sees these types.
		PortletConfig.setPortletTypeRegistry(null);
	}

	private NotePortletConfig note(String text) throws PortletInitializationException {
		// The Note type comes from testtypes.tsv, and the cast assumes it creates a
		// NotePortletConfig.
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
		// Read back after restore through getUseDashboardSourceReference, whose name differs from
		// this setter's.
		first.setUseDashboardDataSource(false);
		dashboard.addPortletConfig(first);
		dashboard.addPortletConfig(note("second note"));

		File file = dir.resolve("dashboard.xml").toFile();
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		serializer.serialize(file, "dashboards", new Date(), new MementoInterface[] { MementoBuilder.saveState(dashboard) });

		MementoInterface[] read = serializer.deserialize(file, "dashboards", null);
		DashboardConfig restored = new DashboardConfig();
		// Fills the empty dashboard in place; the id asserted equal below shows the saved id is
		// taken over, not a new one.
		restored.restoreState(read[0], null);

		assertEquals(dashboard.getId(), restored.getId());
		assertEquals("Overview", restored.getName());
		assertEquals("what runs", restored.getDescription());
		assertEquals(new ImageReference("other.bundle", "icons/dash.png"), restored.getIcon());
		assertEquals(true, restored.isSplitCharts());
		List<PortletConfig<?>> dashlets = restored.getPortletConfigs();
		assertEquals(2, dashlets.size());
		assertEquals("first note", ((NotePortletConfig) dashlets.get(0)).getText());
		assertEquals("Notes", dashlets.get(0).getName());
		// The dashlet id must survive, since layout folders list their dashlets by id.
		assertEquals(first.getId(), dashlets.get(0).getId());
		assertEquals(false, dashlets.get(0).getUseDashboardSourceReference());
		assertEquals("second note", ((NotePortletConfig) dashlets.get(1)).getText());
	}

	@Test
	void layoutReadsBackWithItsFoldersAndTheirDashlets() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		NotePortletConfig left = note("left");
		NotePortletConfig below = note("below");
		NotePortletConfig tab = note("tab");
		dashboard.addPortletConfig(left);
		dashboard.addPortletConfig(below);
		dashboard.addPortletConfig(tab);
		// First folder, placed LEFT of the blank area with ratio 0.95 and holding left and tab in
		// that order.
		PortletFolder main = new PortletFolder("main", DashboardLayout.BLANK_AREA, RelationType.LEFT, 0.95f, left, tab);
		// Selecting tab gives a selection index of 1, its position in the folder, as asserted
		// after restore.
		main.setSelectionConfig(tab);
		dashboard.getLayout().addFolder(main);
		// The first argument here is the related folder id, as the getRelatedFolderId check shows:
		// this folder sits at the bottom of main with ratio 0.4.
		dashboard.getLayout().addFolder(new PortletFolder("main", RelationType.BOTTOM, 0.4f, below));

		DashboardConfig restored = new DashboardConfig();
		// Restored straight from a memento, without a file.
		restored.restoreState(MementoBuilder.saveState(dashboard), null);

		PortletFolder[] folders = restored.getLayout().getFolders();
		assertEquals(2, folders.length);
		assertEquals("main", folders[0].getId());
		assertEquals(RelationType.LEFT, folders[0].getRelationType());
		// A folder keeps its dashlet ids in insertion order.
		assertArrayEquals(new UUID[] { left.getId(), tab.getId() }, folders[0].getPortletConfigIds());
		assertEquals(1, folders[0].getSelectionIndex());
		assertEquals("main", folders[1].getRelatedFolderId());
		assertEquals(0.4f, folders[1].getRatio());
		// the folders hold the restored dashlets themselves
		assertSame(restored.getPortletConfigById(below.getId()), folders[1].getPortletConfigs()[0]);

		// a dashlet removed from the dashboard leaves its folder; the next tab becomes selected
		restored.removePortletConfig(folders[0].getPortletConfigs()[1]);
		// Removing tab, the second of two, leaves one id, and the selection moves from 1 to 0.
		assertArrayEquals(new UUID[] { left.getId() }, folders[0].getPortletConfigIds());
		assertEquals(0, folders[0].getSelectionIndex());
	}

	@Test
	void dashletOfUnknownTypeIsLeftOut() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.addPortletConfig(note("kept"));
		MementoInterface memento = MementoBuilder.saveState(dashboard);
		// A child with an unknown type name is appended to the saved state; restoring must skip it
		// and keep the one real dashlet.
		memento.createChild(PortletConfig.MEMENTO_TYPE).putString(PortletConfig.ATTRIBUTE_TYPE, "no.such.Type");

		DashboardConfig restored = new DashboardConfig();
		restored.restoreState(memento, null);
		assertEquals(1, restored.getPortletConfigs().size());
	}

	/** The dashboard dialog applies its edited copy to the open dashboard's config: its dashlets keep their configs. */
	@Test
	void appliedCopyKeepsTheDashletConfigsInTheirFolder() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		NotePortletConfig note = note("before");
		dashboard.addPortletConfig(note);
		dashboard.getLayout().addFolder(new PortletFolder("main", DashboardLayout.BLANK_AREA, RelationType.LEFT, 0.95f, note));
		DashboardConfig copy = new DashboardConfig();
		// The copy is a separate restored dashboard, so its note, changed below, is a different
		// object from note.
		copy.restoreState(MementoBuilder.saveState(dashboard), null);
		((NotePortletConfig) copy.getPortletConfigs().get(0)).setText("after");

		// Restoring the original from the copy's state updates its existing note in place: the
		// same object, the new text, and the folder id kept.
		dashboard.restoreState(copy.saveState());

		assertSame(note, dashboard.getPortletConfigs().get(0));
		assertEquals("after", note.getText());
		assertEquals("main", note.getFolderId());
	}

	@Test
	void copyWithANewIdGivesItsDashletsNewIds() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		NotePortletConfig note = note("note");
		dashboard.addPortletConfig(note);
		dashboard.getLayout().addFolder(new PortletFolder("main", DashboardLayout.BLANK_AREA, RelationType.LEFT, 0.95f, note));

		DashboardConfig copy = dashboard.copy();
		// copy() alone keeps the ids; regenerateId changes the dashboard id and the dashlet ids,
		// and the folder's id list follows the new dashlet id.
		copy.regenerateId();

		PortletConfig<?> copied = copy.getPortletConfigs().get(0);
		assertNotEquals(dashboard.getId(), copy.getId());
		assertNotEquals(note.getId(), copied.getId());
		assertArrayEquals(new UUID[] { copied.getId() }, copy.getLayout().getFolders()[0].getPortletConfigIds());
	}

	/**
	 * A timeframe applied to the dashboard (as a chart's Apply to Dashboard does) reaches the dashlets that inherit it, not
	 * one with its own; unticking its own takes the dashboard's again.
	 */
	@Test
	void dashboardTimeframeReachesInheritingDashletsAndUntickedOnes() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		NotePortletConfig inheriting = note("inherits");
		NotePortletConfig specific = note("own");
		dashboard.addPortletConfig(inheriting);
		dashboard.addPortletConfig(specific);
		// The specific dashlet gets its own timeframe and stops inheriting that criterion type.
		specific.getFilterConfig().addCriterion(new TimeframeFilterCriterion(Timeframes.LAST_WEEK));
		specific.getFilterConfig().setInheritedCriterion(TimeframeFilterCriterion.class, false);
		TimeframeFilterCriterion chartTimeframe = new TimeframeFilterCriterion(Timeframes.LAST_10_SEC);

		// The chart's criterion is changed right after being applied, yet dashboard and inheriting
		// dashlet still report LAST_10_SEC, so apply must not keep that object.
		dashboard.getFilterConfig().applyCriteria(new AbstractFilterCriterion[] { chartTimeframe });
		chartTimeframe.setTimeframe(Timeframes.LAST_1_H);

		assertEquals(Timeframes.LAST_10_SEC, dashboard.getFilterConfig().getCriterion(TimeframeFilterCriterion.class).getTimeframe());
		assertEquals(Timeframes.LAST_10_SEC, inheriting.getFilterConfig().getCriterion(TimeframeFilterCriterion.class).getTimeframe());
		assertEquals(Timeframes.LAST_WEEK, specific.getFilterConfig().getCriterion(TimeframeFilterCriterion.class).getTimeframe());

		// Switching inheritance back on replaces LAST_WEEK with the dashboard's LAST_10_SEC.
		specific.getFilterConfig().setInheritedCriterion(TimeframeFilterCriterion.class, true);
		assertEquals(Timeframes.LAST_10_SEC, specific.getFilterConfig().getCriterion(TimeframeFilterCriterion.class).getTimeframe());
	}

	/** A dashlet's description typed in its properties is saved with the dashboard, and the dashlet (its report) shows it. */
	@Test
	void dashletDescriptionIsSavedAndIsTheOneTheDashletShows() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		NotePortletConfig note = note("text");
		note.setDescription("what the cart holds");
		dashboard.addPortletConfig(note);

		DashboardConfig restored = new DashboardConfig();
		restored.restoreState(MementoBuilder.saveState(dashboard), null);

		PortletConfig<?> dashlet = restored.getPortletConfigs().get(0);
		assertEquals("what the cart holds", dashlet.getDescription());
		// The Portlet is given only the dashlet config and reports the same description.
		assertEquals("what the cart holds", new Portlet(null, dashlet, null, null, null).getDescription());
	}

	/** A dashlet added to a dashboard gives the dashboard's filter a criterion of each type the filter has none of. */
	@Test
	void dashboardFilterLearnsTheCriteriaOfAnAddedDashlet() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		NotePortletConfig note = note("filtered");
		// The timeframe is set on the dashlet before it is added, so the dashboard filter can only
		// learn it from the dashlet.
		note.getFilterConfig().addCriterion(new TimeframeFilterCriterion(Timeframes.LAST_1_H));

		dashboard.addPortletConfig(note);

		TimeframeFilterCriterion learned = dashboard.getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
		assertEquals(Timeframes.LAST_1_H, learned.getTimeframe());
		// The learned criterion has the same timeframe but is a different object from the
		// dashlet's.
		assertNotSame(note.getFilterConfig().getCriterion(TimeframeFilterCriterion.class), learned);
	}

	/** A dashlet takes from its dashboard's filter only the criterion types its dashlet type names, also when read back. */
	@Test
	void dashletInheritsOnlyTheCriteriaItsTypeNames() throws Exception {
		// This test switches the static registry to the shared instance, which has the PurePath
		// and Method types; the reset after each test clears it again.
		PortletConfig.setPortletTypeRegistry(PortletTypeRegistry.getInstance());
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.addPortletConfig(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath").createPortletConfig());
		dashboard.addPortletConfig(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.Method").createPortletConfig());
		DashboardConfig restored = new DashboardConfig();
		// The checks below run on both the original and this restored dashboard.
		StatefulObjectBuilder.restoreState(MementoBuilder.saveState(dashboard), restored);

		for (DashboardConfig each : new DashboardConfig[] { dashboard, restored }) {
			assertNotNull(each.getFilterConfig().getCriterion(AgentFilterCriterion.class));
			// Index 1 is the Method dashlet, added second.
			PortletConfig<?> methods = each.getPortletConfigs().get(1);
			assertNotNull(methods.getFilterConfig().getCriterion(PurePathFilterCriterion.class));
			// The dashboard filter has an agent criterion, asserted above, yet the Method dashlet
			// takes only the PurePath criterion.
			assertNull(methods.getFilterConfig().getCriterion(AgentFilterCriterion.class));
			assertNull(methods.getFilterConfig().getCriterion(APIFilterCriterion.class));
		}
	}
}
