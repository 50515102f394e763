/*
 * Supplies a ten-column table of AutoAnalysisNetworkActivity rows, one per activity type. Each row
 * shows an icon, the type name and the request count, then a request count and a byte total for
 * all requests and for the cached, short-cached and not-cached subsets. Every column after the
 * count is computed by a getter that takes referenceDate. That date, set through setReferenceDate,
 * is shared by value lookup and sorting, so it must be set before the table reads rows for those
 * columns to reflect it. The table addresses columns by index, so the COLUMN_ constants must
 * follow the order of the setColumn calls.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.Date;

/**
 * table configuration for mime/activity time table
 */
@SuppressWarnings("serial")
class MimeActivityTableConfig extends TableConfigurationEx<AutoAnalysisNetworkActivity> {

	/**
	 * This only stores the date; the getters read it each time a cell value or a comparison is
	 * computed.
	 */
	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}

	/**
	 * The field is null until setReferenceDate is called, and it is passed unchanged to every size
	 * and cache-category getter.
	 */
	protected Date referenceDate;
	
	public static final int COLUMN_ICON = 0;
	public static final int COLUMN_TYPE = 1;
	public static final int COLUMN_COUNT = 2;
	public static final int COLUMN_SIZE = 3;
	public static final int COLUMN_CACHE_COUNT = 4;
	public static final int COLUMN_CACHE_SIZE = 5;
	public static final int COLUMN_SHORTCACHE_COUNT = 6;
	public static final int COLUMN_SHORTCACHE_SIZE = 7;
	public static final int COLUMN_NOCACHE_COUNT = 8;
	public static final int COLUMN_NOCACHE_SIZE = 9;

	protected void initializeColumns() {

		// The first column has an empty header and width 20 because it only carries the
		// content-type icon.
		setColumn("", 20, TableColumnComponent.ColumnFormat.None);
		setColumn(MessageConstants.COLUMN_HEADER_MIME, 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_MIME);
		setColumn("Count", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText("Number of total requests");
		setColumn("Total Size [bytes]", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_BYTESIZE);
		setColumn("Cached", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText("Number of cached requests");
		setColumn("Cached Size [bytes]", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_BYTESIZE);
		setColumn("Short Cached", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText("Number of short cached requests");
		setColumn("Short Cached Size [bytes]", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_BYTESIZE);
		setColumn("Not Cached", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText("Number of not cached requests");
		setColumn("Not Cached Size [bytes]", 120, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_BYTESIZE);
		
		// The rows start sorted by request count, descending.
		setColumnIndexToSort(COLUMN_COUNT);
		setColumnSortDirection(TableColumnComponent.SortDirection.Down);
	}

	@Override
	public Object getValueForColumn(AutoAnalysisNetworkActivity record, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_TYPE:
			return record.getActivityType();
		case COLUMN_COUNT:
			return record.getRequestCount();
		case COLUMN_SIZE:
			// Each size and cache-category getter receives the same referenceDate, so the cached,
			// short-cached and not-cached split depends on that date, while the type and count
			// columns do not.
			return record.getRequestsContentLength(referenceDate);
		case COLUMN_CACHE_COUNT:
			return record.getRequestsCachableCount(referenceDate);
		case COLUMN_CACHE_SIZE:
			return record.getRequestsCachableContentLength(referenceDate);
		case COLUMN_SHORTCACHE_COUNT:
			return record.getRequestsShortCachableCount(referenceDate);
		case COLUMN_SHORTCACHE_SIZE:
			return record.getRequestsShortCachableContentLength(referenceDate);
		case COLUMN_NOCACHE_COUNT:
			return record.getRequestsNotCachableCount(referenceDate);
		case COLUMN_NOCACHE_SIZE:
			return record.getRequestsNotCachableContentLength(referenceDate);
		default:
			return "unknown column";
		}
	}

	@Override
	public ImageReference getImageReferenceForColumn(AutoAnalysisNetworkActivity activity, int columnIndex) {
		if (columnIndex == COLUMN_ICON) {
			// The activity type string is turned into a NetworkRequest.ContentType through
			// forName, and the icon for that content type is used.
			NetworkRequest.ContentType cType = NetworkRequest.ContentType.forName(activity.getActivityType());
			return new ImageReference(ImageManager.getImageForContentType(cType, false));
		}
		return null;
	}
	
	@Override
	public int compare(AutoAnalysisNetworkActivity e1, AutoAnalysisNetworkActivity e2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_TYPE:
			return e1.getActivityType().compareTo(e2.getActivityType());
		case COLUMN_COUNT:
			// Count is compared as an int and the other numeric columns as longs, using the same
			// referenceDate as the cells, so the sort order matches what the cells show.
			return NumberUtil.compareInt(e1.getRequestCount(), e2.getRequestCount());
		case COLUMN_SIZE:
			return NumberUtil.compareLong(e1.getRequestsContentLength(referenceDate), e2.getRequestsContentLength(referenceDate));
		case COLUMN_CACHE_COUNT:
			return NumberUtil.compareLong(e1.getRequestsCachableCount(referenceDate), e2.getRequestsCachableCount(referenceDate));
		case COLUMN_CACHE_SIZE:
			return NumberUtil.compareLong(e1.getRequestsCachableContentLength(referenceDate), e2.getRequestsCachableContentLength(referenceDate));
		case COLUMN_SHORTCACHE_COUNT:
			return NumberUtil.compareLong(e1.getRequestsShortCachableCount(referenceDate), e2.getRequestsShortCachableCount(referenceDate));
		case COLUMN_SHORTCACHE_SIZE:
			return NumberUtil.compareLong(e1.getRequestsShortCachableContentLength(referenceDate), e2.getRequestsShortCachableContentLength(referenceDate));
		case COLUMN_NOCACHE_COUNT:
			return NumberUtil.compareLong(e1.getRequestsNotCachableCount(referenceDate), e2.getRequestsNotCachableCount(referenceDate));
		case COLUMN_NOCACHE_SIZE:
			return NumberUtil.compareLong(e1.getRequestsNotCachableContentLength(referenceDate), e2.getRequestsNotCachableContentLength(referenceDate));
		default:
			return 0;
		}
	}
	
	@Override
	public RgbColor getBackgroundColor(AutoAnalysisNetworkActivity obj, int columnIndex) {
		// Every cell gets a white background, whatever the row or column.
		return new RgbColor(255,255,255);
	}
	
	/**
	 * The empty body overrides the base hook without calling it, so no column styling is applied
	 * here; the network requests table uses this same hook to make a column non-resizable.
	 */
	protected void styleTableColumnComponents() {
	}
	
	@Override
	public int[] getFilterableColumns() {
		// Only the type, total size and count columns can be filtered; the cache-category columns
		// cannot.
		return new int[] { COLUMN_TYPE, COLUMN_SIZE, COLUMN_COUNT, };
	}

}
