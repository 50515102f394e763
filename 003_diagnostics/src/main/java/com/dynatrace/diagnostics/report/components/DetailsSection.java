package com.dynatrace.diagnostics.report.components;

import java.awt.Color;
import java.util.Map;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Details and header line of a report component.
 */
public class DetailsSection extends AbstractReportComponent {
	/**
	 * All four fields are assigned in createHandle and carry no initializers, so the values set
	 * during the super constructor survive.
	 */
	private Grid grid;
	private Label label;
	private Line line;
	private PropertyList properties;

	/**
     * Create a new DetailsSection object
     * @param handle the report design handle
     * @param description the section description string
     * @param details the details data
     */
	public DetailsSection(ReportDesignHandle handle, String description, Map<String, String> details) {
		super(handle, description, details);
	}

	@Override
	protected ReportElementHandle createHandle(Object... data)	throws SemanticException {
		// The argument order must match the super call: description first, then the details map.
		// Neither cast is checked.
		String description = (String)data[0];
		Map<String, String> details = (Map<String, String>) data[1];
		ReportDesignHandle handle = getDesignHandle();

		label = new Label(handle, description);
		
	 	line = new Line(handle, 1, Unit.pt, Color.black);

        properties = new PropertyList(handle, details);
		
		// The grid is one column by three rows, and positions here are 1-based. The label goes in
		// row 1, the line in row 2 and the properties in row 3. A position with no cell silently
		// drops that component.
		grid = new Grid(handle, 1, 3);
		grid.addReportComponent(label, Align.left, 1, 1);
		grid.addReportComponent(line, Align.left, 1, 2);
		grid.addReportComponent(properties, Align.left, 1, 3);
		
		return grid.getHandle();
	}
	
	/**
	 * Returns the label component ot the current details section
	 * @return Label instance
	 */
	public Label getLabel(){
		return this.label;
	}
	
	/**
	 * Returns the property list component of the current details section
	 * @return PropertyList instance
	 */
	public PropertyList getProperties(){
		return this.properties;
	}

	/**
	 * Returns the line component of the current details setion
	 * @return Line instance
	 */
	public Line getLine(){
		return this.line;
	}
	
	@Override
	public ReportItemHandle getHandle() {
		// Returns the wrapping grid, so sizing and styling calls apply to the whole section.
		return grid.getHandle();
	}
	
	@Override
	public String toCSV(char delim){
		return super.toCSV(delim);
	}

	@Override
	public ReportComponentType getType() {
		return ReportComponentType.DETAILS_SECTION;
	}
}
