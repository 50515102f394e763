/*
 * Holds the report settings of a dashboard or dashlet as plain fields with defaults, and writes
 * them to and reads them from a memento. Most setters keep the old value, assign the new one, then
 * fire a property change named by the same key that saveState uses for that field. The two dashlet
 * name lists and the header image instead mark the config dirty. saveState writes the single
 * values as attributes and each listed name as a child memento, and restoreValidatedState reads
 * them back, keeping a field's current value where its attribute is missing. The parent link,
 * output file and drill-down fields are written by neither method.
 */
package com.dynatrace.diagnostics.sdk.dashboard;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportDocumentOrientation;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.uri.Uri;

/**
 * The report settings of a dashboard or of one of its dashlets: whether and where the report is
 * written, its format, page layout, size limits of tables and trees, and texts. A dashlet's
 * settings have the dashboard's as parent. The drill-down links and the output file are set for
 * one report run and not saved.
 */
public class ReportConfig extends AbstractEditableConfig {

	/**
	 * The id that getMementoTypeId reports for this config.
	 */
	public static final String MEMENTO_TYPE = "report"; //$NON-NLS-1$

	/**
	 * Starting values of the matching fields, in force until a setter or a restored memento
	 * changes them.
	 */
	public static final int DEFAULT_NR_LINES_PER_TABLE = 100;
	public static final int DEFAULT_NR_LEVELS_PER_TREE = 10;
	public static final String DEFAULT_CSV_DELIMITER = ","; //$NON-NLS-1$
	public static final String DEFAULT_PAGE_SIZE = "A4"; //$NON-NLS-1$

	/**
	 * Each key names both the memento attribute and the property change fired by the matching
	 * setter, so renaming one changes the stored settings and the event names alike.
	 * MEMENTO_REMOVED and MEMENTO_EMPTY_REMOVED name child mementos, each holding one dashlet name
	 * under ATTRIBUTE_NAME.
	 */
	private static final String ATTRIBUTE_ENABLED = "enabled"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$
	private static final String ATTRIBUTE_ORIENTATION = "orientation"; //$NON-NLS-1$
	private static final String ATTRIBUTE_PAGE_SIZE = "pageSize"; //$NON-NLS-1$
	private static final String ATTRIBUTE_LINES = "linesPerTable"; //$NON-NLS-1$
	private static final String ATTRIBUTE_LEVELS = "levelsPerTree"; //$NON-NLS-1$
	private static final String ATTRIBUTE_IMAGES = "printImages"; //$NON-NLS-1$
	private static final String ATTRIBUTE_LEGENDS = "printLegends"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CSV_DELIMITER = "csvDelimiter"; //$NON-NLS-1$
	private static final String ATTRIBUTE_TITLE = "title"; //$NON-NLS-1$
	private static final String ATTRIBUTE_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String ATTRIBUTE_POSITION = "position"; //$NON-NLS-1$
	private static final String ATTRIBUTE_OPTIMIZE_COLUMNS = "optimizeEqualColumns"; //$NON-NLS-1$
	private static final String ATTRIBUTE_OVERRIDE_DEFAULTS = "overrideDefaults"; //$NON-NLS-1$
	private static final String MEMENTO_REMOVED = "removed"; //$NON-NLS-1$
	private static final String MEMENTO_EMPTY_REMOVED = "emptyRemoved"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$

