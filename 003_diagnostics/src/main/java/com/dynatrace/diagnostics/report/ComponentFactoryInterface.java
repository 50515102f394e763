package com.dynatrace.diagnostics.report;

import com.dynatrace.diagnostics.report.components.DataTableInterface;
import com.dynatrace.diagnostics.report.components.DetailsSection;
import com.dynatrace.diagnostics.report.components.Grid;
import com.dynatrace.diagnostics.report.components.Image;
import com.dynatrace.diagnostics.report.components.ImageSection;
import com.dynatrace.diagnostics.report.components.Label;
import com.dynatrace.diagnostics.report.components.Line;
import com.dynatrace.diagnostics.report.components.PageBreak;
import com.dynatrace.diagnostics.report.components.PropertyList;
import com.dynatrace.diagnostics.report.components.ReportComponentConstants;
import com.dynatrace.diagnostics.report.components.Spacer;
import com.dynatrace.diagnostics.report.components.Table;
import com.dynatrace.diagnostics.report.components.TableSection;
import com.dynatrace.diagnostics.report.components.Text;
import com.dynatrace.diagnostics.report.components.TreeTable;

import java.awt.Color;
import java.util.Map;

/**
 * Interface for a factory to generate components for the report.
 * 
 * <p>
 * Components like the table or labels are returned and should be added to the report.
 * </p>
 */
public interface ComponentFactoryInterface {

	/**
	 * Creates a new label with the given text.
	 * 
	 * @param text
	 *            The text of the label.
	 * @return Label component with the given text.
	 */
	Label newLabel(final String text);

	/**
	 * Creates a new table using the given data.
	 * 
	 * @param data
	 *            The data generated to render the table of.
	 * @return Table component.
	 */
	Table newTable(final DataTableInterface data);

	/**
	 * Creates a new spacer.
	 * 
	 * @param height
	 *            The height of the space.
	 * @param type
	 *            Use
	 *            {@link com.dynatrace.diagnostics.report.components.ReportComponentConstants.Unit}
	 *            to set.
	 * @return Spacer component with the given height and type.
	 */
	Spacer newSpacer(final int height, final ReportComponentConstants.Unit type);

	/**
	 * Creates a new line.
	 * 
	 * @param thickness
	 *            The thickness of the line.
	 * @param unit
	 *            The type
	 * @param color
	 *            The color of the line.
	 * @return Line component with the given height, type and color.
	 */
	Line newLine(final int thickness, final ReportComponentConstants.Unit unit, Color color);

	/**
	 * Creates a new image.
	 * 
	 * @param data
	 *            The image-data as byte-array.
	 * @return Image component with the given data.
	 */
	Image newImage(final byte[] data);

	/**
	 * Creates a new grid with the given rows and columns.
	 * 
	 * @param cols
	 *            The number of columns.
	 * @param rows
	 *            The number of rows.
	 * @return Grid component with the given sizes.
	 */
	Grid newGrid(final int cols, final int rows);

	/**
	 * Creates a new table-section using the given data.
	 * 
	 * @param data
	 *            The data generated to render the table of.
	 * @return TableSection component.
	 */
	TableSection newTableSection(final DataTableInterface data);

	/**
	 * Creates a new image-section with the given image and description.
	 * 
	 * @param image
	 *            The image as byte-array.
	 * @param description
	 *            The description for the image.
	 * @return ImageSection component with the given data.
	 */
	ImageSection newImageSection(final byte[] image, final String description);

	/**
	 * Creates a new tree-table using the given data.
	 * 
	 * @param data
	 *            The data generated to render the tree-table of.
	 * @return TreeTable component.
	 */
	TreeTable newTreeTable(final DataTableInterface data);

	/**
	 * Creates a new text-component with the given text.
	 * 
	 * @param text
	 *            The text.
	 * @return Text component.
	 */
	Text newText(final String text);

	/**
	 * Creates a new propertylist component.
	 * 
	 * @param properties
	 *            The map containing the properties to render.
	 * @return PropertyList component.
	 */
	PropertyList newPropertyList(final Map<String, String> properties);

	/**
	 * Creates a new details-section.
	 * 
	 * @param description
	 *            A short text to be displayed before the details.
	 * @param details
	 *            The details as key-value pairs.
	 * @return DetailsSection component.
	 */
	DetailsSection newDetailsSection(final String description, final Map<String, String> details);

	/**
	 * Creates a new page-break.
	 * 
	 * @return PageBreak component.
	 */
	PageBreak newPageBreak();

}
