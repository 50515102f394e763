/*
 * Builds the report view for a recorded browser session: a page overview on top and a tab folder
 * below with summary, caching, network, server-side, JavaScript, timeline and KPI tabs.
 * createContent must run first, because it creates every widget and sub-view that the later
 * methods use. setSession works out statistics for the whole session and passes them to each tab.
 * setPage then fills the tabs with one page's impact analysis and stores that analysis on the page
 * record for reuse. Clicked links either switch tabs or open pages in the workbench browser. The
 * rest of the class exports HAR files and uploads rank beacons, counting started and successful
 * uploads.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.ServerSideDrilldown;
import com.dynatrace.diagnostics.browser.client.sow.SowDataHandler;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.AnalysisView;
import com.dynatrace.diagnostics.browser.client.views.state.AnalysisViewState;
import com.dynatrace.diagnostics.browser.client.views.state.SummaryViewState;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.model.SessionDescription;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatisticsRecord;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryStatistics;
import com.dynatrace.diagnostics.browser.util.NanoTimer;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.sdk.ui.components.notification.LinkListener;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * The {@link AutoAnalysisView} implements the main view of the
 * Web Performance Analysis Report. It contains several subviews displaying the
 * results of the different analysis steps.
 */
public class AutoAnalysisView extends AnalysisView implements LinkListener {
		
	private static final Logger log = Logger.getLogger(AutoAnalysisExport.class.getName());
	
	/**
	 * Holds the tabs in the order they are created, so the TAB_INDEX_* constants depend on that
	 * order.
	 */
	private CTabFolder analysisFolder;
	private CTabItem summaryTab;
	private CTabItem cachingTab;
	private CTabItem networkTab;
	private CTabItem serverTab;
	private CTabItem javaScriptTab;
	private CTabItem kpiTab;
	private CTabItem timelineTab;
	
	/**
	 * Created in createContent and sits above the tab folder in the sash; the tab sub-views below
	 * are created in createReportTabs.
	 */
	private AutoAnalysisPageOverview pageOverview;
	private AutoAnalysisSummaryTabView summaryTabView;
	private AutoAnalysisBrowserCacheTabView browserCacheTabView;
	private AutoAnalysisTimeLineTabView timelineTabView;
	private AutoAnalysisJavaScriptTabView javaScriptTabView;
	private AutoAnalysisNetworkTabView networkTabView;
	private AutoAnalysisServerSideTabView serverSideTabView;
	private AutoAnalysisKPITabView kpiTabView;	

	/**
	 * These indices must match the creation order in createReportTabs: summary 0, caching 1,
	 * network 2, server 3, JavaScript 4, timeline 5, KPI 6. Reordering the create calls without
	 * updating these makes notifySelected and the timeline listener go to the wrong tab.
	 */
	private static final int TAB_INDEX_CACHE = 1;
	private static final int TAB_INDEX_NETWORK = TAB_INDEX_CACHE + 1;
	private static final int TAB_INDEX_SERVER  = TAB_INDEX_CACHE + 2;
	private static final int TAB_INDEX_JAVASCRIPT  = TAB_INDEX_CACHE + 3;
	private static final int TAB_INDEX_TIMELINE  = TAB_INDEX_CACHE + 4;
	private static final int TAB_INDEX_KPI  = TAB_INDEX_CACHE + 5;
	
	/**
	 * Both beacon addresses can be overridden through JVM system properties, and the given literal
	 * is used when the property is unset.
	 */
	public static final String BEACON_UPLOAD_URL = System.getProperty("com.dynatrace.diagnostics.ajax.beacon.uploadurl", "http://www.showslow.com/beacon/dynatrace/"); //$NON-NLS-1$
	public static final String BEACON_PORTAL_URL = System.getProperty("com.dynatrace.diagnostics.ajax.beacon.portalurl", "http://www.showslow.com"); //$NON-NLS-1$
	public static final String CP_PUB_SPACE_URL = "http://community.perfvendor.example/ext/ajax/PUB/"; //$NON-NLS-1$
	public static final String WWW_DAE_PREMIUM = "http://www.perfvendor.example/daepremium"; //$NON-NLS-1$
	public static final String BLOG_JQUERY101_URL = "http://blog.perfvendor.example/2009/11/09/101-on-jquery-selector-performance"; //$NON-NLS-1$
	/**
	 * Appended as a query string to the premium and blog links in notifySelected.
	 */
	public static final String DAE_REFERRER = "?source=dae30";
	
