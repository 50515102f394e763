/*
 * Builds the dashlet properties dialog on top of the shared customize dialog. It can add
 * auto-refresh controls, Source and Comparison tabs when the dashlet type has a real data
 * provider, one tab per page the viewer supplies, and Dashboard Links and Report tabs depending on
 * what the type supports. Each tab's hint and title go into two maps keyed by tab text, which the
 * base class reads back through getPageHintText and getPageTitle. The source selectors write each
 * choice straight into the configuration being edited. Their inheritance checkboxes switch between
 * the dashboard's settings and dashlet-specific ones, and after the dashboard dialog is confirmed
 * they refresh the other tab's selector.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.ConfigurationInheritanceComponent;
import com.dynatrace.diagnostics.client.dashboard.ConfigurationInheritanceComponent.ConfigurationInheritanceListener;
import com.dynatrace.diagnostics.client.dashboard.configuration.SourceReferenceSelectionComponent.SourceSelectionListener;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.FilterSummaryComponent;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.PortletCompareFilterSummaryComponent;
import com.dynatrace.diagnostics.client.dashboard.configuration.filter.PortletFilterSummaryComponent;
import com.dynatrace.diagnostics.client.dialog.DashletSelectionDialog;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.NullDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.PurePathFilterCriterion.PurePathFilterMode;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig.DisplayMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * C is the edited dashlet configuration type and D the data provider type the viewer works with;
 * both are only passed through to the viewer.
 */
