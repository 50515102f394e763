/*
 * Builds each report component by passing the ReportDesignHandle given at construction into the
 * component's constructor, so all components from one factory belong to the same report design.
 * Most methods first log a FINE message guarded by isLoggable; newPageBreak and newDetailsSection
 * log nothing. The factory keeps no other state and returns a new instance on every call.
 */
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
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.birt.report.model.api.ReportDesignHandle;

/**
 * A factory that hands out the report-components.
 * 
 * <p>
 * This factory creates and returns instances of the report-component you want to have from it.
 * </p>
 * 
 * @see ComponentFactoryInterface
 */
public class ComponentFactory implements ComponentFactoryInterface {

	/**
	 * Named after the runtime class, so subclasses log under their own name; being protected,
	 * subclasses such as CSSComponentFactory can write to it.
	 */
	protected final Logger log = Logger.getLogger(getClass().getName());

	/**
	 * Set once in the constructor and passed to every component; a null handle is stored as is and
	 * reaches each component without a check here.
	 */
	private ReportDesignHandle handle;

	public ComponentFactory(final ReportDesignHandle handle) {
		this.handle = handle;
	}

	@Override
	public Label newLabel(String text) {
		// The isLoggable guard skips the call to fine when FINE is disabled; the message is a
		// constant, so only the call is saved.
		if (log.isLoggable(Level.FINE)) {
			log.fine("New Label Component created.");
		}
		return new Label(handle, text);
	}

	@Override
	public Table newTable(DataTableInterface data) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("New Table Component created.");
		}
		return new Table(handle, data);
	}

	@Override
	public Spacer newSpacer(int height, ReportComponentConstants.Unit type) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("New Spacer Component created.");
		}
		// Height and unit pass through unchecked, so any range rule is left to Spacer.
		return new Spacer(handle, height, type);
	}

	@Override
	public Line newLine(int height, ReportComponentConstants.Unit type, Color color) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("New Line Component created.");
		}
		return new Line(handle, height, type, color);
	}

	@Override
	public Grid newGrid(int cols, int rows) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("New Grid Component created.");
		}
		// Columns come before rows here, as in the Grid constructor; swapping the two ints at a
		// call site still compiles but changes the grid's shape.
		return new Grid(handle, cols, rows);
	}

	@Override
	public TableSection newTableSection(final DataTableInterface data) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("New TableSection Component created.");
		}
		return new TableSection(handle, data);

	}

	@Override
	public TreeTable newTreeTable(final DataTableInterface data) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("New TreeTable Component created.");
		}
		return new TreeTable(handle, data);
	}

	@Override
	public Text newText(final String text) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("New Text Component created.");
		}
		return new Text(handle, text);
	}

	@Override
	public PropertyList newPropertyList(final Map<String, String> properties) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("New PropertyList Component created.");
		}
		return new PropertyList(handle, properties);
	}

	@Override
	public Image newImage(final byte[] data) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("New Image Component created.");
		}
		return new Image(handle, data);
	}

	@Override
	public ImageSection newImageSection(final byte[] image, final String description) {
		if (log.isLoggable(Level.FINE)) {
			log.fine("New ImageSection Component created.");
		}
		return new ImageSection(handle, image, description);
	}

	@Override
	public PageBreak newPageBreak() {
		return new PageBreak(handle);
	}

	@Override
	public DetailsSection newDetailsSection(final String description,
			final Map<String, String> details) {
		// The description and the details map go straight to DetailsSection, with no check for
		// null or an empty map.
		return new DetailsSection(handle, description, details);
	}

}
