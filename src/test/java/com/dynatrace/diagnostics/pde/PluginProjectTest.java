/*
 * Tests plug-in projects of the development environment. A helper builds a task project in memory,
 * with a manifest, a plug-in config and one task role that points to that config. One test writes
 * the project to a folder, adds a source file, and loads it back through a new object. It then
 * compiles the project, packs it into a jar and reads the jar. The other tests make plug-in types
 * from the in-memory project, and from a project that only declares a metric group.
 */
package com.dynatrace.diagnostics.pde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.global.PluginRole;
import com.dynatrace.diagnostics.global.PluginTypeConfig;
import com.dynatrace.diagnostics.sdk.PluginType;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plug-in projects of the client's development environment: a new project written to its folder,
 * read back, built and packed into a bundle jar; the plug-in types made from its plugin.xml; a
 * project that only declares metric groups.
 */
class PluginProjectTest {

	/**
	 * The project has no base folder; every test either writes it out with create or only uses its
	 * in-memory state.
	 */
	private static PluginProject newTaskProject() {
		PluginProject project = new PluginProject(null);
		project.getPluginManifest().set(PluginManifest.BUNDLE_SYMBOLIC_NAME, "com.example.sample");
		project.getPluginManifest().set(PluginManifest.BUNDLE_NAME, "Sample");
		PluginConfigExtension config = project.getPluginXml().getPluginConfig();
		config.setId("com.example.sample");
		config.setName("Sample plug-in");
		config.setDescription("counts things");
		RoleExtension role = new RoleExtension();
		role.setPoint(PluginConstants.POINT_TASK);
		role.setId("com.example.sample.task");
		// The role's config id equals the config's id, which links the role to that configuration.
		role.setConfigId("com.example.sample");
		role.setName("Sample task");
		role.setPluginClass("com.example.sample.SampleTask");
		project.getPluginXml().addRole(role);
		return project;
	}

	@Test
	void newProjectIsWrittenReadBackBuiltAndPacked(@TempDir Path dir) throws Exception {
		PluginProject created = newTaskProject();
		// create writes the project under the given folder, and getBaseDir then gives where it
		// went.
		created.create(dir.toFile());
		// The source sits under src/ in its package path, so the compile step has one class to
		// build.
		File source = new File(created.getBaseDir(), "src/com/example/sample/SampleTask.java");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), "package com.example.sample; public class SampleTask { }".getBytes(StandardCharsets.UTF_8));

		// A new object reads the written folder, so every value checked below comes from the files
		// and not from the first object.
		PluginProject project = new PluginProject(created.getBaseDir());
		project.load();
		assertEquals(PluginProject.Status.LOADED, project.getStatus());
		assertEquals("com.example.sample", project.getSourceBundleName());
		assertTrue(project.hasSources());
		assertFalse(project.isMetricGroupProject());
		assertTrue(project.isValid());
		assertEquals("com.example.sample.SampleTask", project.getPluginXml().getRoles().get(0).getPluginClass());

		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		// Compiler output goes to a throwaway writer, no extra classpath is passed, and the
		// collected diagnostics become the failure message.
		assertTrue(project.compile(new StringWriter(), diagnostics, Collections.<File> emptyList()), diagnostics.getDiagnostics().toString());
		assertNotNull(project.getBuildDate());
		// The jar is written to the project's own jar location, which is then read back.
		project.jar(project.getJarFile());
		try (JarFile jar = new JarFile(project.getJarFile())) {
			assertNotNull(jar.getEntry("com/example/sample/SampleTask.class"));
			assertNotNull(jar.getEntry("plugin.xml"));
			assertEquals("com.example.sample", jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName"));
		}

		// A project made from the jar file reads plugin.xml from inside the jar.
		PluginProject built = new PluginProject(project.getJarFile());
		built.loadFromJar();
		assertEquals("Sample plug-in", built.getPluginXml().getName());
	}

	@Test
	void pluginTypeHoldsTheRolesOfItsConfiguration() {
		// With a null argument, the type takes its key and description from the plug-in config.
		PluginTypeConfig type = newTaskProject().generatePluginTypeConfig(null);
		assertEquals("com.example.sample", type.getKey());
		assertEquals("counts things", type.getDescription());
		PluginRole role = type.getPluginRoles().iterator().next();
		// A role added at POINT_TASK becomes a TASK role that keeps its plug-in class name.
		assertEquals(PluginType.TASK, role.getType());
		assertEquals("com.example.sample.SampleTask", role.getClassname());
	}

	@Test
	void projectWithMetricGroupsOnlyIsAMetricGroupProject(@TempDir Path dir) throws Exception {
		// This project has a manifest and one metric group with one metric, and no roles.
		PluginProject created = new PluginProject(null);
		created.getPluginManifest().set(PluginManifest.BUNDLE_SYMBOLIC_NAME, "com.example.metrics");
		MonitorMetricGroupExtension group = new MonitorMetricGroupExtension();
		group.setId("com.example.metrics.group");
		group.setName("Sample group");
		group.setMonitorId("com.example.monitor");
		MonitorMetric metric = new MonitorMetric();
		metric.setName("Requests");
		metric.setUnit("number");
		group.addMetric(metric);
		created.getPluginXml().addMonitorMetricGroup(group);
		created.create(dir.toFile());

		PluginProject project = new PluginProject(created.getBaseDir());
		project.load();
		assertTrue(project.isMonitorMetricGroupProject());
		// The role id comes from the metric group's monitor id.
		assertEquals("com.example.monitor", project.getRoleId());
		List<PluginTypeConfig> types = project.generatePluginTypeForMonitorMetricGroups();
		assertEquals(1, types.size());
		// The one metric group yields one plug-in type of the metric-group kind.
		assertEquals(PluginType.MONITOR_METRIC_GROUP, types.get(0).getCombinedType());
		assertEquals("Requests", project.getMonitorMetricGroupExtensions().get(0).getMetrics().get(0).getName());
	}
}