	public static final String CP_PERF_BENCHMARK_LINK = "PerfVendor+Performance+Benchmarks";	 //$NON-NLS-1$
	public static final String CP_ACCOUNT_HELP_LINK = "PerfVendor+Community+Account+Help";	 //$NON-NLS-1$
								
	public AutoAnalysisView(AnalysisData analysisData, ClientComposite client) {
		super(analysisData, client);
		
		//load SOW data
		List<String> categories = SowDataHandler.getSOWCategories();
		
		// Uses the last category in the list, so the list must not be empty, or get(-1) throws.
		// The returned values are not kept here, so only the call's side effects matter.
		SowDataHandler.getSOWValuesByCategory(categories.get(categories.size() - 1));
	}

	/**
	 * Requires createContent to have run, because it writes to the overview and every tab
	 * sub-view. The first overview record is used as the initial page, so the session must yield
	 * at least one record. The timeline tab gets only the session, while the other tabs also get
	 * the shared summary statistics and impact analysis. Tab titles are not ranked here; that
	 * happens only in setPage.
	 */
	@Override
	public void setSession(Session session) {
		NanoTimer t = new NanoTimer();
		t.start();

		SummaryStatistics summaryStats = SummaryStatistics.create(session);
		pageOverview.setData(summaryStats.overview);		
		
		// The statistics for the first page come from getSession(), while the summary statistics
		// come from the session passed in.
		AutoAnalysisStatistics autoStatistics = AutoAnalysisStatistics.create(getSession(), summaryStats.overview.records.get(0));
		AutoAnalysisImpactAnalysis autoImpact = new AutoAnalysisImpactAnalysis(autoStatistics);
		
		summaryTabView.setSession(session, summaryStats);
		summaryTabView.setData(autoImpact);
		
		browserCacheTabView.setSession(session, summaryStats);				
		browserCacheTabView.setData(autoImpact);
				
		networkTabView.setSession(session, summaryStats);
		networkTabView.setData(autoImpact);
		
		serverSideTabView.setSession(session, summaryStats);
		serverSideTabView.setData(autoImpact);
				
		javaScriptTabView.setSession(session, summaryStats);
		javaScriptTabView.setData(autoImpact);
		
		timelineTabView.setSession(session);
		
		kpiTabView.setSession(session, summaryStats);
		kpiTabView.setData(autoImpact);
	}
	
	/**
	 * Appends each area's grade to its tab title; for example, a caching label L with formatted
	 * grade G becomes "L (G)". The timeline and KPI tabs keep their plain titles. Because the
	 * label is rebuilt from the constant each time, repeated calls do not stack grades.
	 */
	protected void updateReportTabsWithRank(AutoAnalysisImpactAnalysis autoImpact) {
		summaryTab.setText(String.format("%1$s (%2$s)", MessageConstants.AUTOANALYSIS_SUMMARY, AutoAnalysisImpactAnalysis.formatGrade(autoImpact.getOverallImpactRank(), false))); //$NON-NLS-1$
		
		cachingTab.setText(String.format("%1$s (%2$s)", MessageConstants.AUTOANALYSIS_CACHING, AutoAnalysisImpactAnalysis.formatGrade(autoImpact.getCacheImpactRank(), false))); //$NON-NLS-1$
		networkTab.setText(String.format("%1$s (%2$s)", MessageConstants.AUTOANALYSIS_NETWORK, AutoAnalysisImpactAnalysis.formatGrade(autoImpact.getNetworkImpactRank(), false))); //$NON-NLS-1$
		javaScriptTab.setText(String.format("%1$s (%2$s)", MessageConstants.AUTOANALYSIS_JAVASCRIPT, AutoAnalysisImpactAnalysis.formatGrade(autoImpact.getJavaScriptImpactRank(), false))); //$NON-NLS-1$
		serverTab.setText(String.format("%1$s (%2$s)", MessageConstants.AUTOANALYSIS_SERVERSIDE, AutoAnalysisImpactAnalysis.formatGrade(autoImpact.getServerImpactRank(), false))); //$NON-NLS-1$
	}
	