public class PortletCustomizeDialog<C extends PortletConfig<?>, D extends DataProviderInterface>
		extends AbstractDashboardPartCustomizeDialog<C> {

	/**
	 * Supplies the extra customize pages with their hint texts and titles, and the selected path
	 * identifiers handed to both filter panels.
	 */
	private AbstractPortletViewer<C, D> viewer;

	/**
	 * Stays null unless the configuration has auto refresh enabled, which is why
	 * activateSpecificAutoRefreshPanel checks it before use.
	 */
	private AutoRefreshConfigComponent autoRefreshPanel;

	/**
	 * Created only together with the auto-refresh panel; activateSpecificAutoRefreshPanel uses it
	 * without a null check, so that method may run only after createEnableSpecificSettingsPanel.
	 */
	private ConfigurationInheritanceComponent configurationInheritanceComponent;

	/**
	 * Remains null when the dashlet type uses NullDataProvider; the comparison listener reaches it
	 * only after a non-null check on dataSourceInheritanceComponent.
	 */
	private SourceReferenceSelectionComponent dataSourceSelector;

	private ConfigurationInheritanceComponent dataSourceInheritanceComponent;

	/**
	 * Remains null when the type is not comparable or the license check fails, so the data source
	 * listener checks compareSourceInheritanceComponent first.
	 */
	private SourceReferenceSelectionComponent compareSourceSelector;

	private ConfigurationInheritanceComponent compareSourceInheritanceComponent;

	/**
	 * Keyed by tab text; a later put under the same name replaces the earlier hint.
	 */
	private Map<String, String> hintTextMap = new HashMap<String, String>();

	private Map<String, String> pageTitleMap = new HashMap<String, String>();

	/**
	 * Opens with no preselected setting.
	 */
	public PortletCustomizeDialog(AbstractPortletViewer<C, D> viewer, C configuration, Shell parentShell) {
		this(viewer, configuration, parentShell, null);
	}

	public PortletCustomizeDialog(AbstractPortletViewer<C, D> viewer, C configuration, Shell parentShell,
			String preselectedSetting) {
		// Always uses Customize mode; preselectedSetting is forwarded unchanged, null included.
		super(configuration, parentShell, true, DashboardPartCustomizeMode.Customize, preselectedSetting);
		this.viewer = viewer;
	}

	/**
	 * Auto-refresh controls go into parent, while every tab is added to getFolder(), so tabs
	 * appear in creation order: Source, Comparison, viewer pages, Dashboard Links, Report.
	 */
	@Override
	protected void createCustomizeControls(Composite parent, C config) {
		boolean showAutoRefreshPanel = false;
		// The assignment inside the condition stores the flag and tests it;
		// activateSpecificAutoRefreshPanel then syncs the checkbox and the panel's enabled state
		// with the stored choice.
		if (showAutoRefreshPanel = config.isAutoRefreshEnabled()) {
			createEnableSpecificSettingsPanel(parent, config);
			createAutoRefreshPanel(parent, config);
			activateSpecificAutoRefreshPanel(config.getUseSpecificAutoRefreshConfig());
		}

		// Compared by class name, so a type whose provider is NullDataProvider gets neither a
		// Source nor a Comparison tab.
		if (!config.getType().getDataProviderClassName().equals(NullDataProvider.class.getName())) {
			createDataSourcePanel(parent, config);
			
			if (config.getType().isComparable()) {
				createComparisonPanel(parent, config);
			}
		}

		String[] pageNames = viewer.getCustomizePageNames();

		for (String pageName : pageNames) {
			Control content = viewer.createCustomizeControls(pageName, getFolder(), config,
					getContextHelpAreaComponent());
			// A null control means the viewer offers nothing for that page, so it gets no tab and
			// no map entries, and both getters then return an empty string for it.
			if (content != null) {
				TabItem item = new TabItem(getFolder(), SWT.NONE);
				item.setText(pageName);
				item.setControl(content);
				String customizePageHintText = viewer.getCustomizePageHintText(pageName);
				String pageTitle = viewer.getCustomizePageTitle(pageName);
				
				hintTextMap.put(pageName, customizePageHintText);
				pageTitleMap.put(pageName, pageTitle);
			}
		}

		// Types with at least one supported filter criterion also get the Dashboard Links tab.
		boolean supportsFilters = !config.getType().getSupportedFilterCriterionTypes().isEmpty();
		
		if (supportsFilters) {
			createDashboardLinkTab(getFolder());
		}

		if (config.getType().supportsReporting()) {
			createDashletReportTab(getFolder());
		}
	}

	@Override
	protected void okPressed() {
		// Looks in the edited configuration's main filter; the prompt below is shown only if that
		// filter holds an active PurePath criterion and the data source was changed.
		PurePathFilterCriterion purePathFilterCriterion = ((PortletConfig<?>)customConfig).getFilterConfig().getCriterion(PurePathFilterCriterion.class);
		if (	purePathFilterCriterion != null &&
				purePathFilterCriterion.isActive() &&
				hasDataSourceChanged()) {
			int result = DialogCenter.openConfirmCancelDialog("Remove Filter", "This dashlet contains a PurePath filter referencing data source specific information. After changing the data source "
					+ "this filter will never match. Do you want to remove this filter?");
			// YES switches the criterion to mode all and falls through to NO, which goes on to
			// close; CANCEL returns before super.okPressed so the dialog stays open. Any other
			// result also closes.
			switch (result) {
				case SWT.YES:
					purePathFilterCriterion.setMode(PurePathFilterMode.all);
					// Fall through
				case SWT.NO:
					break;
				case SWT.CANCEL:
					return;
			}
		}
		
		super.okPressed();
	}

	/**
	 * Returns an empty string rather than null for pages with no stored hint.
	 */
	@Override
	protected String getPageHintText(String pageName) {
		String hintText = hintTextMap.get(pageName);
		if (hintText == null) {
			return "";
		}
		return hintText;
	}
	
	@Override
	protected String getPageTitle(String pageName) {
		String pageTitle = pageTitleMap.get(pageName);
		if (pageTitle == null) {
			return "";
		}
		return pageTitle;
	}
	
	@Override
	protected String getGeneralPageTitle() {
		return "Edit Dashlet properties";
	}
	
	@Override
	protected String getGeneralHintText() {
		return "Use dashlet names and descriptions to document analysis results. Meaningful names also help to distinguish between dashlets of the same type.";
	}

	/**
	 * Adds the Dashboard Links tab and stores its hint and title under the same text as the tab
	 * label.
	 */
	private void createDashboardLinkTab(TabFolder folder) {
		TabItem item = new TabItem(getFolder(), SWT.NONE);
		item.setText("Dashboard Links");
		item.setControl(new DashboardLinkComponent(folder, (PortletConfig<?>) customConfig).getControl());
		
		hintTextMap.put("Dashboard Links", "Dashboard links allow to define navigation paths from single dashlets to specialized dashboards. Dashboard links are also used as additional Drill-Down targets.");
		pageTitleMap.put("Dashboard Links", "Define explicit links to selected Dashboards");
	}

	/**
	 * Adds the Report tab, whose control edits the report settings of the edited configuration,
	 * and stores its hint and title under "Report".
	 */
	private void createDashletReportTab(TabFolder folder) {
		TabItem item = new TabItem(getFolder(), SWT.NONE);
		item.setText("Report");

		DashletReportCustomizeControl control = new DashletReportCustomizeControl(folder, 0, this, null);
		control.setConfig((PortletConfig<?>) customConfig);

		item.setControl(control);
		
		hintTextMap.put("Report", "Adapt the report settings for single dashlets to reduce the complexity of your reports.");
		pageTitleMap.put("Report", "Define Dashlet-specific report settings");
	}

	/**
	 * Builds the Source tab: an inheritance checkbox, a source selector and, if supported, a
	 * filter summary; the panel lives in the tab folder.
	 */
	private void createDataSourcePanel(Composite parent, C config) {
		Composite dataSourcePanel = new Composite(getFolder(), SWT.NONE);
		dataSourcePanel.setLayout(new GridLayout(1, true));

		GridData panelLayoutData = new GridData(GridData.FILL, GridData.FILL, false, false);
		dataSourcePanel.setLayoutData(panelLayoutData);
		
		dataSourceInheritanceComponent = new ConfigurationInheritanceComponent(dataSourcePanel,
				"Enable dashlet specific source", "Edit dashboard source...");
		// A ticked checkbox means a dashlet-specific source, the inverse of
		// getUseDashboardSourceReference.
		dataSourceInheritanceComponent.setSelection(!config.getUseDashboardSourceReference());
		
		DashboardInterface activeDashboard = Client.getDashboardManager().getActiveDashboard();
		DashboardLocation location = activeDashboard.getLocation();
		// One dashboard dialog on the active dashboard's configuration is built here and reopened
		// on each request to edit the dashboard source.
		final DashboardCustomizeDialog dialog = new DashboardCustomizeDialog(activeDashboard.getConfig(), location, getShell(), DashboardPartCustomizeMode.Customize);
		
		// This listener uses dataSourceSelector, which is assigned further down; that works
		// because its callbacks run only on user events after this method has returned.
		dataSourceInheritanceComponent.addListener(new ConfigurationInheritanceListener() {
			
			@Override
			public void selectionChanged(boolean useSpecificConfig) {
				updateComponent(useSpecificConfig, false);
			}
			
			@Override
			public void showInheritedConfig() {
				int result = dialog.open();
				if (result == IDialogConstants.OK_ID) {
					updateComponent(false, true);
				}
			}

			// Copies the dashboard's source and session into the dashlet in both directions, so
			// switching to specific starts from the dashboard's values. The session is dropped
			// when switching to specific while the selector shows an unknown session. The selector
			// is then refreshed and enabled only for specific settings.
			public void updateComponent(boolean useSpecificConfig, boolean updateAllSources) {
				AbstractSourceReference sourceReference = config.getDashboardConfig().getSourceReference();
				SessionReference sessionReference      = config.getDashboardConfig().getSessionReference();
				if (useSpecificConfig && dataSourceSelector.isUnknownSessionSelected()) {
					sessionReference = null;
				}		

				config.setUseDashboardDataSource(!useSpecificConfig);
				config.setDataSource(sourceReference, sessionReference);
				
				dataSourceSelector.setSelection(sourceReference, sessionReference, true);
				dataSourceSelector.setEnabled(useSpecificConfig);
				
				// Runs only after the dashboard dialog is confirmed and only if a Comparison tab
				// exists; a compare selector that inherits is refreshed from the dashboard too.
				if (updateAllSources && compareSourceInheritanceComponent != null) {
					if (!compareSourceInheritanceComponent.getUseSpecificSettings()) {
						// For example, with the checkbox off and no comparison data on the
						// dashlet, the compare selector is cleared instead of showing empty
						// references.
						if (useSpecificConfig || config.hasComparisonData()) {
							sourceReference = config.getDashboardConfig().getCompareSourceReference();
							sessionReference = config.getDashboardConfig().getCompareSessionReference();
							
							compareSourceSelector.setSelection(sourceReference, sessionReference, true);
						} else {
							compareSourceSelector.clear();
						}
					}
				}
			}
		});
		
		dataSourceSelector = new SourceReferenceSelectionComponent(dataSourcePanel,
				config.requiresSessionReference(), config.getType().supportsServerSessions(), true);
		GridData sourceRefLayoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		sourceRefLayoutData.verticalIndent = 0;
		dataSourceSelector.getControl().setLayoutData(sourceRefLayoutData);
		// Lets the shared message handler manager report problems with the selected source.
		dataSourceSelector.addMessageHandler(messageHandlerManager.createMessageHandlerForSource(dataSourceSelector));
		
		// Starts from the configuration's current source and session, whether inherited or
		// specific.
		dataSourceSelector.setSelection(config.getSourceReference(), config.getSessionReference());		
		// Each pick is written to the edited configuration at once; there is no separate apply
		// step in this class.
		dataSourceSelector.addListener(new SourceSelectionListener() {

			@Override
			public void sourceSelected(AbstractSourceReference reference, boolean isUnknownSource) {
				config.setSourceReference(reference);
			}

			@Override
			public void sessionSelected(SessionReference reference, boolean isUnknownSession) {
				config.setSessionReference(reference);
			}
		});
		
		// Read-only while the dashlet inherits the dashboard source.
		dataSourceSelector.setEnabled(!config.getUseDashboardSourceReference());

		
		// The normal filter summary is added only when the type supports filter criteria.
		if (!config.getType().getSupportedFilterCriterionTypes().isEmpty()) {
			createFilterPanel(dataSourcePanel, config, false);
		}		

		TabItem item = new TabItem(getFolder(), SWT.NONE);
		item.setText("Source");
		item.setControl(dataSourcePanel);
		item.setImage(ImageManager.instance().getImage("datasource.gif"));
		
		hintTextMap.put("Source", "Reusing the dashboard's source and filter settings provides an easy way to change"
				+ "settings for multiple dashlets. Dashlet-specific settings allow to define dashboards over multiple data sources.");
		pageTitleMap.put("Source", "Select a data source");
	}

	/**
	 * Builds the Comparison tab; without licensed diffing it returns early, leaving the comparison
	 * fields null and adding no tab.
	 */
	private void createComparisonPanel(Composite parent, C config) {
		if (!isDiffingSupportedByLicense(config)) {
			return;
		}

		// An alias with a wildcard type that the anonymous listeners below can capture.
		final PortletConfig<?> portletConfig = config;
		
		Composite compareSourcePanel = new Composite(getFolder(), SWT.NONE);
		compareSourcePanel.setLayout(new GridLayout(1, true));

		GridData panelLayoutData = new GridData(GridData.FILL, GridData.FILL, false, false);
		compareSourcePanel.setLayoutData(panelLayoutData);

		// Within this method this boolean shadows the inherited customConfig field; true means the
		// dashlet keeps its own compare source.
		boolean customConfig = !portletConfig.getUseDashboardCompareDataSource();
		
		compareSourceInheritanceComponent = new ConfigurationInheritanceComponent(compareSourcePanel,
				"Enable dashlet specific compare source", "Edit dashboard compare source...");
		compareSourceInheritanceComponent.setSelection(customConfig);
		
		DashboardInterface activeDashboard = Client.getDashboardManager().getActiveDashboard();
		DashboardLocation location = activeDashboard.getLocation();
		final DashboardCustomizeDialog dialog = new DashboardCustomizeDialog(activeDashboard.getConfig(), location, getShell(), DashboardPartCustomizeMode.Customize);

		compareSourceSelector = new SourceReferenceSelectionComponentForCompare(compareSourcePanel, 
				config.getType().requiresSessionReference(), config.getType().supportsServerSessions(), true);
		GridData sourceRefLayoutData = new GridData(GridData.FILL, GridData.FILL, true, false);
		sourceRefLayoutData.verticalIndent = 0;
		compareSourceSelector.getControl().setLayoutData(sourceRefLayoutData);
		compareSourceSelector.addMessageHandler(messageHandlerManager.createMessageHandlerForSource(compareSourceSelector));
		
		compareSourceSelector.setEnabled(customConfig);	
		// With no comparison data the selector is cleared rather than showing empty references.
		if (!config.hasComparisonData()) {
			compareSourceSelector.clear();
		} else {
			compareSourceSelector.setSelection(portletConfig.getCompareSourceReference(), portletConfig.getCompareSessionReference());		
		}	
		compareSourceSelector.addListener(new SourceSelectionListener() {

			@Override
			public void sourceSelected(AbstractSourceReference reference, boolean isUnknownSource) {
				portletConfig.setCompareSourceReference(reference);
			}

			@Override
			public void sessionSelected(SessionReference reference, boolean isUnknownSession) {
				portletConfig.setCompareSessionReference(reference);
			}
		});
				
		// Final so the inheritance listener can use it; null when the type has no filter criteria,
		// which the listener checks.
		final FilterSummaryComponent filterSummary;
		if (!config.getType().getSupportedFilterCriterionTypes().isEmpty()) {
			filterSummary = createFilterPanel(compareSourcePanel, config, true);
			// The compare filter is editable only while the dashlet has comparison data.
			filterSummary.setEnabled(config.hasComparisonData());
		} else {
			filterSummary = null;
		}	
		
		// The spacer takes the spare height, pushing the copy button to the bottom right.
		Composite placeHolder = UiUtils.createCompositeSpace(compareSourcePanel);
		placeHolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		final Button copySource = new Button(compareSourcePanel, SWT.NONE);
		copySource.setText("Copy from ...");
		copySource.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		// Copying only makes sense for a dashlet-specific compare source, so the button follows
		// the checkbox.
		copySource.setEnabled(customConfig);
		copySource.addFocusListener(getContextHelpAreaComponent().getInstanceOfContextHelpListener("Copy the data source and filter configuration from an open dashlet."));
		
		// Analytics dashlets also switch display mode when the compare setting changes.
		final boolean isAnalyticsConfig = portletConfig instanceof AnalyticsPortletConfig;
		
		compareSourceInheritanceComponent.addListener(new ConfigurationInheritanceListener() {
			
			@Override
			public void selectionChanged(boolean useSpecificConfig) {
				// updateComponent runs first, so hasComparisonData below already reflects the
				// compare source just taken over: Difference when comparison data exists, Base
				// otherwise.
				updateComponent(useSpecificConfig, false);
				
				if (isAnalyticsConfig) {
					if (config.hasComparisonData()) {
						((AnalyticsPortletConfig) portletConfig)
								.setDisplayMode(DisplayMode.Difference);
					} else {
						((AnalyticsPortletConfig) portletConfig)
								.setDisplayMode(DisplayMode.Base);
					}
				}
			}
			
			@Override
			public void showInheritedConfig() {
				int result = dialog.open();
				if (result == IDialogConstants.OK_ID) {
					updateComponent(false, true);
				}
			}
			
			// Like the source version, but for the compare source. The configuration is set before
			// any fallback, so a missing dashboard compare source is stored as null, while the
			// selector shows the dashlet's own source instead. For example, turning the checkbox
			// on with no dashboard compare source shows the main source in the selector.
			public void updateComponent(boolean useSpecificConfig, boolean updateAllSources) {
				AbstractSourceReference sourceReference = portletConfig.getDashboardConfig().getCompareSourceReference();
				SessionReference sessionReference = portletConfig.getDashboardConfig().getCompareSessionReference();
				if (useSpecificConfig && compareSourceSelector.isUnknownSessionSelected()) {
					sessionReference = null;
				}		

				portletConfig.setUseDashboardCompareDataSource(!useSpecificConfig);
				portletConfig.setCompareDataSource(sourceReference, sessionReference);
				
				compareSourceSelector.setEnabled(useSpecificConfig);
				// Cleared only when inheriting and no comparison data exists; otherwise the
				// selector shows the resolved values.
				if (!useSpecificConfig && !portletConfig.hasComparisonData()) {
					compareSourceSelector.clear();
				} else {
					if (sourceReference == null) {
						sourceReference = portletConfig.getSourceReference();
					}
					compareSourceSelector.setSelection(sourceReference, sessionReference, true);
				}
				
				// After the dashboard dialog is confirmed, an inheriting Source tab is refreshed
				// from the dashboard as well.
				if (updateAllSources && dataSourceInheritanceComponent != null) {
					if (!dataSourceInheritanceComponent.getUseSpecificSettings()) {
						sourceReference = portletConfig.getDashboardConfig().getSourceReference();
						sessionReference = portletConfig.getDashboardConfig().getSessionReference();
						
						dataSourceSelector.setSelection(sourceReference, sessionReference, true);
					}
				}
				
				// The copy button follows the checkbox; the filter summary stays enabled if either
				// comparison data exists or settings are specific.
				copySource.setEnabled(useSpecificConfig);
				if (filterSummary != null) {
					filterSummary.setEnabled(config.hasComparisonData() || useSpecificConfig);
				}
			}
		});		
		
		copySource.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both kinds of selection run the same copy action.
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// The top-right corner of the button in display coordinates, where the dashlet
				// picker is placed.
				Point p = copySource.toDisplay(copySource.getSize().x, 0);
				// Works on a new list so the removals below leave the dashboard's own list
				// untouched.
				ArrayList<PortletConfig<?>> configs = new ArrayList<PortletConfig<?>>(config.getDashboardConfig().getPortletConfigs());
				
				// Keep only dashlets of the same type that have a session
				Iterator<PortletConfig<?>> it = configs.iterator();
				while (it.hasNext()) {
					PortletConfig<?> current = it.next();
					// Keeps only dashlets whose type id matches this one and that have a session
					// reference.
					if (!current.getType().getId().equals(config.getType().getId()) 
							|| current.getSessionReference() == null) {
						it.remove();
					}
				}
				
				// Move the current dashlet to the top
				if (configs.remove(config)) {
					configs.add(0, config);					
				}
				
				// The current dashlet is passed to the picker as its inactive entry.
				Collection<PortletConfig<?>> inactive = Arrays.asList(config);
				DashletSelectionDialog dialog = new DashletSelectionDialog(parent.getShell(), p.x, p.y, configs, inactive);
				dialog.open();
				PortletConfig<?> target = dialog.getSelectedDashlet();
				// The choice is read before dispose and used after it.
				dialog.dispose();
				
				// A null target means the picker closed with no choice, and nothing changes.
				if (target != null) { /* A selection has been made */
					compareSourceSelector.setSelection(target.getSourceReference(), target.getSessionReference());
					config.setCompareDataSource(target.getSourceReference(), target.getSessionReference());
					
					PortletFilterConfig filter = config.getCompareFilterConfig();
					
					Collection<AbstractFilterCriterion> allCriteria = filter.getAllCriteria();
					// Each existing compare criterion is first marked as not inherited, so the
					// criteria applied from the target become dashlet-specific.
					for (AbstractFilterCriterion filterCriteria : allCriteria) {
						filter.setInheritedCriterion(filterCriteria.getClass(), false);
					}
					
					filter.applyCritera(target.getFilterConfig());
				}
			}
		});
		
		TabItem item = new TabItem(getFolder(), SWT.NONE);
		item.setText("Comparison");
		item.setControl(compareSourcePanel);		
		item.setImage(ImageManager.instance().getImage("diff.gif"));
		
		hintTextMap.put("Comparison", "For a dashlet with an explicit comparison data source the comparison mode can be changed in the dashlet's context menu.");
		pageTitleMap.put("Comparison", "Select a comparison data source");
	}

	/**
	 * Chooses the compare or the normal filter summary; both get the viewer's selected path
	 * identifiers and a control that fills horizontally.
	 */
	private FilterSummaryComponent createFilterPanel(Composite parent, C config, boolean configureCompareFilter) {
		FilterSummaryComponent filterPanel ;

		if (configureCompareFilter) {
			filterPanel = new PortletCompareFilterSummaryComponent(config,
					viewer.getSelectedPathIdentifiers());
		} else {
			filterPanel = new PortletFilterSummaryComponent(config,
					viewer.getSelectedPathIdentifiers());
		}
		
		Control filterControl = filterPanel.createControl(parent);
		GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		filterControl.setLayoutData(layoutData);

		return filterPanel;
	}

	/**
	 * The checkbox stores the choice in the configuration and re-syncs the panel from the stored
	 * value. The settings action opens a fresh dialog on the configuration's own dashboard config
	 * each time and ignores the result.
	 */
	private void createEnableSpecificSettingsPanel(Composite main, final C config) {
		configurationInheritanceComponent = new ConfigurationInheritanceComponent(main,
				"Enable Dashlet specific refresh", "Open Dashboard settings...");

		configurationInheritanceComponent.addListener(new ConfigurationInheritanceListener() {

			@Override
			public void selectionChanged(boolean useSpecificConfig) {
				config.setUseSpecificAutoRefreshConfig(useSpecificConfig);
				activateSpecificAutoRefreshPanel(config.getUseSpecificAutoRefreshConfig());
			}

			@Override
			public void showInheritedConfig() {
				DashboardLocation location = Client.getDashboardManager().getActiveDashboard().getLocation();				
				DashboardCustomizeDialog dialog = new DashboardCustomizeDialog(config.getDashboardConfig(), location,
						main.getShell(), DashboardPartCustomizeMode.Customize);
				dialog.open();
			}
		});
	}

	/**
	 * The panel starts disabled; activateSpecificAutoRefreshPanel enables it when dashlet-specific
	 * refresh is chosen.
	 */
	private void createAutoRefreshPanel(Composite main, C config) {
		autoRefreshPanel = new AutoRefreshConfigComponent(config.getAutoRefreshConfig());
		Control autoRefreshControl = autoRefreshPanel.createControl(main);
		autoRefreshPanel.setEnabled(false);

		GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		// Spans two columns of the parent's grid layout.
		layoutData.horizontalSpan = 2;
		autoRefreshControl.setLayoutData(layoutData);
	}

	/**
	 * Keeps the checkbox and the panel's enabled state in step with one value.
	 */
	private void activateSpecificAutoRefreshPanel(boolean useSpecificSettings) {
		configurationInheritanceComponent.setSelection(useSpecificSettings);

		if (autoRefreshPanel != null) {
			autoRefreshPanel.setEnabled(useSpecificSettings);
		}
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/appheader.gif");
	}

	@Override
	protected String getTitleText() {
		return "Dashlet Properties";
	}

	/**
	 * Uses the dashlet name unless it is null, empty or equal to the type name, then falls back to
	 * the type name plus "Dashlet". For example, a type named Chart gives "Chart Dashlet" for the
	 * names "" and "Chart", while "CPU load" is shown as it stands.
	 */
	@Override
	protected String getHeaderText() {
		String name = ((PortletConfig) config).getName();
		String typeName = ((PortletConfig<?>) config).getType().getName();
		
		if ((name == null) || (name.length() == 0) || typeName.equals(name)) {
			return typeName + ' ' + "Dashlet";
		}
		return name;
	}
}
