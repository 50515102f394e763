/*
 * Supplies the base table of NetworkActivity rows, each unwrapped to its NetworkRequest. The
 * columns are an icon, a server-side marker, the URL, the byte size, the total time and the MIME
 * type. Cell text, icons, comparisons and a background shaded by duration are all derived from
 * that request. Subclasses call initializeColumns here and then append a seventh column at index
 * 6. They also inherit referenceDate, which this class itself never reads.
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
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.Date;

/**
 * Configuration that can be used in a virtual table component
 */
@SuppressWarnings("serial")
class NetworkRequestsTableConfig extends TableConfigurationEx<NetworkActivity> {

	public NetworkRequestsTableConfig() {
	}

	public void setReferenceDate(Date referenceDate) {
		this.referenceDate = referenceDate;
	}

	protected Date referenceDate;
	
	/**
	 * The indices follow the setColumn order. COLUMN_STATUS names index 6, which initializeColumns
	 * here does not create; subclasses append that column.
	 */
	public static final int COLUMN_ICON = 0;
	public static final int COLUMN_SERVERSIDE = 1;
	public static final int COLUMN_URL = 2;
	public static final int COLUMN_BYTES = 3;
	public static final int COLUMN_TOTAL = 4;
	public static final int COLUMN_MIME = 5;
	public static final int COLUMN_STATUS = 6;

	protected void initializeColumns() {

		setColumn("", 20, TableColumnComponent.ColumnFormat.None);
		// This second empty-header column holds only the server-side marker icon, and its tooltip
		// explains the marker.
		setColumn("", 20, TableColumnComponent.ColumnFormat.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_SERVERSIDE);
		setColumn(MessageConstants.COLUMN_HEADER_URL, 500, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_URL);
		setColumn(MessageConstants.COLUMN_HEADER_BYTESIZE, 70, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_BYTESIZE);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_TOTAL, 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TOTALTIME);
		setColumn(MessageConstants.COLUMN_HEADER_MIME, 130, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_MIME);

		setColumnIndexToSort(COLUMN_TOTAL);
		setColumnSortDirection(TableColumnComponent.SortDirection.Down);
	}

	@Override
	public Object getValueForColumn(NetworkActivity record, int columnIndex) {
		NetworkRequest request = record.getRequest();

		switch (columnIndex) {
		case COLUMN_ICON:
		case COLUMN_SERVERSIDE:
			// The icon and server-side columns show only an icon, so their text is empty.
			return "";
		case COLUMN_URL:
			return request.url;
		case COLUMN_BYTES:
			return request.getContentLength();
		case COLUMN_TOTAL:
			// This column is shown as formatted text, while compare uses the raw duration, so
			// sorting is numeric.
			return Formatter.getDurationInSecondsAndMillis(request.getDuration());
		case COLUMN_MIME:
			return request.getContentType();
		default:
			return "unknown column";
		}
	}

	@Override
	public ImageReference getImageReferenceForColumn(NetworkActivity activity, int columnIndex) {
		if (columnIndex == COLUMN_SERVERSIDE) {
			// The marker appears only for requests on which ServerSideDrilldown detects its
			// response header; other rows get null for this column.
			if (ServerSideDrilldown.hasDynatraceResponseHeader(activity.getRequest())) {
				return ImageManager.getReference("path.gif");
			}
		} else if (columnIndex == COLUMN_ICON) {
			// The type icon is chosen from the whole activity rather than from a content-type
			// string.
			return ImageManager.getReference(activity);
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
		case COLUMN_MIME:
			return r1.getContentType().compareTo(r2.getContentType());
		default:
			// The icon and server-side columns have no sort key, so every pair compares equal
			// there.
			return 0;
		}
	}
	
	@Override
	public RgbColor getBackgroundColor(NetworkActivity obj, int columnIndex) {
		NetworkRequest request = obj.getRequest();
		// SECOND is 1,000,000 duration units, so LIMIT is 2,000,000 and the fast cut-off SECOND /
		// 10 is 100,000.
		int SECOND = 1000000;
		int LIMIT = 2 * SECOND;
		long duration = request.getDuration();
		// Negative durations and durations above LIMIT get a fixed light red.
		if (duration < 0 || duration > LIMIT) {
			return new RgbColor(255,192,192);
		}
		// Durations under 100,000 stay white.
		if (duration < SECOND / 10)
		{
			return new RgbColor(255,255,255);
		}

		// Between the two bounds the red deepens linearly. For a duration of 1,000,000, c = 255 -
		// (1,000,000 * 64) / 2,000,000 = 223, giving (255,223,223); at exactly LIMIT, c is 191.
		// The product is computed as a long because duration is a long.
		int c = 255 - (int) ((duration * 64) / LIMIT);
		return new RgbColor(255,c,c);

	}
	
	protected void styleTableColumnComponents() {
		// The columns list is indexed by the same constants, so this makes the server-side marker
		// column non-resizable.
		columns.get(COLUMN_SERVERSIDE).setResizeable(false);
	}
	
	@Override
	public int[] getFilterableColumns() {
		// The icon and server-side columns are not filterable.
		return new int[] { COLUMN_URL, COLUMN_MIME, COLUMN_BYTES, COLUMN_TOTAL, };
	}

}