	/**
	 * Transient keeps the parent out of Java serialization, and saveState does not write it
	 * either. After a restore it stays whatever it was until setParent is called.
	 */
	private transient ReportConfig parent;
	private boolean enabled = true;
	private ReportType reportType = ReportType.PDF;
	private ReportDocumentOrientation orientation = ReportDocumentOrientation.portrait;
	private String pageSize = DEFAULT_PAGE_SIZE;
	private int nrLinesPerTable = DEFAULT_NR_LINES_PER_TABLE;
	private int nrLevelsPerTree = DEFAULT_NR_LEVELS_PER_TREE;
	private boolean printImages = true;
	private boolean printLegends = true;
	private String csvDelimiter = DEFAULT_CSV_DELIMITER;
	private String reportTitle;
	private String reportDescription;
	private int reportPosition;
	private boolean optimizeEqualColumns;
	private boolean overrideDefaults;
	/**
	 * Never null, because both setters turn null into an empty array; saveState can therefore loop
	 * over them without a check.
	 */
	private String[] removedDashlets = new String[0];
	private String[] emptyRemovedDashlets = new String[0];
	/**
	 * Held as given, not copied, unlike the name arrays.
	 */
	private byte[] headerImage;
	/**
	 * Holds at most one format per report type; a type without an entry yields null from
	 * getReportFormat.
	 */
	private final Map<ReportType, String> reportFormats = new EnumMap<ReportType, String>(ReportType.class);
	/**
	 * Per-run values: transient, and neither written by saveState nor read by
	 * restoreValidatedState.
	 */
	private transient File outputFile;
	private transient String reportDrillDown;
	private transient Uri reportDrillDownBase;
	private transient Uri reportDrillDownTemplate;

	/** The dashboard's report settings for a dashlet's; null for a dashboard's. */
	public ReportConfig getParent() {
		return parent;
	}

	public void setParent(ReportConfig parent) {
		this.parent = parent;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		// The event is fired only after the field is assigned, so a listener called from
		// firePropertyChange that reads the getter sees the new value.
		boolean old = this.enabled;
		this.enabled = enabled;
		firePropertyChange(ATTRIBUTE_ENABLED, old, enabled);
	}

	public ReportType getReportType() {
		return reportType;
	}

	public void setReportType(ReportType reportType) {
		ReportType old = this.reportType;
		this.reportType = reportType;
		firePropertyChange(ATTRIBUTE_TYPE, old, reportType);
	}

	/** The renderer format chosen for the report type; null for its default. */
	public String getReportFormat(ReportType type) {
		return reportFormats.get(type);
	}

	public void setReportFormat(ReportType type, String format) {
		// Only the map changes here: no property change is fired and the config is not marked
		// dirty.
		reportFormats.put(type, format);
	}

	public ReportDocumentOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(ReportDocumentOrientation orientation) {
		ReportDocumentOrientation old = this.orientation;
		this.orientation = orientation;
		firePropertyChange(ATTRIBUTE_ORIENTATION, old, orientation);
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		String old = this.pageSize;
		this.pageSize = pageSize;
		firePropertyChange(ATTRIBUTE_PAGE_SIZE, old, pageSize);
	}

	public int getNrLinesPerTable() {
		return nrLinesPerTable;
	}

	/**
	 * There is no range check, so zero or a negative count is stored and saved as given.
	 */
	public void setNrLinesPerTable(int nrLinesPerTable) {
		int old = this.nrLinesPerTable;
		this.nrLinesPerTable = nrLinesPerTable;
		firePropertyChange(ATTRIBUTE_LINES, old, nrLinesPerTable);
	}

	public int getNrLevelsPerTree() {
		return nrLevelsPerTree;
	}

	public void setNrLevelsPerTree(int nrLevelsPerTree) {
		int old = this.nrLevelsPerTree;
		this.nrLevelsPerTree = nrLevelsPerTree;
		firePropertyChange(ATTRIBUTE_LEVELS, old, nrLevelsPerTree);
	}

	public boolean isPrintImages() {
		return printImages;
	}

	public void setPrintImages(boolean printImages) {
		boolean old = this.printImages;
		this.printImages = printImages;
		firePropertyChange(ATTRIBUTE_IMAGES, old, printImages);
	}

	public boolean isPrintLegends() {
		return printLegends;
	}

	public void setPrintLegends(boolean printLegends) {
		boolean old = this.printLegends;
		this.printLegends = printLegends;
		firePropertyChange(ATTRIBUTE_LEGENDS, old, printLegends);
	}

	public String getCsvDelimiter() {
		return csvDelimiter;
	}

	public void setCsvDelimiter(String csvDelimiter) {
		String old = this.csvDelimiter;
		this.csvDelimiter = csvDelimiter;
		firePropertyChange(ATTRIBUTE_CSV_DELIMITER, old, csvDelimiter);
	}

