package com.dynatrace.diagnostics.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.BasicAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.GroupingColumn;

import java.util.List;

/**
 * Groups analyzer records by the grouping columns that the analyzer parameters select: the
 * selected columns' values are copied from the source object into a lookup key or a record.
 * Columns not selected are left as they are, so a key reused through one run keeps them empty.
 */
public class AnalyzerGroupingHelper {

	/**
	 * Copies the values of the selected grouping columns from source into key.
	 */
	public void generateKey(AnalyzerParameters params, Object source, Object key) {
		passGroupingValues(params, source, key);
	}

	/**
	 * Copies the values of the selected grouping columns from source into record.
	 */
	@SuppressWarnings("unchecked")
	public void passGroupingValues(AnalyzerParameters params, Object source, Object record) {
		BasicAnalyzerParameters parameters = (BasicAnalyzerParameters) params;
		List<? extends GroupingColumn<?, ?>> available = parameters.getAvailableColumnsForGrouping();
		for (String id : parameters.getSelectedColumnsForGrouping()) {
			GroupingColumn<?, ?> column = find(id, available);
			if (column != null) {
				((GroupingColumn<Object, Object>) column).passValue(source, record);
			}
		}
	}

	/**
	 * @return the names of the selected columns, in selection order, separated by ", "; ids that
	 *         name no available column are left out
	 */
	public static String getGroupByString(List<String> selected, List<? extends GroupingColumn<?, ?>> available) {
		StringBuilder sb = new StringBuilder();
		for (String id : selected) {
			GroupingColumn<?, ?> column = find(id, available);
			if (column == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(column.getValue());
		}
		return sb.toString();
	}

	private static GroupingColumn<?, ?> find(String id, List<? extends GroupingColumn<?, ?>> available) {
		for (GroupingColumn<?, ?> column : available) {
			if (column.getColumn().equals(id)) {
				return column;
			}
		}
		return null;
	}
}
