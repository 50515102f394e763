package com.dynatrace.diagnostics.client.reporting;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reportlet is one single part of a whole report.<br>
 * With the Reportlet not only the content of the dynaTrace client tables can be
 * displayed but also additional images or detail information describing the
 * Timerange or System Profile can be added to an report.<br>
 */
public class Reportlet {

	/** Constant whether the contents in a table are not sorted* */
	public static final int SORT_NONE = 0;
	/** Constant whether the contents in a table are sorted in up direction* */
	public static final int SORT_UP = 1;
	/** Constant whether the contents in a table are sorted in down direction* */
	public static final int SORT_DOWN = 2;

	/** detail for the system profile added for a detail info on the report page * */
	public static final String DETAIL_SYSTEMPROFILE = "System Profile:";
	/** detail for the time range added for a detail info on the report page * */
	public static final String DETAIL_TIME_RANGE = "Time Range";

	/** should the reportlet be rendered in the report or not * */
	private boolean enabled = true;
	/** name of the reportlet by which the reportlet can be identified * */
	private String reportletName = null;

	/**
	 * title of the reportlet used for displaying in the left panel's navigation
	 * area
	 */
	private String reportTitle = null;

	// these fields are used in order to get the data for the reportlet
	/** config defining properties like sorting, appearance and push a TabelWidget displays on UI */
	private TableConfiguration<?> tableConfiguration = null;
	/** The data which is provided by the Model to fill the GUI * */
	private Object data = null;

	/** the maximum number of rows to display in this reportlet * */
	private int maxRows = -1;
	/** sort order of the reportlet to display * */
	private int order = SORT_NONE;
	/**
	 * the column which is defined in the
	 * {@link TableConfiguration#getColumnToSort()} as first column to filter
	 * after
	 */
	private TableColumnComponent sortColumn = null;
	/**
	 * Only nodes up to this level (in a call graph) will be included in
	 * the report. -1 indicates no limitation.
	 */
	private int maxTreeLevel = -1;

	/** list of images which belong to the report and are added to the report * */
	private List<ImageWrapper> images = null;

	/**
	 * List of details of the report which get added to the reportpage beside
	 * the picture of the reportlet
	 * */
	private Map<String, String> details = null;

	/**
	 * defines whether the legend of the reportlet is added to the report page.
	 * Only if {@link #legend} == true the legend is added
	 */
	private boolean legend = false;

	/**
	 * Free text and may be null. It is returned as stored.
	 */
	private String reportDescription = null;

	/**
	 * May be null when no comment was set.
	 */
	private String reportComment = null;

	/**
	 * The image list and detail map start empty rather than null, so the add and get methods never
	 * need a null check. The details keep the order in which they were first added.
	 */
	public Reportlet(String reportletName) {
		this.reportletName = reportletName;
		images = new ArrayList<ImageWrapper>();
		details = new LinkedHashMap<String, String>();
	}

	/**
	 * Each reportlet is only one part of an report. This flag indicates for
	 * each reportlet, if this reportlet should be rendered as part of an report
	 * or if it should be ignored.
	 * 
	 * @return should the reportlet be rendered in the report or not
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * @param enabled
	 *            should the reportlet be rendered in the report or not
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * name of the reportlet by which the reportlet can be identified and
	 * mapped together with the image which is to add
	 * 
	 * @return
	 */
	public String getReportletName() {
		return this.reportletName;
	}

	/**
	 * set the name of the reportlet by which the reportlet can be identified
	 * and mapped together with the image which is to add to the report
	 * 
	 * @param reportletName
	 */
	public void setReportletName(String reportletName) {
		this.reportletName = reportletName;
	}

	/**
	 * @param reportTitle
	 *            the reportTitle to set
	 */
	public void setReportTitle(String reportTitle) {
		this.reportTitle = reportTitle;
	}

	/**
	 * title of the reportlet used for displaying in the left panel's navigation
	 * area
	 * 
	 * @return title of the reportlet
	 */
	public String getReportTitle() {
		// The title falls back in this order: an explicit non-empty title, then the table name,
		// then the reportlet name. An empty title counts as unset.
		if (this.reportTitle != null && this.reportTitle.length() > 0) {
			return this.reportTitle;
		} else if (this.tableConfiguration != null) {
			return this.tableConfiguration.getTableName();
		}
		return this.reportletName;
	}

	/**
	 * Sets the {@link TableConfiguration} which is used for the report and is
	 * responsible for any table related information like sort direction and
	 * filter criteria
	 * 
	 * @param tableConfiguration
	 */
	public void setTableConfiguration(TableConfiguration<?> tableConfiguration) {
		// The configuration must not be null. Setting it overwrites any sort column chosen
		// earlier, so call setColumnToSort afterwards, not before. The sort order is left
		// unchanged because setSortDirection has an empty body.
		this.tableConfiguration = tableConfiguration;
		// first column to filter after
		this.sortColumn = this.tableConfiguration.getColumnToSort();
		// update sort direction if return any at all
		setSortDirection(this.tableConfiguration);
	}