	public String getReportTitle() {
		return reportTitle;
	}

	public void setReportTitle(String reportTitle) {
		String old = this.reportTitle;
		this.reportTitle = reportTitle;
		firePropertyChange(ATTRIBUTE_TITLE, old, reportTitle);
	}

	public String getReportDescription() {
		return reportDescription;
	}

	public void setReportDescription(String reportDescription) {
		String old = this.reportDescription;
		this.reportDescription = reportDescription;
		firePropertyChange(ATTRIBUTE_DESCRIPTION, old, reportDescription);
	}

	/** The place of the dashlet in the dashboard's report. */
	public int getReportPosition() {
		return reportPosition;
	}

	public void setReportPosition(int reportPosition) {
		int old = this.reportPosition;
		this.reportPosition = reportPosition;
		firePropertyChange(ATTRIBUTE_POSITION, old, reportPosition);
	}

	public boolean isOptimimizeEqualColumns() {
		return optimizeEqualColumns;
	}

	public void setOptimizeEqualColumns(boolean optimizeEqualColumns) {
		boolean old = this.optimizeEqualColumns;
		this.optimizeEqualColumns = optimizeEqualColumns;
		firePropertyChange(ATTRIBUTE_OPTIMIZE_COLUMNS, old, optimizeEqualColumns);
	}

	/** Whether a dashlet's own settings replace the dashboard's. */
	public boolean isOverrideDefaults() {
		return overrideDefaults;
	}

	public void setOverrideDefaults(boolean overrideDefaults) {
		boolean old = this.overrideDefaults;
		this.overrideDefaults = overrideDefaults;
		firePropertyChange(ATTRIBUTE_OVERRIDE_DEFAULTS, old, overrideDefaults);
	}

	/** The names of the dashlets left out of the report. */
	public String[] getRemovedDashlets() {
		// Returns a copy, so a caller cannot change the stored list through it.
		return removedDashlets.clone();
	}

	public void setRemovedDashlets(String[] removedDashlets) {
		// Null becomes an empty array and any other array is copied. The change marks the config
		// dirty instead of firing a property change.
		this.removedDashlets = removedDashlets == null ? new String[0] : removedDashlets.clone();
		setDirty(true);
	}

	/** The names of the dashlets left out of the report when they have no data. */
	public String[] getEmptyRemovedDashlets() {
		return emptyRemovedDashlets.clone();
	}

	public void setEmptyRemovedDashlets(String[] emptyRemovedDashlets) {
		this.emptyRemovedDashlets = emptyRemovedDashlets == null ? new String[0] : emptyRemovedDashlets.clone();
		setDirty(true);
	}

	/** The image (as PNG bytes) at the top of each page; null for none. Not saved with the settings. */
	public byte[] getHeaderImage() {
		// Returns the stored array itself, so changes a caller makes to it change these settings.
		return headerImage;
	}

	public void setHeaderImage(byte[] headerImage) {
		this.headerImage = headerImage;
		setDirty(true);
	}

	public File getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(File outputFile) {
		// No event and no dirty mark, because per-run values are not part of the saved settings.
		this.outputFile = outputFile;
	}

	public String getReportDrillDown() {
		return reportDrillDown;
	}

	public void setReportDrillDown(String reportDrillDown) {
		this.reportDrillDown = reportDrillDown;
	}

	public Uri getReportDrillDownBase() {
		return reportDrillDownBase;
	}

	public void setReportDrillDownBase(Uri reportDrillDownBase) {
		this.reportDrillDownBase = reportDrillDownBase;
	}

	public Uri getReportDrillDownTemplate() {
		return reportDrillDownTemplate;
	}

