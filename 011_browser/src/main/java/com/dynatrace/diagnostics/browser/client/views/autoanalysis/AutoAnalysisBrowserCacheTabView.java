/*
 * Builds and refreshes the browser-cache tab. It shows a graded top banner containing a Speed of
 * the Web chart, then two banner-and-table pairs: resources with no active caching, and resources
 * with short expiry times. internalSetData creates each widget the first time it runs and only
 * updates it on later calls. The order of steps matters, since the chart is placed inside the top
 * banner's composite and each table inside its own banner's composite. A null impact analysis
 * gives zero counts and "no resources" texts, and the tables are left unchanged.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.details.ActivityDetailsProvider;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModel;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.sow.SowDataHandler;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.sdk.ui.components.notification.LinkListener;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AutoAnalysisBrowserCacheTabView extends AutoAnalysisTabViewBase {
	
	// ###### State ##########
	// sub views
	private TableView<NetworkActivity> noActiveCacheTable; 
	private TableModel<NetworkActivity> noActiveCacheModel;
	/**
	 * The configs are kept so that each table's reference date can be set before its data is
	 * loaded.
	 */
	private NetworkRequestsTableConfig noActiveCacheConfig;
	
	private TableView<NetworkActivity> shortExpiresTable;
	private TableModel<NetworkActivity> shortExpiresModel;
	private NetworkRequestsTableConfig shortExpiresConfig;
	
	// sub views
	private AutoAnalysisSpeedOfTheWebControl sowControl;
	/**
	 * When null or empty, the chart is created but never given data.
	 */
	private String sowCategory = "Best Practices";	// optional parameter
	
	private NotificationComponent topBanner;
	private NotificationComponent noActiveCacheBanner;
	private NotificationComponent shortExpiresBanner;
	
	
	// ###### Construction & Initialization ###########
	public AutoAnalysisBrowserCacheTabView(AnalysisData data, ClientComposite main, LinkListener forwardLinkListener) {
		super(data, main, forwardLinkListener);
	}
	
	
	
	// ###### PUBLIC INTERFACE ###########
	@Override
	protected void internalSetData(AutoAnalysisImpactAnalysis autoImpact) {
		// update title/detail
		int cacheImpactRank = autoImpact != null ? autoImpact.getCacheImpactRank() : 0;
		
		String topTitle = TextUtils.merge(MessageConstants.AUTOANALYSIS_CACHETAB_OVERVIEW_TITLE, new Object[] { AutoAnalysisImpactAnalysis.formatGrade(cacheImpactRank, true) });
		// The literal is passed as the only merge argument for the overview detail text.
		String topDetail = TextUtils.merge(MessageConstants.AUTOANALYSIS_CACHETAB_OVERVIEW_DETAIL, new Object[] { "cp_caching" });
		
		// First call creates the banner under main; later calls only change its text and type, so
		// the widget tree is built once.
		if (topBanner == null) {
			topBanner = createNotificationComponent();
			topBanner.setLinkListener(forwardLinkListener);
			topBanner.createControl(main, topTitle, topDetail, AutoAnalysisImpactAnalysis.getNotificationType(cacheImpactRank), false, true);
		} else {
			topBanner.updateNotification(topTitle, topDetail, AutoAnalysisImpactAnalysis.getNotificationType(cacheImpactRank));
		}
		
		// overview
		if (sowControl == null) {
			// The chart sits in a Group inside the top banner's control composite, which is why
			// the banner is set up first.
			Composite sowComposite = new Group(topBanner.getControlComposite(), SWT.NONE);
			GridData data;
			data = new GridData(GridData.FILL_BOTH);
			sowControl = new AutoAnalysisSpeedOfTheWebControl(sowComposite, 4, new Point(0, 0), data, AutoAnalysisSpeedOfTheWebControl.DisplayMode.Cache);
			// Both the height hint and the minimum height come from the chart's own calculated
			// height, so the layout cannot shrink it below what it needs.
			data.heightHint = sowControl.calculateHeight();
			data.minimumHeight = sowControl.calculateHeight();
			data.grabExcessVerticalSpace = true;
			data.verticalSpan = 10;
			sowComposite.setLayoutData(data);
			sowComposite.setLayout(new FillLayout());
			// set data
			if (sowCategory != null && sowCategory.length() > 0)
				sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), autoImpact);
		} else {
			if (sowCategory != null && sowCategory.length() > 0)
				sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), autoImpact);
		}
		
		// cache expires
		int noCacheCount = autoImpact != null ? autoImpact.getNoCacheResourceCount(false) : 0;
		int noCacheCountStatics = autoImpact != null ? autoImpact.getNoCacheResourceCount(true) : 0;
		
		// Only static resources beyond five count toward the rank. For example, 8 static resources
		// give 3, and 5 or fewer give 0. That rank picks the notification type within the 0 to 5
		// bounds passed below.
		int noCacheCountImpactRank = noCacheCountStatics > 5 ? noCacheCountStatics - 5 : 0;
		// With no uncached resources, a fixed "no resources" title is used and the detail is
		// empty.
		String noCachingTitle = noCacheCount > 0 ? TextUtils.merge(MessageConstants.AUTOANALYSIS_CACHETAB_NOCACHING_TITLE, new Object[] { noCacheCount, noCacheCountStatics, noCacheCountImpactRank }) : MessageConstants.AUTOANALYSIS_CACHETAB_NOCACHING_TITLE_NORESOURCES;
		String noCachingDetail = noCacheCount > 0
			? TextUtils.merge(MessageConstants.AUTOANALYSIS_CACHETAB_NOCACHING_DETAIL, new Object[] {
				"cp_caching_expires",
				(autoImpact != null ? autoImpact.getNoCacheSizeSave() : 0.0), 
				(autoImpact != null ? autoImpact.getNoCacheTimeSave() : 0.0) })
			: "";
		if (noActiveCacheBanner == null) {
			noActiveCacheBanner = createNotificationComponent(10, -1); // table is flexible size!
			noActiveCacheBanner.setLinkListener(forwardLinkListener);
			noActiveCacheBanner.createControl(main, noCachingTitle, noCachingDetail, AutoAnalysisImpactAnalysis.getNotificationType(noCacheCountImpactRank, 0, 5), true, true);
		} else {
			noActiveCacheBanner.updateNotification(noCachingTitle, noCachingDetail, AutoAnalysisImpactAnalysis.getNotificationType(noCacheCountImpactRank, 0, 5));
		}
		
		// The table is created after its banner because it is parented to the banner's control
		// composite. A cache-aware config subclass is stored in the base-typed field.
		if (noActiveCacheTable == null) {
			noActiveCacheConfig = new NetworkRequestsTableConfigWithCache();
			// create the table
			noActiveCacheTable = new TableView<NetworkActivity>(noActiveCacheBanner.getControlComposite(), SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL, noActiveCacheConfig);
			noActiveCacheModel = noActiveCacheTable.getModel();
			noActiveCacheTable.getControl().setLayoutData(mediumTableLayout);
			noActiveCacheTable.setSummaryTooltipProvider(new ActivityDetailsProvider());
		}
		
		// short cache times
		int shortCacheCount = autoImpact != null ? autoImpact.getShortCacheResourceCount(false) : 0;
		int shortCacheCountStatics = autoImpact != null ? autoImpact.getShortCacheResourceCount(true) : 0;
		
		String shortTitle = shortCacheCount > 0 ? TextUtils.merge(MessageConstants.AUTOANALYSIS_CACHETAB_SHORTCACHE_TITLE, new Object[] { shortCacheCount, shortCacheCountStatics }) : MessageConstants.AUTOANALYSIS_CACHETAB_SHORTCACHE_TITLE_NORESOURCES;
		String shortDetail = shortCacheCount > 0
			? TextUtils.merge(MessageConstants.AUTOANALYSIS_CACHETAB_SHORTCACHE_DETAIL, new Object[] {
				"cp_far_future",
				(autoImpact != null ? autoImpact.getShortCacheSizeSave() : 0.0), 
				(autoImpact != null ? autoImpact.getShortCacheTimeSave() : 0.0) })
			: "";
		if (shortExpiresBanner == null) {
			shortExpiresBanner = createNotificationComponent(10, -1); // table is flexible size!
			shortExpiresBanner.setLinkListener(forwardLinkListener);
			// Unlike the no-cache banner, the notification type here is computed from the raw
			// static count, with nothing subtracted.
			shortExpiresBanner.createControl(main, shortTitle, shortDetail, AutoAnalysisImpactAnalysis.getNotificationType(shortCacheCountStatics, 0, 5), true, true);
		} else {
			shortExpiresBanner.updateNotification(shortTitle, shortDetail, AutoAnalysisImpactAnalysis.getNotificationType(shortCacheCountStatics, 0, 5));
		}
		
		if (shortExpiresTable == null) {
			shortExpiresConfig = new NetworkRequestsTableConfigWithCache();
			// create the table
			shortExpiresTable = new TableView<NetworkActivity>(shortExpiresBanner.getControlComposite(), SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL, shortExpiresConfig);
			shortExpiresModel = shortExpiresTable.getModel();
			shortExpiresTable.getControl().setLayoutData(mediumTableLayout);
			shortExpiresTable.setSummaryTooltipProvider(new ActivityDetailsProvider());
		}
		
		// update data
		if (autoImpact != null) {
			AutoAnalysisStatistics autoStats = autoImpact.getAutoAnalysisStatistics();
			
			// sync reference dates
			noActiveCacheConfig.setReferenceDate(autoStats.getReferenceDate());
			shortExpiresConfig.setReferenceDate(autoStats.getReferenceDate());

			// set data
			ArrayList<NetworkActivity> noCacheSettingActivities = new ArrayList<NetworkActivity>();
			// Activities without an Expires header and those with a past expiry are merged into
			// one list, with no de-duplication.
			noCacheSettingActivities.addAll(autoStats.getNoExpiresHeaderActivities(false));
			noCacheSettingActivities.addAll(autoStats.getPastExpiresActivities(false));
			noActiveCacheModel.setData(noCacheSettingActivities);
			shortExpiresModel.setData(autoStats.getShortExpiresActivities(false));
		}
	}
	
	
	@Override
	public void createContextMenus(MenuBuilder builder) {
		// The tables are non-null only after internalSetData has run at least once.
		createFullTableContextMenu(builder, noActiveCacheTable);
		createFullTableContextMenu(builder, shortExpiresTable);
	}
	
	
	/**
	 * Stores the category and reloads the chart right away if it already exists. Otherwise the
	 * category is used when internalSetData first builds the chart. A null or empty category
	 * leaves the current chart as it is.
	 */
	public void setSOWCategory(String category) {
		sowCategory = category;
		
		// update graph
		if (sowCategory != null && sowCategory.length() > 0 && sowControl != null)
			sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), getAutoImpactAnalysis());
	}

}
