package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.CustomReportComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportDashletComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportHTMLContentComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportImageComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLineComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSpacerComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTableComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTextComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportDetailsSection;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportImageSection;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportPropertyList;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportTableSection;
import com.dynatrace.diagnostics.server.shared.reporting.exception.ReportRenderException;

import java.util.Collection;
import java.util.List;

/**
 * Some utility method to walk through a dashboard/document tree. The two public methods
 * {@link #walkDocument(DashboardInterface, DashboardConfig, ReportLayoutComponentHandler, Collection)} and
 * {@link #walkDocument(DashboardInterface, DashboardConfig, ReportLayoutComponentHandler, boolean, Collection)} transform a dashboard to the component-tree.<br>
 * All other methods only walk a component-tree and invoke all handlers of the given {@link ReportLayoutComponentHandler}.
 * 
 *
 */
public class ReportLayoutComponentHandlerUtils {

	/**
	 * Only static walk methods; no instances.
	 */
	private ReportLayoutComponentHandlerUtils() {
		// prevent class from instantiating
	}

	/**
	 * 
	 * @param dashboard
	 * @param dashboardConfig
	 * @param layoutComponentHandler
	 * @param reportIgnoreDashletIds
	 * @throws com.dynatrace.diagnostics.server.shared.reporting.exception.ReportRenderException
	 * @see #walkDocument(DashboardInterface, DashboardConfig, ReportLayoutComponentHandler, boolean, Collection)
	 */
	public static void walkDocument(DashboardInterface dashboard, DashboardConfig dashboardConfig, ReportLayoutComponentHandler layoutComponentHandler, Collection<String> reportIgnoreDashletIds) throws ReportRenderException {
		// Same walk with the btf flag off.
		walkDocument(dashboard, dashboardConfig, layoutComponentHandler, false, reportIgnoreDashletIds);
	}

	/**
	 * Transforms a dashboard to layout components using {@link LayoutComponentUtils#createLayoutComponents}.
	 * <br><br>
	 * After all content is transformed the rendering for each report component is invoked
	 * using the {@link ReportLayoutComponentHandler}.
	 * @param dashboard dashboard to be rendered.
	 * @param dashboardConfig see {@link DashboardConfig}.
	 * @param layoutComponentHandler handler to render the given components.
	 * @param btf flag passed on to the creation of the layout components.
	 * @param reportIgnoreDashletIds dashlet ids which will be ignored by the rendering process.
	 * @throws ReportRenderException
	 */
	public static void walkDocument(DashboardInterface dashboard, DashboardConfig dashboardConfig, ReportLayoutComponentHandler layoutComponentHandler, boolean btf, Collection<String> reportIgnoreDashletIds) throws ReportRenderException {
		// All components are created before any handler call, so a failure here happens before
		// handleDocumentBegin. The list is raw; the cast below is unchecked, and a foreign element
		// fails with a ClassCastException that is wrapped.
		List components = LayoutComponentUtils.createLayoutComponents(dashboard, dashboardConfig, btf, reportIgnoreDashletIds);

		try {
			layoutComponentHandler.handleDocumentBegin();
			for (ReportLayoutComponentInterface component : (List<ReportLayoutComponentInterface>) components) {
				walkLayoutComponentTree(layoutComponentHandler, component);
			}
			// Reached only if every top-level component was walked without an exception.
			layoutComponentHandler.handleDocumentEnd();
		} catch (Exception e) {
			// Every failure, including a ReportRenderException from a walk, leaves as a new
			// ReportRenderException.
			throw new ReportRenderException(e);
		}
	}

	/**
	 * This method walks the given {@link ReportLayoutComponentInterface} and calls the respective {@link ReportLayoutComponentHandler} method.<br>
	 * The walk order and call order is the same.
	 * @param layoutComponentHandler handler to render the given components.
	 * @param reportLayoutComponent component tree to be walked.
	 * @throws ReportRenderException
	 */
	public static void walkLayoutComponentTree(ReportLayoutComponentHandler layoutComponentHandler, ReportLayoutComponentInterface reportLayoutComponent) throws ReportRenderException {
		// handleDefaults runs before the type dispatch for every component, grid cell contents
		// included, so a handler can push defaults before the component's own calls.
		try {
			// handle defaults
			layoutComponentHandler.handleDefaults(reportLayoutComponent);

			// handle different types of component
			DataTableInterface dataTable;
			// A null type makes the enum switch throw a NullPointerException, which ends up
			// wrapped.
			switch (reportLayoutComponent.getType()) {

			// These three types share one path; writeSection decides by runtime class. Table
			// sections and property lists therefore arrive under one of these types.
			case IMAGE_SECTION:
			case DETAILS_SECTION:
			case CUSTOM:
				writeSection(layoutComponentHandler, reportLayoutComponent);
				break;

			case LABEL:
				layoutComponentHandler.handleLabel((ReportLabelComponent) reportLayoutComponent);
				break;

			case TEXT:
				layoutComponentHandler.handleText(((ReportTextComponent) reportLayoutComponent).getText());
				break;

			case DASHLET:
				layoutComponentHandler.handleDashlet(((ReportDashletComponent)reportLayoutComponent));
				break;

			// The component name is passed as the viewId argument.
			case HTMLCONTENT:
				ReportHTMLContentComponent htmlComponent = ((ReportHTMLContentComponent)reportLayoutComponent);
				layoutComponentHandler.handleHTMLContent(htmlComponent.getURL(), htmlComponent.getName());
				break;

			case TABLE:
				dataTable = ((ReportTableComponent) reportLayoutComponent).getDataTable();
				layoutComponentHandler.handleTableBegin(dataTable);
				writeTableBody(layoutComponentHandler, dataTable);
				layoutComponentHandler.handleTableEnd(dataTable);
				break;

			// Same body walk as TABLE; only the begin and end calls differ.
			case TREE_TABLE:
				dataTable = ((ReportTableComponent) reportLayoutComponent).getDataTable();
				layoutComponentHandler.handleTreeTableBegin(dataTable);
				writeTableBody(layoutComponentHandler, dataTable);
				layoutComponentHandler.handleTreeTableEnd(dataTable);
				break;

			case SPACER:
				layoutComponentHandler.handleSpacer((ReportSpacerComponent) reportLayoutComponent);
				break;

			case GRID:
				ReportGridComponent gridComponent = (ReportGridComponent) reportLayoutComponent;
				layoutComponentHandler.handleGridBegin(gridComponent);
				writeGridCells(layoutComponentHandler, gridComponent);
				layoutComponentHandler.handleGridEnd(gridComponent);
				break;

			case IMAGE:
				layoutComponentHandler.handleImage((ReportImageComponent) reportLayoutComponent);
				break;

			case LINE:
				layoutComponentHandler.handleLine((ReportLineComponent) reportLayoutComponent);
				break;

			// A type without a case here fails the whole walk as a wrapped
			// IllegalArgumentException.
			default:
				throw new IllegalArgumentException("Missing type: " + reportLayoutComponent.getType());
			}
		} catch (ReportRenderException e) {
			// Rethrown unchanged so nested grid walks do not stack wrappers.
			throw e;
		} catch (Exception e) {
			throw new ReportRenderException(e);
		}
	}

