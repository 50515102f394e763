/*
 * Builds report components through the inherited factory methods and then gives them a common sans
 * serif look. The constructor creates four shared styles for tables, rows, headers and cells once
 * and adds them to the design. Every table, table section and tree table made later points at
 * those same styles through styleTable. Labels, property lists, image sections and details
 * sections get private style settings on their own handles instead. Styling errors are logged as
 * warnings, and the component is still returned even if it is only partly styled.
 */
package com.dynatrace.diagnostics.report;

import com.dynatrace.diagnostics.report.components.DataTableInterface;
import com.dynatrace.diagnostics.report.components.DetailsSection;
import com.dynatrace.diagnostics.report.components.ImageSection;
import com.dynatrace.diagnostics.report.components.Label;
import com.dynatrace.diagnostics.report.components.PropertyList;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants;
import com.dynatrace.diagnostics.report.components.Spacer;
import com.dynatrace.diagnostics.report.components.Table;
import com.dynatrace.diagnostics.report.components.TableSection;
import com.dynatrace.diagnostics.report.components.TreeTable;

import java.util.Map;
import java.util.logging.Level;

import org.eclipse.birt.report.model.api.ElementFactory;
import org.eclipse.birt.report.model.api.GridHandle;
import org.eclipse.birt.report.model.api.PropertyHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.SharedStyleHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.StyleHandle;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.command.StyleException;
import org.eclipse.birt.report.model.api.elements.DesignChoiceConstants;
import org.eclipse.birt.report.model.api.elements.structures.HighlightRule;

/**
 * Creates report components and applies a defined style. 
 */
public class StyledComponentFactory extends ComponentFactory implements DesignChoiceConstants {

	/**
	 * Shared styles created once per factory and referenced by every table this factory styles, so
	 * a change to one of them affects all of those tables.
	 */
	private final SharedStyleHandle tableStyle;
    private final SharedStyleHandle tableRowStyle;
    private final SharedStyleHandle tableHeaderStyle;
    private final SharedStyleHandle tableCellStyle;
	
