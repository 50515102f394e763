/*
 * Extends the network requests table with a seventh column showing when each response's cache
 * entry expires and whether that date came from an expires header or from max-age. Both the cell
 * text and the sort order come from AutoAnalysisStatistics.getCacheControl, called with the
 * inherited referenceDate. All other columns are delegated to the base class.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Date;

@SuppressWarnings("serial")
class NetworkRequestsTableConfigWithCache extends NetworkRequestsTableConfig {

	public static final int COLUMN_CACHESETTING = 6;

	@Override
	protected void initializeColumns() {
		// The base columns must be added first so that the appended column lands at index 6,
		// matching COLUMN_CACHESETTING.
		super.initializeColumns();
		setColumn(MessageConstants.COLUMN_HEADER_CACHE_EXPIRES, 130, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_CACHE_EXPIRES);
	}

	@Override
	public Object getValueForColumn(NetworkActivity record, int columnIndex) {
		NetworkRequest request = record.getRequest();
		switch (columnIndex) {
		case COLUMN_CACHESETTING:
			AutoAnalysisCacheControl cacheControl = AutoAnalysisStatistics.getCacheControl(request, referenceDate);
			// With no expiry date the cell is null. Otherwise the text is the date in GMT followed
			// by its source, for example "<GMT date> (max-age)" when usesExpiresHeader is false.
			if (cacheControl.expiresDate == null)
				return null;
			return TextUtils.merge("{0} ({1})", new Object[] { cacheControl.expiresDate.toGMTString(), cacheControl.usesExpiresHeader ? "expires" : "max-age" });
		default:
			return super.getValueForColumn(record, columnIndex);
		}
	}

	@Override
	public int compare(NetworkActivity e1, NetworkActivity e2, int columnIndex) {
		NetworkRequest r1 = e1.getRequest();
		NetworkRequest r2 = e2.getRequest();
		switch (columnIndex) {
		case COLUMN_CACHESETTING:
			Date d1 = AutoAnalysisStatistics.getCacheControl(r1, referenceDate).expiresDate;
			Date d2 = AutoAnalysisStatistics.getCacheControl(r2, referenceDate).expiresDate;
			// Rows without an expiry date sort before dated rows, and two undated rows compare
			// equal; dated rows are compared by Date.
			if (d1 == null && d2 == null) {
				return 0;
			}

			if (d1 != null && d2 == null) {
				return 1;
			}

			if (d1 == null && d2 != null) {
				return -1;
			}
			return d1.compareTo(d2);
		default:
			return super.compare(e1, e2, columnIndex);

		}
	}
}
