/*
 * Holds two tests on DynamicMeasureMatrixTableConfig. The first adds one chart source and sets the
 * style and width of its column. It writes the config through MementoBuilder and
 * XMLMementoSerializer into a temporary file, reads it back into a fresh config with
 * StatefulObjectBuilder, and checks the column's style, width, source id and header. The second
 * test needs an SWT display and checks the first column's alignment in the tree table that
 * VirtualTreeComponent creates from a new config.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig.ColumnStyle;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The column settings of the dynamic measure matrix table: each measure column keeps its chart
 * source, its cell style and its width when the dashlet is stored and opened again.
 */
class DynamicMeasureMatrixTableConfigTest {

	/**
	 * JUnit supplies this temporary directory, so the file written below lands outside the
	 * project.
	 */
	@TempDir
	File dir;

	@Test
	void measureColumnsComeBackWithStyleAndWidth() throws Exception {
		DynamicMeasureMatrixTableConfig config = new DynamicMeasureMatrixTableConfig();
		UUID sourceId = UUID.randomUUID();
		LightweightUniqueMeasureIdentifier umi = new LightweightUniqueMeasureIdentifier("shop", "Response Time", null, null,
				"Time", "Web Requests", null, null);
		// Adding one source gives two columns, as the count of 2 below expects: index 0 is the
		// name column and index 1 the measure column.
		config.addChartSource(new ChartSourceConfiguration(sourceId, new UmiChartSource(umi, "Response Time", new RgbColor(0, 0, 255),
				Unit.ms, DisplayRates.AUTO_RATE, false, AggregationTypes.AVG, sourceId, null, MeasureType.ServletMeasure)));
		// The style is keyed by the column key, while the width is set on the column object at
		// that index.
		config.setColumnStyle(config.getColumnKeyForIndex(1), ColumnStyle.BAR);
		config.getColumnAt(1).setWidth(222);

		File file = new File(dir, "matrix.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		// The same root name, dashboard, is used for writing and reading; the config state is
		// saved under the key table.
		serializer.serialize(file, "dashboard", new Date(), new MementoInterface[] { new MementoBuilder(true).saveObjectState(config, "table") });
		DynamicMeasureMatrixTableConfig restored = new DynamicMeasureMatrixTableConfig();
		// The first memento read back restores into a new config, so every checked value must come
		// from the file.
		StatefulObjectBuilder.restoreState(serializer.deserialize(file, "dashboard", Version.version_6_0_0_release)[0], restored);

		assertEquals(2, restored.getColumnCount());
		assertEquals(ColumnStyle.BAR, restored.getColumnStyle(restored.getColumnKeyForIndex(1)));
		assertEquals(222, restored.getColumnAt(1).getWidth());
		// The column must still point at the same source configuration id after the round trip.
		assertEquals(sourceId, restored.getParentConfigurationIdForIndex(1));
		// The header comes back as the name given to the source.
		assertEquals("Response Time", restored.getColumnAt(1).getHeaderText());
	}

	/** The matrix is shown as a tree table: its name column is left aligned. Needs a display. */
	@Test
	void nameColumnOfANewMatrixIsShownLeftAligned() {
		// The test is skipped without DISPLAY; SWT errors or link errors while making the shell
		// abort the test instead of failing it.
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
		Shell shell = null;
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError | LinkageError e) {
			Assumptions.abort("no display: " + e.getMessage());
		}
		try {
			DynamicMeasureMatrixTableConfig config = new DynamicMeasureMatrixTableConfig();
			VirtualTreeComponent<DynamicMeasureMatrixRow> tree = new VirtualTreeComponent<DynamicMeasureMatrixRow>(shell, SWT.NONE);
			// Column 0 of the tree table created from a new config must be SWT.LEFT.
			assertEquals(SWT.LEFT, tree.createTreeTable(config).getColumn(0).getAlignment());
		} finally {
			// Disposing the shell also disposes the tree component.
			shell.dispose();
		}
	}
}
