package com.dynatrace.diagnostics.portlets.chart.part;

import com.dynatrace.diagnostics.portlets.chart.ChartColorsConfig;
import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartWrapperFactory;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.core.TrafficLightEntity;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartMouseAdapter;
import com.dynatrace.diagnostics.portlets.chart.swt.event.XYChartZoomAdapter;
import com.dynatrace.diagnostics.portlets.chart.swt.selectionstrategies.SelectionStrategies;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.AbstractChartTooltip;
import com.dynatrace.diagnostics.portlets.chart.swt.wrapper.ChartImageWrapper;
import com.dynatrace.diagnostics.portlets.chart.swt.wrapper.ChartWrapper;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.SplitConfig;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.entity.XYItemEntity;

/**
 * Chart container for dashboard usage.
 * 
 */
public class ChartContainer extends Composite implements DisposeListener {

	private List<ChartWrapper> chartWrapperList;
	private ChartType containerChartType;
	private MenuManager ctxMenu;
	private SelectionAware selectionAware;
	private List<ChartContainerZoomListener> zoomListeners;
	private InternalChartZoomListener zoomListener;
	private InternalSeriesSelectionListener selectionListener;
	private List<KeyListener> keyListeners;
	private ChartSeriesDataset dataset;
	/* Helpers */
	private int prevSourceCount;
	private boolean prevSplitCharts;
	private SplitConfig.SplitMode prevSplitMode;
	private ChartColorsConfig colorsConfig;
	private SashForm sashForm;
	private TooltipFactory tooltipFactory;
	private List<ChartDoubleClickListener> doubleClickListener;

