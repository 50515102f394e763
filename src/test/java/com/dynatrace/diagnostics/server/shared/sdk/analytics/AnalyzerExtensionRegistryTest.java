/*
 * Checks how AnalyzerExtensionRegistry.addAnalyzer records an analyzer declared by an extension
 * element: the plugin ID it reports, the permission it gives out, and which registration wins for
 * a repeated ID. All tests register through AnalyzerExtensionRegistry.instance() and the static
 * PluginManager.addInstalledPlugin, so each uses its own "test." analyzer IDs and bundle names.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Collections;

import org.jdom2.Element;
import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.analytics.JdbcAnalyzer;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginManager;
import com.dynatrace.diagnostics.discovery.ExtensionInfo;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.util.modern.Version;

class AnalyzerExtensionRegistryTest {

	/**
	 * Builds an analyzer element whose type attribute names JdbcAnalyzer, a class the extension's
	 * class loader can load.
	 */
	private static Element analyzerElement(String id) {
		Element element = new Element(AnalyzerExtensionRegistry.TYPE_ANALZER);
		element.setAttribute(AnalyzerExtensionRegistry.ATTRIBUTE_ID, id);
		element.setAttribute(AnalyzerExtensionRegistry.ATTRIBUTE_NAME, id + " name");
		element.setAttribute(AnalyzerExtensionRegistry.ATTRIBUTE_TYPE, JdbcAnalyzer.class.getName());
		return element;
	}

	/**
	 * The extension has no child elements and uses the test's class loader to load the analyzer
	 * classes it names.
	 */
	private static ExtensionInfo extension(String bundleName) {
		return new ExtensionInfo(bundleName, new Element[0], AnalyzerExtensionRegistryTest.class.getClassLoader());
	}

	@Test
	void analyzerOfAnInstalledPluginSharesThePluginsPermission() {
		// A plugin with no plugin type that lists the bundle the analyzer comes from.
		PluginDesc plugin = new PluginDesc("test.analysis.plugin", new Version(1, 0, 0, 0), null, Collections.singletonList("test.analysis.bundle"));
		PluginManager.addInstalledPlugin(plugin);
		AnalyzerExtensionRegistry registry = AnalyzerExtensionRegistry.instance();

		registry.addAnalyzer(extension("test.analysis.bundle"), analyzerElement("test.pluginAnalyzer"));

		AnalyzerType type = AnalyzerType.fromAnalyzerID("test.pluginAnalyzer");
		assertEquals("test.analysis.plugin", registry.getPluginID(type));
		// The analyzer gets the very Permission object the plugin creates, not an equal copy.
		assertSame(plugin.getOrCreatePermission(), registry.getPermission(type));
	}

	@Test
	void analyzerOfABundleWithoutPluginOrOfAPatchGetsItsOwnPermission() {
		// The patch owns test.patch.bundle; test.loose.bundle is owned by no installed plugin.
		PluginManager.addInstalledPlugin(new PluginDesc("test.patch", new Version(1, 0, 0, 1), PluginDesc.PluginType.patch, Collections.singletonList("test.patch.bundle")));
		AnalyzerExtensionRegistry registry = AnalyzerExtensionRegistry.instance();

		registry.addAnalyzer(extension("test.loose.bundle"), analyzerElement("test.looseAnalyzer"));
		registry.addAnalyzer(extension("test.patch.bundle"), analyzerElement("test.patchAnalyzer"));

		AnalyzerType loose = AnalyzerType.fromAnalyzerID("test.looseAnalyzer");
		// With no owning plugin, the bundle name is reported as the plugin ID.
		assertEquals("test.loose.bundle", registry.getPluginID(loose));
		Permission permission = registry.getPermission(loose);
		// The permission's ID is derived from the analyzer ID through createAnalyzerPermissionId.
		assertEquals(AnalyzerExtensionRegistry.createAnalyzerPermissionId("test.looseAnalyzer"), permission.getId());

		AnalyzerType patched = AnalyzerType.fromAnalyzerID("test.patchAnalyzer");
		assertEquals("test.patch.bundle", registry.getPluginID(patched));
		// Ownership by a patch does not make the analyzer share a permission with the loose one.
		assertNotEquals(permission, registry.getPermission(patched));
	}

	@Test
	void aDuplicateIdWhoseClassCannotBeLoadedKeepsTheFirstRegistration() {
		AnalyzerExtensionRegistry registry = AnalyzerExtensionRegistry.instance();
		registry.addAnalyzer(extension("test.first.bundle"), analyzerElement("test.duplicateAnalyzer"));

		Element duplicate = analyzerElement("test.duplicateAnalyzer");
		// The second element repeats the ID but names a class no loader can find.
		duplicate.setAttribute(AnalyzerExtensionRegistry.ATTRIBUTE_TYPE, "test.MissingAnalyzer");
		registry.addAnalyzer(extension("test.second.bundle"), duplicate);

		AnalyzerType type = AnalyzerType.fromAnalyzerID("test.duplicateAnalyzer");
		// The first registration's class and bundle survive the failed duplicate.
		assertSame(JdbcAnalyzer.class, registry.getAnalyzerType(type));
		assertEquals("test.first.bundle", registry.getPluginID(type));
	}
}
