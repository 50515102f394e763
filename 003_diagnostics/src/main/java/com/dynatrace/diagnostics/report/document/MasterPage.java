/*
 * Defines the single page layout of a report: an A4 portrait simple master page with 5mm top and
 * bottom margins and 10mm side margins, registered in the design and given a header and a footer.
 * The constructor runs every step in order: create, set margins and page properties, add the page
 * to the design, then build the header and the footer. If a SemanticException occurs it is only
 * logged, and the later steps are skipped. addHeader and addFooter store the cells that the public
 * setters later fill with an image or text, so those setters depend on construction having
 * finished. Subclasses supply the ReportDocumentInterface methods.
 */
package com.dynatrace.diagnostics.report.document;

import static java.util.logging.Level.WARNING;

import com.dynatrace.diagnostics.report.components.Image;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants.Align;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants.FontSize;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants.FontWeight;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants.Fonts;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants.Orientation;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants.PageOrientation;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants.Unit;

import java.util.Date;
import java.util.UUID;
import java.util.logging.Logger;

import org.eclipse.birt.report.model.api.AutoTextHandle;
import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.ColumnHandle;
import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.GridHandle;
import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SimpleMasterPageHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.TextItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * A master page logic for the report.
 * 
 *
 */
public abstract class MasterPage implements ReportDocumentInterface {

	private static final Logger log = Logger.getLogger(MasterPage.class.getName());
	/**
	 * Assigned in addHeader; setHeaderText uses it, so it stays null if construction failed
	 * earlier.
	 */
	protected LabelHandle headerText;
	protected ReportDesignHandle handle;
	protected SimpleMasterPageHandle masterPageHandle;
	/**
	 * Row 1, column 1 of the footer grid, kept so setFooterImage can put an image there.
	 */
	private CellHandle footerImageCellHandle;
	/**
	 * Row 1, column 1 of the header grid, kept so setHeaderImage can put an image there.
	 */
	private CellHandle headerImageCellHandle;

	public MasterPage(ReportDesignHandle handle) {
		this.handle = handle;
		// Every instance uses the same element name "masterpage".
		masterPageHandle = handle.getElementFactory().newSimpleMasterPage("masterpage");
		
		try {
			masterPageHandle.getTopMargin().setStringValue("5mm");
			masterPageHandle.getBottomMargin().setStringValue("5mm");
			masterPageHandle.getRightMargin().setStringValue("10mm");
			masterPageHandle.getLeftMargin().setStringValue("10mm");
			masterPageHandle.setProperty("type", "a4"); 
			masterPageHandle.setProperty("orientation", PageOrientation.portrait);
			
			// The page is added to the design before its header and footer slots are filled.
			handle.getMasterPages().add(masterPageHandle);
			
			SlotHandle header = masterPageHandle.getPageHeader();
			SlotHandle footer = masterPageHandle.getPageFooter();
			
			// Builds the header before the footer; an exception in the header leaves the footer
			// unbuilt.
			addHeader(handle, header);
			addFooter(footer);
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error defining Report Masterpage", e);
		}
	}
	
	/**
	 * Sets the orientation of all pages.
	 */
	public void setOrientation(PageOrientation orientation) {
		try {
			masterPageHandle.setProperty("orientation", orientation.toString());
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error setting Masterpage orientation", e);
		} 
	}
	
	/**
	 * Lays out a full-width grid with two columns at 50% each. Row 1 holds the image cell on the
	 * left and headerText on the right. Row 2 is a thin red rule across both columns.
	 */
	private void addHeader(ReportDesignHandle handle, SlotHandle header) throws SemanticException {
		ElementFactory factory = header.getElementHandle().getElementFactory();
		// The arguments are the name, 2 columns and 2 rows.
		GridHandle gridHandle = factory.newGridItem("grid_" + UUID.randomUUID().toString(), 2,2);
		gridHandle.setWidth("100" + Unit.percent.toString());
		
		ColumnHandle col1 = (ColumnHandle) gridHandle.getColumns().get(0);
		col1.getWidth().setStringValue("50" + Unit.percent.toString());
		
		ColumnHandle col2 = (ColumnHandle) gridHandle.getColumns().get(1);
		col2.getWidth().setStringValue("50" + Unit.percent.toString());
		
		header.add(gridHandle);

		headerText = factory.newLabel("headerText");
		headerText.getPrivateStyle().getFontFamilyHandle().setStringValue(Fonts.Sans_Serif.toString());
		headerText.getPrivateStyle().setFontWeight(FontWeight.bold.toString());
		headerText.getPrivateStyle().getFontSize().setStringValue(FontSize.medium.toString());
		
		// getCell takes the row and then the column, counting from 1, so (1, 2) is the top-right
		// cell.
		CellHandle cellHandle12 = gridHandle.getCell(1, 2);
		cellHandle12.getContent().add(headerText);
		// Right and bottom alignment push the header text toward the rule below it.
		cellHandle12.getPrivateStyle().setTextAlign(Align.right.toString());
		cellHandle12.getPrivateStyle().setVerticalAlign(Orientation.bottom.toString());
		
		headerImageCellHandle = gridHandle.getCell(1, 1);

		// A 1px font size keeps the label nearly empty in height, so its background colour draws
		// as a thin line.
		LabelHandle lineHandle = factory.newLabel("redLine");
		lineHandle.getPrivateStyle().getFontSize().setStringValue("1px");
		lineHandle.getPrivateStyle().getBackgroundColor().setStringValue("#D80200");
		CellHandle cellHandle21 = gridHandle.getCell(2, 1);
		// Spanning both columns makes the rule as wide as the grid.
		cellHandle21.setColumnSpan(2);
		cellHandle21.getContent().add(lineHandle);
	}

