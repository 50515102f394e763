package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.CustomReportComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportDashletComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportImageComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLineComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSpacerComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportDetailsSection;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportImageSection;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportPropertyList;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportTableSection;

/**
 * Interface to handle the different layout components of a report. The method
 * {@link ReportLayoutComponentHandlerUtils#walkLayoutComponentTree} iterates down to every layout component and
 * forwards the content to a handler.
 * 
 */
public interface ReportLayoutComponentHandler {

	// grid

	/**
	 * called before the grid is started
	 * 
	 * @param gridComponent
	 * @throws Exception
	 */
	public void handleGridBegin(ReportGridComponent gridComponent) throws Exception;

	/**
	 * called before a new row starts
	 * 
	 * @param rowNo
	 * @param gridComponent
	 * @throws Exception
	 */
	public void handleGridRowBegin(int rowNo, ReportGridComponent gridComponent) throws Exception;

	/**
	 * called for each grid cell
	 * 
	 * @param column
	 * @param row
	 * @param cellItem
	 * @throws Exception
	 */
	public void handleGridEntry(int column, int row, ReportGridComponent.CellItem cellItem) throws Exception;

	/**
	 * called before the component of a grid cell is walked
	 * 
	 * @param gridComponent
	 * @param align
	 * @throws Exception
	 */
	public void handleGridRecursiveEnter(ReportGridComponent gridComponent, ReportAlign align) throws Exception;

	/**
	 * called after the component of a grid cell was walked
	 * 
	 * @param gridComponent
	 * @param align
	 * @throws Exception
	 */
	public void handleGridRecursiveLeave(ReportGridComponent gridComponent, ReportAlign align) throws Exception;

	/**
	 * called when the grid row ends
	 * 
	 * @param row
	 * @param gridComponent
	 * @throws Exception
	 */
	public void handleGridRowEnd(int row, ReportGridComponent gridComponent) throws Exception;

	/**
	 * called when the grid ends
	 * 
	 * @param gridComponent
	 * @throws Exception
	 */
	public void handleGridEnd(ReportGridComponent gridComponent) throws Exception;

	// table & tree table

	/**
	 * called when a new table is started
	 * 
	 * @param dataTable
	 * @throws Exception
	 */
	public void handleTableBegin(DataTableInterface dataTable) throws Exception;

	/**
	 * called when a tree table is started
	 * 
	 * @param dataTable
	 * @throws Exception
	 */
	public void handleTreeTableBegin(DataTableInterface dataTable) throws Exception;

	/**
	 * called for each column of a table
	 * 
	 * @param column
	 * @param dataTable
	 * @throws Exception
	 */
	public void handleTableColumnHeader(int column, DataTableInterface dataTable) throws Exception;

	/**
	 * called when a new row starts to be rendered
	 * 
	 * @param row
	 * @param dataTable
	 * @throws Exception
	 */
	public void handleTableRowBegin(int row, DataTableInterface dataTable) throws Exception;

	/**
	 * called for each table entry
	 * 
	 * @param column
	 * @param row
	 * @param entry
	 * @throws Exception
	 */
	public void handleTableEntry(int column, int row, String entry) throws Exception;

	/**
	 * called when the row is finished
	 * 
	 * @param row
	 * @param dataTable
	 * @throws Exception
	 */
	public void handleTableRowEnd(int row, DataTableInterface dataTable) throws Exception;

	/**
	 * called when the table has finished
	 * 
	 * @param dataTable
	 * @throws Exception
	 */
	public void handleTableEnd(DataTableInterface dataTable) throws Exception;

	/**
	 * called when the tree table has finished
	 * 
	 * @param dataTable
	 * @throws Exception
	 */
	public void handleTreeTableEnd(DataTableInterface dataTable) throws Exception;

	// image

	/**
	 * called when an image is being rendered.
	 * 
	 * @param reportImageComponent
	 * @throws Exception
	 */
	public void handleImage(ReportImageComponent reportImageComponent) throws Exception;

	// line

	/**
	 * called if a line component is being rendered.
	 * 
	 * @param reportLineComponent
	 * @throws Exception
	 */
	public void handleLine(ReportLineComponent reportLineComponent) throws Exception;

	// custom

	/**
	 * called before a custom component is started
	 * 
	 * @param reportLayoutComponent
	 * @throws Exception
	 */
	public void handleCustomBegin(CustomReportComponent reportLayoutComponent) throws Exception;

	/**
	 * called always if a custom component is 'finished'
	 * 
	 * @param reportLayoutComponent
	 * @throws Exception
	 */
	public void handleCustomEnd(CustomReportComponent reportLayoutComponent) throws Exception;

	// details section

	/**
	 * called before a details section is rendered
	 * 
	 * @param detailsSection
	 * @throws Exception
	 */
	public void handleDetailsSectionBegin(ReportDetailsSection detailsSection) throws Exception;

	/**
	 * called when a details section is finished
	 * 
	 * @param detailsSection
	 * @throws Exception
	 */
	public void handleDetailsSectionEnd(ReportDetailsSection detailsSection) throws Exception;

	// image section

	/**
	 * called before an image section is rendered
	 * 
	 * @param section
	 * @throws Exception
	 */
	public void handleImageSectionBegin(ReportImageSection section) throws Exception;

	/**
	 * called when an image section is finished
	 * 
	 * @param section
	 * @throws Exception
	 */
	public void handleImageSectionEnd(ReportImageSection section) throws Exception;

	// label

	/**
	 * called when a label component shall be rendered
	 * 
	 * @param component
	 * @throws Exception
	 */
	public void handleLabel(ReportLabelComponent component) throws Exception;

	// spacer

	/**
	 * called when a spacer shall be rendered
	 * 
	 * @param component
	 * @throws Exception
	 */
	public void handleSpacer(ReportSpacerComponent component) throws Exception;

	// text

	/**
	 * called with the textual content of a text component
	 * 
	 * @param text
	 * @throws Exception
	 */
	public void handleText(String text) throws Exception;

	// HtmlContent
	public void handleHTMLContent(String url, String viewId) throws Exception;

	// dashlet
	public void handleDashlet(ReportDashletComponent component) throws Exception;

	// defaults

	/**
	 * always called at the beginning of every layout component. The method can be used to push the defaults to a stack
	 * 
	 * @param reportLayoutComponent
	 * @throws Exception
	 */
	public void handleDefaults(ReportLayoutComponentInterface reportLayoutComponent) throws Exception;

	// table section

	public void handleTableSectionBegin(ReportTableSection tableSection) throws Exception;

	/**
	 * Called after every cell of a table section has been walked. The walker reaches it only
	 * through the IMAGE_SECTION, DETAILS_SECTION or CUSTOM types, because it picks the section
	 * handler by runtime class. It is not called if walking a cell throws, since the walker has no
	 * finally block.
	 */
	public void handleTableSectionEnd(ReportTableSection tableSection) throws Exception;

	// property list

	public void handlePropertyListBegin(ReportPropertyList propertyList) throws Exception;

	/**
	 * Pairs with handlePropertyListBegin. Like the other section ends, it runs only after all grid
	 * cells of the list were walked without an exception.
	 */
	public void handlePropertyListEnd(ReportPropertyList propertyList) throws Exception;

	// document start/end

	public void handleDocumentEnd() throws Exception;

	/**
	 * Called once by walkDocument before the first top-level component, and handleDocumentEnd once
	 * after the last. For an empty component list both still run, back to back.
	 * walkLayoutComponentTree on its own never calls either, so handlers used that way must not
	 * rely on them.
	 */
	public void handleDocumentBegin() throws Exception;
}
