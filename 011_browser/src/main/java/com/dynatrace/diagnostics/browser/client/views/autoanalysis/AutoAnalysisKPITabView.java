/*
 * Shows an auto-analysis tab with a grid of page-level timing, size and request-count values,
 * colored against OK and error thresholds. Below the grid are two tables of network activity, one
 * grouped by MIME type and one by domain, each under its own notification banner. internalSetData
 * builds the banners, the grid and both tables on its first call and later calls only refresh
 * their text and data. It then fills the value cells from the impact analysis and its page
 * statistics record. The nested domain table config computes every cell and sort key relative to a
 * reference date that the view sets before each data update.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModel;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatisticsRecord;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.notification.LinkListener;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationType;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AutoAnalysisKPITabView extends AutoAnalysisTabViewBase {
	
	/**
	 * Unit suffixes appended to the formatted numbers, e.g. a duration formatted as "120" is shown
	 * as "120ms".
	 */
	private static final String CONST_MS = "ms";
	private static final String CONST_KB = "kb";
	/**
	 * Composite holding the label/value grid; it also guards createKPITable, so the grid is built
	 * only once.
	 */
	private Composite kpiTable;
	/**
	 * Value cells of the grid, created in createKPITable and written by internalSetData through
	 * setLabelValue; the matching label cells are not kept.
	 */
	private StyledText firstRequestValue;
	private StyledText firstValue;
	private StyledText loadValue;
	private StyledText lastValue;
	private StyledText totalSizeValue;
	private StyledText requestsValue;
	private StyledText xhrsValue;
	private StyledText networkValue;
	private StyledText jsValue;
	private StyledText renderValue;
	private StyledText interactiveValue;
	private StyledText serverValue;
	private StyledText clientValue;
	private StyledText dnsValue;
	private StyledText connectValue;
	private StyledText transferValue;
	private StyledText waitValue;
	/**
	 * Created only in debug mode, so it stays null otherwise; internalSetData checks the same
	 * debug flag before writing it.
	 */
	private StyledText clutchTimeValue;
	
	// MIME table
	private TableView<AutoAnalysisNetworkActivity> mimeTable;
	/**
	 * Model taken from mimeTable once it exists and reused for each data update.
	 */
	private TableModel<AutoAnalysisNetworkActivity> mimeModel;
	/**
	 * Holds the reference date used to compute the MIME table cells.
	 */
	private MimeActivityTableConfig mimeConfig;
	
	// Domain table
	private TableView<AutoAnalysisNetworkActivity> domainTable;
	/**
	 * Model taken from domainTable once it exists and reused for each data update.
	 */
	private TableModel<AutoAnalysisNetworkActivity> domainModel;
	/**
	 * Holds the reference date used by getValueForColumn and compare for domain rows.
	 */
	private DomainActivityTableConfig domainConfig;	
	
	// Banner
	private NotificationComponent overallBanner;
	/**
	 * Each banner is created on the first internalSetData call and only updated afterwards; its
	 * control composite hosts a table.
	 */
	private NotificationComponent mimeBanner;
	private NotificationComponent domainBanner;		
	
	/**
	 * Holds no state of its own; the banners, grid and tables are built later by internalSetData.
	 */
	public AutoAnalysisKPITabView(AnalysisData analysisData, ClientComposite clientComposite, LinkListener linkListener) {
		super(analysisData, clientComposite, linkListener);
	}
	
	/**
	 * Passes both tables as they stand, so they are still null if this runs before the first
	 * internalSetData call.
	 */
	@Override
	public void createContextMenus(MenuBuilder menuBuilder) {
		createCopyFindContextMenu(menuBuilder, mimeTable);
		createCopyFindContextMenu(menuBuilder, domainTable);
	}
	
	/**
	 * Replaces the whole text and applies one bold style range spanning all of it. The foreground
	 * is set only when rgb is non-null, so uncolored values keep the default color. value must be
	 * non-null because its length is read.
	 */
	protected void setLabelValue(StyledText label, String value, RgbColor rgb) {
		label.setText(value);
		final StyleRange styleRange = new StyleRange();
		styleRange.start = 0;
		styleRange.length = value.length();
		styleRange.fontStyle = SWT.BOLD;
		if (rgb != null) {
			styleRange.foreground = ColorManager.getInstance().getSwtColor(rgb);
		}
		label.setStyleRange(styleRange);		
	}
	
	/**
	 * Builds a read-only label cell whose full text is italic. The tooltip is set unconditionally,
	 * so the empty placeholder labels get an empty tooltip.
	 */
	protected StyledText createLabel(final Composite parent, GridData layout, final String label, final String toolTip) {
		StyledText control = new StyledText(parent, SWT.READ_ONLY);
		control.setText(MessageConstants.COMMON_NETWORK);
		control.setLayoutData(layout);
		control.setToolTipText(toolTip);
		control.setText(label);
		StyleRange styleRange = new StyleRange();
		styleRange.start = 0;
		styleRange.length = label.length();
		styleRange.fontStyle = SWT.ITALIC;
		control.setStyleRange(styleRange);
		return control;
	}
	
	/**
	 * Builds an empty, right-aligned value cell; the tooltip is set only when one is given, so
	 * placeholders pass null.
	 */
	protected StyledText createValue(Composite parent, GridData layout, String toolTip) {
		StyledText control = new StyledText(parent, SWT.NONE);
		control.setText("");
		control.setLayoutData(layout);
		control.setAlignment(SWT.RIGHT);
		if (toolTip != null) {
			control.setToolTipText(toolTip);
		}
		return control;
	}
	
	/**
	 * Returns at once if the grid exists, so repeated internalSetData calls do not add cells. The
	 * 10-column layout holds five label/value pairs per row. The 19 pairs below therefore fill
	 * three full rows and a fourth row of four pairs. The call order decides each cell's row and
	 * column.
	 */
	protected void createKPITable(Composite parent) {
		if (kpiTable != null) {
			return;
		}
		kpiTable = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(10, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 10;
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 2;
		kpiTable.setLayout(layout);
		
		GridData composite2Layout = new GridData();
		composite2Layout.horizontalAlignment = SWT.FILL;
		composite2Layout.grabExcessHorizontalSpace = true;
		kpiTable.setLayoutData(composite2Layout);
		
		// Shared by every cell; the 150-pixel width hint keeps the columns evenly sized.
		GridData layout5 = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
		layout5.widthHint = 150;
		
		// Row one: first request, server time, DNS, network, total response size.
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_FIRST_REQUEST, MessageConstants.AUTOANALYSIS_TOOLTIP_FIRST_REQUEST);
		firstRequestValue = createValue(kpiTable, layout5, MessageConstants.AUTOANALYSIS_TOOLTIP_FIRST_REQUEST);			    
		
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_SERVER_TIME, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_SERVER_TIME);
		serverValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_SERVER_TIME);
		
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_LABEL_DNS, MessageConstants.STATISTICS_TOOLTIP_NETWORK_DNS);
		dnsValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_NETWORK_DNS);

		createLabel(kpiTable, layout5, MessageConstants.COMMON_NETWORK, MessageConstants.STATISTICS_TOOLTIP_NETWORK);
		networkValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_NETWORK);
		
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_TOTAL_RESPONSE_SIZE, MessageConstants.STATISTICS_TOOLTIP_TOTAL_RESPONSE_SIZE);
		totalSizeValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_TOTAL_RESPONSE_SIZE);
		
		// Row two: first impression, client time, connect, JavaScript, network requests.
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_FIRST_IMPRESSION, MessageConstants.AUTOANALYSIS_TOOLTIP_FIRST_IMPRESSION);
		firstValue = createValue(kpiTable, layout5, MessageConstants.AUTOANALYSIS_TOOLTIP_FIRST_IMPRESSION);			    
		
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_CLIENT_TIME, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_CLIENT_TIME);
		clientValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_CLIENT_TIME);
		
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_LABEL_CONNECT, MessageConstants.STATISTICS_TOOLTIP_NETWORK_CONNECT);
		connectValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_NETWORK_CONNECT);
		
		createLabel(kpiTable, layout5, MessageConstants.COMMON_JAVASCRIPT, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_JAVASCRIPT);
		jsValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_JAVASCRIPT);
		
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_NETWORK_REQUESTS, MessageConstants.STATISTICS_TOOLTIP_NETWORK_COUNT);
		requestsValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_NETWORK_COUNT);
				
		// Row three: load finished, interactive time, transfer, rendering, XHR requests.
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_LOAD_FINISHED, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_STATISTICS_LOAD_FINISHED);
		loadValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_STATISTICS_LOAD_FINISHED);
		
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_INTERACTIVE_TIME, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_INTERACTIVE_TIME);
		interactiveValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_INTERACTIVE_TIME);
		
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_LABEL_TRANSFER, MessageConstants.STATISTICS_TOOLTIP_NETWORK_TRANSFER);
		transferValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_NETWORK_TRANSFER);		
		
		createLabel(kpiTable, layout5, MessageConstants.COMMON_RENDERING, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_RENDERING);
		renderValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_SUMMARY_RENDERING);
		
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_XHR_REQUESTS, MessageConstants.STATISTICS_TOOLTIP_XHR_REQUESTS);
		xhrsValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_XHR_REQUESTS);
		
		// Row four starts with fully loaded, under load finished.
		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_FULLY_LOADED, MessageConstants.AUTOANALYSIS_TOOLTIP_FULLY_LOADED);
		lastValue = createValue(kpiTable, layout5, MessageConstants.AUTOANALYSIS_TOOLTIP_FULLY_LOADED);
		
		// Empty pair filling the second column, so the wait value lands in the third column under
		// DNS, connect and transfer.
		createLabel(kpiTable, layout5, "", "");
		createValue(kpiTable, layout5, null);

		createLabel(kpiTable, layout5, MessageConstants.STATISTICS_LABEL_WAIT, MessageConstants.STATISTICS_TOOLTIP_NETWORK_WAIT);
		waitValue = createValue(kpiTable, layout5, MessageConstants.STATISTICS_TOOLTIP_NETWORK_WAIT);
		
		// only display during debug
		if (ClientUtils.isDebugMode()) {
			createLabel(kpiTable, layout5, "CT", "CT");
			clutchTimeValue = createValue(kpiTable, layout5, null);
		} else {
			createLabel(kpiTable, layout5, "", "");
			createValue(kpiTable, layout5, null);
		}
	}
		
	/**
	 * Creates or updates in a fixed order: overall banner, KPI grid inside it, MIME banner and
	 * table, domain banner and table. All banners are created on main, so their creation order
	 * sets their order on screen. A null impact still builds everything and shows zero counts in
	 * the titles. In that case no values or table rows are written, so earlier contents stay.
	 */
	@Override
	protected void internalSetData(AutoAnalysisImpactAnalysis impact) {
		String title = MessageConstants.AUTOANALYSIS_KPITAB_OVERVIEW_TITLE;
		// The detail template is merged with the single argument "cp_kpi".
		String detail = TextUtils.merge(MessageConstants.AUTOANALYSIS_KPITAB_OVERVIEW_DETAIL, new Object[] {
			"cp_kpi"
		});			
		if (overallBanner == null) {
			overallBanner = createNotificationComponent();
			overallBanner.setLinkListener(forwardLinkListener);
			overallBanner.createControl(main, title, detail, NotificationType.NONE, false, true);
		} else {
			overallBanner.updateNotification(title, detail, NotificationType.NONE);
		}
		
		// Safe to call on every update because createKPITable returns early once the grid exists.
		createKPITable(overallBanner.getControlComposite());

		// With a null impact the title gets 0D for the MIME type count.
		title = TextUtils.merge(MessageConstants.AUTOANALYSIS_CACHETAB_MIME_TITLE, new Object[] {
			impact != null ? impact.getNoOfMimeTypes() : 0D
		});
		// Merged with an empty argument array, so the template receives no values.
		detail = TextUtils.merge(MessageConstants.AUTOANALYSIS_CACHETAB_MIME_DETAIL, new Object[] {
		});		
		
		if (mimeBanner == null) {
			mimeBanner = createNotificationComponent(10, -1);
			mimeBanner.setLinkListener(forwardLinkListener);
			mimeBanner.createControl(main, title, detail, NotificationType.NONE, true, true);
		} else {
			mimeBanner.updateNotification(title, detail, NotificationType.NONE);
		}	
		
		//create table
		if (mimeTable == null) {
			mimeConfig = new MimeActivityTableConfig();
			mimeTable = new TableView<AutoAnalysisNetworkActivity>(mimeBanner.getControlComposite(), SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, 
					mimeConfig);

			mimeModel = mimeTable.getModel();
			mimeTable.getControl().setLayoutData(mediumTableLayout);
		}	
		
		// Computed once because it feeds both the domain title and the banner's notification type.
		int noOfDomainsWithOneRequest = impact != null ? impact.getNoOfDomainsWithOneRequest() : 0;
		title = TextUtils.merge(MessageConstants.AUTOANALYSIS_NETWORK_DOMAIN_TITLE, new Object[] {
			impact != null ? impact.getNoOfDomains() : 0, 
			noOfDomainsWithOneRequest
		});
		detail = TextUtils.merge(MessageConstants.AUTOANALYSIS_NETWORK_DOMAIN_DETAIL, new Object[] {
			"cp_caching_single_domains",
			impact != null ? impact.getDomainConnectDNSTimeSave() : 0D
		});		

		if (domainBanner == null) {
			domainBanner = createNotificationComponent(10, -1);
			domainBanner.setLinkListener(forwardLinkListener);
			// The notification type comes from the single-request domain count checked against the
			// bounds 0 and 5.
			domainBanner.createControl(main, title, detail, AutoAnalysisImpactAnalysis.getNotificationType(noOfDomainsWithOneRequest, 0L, 5L), true, true);
		} else {
			domainBanner.updateNotification(title, detail, AutoAnalysisImpactAnalysis.getNotificationType(noOfDomainsWithOneRequest, 0L, 5L));
		}	
		
		//create table
		if (domainTable == null) {
			domainConfig = new DomainActivityTableConfig();
			domainTable = new TableView<AutoAnalysisNetworkActivity>(domainBanner.getControlComposite(), SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, 
					domainConfig);

			domainModel = domainTable.getModel();
			domainTable.getControl().setLayoutData(mediumTableLayout);
		}			
		
		// Every value cell below is written only when impact is present.
		if (impact != null) {
			AutoAnalysisStatistics stats = impact.getAutoAnalysisStatistics();
			// Reference dates are set before setData, so cell values and sort keys computed for
			// the new rows use the new date.
			mimeConfig.setReferenceDate(stats.getReferenceDate());
			domainConfig.setReferenceDate(stats.getReferenceDate());
			mimeModel.setData(stats.getMimeActivities(true));
			domainModel.setData(stats.getDomainActivities(true));
			
			SummaryPageStatisticsRecord rec = stats.getPageStatsRecord();
			
			// Each timing from the record is displayed through getDurationInMilliseconds. Its
			// color is chosen from the value divided by CONVERT_TO_MS and cast to long, then
			// checked against that metric's OK and error thresholds.
			long startOfPage = rec.page.getFirstRequestTime();
			setLabelValue(firstRequestValue, Formatter.getDurationInMilliseconds(startOfPage) + CONST_MS,
					AutoAnalysisImpactAnalysis.getNotificationColor((long) (startOfPage / AutoAnalysisImpactAnalysis.CONVERT_TO_MS), AutoAnalysisImpactAnalysis.FIRST_REQUEST_OK, AutoAnalysisImpactAnalysis.FIRST_REQUEST_ERROR));
			
			setLabelValue(firstValue, Formatter.getDurationInMilliseconds(rec.firstImpressionTime) + CONST_MS, 
					AutoAnalysisImpactAnalysis.getNotificationColor((long) (rec.firstImpressionTime / AutoAnalysisImpactAnalysis.CONVERT_TO_MS), AutoAnalysisImpactAnalysis.FIRST_IMPRESSION_OK, AutoAnalysisImpactAnalysis.FIRST_IMPRESSION_ERROR));
			
			setLabelValue(loadValue, Formatter.getDurationInMilliseconds(rec.loadTime) + CONST_MS,
					AutoAnalysisImpactAnalysis.getNotificationColor((long) (rec.loadTime / AutoAnalysisImpactAnalysis.CONVERT_TO_MS), AutoAnalysisImpactAnalysis.ONLOAD_OK, AutoAnalysisImpactAnalysis.ONLOAD_ERROR));
			
			setLabelValue(lastValue, Formatter.getDurationInMilliseconds(rec.lastImpressionTime) + CONST_MS,
					AutoAnalysisImpactAnalysis.getNotificationColor((long) (rec.lastImpressionTime / AutoAnalysisImpactAnalysis.CONVERT_TO_MS), AutoAnalysisImpactAnalysis.LAST_IMPRESSION_OK, AutoAnalysisImpactAnalysis.LAST_IMPRESSION_ERROR));
			
			// The double page size is truncated, e.g. 123.9 shows as "123kb", and no color is
			// applied.
			setLabelValue(totalSizeValue, (long) impact.getTotalPageSize() + CONST_KB, null);
			
			// The request count is the size of the page's network activity list; the same number
			// picks the color.
			setLabelValue(requestsValue, String.valueOf(rec.page.getNetworkActivity().size()),
					AutoAnalysisImpactAnalysis.getNotificationColor(rec.page.getNetworkActivity().size(), AutoAnalysisImpactAnalysis.REQUESTS_OK, AutoAnalysisImpactAnalysis.REQUESTS_ERROR));
			
			setLabelValue(xhrsValue, String.valueOf(rec.xhrRequests),
					AutoAnalysisImpactAnalysis.getNotificationColor(rec.xhrRequests, AutoAnalysisImpactAnalysis.XHRS_OK, AutoAnalysisImpactAnalysis.XHRS_ERROR));
			
			// Network, JavaScript and rendering times are shown with the default color because rgb
			// is null.
			setLabelValue(networkValue, Formatter.getDurationInMilliseconds(rec.networkTime) + CONST_MS, null);
			setLabelValue(jsValue, Formatter.getDurationInMilliseconds(rec.javaScriptTime) + CONST_MS, null);
			setLabelValue(renderValue, Formatter.getDurationInMilliseconds(rec.renderingTime) + CONST_MS, null);

			// These impact values are doubles truncated to long for both the text and the
			// threshold check, e.g. 249.7 shows as "249ms" and is compared as 249.
			setLabelValue(interactiveValue, (long) impact.getAverageInteractiveTime() + CONST_MS,
					AutoAnalysisImpactAnalysis.getNotificationColor((long) impact.getAverageInteractiveTime(), AutoAnalysisImpactAnalysis.AVG_INTERACTIVE_TIME_OK, AutoAnalysisImpactAnalysis.AVG_INTERACTIVE_TIME_ERROR));
			setLabelValue(serverValue, (long) impact.getServerSideUntilFullyLoadedTime() + CONST_MS, 
					AutoAnalysisImpactAnalysis.getNotificationColor((long) impact.getServerSideUntilFullyLoadedTime(), AutoAnalysisImpactAnalysis.SERVER_TIME_TILL_FULLY_LOADED_OK, AutoAnalysisImpactAnalysis.SERVER_TIME_TILL_FULLY_LOADED_ERROR));			
			setLabelValue(clientValue, (long) impact.getClientSideUntilFullyLoadedTime() + CONST_MS, 
					AutoAnalysisImpactAnalysis.getNotificationColor((long) impact.getClientSideUntilFullyLoadedTime(), AutoAnalysisImpactAnalysis.CLIENT_TIME_TILL_FULLY_LOADED_OK, AutoAnalysisImpactAnalysis.CLIENT_TIME_TILL_FULLY_LOADED_ERROR));
			setLabelValue(dnsValue, (long) impact.getTotalDNSTime() + CONST_MS, 
					AutoAnalysisImpactAnalysis.getNotificationColor((long) impact.getTotalDNSTime(), AutoAnalysisImpactAnalysis.TOTAL_DNS_TIME_THRESHOLD_OK, AutoAnalysisImpactAnalysis.TOTAL_DNS_TIME_THRESHOLD_ERROR));
			setLabelValue(connectValue, (long) impact.getTotalConnectTime() + CONST_MS, 
					AutoAnalysisImpactAnalysis.getNotificationColor((long) impact.getTotalConnectTime(), AutoAnalysisImpactAnalysis.TOTAL_CONNECT_TIME_THRESHOLD_OK, AutoAnalysisImpactAnalysis.TOTAL_CONNECT_TIME_THRESHOLD_ERROR));
			setLabelValue(transferValue, (long) impact.getTotalTransferTime() + CONST_MS, 
					AutoAnalysisImpactAnalysis.getNotificationColor((long) impact.getTotalTransferTime(), AutoAnalysisImpactAnalysis.TOTAL_TRANSFER_TIME_THRESHOLD_OK, AutoAnalysisImpactAnalysis.TOTAL_TRANSFER_TIME_THRESHOLD_ERROR));
			setLabelValue(waitValue, (long) impact.getAvgWaitTime() + CONST_MS, 
					AutoAnalysisImpactAnalysis.getNotificationColor((long) impact.getAvgWaitTime(), AutoAnalysisImpactAnalysis.AVG_WAIT_TIME_THRESHOLD_OK, AutoAnalysisImpactAnalysis.AVG_WAIT_TIME_THRESHOLD_ERROR));
			
			// Same flag as in createKPITable, so clutchTimeValue is non-null here as long as the
			// flag has not changed between the two calls.
			if (ClientUtils.isDebugMode()) {
				setLabelValue(clutchTimeValue, Formatter.getDurationInMilliseconds(rec.clutchTime) +CONST_MS, null);
			}		
		}
	}
	
	/**
	 * The column constants must match the order of the setColumn calls in initializeColumns, which
	 * define 11 columns with the icon at index 0. Every size and duration is read relative to
	 * referenceDate, which this config passes through unchanged.
	 */
	public class DomainActivityTableConfig extends TableConfigurationEx<AutoAnalysisNetworkActivity> {

		public static final int COLUMN_ICON = 0;
		public static final int COLUMN_URL = 1;
		public static final int COLUMN_COUNT = 2;
		public static final int COLUMN_SIZE = 3;
		public static final int COLUMN_TOTAL = 4;
		public static final int COLUMN_DNS = 5;
		public static final int COLUMN_WAIT = 6;
		public static final int COLUMN_CONNECT = 7;
		public static final int COLUMN_RESPONSE = 8;
		public static final int COLUMN_TRANSFER = 9;
		public static final int COLUMN_SPEED = 10;
		
		/**
		 * Set by the enclosing view before each data update; null until then.
		 */
		protected Date referenceDate;
		
		public void setReferenceDate(Date referenceDate) {
			this.referenceDate = referenceDate;
		}
		
		/**
		 * The icon column has an empty header and a width of 20. By default the table sorts on the
		 * total time column in the Down direction.
		 */
		protected void initializeColumns() {
			setColumn("", 20, TableColumnComponent.ColumnFormat.None);
			setColumn(MessageConstants.COLUMN_HEADER_URL, 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_URL);
			setColumn("Count", 60, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText("Number of requests");			
			
			setColumn(MessageConstants.COLUMN_HEADER_BYTESIZE, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_BYTESIZE);
			setColumn(MessageConstants.COLUMN_HEADER_TIME_TOTAL, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TOTALTIME);
			setColumn(MessageConstants.COLUMN_HEADER_TIME_DNS, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_DNS);	
			setColumn(MessageConstants.COLUMN_HEADER_TIME_WAIT, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_WAIT);
			setColumn(MessageConstants.COLUMN_HEADER_TIME_CONNECT, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_CONNECT);
			setColumn(MessageConstants.COLUMN_HEADER_TIME_SERVER, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_SERVER);
			setColumn(MessageConstants.COLUMN_HEADER_TIME_TRANSFER, 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TIME_TRANSFER);
			
			// Header and tooltip are fixed strings rather than message constants.
			setColumn("Speed [kb/s]", 80, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText("Theoretical transfer rate by dividing total size / transfer time");
			
			setColumnIndexToSort(COLUMN_TOTAL); 
			setColumnSortDirection(TableColumnComponent.SortDirection.Down);
		}
		
		/**
		 * Durations are returned already formatted as seconds and milliseconds, while the count
		 * and byte size are returned raw. The icon column has no case here; its image comes from
		 * getImageReferenceForColumn.
		 */
		@Override
		public Object getValueForColumn(AutoAnalysisNetworkActivity activity, int columnIndex) {
			switch(columnIndex) {
			case COLUMN_URL:
				return activity.getActivityType(); 		
			case COLUMN_COUNT:
				return activity.getRequestCount();
			case COLUMN_SIZE:
				return activity.getRequestsContentLength(referenceDate);
			case COLUMN_TOTAL:
				return Formatter.getDurationInSecondsAndMillis(activity.getRequestsDuration(referenceDate));
			case COLUMN_DNS:
				return Formatter.getDurationInSecondsAndMillis(activity.getRequestsDNSDuration(referenceDate));
			case COLUMN_WAIT:
				return Formatter.getDurationInSecondsAndMillis(activity.getRequestsWaitDuration(referenceDate));
			case COLUMN_CONNECT:
				return Formatter.getDurationInSecondsAndMillis(activity.getRequestsConnectDuration(referenceDate));
			case COLUMN_RESPONSE:
				return Formatter.getDurationInSecondsAndMillis(activity.getRequestsServerDuration(referenceDate));
			case COLUMN_TRANSFER:
				return Formatter.getDurationInSecondsAndMillis(activity.getRequestsTransferDuration(referenceDate));
			// Content length in bytes is divided by 1024 for KB, and transfer time in microseconds
			// by one million for seconds. The rate is scaled back by one million before going to
			// the duration formatter. Example: 2048 bytes over 500000 microseconds gives 2 KB /
			// 0.5 s = 4 KB/s, passed as 4000000. A zero transfer time passes -1 instead.
			case COLUMN_SPEED:
				double sizeInKB = activity.getRequestsContentLength(referenceDate) / 1024d;
				// in microseconds... to convert seconds from here
				double transferTimeInSeconds = activity.getRequestsTransferDuration(referenceDate) / 1000000d;
				// ... in microseconds again
				if (transferTimeInSeconds > 0) {
					return Formatter.getDurationInSecondsAndMillis((long) (1000000d * sizeInKB / transferTimeInSeconds));
				} else {
					return Formatter.getDurationInSecondsAndMillis(-1);
				}
			default:
				return "unknown column";
			}
		}
		
		@Override
		public ImageReference getImageReferenceForColumn(AutoAnalysisNetworkActivity model, int columnIndex) {
			if (columnIndex == COLUMN_ICON) {
				return ImageManager.getReference("network/webrequest.gif");							
			}
			return null;
		}		
		
		/**
		 * Numeric columns compare the same raw values that getValueForColumn formats, so sorting
		 * follows magnitudes rather than text. The icon column and unknown indexes fall through
		 * and return 0, so their order is unchanged.
		 */
		@Override
		public int compare(AutoAnalysisNetworkActivity model1,
				AutoAnalysisNetworkActivity model2, int columnIndex) {
			switch(columnIndex)
			{
			case COLUMN_URL:
				return model1.getActivityType().compareTo(model2.getActivityType());
			case COLUMN_COUNT:
				return NumberUtil.compareInt(model1.getRequestCount(), model2.getRequestCount());
			case COLUMN_SIZE:
				return NumberUtil.compareLong(model1.getRequestsContentLength(referenceDate), model2.getRequestsContentLength(referenceDate));
			case COLUMN_TOTAL:
				return NumberUtil.compareLong(model1.getRequestsDuration(referenceDate), model2.getRequestsDuration(referenceDate));
			case COLUMN_DNS:
				return NumberUtil.compareLong(model1.getRequestsDNSDuration(referenceDate), model2.getRequestsDNSDuration(referenceDate));
			case COLUMN_WAIT:
				return NumberUtil.compareLong(model1.getRequestsWaitDuration(referenceDate), model2.getRequestsWaitDuration(referenceDate));
			case COLUMN_CONNECT:
				return NumberUtil.compareLong(model1.getRequestsConnectDuration(referenceDate), model2.getRequestsConnectDuration(referenceDate));		
			case COLUMN_RESPONSE:
				return NumberUtil.compareLong(model1.getRequestsServerDuration(referenceDate), model2.getRequestsServerDuration(referenceDate));
			case COLUMN_TRANSFER:
				return NumberUtil.compareLong(model1.getRequestsTransferDuration(referenceDate), model2.getRequestsTransferDuration(referenceDate));				
			// Unlike getValueForColumn, there is no zero check here. By Java double rules,
			// positive size over zero time is Infinity and casts to Long.MAX_VALUE. Zero size over
			// zero time is NaN and casts to 0. So a row with bytes but no transfer time sorts as
			// the fastest.
			case COLUMN_SPEED:
				double sizeInKB1 = model1.getRequestsContentLength(referenceDate) / 1024d;
				// in microseconds... to convert seconds from here
				double transferTimeInSeconds1 = model1.getRequestsTransferDuration(referenceDate) / 1000000d;
				// ... in microseconds again
				long speed1 = (long) (1000000d * sizeInKB1 / transferTimeInSeconds1);

				double sizeInKB2 = model2.getRequestsContentLength(referenceDate) / 1024d;
				// in microseconds... to convert seconds from here
				double transferTimeInSeconds2 = model2.getRequestsTransferDuration(referenceDate) / 1000000d;
				// ... in microseconds again
				long speed2 = (long) (1000000d * sizeInKB2 / transferTimeInSeconds2);				
				
				return NumberUtil.compareLong(speed1, speed2);
				
			}	
			
			// shouldn't occur
			return 0;
		}

		/**
		 * Every cell of every row gets a white background.
		 */
		@Override
		public RgbColor getBackgroundColor(AutoAnalysisNetworkActivity restNode, int columnIndex) {
			return new RgbColor(255, 255, 255);
		}	
		
		/**
		 * Empty body: this config adds no styling to the column components.
		 */
		protected void styleTableColumnComponents() {
		}
		
		/**
		 * Only URL, size, count and total time are offered for filtering; the timing breakdown and
		 * speed columns are not.
		 */
		@Override
		public int[] getFilterableColumns() {
			return new int[] {
					COLUMN_URL,
					COLUMN_SIZE,
					COLUMN_COUNT,
					COLUMN_TOTAL
			};
		}		
	}	
}