	private void addFooter(SlotHandle footer) throws SemanticException {
		ElementFactory factory = footer.getElementHandle().getElementFactory();
		
		// The arguments are the name, 2 columns and 1 row; the left cell is for an image and the
		// right cell for the timestamp and page number.
		GridHandle gridHandle = factory.newGridItem("grid_" + UUID.randomUUID().toString(), 2,1);
		footer.add(gridHandle);

		// The styling on column 2 (bold, x-small sans-serif, right-aligned) applies to the
		// timestamp and the page counter in that column.
		ColumnHandle columnHandle = (ColumnHandle) gridHandle.getColumns().get(1);
		columnHandle.getPrivateStyle().getFontFamilyHandle().setStringValue(Fonts.Sans_Serif.toString());
		columnHandle.getPrivateStyle().setFontWeight(FontWeight.bold.toString());
		columnHandle.getPrivateStyle().getFontSize().setStringValue(FontSize.x_small.toString());
		columnHandle.getPrivateStyle().setTextAlign(Align.right.toString());

		CellHandle cell12 = gridHandle.getCell(1, 2);
		footerImageCellHandle = gridHandle.getCell(1, 1);
		LabelHandle timeLabel = factory.newLabel("time");
		// The time is fixed label text taken when this object is built, in Date.toString format,
		// not at render time.
		Date now = new Date();
		timeLabel.setText(now.toString());
		cell12.getContent().add(timeLabel);

		TextItemHandle pageCountLabel1 = factory.newTextItem("pageNbr");
		pageCountLabel1.setContentType("html");
		pageCountLabel1.setContent("page:");
		
		AutoTextHandle pageCount = factory.newAutoText("pageNbr");
		// The engine fills in this auto text with the current page number on each page.
		pageCount.setAutoTextType("page-number");

		// A nested grid 15mm wide: its first column, 7mm, holds "page:" and the right-aligned
		// second column holds the number.
		GridHandle pageCounts = factory.newGridItem(
				"grid_" + UUID.randomUUID().toString(),
				2, 1);
		pageCounts.setWidth("15mm");
		pageCounts.getColumns().get(0).setProperty("width", "7mm");
		pageCounts.getCell(1, 1).getContent().add(pageCountLabel1);
		pageCounts.getColumns().get(1).getPrivateStyle().setTextAlign(Align.right.toString());
		pageCounts.getCell(1, 2).getContent().add(pageCount);
		cell12.getContent().add(pageCounts);
	}

	/**
	 * Sets the image to display in the header.
	 */
	public void setHeaderImage(byte[] data) {
		Image img = new Image(handle, data);

		try {
			for (int i = 0; i < headerImageCellHandle.getContent().getCount(); i++) {
				headerImageCellHandle.getContent().get(i).dropAndClear();
			}
			// Puts the new image into the header's left cell, which addHeader stored.
			headerImageCellHandle.getContent().add(img.getHandle());
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error setting Masterpage header image", e);
		}
	}

	/**
	 * Sets the image to display in the footer.
	 */
	public void setFooterImage(byte[] data) {
		Image img = new Image(handle, data);

		try {
			for (int i = 0; i < footerImageCellHandle.getContent().getCount(); i++) {
				footerImageCellHandle.getContent().get(i).dropAndClear();
			}
			// Puts the new image into the footer's left cell, which addFooter stored.
			footerImageCellHandle.getContent().add(img.getHandle());
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error setting Masterpage header image", e);
		}
	}

	/**
	 * Sets the text to display in the header.
	 */
	public void setHeaderText(String text) {
		try {
			// Throws NullPointerException if construction failed before addHeader set headerText.
			headerText.setText(text);
		} catch (SemanticException e) {
			if (log.isLoggable(WARNING)) log.log(WARNING, "Error setting Masterpage header text", e);
		}
	}
	
	/**
	 * Returns the BIRT Report Design Handles for internal use.
	 */
	protected ReportDesignHandle getReportDesignHandle() {
		// The same design given to the constructor, to which this master page was added.
		return handle;
	}

}