	/**
	 * returns the TableConfiguration which configures a table. Using the
	 * {@link TableConfiguration#getTableName()} for labeling the reportlet in
	 * the page's navigation. {@link TableConfiguration#getColumns()} to add the
	 * table headers to the table to render.
	 * 
	 * @return
	 */
	public TableConfiguration<?> getTableConfiguration() {
		return this.tableConfiguration;
	}

	public void setModelData(Object data) {
		this.data = data;
	}

	public Object getModelData() {
		return this.data;
	}

	/**
	 * defines how many rows of the table are to insert into the report
	 * 
	 * @param maxRows
	 *            max. number of rows to add to the report
	 */
	public void setMaximumRows(int maxRows) {
		// The default of -1 is kept until this is called. The value is stored without any range
		// check.
		this.maxRows = maxRows;
	}

	/**
	 * max. Number of rows to add to the report.<br>
	 * If a limited number of rows should be displayed, then the rows to add are
	 * defined by {@link #getColumnToSort()} and {@link #getSortOrder()}
	 * 
	 * @return
	 */
	public int getMaximumRows() {
		return this.maxRows;
	}

	/**
	 * sets which column of the table should be marked as sorter. This column is
	 * than used for the filter to all rows and takes the values and filters out
	 * only {@link #getMaximumRows()} rows
	 * 
	 * @param sortColumn
	 */
	public void setColumnToSort(TableColumnComponent sortColumn) {
		this.sortColumn = sortColumn;
	}

	/**
	 * sets which column of the table should be marked as sorter, given by its
	 * index in the table configuration. This column is than used for the filter
	 * to all rows and takes the values and filters out only
	 * {@link #getMaximumRows()} rows
	 * 
	 * @param sortColumnIndex
	 */
	public void setColumnIndexToSort(int sortColumnIndex) {
		// A table configuration must already be set. The index refers to the configuration's
		// column positions, hidden columns included.
		setColumnToSort(getTableConfiguration().getColumnAt(sortColumnIndex));
	}

	/**
	 * get the column which is used for the sorting of the table rows to get the
	 * first n rows to add to the report
	 * 
	 * @return
	 */
	public TableColumnComponent getColumnToSort() {
		return this.sortColumn;
	}

	/**
	 * get the index of the column which is used for the sorting of the table
	 * rows to get the first n rows to add to the report
	 * 
	 * @return
	 */
	public int getColumnIndexToSort() {
		// Returns -1 when no sort column is set or when it is not among the configuration's
		// columns. A table configuration must be set.
		return this.getTableConfiguration().getColumns().indexOf(this.sortColumn);
	}

	/**
	 * how the rows in the table are sorted. The used constants are: <pre>
	 * {@link #SORT_NONE}<br>
	 * {@link #SORT_UP}<br>
	 * {@link #SORT_DOWN}<br>
	 * </pre>
	 * 
	 * @param order
	 */
	public void setSortOrder(int order) {
		// The value is not checked against SORT_NONE, SORT_UP or SORT_DOWN.
		this.order = order;
	}

	public int getSortOrder() {
		return this.order;
	}

	/**
	 * Allows to display a specific text for the reportlet. The text may describe
	 * what kind of data is displayed e.g. any filter criteria
	 * @return
	 */
	public String getDescription() {
		return this.reportDescription;
	}

	/**
	 * The description is freetext describing the setup of the reportlet.
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.reportDescription = description;
	}

	/**
	 * Takes the sort direction from the given table configuration. Currently
	 * does nothing.
	 * 
	 * @param manipulator
	 */
	public void setSortDirection(TableConfiguration<?> manipulator) {
	}

	public void setMaxTreeLevel(int maxTreeLevel) {
		this.maxTreeLevel = maxTreeLevel;
	}

	public int getMaxTreeLevel() {
		return this.maxTreeLevel;
	}

	/**
	 * Add an additional image to the list of images. Add means that this image
	 * can be used in the reportlet to render the additional image to the
	 * report.<br>
	 * The description will be displayed when mouse hovers over the image in the
	 * browser in the report file. If there's no description given, an empty
	 * string is used.
	 * 
	 * @param imageData
	 *            byte array of the image
	 * @param description
	 *            description displayed when mouse hovers on image
	 */
	public void addImage(byte[] imageData, String description) {
		// Null image data is dropped silently. A null description becomes "" so every wrapper
		// carries a non-null text.
		if (imageData != null) {
			this.images
					.add(new ImageWrapper(imageData, description != null
							? description
							: ""));
		}
	}

