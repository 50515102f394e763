/*
 * Supplies the metric grouping to the shared grouping builder: each measure chart source gets a
 * wrapper named by its metric group key id, and wrappers with the same name are equal and hash
 * alike.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix.table;

import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKeyProducer;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

/**
 * Groups agents by the metric group of their measures.
 */
public class DMMByMetricStructureBuilder extends AbstractDMMGroupingStructureBuilder {
	public static final String LABEL = "Group by Metric";

	public DMMByMetricStructureBuilder(final ColumnKeyProducer columnKeyProducer) {
		super(columnKeyProducer);
	}

	@Override
	protected GroupingWrapper createGroupingWrapper(MeasureChartSource source) {
		// A new wrapper per source; two sources with the same metric group key id give equal
		// wrappers.
		return new MetricGroupWrapper(source);
	}

	@Override
	public String getLabel() {
		return LABEL;
	}

	/**
	 * Groups are keyed by the metric group key id alone; a source without one falls into the
	 * shared "<all-metrics>" group.
	 */
	private static class MetricGroupWrapper implements GroupingWrapper {
		private String groupName;

		public MetricGroupWrapper(final MeasureChartSource source) {
			groupName = source.getMetricGroupKeyId();
			if (groupName == null || groupName.length() == 0) {
				groupName = "<all-metrics>";
			}
		}

		@Override
		public boolean isValid() {
			// Always true, because the constructor replaces a null or empty id with the fallback
			// name.
			return groupName != null && groupName.length() > 0;
		}

		@Override
		public String getGroupingName() {
			return groupName;
		}

		@Override
		public int hashCode() {
			// groupName is never null after construction, so hashing and equals need no null
			// checks.
			return groupName.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null || getClass() != obj.getClass())
				return false;
			return groupName.equals(((MetricGroupWrapper) obj).groupName);
		}
	}
}