	/**
	 * The null checks let this run before the tabs exist. Only the caching, network, JavaScript
	 * and server-side views take a category.
	 */
	protected void updateSOWCategory(String category) {
		if (browserCacheTabView != null) {
			browserCacheTabView.setSOWCategory(category);
		}
		if (networkTabView != null) {
			networkTabView.setSOWCategory(category);
		}
		if (javaScriptTabView != null) {
			javaScriptTabView.setSOWCategory(category);
		}
		if (serverSideTabView != null) {
			serverSideTabView.setSOWCategory(category);
		}
	}

	
	/**
	 * Each call appends a CTabItem, so this order fixes the tab indices that the TAB_INDEX_*
	 * constants rely on.
	 */
	protected void createReportTabs(final Display display, final Shell shell){
		createSummaryTab(display, shell);
		createBrowserCacheTab(display, shell);
		createNetworkTab(display, shell);
		createServerSideTab(display, shell);
		createJavaScriptTab(display, shell);		
		createTimelineTab(display, shell);
		createKPITab(display, shell);
	}

	
	protected void createSummaryTab(final Display display, final Shell shell){
		summaryTab = new CTabItem(analysisFolder, SWT.NONE);
		summaryTab.setText(MessageConstants.AUTOANALYSIS_SUMMARY);
		summaryTab.setImage(ImageManager.getImage("summary.gif")); //$NON-NLS-1$
		summaryTab.setToolTipText(MessageConstants.AUTOANALYSIS_SUMMARY);
		
		Composite composite = new Composite(analysisFolder, SWT.NONE);
		composite.setLayout(new GridLayout());
		
		// This view is passed as both trailing arguments, which lets the summary tab call back
		// into it.
		summaryTabView = new AutoAnalysisSummaryTabView(this.analysisData, this.client, this, this);
		summaryTabView.createContent(display, shell, composite);
		summaryTab.setControl(composite);		
	}
	