	public void setReportDrillDownTemplate(Uri reportDrillDownTemplate) {
		this.reportDrillDownTemplate = reportDrillDownTemplate;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// The single values are written on every save, even when they equal their defaults.
		memento.putBoolean(ATTRIBUTE_ENABLED, enabled);
		memento.putEnum(ATTRIBUTE_TYPE, reportType);
		memento.putEnum(ATTRIBUTE_ORIENTATION, orientation);
		memento.putString(ATTRIBUTE_PAGE_SIZE, pageSize);
		memento.putInteger(ATTRIBUTE_LINES, nrLinesPerTable);
		memento.putInteger(ATTRIBUTE_LEVELS, nrLevelsPerTree);
		memento.putBoolean(ATTRIBUTE_IMAGES, printImages);
		memento.putBoolean(ATTRIBUTE_LEGENDS, printLegends);
		memento.putString(ATTRIBUTE_CSV_DELIMITER, csvDelimiter);
		// A null title or description is left out rather than written. On restore the missing
		// attribute then keeps whatever the field already holds.
		if (reportTitle != null) {
			memento.putString(ATTRIBUTE_TITLE, reportTitle);
		}
		if (reportDescription != null) {
			memento.putString(ATTRIBUTE_DESCRIPTION, reportDescription);
		}
		memento.putInteger(ATTRIBUTE_POSITION, reportPosition);
		memento.putBoolean(ATTRIBUTE_OPTIMIZE_COLUMNS, optimizeEqualColumns);
		memento.putBoolean(ATTRIBUTE_OVERRIDE_DEFAULTS, overrideDefaults);
		// Each name becomes its own child memento with one name attribute. For removed names
		// {"a","b"}, two "removed" children are written, in array order.
		for (String name : removedDashlets) {
			memento.createChild(MEMENTO_REMOVED).putString(ATTRIBUTE_NAME, name);
		}
		for (String name : emptyRemovedDashlets) {
			memento.createChild(MEMENTO_EMPTY_REMOVED).putString(ATTRIBUTE_NAME, name);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Each read passes the current field as its default, so an attribute missing from the
		// memento leaves the field unchanged; a memento without printLegends, for example, keeps
		// true on a fresh config. Fields are assigned directly, so no property change is fired and
		// nothing is marked dirty.
		enabled = memento.getBoolean(ATTRIBUTE_ENABLED, enabled);
		reportType = memento.getEnum(ATTRIBUTE_TYPE, reportType);
		orientation = memento.getEnum(ATTRIBUTE_ORIENTATION, orientation);
		pageSize = memento.getString(ATTRIBUTE_PAGE_SIZE, pageSize);
		nrLinesPerTable = memento.getInteger(ATTRIBUTE_LINES, nrLinesPerTable);
		nrLevelsPerTree = memento.getInteger(ATTRIBUTE_LEVELS, nrLevelsPerTree);
		printImages = memento.getBoolean(ATTRIBUTE_IMAGES, printImages);
		printLegends = memento.getBoolean(ATTRIBUTE_LEGENDS, printLegends);
		csvDelimiter = memento.getString(ATTRIBUTE_CSV_DELIMITER, csvDelimiter);
		reportTitle = memento.getString(ATTRIBUTE_TITLE, reportTitle);
		reportDescription = memento.getString(ATTRIBUTE_DESCRIPTION, reportDescription);
		reportPosition = memento.getInteger(ATTRIBUTE_POSITION, reportPosition);
		optimizeEqualColumns = memento.getBoolean(ATTRIBUTE_OPTIMIZE_COLUMNS, optimizeEqualColumns);
		overrideDefaults = memento.getBoolean(ATTRIBUTE_OVERRIDE_DEFAULTS, overrideDefaults);
		// The lists are rebuilt from the children alone and are not merged with the names held
		// before.
		removedDashlets = names(memento.getChildren(MEMENTO_REMOVED));
		emptyRemovedDashlets = names(memento.getChildren(MEMENTO_EMPTY_REMOVED));
	}

	/**
	 * Builds the array in the children's order. A child without a name attribute yields "" rather
	 * than null, so the array holds no nulls.
	 */
	private static String[] names(MementoInterface[] children) {
		String[] names = new String[children.length];
		for (int i = 0; i < children.length; i++) {
			names[i] = children[i].getString(ATTRIBUTE_NAME, ""); //$NON-NLS-1$
		}
		return names;
	}
}
