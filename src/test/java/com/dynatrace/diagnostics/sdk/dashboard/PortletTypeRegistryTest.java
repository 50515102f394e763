/*
 * Tests how PortletTypeRegistry turns tab-separated type lines into portlet types. It covers
 * lookup by id, creating a type's configuration, ignored types, failures for classes that cannot
 * be created, the optional analysis columns, malformed lines, and the serializer space chosen from
 * the loading class loader's bundle. Most tests load testtypes.tsv or inline lines into a new
 * registry. One test reads the types held by the shared instance from getInstance.
 */
package com.dynatrace.diagnostics.sdk.dashboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.dashboard.internal.PortletType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Portlet types are looked up by id in the registry, which reads them from the type files that
 * ship with the code, and create the parts their line names.
 */
class PortletTypeRegistryTest {

	/**
	 * Loads the resource from this class's package and closes the stream afterwards; the classes
	 * named in the lines are loaded through this test's class loader.
	 */
	private static PortletTypeRegistry testRegistry() throws IOException {
		PortletTypeRegistry registry = new PortletTypeRegistry();
		try (InputStream in = PortletTypeRegistryTest.class.getResourceAsStream("testtypes.tsv")) {
			registry.load(in, PortletTypeRegistryTest.class.getClassLoader());
		}
		return registry;
	}

	@Test
	void typeLookedUpByIdCreatesItsConfiguration() throws Exception {
		PortletTypeInterface type = testRegistry().getPortletType("com.dynatrace.diagnostics.sdk.dashboard.test.Note");
		// The type's name, icon path and user flag all come from its line.
		assertEquals("Note", type.getName());
		assertEquals("note.png", type.getIcon().getPath());
		assertTrue(type.isUserType());

		// The created configuration is of the class the line names, points back to its type and
		// starts with the type's name as its own.
		PortletConfig<?> config = type.createPortletConfig();
		assertTrue(config instanceof NotePortletConfig);
		assertEquals(type, config.getType());
		assertEquals("Note", config.getName());
	}

	@Test
	void shippedTypeFileNamesTheDashletsOfThePortletsPart() {
		// The cast to the internal PortletType is needed to read the class names, which the
		// interface does not offer.
		PortletType chart = (PortletType) PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.chart.Chart");
		assertNotNull(chart);
		assertEquals("com.dynatrace.diagnostics.portlets.chart.ChartPortletConfig", chart.getConfigClassName());
		assertEquals("com.dynatrace.diagnostics.portlets.chart.ChartViewer", chart.getViewerClassName());
		// Chart is offered to users as a type to add, while Welcome is not.
		assertTrue(PortletTypeRegistry.getInstance().getUserPortletTypes().contains(chart));
		assertFalse(PortletTypeRegistry.getInstance().getUserPortletTypes()
				.contains(PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.welcome.Welcome")));
	}

	@Test
	void ignoredTypesAreNotFound() throws Exception {
		PortletTypeRegistry registry = testRegistry();
		// After Note is ignored, looking it up gives null and the type list keeps one entry.
		registry.setPortletTypesToIgnore(new String[] { "com.dynatrace.diagnostics.sdk.dashboard.test.Note" });
		assertNull(registry.getPortletType("com.dynatrace.diagnostics.sdk.dashboard.test.Note"));
		assertEquals(1, registry.getPortletTypes().size());
	}

	@Test
	void missingPartsFailAsInitializationErrors() throws Exception {
		PortletTypeRegistry registry = testRegistry();
		PortletTypeInterface broken = registry.getPortletType("com.dynatrace.diagnostics.sdk.dashboard.test.Broken");
		// Broken's line names parts that cannot be created, and each creation wraps its failure in
		// PortletInitializationException.
		assertThrows(PortletInitializationException.class, broken::createPortletConfig);
		assertThrows(PortletInitializationException.class, broken::createRequestResponseHandler);
	}

	@Test
	void analysisColumnsNameCategoryAnalyzerAndDescriptor() throws Exception {
		// Field 1 is the id, 2 the name and 5 the user flag; fields 13 to 16 give the category,
		// analyzer type, descriptor class and a comma-separated list of filter criterion classes.
		// The second line has 11 fields, so those columns are optional.
		String line = "test.Exceptions\tExceptions\t-\t-\tuser\t-\t-\t-\t-\t-\t-\t-\tEvents\texception\t"
				+ "com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor\t"
				+ "com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion, no.such.Criterion\n"
				+ "test.Plain\tPlain\t-\t-\t-\t-\t-\t-\t-\t-\t-\n";
		PortletTypeRegistry registry = new PortletTypeRegistry();
		registry.load(new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)), getClass().getClassLoader());

		PortletTypeInterface type = registry.getPortletType("test.Exceptions");
		assertEquals(com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory.Events, type.getDiagnosticsCategory());
		assertEquals(com.dynatrace.diagnostics.sdk.analytics.AnalyzerType.exception, type.getAnalyzerType());
		assertTrue(type.getAnalyticsDescriptor() instanceof com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor);
		// a criterion class that cannot be loaded is left out
		assertEquals(java.util.Collections.singleton(com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion.class),
				type.getSupportedFilterCriterionTypes());

		PortletTypeInterface plain = registry.getPortletType("test.Plain");
		// A line without the analysis columns gives null analyzer and descriptor and an empty
		// criterion set.
		assertNull(plain.getAnalyzerType());
		assertNull(plain.getAnalyticsDescriptor());
		assertTrue(plain.getSupportedFilterCriterionTypes().isEmpty());

		// A category name that does not exist in field 13 fails the whole load with IOException
		// instead of being skipped.
		InputStream unknownCategory = new ByteArrayInputStream("test.X\tX\t-\t-\t-\t-\t-\t-\t-\t-\t-\t-\tNoSuchCategory\n".getBytes(StandardCharsets.UTF_8));
		assertThrows(IOException.class, () -> new PortletTypeRegistry().load(unknownCategory, getClass().getClassLoader()));
	}