	/**
	 * Creates a new instance of the StyledComponentFactory Class.
	 * @param handle the ReportDesignHandle of the whole report
	 */
	public StyledComponentFactory(ReportDesignHandle handle) {
		super(handle);

		// The design's own element factory is used so the new styles belong to this report.
		ElementFactory elementFactory = handle.getElementFactory();
		
		this.tableStyle 	 = elementFactory.newStyle("tableStyle");
		this.tableRowStyle   = elementFactory.newStyle("rowStyle");
		this.tableHeaderStyle= elementFactory.newStyle("headerStyle");
		this.tableCellStyle  = elementFactory.newStyle("cellStyle");
		
		// All styling steps share one try block, so a SemanticException at any step skips every
		// later step, including adding the styles to the design.
		try {
			tableStyle.getFontSize().setStringValue("xx-small");
			tableStyle.getFontFamilyHandle().setStringValue("Sans Serif");
			// The same border values are reused for the table, header and cell styles so that all
			// grid lines look alike.
			String borderStyle = "solid";
			String borderColor = "gray";
			String borderWidth = "1px";
			applyBorder(tableStyle, borderStyle, borderColor, borderWidth);

			tableHeaderStyle.setFontWeight("bold");
			tableHeaderStyle.getBackgroundColor().setStringValue("RGB(200,200,200)");
			tableHeaderStyle.setPageBreakInside("avoid");
			
	        // Shades every other detail row: the test takes the row number modulo 2 and compares
	        // it with 0, so row 4 gives 0 and gets the light gray background, while row 5 gives 1
	        // and keeps the default.
	        HighlightRule alternatingRowColorsRule = StructureFactory.createHighlightRule();
            alternatingRowColorsRule.setProperty("backgroundColor", "RGB(233,233,233)");
            alternatingRowColorsRule.setTestExpression("row.__rownum % 2");
            alternatingRowColorsRule.setOperator("eq");
            alternatingRowColorsRule.setValue1("0");

			PropertyHandle highlightRules = tableRowStyle.getPropertyHandle( "highlightRules" );
			tableRowStyle.setPageBreakInside("avoid");
			// The rule goes into the row style's highlight rule list, so it takes effect on
			// whichever detail row styleTable assigns this style to.
			highlightRules.addItem(alternatingRowColorsRule);

			applyBorder(tableHeaderStyle, borderStyle, borderColor, borderWidth);
			applyBorder(tableCellStyle, borderStyle, borderColor, borderWidth);
			
            // Adding the styles to the design's styles slot makes them part of the report, so the
            // table elements can refer to them.
            handle.getStyles().add(tableStyle);
            handle.getStyles().add(tableRowStyle);
            handle.getStyles().add(tableHeaderStyle);
            handle.getStyles().add(tableCellStyle);
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while applying style.", e);
            }
		}
	}

	/**
	 * Sets style, color and width on all four sides in turn. It throws instead of catching, so the
	 * caller's try block handles the first failure.
	 */
	private void applyBorder(StyleHandle styleHandle, String borderStyle, String borderColor,
			String borderWidth) throws SemanticException {
		styleHandle.setBorderBottomStyle(borderStyle);
		styleHandle.getBorderBottomColor().setStringValue(borderColor);
		styleHandle.getBorderBottomWidth().setStringValue(borderWidth);
		styleHandle.setBorderLeftStyle(borderStyle);
		styleHandle.getBorderLeftColor().setStringValue(borderColor);
		styleHandle.getBorderLeftWidth().setStringValue(borderWidth);
		styleHandle.setBorderRightStyle(borderStyle);
		styleHandle.getBorderRightColor().setStringValue(borderColor);
		styleHandle.getBorderRightWidth().setStringValue(borderWidth);
		styleHandle.setBorderTopStyle(borderStyle);
		styleHandle.getBorderTopColor().setStringValue(borderColor);
		styleHandle.getBorderTopWidth().setStringValue(borderWidth);
	}
	
	/**
	 * Creates a new styled table.
	 * This table is themed using the current style definition.
	 */
	@Override
	public Table newTable(DataTableInterface data) {
		Table table = super.newTable(data);
		styleTable(table);
		return table;
	}

	/**
	 * Applies the table style to the whole table, the header style to the first header row only,
	 * the row style to the first detail row only, and the cell style to every column. The cast
	 * expects a TableHandle, and only StyleException is caught, so any other handle type would
	 * fail with a ClassCastException.
	 */
	private void styleTable(Table table){
		try {
			table.getHandle().setStyle(tableStyle);
			TableHandle tableHandle = (TableHandle) table.getHandle();
			tableHandle.getHeader().get(0).setStyle(tableHeaderStyle);
			tableHandle.getDetail().get(0).setStyle(tableRowStyle);

			// The column count is read from the handle, so it matches however many columns the
			// inherited factory created.
			for (int i = 0; i < tableHandle.getColumnCount(); i++) {
				tableHandle.getColumns().get(i).setStyle(tableCellStyle);
			}
		} catch (StyleException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while applying style.", e);
            }
		}		
	}

	/**
	 * Creates a styled data table section. A table section contains a table with a title.
	 * This section is themed using the current style definition.
	 */
	@Override
	public TableSection newTableSection(DataTableInterface data) {
		TableSection tableSection = super.newTableSection(data);
		Label label = tableSection.getTableName();
		// The title label is made medium, bold and sans serif with a 2pt spacer below it, and the
		// inner table gets the same shared table styles as a plain table.
		tableSection.getSpacer().setHeight(2, ReportComponentConstants.Unit.pt);
		label.setFontFamily(ReportComponentConstants.Fonts.Sans_Serif);
		label.setFontSize(ReportComponentConstants.FontSize.medium);
		label.setFontWeight(ReportComponentConstants.FontWeight.bold);
		styleTable(tableSection.getTable());
		return tableSection;
	}
	
	/**
	 * Creates a new styled tree table (table with expandable rows).
	 * This tree table is themed using the current style definition.
	 */
	@Override
	public TreeTable newTreeTable(DataTableInterface data) {
		TreeTable t = super.newTreeTable(data);
	     
		styleTable( t );

	    return t;
	}
	
	/**
	 * Creates a new styled property list.
	 * This propertylist is themed using the current style definition.
	 */
	@Override
	public PropertyList newPropertyList(Map<String, String> properties) {
		PropertyList propertyList = super.newPropertyList(properties);
		// The property list is backed by a grid, and the font is set in that grid's private style,
		// so it affects only this list.
		GridHandle handle = (GridHandle)propertyList.getHandle();
		try {
			handle.getPrivateStyle().getFontFamilyHandle().setStringValue(ReportComponentConstants.Fonts.Sans_Serif.toString());
			handle.getPrivateStyle().getFontSize().setStringValue("small");
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while applying style.", e);
            }
		}
		return propertyList;
	}
	
	/**
	 * Creates a new styled label.
	 * This label is themed using the current style definition.
	 */
	@Override
	public Label newLabel(String text) {
		Label label = super.newLabel(text);
		// Plain labels default to 12pt sans serif.
		label.setFontFamily(ReportComponentConstants.Fonts.Sans_Serif);
		label.setFontSize(12, ReportComponentConstants.Unit.pt);
		return label;
	}
	
	/**
	 * Creates a new styled image section. An image section contains one image with a label under the image.
	 * This label is themed using the current style definition.
	 */
	@Override
	public ImageSection newImageSection(byte[] image, String description) {
		ImageSection imageSection = super.newImageSection(image, description);
		Spacer spacer = imageSection.getSpacer();
		spacer.setHeight(1, ReportComponentConstants.Unit.pt);
		Label label = imageSection.getLabel();
		label.setFontFamily(ReportComponentConstants.Fonts.Sans_Serif);
		try {
			// The font size is written as FontSize.small's string form into the label's private
			// style rather than through a Label setter.
			label.getHandle().getPrivateStyle().getFontSize().setStringValue(ReportComponentConstants.FontSize.small.toString());
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while applying style.", e);
            }
		}
		return imageSection;
	}
	
	/**
	 * Creates a new styled details section.
	 * This details section is themed using the current style definition.
	 */
	@Override
	public DetailsSection newDetailsSection(String description, Map<String, String> details) {
		DetailsSection detailsSection = super.newDetailsSection(description, details);
		Label label = detailsSection.getLabel();
		label.setFontFamily(ReportComponentConstants.Fonts.Sans_Serif);
		label.setFontSize(9, ReportComponentConstants.Unit.pt);
		label.setFontWeight(ReportComponentConstants.FontWeight.bold);
		
		// The details section's property grid is styled through its private style, so the 8pt size
		// applies only to this section's properties.
		StyleHandle propStyle = detailsSection.getProperties().getHandle().getPrivateStyle();
		
		try {
			propStyle.getFontFamilyHandle().setStringValue(ReportComponentConstants.Fonts.Sans_Serif.toString());
			// The number 8 is joined with the unit's string form, giving for example "8pt" if
			// Unit.pt prints as pt.
			propStyle.getFontSize().setStringValue(8+ReportComponentConstants.Unit.pt.toString());
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while applying style.", e);
            }
		}
		return detailsSection;
	}
}