	protected void createTimelineTab(final Display display, final Shell shell){
		timelineTab = new CTabItem(analysisFolder, SWT.NONE);
		timelineTab.setText(MessageConstants.AUTOANALYSIS_TIMELINE);
		timelineTab.setImage(ImageManager.getImage("timeline.png")); //$NON-NLS-1$
		timelineTab.setToolTipText(MessageConstants.AUTOANALYSIS_TIMELINE);
		
		Composite composite = new Composite(analysisFolder, SWT.NONE);
		composite.setLayout(new FillLayout());
		
		timelineTabView = new AutoAnalysisTimeLineTabView(analysisData, client);						
		timelineTabView.createContent(display, shell, composite);
		timelineTab.setControl(composite);
		// Stores the timeline sub-view on the tab item so it can be reached from the item itself.
		timelineTab.setData(timelineTabView);
		timelineTabView.createContextMenus(new MenuBuilder());
		
		// The listener is on the whole folder, so it fires for every tab change and reacts only
		// when the timeline index is selected. Setting the page to its current value refreshes the
		// timeline when the tab becomes visible.
		analysisFolder.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				if (analysisFolder.getSelectionIndex() == TAB_INDEX_TIMELINE) {
					timelineTabView.setPage(timelineTabView.getPage());
				}
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (analysisFolder.getSelectionIndex() == TAB_INDEX_TIMELINE) {
					timelineTabView.setPage(timelineTabView.getPage());
				}				
			}			
		});
	}
	
	protected void createBrowserCacheTab(final Display display, final Shell shell) {
		cachingTab = new CTabItem(analysisFolder, SWT.NONE);
		cachingTab.setText(MessageConstants.AUTOANALYSIS_CACHING);
		cachingTab.setImage(ImageManager.getImage("refresh.gif")); //$NON-NLS-1$
		cachingTab.setToolTipText(MessageConstants.AUTOANALYSIS_CACHING);
		
		Composite composite = new Composite(analysisFolder, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		browserCacheTabView = new AutoAnalysisBrowserCacheTabView(analysisData, client, this);
		browserCacheTabView.createContent(display, shell, composite);
		cachingTab.setControl(composite);
	}
	
	
	protected void createNetworkTab(final Display display, final Shell shell) {
		networkTab = new CTabItem(analysisFolder, SWT.NONE);
		networkTab.setText(MessageConstants.AUTOANALYSIS_NETWORK);
		networkTab.setImage(ImageManager.getImage("network/webrequest.gif")); //$NON-NLS-1$
		networkTab.setToolTipText(MessageConstants.AUTOANALYSIS_NETWORK);
				
		Composite composite = new Composite(analysisFolder, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		networkTabView = new AutoAnalysisNetworkTabView(analysisData, client, this);
		networkTabView.createContent(display, shell, composite);
	    networkTab.setControl(composite);
	}
	
	protected void createServerSideTab(final Display display, final Shell shell) {
		serverTab = new CTabItem(analysisFolder, SWT.NONE);
		serverTab.setText(MessageConstants.AUTOANALYSIS_SERVERSIDE);
		serverTab.setImage(ImageManager.getImage("path.gif")); //$NON-NLS-1$
		serverTab.setToolTipText(MessageConstants.AUTOANALYSIS_SERVERSIDE);		
		
		Composite composite = new Composite(analysisFolder, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		serverSideTabView = new AutoAnalysisServerSideTabView(analysisData, client, this);
		serverSideTabView.createContent(display, shell, composite);
		serverTab.setControl(composite);
	}
	
	
	protected void createJavaScriptTab(final Display display, final Shell shell) {
		javaScriptTab = new CTabItem(analysisFolder, SWT.NONE);
		javaScriptTab.setText(MessageConstants.AUTOANALYSIS_JAVASCRIPT);
		javaScriptTab.setImage(ImageManager.getImage("methodstat.gif")); //$NON-NLS-1$
		javaScriptTab.setToolTipText(MessageConstants.AUTOANALYSIS_JAVASCRIPT);		
		
		Composite composite = new Composite(analysisFolder, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		javaScriptTabView = new AutoAnalysisJavaScriptTabView(analysisData, client, this);
		javaScriptTabView.createContent(display, shell, composite);
		javaScriptTab.setControl(composite);
	}

	
	protected void createKPITab(final Display display, final Shell shell) {
		kpiTab = new CTabItem(analysisFolder, SWT.NONE);
		// Unlike the other tabs, the title and tooltip here are literals rather than message
		// constants.
		kpiTab.setText("KPI's");
		kpiTab.setImage(ImageManager.getImage("apis.png")); //$NON-NLS-1$		
		kpiTab.setToolTipText("Key Performance Indicators");		
		
		Composite composite = new Composite(analysisFolder, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		kpiTabView = new AutoAnalysisKPITabView(analysisData, client, this);
		kpiTabView.createContent(display, shell, composite);
		kpiTab.setControl(composite);
	}
		
	@Override
	public void createContent(final Display display, final Shell shell, final Composite parent) {		
		Composite mainComp = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		mainComp.setLayout(gl);
		
		// The sash stacks its children in the order they are created: the page overview first,
		// then the tab folder.
		SashForm form = new SashForm(mainComp, SWT.VERTICAL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalIndent = 5;
		gd.verticalIndent = 5;
		form.setLayoutData(gd);
	
		pageOverview = new AutoAnalysisPageOverview(this);
		pageOverview.createContent(display, shell, form);
				
		analysisFolder = new CTabFolder(form, SWT.FLAT | SWT.TOP | SWT.BORDER);
	    analysisFolder.setBorderVisible(true);
	    analysisFolder.setSimple(true);
	    // The selected tab gets a vertical gradient from the three system colors, with 25 and 100
	    // as the percentage stops.
	    analysisFolder.setSelectionBackground(new Color[] {
	    		display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
	    		display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
	    		display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
	    		},
	    		new int[] { 25, 100 }, true);
	    // Splits the sash 20/80 between the overview and the tab folder. Both children must exist
	    // before the weights are set.
	    form.setWeights(new int[] {20, 80});
		createReportTabs(display, shell);
		// the report opens on its first tab, the summary, however it was opened
		analysisFolder.setSelection(0);
	}
	
	/**
	 * The KPI tab view gets no menus here. The timeline view also built menus from its own
	 * MenuBuilder when its tab was created.
	 */
	@Override
	public void createContextMenus(MenuBuilder menuBuilder) {
		pageOverview.createContextMenus(menuBuilder);
		summaryTabView.createContextMenus(menuBuilder);
		browserCacheTabView.createContextMenus(menuBuilder);
		networkTabView.createContextMenus(menuBuilder);
		serverSideTabView.createContextMenus(menuBuilder);
		javaScriptTabView.createContextMenus(menuBuilder);
		timelineTabView.createContextMenus(menuBuilder);
	}
		
	
	/**
	 * A null record is ignored. The impact analysis for a page is built once and cached in the
	 * record's tagObject, so later selections of the same page skip rebuilding the statistics. The
	 * cast assumes tagObject holds either null or an AutoAnalysisImpactAnalysis.
	 */
	public void setPage(SummaryPageStatisticsRecord record) {
		if (record == null) return;
		
		NanoTimer t = new NanoTimer();
		t.start();
		
		AutoAnalysisStatistics autoStatistics = null;
		AutoAnalysisImpactAnalysis autoImpact = (AutoAnalysisImpactAnalysis)record.tagObject;
		if (autoImpact == null) {
			autoStatistics = AutoAnalysisStatistics.create(getSession(), record);		
			record.tagObject = autoImpact = new AutoAnalysisImpactAnalysis(autoStatistics);
		} else {
			autoStatistics = autoImpact.getAutoAnalysisStatistics();
		}
		// Every tab gets the same analysis object, except the timeline, which is given the
		// record's page instead.
		summaryTabView.setData(autoImpact);
		browserCacheTabView.setData(autoImpact);
		networkTabView.setData(autoImpact);			
		serverSideTabView.setData(autoImpact);
		javaScriptTabView.setData(autoImpact);		
		timelineTabView.setPage(record.page);
		kpiTabView.setData(autoImpact);
		
		// Titles are refreshed last, after all tabs hold the new page's data.
		updateReportTabsWithRank(autoImpact);
	}
	
	@Override
	public SummaryViewState getState() {
		return null;
	}

	@Override
	public void setState(AnalysisViewState config) {
	}
	
	@Override
	public void dispose() {
		// Clears the timeline reference once the superclass has disposed the view.
		super.dispose();
		
		timelineTabView = null;
	}

	/**
	 * Gathers the server-side paths of every given page into one list before a single drill-down.
	 * For example, two records with 3 and 2 paths give one call with 5 entries, and an empty
	 * record list gives an empty drill-down.
	 */
	public void drillDownIntoServerside(final List<SummaryPageStatisticsRecord> records) {
		List<NetworkRequest> realContainers = new ArrayList<NetworkRequest>();
		for (SummaryPageStatisticsRecord r : records) {
			realContainers.addAll(r.page.getServerSidePurePaths());			
		}
		
		ServerSideDrilldown.drillDown(realContainers);
	}
	
	/**
	 * A null address is ignored. Any failure, such as a malformed URL or missing browser support,
	 * goes to the client's shared exception handler instead of being thrown.
	 */
	private void openUrl(String url) {
		if (url == null) return;
		
		try {
			IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser");//$NON-NLS-1$
			browser.openURL(new URL(url));			
		} catch (Exception ex) {
			ClientComposite.handleException(ex);
		}
	}

	/**
	 * Link keys are matched without regard to case, so "ANALYSE_NETWORK" selects tab index 2. The
	 * analyse_* keys switch tabs, the cp_* keys open pages under the community base address, and
	 * dt_premium and blog_jquery add the referrer suffix. Any other text is treated as a URL and
	 * opened directly. The link must not be null, because equalsIgnoreCase is called on it.
	 */
	@Override
	public void notifySelected(String link) {
		if (link.equalsIgnoreCase("analyse_caching")) analysisFolder.setSelection(TAB_INDEX_CACHE); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("analyse_network")) analysisFolder.setSelection(TAB_INDEX_NETWORK); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("analyse_server")) analysisFolder.setSelection(TAB_INDEX_SERVER); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("analyse_javascript")) analysisFolder.setSelection(TAB_INDEX_JAVASCRIPT); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("analyse_timeline")) analysisFolder.setSelection(TAB_INDEX_TIMELINE); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("analyse_kpi")) analysisFolder.setSelection(TAB_INDEX_KPI); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_kpi"))	// the following are self created links
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Web+Site+Performance+Optimization");  //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_kpi_ttfi")) 
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Web+Site+Performance+Optimization#BestPracticesonWebSitePerformanceOptimization-TimetoFirstImpression");  //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_kpi_ttol"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Web+Site+Performance+Optimization#BestPracticesonWebSitePerformanceOptimization-TimetoonLoadEvent"); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_kpi_ttfl"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Web+Site+Performance+Optimization#BestPracticesonWebSitePerformanceOptimization-TimetoFullyLoaded"); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_caching"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Browser+Caching"); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_caching_expires"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Browser+Caching#BestPracticesonBrowserCaching-nocacheheader"); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_far_future"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Browser+Caching#BestPracticesonBrowserCaching-ShortExpiresHeader"); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_network"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Network+Requests+and+Roundtrips"); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_server"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Server-Side+Performance+Optimization"); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_server_patterns"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Server-Side+Performance+Optimization#BestPracticesonServer-SidePerformanceOptimization-ServerSideProblemPatterns"); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_javascript"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+JavaScript+and+AJAX+Performance"); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("cp_caching_single_domains"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Web+Site+Performance+Optimization#BestPracticesonWebSitePerformanceOptimization-NumberofDomains%2FSingleResourceDomains"); //$NON-NLS-1$
		else if (link.equalsIgnoreCase("dt_premium")) openUrl(WWW_DAE_PREMIUM + DAE_REFERRER);
		else if (link.equalsIgnoreCase("blog_jquery")) openUrl(BLOG_JQUERY101_URL + DAE_REFERRER);
		else if (link.equalsIgnoreCase("dt_mergecss"))
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Network+Requests+and+Roundtrips#BestPracticesonNetworkRequestsandRoundtrips-RecommendationsandSavings");  //$NON-NLS-1$
		else if (link.equalsIgnoreCase("dt_mergeimages")) 
				openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Network+Requests+and+Roundtrips#BestPracticesonNetworkRequestsandRoundtrips-RecommendationsandSavings");  //$NON-NLS-1$
		else if (link.equalsIgnoreCase("dt_mergejs")) 
			openUrl(CP_PUB_SPACE_URL + "Best+Practices+on+Network+Requests+and+Roundtrips#BestPracticesonNetworkRequestsandRoundtrips-RecommendationsandSavings");  //$NON-NLS-1$
		else
			openUrl(link);
	}
	
	/**
	 * Opens a save dialog that asks before overwriting an existing file. A null file name means
	 * the user cancelled, so nothing is exported. Any export failure is shown in an exception
	 * dialog rather than thrown.
	 */
	protected void exportHAR(List<SummaryPageStatisticsRecord> exportResults, Session session, SessionInfo sessionInfo) {
		AutoAnalysisExport export = new AutoAnalysisExport();
		
		try {
			FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
			fd.setText(MessageConstants.DIALOG_EXPORT_HAR);
			fd.setFilterPath("C:/"); //$NON-NLS-1$
			fd.setFilterExtensions(new String[] { "*.har" }); //$NON-NLS-1$			
			fd.setOverwrite(true);
			String fileName = fd.open();
			if (fileName == null) return;
			
			export.exportHAR(exportResults, session, sessionInfo, fileName);
			DialogCenter.openInformation(String.format("HAR File successfully exported to %1$s", fileName)); //$NON-NLS-1$
		} catch (Exception e) {
			DialogCenter.openException("Error while exporting HAR", e); 			 //$NON-NLS-1$
		}
	}
	
	/**
	 * When copyToClipboard is false, the user must confirm the upload first, and the result is
	 * reported afterwards. When it is true, no dialogs appear at all.
	 */
	protected void uploadBeacons(List<AutoAnalysisImpactAnalysis> uploadResults, boolean copyToClipboard) {		
		AutoAnalysisExport export = new AutoAnalysisExport();
		
		if (!copyToClipboard) {
			int confirmResult = DialogCenter.openConfirmDialog(TextUtils.merge(MessageConstants.AUTOANALYSIS_BEACON_CONFIRM_UPLOAD, new Object[] { BEACON_UPLOAD_URL }));				
			if (confirmResult == SWT.NO) return;
		}
		
		SessionDescription desc = null;
		// The session description is passed only when the data factory is one; otherwise the
		// upload gets null.
		if (analysisData.getFactory() instanceof SessionDescription) {
			desc = (SessionDescription)analysisData.getFactory();
		}
		int startedUploads = 0;
		int successfulUploads = 0;
		for (AutoAnalysisImpactAnalysis analysis : uploadResults) {
			// A page whose URL cannot be parsed is skipped before it counts as started, so it
			// never counts as a failed upload.
			try
			{
				new URL(analysis.getAutoAnalysisStatistics().getPage().getUrl().toLowerCase());	
				startedUploads++;
			}
			catch (MalformedURLException e)
			{
				log.info("URL " + analysis.getAutoAnalysisStatistics().getPage().getUrl().toLowerCase() + " is invalid. Skipped beacon upload.");
				continue;
			}
			// A failed upload is logged and the loop goes on with the next analysis, so one error
			// does not stop the rest.
			try {
				export.uploadBeacon(analysis, null, copyToClipboard, desc, analysisData.getSession());
				successfulUploads++;
			} catch (Exception e) {
				log.log(Level.WARNING, "Error while uploading to " + BEACON_UPLOAD_URL, e);
			}
			
		}
		
		if (!copyToClipboard) {
			// Equal counts include the case where nothing was started, so zero valid pages still
			// leads to the prompt to open the portal. For example, 3 results with one malformed
			// URL and one failed upload give 2 started and 1 successful, which takes the
			// partial-success branch.
			if (successfulUploads == startedUploads) {
				int confirmResult = DialogCenter.openConfirmDialog(TextUtils.merge(MessageConstants.AUTOANALYSIS_BEACON_CONFIRM_OPENURL, new Object[] { BEACON_UPLOAD_URL, BEACON_PORTAL_URL }));
				if (confirmResult == SWT.YES) {
					openUrl(BEACON_PORTAL_URL);
				}
			} else {
				if (successfulUploads > 0) {
					int confirmResult = DialogCenter.openConfirmDialog(successfulUploads + " out of " + startedUploads + " beacons could be uploaded successfully. \nDo you want to browse to " + BEACON_PORTAL_URL + " and analyze your uploads?");
					if (confirmResult == SWT.YES) {
						openUrl(BEACON_PORTAL_URL);
					}
				} else {
					// The error dialog is queued with asyncExec on the default display instead of
					// being opened at once.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							DialogCenter.openError("Upload of rank information to " + BEACON_UPLOAD_URL + " failed.");			
						}
					});
				}
			}
			log.info(successfulUploads + " out of " + startedUploads + " beacons could be uploaded successfully to ShowSlow.");
		}
	}
	
	/**
	 * Uploads a beacon for each qualifying page of a stored session without any dialogs, and
	 * reports the result only in the log. The session is loaded and summary statistics are rebuilt
	 * here, so a fresh impact analysis is made for each page instead of using the records' cached
	 * tagObject.
	 */
	public static void uploadSessionBeacons(SessionDescription session) {
		Session s = session.load();
		SummaryStatistics stats = SummaryStatistics.create(s);
		AutoAnalysisExport export = new AutoAnalysisExport();
		
		int startedUploads = 0;
		int successfulUploads = 0;		
		for (SummaryPageStatisticsRecord record : stats.overview.records) {
			String pageURl = record.page.getUrl().toLowerCase();
			if (pageURl.contains("file://")) continue;
			if (pageURl.startsWith("javascript:")) continue;
			try
			{
				new URL(pageURl);
			}
			catch (MalformedURLException e)
			{
				log.info("URL " + pageURl + " is invalid. Skipped beacon upload.");
				continue;
			}
			
			AutoAnalysisStatistics autoStatistics = AutoAnalysisStatistics.create(s, record);
			AutoAnalysisImpactAnalysis autoImpact = new AutoAnalysisImpactAnalysis(autoStatistics);
			// Counted only after the URL check passes and the statistics are built, so skipped
			// pages are not part of either total.
			startedUploads++;
			try {			
				export.uploadBeacon(autoImpact, null, false, session, s);
				successfulUploads++;
			} catch (Exception e) {
				log.log(Level.WARNING, "Error while uploading to " + BEACON_UPLOAD_URL, e);
			}
		}
		
		log.info(successfulUploads + " out of " + startedUploads + " beacons could be uploaded successfully to ShowSlow.");
	}
}
