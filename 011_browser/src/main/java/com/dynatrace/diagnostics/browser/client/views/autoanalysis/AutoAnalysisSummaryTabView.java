/*
 * Shows the summary tab of an automated analysis: a banner with the overall grade, a SOW
 * comparison row with a category combo, and a SOW chart. internalSetData builds these widgets
 * once, on its first call, inside the banner's composite. Later calls only refresh the banner text
 * and feed the chart new data. Selecting a combo item either reloads the SOW data and rebuilds the
 * category list, or switches category. Either way it redraws the chart with the last analysis and
 * reports the category to the parent view. Link clicks are forwarded to the listener passed to the
 * constructor.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.preferences.PreferencesDialog;
import com.dynatrace.diagnostics.browser.client.sow.SowDataHandler;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.components.notification.LinkListener;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * View which sums up the analysis and allows the user to get a quick overview about all measures taken in the analysis by automated 
 * analysis rules.
 * 
 *
 */
public class AutoAnalysisSummaryTabView extends AutoAnalysisTabViewBase implements LinkListener, SelectionListener {

	// Links used for navigation
	public static final String LINK_ANALYSE_CACHING = "analyse_caching";
	public static final String LINK_ANALYSE_NETWORK = "analyse_network";
	public static final String LINK_ANALYSE_SERVER = "analyse_server";
	public static final String LINK_ANALYSE_JAVASCRIPT = "analyse_javascript";
	public static final String LINK_ANALYSE_TIMELINE = "analyse_timeline";

	/**
	 * This key and LINK_CP_KPI are merged into the banner's detail text in internalSetData.
	 */
	public static final String LINK_ANALYSE_KPI = "analyse_kpi";

	public static final String LINK_CP_CACHING = "cp_caching";
	public static final String LINK_CP_CACHING_EXPIRES_HEADERS = "cp_caching_expires";
	public static final String LINK_CP_CACHING_FAR_FUTURE_HEADERS = "cp_far_future";
	public static final String LINK_CP_CACHING_SINGLE_DOMAINS = "cp_caching_single_domains";
	public static final String LINK_CP_NETWORK = "cp_network";
	public static final String LINK_CP_SERVER = "cp_server";
	public static final String LINK_CP_SERVER_PATTERNS = "cp_server_patterns";
	public static final String LINK_CP_JAVASCRIPT = "cp_javascript";
	public static final String LINK_CP_KPI= "cp_kpi";
	public static final String LINK_CP_KPI_TTFI = "cp_kpi_ttfi";
	public static final String LINK_CP_KPI_TTOL = "cp_kpi_ttol";
	public static final String LINK_CP_KPI_TTFL = "cp_kpi_ttfl";
	
	public static final String LINK_DYNATRACE_PREMIUM = "dt_premium";
	public static final String LINK_BLOG_JQUERY = "blog_jquery";
	public static final String LINK_MERGE_IMAGES = "dt_mergeimages";
	public static final String LINK_MERGE_CSS = "dt_mergecss";
	public static final String LINK_MERGE_JS = "dt_mergejs";
	
	/**
	 * Created on the first internalSetData call; its control composite hosts all of the SOW
	 * widgets, so it must exist before they are built.
	 */
	private NotificationComponent overallBanner;
	/**
	 * The analysis from the latest internalSetData call, reused when the combo changes the chart's
	 * category.
	 */
	private AutoAnalysisImpactAnalysis currentAutoImpact;
	private AutoAnalysisSpeedOfTheWebControl sowControl;
	private Combo selectSOWCategory;
	private AutoAnalysisView autoAnalysisView;
	
	/**
	 * The parent view receives the chosen category from widgetSelected.
	 */
	public AutoAnalysisSummaryTabView(AnalysisData data, ClientComposite main, LinkListener forwardLinkListener, AutoAnalysisView parentView) {
		super(data, main, forwardLinkListener);
		autoAnalysisView = parentView;
	}
	
	/**
	 * No context menu entries are added for this tab.
	 */
	@Override
	public void createContextMenus(MenuBuilder builder) {
	}
	
