/*
 * Supplies a base renderer whose report layout callbacks all have empty bodies, so a subclass
 * overrides only the events it wants to turn into output and ignores the rest. Most callbacks come
 * in Begin/End pairs around a document part (grid, grid row, table, table row, tree table,
 * sections, custom parts). A subclass that opens something in a Begin override should also
 * override the matching End, because the inherited End does nothing and would leave that output
 * unclosed.
 */
package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.CustomReportComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportImageComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLineComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSpacerComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportDetailsSection;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportImageSection;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportPropertyList;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportTableSection;

/**
 * This class allows to write renderers.
 * It implements all handlers as no-ops. Only the part of interest
 * needs to be overridden.
 */
public abstract class AbstractCodedReportRenderer implements ReportLayoutComponentHandler {

    /**
     * A subclass that only needs to react to parts of the document can leave this as is; the end
     * of the document then produces no output.
     */
    public void handleDocumentEnd() throws Exception {}
    public void handleSpacer(ReportSpacerComponent spacer) throws Exception {}
    public void handleLine(ReportLineComponent line) throws Exception {}
    public void handleImage(ReportImageComponent image) throws Exception {}
    /**
     * Receives raw content with its id; unless overridden, that content is silently dropped from
     * the rendered report.
     */
    public void handleHTMLContent(String id, String content) throws Exception {}
    public void handleTreeTableBegin(DataTableInterface dti) throws Exception {}
    public void handleTreeTableEnd(DataTableInterface dti) throws Exception {}
    /**
     * Takes the generic layout component interface rather than a concrete component type; the base
     * version ignores it like every other callback here.
     */
    public void handleDefaults(ReportLayoutComponentInterface rlci) throws Exception {}
    public void handleCustomBegin(CustomReportComponent crc) throws Exception {}
    public void handleCustomEnd(CustomReportComponent crc) throws Exception {}
    public void handlePropertyListBegin(ReportPropertyList rpl) throws Exception {}
    public void handlePropertyListEnd(ReportPropertyList rpl) throws Exception {}
    public void handleImageSectionBegin(ReportImageSection ris) throws Exception {}
    public void handleImageSectionEnd(ReportImageSection ris) throws Exception {}
    public void handleTableSectionBegin(ReportTableSection rts) throws Exception {}
    public void handleTableSectionEnd(ReportTableSection rts) throws Exception {}
    public void handleDetailsSectionBegin(ReportDetailsSection rds) throws Exception {}
    public void handleDetailsSectionEnd(ReportDetailsSection rds) throws Exception {}
    public void handleGridBegin(ReportGridComponent grid) throws Exception {}
    public void handleGridEnd(ReportGridComponent grid) throws Exception {}
    /**
     * Receives the row index together with the grid, so an override can look up that row's cells
     * without keeping its own counter.
     */
    public void handleGridRowBegin(int i, ReportGridComponent grid) throws Exception {}
    public void handleGridRowEnd(int i, ReportGridComponent grid) throws Exception {}
    /**
     * Enter and leave carry the same grid and alignment, so a subclass can push state on enter and
     * pop it on leave to handle nested grids.
     */
    public void handleGridRecursiveEnter(ReportGridComponent grid, ReportAlign alignment) throws Exception {}
    public void handleGridRecursiveLeave(ReportGridComponent grid, ReportAlign alignment) throws Exception {}
    /**
     * Each cell arrives with two indexes and its CellItem; the base version ignores the cell, so
     * grid contents disappear unless this is overridden.
     */
    public void handleGridEntry(int i, int j, ReportGridComponent.CellItem cellItem) throws Exception {}
    public void handleTableBegin(DataTableInterface dti) throws Exception {}
    public void handleTableEnd(DataTableInterface dti) throws Exception {}
    /**
     * Called with a column index and the table, so an override reads the header text from the
     * table itself rather than receiving it as a string.
     */
    public void handleTableColumnHeader(int columnIndex, DataTableInterface dti) throws Exception {}
    public void handleTableRowBegin(int rowIndex, DataTableInterface dti) throws Exception {}
    public void handleTableRowEnd(int rowIndex, DataTableInterface dti) throws Exception {}
}
