/*
 * Shows the network part of an automatic page analysis as a column of notification banners. The
 * first banner shows the network grade and holds a speed-of-the-web comparison control. The four
 * banners after it each contain a table: unnecessary requests (redirects plus 4xx and 5xx
 * responses), and CSS files, images and JavaScript files that could be merged. internalSetData
 * creates each banner, table and control on its first call and only updates titles, texts and data
 * on later calls. Every table is placed inside its banner's composite, so each banner has to exist
 * before its table. setSOWCategory chooses which category of comparison values the
 * speed-of-the-web control loads, either immediately or when it is created.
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
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.sdk.ui.components.notification.LinkListener;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AutoAnalysisNetworkTabView extends AutoAnalysisTabViewBase {

	private TableView<NetworkActivity> unnecessaryTable;
	private TableModel<NetworkActivity> unnecessaryModel;
	private NetworkRequestsTableConfig unnecessaryConfig;
	
	
	private TableView<NetworkActivity> cssTable;
	private TableModel<NetworkActivity> cssModel;
	private NetworkRequestsTableConfigWithCache cssConfig;
	
	private TableView<NetworkActivity> imageTable;
	private TableModel<NetworkActivity> imageModel;
	private NetworkRequestsTableConfigWithCache imageConfig;
	
	private TableView<NetworkActivity> jsTable;
	private TableModel<NetworkActivity> jsModel;
	private NetworkRequestsTableConfigWithCache jsConfig;
	
	private NotificationComponent topBanner; 
	private NotificationComponent unnecessaryBanner;
	private NotificationComponent cssBanner;
	private NotificationComponent imageBanner;
	private NotificationComponent jsBanner;
	
	private AutoAnalysisSpeedOfTheWebControl sowControl;
	
	/**
	 * Category used to look up comparison values for the speed-of-the-web control. A null or empty
	 * value makes the control be left without data.
	 */
	private String sowCategory = "Best Practices";
	
 

	public AutoAnalysisNetworkTabView(AnalysisData analysisData,
			ClientComposite clientComposite,
			LinkListener forwardLinkListener) {
		
		super(analysisData, clientComposite, forwardLinkListener);
	}

	/**
	 * Does nothing; this view gets all its content through internalSetData.
	 */
	@Override
	public void setSession(Session session) {
	}

	/**
	 * A null autoImpact is handled throughout. The rank and all counts become 0, the banners show
	 * their "none" titles with empty detail text, and the tables are created but receive no data.
	 */
	@Override
	protected void internalSetData(AutoAnalysisImpactAnalysis autoImpact) {

		int rank = autoImpact != null ? autoImpact.getNetworkImpactRank() : 0;
		// The grade text is merged into the title template, and "cp_network" is passed as the
		// single argument of the detail template.
		String title = TextUtils.merge(
				MessageConstants.AUTOANALYSIS_NETWORK_OVERVIEW_TITLE, 
				new Object[]{AutoAnalysisImpactAnalysis.formatGrade(rank, true)});
		String tagLines = TextUtils.merge(
				MessageConstants.AUTOANALYSIS_NETWORK_OVERVIEW_DETAIL,
				new Object[] { "cp_network" });
		
		// On the first call the banner is created as a child of main; later calls only replace its
		// title, text and notification type. The same create-or-update pattern is repeated for
		// every banner below.
		if(topBanner == null ){
			topBanner = createNotificationComponent();
			topBanner.setLinkListener(forwardLinkListener);
			topBanner.createControl(main, title, tagLines, 
					AutoAnalysisImpactAnalysis.getNotificationType(rank), false, true);
		}else {
			topBanner.updateNotification(title, tagLines,  AutoAnalysisImpactAnalysis.getNotificationType(rank));
		}
		
		if(sowControl  == null){
			// The control lives in a Group inside the top banner's composite, so the banner must
			// be created before this block.
			Composite container = new Group(topBanner.getControlComposite(), SWT.NONE);
			GridData layoutData = new GridData(GridData.FILL_BOTH);
			sowControl = new AutoAnalysisSpeedOfTheWebControl(container, 4, new Point(0,0), 
						layoutData, AutoAnalysisSpeedOfTheWebControl.DisplayMode.Network);
			// Both the preferred height and the minimum height come from the control, so the
			// layout does not shrink the group below the height the control needs.
			layoutData.heightHint = sowControl.calculateHeight();
			layoutData.minimumHeight = sowControl.calculateHeight();
			layoutData.grabExcessVerticalSpace = true;
			layoutData.verticalSpan = 10;
			
			container.setLayoutData(layoutData);
			container.setLayout(new FillLayout());			
			
			// Both branches load the data the same way; the only difference is whether the control
			// was just built.
			if(sowCategory != null && sowCategory.length() > 0){
				sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), autoImpact );
			}
		}else {
			if(sowCategory != null && sowCategory.length() > 0){
				sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), autoImpact );
			}
		}  
		
		// Redirects and error responses are combined into one count. For example, 2 redirects, one
		// 4xx and no 5xx give 3, so the title shows 3 and the detail text shows the three
		// time-save values added together.
		int numberOfRedirects = autoImpact != null ? 
				autoImpact.getRedirectCount() + autoImpact.getFourHundredCount() + autoImpact.getFiveHundredCount() : 0;

		title = numberOfRedirects > 0 ? TextUtils.merge(
				MessageConstants.AUTOANALYSIS_NETWORK_REDIRECTS_TITLE, 
				new Object[]{numberOfRedirects}) : MessageConstants.AUTOANALYSIS_NETWORK_REDIRECTS_TITLE_NOREDIRECTS;
		
		tagLines = numberOfRedirects > 0 ? TextUtils.merge(
				MessageConstants.AUTOANALYSIS_NETWORK_REDIRECTS_DETAIL,
				new Object[] { 
						autoImpact != null ? 
								autoImpact.getRedirectTimeSave() + autoImpact.getFourHundredTimeSave() + autoImpact.getFiveHundredTimeSave() : 0.0 
				}) : "";
		
		if(unnecessaryBanner == null ){
			unnecessaryBanner = createNotificationComponent(10, SWT.DEFAULT);
			unnecessaryBanner.setLinkListener(forwardLinkListener);
			unnecessaryBanner.createControl(main, title, tagLines, 
					AutoAnalysisImpactAnalysis.getNotificationType(numberOfRedirects, 0L, 2L), true, true);
		}else {
			unnecessaryBanner.updateNotification(title, tagLines,  
					AutoAnalysisImpactAnalysis.getNotificationType(numberOfRedirects, 0L, 2L));
		}
		
		if(unnecessaryTable == null){
			// The field is declared with the base config type, but this table uses the variant
			// with status.
			unnecessaryConfig = new NetworkRequestsTableConfigWithStatus();
			unnecessaryTable = new TableView<NetworkActivity>(unnecessaryBanner.getControlComposite(), SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, unnecessaryConfig);
			unnecessaryModel = unnecessaryTable.getModel();
			unnecessaryTable.getControl().setLayoutData(mediumTableLayout);
			unnecessaryTable.setSummaryTooltipProvider(new ActivityDetailsProvider());
		}
		
		// The same method is called with false and with true. The first result decides whether a
		// merge message is shown at all (more than one file needed); the title shows both counts,
		// while the notification type uses only the second.
		int numberOfAllCSS = autoImpact != null ? autoImpact.getCssThatCanBeMergedAcrossDomains(false) : 0;
		int numberOfCSS = autoImpact != null ? autoImpact.getCssThatCanBeMergedAcrossDomains(true) : 0; 

		title = numberOfAllCSS > 1 ? TextUtils.merge(
				MessageConstants.AUTOANALYSIS_NETWORK_CSS_TITLE,
				new Object[] { numberOfAllCSS, numberOfCSS }) : MessageConstants.AUTOANALYSIS_NETWORK_CSS_TITLE_NOCSS;
		
		tagLines = numberOfAllCSS > 1 ? TextUtils.merge(
						MessageConstants.AUTOANALYSIS_NETWORK_CSS_DETAIL,
						new Object[] { 
								"dt_mergecss", 
								autoImpact != null ? autoImpact.getCSSMergeTimeSave() : 0.0 
						}) : "";
		
		if(cssBanner == null ){
			cssBanner = createNotificationComponent(10, SWT.DEFAULT);
			cssBanner.setLinkListener(forwardLinkListener);
			cssBanner.createControl(main, title, tagLines, 
					AutoAnalysisImpactAnalysis.getNotificationType(numberOfCSS, 0L, 10L), true, true);
		}else {
			cssBanner.updateNotification(title, tagLines, 
					AutoAnalysisImpactAnalysis.getNotificationType(numberOfCSS, 0L,  10L));
		}
		
		if(cssTable == null){
			cssConfig = new NetworkRequestsTableConfigWithCache();
			cssTable = new TableView<NetworkActivity>(cssBanner.getControlComposite(), SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, cssConfig);
			cssModel = cssTable.getModel();
			cssTable.getControl().setLayoutData(mediumTableLayout);
			cssTable.setSummaryTooltipProvider(new ActivityDetailsProvider());
		}
		
		int numberOfAllImages = autoImpact != null ? autoImpact.getImagesThatCanBeMergedAcrossDomains(false) : 0;
		int numberOfImages = autoImpact != null ? autoImpact.getImagesThatCanBeMergedAcrossDomains(true) : 0; 

		title = numberOfAllImages > 1 ? TextUtils.merge(
				MessageConstants.AUTOANALYSIS_NETWORK_IMAGES_TITLE,
				new Object[] { numberOfAllImages, numberOfImages }) : MessageConstants.AUTOANALYSIS_NETWORK_IMAGES_TITLE_NOIMAGES;
		
		tagLines = numberOfAllImages > 1 ? TextUtils.merge(
						MessageConstants.AUTOANALYSIS_NETWORK_IMAGES_DETAIL,
						new Object[] { "dt_mergeimages", 
								autoImpact != null ? autoImpact.getImageMergeTimeSave() : 0.0 
						}) : "";
		
		if(imageBanner == null ){
			imageBanner = createNotificationComponent(10, SWT.DEFAULT);
			imageBanner.setLinkListener(forwardLinkListener);
			imageBanner.createControl(main, title, tagLines,  
					AutoAnalysisImpactAnalysis.getNotificationType(numberOfImages, 0L, 40L), true, true);
		}else {
			imageBanner.updateNotification(title, tagLines, 
					AutoAnalysisImpactAnalysis.getNotificationType(numberOfImages, 0L,  40L));
			// Only the image banner is expanded or collapsed here, and only on updates. When
			// autoImpact is present, this state is overwritten further down, based on whether the
			// list of image merge activities is empty.
			imageBanner.expandBar(numberOfAllImages > 1);
		}
		
		if(imageTable == null){
			imageConfig = new NetworkRequestsTableConfigWithCache();
			imageTable = new TableView<NetworkActivity>(imageBanner.getControlComposite(), SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, imageConfig);
			imageModel = imageTable.getModel();
			imageTable.getControl().setLayoutData(mediumTableLayout);
			imageTable.setSummaryTooltipProvider(new ActivityDetailsProvider());
		}
		
		int numberOfAllJS = autoImpact != null ? autoImpact.getJavaScriptThatCanBeMergedAcrossDomains(false) : 0;
		int numberOfJS = autoImpact != null ? autoImpact.getJavaScriptThatCanBeMergedAcrossDomains(true) : 0; 

		// Unlike the CSS and image banners, the JavaScript message also needs the second count to
		// be above zero. For example, 3 and 0 still show the "no JavaScript" title.
		title = (numberOfAllJS > 1 && numberOfJS > 0) ? TextUtils.merge(
				MessageConstants.AUTOANALYSIS_NETWORK_JAVASCRIPT_TITLE,
				new Object[] {  numberOfAllJS, numberOfJS }) : MessageConstants.AUTOANALYSIS_NETWORK_JAVASCRIPT_TITLE_NOJS;
		
		tagLines = (numberOfAllJS > 1 && numberOfJS > 0) ? TextUtils.merge(
						MessageConstants.AUTOANALYSIS_NETWORK_JAVASCRIPT_DETAIL,
						new Object[] { "dt_mergejs",
								autoImpact != null ? autoImpact.getJSMergeTimeSave() : 0.0 
						}) : "";
		
		if(jsBanner == null ){
			jsBanner = createNotificationComponent(10, SWT.DEFAULT);
			jsBanner.setLinkListener(forwardLinkListener);
			jsBanner.createControl(main, title, tagLines, 
					AutoAnalysisImpactAnalysis.getNotificationType(numberOfJS, 0L, 5L), true, true);
		}else {
			jsBanner.updateNotification(title, tagLines, 
					AutoAnalysisImpactAnalysis.getNotificationType(numberOfJS, 0L,  5L));
		}
		
		if(jsTable == null){
			jsConfig = new NetworkRequestsTableConfigWithCache();
			jsTable = new TableView<NetworkActivity>(jsBanner.getControlComposite(), SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, jsConfig);
			jsModel = jsTable.getModel();
			jsTable.getControl().setLayoutData(mediumTableLayout);
			
			jsTable.setSummaryTooltipProvider(new ActivityDetailsProvider());
		}
		
		// Tables are filled and banners expanded only when analysis results exist; with null they
		// keep whatever data they already had.
		if(autoImpact != null){
			AutoAnalysisStatistics autoStatistics = autoImpact.getAutoAnalysisStatistics();
			// Each table config gets the statistics' reference date before its model receives new
			// rows.
			unnecessaryConfig.setReferenceDate(autoStatistics.getReferenceDate());
			cssConfig.setReferenceDate(autoStatistics.getReferenceDate());
			jsConfig.setReferenceDate(autoStatistics.getReferenceDate());
			imageConfig.setReferenceDate(autoStatistics.getReferenceDate());
			
			unnecessaryModel.setData(autoStatistics.getUnnecessaryNetworkActivities());
			cssModel.setData(autoImpact.getCSSMergeActivities());
			imageModel.setData(autoImpact.getImageMergeActivities());
			jsModel.setData(autoImpact.getJSMergeActivities());
			
			// A merge banner is expanded only when it has rows to show, and collapsed when the
			// list is empty.
			cssBanner.expandBar(autoImpact.getCSSMergeActivities().size() > 0 );
			imageBanner.expandBar(autoImpact.getImageMergeActivities().size() > 0 );
			jsBanner.expandBar(autoImpact.getJSMergeActivities().size() > 0 );
		}
	}

	/**
	 * The tables exist only after the first internalSetData call; before that, null is passed for
	 * each of them.
	 */
	@Override
	public void createContextMenus(MenuBuilder menuBuilder) {
		createFullTableContextMenu(menuBuilder, unnecessaryTable);
		createFullTableContextMenu(menuBuilder, jsTable);
		createFullTableContextMenu(menuBuilder, cssTable);
		createFullTableContextMenu(menuBuilder, imageTable);
	}

	/**
	 * If the control does not exist yet, the category is only stored and is used when
	 * internalSetData first builds the control. Otherwise the control reloads at once, using the
	 * impact analysis held by the base class.
	 */
	public void setSOWCategory(String category){
		this.sowCategory = category;
		
		if(this.sowCategory != null && this.sowCategory.length() > 0 &&
			this.sowControl != null){
			this.sowControl.setData(SowDataHandler.getSOWValuesByCategory(this.sowCategory), this.getAutoImpactAnalysis());
		}
	}
	
}
