/*
 * Supplies the table configuration for a list of network activities, showing each request's URL,
 * size, total and server time and cache expiry, plus two icon columns. initializeColumns creates
 * the columns in the order of the COLUMN_ constants, and the value, image, compare and colour
 * methods switch on those same indices. The cache column uses the shared referenceDate, so the
 * owner should call setReferenceDate before data is shown or sorted. Rows are shaded by server
 * response time.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.ServerSideDrilldown;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.Date;

/** defines column headers, sort behavior, styling etc. */
class AppServerRequestsTableConfig extends TableConfigurationEx<NetworkActivity> {
	
	/**
	 * Each index must match the position of its setColumn call in initializeColumns, because every
	 * switch here and the columns list in styleTableColumnComponents use these values.
	 */
	public static final int COLUMN_ICON = 0;
	public static final int COLUMN_SERVERSIDE = 1;
	public static final int COLUMN_URL = 2;
	public static final int COLUMN_BYTES = 3;
	public static final int COLUMN_TOTAL = 4;
	public static final int COLUMN_SERVERTIME = 5;
	public static final int COLUMN_CACHESETTING = 6;
	/**
	 * Passed to AutoAnalysisStatistics.getCacheControl for both the displayed and the sorted cache
	 * value; it stays null until setReferenceDate is called.
	 */
	protected Date referenceDate;
	
	
	public AppServerRequestsTableConfig() {
		super();
	}
	
	
	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}


	protected void initializeColumns() {
		// first column (normal images)
		setColumn("", 20, TableColumnComponent.ColumnFormat.None);
		// second column (serverside images)
		setColumn("", 20, TableColumnComponent.ColumnFormat.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_SERVERSIDE);
		setColumn(MessageConstants.COLUMN_HEADER_URL, 500, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_URL);
		setColumn(MessageConstants.COLUMN_HEADER_BYTESIZE, 70, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_BYTESIZE);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_TOTAL, 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TOTALTIME);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_SERVER, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_SERVER);
		setColumn(MessageConstants.COLUMN_HEADER_CACHE_EXPIRES, 130, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_CACHE_EXPIRES);
		
		// By default the table is sorted on server time in the Down direction.
		setColumnIndexToSort(COLUMN_SERVERTIME);
		setColumnSortDirection(TableColumnComponent.SortDirection.Down);
	}
	
	/**
	 * Suppression covers Date.toGMTString, used for the cache column text.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public Object getValueForColumn(NetworkActivity row, final int columnIndex) {
		NetworkRequest request = row.getRequest();
		switch (columnIndex) {
		// These columns show only an icon, supplied by getImageReferenceForColumn.
		case COLUMN_ICON:
		case COLUMN_SERVERSIDE:
			return "";
		case COLUMN_URL:
			return request.url;
		case COLUMN_BYTES:
			return request.getContentLength();
		case COLUMN_TOTAL:
			return Formatter.getDurationInSecondsAndMillis(request.getDuration());
		case COLUMN_SERVERTIME:
			return Formatter.getDurationInSecondsAndMillis(request.getResponseDuration());
		case COLUMN_CACHESETTING:
			AutoAnalysisCacheControl cacheControl = AutoAnalysisStatistics.getCacheControl(request, referenceDate);
			// A request with no expiry date gets an empty cell instead of text.
			if (cacheControl.expiresDate == null)
				return null;
			// Produces the GMT expiry date followed by "(expires)" when it came from the Expires
			// header, or "(max-age)" otherwise.
			return TextUtils.merge("{0} ({1})", new Object[] { cacheControl.expiresDate.toGMTString(), cacheControl.usesExpiresHeader ? "expires" : "max-age" });
		}
		// Reached only for an index outside the seven defined columns.
		return "unknown column";
	}
	
	
	@Override
	public ImageReference getImageReferenceForColumn(NetworkActivity obj, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_ICON:
			return ImageManager.getReference(obj);
		case COLUMN_SERVERSIDE:
			// The server-side icon appears only when the request carries the header that
			// ServerSideDrilldown checks; otherwise control falls through to the null return.
			if (ServerSideDrilldown.hasDynatraceResponseHeader(obj.getRequest()))
				return ImageManager.getReference("path.gif");
		}
		
		return null;
	}
	
	
	@Override
	public int compare(NetworkActivity e1, NetworkActivity e2, int columnIndex) {
		NetworkRequest r1 = e1.getRequest();
		NetworkRequest r2 = e2.getRequest();
		
		switch (columnIndex) {
		case COLUMN_URL:
			return NumberUtil.compareString(r1.url, r2.url);
		case COLUMN_BYTES:
			return NumberUtil.compareInt(r1.getContentLength(), r2.getContentLength());
		case COLUMN_TOTAL:
			return NumberUtil.compareLong(r1.getDuration(), r2.getDuration());
		case COLUMN_SERVERTIME:
			return NumberUtil.compareLong(r1.getResponseDuration(), r2.getResponseDuration());
		case COLUMN_CACHESETTING:
			Date d1 = AutoAnalysisStatistics.getCacheControl(r1, referenceDate).expiresDate;
			Date d2 = AutoAnalysisStatistics.getCacheControl(r2, referenceDate).expiresDate;
			// Requests without an expiry date sort before those with one; two missing dates
			// compare as equal.
			if (d1 == null && d2 == null)
				return 0;
			if (d1 != null && d2 == null)
				return 1;
			if (d1 == null && d2 != null)
				return -1;
			return d1.compareTo(d2);
		}
		
		// The two icon columns, and any unknown index, compare as equal, so sorting on them leaves
		// the order to the table.
		return 0;
	}
	
	
	/**
	 * shades the row from white towards light red as the server time approaches one second
	 */
	@Override
	public RgbColor getBackgroundColor(NetworkActivity obj, int columnIndex) {
		NetworkRequest request = obj.getRequest();
		
		// With SECOND at 1,000,000 and the 100 ms comment below, response durations are treated as
		// microseconds; LIMIT works out to exactly one SECOND.
		final int SECOND = 1000000;
		final int LIMIT = 8 * SECOND / 8;
		
		long duration = request.getResponseDuration();
		if (duration > LIMIT)
			return new RgbColor(255, 192, 192);
		if (duration < SECOND / 10)  // 100ms
			return new RgbColor(255, 255, 255);
		
		// Between 100 ms and the limit, green and blue fall linearly from 255 by up to 64. For
		// example, 500,000 gives 255 - 32 = 223, so RGB(255,223,223). The product is computed as a
		// long, so it cannot overflow.
		int c =  255 - (int) (duration * 64 / LIMIT);
		return new RgbColor(255, c, c);
	}
	
	
	/**
	 * Only the server-side icon column is fixed in width; the list is indexed with the same column
	 * constants.
	 */
	protected void styleTableColumnComponents() {
		columns.get(COLUMN_SERVERSIDE).setResizeable(false);
	}
	
	
	/**
	 * The cache expiry column and the two icon columns are left out of filtering.
	 */
	@Override
	public int[] getFilterableColumns() {
		// could write its own filter for the cache column
		return new int[] { COLUMN_URL, COLUMN_SERVERTIME, COLUMN_BYTES, COLUMN_TOTAL };
	}
	
}
