package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSpacerComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTableComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTreeTableComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportUnit;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.sdk.sort.TreeNodeDataSorter;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Factory to build tables and tree tables with the needed grid-cells.
 * Also the factory sorts {@link List}s and trees based on the given {@link TableConfiguration}.
 * 
 * 
 */
public class ReportPartFactory {

	/**
	 * Info messages about the table-name flag are throttled to a 30 minute interval, so rendering
	 * many tables does not flood the log.
	 */
	private static final ThrottlingLogger logger = ThrottlingLogger.useLoggerOfThisClass()
	                                                               .throttleInterval(30, TimeUnit.MINUTES)
	                                                               .throttleUpToLevel(Level.INFO)
	                                                               .consideredMessages(100)
	                                                               .create();

	/**
	 * Sentinel compared in createTreeTable; with this value no minimum width is set on the model.
	 */
	public static final int DEFAULT_COLUMN_MIN_WIDTH_PERCENT = -1;

	/**
	 * Creates a new {@link ReportTable} with the given values.<br>
	 * Uses {@link #createTable(TableConfiguration, List, int, String, boolean)} with sorting enabled.<br>
	 * @see #createTable(TableConfiguration, List, int, String, boolean)
	 * @param tableConfiguration config about the table.
	 * @param data data to be put in it.
	 * @param maxRows max rows to render.
	 * @param tableCaption caption of the table (not used).
	 * @return component wrapping given table and its lines to render.
	 */
	public static ReportLayoutComponentInterface createTable(TableConfiguration<?> tableConfiguration, List<?> data, int maxRows,
	                                                         String tableCaption) {
		return createTable(tableConfiguration, data, maxRows, tableCaption, true);
	}

	/**
	 * Creates a new {@link ReportTable} with the given values.<br>
	 * Lines which exceed <b>maxRows</b> are cut off.<br>
	 * @see ReportLayoutComponentInterface
	 * @param tableConfiguration config about the table.
	 * @param data data to be put in it.
	 * @param maxRows max rows to render.
	 * @param tableCaption caption of the table (not used).
	 * @param sort true if the table shall be sorted with the given config.
	 * @return component wrapping given table and its lines to render.
	 */
	@SuppressWarnings("unchecked")
	public static ReportLayoutComponentInterface createTable(TableConfiguration<?> tableConfiguration, List<?> data, int maxRows,
	                                                         String tableCaption, boolean sort) {
		// Presorts only when a direction and column are set and rows will be cut, so the kept rows
		// are the first ones in sort order. Otherwise data stays in its given order and only the
		// sort flag is passed to ReportTable.
		if (sort && !tableConfiguration.getColumnSortDirection().equals(TableColumnComponent.SortDirection.None) && tableConfiguration.getColumnIndexToSort() != -1
		    && maxRows < data.size()) { // sort up front only if rows get cut off

			data = sortTableData(tableConfiguration, data);
		}

		// truncate model to report it with max rows
		int cutOfLines = 0;
		// Example: 120 rows with maxRows 100 keep the first 100 and record 20 cut off. maxRows 0
		// keeps nothing and counts all rows as cut off.
		if (maxRows < data.size()) {
			cutOfLines = data.size() - maxRows;
		}
		// Always copies, so the table does not share the caller's list. A negative maxRows fails
		// in subList.
		data = new ArrayList<Object>(data.subList(0, Math.min(data.size(), maxRows)));

		ReportTable reportTable = new ReportTable((TableConfiguration<Object>) tableConfiguration, (List<Object>) data, sort);
		reportTable.setLinesCutOff(cutOfLines);
		if (isTableNameReportingEnabled()) {
			logger.info("Using non-default value for table name reporting: 'true'");
			reportTable.setName(tableConfiguration.getTableName());
		}

		ReportTableComponent reportTableComponent = new ReportTableComponent(reportTable);
		// The result is a grid holding a 2 mm spacer in cell (1, 1) ahead of the table in cell (1,
		// 2), not the table component itself.
		ReportGridComponent gridComponent = new ReportGridComponent(1, 2);
		gridComponent.setItem(new ReportSpacerComponent(2, ReportUnit.mm), 1, 1, ReportAlign.left);
		gridComponent.setItem(reportTableComponent, 1, 2, ReportAlign.left);
		return gridComponent;
	}

	/**
	 * Read on every call with default false; a missing flag also counts as false.
	 */
	private static boolean isTableNameReportingEnabled() {
		final DebugFlag flag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.reporting.csv.reportTableName", false);
		boolean isEnabled = false;
		if (flag != null) {
			isEnabled = flag.getValue();
		}
		return isEnabled;
	}

	/**
	 * Sorts a copied {@link List} with the given parameters.
	 * @param tableConfiguration config about the table.
	 * @param data data to be sorted.
	 * @return a new sorted {@link List}.
	 */
	@SuppressWarnings("unchecked")
	private static List<?> sortTableData(TableConfiguration<?> tableConfiguration, List<?> data) {
		// Sorts a copy so the caller's list keeps its order.
		List<Object> sortedData = new ArrayList<Object>(data);

		DataTableInterface.SortDir sortDir;
		switch (tableConfiguration.getColumnSortDirection()) {
			case Up:
				sortDir = DataTableInterface.SortDir.up;
				break;
			case Down:
				sortDir = DataTableInterface.SortDir.down;
				break;
			// createTable never gets here with None, but unknown directions also fall back to no
			// sorting.
			case None:
			default:
				sortDir = DataTableInterface.SortDir.none;
		}

		ReportTable.sort(sortDir, tableConfiguration.getColumnIndexToSort(), sortedData, (TableConfiguration<Object>) tableConfiguration);
		return sortedData;
	}