	/**
	 * Indices are 1-based. All column headers come before the first row. Example: 2 columns, 3
	 * rows give 2 header calls, 3 row begin/end pairs and 6 entries. With 0 columns the rows still
	 * get begin/end calls without entries.
	 */
	private static void writeTableBody(ReportLayoutComponentHandler layoutComponentHandler, DataTableInterface dataTable) throws Exception {
		for (int col = 1; col <= dataTable.getColCount(); col++) {
			layoutComponentHandler.handleTableColumnHeader(col, dataTable);
		}

		for (int row = 1; row <= dataTable.getRowCount(); row++) {
			layoutComponentHandler.handleTableRowBegin(row, dataTable);
			for (int col = 1; col <= dataTable.getColCount(); col++) {
				layoutComponentHandler.handleTableEntry(col, row, dataTable.getData(col, row));
			}
			layoutComponentHandler.handleTableRowEnd(row, dataTable);
		}
	}

	// sections are grids, their cells are walked between the begin and end calls
	private static void writeSection(ReportLayoutComponentHandler layoutComponentHandler, ReportLayoutComponentInterface reportLayoutComponent) throws Exception {
		if (reportLayoutComponent instanceof ReportImageSection) {
			ReportImageSection imageSection = (ReportImageSection) reportLayoutComponent;
			layoutComponentHandler.handleImageSectionBegin(imageSection);
			writeGridCells(layoutComponentHandler, imageSection);
			layoutComponentHandler.handleImageSectionEnd(imageSection);
		} else if (reportLayoutComponent instanceof ReportDetailsSection) {
			ReportDetailsSection detailsSection = (ReportDetailsSection) reportLayoutComponent;
			layoutComponentHandler.handleDetailsSectionBegin(detailsSection);
			writeGridCells(layoutComponentHandler, detailsSection);
			layoutComponentHandler.handleDetailsSectionEnd(detailsSection);
		} else if (reportLayoutComponent instanceof ReportTableSection) {
			ReportTableSection tableSection = (ReportTableSection) reportLayoutComponent;
			layoutComponentHandler.handleTableSectionBegin(tableSection);
			writeGridCells(layoutComponentHandler, tableSection);
			layoutComponentHandler.handleTableSectionEnd(tableSection);
		} else if (reportLayoutComponent instanceof ReportPropertyList) {
			ReportPropertyList propertyList = (ReportPropertyList) reportLayoutComponent;
			layoutComponentHandler.handlePropertyListBegin(propertyList);
			writeGridCells(layoutComponentHandler, propertyList);
			layoutComponentHandler.handlePropertyListEnd(propertyList);
		} else {
			// Anything that is none of the four section classes must be a CustomReportComponent,
			// otherwise the cast fails and the walk is wrapped.
			CustomReportComponent reportComponent = (CustomReportComponent) reportLayoutComponent;
			layoutComponentHandler.handleCustomBegin(reportComponent);
			writeGridCells(layoutComponentHandler, reportComponent);
			layoutComponentHandler.handleCustomEnd(reportComponent);
		}
	}

	/**
	 * Per cell the order is entry, recursive enter, nested walk, recursive leave. A 2x2 grid gives
	 * 2 row begin/end pairs and 4 nested walks. A null item fails after handleGridEntry was
	 * already called. Recursion depth equals grid nesting depth.
	 */
	private static void writeGridCells(ReportLayoutComponentHandler layoutComponentHandler, ReportGridComponent gridComponent) throws Exception {
		for (int row = 1; row <= gridComponent.getRowCount(); row++) {
			layoutComponentHandler.handleGridRowBegin(row, gridComponent);
			for (int col = 1; col <= gridComponent.getColCount(); col++) {
				layoutComponentHandler.handleGridEntry(col, row, gridComponent.getItem(col, row));
				layoutComponentHandler.handleGridRecursiveEnter(gridComponent, gridComponent.getItem(col, row).getAlign());
				walkLayoutComponentTree(layoutComponentHandler, gridComponent.getItem(col, row).getComponent());
				layoutComponentHandler.handleGridRecursiveLeave(gridComponent, gridComponent.getItem(col, row).getAlign());
			}
			layoutComponentHandler.handleGridRowEnd(row, gridComponent);
		}
	}
}
