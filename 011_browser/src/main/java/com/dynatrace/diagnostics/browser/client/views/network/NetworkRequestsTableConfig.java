/*
 * Configures the network request table: it declares the positions of eighteen columns, registers
 * their headers, widths and tooltips, and then answers the table framework's per-cell questions
 * for each NetworkActivity row. Cell text, icons, sort order and background shade come from the
 * activity's NetworkRequest, except the start time, which comes from the activity itself. The
 * COLUMN_ constants index into the registered columns, so every method here depends on them
 * staying aligned with the order of the setColumn calls.
 */
package com.dynatrace.diagnostics.browser.client.views.network;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.ServerSideDrilldown;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.util.ui.RgbColor;

class NetworkRequestsTableConfig extends TableConfigurationEx<NetworkActivity> {

	// columnIndex
	public static final int COLUMN_ICON = 0;
	public static final int COLUMN_SERVERSIDE = 1;
	public static final int COLUMN_URL = 2;
	public static final int COLUMN_CACHED = 3;
	public static final int COLUMN_XHR = 4;
	public static final int COLUMN_STATUS = 5;
	public static final int COLUMN_MIME = 6;
	public static final int COLUMN_BYTES = 7;
	public static final int COLUMN_POSITION = 8;
	public static final int COLUMN_OFFSET = 9;
	public static final int COLUMN_TOTAL = 10;
	public static final int COLUMN_ACTIVE = 11;
	public static final int COLUMN_WAIT = 12;
	public static final int COLUMN_DNS = 13;
	public static final int COLUMN_CONNECT = 14;
	public static final int COLUMN_RESPONSE = 15;
	public static final int COLUMN_TRANSFER = 16;
	public static final int COLUMN_REFERER = 17;