	/**
	 * Creates a new ChartContainer instance.
	 * 
	 * @param config
	 * @param parent
	 * @param style
	 * @param timeframe
	 */
	public ChartContainer(ChartConfiguration config, Composite parent, //
	        int style, LocationIndependentTimeframe timeframe) {
		super(parent, style);
		this.setLayout(GridLayoutFactory.fillDefaults().create());
		this.sashForm = new SashForm(this, SWT.HORIZONTAL);
		this.sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
		        true));

		this.addDisposeListener(this);

		zoomListeners = new ArrayList<ChartContainerZoomListener>(0);

		containerChartType = config.getChartType();
		keyListeners = new ArrayList<KeyListener>(0);
		doubleClickListener = new ArrayList<ChartDoubleClickListener>(0);

		dataset = new ChartSeriesDataset(new ArrayList<ChartSeries<Double>>(0), config,
		        timeframe, 0);
		// The initial dataset is empty, so the baseline series count starts at 0.
		prevSourceCount = dataset.getChartSeries().size();
		prevSplitCharts = config.isSplitCharts();

		List<ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>>> charts = //
		ChartWrapperFactory.createChart(sashForm, //
		        true, //
		        dataset, //
		        config);
		this.chartWrapperList = new ArrayList<ChartWrapper>(charts);

		for (ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>> chartWrapper : charts) {
			addTooltip(chartWrapper);
			addChartZoomListener(chartWrapper);
			chartWrapper.addChartMouseListener(getSelectionListener());
		}

		doLayout();
	}

	/**
	 * Creates a new ChartContainer instance with default timeframe
	 * {@link Timeframes#LAST_5_MIN}.
	 * 
	 * @param config
	 * @param parent
	 * @param style
	 */
	public ChartContainer(ChartConfiguration config, Composite parent, //
	        int style) {
		// Uses the last five minutes as the timeframe.
		this(config, parent, style, Timeframes.LAST_5_MIN);
	}

	/**
	 * @see Control#setBackground(Color)
	 */
	@Override
	public void setBackground(Color color) {
		// Every wrapper is recharted right away with the new container colors.
		super.setBackground(color);
		rechartWrapperList();
	}

	/**
	 * @see Control#setForeground(Color)
	 */
	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		rechartWrapperList();
	}

	/**
	 * Returns the ChartType of this Container.
	 * 
	 * @return Returns the ChartType
	 */
	public ChartType getContainerChartType() {
		return containerChartType;
	}

	/**
	 * Sets the given MenuManager as context menu to each element of the
	 * {@link #getInternaChartWrapperList()}.
	 * 
	 * @param menu
	 */
	public void setChartContextMenu(MenuManager menu) {

		for (ChartWrapper wrapper : chartWrapperList) {
			// A wrapper that already has a menu keeps it. A null menu attaches nothing, but it is
			// still stored.
			if (!wrapper.isDisposed() && wrapper.getMenu() == null //
			        && menu != null) {
				Menu contextMenu = menu //
				        .createContextMenu(wrapper.getInternalComposite());
				wrapper.setMenu(contextMenu);
			}
		}
		// Stored so rechart can attach the same menu to wrappers it creates later.
		this.ctxMenu = menu;
	}

	/**
	 * Internal access to the contained chart wrappers; split charts can
	 * consist of more than one chart.
	 * 
	 * @return Returns the chartWrapperList.
	 */
	List<ChartWrapper> getInternaChartWrapperList() {
		return chartWrapperList;
	}

	/**
	 * Returns the {@link ChartConfiguration} of this instance.
	 * 
	 * @return
	 */
	public ChartConfiguration getChartConfiguration() {
		return getDataset().getConfig();
	}

	/**
	 * Sets the selection strategy to be used for (single or multiple) selection
	 * of the charted source configurations.
	 * 
	 * @param selectionAware
	 */
	public void setSelectionAware(SelectionAware selectionAware) {
		this.selectionAware = selectionAware;
	}

	/**
	 * Returns the selection strategy used for (single or multiple) selection of
	 * the charted source configurations.
	 * 
	 * @return
	 */
	public SelectionAware getSelectionAware() {
		return selectionAware;
	}

	/**
	 * Recharts all the data currently provided by the dataset in
	 * selected {@link ChartConfiguration}.
	 */
	public void rechart() {

		// Nothing happens after disposal, or when no wrapper exists. In that case rechart never
		// creates charts itself.
		if (isDisposed() || getInternaChartWrapperList().isEmpty() //
				|| getDataset() == null) {
			return;
		}

		ChartType chartType = getChartConfiguration().getChartType();
		// Meter charts are forced to split before the refresh check, so switching to a meter chart
		// is seen as a change of the split flag.
		if (ChartTypes.METER_CHART.equals(chartType)) {
			getChartConfiguration().setSplitCharts(true);
		}

		// An unsupported split mode is replaced by the first one the type's collection yields.
		// This happens before needsCompleteRefresh, so the replacement also counts as a mode
		// change.
		if (!chartType.getSupportedSplitModes() //
		        .contains(getChartConfiguration() //
		                .getSplitConfig() //
		                .getMode())) {
			getChartConfiguration() //
			        .getSplitConfig() //
			        .setSplitMode(chartType //
			                .getSupportedSplitModes() //
			                .iterator() //
			                .next());
		}

		ChartConfiguration config = getChartConfiguration();

		getDataset().setSelectionAware(getSelectionAware());

		// needsCompleteRefresh also stores the current series count, split flag and split mode as
		// the new baseline. Call it exactly once per rechart, or a second call returns false and
		// the chart is never rebuilt.
		if (needsCompleteRefresh()) {

			// Disposed controls leave the sash form's children, so getChartWrapperCount sees only
			// the new wrappers when doLayout runs.
			disposeAndClearWrapperList();

			ChartSeriesDataset compoundDataset = getDataset();
			List<ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>>> //
			charts = ChartWrapperFactory.createChart( //
			        sashForm, //
			        true, //
			        compoundDataset, //
			        config);
			getInternaChartWrapperList().addAll(charts);

			// The stored menu is attached to the freshly created wrappers, which have no menu yet.
			setChartContextMenu(getContextMenu());

			for (ChartWrapper wrapper : charts) {
				// Every resize of a sub chart stores the current sash weights in the
				// configuration. doLayout later restores them when the chart count is unchanged.
				wrapper.getInternalComposite().addListener(SWT.Resize,
				        new Listener() {

					        @Override
					        public void handleEvent(Event event) {
						        getChartConfiguration() //
						                .setSubChartWeights( //
						                        sashForm.getWeights());
					        }
				        });
				if (ChartTypes.LINE_CHART.equals(containerChartType)) {
					wrapper //
					        .setEntitySelectionStrategy( //
					                SelectionStrategies //
					                        .ENTITY_SELECTION_STRATEGY_PATH);
				}
				// New wrappers get all container-level key listeners again. keyListeners is the
				// list they are copied from, because the old wrappers were disposed.
				for (KeyListener keyListener : keyListeners) {
					wrapper.addKeyListener(keyListener);
				}

				wrapper.addChartMouseListener(getSelectionListener());

				if (wrapper.getDataset() instanceof ChartSeriesDataset) {
					((ChartSeriesDataset) wrapper.getDataset()) //
					        .setSelectionAware(getSelectionAware());
				}

				addTooltip(wrapper);
				addChartZoomListener(wrapper);
			}

			if (isFocusControl() && !getInternaChartWrapperList().isEmpty()) {
				ChartWrapper first = getInternaChartWrapperList() //
				        .get(0);

				if (!first.isDisposed()) {
					first.setFocus();
				}
			}
		}

		// Tooltip enablement follows the configuration on every rechart, whether or not the
		// wrappers were rebuilt.
		for (ChartWrapper<ChartDataset, Chart<ChartDataset>> wrapper : chartWrapperList) {
			AbstractChartTooltip tooltip = wrapper.getTooltip();
			if (tooltip != null) {
				tooltip.setEnabled(config.isShowTooltips());
			}
		}

		containerChartType = config.getChartType();
		// Split charts have their own sub datasets. These are refreshed from the compound dataset
		// on every rechart, not only after a rebuild.
		if (config.isSplitCharts()) {
			ChartWrapperFactory //
			        .updateInternalDatasets( //
			                getDataset(), //
			                config, //
			                getInternaChartWrapperList());
		}

		doLayout();

		rechartWrapperList();
	}

	/**
	 * Layouts the sashForm containing all the charts. The orientation is
	 * HORIZONTAL if more than one chart is shown with a horizontal split
	 * layout, VERTICAL otherwise.
	 */
	private void doLayout() {

		// avoid 0
		int size = Math.max(1, getInternaChartWrapperList().size());

		int orientation = sashForm.getOrientation();
		int newOrientation = orientation;
		SplitConfig.SplitLayout layout = getChartConfiguration().getSplitConfig().getLayout();
		// The sash is horizontal only when there are two or more charts and the layout is
		// Horizontal. A single chart always gets VERTICAL.
		if (getInternaChartWrapperList().size() > 1 && SplitConfig.SplitLayout.Horizontal == layout) {
			newOrientation = SWT.HORIZONTAL;
		}
		else {
			newOrientation = SWT.VERTICAL;
		}

		if (newOrientation != orientation) {
			sashForm.setOrientation(newOrientation);
		}

		int[] weights = new int[size];
		Arrays.fill(weights, 1);
		int[] sashWeights = sashForm.getWeights();
		// If the wrapper list and the sash form's ChartWrapper children differ in count, all
		// charts get equal weights. For example, three charts give {1, 1, 1}.
		if (size != getChartWrapperCount()) {
			sashForm.setWeights(weights);
		}
		else {
			// apply sub chart weights?
			int[] storedWeights = getChartConfiguration() //
			        .getSubChartWeights();

			// Stored weights are applied only when their length matches the sash form's current
			// weights. A stale array for a different chart count is ignored.
			if (storedWeights != null //
			        && storedWeights.length == sashWeights.length) {

				if (!Arrays.equals(sashWeights, storedWeights)) {
					sashForm.setWeights(storedWeights);
				}
			}
		}

		sashForm.layout(true);
	}
	// private doLayout

	/**
	 * Internal method, counts the children of the sashForm that are
	 * {@link ChartWrapper} instances.
	 * 
	 * @return Count of actual charts
	 */
	private int getChartWrapperCount() {
		Control[] children = sashForm.getChildren();

		int count = 0;

		for (Control control : children) {
			if (control instanceof ChartWrapper) {
				count++;
			}
		}

		return count;
	}
	// private int getChartWrapperCount

	/**
	 * A change of the chart type, the split settings or, with split charts,
	 * the series count needs a complete refresh.
	 * 
	 * @return <code>true</code> a complete refresh is required,
	 *         <code>false</code> otherwise
	 */
	private boolean needsCompleteRefresh() {
		boolean refresh = false;

		ChartSeriesDataset dataset = getDataset();
		ChartConfiguration config = getChartConfiguration();

		// No refresh is possible without a dataset and configuration. The baseline fields stay
		// unchanged.
		if (dataset == null || config == null) {
			return false;
		}

		// containerChartType keeps the type the current wrappers were built with until rechart
		// updates it after the refresh. Comparing it with the configuration detects a type change.
		if (!containerChartType.equals(config.getChartType())) {
			refresh = true;
		}

		int size = dataset.getChartSeries().size();
		// The series count only matters for split charts, where each series gets its own chart.
		// prevSourceCount is left unchanged while charts are not split.
		if (prevSourceCount != size && config.isSplitCharts()) {
			prevSourceCount = size;
			refresh = true;
		}
		if (prevSplitCharts != config.isSplitCharts()) {
			prevSplitCharts = config.isSplitCharts();
			refresh = true;
		}
		// prevSplitMode is never set in the constructor. So the first rechart with a non-null
		// split mode always does a complete refresh.
		if (prevSplitMode != config.getSplitConfig().getMode()) {
			prevSplitMode = config.getSplitConfig().getMode();
			refresh = true;
		}
		return refresh;
	}
	// private needsCompleteRefresh

	/**
	 * Returns the current context menu.
	 * 
	 * @return context menu of this instance
	 */
	public MenuManager getContextMenu() {
		return ctxMenu;
	}

	/**
	 * Rechart the chart wrapper list without a complete refresh.
	 */
	private void rechartWrapperList() {
		Color backgroundColor = getBackground();
		Color foregroundColor = getForeground();

		for (ChartWrapper chartWrapper : getInternaChartWrapperList()) {
			if (!chartWrapper.isDisposed() && chartWrapper.getDataset() != null) {
				// Notification stays off while configuration and colors are applied. The wrapper's
				// rechart runs before notification is switched on.
				chartWrapper.setNotify(false);
				chartWrapper.applyChartConfiguration();
				chartWrapper.setBackground(backgroundColor);
				chartWrapper.setForeground(foregroundColor);
				// The colors config is optional. It is applied here, so setColorsConfig takes
				// effect only on the next rechart or color change.
				if (colorsConfig != null) {
					chartWrapper.applyColorsConfig(colorsConfig);
				}
				chartWrapper.rechart();
				chartWrapper.setNotify(true);
			}
		}
	}
	// private rechartWrapperList

	/**
	 * Disposes each SWTWrapper contained in {@link #getInternaChartWrapperList()} and removes all
	 * children.
	 */
	private void disposeAndClearWrapperList() {
		for (ChartWrapper chartSWTWrapper : chartWrapperList) {
			if (!chartSWTWrapper.isDisposed()) {
				chartSWTWrapper.dispose();
			}
		}
		chartWrapperList.clear();
	}

	/**
	 * Registers the internal zoom listener at the given {@link ChartWrapper}
	 * if its chart supports zooming, removes it otherwise.
	 * 
	 * @param wrapper
	 */
	private void addChartZoomListener(ChartWrapper<?, ?> wrapper) {
		Chart<?> chart = wrapper.getChart();

		// Charts without zoom support have the internal listener removed, so they never forward
		// zoom events.
		if (chart.supportsZooming()) {
			if (!wrapper.getChartZoomListeners() //
			        .contains(getInternalZoomListener())) {
				wrapper.addChartZoomListener(getInternalZoomListener());
			}
		}
		else {
			wrapper.removeChartZoomListener(getInternalZoomListener());
		}

	}
	// private addChartZoomListener

	/**
	 * Returns the actual inner class instance of the
	 * {@link InternalChartZoomListener} class.
	 * 
	 * @return InternalChartZoomListener
	 */
	public InternalChartZoomListener getInternalZoomListener() {
		// Lazily created once and then reused, so the contains check in addChartZoomListener finds
		// the same instance and never registers it twice.
		if (zoomListener == null) {
			zoomListener = new InternalChartZoomListener();
		}
		return zoomListener;
	}
	// public getInternalZoomListener

	/**
	 * Returns the actual internal selection listener for the charts.
	 * {@link InternalSeriesSelectionListener} .
	 * 
	 * @return
	 */
	private InternalSeriesSelectionListener getSelectionListener() {
		if (selectionListener == null) {
			selectionListener = new InternalSeriesSelectionListener();
		}
		return selectionListener;
	}
	// private getSelectionListener

	/**
	 * Adds the given {@link ChartWrapper} to the {@link TooltipFactory}.
	 * 
	 * @param wrapper
	 */
	private void addTooltip(ChartWrapper<?, ?> wrapper) {

		// Wrappers without tooltip support get neither a tooltip nor a selection strategy from
		// this method.
		if (!wrapper.supportsTooltips()) {
			return;
		}

		ChartConfiguration chartConfiguration = wrapper //
		        .getChartConfiguration();

		ChartType chartType = chartConfiguration.getChartType();

		getTooltipFactory().addNewTooltip(wrapper);

		if (chartType == ChartTypes.LINE_CHART) {
			wrapper //
			        .setEntitySelectionStrategy( //
			                SelectionStrategies //
			                        .ENTITY_SELECTION_STRATEGY_PATH);
		}
		else if (chartType == ChartTypes.PERCENTILE_CHART) {
			wrapper //
			        .setEntitySelectionStrategy( //
			                SelectionStrategies //
			                        .ENTITY_SELECTION_STRATEGY_CLOSEST);
		}
		else if (chartType == ChartTypes.AREA_CHART //
		        || chartType == ChartTypes.STACKED_AREA_CHART //
		        || chartType == ChartTypes.STACKED_BAR_CHART //
		        || chartType == ChartTypes.CLUSTERED_BAR_CHART //
		        || chartType == ChartTypes.STACKED_PCT_BAR_CHART //
		        || chartType == ChartTypes.PIE_CHART //
		        || chartType == ChartTypes.PIE_CHART_3D //
		        || chartType == ChartTypes.TRAFFIC_LIGHT_CHART //
		        || chartType == ChartTypes.DIFFING_CHART //
		        || chartType == ChartTypes.METER_CHART //
		        || chartType == ChartTypes.INCIDENT_TRAFFIC_LIGHT_CHART) {
			wrapper //
			        .setEntitySelectionStrategy( //
			                SelectionStrategies //
			                        .ENTITY_SELECTION_STRATEGY_CLICK_WITHIN);
		}
	}
	// private addTooltip

	/**
	 * Sets the custom tooltip factory for the
	 * {@link #getInternaChartWrapperList()}.
	 * 
	 * @param tooltipFactory
	 */
	public void setTooltipFactory(TooltipFactory tooltipFactory) {
		this.tooltipFactory = tooltipFactory;
	}

	/**
	 * Returns the {@link TooltipFactory} assigned to this container.
	 * 
	 * @return
	 */
	protected TooltipFactory getTooltipFactory() {
		// A default factory is created on first use. A factory set afterwards only affects
		// wrappers created later.
		if (this.tooltipFactory == null) {
			this.tooltipFactory = new TooltipFactory();
		}
		return this.tooltipFactory;
	}

	/**
	 * Internal private inner class implementation of the
	 * {@link XYChartZoomAdapter}, forwards the zoom events of the charts.
	 */
	private class InternalChartZoomListener extends XYChartZoomAdapter {

		/**
		 * Fires indirection to registered {@link ChartContainerZoomListener}.
		 * 
		 * @see #addZoomListener(ChartContainerZoomListener)
		 * @see #removeZoomListener(ChartContainerZoomListener)
		 * @see XYChartZoomAdapter
		 */
		@Override
		public void onZoom(Chart<?> chart, long startXValue, long endXValue) {
			for (ChartContainerZoomListener listener : zoomListeners) {
				// Each listener gets its own CustomTimeframe instance, so no listener can change
				// the timeframe another listener receives.
				CustomTimeframe timeframe = new CustomTimeframe();
				timeframe.setStartTime(startXValue);
				timeframe.setEndTime(endXValue);
				listener.onZoom(timeframe);
			}
		}
		// public onZoom

		@Override
		public void onZoomReset(Chart<?> chart) {

			// The listeners receive 0 when the chart's dataset is not a ChartSeriesDataset.
			long timestamp = 0l;
			Object dataset = chart.getDataset();
			if (dataset instanceof ChartSeriesDataset) {
				ChartSeriesDataset csDataset = (ChartSeriesDataset) dataset;
				timestamp = csDataset.getServerTimeStamp();
			}

			for (ChartContainerZoomListener listener : zoomListeners) {
				listener.onZoomReset(timestamp);
			}
		}
	}
	// private class InternalChartZoomListener

	/**
	 * Enables selection feature depending on the state of CTRL-button or
	 * equals, resets the selection of the {@link ChartConfiguration} instance.
	 */
	private class InternalSeriesSelectionListener extends ChartMouseAdapter {

		private boolean isCtrlKeyPressed(Event event, ChartMouseEvent e) {
			if (event.widget instanceof ChartImageWrapper) {
				// Image wrappers deliver only the SWT event, so Ctrl is read from its state mask
				// (MOD1). Other wrappers use the trigger of the chart mouse event.
				return (event.stateMask & SWT.MOD1) != 0;
			}

			return e.getTrigger().isControlDown();
		}
		// private isCtrlKeyPressed

		/**
		 * Informs the double click listeners about the series of the clicked
		 * entity.
		 */
		@Override
		public void mouseDoubleClick(Event event, ChartMouseEvent e) {
			ChartSeries series = getSeries(e.getEntity());

			if(series != null) {
				fireDoubleClicked(series);
			}
		}
		// mouseDoubleClick

		/**
		 * Updates the selection according to the clicked entity.
		 */
		@Override
		public void mouseUp(Event event, ChartMouseEvent e) {

			ChartEntity entity = e.getEntity();

			SelectionAware selectionAware = getSelectionAware();

			if (selectionAware == null) {
				return;
			}

			// With no source configurations there is nothing to select, so any leftover selection
			// is dropped.
			if (dataset != null && //
			        dataset.getConfig().getChartSourceConfigurations() //
			                .isEmpty()) {
				selectionAware.clearSelection();
				return;
			}

			// Copy taken before the selection changes. The comparison at the end then detects a
			// change, and rechart runs only in that case.
			List<UUID> selectionClone = new ArrayList<UUID>( //
			        selectionAware.getSelection());

			boolean ctrlKeyPressed = isCtrlKeyPressed(event, e);

			// select an UUID?
			UUID selected = null;

			ChartSeries series = getSeries(entity);
			if (series != null) {
				// Selection is keyed by the parent configuration id of the series source, not by
				// the series itself.
				selected = series.getSource().getParentConfigurationId();
			}

			// Clicking a series that is already selected changes nothing, even with Ctrl held. A
			// click that resolves to no series clears the whole selection, regardless of Ctrl.
			if (selected != null) {
				if (selectionAware.contains(selected) == false) {

					if (!ctrlKeyPressed) {
						selectionAware.clearSelection();
					}
					selectionAware.select(selected);
				}
			}
			else {
				selectionAware.clearSelection();
			}

			if (selectionAware.getSelection().equals(selectionClone) == false) {
				rechart();
				return;
			}

		}// public void mouseUp
	}

	/**
	 * Adds the given {@link ChartContainerZoomListener} to internal
	 * {@link #zoomListeners}.
	 * 
	 * @param ChartContainerZoomListener
	 */
	public void addZoomListener(ChartContainerZoomListener zoomListener) {
		// Null is ignored. A listener added twice is notified twice.
		if (zoomListener != null) {
			zoomListeners.add(zoomListener);
		}
	}
	// public addZoomListener

	/**
	 * Removes the given {@link ChartContainerZoomListener} from internal
	 * {@link #zoomListeners}.
	 * 
	 * @param ChartContainerZoomListener
	 */
	public void removeZoomListener(ChartContainerZoomListener zoomListener) {
		if (zoomListener != null) {
			zoomListeners.remove(zoomListener);
		}
	}
	// public removeZoomListener

	@Override
	public void addKeyListener(KeyListener listener) {
		if (listener != null) {
			// Kept in keyListeners as well so that wrappers created by a later rechart receive the
			// listener too.
			keyListeners.add(listener);

			List<ChartWrapper> wrapperList = getInternaChartWrapperList();
			for (ChartWrapper chartSWTWrapper : wrapperList) {
				chartSWTWrapper.addKeyListener(listener);
			}
		}
	}

	@Override
	public void removeKeyListener(KeyListener listener) {
		if (listener != null) {
			keyListeners.remove(listener);
			List<ChartWrapper> wrapperList = getInternaChartWrapperList();
			for (ChartWrapper chartSWTWrapper : wrapperList) {
				chartSWTWrapper.removeKeyListener(listener);
			}
		}
	}

	/**
	 * Sets the color config for this chart.
	 * 
	 * @param colorsConfig
	 */
	public void setColorsConfig(ChartColorsConfig colorsConfig) {
		// Not applied immediately. It is used by the next rechart or the next setBackground or
		// setForeground call.
		this.colorsConfig = colorsConfig;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Wrappers are disposed explicitly, and the fields are cleared afterwards. Any later use
		// of the container has to check isDisposed first.
		for (ChartWrapper wrapper : chartWrapperList) {
			wrapper.dispose();
		}
		this.chartWrapperList = null;
		this.ctxMenu = null;
		selectionListener = null;
		this.dataset = null;
		zoomListeners = null;
		containerChartType = null;
		selectionAware = null;
		keyListeners = null;
		selectionAware = null;
		zoomListener = null;
	}
	// public widgetDisposed

	/**
	 * Adds the given {@link ChartDoubleClickListener} to the internal list.
	 * 
	 * @param listener
	 */
	public void addChartDoubleClickListener(ChartDoubleClickListener listener) {
		// Duplicates are kept, and each registration is notified once per double click.
		doubleClickListener.add(listener);
	}
	// public addChartDoubleClickListener

	/**
	 * Removes the given {@link ChartDoubleClickListener} from internal list.
	 * 
	 * @param listener
	 */
	public void removeChartDoubleClickListener(ChartDoubleClickListener listener) {
		doubleClickListener.remove(listener);
	}
	// public removeChartDoubleClickListener

	/**
	 * Informs all registered {@link ChartDoubleClickListener}.
	 * 
	 * @param series
	 */
	protected void fireDoubleClicked(ChartSeries series) {

		for(ChartDoubleClickListener listener : doubleClickListener) {
			listener.doubleClicked(series);
		}
		
	}
	// protected fireDoubleClicked

	/**
	 * Tries to resolve the clicked {@link ChartEntity} to a registered
	 * {@link ChartSeries}.
	 * 
	 * @param entity
	 * @return Single {@link ChartSeries}
	 */
	private ChartSeries getSeries(ChartEntity entity) {

		ChartSeries series = null;

		if (entity instanceof XYItemEntity) {
			XYItemEntity xyEntity = (XYItemEntity) entity;
			// An index is mapped to a series only for measure-based datasets, and only if it is
			// inside the series list.
			int seriesIndex = xyEntity.getSeriesIndex();
			ChartSeriesDataset dataset = //
			        (ChartSeriesDataset) xyEntity.getDataset();

			if (dataset != null && dataset.isMeasureBased()) {
				List<ChartSeries> chartSeries = dataset.getChartSeries();

				if (chartSeries.size() > seriesIndex) {
					series = chartSeries.get(seriesIndex);
				}
			}
		}
		else if (entity instanceof PieSectionEntity) {
			PieSectionEntity pieEntity = (PieSectionEntity) entity;
			Comparable seriesKey = pieEntity.getSectionKey();

			ChartSeriesDataset dataset = //
			        (ChartSeriesDataset) pieEntity.getDataset();

			if (dataset != null && dataset.isMeasureBased()) {
				// Pie sections and legend items are resolved by the position of their key in the
				// dataset keys. Category items use the column index instead.
				int index = dataset.getKeys().indexOf(seriesKey);

				if (index >= 0) {
					List<ChartSeries> chartSeries = dataset.getChartSeries();

					if (chartSeries.size() > index) {
						series = chartSeries.get(index);
					}
				}
			}
		}
		else if (entity instanceof CategoryItemEntity) {
			CategoryItemEntity categoryEntity = (CategoryItemEntity) entity;
			Comparable seriesKey = categoryEntity.getColumnKey();

			ChartSeriesDataset dataset = //
			        (ChartSeriesDataset) categoryEntity.getDataset();

			if (dataset != null && dataset.isMeasureBased()) {
				int index = dataset.getColumnIndex(seriesKey);

				if (index >= 0) {
					List<ChartSeries> chartSeries = dataset.getChartSeries();

					if (chartSeries.size() > index) {
						series = chartSeries.get(index);
					}
				}
			}
		}
		else if (entity instanceof LegendItemEntity) {
			LegendItemEntity legendEntity = (LegendItemEntity) entity;
			Comparable<?> seriesKey = legendEntity.getSeriesKey();

			ChartSeriesDataset dataset = //
			        (ChartSeriesDataset) legendEntity.getDataset();

			if (dataset != null && dataset.isMeasureBased()) {
				int index = dataset.getKeys().indexOf(seriesKey);

				if (index >= 0) {
					List<ChartSeries> chartSeries = dataset.getChartSeries();

					if (chartSeries.size() > index) {
						series = chartSeries.get(index);
					}
				}
			}
		}
		else if (entity instanceof TrafficLightEntity) {
			// A traffic light always resolves to the first series of its dataset, if there is one.
			TrafficLightEntity tEntity = (TrafficLightEntity) entity;

			ChartSeriesDataset dataset = tEntity.getDataset();
			List<ChartSeries> chartSeries = dataset.getChartSeries();

			if (!chartSeries.isEmpty()) {
				series = chartSeries.get(0);
			}
		}
		return series;
	}
	// private getSeries

	/**
	 * Returns the compound {@link ChartSeriesDataset} to be used for the
	 * {@link ChartContainer} and all contained charts.
	 * 
	 * @return ChartSeriesDataset instance
	 */
	public ChartSeriesDataset getDataset() {
		return dataset;
	}

	/**
	 * Sets a compound {@link ChartSeriesDataset} used by all contained charts.
	 * In case exactly one chart is contained, it receives the dataset and its
	 * configuration directly.
	 * 
	 * @param dataset
	 */
	public void setDataset(ChartSeriesDataset dataset) {
		this.dataset = dataset;

		// Only a single chart gets the dataset and its configuration directly. Split charts get
		// their data through rechart. The list is null after disposal.
		if (getInternaChartWrapperList() != null//
		        && getInternaChartWrapperList().size() == 1) {
			ChartWrapper singleWrapper = getInternaChartWrapperList().get(0);

			singleWrapper.setDataset(dataset);
			singleWrapper.setChartConfiguration(dataset.getConfig());
		}
	}
}
// public class ChartContainer
