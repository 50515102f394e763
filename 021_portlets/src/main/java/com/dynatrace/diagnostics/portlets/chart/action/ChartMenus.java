/*
 * Builds the right-click menus of a chart portlet with JFace: chart type, resolution, timeframe,
 * aggregation, scale, unit and rate, layout, split, color and drill-down. Each builder is given
 * the chart configuration, the data provider or the selection, plus a Runnable trigger. The
 * anonymous actions defined here change that shared configuration and then run the trigger so the
 * caller can react. The named action classes receive the same configuration and trigger. The
 * aggregation, scale and unit menus clear themselves before each showing and are rebuilt by a menu
 * listener, so their items follow the selection at that moment, while the color entries and their
 * swatch images are built once and cached in a static list.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.ChartDataModelConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletConfig;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.swt.ChartImages;
import com.dynatrace.diagnostics.portlets.chart.swt.SWTColorUtils;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.analytics.AnalyticsDescriptorInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.DashboardFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.PortletFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.DiagnoseTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LastValue;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.DashboardDrillDownMenu;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartOrientation;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.LegendPosition;
import com.dynatrace.diagnostics.server.shared.SplitConfig;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Holds only static builders and constants; the MENU_* strings are the visible labels handed to
 * the MenuManager instances created below.
 */
public final class ChartMenus {

	public final static String MENU_DRILL_DOWN_NAME     = "Drill Down";

    public final static String MENU_RATES_NAME          = "Rate";
	public final static String MENU_DISPLAY_NAME        = "Display Mode";
	public final static String MENU_LEGEND_NAME         = "Legend";
	public final static String MENU_CHART_NAME          = "Chart Type";
	public final static String MENU_RESOLUTION_NAME     = "Resolution";
	public final static String MENU_TIMEFRAME_NAME      = "Timeframe";
	public final static String MENU_AGGREGATION_NAME    = "Aggregation";
	public final static String MENU_SCALE_NAME          = "Scale";
	public final static String MENU_UNIT_NAME           = "Unit";
	public final static String MENU_PERCENTILES_NAME    = "Percentiles";
	public final static String MENU_ORIENTATION_NAME    = "Orientation";
    public final static String MENU_LAYOUT_NAME         = "Layout";
    public final static String MENU_COLOR_NAME          = "Color";

    /**
     * Sentinel with no name, color or image, placed in the color list to mark where a Separator
     * goes; ColorMenuEntry does not override equals, so it is recognised by reference.
     */
    private final static ColorMenuEntry COLOR_MENU_SEPARATOR = new ColorMenuEntry();
    /**
     * Filled on the first createColorsMenu call and reused by every later call, so all color menus
     * share the same entries and swatch images for the rest of the class lifetime.
     */
    private static List<ColorMenuEntry> colors;

    /**
     * Holds an entry of the color menu
     *
     */
    private static class ColorMenuEntry {

        private String name;
        private RgbColor color;
        /**
         * 16x16 swatch filled with the entry's color, used as the menu item's icon.
         */
        private Image image;

        /**
         * Leaves name, color and image null; only the separator sentinel is built this way.
         */
        public ColorMenuEntry() {
        }

        public ColorMenuEntry(final String name, final RgbColor color, final Display display) {
            this.name = name;
            this.color = color;
            this.image = createImage(color, display);
        }

        /**
         * Paints a new 16x16 image in one solid color. The temporary SWT Color and the GC are
         * disposed once the fill is done, because only the pixels in the image are kept; the image
         * itself is returned and stays alive.
         */
        private static Image createImage(final RgbColor key, final Display display) {
            Image image = new Image(display, 16, 16);
            GC gc = new GC(image);
            Color color = SWTColorUtils.rgbColorToSwt(key, display);
            gc.setBackground(color);
            gc.fillRectangle(0, 0, 16, 16);
            color.dispose();
            gc.dispose();
            return image;
        }

        public String getName() {
            return name;
        }

        public RgbColor getColor() {
            return color;
        }

        public Image getImage() {
            return image;
        }

    }

    /**
     * Creates the chart type menu
     */
    public static MenuManager createChartMenu(final ChartConfiguration config, final Runnable trigger, final Collection<ChartType> exclude) {
        // Every supported type not in exclude gets one item, so exclude must be a non-null
        // collection (an empty one excludes nothing).
        Collection<ChartType> chartTypes = ChartPortletConfig.getSupportedChartTypes();
        MenuManager types = new MenuManager(MENU_CHART_NAME);
        for (ChartType chartType : chartTypes) {
            if (exclude.contains(chartType)) {
                continue;
            }
            SwitchTypeAction action = new SwitchTypeAction(chartType, config, trigger);
            Image image = ChartImages.getImageForChartType16(chartType);
            // Falls back to the generic error icon when no 16-pixel image exists for the type, so
            // every item still carries an icon.
            if (image == null) {
                image = ImageManager.instance().getImage("error.gif");
            }
            ImageDescriptor imageDescriptor = ImageDescriptor.createFromImage(image);
            action.setImageDescriptor(imageDescriptor);
            action.setText("  " + action.getText());
            types.add(action);
        }
        return types;
    }

