/*
 * Builds the context menu and customization pages for a chart portlet that plots API measures, on
 * top of ChartViewer. Menu actions write the user's choice (timeframe, resolution, aggregation,
 * measure type, fetching dynamic measures) into the data provider's model configuration. Each
 * action then runs one of two shared runnables: one only refreshes the provider, the other clears
 * its cache first. When the data model changes, the y-axis title is rebuilt from the current
 * measure type and chart type before the base class handles the change. Customization drops some
 * chart types and pages, and paste and delete are turned off.
 */
package com.dynatrace.diagnostics.portlets.chart.apichart;

import com.dynatrace.diagnostics.portlets.chart.ChartPortletConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartViewer;
import com.dynatrace.diagnostics.portlets.chart.action.ChartMenus;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.customization.ChartTypeSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.part.ChartSelectionAware;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.SecurityUtils;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.APIMeasureType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Composite;

public class ApiChartViewer extends ChartViewer {

	public ApiChartViewer(PortletInterface portlet, ViewerControllerInterface viewerControllerInterface) {
		super(portlet, viewerControllerInterface);
	}

	/**
	 * Refreshes without clearing the cache; only the fetch-dynamic-measures toggle uses it.
	 */
	private final Runnable updateChartRunner = new Runnable() {

		public void run() {
			getDataProvider().refresh();
		}
	};

	/**
	 * Clears the provider's cache before refreshing, so data fetched under the old timeframe,
	 * resolution, aggregation, measure or chart type is not shown again; those menus all share
	 * this runnable.
	 */
	private final Runnable updateChartAndClearCacheRunner = new Runnable() {

		public void run() {
			getDataProvider().getCache().clear();
			getDataProvider().refresh();
		}
	};

	/**
	 * All submenus are built first and then added to the manager in a fixed order: details,
	 * drill-down, the fetch toggle, chart type/timeframe/resolution/aggregation/measure, display
	 * options and view modes. Edit Measure comes last and appears only for a single selected
	 * series.
	 */
	@Override
	protected void createInternalMenu(final IMenuManager manager,
	                                  boolean table, boolean allowCopyPasteDelete, boolean allowSelectionMenu) {
		final ChartConfiguration chartConfig = (getDataProvider()
				.getDataModelConfig()).getChartConfiguration();
		final ChartType chartType = chartConfig.getChartType();

		final MenuManager timeframesMenu = ChartMenus.createTimeframesMenu(updateChartAndClearCacheRunner, getDataProvider());
		final IMenuManager displayOptionMenu = this.chartDisplayModeManager.createContextMenu();
		final MenuManager resolutionsMenu = ChartMenus.createResolutionsMenu(updateChartAndClearCacheRunner, chartConfig, getDataProvider());
		final MenuManager aggregationMenu = createAggregationMenu(updateChartAndClearCacheRunner);
		final MenuManager measureTypeMenu = createMeasureTypeMenu(getApiChartPortletDataProvider(), updateChartAndClearCacheRunner);

		SelectionAware selectionAware = getDataProvider().getSelectionAware();
        // With nothing selected, a fresh selection holding every configured source, in position
        // order, stands in. The drill-down menu and the later single-selection check then act on
        // all series; for example, a chart with exactly one source still gets Edit Measure.
        if (!selectionAware.hasSelection()) {
            List<ChartSourceConfiguration> chartSourceConfigurations = chartConfig.getChartSourceConfigurations().getOrderedByPosition();
            selectionAware = new ChartSelectionAware();
            for (ChartSourceConfiguration chartSourceConfiguration : chartSourceConfigurations) {
                selectionAware.select(chartSourceConfiguration.getUuid());
            }
        }
		final SessionReference sessionReference = getPortletConfig().getSessionReference();
		final MenuManager drillDownMenu = ChartMenus.createInternalDrillDownMenu(sessionReference, selectionAware, getPortlet());

        // The chart-type customization page removes these same three types, keeping the menu and
        // that page in step.
        List<ChartType> exclude = Arrays.asList(ChartTypes.TRAFFIC_LIGHT_CHART, ChartTypes.METER_CHART, ChartTypes.CLUSTERED_BAR_CHART);
		final MenuManager chartMenu = ChartMenus.createChartMenu(chartConfig, updateChartAndClearCacheRunner, exclude);

		// For a check-box action, JFace toggles the checked state before calling run, so isChecked
		// already holds the new value. The flag is stored before the refresh so the refresh uses
		// it.
		AbstractAction fetchDynamicAction = new AbstractAction("Fetch Dynamic Measures", IAction.AS_CHECK_BOX) {
			public void run() {
				boolean enable = isChecked();
				getApiChartPortletDataProvider().getApiDataModelConfig().setFetchDynamicMeasures(enable);
				updateChartRunner.run();
			}
		};
		fetchDynamicAction.setImage("agents.gif");
		// The initial check state mirrors the stored config each time the menu is rebuilt.
		fetchDynamicAction.setChecked(getApiChartPortletDataProvider().getApiDataModelConfig().isFetchDynamicMeasures());


		manager.add(getDetailsAction());
		manager.add(new Separator());
		manager.add(drillDownMenu);

        manager.add(new Separator());
		manager.add(fetchDynamicAction);

		manager.add(new Separator());
		manager.add(chartMenu);
		manager.add(timeframesMenu);

		manager.add(resolutionsMenu);
		if(!ChartTypes.PERCENTILE_CHART.equals(chartType)){ // percentile charts get no aggregation menu
			manager.add(aggregationMenu);
		}
		manager.add(measureTypeMenu);

		manager.add(new Separator());
		manager.add(displayOptionMenu);
		treeController.addViewModesToMenu(manager);
		manager.add(new Separator());

		if (selectionAware.selectionSize() == 1) {
			AbstractAction editMeasureAction = new AbstractAction("Edit Measure...") {
				public void run() {
					getDataProvider().editSelectedMeasure();
				}
			};
			editMeasureAction.setImage("edit.gif");
			// makeSecure wraps the action with the WriteApplicationConfig permission for this
			// portlet's session; the returned wrapper, not the original, is added to the menu.
			editMeasureAction = SecurityUtils.makeSecure(editMeasureAction, getDataProvider(),
					new Permission[]{Permission.WriteApplicationConfig},
					new SessionReference[]{sessionReference});
			manager.add(editMeasureAction);
		}
	}


