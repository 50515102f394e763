/*
 * Filters the rows of a thread-dump content table, where each row is either one ThreadInfo or a
 * ThreadCompareInfo that groups one thread across several dumps. applyFilter stores the filter
 * text, filters again with the content table configuration from the shared provider, and then
 * notifies the provider, and clearFilter likewise resets and then notifies. A row matches on its
 * own visible column labels. When the provider's search-all flag is set, it can also match on any
 * stack frame or owned monitor, judged by the stack and monitor table configurations.
 */
package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.Filter;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

import java.util.ArrayList;
import java.util.List;

public class ThreadDumpContentDataModel extends AnalyticsDataModel<Object> {

	/**
	 * Supplies the table configurations and the search-all flag, and receives a change
	 * notification after each filter change.
	 */
	private ThreadDumpDataProvider provider;

	public ThreadDumpContentDataModel(ThreadDumpDataProvider provider) {
		this.provider = provider;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel#clearFilter()
	 */
	@Override
	public void clearFilter() {
		super.clearFilter();
		provider.fireContentDataModelChanged();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel#applyFilter(java.lang.String)
	 */
	@Override
	public void applyFilter(String filter) {
		// With the same filter as before it returns early, so nothing is filtered again and no
		// change event fires.
		if (hasEqualFilter(filter)) {
			return;
		}
		super.applyFilter(filter);
		filter(provider.getDataModelConfig().getThreadDumpContentTableConfig());
		provider.fireContentDataModelChanged();
	}

	/**
	 * Keeps the rows whose visible column labels match the filter; when searching all, a row also
	 * matches through its stack frames or owned monitors. Clears the filter if there is no
	 * configuration or no data.
	 */
	@SuppressWarnings("javadoc")
	public void filter(TableConfiguration<?> tableConfiguration, Filter filter) {
		// With no configuration or no rows there is nothing to match, so the filter is reset. That
		// path notifies the provider through clearFilter, while the filtering branch leaves
		// notification to the caller.
		if (tableConfiguration == null || getSourceData().isEmpty()) {
			this.clearFilter();
		} else {
			boolean searchAll = provider.isSearchAll();
			ArrayList<Object> filteredData = new ArrayList<Object>();
			for (Object data : getSourceData()) {
				List<String> itemTextTokens = tableConfiguration.getLabelsOfVisibleColumnsUntyped(data);
				boolean isMatching = filter.accepts(itemTextTokens);
				if (searchAll) {
					// The non-short-circuit |= runs both deeper searches even when the labels have
					// already matched.
					isMatching |= this.matchStackTraces(data, filter);
					isMatching |= this.matchMonitors(data, filter);
				}
				if (isMatching) {
					filteredData.add(data);
				}
			}
			// Only the filtered view is replaced; the source data keeps every row.
			setFilteredData(filteredData);
		}
	}

	private boolean matchStackTraces(Object data, Filter filter) {
		// A comparison row matches if its thread matches in any one of its dumps, which is checked
		// by recursing with each ThreadInfo.
		if (data instanceof ThreadCompareInfo) {
			ThreadCompareInfo compareInfo = (ThreadCompareInfo) data;
			for (ThreadInfo info : compareInfo.getDumpMap().values()) {
				if (this.matchStackTraces(info, filter)) {
					return true;
				}
			}
		} else if (data instanceof ThreadInfo) {
			ThreadInfo info = (ThreadInfo) data;
			// A thread with a null or empty stack trace cannot match on frames.
			if (info.getStackTrace() == null || info.getStackTrace().isEmpty()) {
				return false;
			}
			for (ThreadStackFrameInfo stackFrame : info.getStackTrace()) {
				List<String> itemTextTokens = provider.getDataModelConfig().getThreadDumpStackTableConfig().getLabelsOfVisibleColumnsUntyped(stackFrame);
				if (filter.accepts(itemTextTokens)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean matchMonitors(Object data, Filter filter) {
		if (data instanceof ThreadCompareInfo) {
			ThreadCompareInfo compareInfo = (ThreadCompareInfo) data;
			for (ThreadInfo info : compareInfo.getDumpMap().values()) {
				if (this.matchMonitors(info, filter)) {
					return true;
				}
			}
		} else if (data instanceof ThreadInfo) {
			ThreadInfo info = (ThreadInfo) data;
			// The guard uses the owned monitor count rather than the list, and a count of zero or
			// less means no match.
			if (info.getOwnedMonitorCount() <= 0) {
				return false;
			}
			for (ThreadMonitorInfo monitor : info.getOwnedMonitors()) {
				List<String> itemTextTokens = provider.getDataModelConfig().getThreadDumpMonitorTableConfig().getLabelsOfVisibleColumns(monitor);
				if (filter.accepts(itemTextTokens)) {
					return true;
				}
			}
		}
		return false;
	}

}