	/**
	 * Add an additional image to the list of images. Add means that this image
	 * can be used in the reportlet to render the additional image to the
	 * report.<br>
	 * The description will be displayed when mouse hovers over the image in the
	 * browser in the report file. If there's no description given, an empty
	 * string is used.
	 * 
	 * @param imageData
	 *            byte array of the image
	 * @param description
	 *            description displayed when mouse hovers on image
	 * @param addBorder
	 *            indicates whether a border should be added around the image.
	 */
	public void addImage(byte[] imageData, String description, boolean addBorder) {
		// Same rules as the two-argument overload: null data is ignored and a null description
		// becomes "".
		if (imageData != null) {
			this.images.add(new ImageWrapper(
					imageData,
					description != null
							? description
							: "",
					addBorder));
		}
	}

	/**
	 * set of all images which belong to the reportlet
	 * 
	 * @see #addImage(byte[], String)
	 * @return list of images belonging to the reportlet
	 */
	public List<ImageWrapper> getImages() {
		// Returns the internal list itself, so a caller's changes also change this reportlet.
		return this.images;
	}

	/**
	 * Add an additional detail for the details which are displayed beside the
	 * image.<br>
	 * Details are e.g. {@link #DETAIL_SYSTEMPROFILE} or
	 * {@link #DETAIL_TIME_RANGE}. Details with a null description or value are
	 * ignored.
	 * 
	 * @param detailDescription
	 *            name of the detail to add
	 * @param detailValue
	 *            detail to display
	 */
	public void addDetail(String detailDescription, String detailValue) {
		// A pair with a null description or null value is ignored. Adding an existing description
		// replaces its value but keeps its original position.
		if (detailDescription != null && detailValue != null) {
			this.details.put(detailDescription, detailValue);
		}
	}

	/**
	 * The details which can be displayed beside the image.<br>
	 * List of details which will be added on the reportpage beside the image of
	 * the reportlet
	 * 
	 * @see Reportlet#addDetail(String, String)
	 */
	public Map<String, String> getDetails() {
		// Returns the internal map itself, not a copy.
		return this.details;
	}

	/**
	 * Should the reportlet display the table legend which describes what data
	 * is displayed in the table.
	 * <p>
	 * The legend is placed on the report page beside the image.
	 */
	public boolean isLegend() {
		return this.legend;
	}

	/**
	 * Should the legend be displayed in the report?
	 * 
	 * @see #isLegend()
	 * @param legend
	 */
	public void setLegend(boolean legend) {
		this.legend = legend;
	}

	/**
	 * Hook for adding detailed information about a row to the report. Currently
	 * does nothing.
	 * 
	 * @param table
	 *            This is the table which was modified and the details should be
	 *            retrieved from
	 * @param rowObject
	 *            the row of the model for which the additional info should
	 *            added.
	 */
	public void addRowDetail(VirtualTableComponent<?> table, Object rowObject) {
	}

	/**
	 * gather header texts and tooltips for all visible columns which can be
	 * used as legend for the table headers.<br>
	 * If no table configuration was set with
	 * {@link #setTableConfiguration(TableConfiguration)},
	 * {@link #getTableLegend()} will return an empty map.
	 * 
	 * @return a list of all visible columns and the tooltiptext. The legend uses
	 *         the header text as map key.
	 * 
	 * @see TableColumnComponent#getTooltipText()
	 */
	public Map<String, String> getTableLegend() {
		// A fresh map is built on each call. It is empty when no configuration is set and
		// otherwise follows column order.
		Map<String, String> map = new LinkedHashMap<String, String>();

		if (this.tableConfiguration != null) {
			// iterate over all possible columns
			for (int i = 0; i < tableConfiguration.getColumnCount(); i++) {
				TableColumnComponent column = this.tableConfiguration.getColumnAt(i);
				// and add only those which are visible
				if (!column.isHidden()) {
					// create a descriptive name out of two possible name for
					// names without header image
					map.put(column.getHeaderText().length() > 0
							? column.getHeaderText()
							: column.getAlternativeHeaderText(),
							column.getTooltipText());
				}
			}
		}
		return map;
	}

	/**
	 * Comment on the reportlet which can be added to the report.
	 * 
	 * @param comment
	 *            can be null
	 */
	public void setReportComment(String comment) {
		this.reportComment = comment;
	}

	/**
	 * get the comment to be added to the report on rendering.
	 * 
	 * @return report's comment or null if not set
	 * 
	 * @see #setReportComment(String)
	 */
	public String getReportComment() {
		return this.reportComment;
	}

}
