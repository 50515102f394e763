package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.LinkInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractReportTable implements DataTableInterface {
	
	/**
	 * A fresh random ID per instance, so two tables built from the same configuration still get
	 * different IDs.
	 */
	private final UUID uuid = UUID.randomUUID();

	protected final TableConfiguration<Object> tableConfig;
	
	private SessionReference sessionReference = null;
	private SessionReference compareSessionReference = null;
	private List<String> linkSessionParams = null;


	private int linesCutOff = 0;
	private int levelsCutOff = 0;
	
	protected final Set<Integer> equalValueColumns = new HashSet<>();
	
	/**
	 * Upper cap for a single column's share. It is applied only to columns scaled by content, not
	 * to the equal split used for header-only tables.
	 */
	private static final Integer MAX_WIDTH_PERCENT = 70;
	/**
	 * Equal-value detection needs more than 7 columns and at least 3 rows. Smaller tables are
	 * never reduced.
	 */
	private static final int MIN_COLUMNS_FOR_EQUAL_CHECK = 7;
	private static final int MIN_ROWS_FOR_EQUAL_CHECK = 3;
	private static final int MIN_VARYING_COLUMNS = 2;
	
	public AbstractReportTable(TableConfiguration<Object> tableConfig) {
		this.tableConfig = tableConfig;
	}
	
	public UUID getId() {
		return uuid;
	}
	
	/**
	 * Hidden columns are dropped from the configured order. If the order length differs from the
	 * column count, the order is returned unchanged, hidden columns included.
	 */
	protected static int[] getMappingWithoutHiddenColumns(TableConfiguration<Object> tableConfig) {
		int[] configMapping = tableConfig.getColumnOrder();
		List<TableColumnComponent> columns = new ArrayList<>(tableConfig.getColumns());
		
		List<Integer> mapping = new ArrayList<>(configMapping.length);
		for (int i = 0; i < configMapping.length; i++) {
			mapping.add(configMapping[i]);
		}
		if (mapping.size() != columns.size()) {
			return configMapping;
		}
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).isHidden()) {
				// Removes by value, not by position, because the argument is boxed. Passing the
				// int i would call remove(int) and drop the entry at index i instead.
				mapping.remove(Integer.valueOf(i));
			}
		}
		
		int[] newMapping = new int[mapping.size()];
		for (int i = 0; i < mapping.size(); i++) {
			newMapping[i] = mapping.get(i);
		}
		return newMapping;
	}
	
	/**
	 * Get the column header respecting the order of header texts
	 * 
	 * @param column
	 * @return the header or "" if no header is defined 
	 */
	protected String getColumnHeader(TableColumnComponent column) {
		// Non-empty header text wins, then the alternative text, and "" when both are null.
		if (column.getHeaderText() != null && column.getHeaderText().length() > 0) {
			return column.getHeaderText();
		}
		if (column.getAlternativeHeaderText() == null) {
			return "";
		}
		return column.getAlternativeHeaderText();
	}
	
	/**
	 * Return a list of column width values in percentage.
	 * Adapt column widths to text and used space.
	 */
	public List<Integer> getColumnWidthPercentage(int minWidth) {
		return getColumnWidthPercentage(minWidth, true);
	}
	
	/**
	 * Not read by getColumnWidthPercentage, which uses its own minWidth argument.
	 */
	private int minWidthPercent = 3;

	public int getMinWidthPercent() {
		return minWidthPercent;
	}

	public void setMinWidthPercent(int minWidthPercent) {
		this.minWidthPercent = minWidthPercent;
	}
	
	/**
	 * Return a list of column width values in percentage.
	 * Adapt column widths to text and used space.
	 * @param minWidth  lower boundary
	 * @param withEqualColumns  get the column widths including equal value columns (which are skipped otherwise)
     */
	public List<Integer> getColumnWidthPercentage(int minWidth, boolean withEqualColumns) {
		int colCount = getColCount();
		// remove equal columns (fallback heuristic)
		int equalColumnCount = 0;
		// If every column is marked equal, the shared set is cleared here, which also affects
		// later callers. This avoids a table with no visible columns.
		if (!withEqualColumns && colCount == equalValueColumns.size()) { 
			// all columns are full of identical values -> remove all 
			// This is not intended -> no optimization. 
			equalValueColumns.clear();
		} else if (!withEqualColumns) {
			for (int i = 1; i <= colCount; i++) {
				if (equalValueColumns.contains(i)) {
					equalColumnCount++;
				}
			}
		}
		
		Integer[] widthList = new Integer[colCount];
		List<String> headerList = getColumns();
		int spaceNeeded = 0;
		for (int i = 1; i <= colCount; i++) {
			if (!withEqualColumns && equalValueColumns.contains(i)) {
				widthList[i - 1] = 0;
			} else {
				widthList[i - 1] = headerList.get(i - 1).length();
				spaceNeeded += widthList[i - 1];
			}
		}		
		for (int j = 1; j <= getRowCount(); ++j) {
			for (int i = 1; i <= colCount; i++) {
				if (!withEqualColumns && equalValueColumns.contains(i)) {
					continue;
				}
				// Sums the data length over all rows, on top of the header length. The division by
				// the row count below turns this into an average.
				widthList[i - 1] += getData(i, j).length();
			}
		}
		if (getRowCount() > 0) {
			for (int i = 1; i <= colCount; i++) {
				spaceNeeded += widthList[i - 1] / getRowCount(); // allow more space than for header text
			}
		}
		
		boolean allFixed = true;
		if (spaceNeeded == 0 || getRowCount() == 0) { // only header
			for (int i = 1; i <= colCount; i++) {
				if (!withEqualColumns && equalValueColumns.contains(i)) {
					continue;
				}
				// With no rows (or no measured text), the visible columns split 100 evenly, e.g. 3
				// columns give 33 each. The loop below adds the remaining 1.
				widthList[i - 1] = 100 / (colCount - equalColumnCount);
				allFixed = false;
			}
		} else { // scale according to space needed
			for (int i = 1; i <= colCount; i++) {
				if (!withEqualColumns && equalValueColumns.contains(i)) {
					continue;
				}
				if (TableColumnComponent.ColumnFormat.Color.equals(getColumnFormat(i))) {
					// Color columns take a fixed 4 percent and do not clear allFixed.
					widthList[i - 1] = 4;
					continue;
				}
				// Example: headers of 4 and 6 characters, 2 rows of 10 and 2 characters. Sums are
				// 24 and 10, spaceNeeded = 10 + 12 + 5 = 27, widths 44 and 18. The rounding loop
				// then brings them to 63 and 37.
				widthList[i - 1] = 100 * widthList[i - 1] / getRowCount() / spaceNeeded;


				
				if (widthList[i - 1] < minWidth) {
					widthList[i - 1] = minWidth;
				} else if (widthList[i - 1] > MAX_WIDTH_PERCENT) {
					widthList[i - 1] = MAX_WIDTH_PERCENT;
				}
				allFixed = false;
			}
		}
		if (colCount > 0) {
			int spentPercent = 0;
			for (int i = 1; i <= colCount; i++) {
				spentPercent += widthList[i - 1];
			}

			// distribute the rounding difference over the columns until exactly 100 percent are used
			int i = 1;
			int toSpend = 100 - spentPercent;
			// Adds or removes one percent per visited column, cycling until the total is exactly
			// 100. When shrinking, columns at minWidth are skipped unless the minimum widths alone
			// reach 100.
			while (toSpend != 0) {
				if (withEqualColumns || !equalValueColumns.contains(i)) {
					// color columns keep their fixed width unless only fixed columns exist
					if (allFixed || !TableColumnComponent.ColumnFormat.Color.equals(getColumnFormat(i))) {
						if (toSpend > 0) {
							widthList[i - 1]++;
							toSpend--;
						} else if (widthList[i - 1] > minWidth || (widthList.length * minWidth) >= 100) { // if all columns are minwidth and the sum is over 100 break while loop
							widthList[i - 1]--;
							toSpend++;
						}
					}
				}
				// Wraps the 1-based index back to 1 after the last column.
				i = i % colCount + 1;
			}
		}
		// The list is fixed-size and backed by widthList.
		return Arrays.asList(widthList);
	}
	
	protected abstract TableColumnComponent.ColumnFormat getColumnFormat(int i);

	/**
	 * Checks which columns of the given table are identical in every row.
	 * 
	 * @param tableData the rows of the table
	 * 
	 * @return BitSet of which the n-th bit states whether the n-th column 
	 *   contains identical values.
	 */
	protected BitSet checkEqualColumns(List<?> tableData) {
		BitSet equalColumns = new BitSet(tableConfig.getColumnCount());
		// The returned bitset uses 0-based column indices. It is empty for small tables.
		if (tableConfig.getColumnCount() <= MIN_COLUMNS_FOR_EQUAL_CHECK || tableData.size() < MIN_ROWS_FOR_EQUAL_CHECK) { // don't optimize report format if table is too small
			return equalColumns;
		}
		List<Object> firstVals = new ArrayList<>(tableConfig.getColumnCount());
		Object firstRow = tableData.get(0);
		for (int c = 0; c < tableConfig.getColumnCount(); ++c) {
			// The sort column is never marked equal.
			if (tableConfig.getColumnIndexToSort() == c) {
				firstVals.add("");
			} else {
				firstVals.add(tableConfig.getFormattedValueForColumn(firstRow, c));
				equalColumns.set(c);
			}
		}
		for (int r = 1; r < tableData.size(); ++r) {
			Object row = tableData.get(r);
			for (int c = 0; c < tableConfig.getColumnCount(); c++) {
				if (!equalColumns.get(c)) {
					continue;
				}
				Object firstVal = firstVals.get(c);
				String currentVal = tableConfig.getFormattedValueForColumn(row, c);
				
				// Fall back to detail value if nothing exists yet
				if ("".equals(currentVal.toString())) {
					currentVal = tableConfig.getFormattedDetailValueForColumn(row, c);
				}
				
				// A column stays equal only if every later row matches the first row's value and
				// has no link.
				if ((firstVal == null && currentVal != null)
						|| (firstVal != null && !firstVal.equals(currentVal)) 
						|| tableConfig.getLink(row, c) != null) {
					equalColumns.clear(c);
				}
			}
		}
		// now the equalColumns bitset states the equal columns
		
		// fallback heuristic: at least two columns for the report table
		if (tableConfig.getColumnCount() - equalColumns.cardinality() < MIN_VARYING_COLUMNS) {
			equalColumns.clear();
		}
		
		return equalColumns;
	}

	public int getLinesCutOff() {
		return linesCutOff;
	}

	public void setLinesCutOff(int linesCutOff) {
		this.linesCutOff = linesCutOff;
	}	
	
	public int getLevelsCutOff() {
		return levelsCutOff;
	}

	public void setLevelsCutOff(int levelsCutOff) {
		this.levelsCutOff = levelsCutOff;
	}

	/**
	 * Returns the live set, so changes by callers affect width calculation.
	 */
	public Collection<Integer> getEqualValueColumns() {
		return equalValueColumns;
	}
	
	/**
	 * Returns "" when the cell has no link. Session references are appended before the URL is
	 * built, and may still be null if never set.
	 */
	protected String getLinkBase(Object row, int columnIndex, String base){
		LinkInterface link  = tableConfig.getLink(row, columnIndex);
		
		if(link == null){
			return "";
		} else {
			link.appendSessionReferences(sessionReference, compareSessionReference, linkSessionParams);
			return StringUtils.defaultString(link.getUrl(base), "");
		}
	}
	
	@Override
	public void setSessionReferencesForLink(SessionReference sessionReference, SessionReference compareSessionReference, List<String> linkSessionParams) {
		this.sessionReference = sessionReference;
		this.compareSessionReference = compareSessionReference;
		this.linkSessionParams = linkSessionParams;
	}
	
	@Override
	public void clearEqualColumns() {
		equalValueColumns.clear();
	}
}
