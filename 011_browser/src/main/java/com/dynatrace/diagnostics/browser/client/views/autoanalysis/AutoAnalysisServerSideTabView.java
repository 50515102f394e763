/*
 * Builds and refreshes the server-side tab. It contains a banner with the server impact grade and
 * a Speed of the Web control, a banner with the number of app server requests that holds a table
 * of them, and a fixed information banner. internalSetData creates each component on its first
 * call and only updates the existing ones on later calls. A null impact shows zero values and
 * leaves the table's rows as they were. setSOWCategory stores the category and, once the Speed of
 * the Web control exists, refreshes it right away.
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
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AutoAnalysisServerSideTabView extends AutoAnalysisTabViewBase {

	private TableView<NetworkActivity> serverRequestTable;
	private TableModel<NetworkActivity> serverRequestModel;
	private AppServerRequestsTableConfig serverRequestConfig;

	private NotificationComponent topBanner;
	private NotificationComponent serverRequestBanner;
	private NotificationComponent dynaTraceBanner;

	private AutoAnalysisSpeedOfTheWebControl sowControl;

	/**
	 * A null or empty category means no data is pushed into the Speed of the Web control.
	 */
	private String sowCategory = "Best Practices";


	public AutoAnalysisServerSideTabView(AnalysisData data, ClientComposite client, LinkListener forwardLinkListener) {
		super(data, client, forwardLinkListener);
	}

	@Override
	protected void internalSetData(AutoAnalysisImpactAnalysis autoImpact) {
		String topTitle;
		String topDetail;
		// With no impact, the grade is built from rank 0.
		int serverImpactRank = autoImpact != null ? autoImpact.getServerImpactRank() : 0;
		topTitle =TextUtils.merge(MessageConstants.AUTOANALYSIS_SERVER_OVERVIEW_TITLE, new Object[]{AutoAnalysisImpactAnalysis.formatGrade(serverImpactRank, true)});
		topDetail=TextUtils.merge(MessageConstants.AUTOANALYSIS_SERVER_OVERVIEW_DETAIL, new Object[]{"cp_server"});

		// The banner is created in main on the first call and only updated afterwards.
		if (topBanner == null) {
			topBanner = createNotificationComponent();
			topBanner.setLinkListener(forwardLinkListener);

			topBanner.createControl(main, topTitle, topDetail, AutoAnalysisImpactAnalysis.getNotificationType(serverImpactRank), false, true);
		} else {
			topBanner.updateNotification(topTitle, topDetail, AutoAnalysisImpactAnalysis.getNotificationType(serverImpactRank));
		}

		if (sowControl == null) {

			// The group lives inside the top banner's composite, so the banner must be created
			// first.
			Composite sowComposite = new Group(topBanner.getControlComposite(), SWT.NONE);

			GridData data = new GridData(GridData.FILL_BOTH);

			// The same GridData object is passed to the control and then changed before it is set
			// on the group, so the control's calculated height is used as both the height hint and
			// the minimum height.
			sowControl = new AutoAnalysisSpeedOfTheWebControl(sowComposite, 4, new Point(0,0), data,
				AutoAnalysisSpeedOfTheWebControl.DisplayMode.ServerSide);

			data.heightHint = sowControl.calculateHeight();
			data.minimumHeight = sowControl.calculateHeight();
			data.grabExcessVerticalSpace = true;
			data.verticalSpan = 10;

			sowComposite.setLayoutData(data);
			sowComposite.setLayout(new FillLayout());

			if (sowCategory != null && sowCategory.length() > 0) {
				sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), autoImpact);
			}

		} else if (sowCategory != null && sowCategory.length() > 0) {
			sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), autoImpact);
		}


		int slowServerRequests = autoImpact != null ? autoImpact.getNoSlowAppServerRequests() : 0;
		int serverRequests = autoImpact != null ? autoImpact.getNoAppServerRequests() : 0;
		// The template gets the total request count, the slow request count and a fixed 200.
		String appTimeTitle = TextUtils.merge(MessageConstants.AUTOANALYSIS_SERVER_APPTIME_TITLE, new Object[]{serverRequests, slowServerRequests,200});
		String appTimeDetail=TextUtils.merge(MessageConstants.AUTOANALYSIS_SERVER_APPTIME_DETAIL, new Object[]{"cp_server_patterns",autoImpact != null ? autoImpact.getServerTimeSave() : 0.0});

		if (serverRequestBanner == null) {
			serverRequestBanner = createNotificationComponent(10,SWT.DEFAULT);
			serverRequestBanner.setLinkListener(forwardLinkListener);
			// The notification type is derived from slowServerRequests using the bounds 0 and 5.
			serverRequestBanner.createControl(main, appTimeTitle, appTimeDetail, AutoAnalysisImpactAnalysis.getNotificationType(slowServerRequests, 0L, 5L), true, true);
		} else {
			serverRequestBanner.updateNotification(appTimeTitle, appTimeDetail, AutoAnalysisImpactAnalysis.getNotificationType(slowServerRequests, 0L, 5L));
		}

		if (serverRequestTable == null) {
			serverRequestConfig = new AppServerRequestsTableConfig();
			// The table sits inside the request banner's composite, so it has to be created after
			// that banner.
			serverRequestTable = new TableView<NetworkActivity>(serverRequestBanner.getControlComposite(), SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, serverRequestConfig);
			serverRequestModel = serverRequestTable.getModel();
			serverRequestTable.getControl().setLayoutData(largeTableLayout);
			serverRequestTable.setSummaryTooltipProvider(new ActivityDetailsProvider());
		}

		// Created once with fixed text and never updated.
		if (dynaTraceBanner == null) {
			dynaTraceBanner = createNotificationComponent();
			dynaTraceBanner.setLinkListener(forwardLinkListener);
			dynaTraceBanner.createControl(main, MessageConstants.AUTOANALYSIS_SERVER_INFORMATION_TITLE, TextUtils.merge(MessageConstants.AUTOANALYSIS_SERVER_INFORMATION_DETAIL, new Object[]{"dt_premium"}), NotificationType.INFO, false, true);
		}

		if (autoImpact != null) {
			AutoAnalysisStatistics autoStats = autoImpact.getAutoAnalysisStatistics();
			// The reference date is set on the config before the model receives the rows. A null
			// impact skips both steps, so the previous rows stay visible.
			serverRequestConfig.setReferenceDate(autoStats.getReferenceDate());
			serverRequestModel.setData(autoStats.getAllAppServerActivities());
		}
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
		// serverRequestTable is still null if this runs before the first internalSetData call.
		createFullTableContextMenu(builder,serverRequestTable);
	}

	public void setSOWCategory(String category) {
		this.sowCategory = category;
		// When the control does not exist yet, the stored category is applied as soon as
		// internalSetData first builds it.
		if (sowCategory != null && sowCategory.length() > 0 && sowControl != null) {
			sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), getAutoImpactAnalysis());
		}
	}

}
