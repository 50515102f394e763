/*
 * Creates a plug-in project in a temporary folder with one library jar and one plain file, builds
 * the general page on a shell and reads its private list and button fields by reflection. For each
 * list and button pair it selects the only entry, sends Selection events as a click would, and
 * checks that the list is empty and its Delete button disabled.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client.pde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.pde.PluginManifest;
import com.dynatrace.diagnostics.pde.PluginProject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The general page of a plug-in project: its library and file lists. Needs a display. */
class GeneralConfigurationPageTest {

	/** Once the only library and the only file are deleted nothing is selected, so their Delete buttons are off. */
	@Test
	void deleteIsOffOnceTheSelectedEntryIsGone(@TempDir Path dir) throws Exception {
		// A Shell needs an X display, so without one the test is skipped.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		PluginProject project = new PluginProject(null);
		// Manifest headers and the plug-in name are set before create is called on the temporary
		// folder.
		project.getPluginManifest().set(PluginManifest.BUNDLE_SYMBOLIC_NAME, "com.example.sample");
		project.getPluginManifest().set(PluginManifest.BUNDLE_VERSION, "1.0.0");
		project.getPluginManifest().set(PluginManifest.BUNDLE_VENDOR, "Example");
		project.getPluginXml().setName("Sample plug-in");
		project.create(dir.toFile());
		// The lib folder must exist first, because Files.createFile does not create parent
		// folders.
		new File(project.getBaseDir(), "lib").mkdirs();
		Files.createFile(new File(project.getBaseDir(), "lib/sample.jar").toPath());
		// A file in the project's base folder, for the resource list.
		Files.createFile(new File(project.getBaseDir(), "sample.txt").toPath());
		Shell shell = new Shell(Display.getDefault());
		try {
			GeneralConfigurationPage page = new GeneralConfigurationPage("general", "General", null, Collections.<BundleDesc> emptyList(), project, null);
			// Builds the page's controls; the fields read below are read only after this call.
			page.createControl(shell);
			// Each pair names a private list field and the field of its Delete button.
			for (String[] names : new String[][] { { "libraryList", "removeLibButton" }, { "resourceList", "removeResourceButton" } }) {
				List list = (List) field(page, names[0]);
				Button delete = (Button) field(page, names[1]);
				// SWT's select does not fire events, so the Selection event is sent by hand to let
				// the page's listeners see the choice.
				list.select(0);
				list.notifyListeners(SWT.Selection, null);
				// Sending Selection with no event data runs the button's listeners as a click
				// does.
				delete.notifyListeners(SWT.Selection, null);
				assertEquals(0, list.getItemCount());
				// The button's field name is the failure message, which shows which pair failed.
				assertFalse(delete.isEnabled(), names[1]);
			}
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Reads a field declared on GeneralConfigurationPage itself; getDeclaredField throws
	 * NoSuchFieldException for an inherited or renamed field.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = GeneralConfigurationPage.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