	@Override
	protected void internalSetData(AutoAnalysisImpactAnalysis autoImpact) {
		this.currentAutoImpact=autoImpact;
		
		// Inside the anonymous SelectionAdapter below, this refers to the adapter. This reference
		// lets the link handler reach this view's notifySelected.
		final AutoAnalysisSummaryTabView finalSummary=this;
		// Without an analysis, the grade is formatted from rank 0.
		int overallImpactRank = autoImpact != null ? autoImpact.getOverallImpactRank() : 0;
		String overallImpactTitle = TextUtils.merge(MessageConstants.AUTOANALYSIS_SUMMARYTAB_OVERVIEW_TITLE, new Object[]{AutoAnalysisImpactAnalysis.formatGrade(overallImpactRank, true)});
		String overallImpactDetails = TextUtils.merge(MessageConstants.AUTOANALYSIS_SUMMARYTAB_OVERVIEW_DETAIL, new Object[]{LINK_ANALYSE_KPI, LINK_CP_KPI});
		
		// The banner is created once and afterwards only updated in place, which keeps repeated
		// calls from stacking new banners.
		if (overallBanner == null) {
			overallBanner = createNotificationComponent(); 
			overallBanner.setLinkListener(this);
			overallBanner.createControl(main, overallImpactTitle, overallImpactDetails, NotificationType.NONE, false, true);

		} else {
			overallBanner.updateNotification(overallImpactTitle, overallImpactDetails, NotificationType.NONE);
		}
		
		// A null combo marks the first call. The whole comparison row is built only then, so
		// repeated calls do not add duplicate widgets.
		if (selectSOWCategory==null) {
			Composite sowOuterComposite = new Composite(overallBanner.getControlComposite(),  SWT.NONE);
			GridLayout sowOuterLayout = new GridLayout(2, false);
			sowOuterLayout.horizontalSpacing = 15;
			sowOuterLayout.marginWidth = 0;
			sowOuterLayout.marginHeight = 0;
			sowOuterComposite.setLayout(sowOuterLayout);
			
			Label logo = new Label(sowOuterComposite,  SWT.NONE);
			GridData logoData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			logo.setLayoutData(logoData);
			logo.setImage(ImageManager.getImage("speedoftheweb.png"));
			
			
			// Shows a hand cursor while the pointer is over the logo and restores the default
			// cursor on exit.
			logo.addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseEnter(MouseEvent arg0) {
					logo.setCursor(ClientConstants.CURSOR_HAND);
				}
				@Override
				public void mouseExit(MouseEvent arg0) {
					logo.setCursor(null);
				}
				
			});
			logo.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent arg0) {
					// A click on the logo forwards URL_SOTW straight to the outer listener,
					// bypassing this view's notifySelected.
					forwardLinkListener.notifySelected(MessageConstants.URL_SOTW);
				}
			});
			
			
			//Hint that SOTW doesn't automatically update
			if (!ClientConfiguration.load().isSowUpdateCheck()) {
				
				
				// The logo spans two grid rows, so the warning row and the comparison row both sit
				// to its right.
				logoData.verticalSpan=2;
				
				Composite sowWarningComposite = new Composite(sowOuterComposite,  SWT.NONE);
				GridLayout layout = new GridLayout(2, false);
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				layout.verticalSpacing = 0;
				layout.horizontalSpacing = 0;
				
			
				sowWarningComposite.setLayout(layout);
				
	
				StyledText autoUpdateLink = new StyledText(sowWarningComposite, SWT.READ_ONLY);
				String text = MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_NO_AUTOMATIC_UPDATE_WARNING;
				autoUpdateLink.setText(text);
				StyleRange range = new StyleRange();
				range.start=0;
				range.length=text.length();
				range.fontStyle=SWT.BOLD;
				range.foreground=ColorManager.getInstance().getSwtColor(AutoAnalysisImpactAnalysis.colorError);
				autoUpdateLink.setStyleRange(range);
				
				
				// The link opens the preferences dialog, where the SOW update check can be
				// changed.
				Link configLink = new Link(sowWarningComposite,  SWT.NONE);
				configLink.setText(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_NO_AUTOMATIC_UPDATE_WARNING_LINK);
				configLink.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						PreferencesDialog dlg = new PreferencesDialog(ClientUtils.getClientShell());
						dlg.open();
					}
				});
			}
			
			Composite sowCompareComposite = new Composite(sowOuterComposite,  SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginTop = 0;
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			layout.verticalSpacing = 0;
			layout.horizontalSpacing = 0;
			
			sowCompareComposite.setLayout(layout);
			sowCompareComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
			Link sowLink = new Link(sowCompareComposite, SWT.NONE);
			
			// The merged text contains URL_SOTW, which comes back as e.text when the link is
			// selected.
			String text = TextUtils.merge(MessageConstants.AUTOANALYSYS_SUMMARYTAB_SOW_COMPARETEXT, new Object[]{MessageConstants.URL_SOTW});
			sowLink.setText(text);
			sowLink.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The selected link target is passed on through notifySelected, which drops it
					// if no listener was given.
					finalSummary.notifySelected(e.text);
				}
			});
			selectSOWCategory = new Combo(sowCompareComposite, SWT.DROP_DOWN | SWT.V_SCROLL);
			updateSowCategoryCombo();
			selectSOWCategory.addSelectionListener(this);
		}
		
		if (sowControl==null) {
			Composite sowComposite = new Group(overallBanner.getControlComposite(), SWT.NONE);

			GridData data= new GridData(GridData.FILL_BOTH);
			// The chart sits in a Group inside the banner and shares the GridData object that is
			// configured below.
			sowControl = new AutoAnalysisSpeedOfTheWebControl(sowComposite, 4, new Point(0, 0), data, AutoAnalysisSpeedOfTheWebControl.DisplayMode.Summary);

			// The layout data is filled in after construction because the chart's height is only
			// known once it exists.
			data.heightHint = sowControl.calculateHeight();
			data.minimumHeight = sowControl.calculateHeight();
			data.grabExcessVerticalSpace=true;
			data.verticalSpan = 10;
		    sowComposite.setLayoutData(data);
		    sowComposite.setLayout(new FillLayout());
		    
		    String category = selectSOWCategory.getText();
	        // An empty combo text skips the chart update, so the chart stays empty until a
	        // category is chosen.
	        if (category!=null && category.length()>0) {
	        	sowControl.setData(SowDataHandler.getSOWValuesByCategory(category), autoImpact);
	        }
		}
		else {
			String category = selectSOWCategory.getText();
	        if (category!=null && category.length()>0) {
	        	sowControl.setData(SowDataHandler.getSOWValuesByCategory(category), autoImpact);
	        }
			
		}
	}

	/**
	 * Rebuilds the combo from scratch: the refresh entry always comes first, followed by each
	 * category known to SowDataHandler. Calling it twice does not duplicate items.
	 */
	private void updateSowCategoryCombo() {
		
		selectSOWCategory.removeAll();
		List<String> categories = SowDataHandler.getSOWCategories();
		selectSOWCategory.add(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_REFRESH_DATA);
		for (String category: categories) {
			selectSOWCategory.add(category);
		}
		// The drop-down combo shows this text as the default category, whether or not it is in the
		// list.
		selectSOWCategory.setText("Best Practices");
	}

	@Override
	public void notifySelected(String link) {
		// Without a forward listener, clicks on links are ignored.
		if (forwardLinkListener != null) {
			forwardLinkListener.notifySelected(link);
		}
	}
	
	
	@Override
	public void widgetSelected(SelectionEvent arg0) {
		// Does nothing before the chart exists or while no item is selected.
		if (sowControl!=null && selectSOWCategory.getSelectionIndex()>=0) {
			String category;
			if (selectSOWCategory.getText().equalsIgnoreCase(MessageConstants.AUTOANALYSIS_SUMMARYTAB_SOW_REFRESH_DATA)) {
				//Refresh/Reinit SOW
				SowDataHandler.initSOW(true);
				//SoW has updated --> Refresh Categories
				updateSowCategoryCombo();
				// Rebuilding the list resets the text to "Best Practices", so after a refresh the
				// chart shows that category.
				category = selectSOWCategory.getText();
			}
			else {
	        	// Reads the item at the selected index.
	        	category = selectSOWCategory.getItem(selectSOWCategory.getSelectionIndex()); 
	        }
			// Redraws with the analysis from the last internalSetData call, which may be null.
			sowControl.setData(SowDataHandler.getSOWValuesByCategory(category), currentAutoImpact);

			//Pass the selected category on to the parent view
			autoAnalysisView.updateSOWCategory(category);

		}
	}

	/**
	 * Pressing Enter in the combo does nothing; only a selection changes the chart.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {
	}
}