	/**
	 * Registers the columns in exactly the order of the COLUMN_ constants, one call per index from
	 * COLUMN_ICON at 0 to COLUMN_REFERER at 17; inserting or moving a call without renumbering the
	 * constants would put values, sorting and images in the wrong columns.
	 */
	protected void initializeColumns() {
		setColumn("", 20, TableColumnComponent.ColumnFormat.None);
		setColumn("", 20, TableColumnComponent.ColumnFormat.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_SERVERSIDE);

		setColumn(MessageConstants.COLUMN_HEADER_URL, 500, ColumnAlign.Left, ColumnFormat.None, SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_URL);
		setColumn(MessageConstants.COLUMN_HEADER_CACHED, 50, ColumnAlign.Left, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_CACHED);
		setColumn("Kind", 40, ColumnAlign.Left, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_XHR);
		setColumn(MessageConstants.COLUMN_HEADER_STATUS, 50, ColumnAlign.Left, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_STATUS);
		setColumn(MessageConstants.COLUMN_HEADER_MIME, 130, ColumnAlign.Left, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_MIME);
		setColumn(MessageConstants.COLUMN_HEADER_BYTESIZE, 70, ColumnAlign.Right, ColumnFormat.None, SortDirection.None)
				.setTooltipText(MessageConstants.COLUMN_TOOLTIP_BYTESIZE);
		setColumn(MessageConstants.COLUMN_HEADER_TIMECHART, 150, ColumnAlign.Left, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIMECHART);

		// The start-time column gets a millisecond or a second header depending on the same config
		// flag that getValueForColumn reads to choose how COLUMN_OFFSET is formatted.
		if (BrowserDiagnostics.CLIENT.getConfig().isShowStartTimeInMs()) {
			setColumn(MessageConstants.COLUMN_HEADER_TIME_START_MS, 60, ColumnAlign.Right, ColumnFormat.None, SortDirection.Up).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_START);
		} else {
			setColumn(MessageConstants.COLUMN_HEADER_TIME_START, 60, ColumnAlign.Right, ColumnFormat.None, SortDirection.Up).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_START);
		}

		setColumn(MessageConstants.COLUMN_HEADER_TIME_TOTAL, 60, ColumnAlign.Right, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TOTALTIME);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_NETWORK, 60, ColumnAlign.Right, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_NETWORK);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_WAIT, 60, ColumnAlign.Right, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_WAIT);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_DNS, 60, ColumnAlign.Right, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_DNS);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_CONNECT, 70, ColumnAlign.Right, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_CONNECT);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_SERVER, 80, ColumnAlign.Right, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_SERVER);
		setColumn(MessageConstants.COLUMN_HEADER_TIME_TRANSFER, 70, ColumnAlign.Right, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_TRANSFER);
		setColumn(MessageConstants.COLUMN_HEADER_REFERER, 500, ColumnAlign.Left, ColumnFormat.None, SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_REFERER);

		// The default order is by the position column, which compare sorts by activity start time,
		// ascending.
		setColumnIndexToSort(COLUMN_POSITION);
		setColumnSortDirection(SortDirection.Up);
	}

	@Override
	public Object getValueForColumn(NetworkActivity record, int columnIndex) {

		// Every column except COLUMN_OFFSET reads from the request, while the offset comes from
		// the activity record. The icon, server-side and position cells return empty text; the
		// first two get their content from getImageReferenceForColumn.
		NetworkRequest request = record.getRequest();
		switch (columnIndex) {
		case COLUMN_ICON:
			return "";
		case COLUMN_SERVERSIDE:
			return "";
		case COLUMN_POSITION:
			return "";
		case COLUMN_URL:
			return request.url;
		case COLUMN_CACHED:
			return request.isFromCache() ? MessageConstants.COMMON_YES : MessageConstants.COMMON_NO;
		case COLUMN_XHR:
			return request.isXHR() ? "AJAX" : "Net";
		case COLUMN_STATUS:
			return request.getResponseCode();
		case COLUMN_MIME:
			return request.getContentType();
		case COLUMN_BYTES:
			return request.getContentLength();
		// The offset is shown as milliseconds with micros or as seconds with millis, depending on
		// the config flag, while every other duration column always uses seconds with millis.
		case COLUMN_OFFSET:
			if (BrowserDiagnostics.CLIENT.getConfig().isShowStartTimeInMs()) {
				return Formatter.getDurationInMillisecondsAndMicros(record.getOffset());
			} else {
				return Formatter.getDurationInSecondsAndMillis(record.getOffset());
			}
		case COLUMN_TOTAL:
			return Formatter.getDurationInSecondsAndMillis(request.getDuration());
		case COLUMN_ACTIVE:
			return Formatter.getDurationInSecondsAndMillis(request.getActiveDuration());
		case COLUMN_WAIT:
			return Formatter.getDurationInSecondsAndMillis(request.getWaitDuration());
		case COLUMN_DNS:
			return Formatter.getDurationInSecondsAndMillis(request.getDnsDuration());
		case COLUMN_CONNECT:
			return Formatter.getDurationInSecondsAndMillis(request.getConnectDuration());
		case COLUMN_RESPONSE:
			return Formatter.getDurationInSecondsAndMillis(request.getResponseDuration());
		case COLUMN_TRANSFER:
			return Formatter.getDurationInSecondsAndMillis(request.getTransferDuration());
		case COLUMN_REFERER:
			return request.getReferer();
		default:
			return "unknown column";
		}
	}

	@Override
	public ImageReference getImageReferenceForColumn(NetworkActivity activity, int columnIndex) {

		// Only the server-side and icon columns carry images. The server-side image is returned
		// only when ServerSideDrilldown.hasDynatraceResponseHeader reports true for the request;
		// otherwise, and for all other columns, null is returned.
		if (columnIndex == COLUMN_SERVERSIDE) {
			if (ServerSideDrilldown.hasDynatraceResponseHeader(activity.getRequest())) {
				return ImageManager.getReference("path.gif");
			}
		} else if (columnIndex == COLUMN_ICON) {
			return ImageManager.getReference(activity);
		}

		return null;
	}

	@Override
	public int compare(NetworkActivity e1, NetworkActivity e2, int columnIndex) {
		NetworkRequest r1 = e1.getRequest();
		NetworkRequest r2 = e2.getRequest();

		// Boolean columns order false before true, so non-cached and non-AJAX requests come first
		// when ascending. Position and offset both sort by activity start time. Icon and
		// server-side fall to the default and compare as equal, so sorting on them imposes no
		// order.
		switch (columnIndex) {
		case COLUMN_URL:
			return NumberUtil.compareString(r1.url, r2.url);
		case COLUMN_CACHED:
			return Boolean.valueOf(r1.isFromCache()).compareTo(r2.isFromCache());
		case COLUMN_XHR:
			return Boolean.valueOf(r1.isXHR()).compareTo(r2.isXHR());
		case COLUMN_STATUS:
			return NumberUtil.compareString(r1.getResponseCode(), r2.getResponseCode());
		case COLUMN_MIME:
			return r1.getContentType().compareTo(r2.getContentType());
		case COLUMN_BYTES:
			return NumberUtil.compareInt(r1.getContentLength(), r2.getContentLength());
		case COLUMN_POSITION:
			// fall through
		case COLUMN_OFFSET:
			return NumberUtil.compareLong(e1.getStart(), e2.getStart());
		case COLUMN_TOTAL:
			return NumberUtil.compareLong(r1.getDuration(), r2.getDuration());
		case COLUMN_ACTIVE:
			return NumberUtil.compareLong(r1.getActiveDuration(), r2.getActiveDuration());
		case COLUMN_WAIT:
			return NumberUtil.compareLong(r1.getWaitDuration(), r2.getWaitDuration());
		case COLUMN_DNS:
			return NumberUtil.compareLong(r1.getDnsDuration(), r2.getDnsDuration());
		case COLUMN_CONNECT:
			return NumberUtil.compareLong(r1.getConnectDuration(), r2.getConnectDuration());
		case COLUMN_RESPONSE:
			return NumberUtil.compareLong(r1.getResponseDuration(), r2.getResponseDuration());
		case COLUMN_TRANSFER:
			return NumberUtil.compareLong(r1.getTransferDuration(), r2.getTransferDuration());
		case COLUMN_REFERER:
			return NumberUtil.compareString(r1.getReferer(), r2.getReferer());
		default:
			return 0;
		}
	}

	@Override
	public RgbColor getBackgroundColor(NetworkActivity obj, int columnIndex) {
		NetworkRequest request = obj.getRequest();

		// Active duration is measured against SECOND = 1,000,000 units, so LIMIT is 2,000,000 and
		// the plain-white threshold SECOND / 10 is 100,000.
		int SECOND = 1000 * 1000;
		int LIMIT = 2 * SECOND;

		long duration = request.getActiveDuration();
		// Negative durations and anything above LIMIT get a fixed light red. Because this check
		// returns first, the int cast below never truncates.
		if (duration < 0 || duration > LIMIT) {
			// too slow
			return new RgbColor(0xFF, 0xC0, 0xC0);
		}

		if (duration < (SECOND / 10)) {
			return new RgbColor(0xFF, 0xFF, 0xFF);
		}

		// Between the thresholds, green and blue fade linearly from 255 toward 191 as the duration
		// nears LIMIT. For example, 1,000,000 gives 1,000,000 * 64 / 2,000,000 = 32, so c = 223.
		// The cast happens before multiplying, and the largest product, 2,000,000 * 64 =
		// 128,000,000, stays within int.
		int c = (0xFF - ((int) duration * 64 / LIMIT));
		return new RgbColor(0xFF, c, c);

	}

	protected void styleTableColumnComponents() {
		// columns is indexed by the COLUMN_ constants, so this targets the 20-wide server-side
		// image column registered second in initializeColumns.
		TableColumnComponent column = columns.get(COLUMN_SERVERSIDE);
		column.setResizeable(false);
	}

	@Override
	public int[] getFilterableColumns() {
		// The icon, server-side, kind (XHR) and position columns are left out, so they cannot be
		// filtered.
		return new int[] { COLUMN_URL, COLUMN_CACHED, COLUMN_STATUS, COLUMN_MIME, //
				COLUMN_BYTES, COLUMN_OFFSET, COLUMN_TOTAL, COLUMN_ACTIVE, //
				COLUMN_WAIT, COLUMN_DNS, COLUMN_CONNECT, COLUMN_RESPONSE, //
				COLUMN_TRANSFER, COLUMN_REFERER };
	}

}