    /**
     * Creates the resolution menu
     */
    public static MenuManager createResolutionsMenu(final Runnable trigger, final ChartConfiguration config, final ChartPortletDataProvider dataProvider) {
        // Auto comes first, then a separator, then every known resolution in its listed order; a
        // resolution not allowed for the current timeframe is still shown, as a disabled
        // placeholder.
        MenuManager resolutions = new MenuManager(MENU_RESOLUTION_NAME);

        //auto resolution
        final ChartResolution autoResolution = ChartResolutions.CHART_RESOLUTION_AUTO;

        IAction auto = new SetResolutionAction(autoResolution, config, trigger);
        resolutions.add(auto);
        resolutions.add(new Separator());

        //collect all available resolutions
        final Collection<ChartResolution> all = new ArrayList<ChartResolution>(ChartResolutions.getChartResolutions());
        // The timeframe's duration is taken relative to the current local time, so for a rolling
        // timeframe the allowed set follows its length at the moment the menu is built.
        final Collection<ChartResolution> allowed = ChartResolutions.getAllowedChartResolutions(dataProvider.getTimeframe().getDuration(System.currentTimeMillis()));

        for (ChartResolution chartResolution : all) {
            if (allowed.contains(chartResolution)) {
                IAction action = new SetResolutionAction(chartResolution, config, trigger);
                resolutions.add(action);
            }
            // resolutions not allowed for the timeframe are shown disabled
            else {
                resolutions.add(createDisabledMenu(chartResolution.getName()));
            }
        }
        return resolutions;
    }

    /**
     * Adds items straight into the given manager instead of creating a submenu. The first item is
     * the auto rate; then every rate follows, each enabled only if DisplayRates allows it for the
     * interval length of the resolution that DatasetUtils derives from config and timeframe.
     */
    public static void createRatesMenu(IMenuManager manager, final Runnable trigger, final SelectionAware selectionAware, final ChartConfiguration config,
            final LocationIndependentTimeframe timeframe) {
        // The anonymous subclass replaces the label, so the auto rate always reads "1/Resolution"
        // whatever its own name is.
        manager.add(new SetRateAction(trigger, DisplayRates.AUTO_RATE, selectionAware, config) {

            @Override
            public String getText() {
                return "1/Resolution";
            };

        });
        List<DisplayRate> rates = DisplayRates.getRates();
        ChartResolution resolution = DatasetUtils.getResolution(config, timeframe);
        long intervalDurationInMillis = resolution.getIntervalDurationInMillis();
        // Rates that are not allowed stay in the menu but disabled, keeping the list the same
        // length for every resolution.
        Collection<DisplayRate> allowed = DisplayRates.getAllowedDisplayRates(intervalDurationInMillis);

        for (DisplayRate rate : rates) {
            SetRateAction action = new SetRateAction(trigger, rate, selectionAware, config);
            action.setEnabled(allowed.contains(rate));
            manager.add(action);
        }

    }

