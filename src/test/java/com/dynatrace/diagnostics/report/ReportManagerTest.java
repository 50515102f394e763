/*
 * Starts the report platform and the ODA plug-in activator once for the class, with proxy OSGi
 * objects. The bundle proxy answers every entry lookup with one small PNG from the temporary
 * folder. The test builds a default report document holding one table of two columns and two rows.
 * It renders the document to HTML and to PDF and then closes it. The HTML must contain every
 * header and cell, the PDF must start with its file signature, and the activator must hold no
 * tables after close.
 */
package com.dynatrace.diagnostics.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.oda.Activator;
import com.dynatrace.diagnostics.report.components.DataTableInterface;
import com.dynatrace.diagnostics.report.components.Table;
import com.dynatrace.diagnostics.report.document.EmitterType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Builds a report with one table through the report manager and renders it with the report engine;
 * the table rows reach the engine through the ODA data source of this part.
 */
class ReportManagerTest {

	/**
	 * Static so that the one-time setup and the test share the same folder, which holds the logo
	 * image and the output files.
	 */
	@TempDir
	static Path dir;

	/**
	 * Kept so that teardown can stop it and the test can check which tables it still holds.
	 */
	private static Activator activator;

	/** Table of two columns and two rows; getData takes column, then row, both from 1. */
	private static final class Rows implements DataTableInterface {
		/**
		 * A new random id per instance.
		 */
		private final UUID id = UUID.randomUUID();
		private final String[][] rows = { { "index.html", "120" }, { "search.html", "345" } };

		public UUID getId() { return id; }
		public String getName() { return "Pages"; }
		public List<String> getColumns() { return Arrays.asList("Page", "Time [ms]"); }
		/**
		 * Both indexes start from 1: getData(1, 2) reads rows[1][0], which is "search.html".
		 */
		public String getData(int col, int row) { return rows[row - 1][col - 1]; }
		public SortDir getSortDirection() { return SortDir.none; }
		/**
		 * No sort column is given, matching the none sort direction.
		 */
		public int getSortColumnIdx() { return SORT_COLUMN_NOT_SPECIFIED; }
		public int getRowCount() { return rows.length; }
		public int getColCount() { return 2; }
	}

	@BeforeAll
	static void startPlatform() throws Exception {
		// the host starts the report platform and the plug-in; the bundle serves the header and
		// footer images from a temporary folder
		Platform.startup(new EngineConfig());
		// A 4 by 2 pixel PNG is enough for any header or footer image the report asks for.
		final File image = dir.resolve("logo.png").toFile();
		ImageIO.write(new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), "png", image);
		// Every getEntry call gets the same image URL whatever path is asked for; getSymbolicName
		// returns the plug-in id, and every other method returns null.
		final Bundle bundle = (Bundle) Proxy.newProxyInstance(ReportManagerTest.class.getClassLoader(), new Class<?>[] { Bundle.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getEntry":
						return image.toURI().toURL();
					case "getSymbolicName":
						return Activator.PLUGIN_ID;
					default:
						return null;
					}
				});
		// The context hands out the proxy bundle for getBundle and null for everything else.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(ReportManagerTest.class.getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> "getBundle".equals(method.getName()) ? bundle : null);
		activator = new Activator();
		// Starting the activator with this context is what connects the data source the report
		// engine reads tables from.
		activator.start(context);
	}

	@AfterAll
	static void stopPlatform() throws Exception {
		// Skips stopping when setup failed before the activator was assigned.
		if (activator != null) {
			activator.stop(null);
		}
		// The platform is shut down after the activator is stopped, the reverse of the startup
		// order.
		Platform.shutdown();
	}

	@Test
	void rendersTableRowsToHtmlAndPdf() throws Exception {
		ReportDocument document = new ReportManager().createDefaultReportDocument();
		Table table = document.getComponentFactory().newTable(new Rows());
		document.addReportComponent(table);

		File html = dir.resolve("out/report.html").toFile();
		File pdf = dir.resolve("out/report.pdf").toFile();
		// Both output files share the out folder, so creating it once covers both.
		html.getParentFile().mkdirs();
		// Both formats are rendered from the same open document; close comes only after the second
		// render.
		document.createReport(html, EmitterType.html);
		document.createReport(pdf, EmitterType.pdf);
		document.close();

		String text = new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8);
		for (String value : new String[] { "Page", "Time [ms]", "index.html", "120", "search.html", "345" }) {
			assertTrue(text.contains(value), "HTML lacks " + value);
		}
		// Only the first five bytes are read and compared with the "%PDF-" signature; the rest of
		// the PDF is not inspected.
		byte[] head = Arrays.copyOf(Files.readAllBytes(pdf.toPath()), 5);
		assertEquals("%PDF-", new String(head, StandardCharsets.US_ASCII));
		// closing the document releases its tables from the data source
		assertTrue(activator.getTables().isEmpty());
	}
}