	/**
	 * presort the treenodes with a sorter
	 * 
	 * @param tableConfiguration
	 * @param rootNode
	 */
	public static <T> void preSort(TableConfiguration<T> tableConfiguration, final TreeNodeInterface rootNode) {

		// presort the treenodes with a sorter
		final TreeNodeDataSorter sorter = new TreeNodeDataSorter<T>(tableConfiguration) {

			// A fresh lock per sorter, so concurrent preSort calls do not wait on each other.
			final Object synchLock = new Object();

			@Override
			protected TreeNodeInterface getRootNode() {
				return rootNode;
			}

			@Override
			protected Object getSynchLock() {
				return synchLock;
			}

		};

		sorter.sort();
	}

	/**
	 * Creates a new {@link ReportTreeTable} with the given parameters and the default column min width.
	 * @param tableConfiguration config which combines column-configs and maybe start node depth.
	 * @param rootNode root node of the tree.
	 * @param colCount count of the tree-table's cols.
	 * @param rowCount count of rows for the table.
	 * @param tableCaption caption of the table (not used).
	 * @param sort true if the table shall be presorted with the given {@link TableConfiguration}.
	 * @param showLevelColumn true if an extra column shall be shown showing level of tree nodes.
	 * @return component wrapping the created table.
	 */
	public static ReportLayoutComponentInterface createTreeTable(TableConfiguration<?> tableConfiguration, final TreeNodeInterface rootNode,
	                                                             int colCount, int rowCount, String tableCaption, boolean sort,
	                                                             boolean showLevelColumn) {
		return createTreeTable(tableConfiguration, rootNode, colCount, rowCount, tableCaption, sort, showLevelColumn, DEFAULT_COLUMN_MIN_WIDTH_PERCENT);
	}

	/**
	 * Same as {@link #createTreeTable(TableConfiguration, TreeNodeInterface, int, int, String, boolean, boolean)} with sort false and showLevelColumn true.
	 * @param tableConfiguration config which combines column-configs and maybe start node depth.
	 * @param rootNode root node of the tree.
	 * @param colCount count of columns for the table.
	 * @param rowCount count of rows for the table.
	 * @param tableCaption caption of the table (not used).
	 * @return component wrapping the created table.
	 */
	public static ReportLayoutComponentInterface createTreeTable(TableConfiguration<?> tableConfiguration, final TreeNodeInterface rootNode,
	                                                             int colCount, int rowCount, String tableCaption) {
		// Defaults to no presort and a shown level column.
		return createTreeTable(tableConfiguration, rootNode, colCount, rowCount, tableCaption, false, true);
	}

	/**
	 * Optionally presorts the rootNode's tree, then creates the tree table and the component for the rendering.
	 * @param tableConfiguration config which combines column-configs and maybe start node depth.
	 * @param rootNode root node to be iterated after presorting (if sort is true)
	 * @param colCount count of columns shall be shown in the table.
	 * @param rowCount count of rows for the table.
	 * @param tableCaption caption of the table (not used).
	 * @param sort boolean if the rootNodes iterated tree shall be presorted using the given {@link TableConfiguration}
	 * @param showLevelColumn true if the leveled column shall be shown.
	 * @param minWidthPercent minimal column width in percent, {@link #DEFAULT_COLUMN_MIN_WIDTH_PERCENT} to keep the default.
	 * @return component wrapping the created component.
	 */
	@SuppressWarnings("unchecked")
	public static ReportLayoutComponentInterface createTreeTable(TableConfiguration<?> tableConfiguration, final TreeNodeInterface rootNode,
	                                                             int colCount, int rowCount, String tableCaption, boolean sort,
	                                                             boolean showLevelColumn, int minWidthPercent) {
		// Presort runs before the model is built so the model is created from the already sorted
		// tree.
		if (sort) {
			preSort(tableConfiguration, rootNode);
		}
		ReportTreeTable treeTableModel = new ReportTreeTable((TableConfiguration<Object>) tableConfiguration, rootNode, colCount, rowCount,
		                                                     showLevelColumn);

		// Only a value other than the -1 sentinel is set; otherwise the model keeps its own
		// default.
		if (minWidthPercent != DEFAULT_COLUMN_MIN_WIDTH_PERCENT) {
			treeTableModel.setMinWidthPercent(minWidthPercent);
		}

		if (isTableNameReportingEnabled()) {
			logger.info("Using non-default value for (tree-)table name reporting: 'true'");
			treeTableModel.setName(tableConfiguration.getTableName());
		}

		ReportTreeTableComponent treeTableComponent = new ReportTreeTableComponent(treeTableModel);

		treeTableComponent.setKeepWithPrevious(false);

		// Same layout as createTable: spacer in cell (1, 1), tree table in cell (1, 2).
		ReportGridComponent gridComponent = new ReportGridComponent(1, 2);
		// spacer in front of the table
		ReportSpacerComponent startPosition = new ReportSpacerComponent(2, ReportUnit.mm);
		startPosition.setKeepWithPrevious(false);
		gridComponent.setItem(startPosition, 1, 1, ReportAlign.left);

		gridComponent.setItem(treeTableComponent, 1, 2, ReportAlign.left);
		return gridComponent;
	}

}