    /**
     * Creates a menu with all available display options
     */
	public static MenuManager createDisplayOptionMenu(final SashSettingsConfig config) {
		// The three display actions share one SashSettingsConfig; the listener re-checks their
		// selection state before each showing, so the checks reflect the option stored at that
		// time, not when the menu was built.
		MenuManager displayMenu = new MenuManager(MENU_DISPLAY_NAME);

		final DisplayAction displayAll = new DisplayAction(SashSettingsConfig.DisplayOption.CHART_AND_TABLE, config);
		final DisplayAction displayChart = new DisplayAction(SashSettingsConfig.DisplayOption.CHART, config);
		final DisplayAction displayTable = new DisplayAction(SashSettingsConfig.DisplayOption.TABLE, config);

		displayMenu.add(displayAll);
		displayMenu.add(displayChart);
		displayMenu.add(displayTable);
		displayMenu.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				displayAll.checkSelectionState();
				displayChart.checkSelectionState();
				displayTable.checkSelectionState();
			}
		});
		return displayMenu;
	}

    /**
     * Creates the timeframes menu
     */
    public static MenuManager createTimeframesMenu(final Runnable trigger, final ChartPortletDataProvider dataProvider) {
        // The predefined array is copied into a mutable list so that LastValue can be put first
        // without changing Timeframes.PREDEFINED_TIMEFRAMES itself.
        List<LocationIndependentTimeframe> timeframes = new ArrayList<LocationIndependentTimeframe>(java.util.Arrays.asList(Timeframes.PREDEFINED_TIMEFRAMES));

        timeframes.add(0, LastValue.getInstance());
        MenuManager timeframe = new MenuManager(MENU_TIMEFRAME_NAME);

        // Copies the portlet's own timeframe criterion into the dashboard filter; the criterion is
        // looked up when the action runs, so it carries the timeframe current at the click.
        final AbstractAction applyToDashboardAction = new AbstractAction("Apply to Dashboard") {

            @Override
            public void run() {
                DashboardConfig dashboardConfig = dataProvider.getPortletConfig().getDashboardConfig();
                DashboardFilterConfig dashboardFilterConfig = dashboardConfig.getFilterConfig();
                PortletFilterConfig portletFilterConfig = dataProvider.getPortletConfig().getFilterConfig();
                TimeframeFilterCriterion portletTimeframeFilterCriterion = portletFilterConfig.getCriterion(TimeframeFilterCriterion.class);
                dashboardFilterConfig.applyCriteria(new AbstractFilterCriterion[] { portletTimeframeFilterCriterion });
            }

        };
        timeframe.add(applyToDashboardAction);
        timeframe.add(new Separator());

        final SetTimeframeAction autoTimeframeAction = new SetTimeframeAction(new DiagnoseTimeframe(), dataProvider, trigger);
        timeframe.add(autoTimeframeAction);
        // The auto item is checked only when the provider is in auto mode and not on last value;
        // last value has its own entry in the list below.
        boolean autoTimeframe = dataProvider.isAutoTimeframe() && !dataProvider.isLastValueTimeframe();
        if (autoTimeframe) {
            autoTimeframeAction.setChecked(true);
        }

        for (LocationIndependentTimeframe frame : timeframes) {
            SetTimeframeAction action = new SetTimeframeAction(frame, dataProvider, trigger);
            timeframe.add(action);
            // While auto is active, each explicit timeframe is set unchecked after construction,
            // whatever check state the action set for itself.
            if (autoTimeframe) {
                action.setChecked(false);
            }
        }
        return timeframe;
    }

    /**
     * Creates the aggregations menu
     */
    public static MenuManager createAggregationMenu(final Runnable trigger, final SelectionAware selectionAware, final ChartConfiguration chartConfiguration) {
        // With remove-all-when-shown, JFace empties the menu before each showing and the listener
        // refills it; the initial fill gives the menu items before it is first shown.
        MenuManager aggregationMenu = new MenuManager(MENU_AGGREGATION_NAME);
        aggregationMenu.setRemoveAllWhenShown(true);
        createAggregationMenuInternal(trigger, selectionAware, chartConfiguration, aggregationMenu);
        aggregationMenu.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                createAggregationMenuInternal(trigger, selectionAware, chartConfiguration, manager);
            }
        });
        return aggregationMenu;
    }

    private static void createAggregationMenuInternal(final Runnable trigger, final SelectionAware selectionAware, final ChartConfiguration chartConfiguration,
                                                      IMenuManager aggregationMenu) {
        //aggregation menu
        final Collection<AggregationType> nonPercentileTypes = AggregationTypes.getDefaultNonPercentileTypes();

        //non-percentiles
        for (AggregationType nonPercentileType : nonPercentileTypes) {
            aggregationMenu.add(new SetAggregationTypeAction(selectionAware, chartConfiguration, nonPercentileType, trigger));
        }

        //percentiles
        final MenuManager percentiles = new MenuManager(MENU_PERCENTILES_NAME);
        aggregationMenu.add(percentiles);
        final Collection<AggregationType> defaultPercentileTypes = AggregationTypes.getDefaultPercentileTypes();
        for (AggregationType defaultPercentileType : defaultPercentileTypes) {
            percentiles.add(new SetAggregationTypeAction(selectionAware, chartConfiguration, defaultPercentileType, trigger));
        }
    }

    /**
     * Creates the scaling menu
     */
    public static MenuManager createScalingMenu(final Runnable trigger, final SelectionAware selectionAware, final ChartConfiguration config) {
        // Same rebuild scheme as the aggregation menu: cleared before each showing, refilled by
        // the listener.
        MenuManager manager = new MenuManager(MENU_SCALE_NAME);
        manager.setRemoveAllWhenShown(true);
        createScalingMenuInternal(trigger, selectionAware, config, manager);
        manager.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager menu) {
                // Refills the captured outer manager, which is the same menu JFace passes in as
                // the argument.
                createScalingMenuInternal(trigger, selectionAware, config, manager);
            }
        });
        return manager;
    }

    private static void createScalingMenuInternal(final Runnable trigger, final SelectionAware selectionAware, final ChartConfiguration config, IMenuManager manager) {
        Scale auto = Scales.getAuto();
        //add "auto" first
        SetScaleAction autoScaleAction = new SetScaleAction(trigger, auto, selectionAware, config);
        manager.add(autoScaleAction);
        manager.add(new Separator());

        // Copied so that removing auto does not alter the collection Scales returns; auto is
        // removed because it was already added at the top, above the separator.
        Collection<Scale> scales = new ArrayList<Scale>(Scales.getScales());
        scales.remove(Scales.getAuto());
        for (Scale scale : scales) {
            SetScaleAction scaleAction = new SetScaleAction(trigger, scale, selectionAware, config);
            manager.add(scaleAction);
        }
    }

    /**
     * creates the menu for unit selection.
     */
    public static MenuManager createUnitMenu(final Runnable trigger, final SelectionAware selectionAware, final ChartConfiguration config, final boolean supportsAutoUnit,
            final LocationIndependentTimeframe timeframe) {
        // Rebuilt before each showing, so the units offered follow whatever is selected when the
        // menu opens.
        MenuManager manager = new MenuManager(MENU_UNIT_NAME);
        manager.setRemoveAllWhenShown(true);

        createUnitMenuInternal(trigger, selectionAware, config, manager, supportsAutoUnit, timeframe);
        manager.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager menu) {
                createUnitMenuInternal(trigger, selectionAware, config, manager, supportsAutoUnit, timeframe);
            }
        });

        return manager;
    }

    private static void createUnitMenuInternal(final Runnable trigger, final SelectionAware selectionAware, final ChartConfiguration config, IMenuManager manager,
            final boolean supportsAutoUnit, final LocationIndependentTimeframe timeframe) {
        // With nothing selected the menu stays empty; if the selected series have incompatible
        // units it holds a single disabled "Incompatible Units" item and nothing else.
        if (selectionAware.hasSelection()) {
            final boolean compatibleUnits = DatasetUtils.selectionHasCompatibleUnits(selectionAware, config);
            if (!compatibleUnits) {
                IAction action = createDisabledMenu("Incompatible Units");
                manager.add(action);
                return;
            }

            final UUID first = selectionAware.getSelectedFirst();
			// The unit choices come from the first selected series only; the other selected series
			// were already checked for unit compatibility above.
			final ChartSourceConfiguration chartSourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, first);
            if (chartSourceConfiguration != null) {
                final ChartSource chartSource = chartSourceConfiguration.getChartSource();
				// Non-measure sources keep Unit.none. A measure aggregated with Count is shown in
				// count, since a count has no unit of the measured value; any other aggregation
				// uses the measure's display unit. For example, a time measure with Count
				// aggregation offers count-compatible units.
				Unit displayUnit = Unit.none;
				if (ChartSourceType.MEASURE == chartSource.getChartSourceType()) {
					MeasureChartSource measureSource = (MeasureChartSource) chartSource;
					AggregationType aggregationType = measureSource.getAggregationType();
					if (Aggregation.Count == aggregationType.getAggregation()) {
						displayUnit = Unit.count;
					} else {
						displayUnit = measureSource.getDisplayUnit();
					}
                }
                final DisplayableUnit displayableUnit = DisplayableUnits.getDisplayableUnit(displayUnit);
                final List<DisplayableUnit> compatibleUnits2 = new ArrayList<DisplayableUnit>(DisplayableUnits.getCompatibleUnits(displayableUnit));
                // When no compatible units are listed, the source's own unit becomes the only
                // entry, so the menu is never empty for a resolved source.
                if (compatibleUnits2.isEmpty()) {
                    // the unit itself is always possible
                    compatibleUnits2.add(displayableUnit);
                }
                for (DisplayableUnit actionUnit : compatibleUnits2) {
                    SetUnitAction unitAction = new SetUnitAction(trigger, actionUnit, selectionAware, config);
                    // The OCC displayable unit is listed but cannot be chosen.
                    unitAction.setEnabled(!DisplayableUnits.DISPLAYABLE_UNIT_OCC.equals(actionUnit));
                    manager.add(unitAction);
                }
            }

            final boolean selectionSupportsRate = DatasetUtils.selectionSupportsRate(selectionAware, config);
            // Rate items follow the units after a separator, only when the selection supports
            // rates, and use the same timeframe to decide which rates are enabled.
            if (selectionSupportsRate) {
                manager.add(new Separator());
                createRatesMenu(manager, trigger, selectionAware, config, timeframe);
            }

        }
    }

    /**
     * Creates the layout menu
     */
    public static MenuManager createLayoutMenu(final Runnable trigger, final ChartConfiguration config) {
        MenuManager layoutMenu = new MenuManager(MENU_LAYOUT_NAME);
        MenuManager orientationMenu = createOrientationMenu(trigger, config);
        MenuManager legendMenu = createLegendMenu(trigger, config);

        ChartType chartType = config.getChartType();

        // Meter and traffic-light charts disable log axis, axis titles and the x-axis toggle; the
        // y-axis toggle is disabled only for traffic-light charts, and tooltips stay enabled for
        // every type.
        boolean meterChart = ChartTypes.METER_CHART.equals(chartType);
        boolean trafficChart = ChartTypes.TRAFFIC_LIGHT_CHART.equals(chartType);

        layoutMenu.add(orientationMenu);
        layoutMenu.add(legendMenu);
        layoutMenu.add(new Separator());

        SetLogAxisAction logAxisAction = new SetLogAxisAction(config, trigger);
        logAxisAction.setEnabled(!meterChart && !trafficChart);
        layoutMenu.add(logAxisAction);

        AxisTitleVisibilityAction titleVisiblityAction = new AxisTitleVisibilityAction(config, trigger);
        titleVisiblityAction.setEnabled(!trafficChart && !meterChart);
        layoutMenu.add(titleVisiblityAction);

        ShowAxisAction showXAxisAction = new ShowAxisAction(config, trigger, ShowAxisAction.Axis.X_AXIS);
        showXAxisAction.setEnabled(!meterChart && !trafficChart);
        layoutMenu.add(showXAxisAction);

        ShowAxisAction showYAxisAction = new ShowAxisAction(config, trigger, ShowAxisAction.Axis.Y_AXIS);
        showYAxisAction.setEnabled(!trafficChart);
        layoutMenu.add(showYAxisAction);

        ShowTooltipsAction showTooltipsAction = new ShowTooltipsAction(config, trigger);
        layoutMenu.add(showTooltipsAction);

        return layoutMenu;
    }

    /**
     * Creates the split chart menu
     */
    public static IMenuManager createSplitterMenu(final Runnable trigger, final ChartConfiguration config) {
        MenuManager splitMenu = new MenuManager("Split Chart");

        SplitConfig.SplitMode selected = config.getSplitConfig().getMode();

        ChartType chartType = config.getChartType();
        // The "No Grouping" entry is disabled for meter and traffic-light charts, which leaves
        // splitting as the only choice there.
        boolean enableNoGrouping = !ChartTypes.METER_CHART.equals(chartType) && !ChartTypes.TRAFFIC_LIGHT_CHART.equals(chartType);

        // Turns splitting off but leaves the stored split mode and layout as they are; its check
        // shows whether splitting is currently off.
        AbstractAction enableSplittingAction = new AbstractAction("No Grouping", AbstractAction.AS_CHECK_BOX) {

            @Override
            public void run() {
                config.setSplitCharts(false);
                trigger.run();
            }
        };
        enableSplittingAction.setChecked(!config.isSplitCharts());
        enableSplittingAction.setEnabled(enableNoGrouping);
        splitMenu.add(enableSplittingAction);
        splitMenu.add(new Separator());

        for (final SplitConfig.SplitMode splitMode : SplitConfig.SplitMode.values()) {

            // Choosing a mode turns splitting on, shows both axis titles and stores the mode, then
            // runs the trigger.
            AbstractAction splitModeAction = new AbstractAction(resolveSplitName(splitMode), AbstractAction.AS_CHECK_BOX) {

                @Override
                public void run() {
                    config.setSplitCharts(true);
                    config.setShowYAxisTitle(true);
                    config.setShowXAxisTitle(true);
                    config.getSplitConfig().setSplitMode(splitMode);

                    trigger.run();
                }
            };
            // Checked only for the stored mode while splitting is on, and enabled only when the
            // current chart type lists the mode as supported.
            splitModeAction.setChecked(splitMode == selected && config.isSplitCharts());
            splitModeAction.setEnabled(chartType.getSupportedSplitModes().contains(splitMode));
            splitMenu.add(splitModeAction);
        }

        IMenuManager splitAlignmentMenu = createSplitAlignmentMenu(trigger, config);
        splitMenu.add(splitAlignmentMenu);

        return splitMenu;
    }

    /**
     * Labels come from the layout enum's toString. Entries are enabled only while splitting is on,
     * but the stored layout stays checked even when splitting is off.
     */
    private static IMenuManager createSplitAlignmentMenu(final Runnable trigger, final ChartConfiguration config) {
        IMenuManager manager = new MenuManager("Alignment");

        final SplitConfig.SplitLayout selectedLayout = config.getSplitConfig().getLayout();

        for (final SplitConfig.SplitLayout layout : SplitConfig.SplitLayout.values()) {
            AbstractAction layoutAction = new AbstractAction(layout.toString(), AbstractAction.AS_CHECK_BOX) {

                @Override
                public void run() {
                    config.getSplitConfig().setLayout(layout);
                    trigger.run();
                }
            };
            layoutAction.setChecked(selectedLayout == layout);
            layoutAction.setEnabled(config.isSplitCharts());
            manager.add(layoutAction);
        }

        return manager;
    }

    /**
     * Maps each split mode to its menu label; a mode without a case here gets an empty label.
     */
    private static String resolveSplitName(final SplitConfig.SplitMode mode) {

        String name = "";
        switch (mode) {
        case AgentGroup:
            name = "Group by Agent Group";
            break;
        case AgentHost:
            name = "Group by Agent Host";
            break;
        case AgentName:
            name = "Group by Agent Name";
            break;
        case PerSeries:
            name = "Chart for each Series";
            break;
        }
        return name;
    }

   public static IMenuManager createColorsMenu(final Runnable trigger, final ChartConfiguration config, final SelectionAware selection) {

        MenuManager manager = new MenuManager(MENU_COLOR_NAME);

        // Sixteen named colors in six hue groups (grey tones, reds, yellow-browns, greens, blues,
        // magentas), with a separator entry between groups, built once and cached.
        if (colors == null) {

            // The swatch images are created on the display of the client shell that exists at the
            // first call.
            Display display = ClientUtils.getClientShell().getDisplay();
            ArrayList<ColorMenuEntry> theColors = new ArrayList<ColorMenuEntry>();
            theColors.add(new ColorMenuEntry("Black", new RgbColor(0, 0, 0), display));
            theColors.add(new ColorMenuEntry("White", new RgbColor(255, 255, 255), display));
            theColors.add(new ColorMenuEntry("Gray", new RgbColor(205, 205, 205), display));
            theColors.add(COLOR_MENU_SEPARATOR);
            theColors.add(new ColorMenuEntry("Bright Red", new RgbColor(255, 205, 205), display));
            theColors.add(new ColorMenuEntry("Red", new RgbColor(255, 0, 0), display));
            theColors.add(new ColorMenuEntry("Dark Red", new RgbColor(150, 0, 0), display));
            theColors.add(COLOR_MENU_SEPARATOR);
            theColors.add(new ColorMenuEntry("Yellow", new RgbColor(255, 255, 0), display));
            theColors.add(new ColorMenuEntry("Orange", new RgbColor(255, 100, 0), display));
            theColors.add(new ColorMenuEntry("Brown", new RgbColor(200, 105, 0), display));
            theColors.add(COLOR_MENU_SEPARATOR);
            theColors.add(new ColorMenuEntry("Bright Green", new RgbColor(155, 255, 155), display));
            theColors.add(new ColorMenuEntry("Green", new RgbColor(0, 255, 0), display));
            theColors.add(new ColorMenuEntry("Dark Green", new RgbColor(0, 105, 5), display));
            theColors.add(COLOR_MENU_SEPARATOR);
            theColors.add(new ColorMenuEntry("Blue", new RgbColor(0, 0, 255), display));
            theColors.add(new ColorMenuEntry("Dark Blue", new RgbColor(0, 0, 150), display));
            theColors.add(COLOR_MENU_SEPARATOR);
            theColors.add(new ColorMenuEntry("Magenta", new RgbColor(200, 50, 200), display));
            theColors.add(new ColorMenuEntry("Dark Magenta", new RgbColor(105, 50, 105), display));

            theColors.trimToSize();

            // Trimmed and wrapped as unmodifiable, because this one list is shared by every menu
            // built afterwards.
            colors = Collections.unmodifiableList(theColors);
        }

        for (final ColorMenuEntry color : colors) {

            // Compared with the sentinel by reference, so only the shared separator instance
            // yields a Separator.
            if (COLOR_MENU_SEPARATOR.equals(color)) {
                manager.add(new Separator());
            } else {
                AbstractAction action = new AbstractAction(color.getName()) {

                    @Override
                    public void run() {
                        // Each color item captures its entry and applies that entry's RgbColor to
                        // every selected series.
                        applyColorToSelection(trigger, config, selection, color.getColor());
                    }
                };
                action.setImageDescriptor(ImageDescriptor.createFromImage(color.getImage()));
                manager.add(action);
            }
        }

        // The dialog is preselected with the first selected series' current color. A cancelled
        // dialog returns null, and then nothing changes and the trigger is not run.
        AbstractAction colorChooserAction = new AbstractAction("Choose Color...") {

            @Override
            public void run() {
                ColorDialog cd = new ColorDialog(ClientUtils.getClientShell());
                UUID selectedFirst = selection.getSelectedFirst();
                RGB preselet = null;
                if (selectedFirst != null) {
                    ChartSourceConfiguration first = config.getById(selectedFirst);
                    if (first != null) {
                        RgbColor firstColor = ((MeasureChartSource) first.getChartSource()).getRgbColor();
                        preselet = new RGB(firstColor.getRed(), firstColor.getGreen(), firstColor.getBlue());
                    }
                }
                cd.setRGB(preselet);
                RGB rgb = cd.open();

                if (rgb != null) {
                    // The chosen SWT RGB is turned into an RgbColor through ColorManager before it
                    // is applied.
                    RgbColor rgbColor = ColorManager.getInstance().getRgbColor(rgb);
                    applyColorToSelection(trigger, config, selection, rgbColor);
                }

            }
        };

        // Draws one random color per selected item and applies them in order. If the number of
        // resolved configurations differs from the selection size, nothing is changed and the
        // trigger is not run.
        AbstractAction randomColorAction = new AbstractAction("Random Color") {

            @Override
            public void run() {

                List<RgbColor> randomColors = ColorUtils.getRandomColors(selection.selectionSize());
                List<ChartSourceConfiguration> configurations = DatasetUtils.getSelectedChartSourceConfigurations(selection, config);

                if (configurations.size() == randomColors.size()) {
                    for (int i = 0; i < configurations.size(); i++) {
                        RgbColor color = randomColors.get(i);
                        ChartSourceConfiguration chartSourceConfiguration = configurations.get(i);
                        UmiChartSource umiSource = (UmiChartSource) chartSourceConfiguration.getChartSource();
                        chartSourceConfiguration.setOverrideSource(true);
                        umiSource.setFetchMeasureColor(false);
                        umiSource.setColor(color);
                    }
                    trigger.run();
                }
            }
        };

        // Derives a set of related colors from the first selected series' current color, one per
        // selected item, then applies them in order under the same count check as the random
        // action.
        AbstractAction relatedColorAction = new AbstractAction("Related Color") {

            @Override
            public void run() {
                if (selection.selectionSize() >= 1) {
                    List<ChartSourceConfiguration> configurations = DatasetUtils.getSelectedChartSourceConfigurations(selection, config);
                    UmiChartSource firstSource = (UmiChartSource) configurations.get(0).getChartSource();
                    RgbColor firstColor = firstSource.getRgbColor();

                    List<RgbColor> relatedColors = ColorUtils.getRelatedColors(firstColor, selection.selectionSize());
                    if (configurations.size() == relatedColors.size()) {
                        for (int i = 0; i < configurations.size(); i++) {
                            RgbColor color = relatedColors.get(i);
                            ChartSourceConfiguration chartSourceConfiguration = configurations.get(i);
                            UmiChartSource umiSource = (UmiChartSource) chartSourceConfiguration.getChartSource();
                            chartSourceConfiguration.setOverrideSource(true);
                            umiSource.setFetchMeasureColor(false);
                            umiSource.setColor(color);
                        }

                        trigger.run();
                    }
                }
            }
        };

        // The fixed entries (random, related, custom chooser) follow the color swatches after a
        // separator.
        manager.add(new Separator());
        manager.add(randomColorAction);
        manager.add(relatedColorAction);
        manager.add(colorChooserAction);

        return manager;
    }

    /**
     * Marks each selected configuration as overriding its source and turns off fetching the
     * measure's color, the same pair of flags the random and related actions set, then runs the
     * trigger once for the whole selection.
     */
    private static void applyColorToSelection(final Runnable trigger, final ChartConfiguration config, final SelectionAware selection, final RgbColor rgbColor) {
        List<ChartSourceConfiguration> list = DatasetUtils.getSelectedChartSourceConfigurations(selection, config);
        for (ChartSourceConfiguration chartSourceConfiguration : list) {
            UmiChartSource source = (UmiChartSource) chartSourceConfiguration.getChartSource();
            chartSourceConfiguration.setOverrideSource(true);
            source.setColor(rgbColor);
            source.setFetchMeasureColor(false);
        }

        trigger.run();
    }

    /**
     * Creates the menu for all available legend options
     */
    public static MenuManager createLegendMenu(final Runnable trigger, final ChartConfiguration config) {
        // Visibility uses MOD1+Shift+L and the four positions use MOD1+Shift with the matching
        // arrow key; SWT maps MOD1 to Ctrl on most platforms and to Command on macOS.
        MenuManager legendMenu = new MenuManager(MENU_LEGEND_NAME);

        LegendVisibilityAction enableAction = new LegendVisibilityAction(config, trigger);
        enableAction.setAccelerator(SWT.MOD1 | SWT.SHIFT | 'l');
        legendMenu.add(enableAction);
        legendMenu.add(new Separator());

        LegendPositionAction topAction = new LegendPositionAction(config, LegendPosition.Top, trigger);
        topAction.setAccelerator(SWT.MOD1 | SWT.SHIFT | SWT.ARROW_UP);
        legendMenu.add(topAction);

        LegendPositionAction leftAction = new LegendPositionAction(config, LegendPosition.Left, trigger);
        leftAction.setAccelerator(SWT.MOD1 | SWT.SHIFT | SWT.ARROW_LEFT);
        legendMenu.add(leftAction);

        LegendPositionAction bottomAction = new LegendPositionAction(config, LegendPosition.Bottom, trigger);
        bottomAction.setAccelerator(SWT.MOD1 | SWT.SHIFT | SWT.ARROW_DOWN);
        legendMenu.add(bottomAction);

        LegendPositionAction rightAction = new LegendPositionAction(config, LegendPosition.Right, trigger);
        rightAction.setAccelerator(SWT.MOD1 | SWT.SHIFT | SWT.ARROW_RIGHT);
        legendMenu.add(rightAction);

        return legendMenu;
    }

    /**
     * Creates the menu for orientation options
     */
    public static MenuManager createOrientationMenu(final Runnable trigger, final ChartConfiguration config) {
        // Two items over the same configuration, horizontal first, then vertical.
        MenuManager orientationMenu = new MenuManager(MENU_ORIENTATION_NAME);
        SetOrientationAction horizontal = new SetOrientationAction(ChartOrientation.Horizontal, config, trigger);
        SetOrientationAction vertical = new SetOrientationAction(ChartOrientation.Vertical, config, trigger);
        orientationMenu.add(horizontal);
        orientationMenu.add(vertical);
        return orientationMenu;
    }

    /**
     * Creates the drilldown menu
     */
    public static MenuManager createDrillDownMenu(final SelectionAware selectionAware, final PortletInterface portlet) {
        // Analytics drill-down needs exactly one selected series; with no selection or several,
        // those actions end up disabled.
        boolean enableAnalytics = selectionAware.selectionSize() == 1;

        ChartPortletDataProvider dataProvider = (ChartPortletDataProvider) portlet.getDataProvider();

        ChartDataModelConfig dataModelConfig = dataProvider.getDataModelConfig();
        ChartConfiguration chartConfig = dataModelConfig.getChartConfiguration();

        SessionReference sessionReference = portlet.getConfig().getSessionReference();

        // For a single resolved series, its own session reference replaces the portlet's; if it
        // has none, analytics is disabled and the portlet's session is kept. If the series cannot
        // be resolved, analytics stays enabled with the portlet's session.
        if (enableAnalytics) {
            ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(chartConfig, selectionAware.getSelectedFirst());
            if (sourceConfiguration != null) {
                MeasureChartSource measureSource = (MeasureChartSource) sourceConfiguration.getChartSource();
                SessionReference measureSessionReference = measureSource.getSessionReference();
                if (measureSessionReference != null) {
                    sessionReference = measureSessionReference;
                } else {
                    enableAnalytics = false;
                }
            }
        }

        MenuManager drillDownMenu = createInternalDrillDownMenu(sessionReference, selectionAware, portlet);
        IContributionItem[] items = drillDownMenu.getItems();

        // Every DrillDownAction, including subclasses, gets the chosen session and is enabled.
        // Then only actions whose class is exactly DrillDownAction are switched to the analytics
        // flag, so subclass actions stay enabled and the dashboard actions are left as built.
        for (IContributionItem contributionItem : items) {

            if (contributionItem instanceof ActionContributionItem) {
                ActionContributionItem actionContributionItem = (ActionContributionItem) contributionItem;
                IAction action = actionContributionItem.getAction();
                if (action instanceof DrillDownAction) {
                    DrillDownAction drillDownAction = (DrillDownAction) action;
                    drillDownAction.setSessionReference(sessionReference);
                    action.setEnabled(true);
                }
                if (action.getClass().equals(DrillDownAction.class)) {
                    action.setEnabled(enableAnalytics);
                }
            }
        }

        return drillDownMenu;
    }

    /**
     * Creates the internal drilldown menu
     */
    public static MenuManager createInternalDrillDownMenu(final SessionReference sessionReference, final SelectionAware selectionAware, final PortletInterface portlet) {

        // Lists each user portlet type that has an analytics descriptor as one drill-down action,
        // grouped by diagnostics category, and adds dashboard drill-downs when chart data is
        // loaded.
        MenuManager drillDownMenu = new MenuManager(MENU_DRILL_DOWN_NAME);
        ChartPortletDataProvider dataProvider = (ChartPortletDataProvider) portlet.getDataProvider();

        Collection<PortletTypeInterface> portletTypes = PortletConfig.getPortletTypeRegistry().getUserPortletTypes();
        List<PortletTypeInterface> supportingAllPortletTypes = new ArrayList<PortletTypeInterface>();
        List<PortletTypeInterface> supportingSpecialPortletTypes = new ArrayList<PortletTypeInterface>();

        for (PortletTypeInterface portletType : portletTypes) {

            AnalyticsDescriptorInterface analyticsDescriptor = portletType.getAnalyticsDescriptor();
            if (analyticsDescriptor == null) {
                continue;
            }
            boolean supportsSpecialApis = analyticsDescriptor.supportsSpecialApis();

            // Types without special APIs are always offered; types with special APIs are offered
            // only when they return a non-null list of the APIs they support.
            if (!supportsSpecialApis) {
                supportingAllPortletTypes.add(portletType);
            } else {
                String[] supportedSpecialApis = analyticsDescriptor.getSupportedSpecialApis();
                if (supportedSpecialApis != null) {
                    supportingSpecialPortletTypes.add(portletType);
                }
            }
        }

        ArrayList<DrillDownAction> allActions = new ArrayList<DrillDownAction>();

        ArrayList<DrillDownAction> otherActions = new ArrayList<DrillDownAction>();
        ArrayList<DrillDownAction> performanceActions = new ArrayList<DrillDownAction>();
        ArrayList<DrillDownAction> eventsActions = new ArrayList<DrillDownAction>();
        ArrayList<DrillDownAction> runtimeActions = new ArrayList<DrillDownAction>();

        for (PortletTypeInterface portletType : supportingAllPortletTypes) {
            DrillDownAction action = null;

            action = new DrillDownAction(portletType, dataProvider, sessionReference);
            allActions.add(action);
        }

        for (PortletTypeInterface portletType : supportingSpecialPortletTypes) {
            DrillDownAction action = new DrillDownAction(portletType, dataProvider, sessionReference);
            allActions.add(action);

        }

        // sort alphabetically
        Collections.sort(allActions, new Comparator<DrillDownAction>() {

            @Override
            public int compare(DrillDownAction o1, DrillDownAction o2) {
                return o1.getText().compareToIgnoreCase(o2.getText());
            }

        });

        // Actions whose category is neither Performance, Events nor Runtime go to the first group;
        // the groups are then added in the order other, Performance, Events, Runtime, with a
        // separator before each of the last three.
        for (DrillDownAction internalDrillDownAction : allActions) {
            DiagnosticsCategory category = internalDrillDownAction.getDiagnosticsCategory();
            if (category == DiagnosticsCategory.Performance) {
                performanceActions.add(internalDrillDownAction);
            } else if (category == DiagnosticsCategory.Events) {
                eventsActions.add(internalDrillDownAction);
            } else if (category == DiagnosticsCategory.Runtime) {
                runtimeActions.add(internalDrillDownAction);
            } else {
                otherActions.add(internalDrillDownAction);
            }
        }

        // add by category, each group separated
        for (DrillDownAction internalDrillDownAction : otherActions) {
            drillDownMenu.add(internalDrillDownAction);
        }

        drillDownMenu.add(new Separator());
        for (DrillDownAction internalDrillDownAction : performanceActions) {
            drillDownMenu.add(internalDrillDownAction);
        }

        drillDownMenu.add(new Separator());
        for (DrillDownAction internalDrillDownAction : eventsActions) {
            drillDownMenu.add(internalDrillDownAction);
        }

        drillDownMenu.add(new Separator());
        for (DrillDownAction internalDrillDownAction : runtimeActions) {
            drillDownMenu.add(internalDrillDownAction);
        }

        LocationIndependentTimeframe timeframe = dataProvider.getTimeframe();
        ChartSeriesDataset data = dataProvider.getDataModel().getData();
        // Dashboard drill-downs are offered only once data has been loaded, because the target
        // timeframe needs the server time stamp carried by that data.
        if (data != null) {
        	long serverTimeStamp = data.getServerTimeStamp();
        	// The portlet timeframe is turned into fixed start and end times computed against the
        	// server time of the loaded data, so a rolling timeframe becomes the span the chart
        	// shows rather than one based on the local clock.
        	CustomTimeframe targetTimeframe = new CustomTimeframe(timeframe.getStartTime(serverTimeStamp), timeframe.getEndTime(serverTimeStamp));

        	DashboardDrillDownMenu dashboardDrillDownMenu = new DashboardDrillDownMenu(dataProvider.getPortletConfig(), sessionReference, dataProvider, targetTimeframe);
        	List<AbstractAction> actions = dashboardDrillDownMenu.createActions();
        	// The separator is added only when there is at least one dashboard action to follow
        	// it.
        	if (actions.size() > 0) {
        		drillDownMenu.add(new Separator());
        	}
        	for (AbstractAction action : actions) {
        		drillDownMenu.add(action);
        	}
        }

        return drillDownMenu;
    }

    /**
     * Creates an action that is disabled.
     * Used in cases where a menu action is not supported
     */
    public static IAction createDisabledMenu(String text) {
        // JFace Action is abstract, so an empty anonymous subclass is used; running it does
        // nothing, and it is disabled anyway.
        Action voidAction = new Action(text) {
        };
        voidAction.setEnabled(false);
        return voidAction;
    }

    /**
     * Adds the given menu to the parent menu
     * If enabled equals false, creates a disabled action and
     * adds it instead
     */
    public static void addMenu(IMenuManager parent, MenuManager menu, boolean enabled) {
        // When disabled, the submenu is replaced by a greyed-out item with the same label, so the
        // entry still appears in the menu.
        if (enabled) {
            parent.add(menu);
        } else {
            parent.add(createDisabledMenu(menu.getMenuText()));
        }
    }

    /**
     * Adds the given menu to the parent menu manager
     */
    public static void addMenu(final IMenuManager parent, final MenuManager menu, final SelectionAware selection) {
        // The submenu is available only while the selection holds at least one item; otherwise its
        // label shows disabled.
        addMenu(parent, menu, selection.hasSelection());
    }

}