	@Test
	void malformedLineIsRejected() {
		// A line of only two fields is rejected.
		InputStream in = new ByteArrayInputStream("only.an.id\tName\n".getBytes(StandardCharsets.UTF_8));
		assertThrows(IOException.class, () -> new PortletTypeRegistry().load(in, getClass().getClassLoader()));
	}

	/** A type of the client bundle writes its requests in the stream's own serializers (a server knows no plug-in of that name), a plug-in's type in its bundle's. */
	@Test
	void clientTypesUseTheDefaultSerializerSpace() throws Exception {
		assertNull(typeOfBundle("com.dynatrace.diagnostics.client").getPluginSerializerSpaceID());
		assertEquals("some.plugin", typeOfBundle("some.plugin").getPluginSerializerSpaceID());
	}

	private static PortletTypeInterface typeOfBundle(String symbolicName) throws IOException {
		// This proxy bundle answers only getSymbolicName; every other method returns null.
		org.osgi.framework.Bundle bundle = (org.osgi.framework.Bundle) java.lang.reflect.Proxy.newProxyInstance(PortletTypeRegistryTest.class.getClassLoader(),
				new Class<?>[] { org.osgi.framework.Bundle.class }, (proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? symbolicName : null);
		// This loader delegates to the test's class loader and reports the proxy bundle as its
		// own, so the registry finds the bundle through the loader it is given.
		class BundleLoader extends ClassLoader implements org.osgi.framework.BundleReference {
			BundleLoader() {
				super(PortletTypeRegistryTest.class.getClassLoader());
			}

			@Override
			public org.osgi.framework.Bundle getBundle() {
				return bundle;
			}
		}
		PortletTypeRegistry registry = new PortletTypeRegistry();
		// The line names no classes, so only the loader's bundle affects the resulting type.
		registry.load(new ByteArrayInputStream("test.T\tT\t-\t-\t-\t-\t-\t-\t-\t-\t-\n".getBytes(StandardCharsets.UTF_8)), new BundleLoader());
		return registry.getPortletType("test.T");
	}
}