	/**
	 * Assumes this viewer's data provider is an ApiChartPortletDataProvider; any other provider
	 * makes the cast throw ClassCastException.
	 */
	private ApiChartPortletDataProvider getApiChartPortletDataProvider() {
		return (ApiChartPortletDataProvider) getDataProvider();
	}

	/**
	 * The menu returned holds two check items, execution time and CPU execution time. Each stores
	 * its measure type in the API data model config and then runs updateRunner, and its check
	 * state reflects the type stored when the menu is built.
	 */
	private MenuManager createMeasureTypeMenu(final ApiChartPortletDataProvider dataProvider, final Runnable updateRunner) {
		final MenuManager measureTypeMenu = new MenuManager("Measure");

		Action execTime = new Action(getMeasureTypenName(APIMeasureType.APIExecutionTime), IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				dataProvider.getApiDataModelConfig().setMeasureType(APIMeasureType.APIExecutionTime);
				updateRunner.run();
			}
		};
		// Enum constants are singletons, so comparing with == is enough here.
		execTime.setChecked(APIMeasureType.APIExecutionTime == dataProvider.getApiDataModelConfig().getMeasureType());

		Action execCPUTime = new Action(getMeasureTypenName(APIMeasureType.APICPUExecutionTime), IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				dataProvider.getApiDataModelConfig().setMeasureType(APIMeasureType.APICPUExecutionTime);
				updateRunner.run();
			}
		};
		execCPUTime.setChecked(APIMeasureType.APICPUExecutionTime == dataProvider.getApiDataModelConfig().getMeasureType());

		Action syncTime = new Action(getMeasureTypenName(APIMeasureType.APISyncTime), IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				dataProvider.getApiDataModelConfig().setMeasureType(APIMeasureType.APICPUExecutionTime);
				updateRunner.run();
			}
		};
		syncTime.setChecked(APIMeasureType.APISyncTime == dataProvider.getApiDataModelConfig().getMeasureType());

		Action waitTime = new Action(getMeasureTypenName(APIMeasureType.APIWaitTime), IAction.AS_CHECK_BOX) {
			@Override
			public void run() {
				dataProvider.getApiDataModelConfig().setMeasureType(APIMeasureType.APICPUExecutionTime);
				updateRunner.run();
			}
		};
		waitTime.setChecked(APIMeasureType.APIWaitTime == dataProvider.getApiDataModelConfig().getMeasureType());

		measureTypeMenu.add(execTime);
		measureTypeMenu.add(execCPUTime);
		return measureTypeMenu;
	}


	/**
	 * Reads the current aggregation type once, then adds one check item per default non-percentile
	 * type. A "Percentiles" submenu follows with one item per default percentile type, and an item
	 * is checked when its type equals the current one.
	 */
	private MenuManager createAggregationMenu(final Runnable updateRunner) {
		final MenuManager aggregationMenu = new MenuManager("Aggregation");

		AggregationType aggregationType = ((ApiChartDataModelConfig) getDataProvider()
				.getDataModelConfig()).getAggregationType();

		Collection<AggregationType> nonPercentileTypes = AggregationTypes.getDefaultNonPercentileTypes();
		for (AggregationType nonPercentileType : nonPercentileTypes) {
			ApiChartAggregationTypeAction action = new ApiChartAggregationTypeAction(nonPercentileType, updateRunner);
			// equals is called on the stored type, so the config must hold a non-null aggregation
			// type or menu building throws.
			action.setChecked(aggregationType.equals(nonPercentileType));
			aggregationMenu.add(action);
		}

		final MenuManager percentiles = new MenuManager("Percentiles");
		aggregationMenu.add(percentiles);

		Collection<AggregationType> defaultPercentileTypes = AggregationTypes.getDefaultPercentileTypes();
		for (AggregationType defaultPercentileType : defaultPercentileTypes) {
			ApiChartAggregationTypeAction action = new ApiChartAggregationTypeAction(defaultPercentileType, updateRunner);
			action.setChecked(aggregationType.equals(defaultPercentileType));
			percentiles.add(action);
		}

		return aggregationMenu;
	}

	/**
	 * The y-axis title is written before the base class handles the change. For example,
	 * APIExecutionTime gives "Exec Time in ms", and the same measure on a stacked percentage bar
	 * chart gives "Exec Time Relation".
	 */
	@Override
	protected void dataModelChanged(){
		ApiChartPortletDataProvider dataProvider = (ApiChartPortletDataProvider) getDataProvider();
		ChartConfiguration chartConfig = dataProvider.getDataModelConfig().getChartConfiguration();
		ChartType chartType = chartConfig.getChartType();
		String measureTypeName = getMeasureTypenName(dataProvider.getApiDataModelConfig().getMeasureType());
		if(ChartTypes.STACKED_PCT_BAR_CHART.equals(chartType)) {
			chartConfig.setYAxisTitle(measureTypeName + " " + "Relation");
		} else {
			chartConfig.setYAxisTitle(measureTypeName + " " + "in" + " " + "ms");
		}
		super.dataModelChanged();
	}


	/**
	 * A check-box item for one aggregation type, labelled with the type's name. Running it stores
	 * that type in the model config and then runs the given runnable, which in this viewer also
	 * clears the cache.
	 */
	private final class ApiChartAggregationTypeAction extends Action {

		private AggregationType aggregationType;
		private Runnable updateRunnable;

		public ApiChartAggregationTypeAction(AggregationType aggregationType, Runnable updateRunnable) {
			super(aggregationType.getName(), IAction.AS_CHECK_BOX);
			this.aggregationType = aggregationType;
			this.updateRunnable = updateRunnable;
		}

		@Override
		public void run() {
			((ApiChartDataModelConfig) getDataProvider().getDataModelConfig())
					.setAggregationType(aggregationType);
			updateRunnable.run();
		}
	}

	/**
	 * Gives the label used for menu items and the y-axis title. A value not listed yields an empty
	 * string, giving a title such as " in ms", and a null type makes the switch throw
	 * NullPointerException.
	 */
	private String getMeasureTypenName(APIMeasureType type) {
		switch(type) {
			case APICPUExecutionTime:
				return "Exec CPU Time";
			case APIExecutionTime:
				return "Exec Time";
			case APISyncTime:
				return "SyncTime";
			case APIWaitTime:
				return "WaitTime";
			default:
				return "";
		}
	}

	/**
	 * Only the "Chart Type" page is replaced: its supported types are copied, the three excluded
	 * ones removed and the result handed back to the component before its control is created.
	 * Every other page goes to the base class.
	 */
	@Override
	public Composite createCustomizeControls(final String pageName, final Composite parent,
	                                         final ChartPortletConfig configuration,
	                                         final ContextHelpAreaComponent contextHelp) {
		if ("Chart Type".equals(pageName)) {
			final ChartConfiguration chartConfiguration = configuration.getDataModelConfig()
					.getChartConfiguration();
			final ChartTypeSettingsComponent component = new ChartTypeSettingsComponent(chartConfiguration);
            // The removals work on a new ArrayList, so the collection the component returned is
            // left untouched.
            List<ChartType> supportedChartTypes = new ArrayList<ChartType>(component.getSupportedChartTypes());
            supportedChartTypes.remove(ChartTypes.TRAFFIC_LIGHT_CHART);
            supportedChartTypes.remove(ChartTypes.METER_CHART);
            supportedChartTypes.remove(ChartTypes.CLUSTERED_BAR_CHART);
            component.setSupportedChartTypes(supportedChartTypes);
			return component.createControl(parent);
		}

		return super.createCustomizeControls(pageName, parent, configuration, contextHelp);
	}

    @Override
    public String[] getCustomizePageNames() {
        String[] pageNames = super.getCustomizePageNames();
        List<String> list = new ArrayList<String>(Arrays.asList(pageNames));
        list.remove("Series");
        list.remove("Split Chart");
        return list.toArray(new String[0]);
    }

    @Override
    public boolean isPasteOptionEnabled() {
        // Paste is never offered for this chart.
        return false;
    }
    
	@Override
	public Object getObjectToDelete(DeleteEvent deleteEvent) {
		return null;
	}
}
