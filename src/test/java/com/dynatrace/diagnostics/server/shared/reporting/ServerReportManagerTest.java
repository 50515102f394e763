/*
 * Runs the XML dashboard report end to end without an OSGi runtime. It builds a private Eclipse
 * extension registry, installs it as the default provider and feeds it the bundle's plugin.xml. It
 * then starts the Activator against proxied BundleContext and Bundle objects that resolve entries
 * as files in the bundle folder. The dashboard and its single dashlet are also proxies: the
 * dashboard's config asks for XML, and the dashlet's reporter writes one page row. The test reads
 * the written file back. The finally block undoes the activator start, the default-provider
 * setting and the registry.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletReporter;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.server.shared.Activator;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * A dashboard is reported through ServerReportManager, as the client's report job does, by the
 * renderer that the server.shared bundle's plugin.xml registers and its Activator reads from the
 * extension registry.
 */
class ServerReportManagerTest {

	/** The bundle folder; tests run in target. */
	private static final File BUNDLE = new File("../001_com/src/main/bundles/" + Activator.PLUGIN_ID);

	/**
	 * JUnit supplies a fresh folder for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void dashboardIsReportedAsXmlByTheRegisteredRenderer() throws Exception {
		Object token = new Object();
		// The same token object is later passed to addContribution and to stop; the registry
		// accepts those calls only with the token it was created with.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// Code that asks RegistryFactory for the registry now gets this one. A default provider
		// can be set only once per JVM, hence the releaseDefault in the finally block.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		Activator activator = new Activator();
		try {
			// The path is relative to the working directory, so the test depends on being run from
			// the module's build folder.
			try (InputStream in = Files.newInputStream(new File(BUNDLE, "plugin.xml").toPath())) {
				registry.addContribution(in, ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, "plugin.xml", null, token);
			}
			// getEntry maps a bundle-relative path to a file URL under the bundle folder. Every
			// method other than getEntry and getSymbolicName returns null, and one with a
			// primitive return type would throw NullPointerException on unboxing.
			Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class },
					(proxy, method, args) -> "getEntry".equals(method.getName()) ? new File(BUNDLE, (String) args[0]).toURI().toURL()
							: "getSymbolicName".equals(method.getName()) ? Activator.PLUGIN_ID : null);
			// Only getBundle is answered, with the proxied bundle; every other context method
			// yields null.
			activator.start((BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
					(proxy, method, args) -> "getBundle".equals(method.getName()) ? bundle : null));

			DashboardConfig dashboardConfig = new DashboardConfig();
			dashboardConfig.setName("Checkout");
			// The XML report type is what makes the asserted output XML.
			dashboardConfig.getReportConfig().setReportType(ReportType.XML);
			PortletConfig<DataModelConfig> dashletConfig = new PortletConfig<DataModelConfig>() {
			};
			// The report flag is switched on; the page row asserted below can only come from this
			// dashlet's reporter.
			dashletConfig.getReportConfig().setEnabled(true);
			dashboardConfig.addPortletConfig(dashletConfig);
			// A new PagesReporter is returned on each getReporter call, and every other method
			// returns null.
			PortletInterface dashlet = (PortletInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { PortletInterface.class }, (proxy, method, args) -> {
						switch (method.getName()) {
						case "getConfig":
							return dashletConfig;
						case "getId":
							return dashletConfig.getId();
						case "getReporter":
							return new PagesReporter();
						default:
							return null;
						}
					});
			// getPortlets and getConfig are the only calls the dashboard proxy answers.
			DashboardInterface dashboard = (DashboardInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { DashboardInterface.class },
					(proxy, method, args) -> "getPortlets".equals(method.getName()) ? new PortletInterface[] { dashlet }
							: "getConfig".equals(method.getName()) ? dashboardConfig : null);

			File report = dir.resolve("reports/checkout.xml").toFile();
			// The report is written to a "reports" subfolder that the test itself never creates.
			new ServerReportManager().reportDashboard(dashboard, dashboardConfig, null, report);

			String xml = new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8);
			assertTrue(xml.contains("<dashboardreport name=\"Checkout\""), xml);
			// The row comes out with an explicit end tag because PagesReporter writes it with
			// writeStartElement and writeEndElement, not writeEmptyElement.
			assertTrue(xml.contains("<page name=\"index.html\" time=\"120\"></page>"), xml);
		} finally {
			// stop gets no context, as start received the only one the test has.
			activator.stop(null);
			RegistryProviderFactory.releaseDefault();
			registry.stop(token);
		}
	}

	/** A dashlet's own XML reporter: one row of its table. */
	private static final class PagesReporter extends AbstractPortletReporter {
		/**
		 * Writes a pages element holding one page with a name and a time of 120, the row the test
		 * looks for.
		 */
		public void createXMLReport(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters) throws XMLStreamException {
			writer.writeStartElement("pages");
			writer.writeStartElement("page");
			writer.writeAttribute("name", "index.html");
			writer.writeAttribute("time", "120");
			writer.writeEndElement();
			writer.writeEndElement();
		}

		/**
		 * Left empty: the test checks only what createXMLReport writes.
		 */
		public void createXMLSchema(PortletInterface portlet, XMLStreamWriter writer, Map<String, Object> parameters) {
		}

		public void report(PortletInterface portlet, File directory, ReportType reportType) {
		}

		public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
			return null;
		}
	}
}
