/*
 * Converts report layout components, given as dashboard reporting SDK types, into report engine
 * components created through the target document's component factory. adaptReportLayoutComponent
 * chooses a converter by component type, and a grid calls it again for each cell, so nested grids
 * are converted recursively. After each conversion it copies the CSV override, the size and the
 * margins onto the result. Static helpers map the report type and the page orientation to their
 * engine counterparts. An inner wrapper presents an SDK data table through the engine's data table
 * interface.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.report.ComponentFactoryInterface;
import com.dynatrace.diagnostics.report.components.Grid;
import com.dynatrace.diagnostics.report.components.Image;
import com.dynatrace.diagnostics.report.components.Label;
import com.dynatrace.diagnostics.report.components.Line;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants;
import com.dynatrace.diagnostics.report.components.ReportComponentInterface;
import com.dynatrace.diagnostics.report.components.Spacer;
import com.dynatrace.diagnostics.report.components.Table;
import com.dynatrace.diagnostics.report.components.Text;
import com.dynatrace.diagnostics.report.components.TreeTable;
import com.dynatrace.diagnostics.report.document.EmitterType;
import com.dynatrace.diagnostics.report.document.ReportDocumentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportDocumentOrientation;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportImageComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLineComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSize;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSpacerComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTableComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTextComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTreeTableComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportUnit;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.awt.Color;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class ComponentAdapter {

	/**
	 * The new grid is created with the source's column and row counts up front, and each cell
	 * keeps its position.
	 */
	public Grid adaptGrid(ReportDocumentInterface document, ReportGridComponent reportGrid) {
		ComponentFactoryInterface factory = document.getComponentFactory();
		int colCount = reportGrid.getColCount();
		int rowCount = reportGrid.getRowCount();
		Grid grid = factory.newGrid(colCount, rowCount);

		// Iterate over the grid structure, copy the cells to the other grid
		// structure
		for (int i = 0; i < reportGrid.getColCount(); i++) {
			for (int j = 0; j < reportGrid.getRowCount(); j++) {
				// Grid cells are addressed from 1, so the loop indexes are shifted: i=0, j=0 reads
				// and writes cell (1,1). A grid of 3 columns and 2 rows is visited column by
				// column, from (1,1) through (3,2). A cell whose item is null stays empty in the
				// new grid.
				int realCol = i + 1;
				int realRow = j + 1;

				// get the cell
				ReportGridComponent.CellItem item = reportGrid.getItem(realCol, realRow);

				if (item != null) {
					// transform the alignment value
					ReportAlign reportAlign = item.getAlign();
					ReportComponentConstants.Align align = convertAlign(reportAlign);

					// adapt the layout component
					ReportLayoutComponentInterface reportLayoutComponent = item.getComponent();
					// Each cell's component goes through the full type dispatch. A cell may
					// therefore hold a grid, which is converted recursively, and every cell
					// component also receives its own size and margin settings.
					ReportComponentInterface component = adaptReportLayoutComponent(document, reportLayoutComponent);

					// put the component to the grid with the corresponding
					// align value
					grid.addReportComponent(component, align, realCol, realRow);
				}
			}
		}

		return grid;
	}

	/**
	 * This is the central part of the adaption. This method checks the type of
	 * the component and calls the appropriate adapter method. Afterwards, the
	 * basic settings (size/margin etc.) are applied, and the adapted component
	 * is returned
	 */
	public ReportComponentInterface adaptReportLayoutComponent(ReportDocumentInterface document, ReportLayoutComponentInterface reportLayoutComponent) {
		// The type-specific conversion runs first, and the shared size, margin and CSV settings
		// are applied to its result afterwards, so each converter handles only its own data. Every
		// case casts to the class that matches the type, so the reported type must agree with the
		// object's class, or a ClassCastException follows.
		ReportLayoutComponentType type = reportLayoutComponent.getType();
		ReportComponentInterface component = null;

		// Adapt depending on the type
		switch (type) {
			// CUSTOM falls through to GRID, so a custom component is cast to ReportGridComponent
			// and converted as a grid.
			case CUSTOM:
			case GRID:
				component = adaptGrid(document, (ReportGridComponent) reportLayoutComponent);
				break;

			case IMAGE:
				component = adaptImage(document, (ReportImageComponent) reportLayoutComponent);
				break;

			case LINE:
				component = adaptLine(document, (ReportLineComponent) reportLayoutComponent);
				break;

			case TABLE:
				component = adaptTable(document, (ReportTableComponent) reportLayoutComponent);
				break;

			case TEXT:
				component = adaptText(document, (ReportTextComponent) reportLayoutComponent);
				break;

			case SPACER:
				component = adaptSpacer(document, (ReportSpacerComponent) reportLayoutComponent);
				break;

			case LABEL:
				component = adaptLabel(document, (ReportLabelComponent) reportLayoutComponent);
				break;

			case TREE_TABLE:
				component = adaptTreeTable(document, (ReportTreeTableComponent) reportLayoutComponent);
				break;

		}

		// Apply the margins/size etc. of the old components
		applyBasicSettings(reportLayoutComponent, component);

		// Return the adapted component
		return component;
	}

	/**
	 * Only the text is carried into the label; its size and margins are added later by
	 * applyBasicSettings.
	 */
	private ReportComponentInterface adaptLabel(ReportDocumentInterface document, ReportLabelComponent reportLayoutComponent) {
		String text = reportLayoutComponent.getText();
		Label label = document.getComponentFactory().newLabel(text);
		return label;
	}

	/**
	 * Converts ReportAlign to Align
	 */
	private ReportComponentConstants.Align convertAlign(ReportAlign reportAlign) {
		// The value starts at center, so an alignment without a case keeps center; only center,
		// right and left are mapped explicitly.
		ReportComponentConstants.Align align = ReportComponentConstants.Align.center;
		switch (reportAlign) {
			case center:
				align = ReportComponentConstants.Align.center;
				break;
			case right:
				align = ReportComponentConstants.Align.right;
				break;
			case left:
				align = ReportComponentConstants.Align.left;
				break;
		}
		return align;
	}

	/**
	 * This method applies the basic settings which are common to all report
	 * components
	 */
	private void applyBasicSettings(ReportLayoutComponentInterface reportLayoutComponent, ReportComponentInterface reportComponent) {
		// The CSV override is always copied, but each size and margin is applied only when its
		// value is above zero, so a value of 0 or below is not set on the component. For example,
		// a width of 50 percent becomes setWidth(50, percent), while a top margin of 0 mm is
		// skipped.
		reportComponent.setCSVOverride(reportLayoutComponent.getCSVOverride());
		ReportSize height = reportLayoutComponent.getHeight();
		ReportSize width = reportLayoutComponent.getWidth();
		ReportSize marginBottom = reportLayoutComponent.getMarginBottom();
		ReportSize marginLeft = reportLayoutComponent.getMarginLeft();
		ReportSize marginRight = reportLayoutComponent.getMarginRight();
		ReportSize marginTop = reportLayoutComponent.getMarginTop();

		if (height.getValue() > 0) {
			reportComponent.setHeight(height.getValue(), unitConverter(height.getUnit()));
		}
		if (width.getValue() > 0) {
			reportComponent.setWidth(width.getValue(), unitConverter(width.getUnit()));
		}

		if (marginBottom.getValue() > 0) {
			reportComponent.setMargin(marginBottom.getValue(), unitConverter(marginBottom.getUnit()), ReportComponentConstants.Orientation.bottom);
		}
		if (marginLeft.getValue() > 0) {
			reportComponent.setMargin(marginLeft.getValue(), unitConverter(marginLeft.getUnit()), ReportComponentConstants.Orientation.left);
		}
		if (marginRight.getValue() > 0) {
			reportComponent.setMargin(marginRight.getValue(), unitConverter(marginRight.getUnit()), ReportComponentConstants.Orientation.right);
		}
		if (marginTop.getValue() > 0) {
			reportComponent.setMargin(marginTop.getValue(), unitConverter(marginTop.getUnit()), ReportComponentConstants.Orientation.top);
		}

	}

	/**
	 * Adapts the spacer
	 */
	private ReportComponentInterface adaptSpacer(ReportDocumentInterface document, ReportSpacerComponent reportSpacer) {
		// Only the height and its unit are passed to the factory here. applyBasicSettings later
		// reads the same height from the same object and sets it again when it is above zero.
		int height = reportSpacer.getHeight().getValue();
		ReportComponentConstants.Unit heightUnit = unitConverter(reportSpacer.getHeight().getUnit());
		Spacer spacer = document.getComponentFactory().newSpacer(height, heightUnit);
		return spacer;
	}

	/**
	 * Adapts the line
	 */
	public Line adaptLine(ReportDocumentInterface document, ReportLineComponent reportLine) {
		// The int from getRGB is passed to java.awt.Color, which ignores any bits above the low 24
		// and uses full alpha, so the line is always opaque.
		int height = reportLine.getHeight().getValue();
		ReportComponentConstants.Unit heightUnit = unitConverter(reportLine.getHeight().getUnit());
		RgbColor color = reportLine.getColor();
		Color awtColor = new Color(color.getRGB());
		Line line = document.getComponentFactory().newLine(height, heightUnit, awtColor);
		return line;
	}

	/**
	 * Adapts the picture
	 */
	public Image adaptImage(ReportDocumentInterface document, ReportImageComponent reportImage) {
		// The image bytes are passed to the factory exactly as returned, without being decoded or
		// checked here.
		byte[] imageData = reportImage.getImageData();
		return document.getComponentFactory().newImage(imageData);
	}

	/**
	 * Adapts the text
	 */
	public Text adaptText(ReportDocumentInterface document, ReportTextComponent reportText) {
		String string = reportText.getText();
		return document.getComponentFactory().newText(string);
	}

	/**
	 * Adapts the table
	 */
	public Table adaptTable(ReportDocumentInterface document, ReportTableComponent reportTable) {
		// The SDK table is wrapped, not copied, so the engine reads its columns, cells and sort
		// settings from the source table through the wrapper.
		DataTableInterface dataTable = reportTable.getDataTable();
		return document.getComponentFactory().newTable(new InternalDataTable(dataTable));
	}

	/**
	 * Tree tables use the same wrapper as flat tables; only the factory method differs.
	 */
	public TreeTable adaptTreeTable(ReportDocumentInterface document, ReportTreeTableComponent reportTable) {
		DataTableInterface dataTable = reportTable.getDataTable();
		return document.getComponentFactory().newTreeTable(new InternalDataTable(dataTable));
	}

	/**
	 * Converts ReportUnit to Unit
	 */
	private ReportComponentConstants.Unit unitConverter(ReportUnit reportUnit) {
		// mm is both the starting value and the default branch, so any unit not listed maps to
		// millimetres.
		ReportComponentConstants.Unit unit = ReportComponentConstants.Unit.mm;
		switch (reportUnit) {
			case cm:
				unit = ReportComponentConstants.Unit.cm;
				break;
			case mm:
				unit = ReportComponentConstants.Unit.mm;
				break;
			case percent:
				unit = ReportComponentConstants.Unit.percent;
				break;
			case pt:
				unit = ReportComponentConstants.Unit.pt;
				break;
			case px:
				unit = ReportComponentConstants.Unit.px;
				break;
			default:
				unit = ReportComponentConstants.Unit.mm;
				break;
		}
		return unit;
	}

	// adapts the DataTable
	private static class InternalDataTable implements com.dynatrace.diagnostics.report.components.DataTableInterface {
		/**
		 * Every getter delegates to this SDK table, and the wrapper keeps no state of its own.
		 */
		private DataTableInterface data;

		public InternalDataTable(DataTableInterface data) {
			this.data = data;
		}

		@Override
		public int getColCount() {
			return data.getColCount();
		}

		@Override
		public List<String> getColumns() {
			return data.getColumns();
		}

		@Override
		public String getData(int col, int row) {
			return data.getData(col, row);
		}

		@Override
		public UUID getId() {
			return data.getId();
		}

		@Override
		public String getName() {
			return data.getName();
		}

		@Override
		public int getRowCount() {
			return data.getRowCount();
		}

		@Override
		public int getSortColumnIdx() {
			return data.getSortColumnIdx();
		}

		@Override
		public com.dynatrace.diagnostics.report.components.DataTableInterface.SortDir getSortDirection() {
			// The two SortDir types are distinct enums, so the value is mapped by comparison. down
			// and up carry over, and anything else, including null, becomes none.
			com.dynatrace.diagnostics.report.components.DataTableInterface.SortDir dir = com.dynatrace.diagnostics.report.components.DataTableInterface.SortDir.none;
			if (data.getSortDirection() == DataTableInterface.SortDir.down) {
				dir = com.dynatrace.diagnostics.report.components.DataTableInterface.SortDir.down;
			} else if (data.getSortDirection() == DataTableInterface.SortDir.up) {
				dir = com.dynatrace.diagnostics.report.components.DataTableInterface.SortDir.up;
			}
			return dir;
		}
	}

	/**
	 * Converts ReportType to EmitterType.
	 */
	public static EmitterType convertReportTypeToEmitterType(ReportType reportType) {
		// CSV and HTML map to their own emitter types; every other report type, and null, falls
		// back to pdf.
		EmitterType emitterType = EmitterType.pdf;
		if (reportType == ReportType.CSV) {
			emitterType = EmitterType.csv;
		} else if (reportType == ReportType.HTML) {
			emitterType = EmitterType.html;
		} else {
			emitterType = EmitterType.pdf;
		}
		return emitterType;
	}

	/**
	 * Converts ReportDocumentOrientation to PageOrientation.
	 */
	public static ReportComponentConstants.PageOrientation convertDocumentOrientationToPageOrientation(ReportDocumentOrientation orientation) {
		// Only landscape changes the portrait default; a null orientation throws a
		// NullPointerException at the switch.
		ReportComponentConstants.PageOrientation pageOrientation = ReportComponentConstants.PageOrientation.portrait;
		switch (orientation) {
			case landscape:
				pageOrientation = ReportComponentConstants.PageOrientation.landscape;
				break;
			case portrait:
				pageOrientation = ReportComponentConstants.PageOrientation.portrait;
				break;
		}
		return pageOrientation;
	}
}
