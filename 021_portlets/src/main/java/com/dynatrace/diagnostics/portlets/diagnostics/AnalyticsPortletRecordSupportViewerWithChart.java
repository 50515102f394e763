/*
 * Places the inherited analytics table and a chart in a vertical sash and keeps the chart in step
 * with the table. Column header selections, table selection changes, data model changes, restored
 * chart settings and the selection handler's runner all call updateChart. updateChart builds a
 * dataset according to the portlet's display mode: a pie of the sort column's numeric values in
 * Base and Compare mode, and a diffing chart of percentages in Difference mode. If two or more
 * rows are selected, only those rows are charted; otherwise the model's full data is charted, cut
 * to a maximum series count. createContent must run before the menu, toolbar and context-menu
 * methods, because they use the chart and the display-mode manager that it creates.
 */
package com.dynatrace.diagnostics.portlets.diagnostics;

import com.dynatrace.diagnostics.core.analytics.Difference;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.portlets.chart.AbstractChartAndTableSelectionHandler;
import com.dynatrace.diagnostics.portlets.chart.ActionKeyBinder;
import com.dynatrace.diagnostics.portlets.chart.ChartDisplayModeManager;
import com.dynatrace.diagnostics.portlets.chart.core.ChartConstants;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.customization.ChartTypeSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.customization.LegendSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.portlets.chart.part.ChartSelectionAware;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class AnalyticsPortletRecordSupportViewerWithChart<TDMT extends Record, 
	ADMC extends AnalyticsDataModelConfig<TDMT>, 
	ADM extends AnalyticsDataModel<TDMT>, 
	APDP extends AnalyticsPortletRecordSupportDataProvider<TDMT, ADMC, ADM>>
	
	extends AnalyticsPortletRecordSupportViewer<TDMT, ADMC, ADM, APDP> {
		
	/**
	 * Created lazily by getSelectionAware and shared by the chart and the table selection handler,
	 * so both work on one selection.
	 */
	private SelectionAware selectionAware;
	
	private ChartContainer chart;
	
	/**
	 * Created lazily by getActionKeyBinder; createContent reads the field directly only after that
	 * getter has run.
	 */
	private ActionKeyBinder actionKeyBinder;

	/**
	 * Null until createContent runs; applyTheme checks for null, but the menu and toolbar methods
	 * do not.
	 */
	protected ChartDisplayModeManager chartDisplayModeManager;
	
	public AnalyticsPortletRecordSupportViewerWithChart(
			PortletInterface portlet,
			ViewerControllerInterface controller) {
		
		super(portlet, controller);
	}

	@Override
	public void createContent(Composite parent) {
		// The sash holds the inherited table, added first by super.createContent, and then the
		// chart beneath it.
		SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		super.createContent(sashForm);
		// The configuration returned here gets zoom and tooltips switched off before the chart is
		// built from it.
		ChartConfiguration config = createChartConfiguration();
		// A restored configuration redraws the chart through this listener; dispose removes the
		// listener again.
		config.addStatefulObjectChangeListener(this.chartConfigChangeListener);
		
		this.chart = new ChartContainer(config, sashForm, SWT.NONE);
		this.chart.setSelectionAware(getSelectionAware());
		this.chart.setBackground(parent.getBackground());
		
		// Selecting a column header can change the sort column, which supplies both the chart
		// title and the plotted values, so the chart is rebuilt.
		getRenderer().addSelectionListenerToColumns(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateChart();
			}

			
		});

		
		getRenderer().addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				updateChart();
			}
		});
		
		// Connects table selection and chart selection; records are matched to series by the same
		// UUIDs that the dataset builders assign, and getData returns the model's full list.
		AbstractChartAndTableSelectionHandler<TDMT> selectionHandler = new AbstractChartAndTableSelectionHandler<TDMT>(getRenderer(), getSelectionAware(),getChartUpdateRunner()) {
			@Override
			protected UUID getUUIDForRecord(TDMT record) {
				return AnalyticsPortletRecordSupportViewerWithChart.this.getUUIDForRecord(record);
			}
			@Override
			protected List<TDMT> getData() {
				return ((AnalyticsPortletRecordSupportDataProvider<TDMT, ADMC, ADM>) getDataProvider()).getDataModel().getData();
			}
		};
		
		getRenderer().addSelectionChangedListener(selectionHandler);
		getSelectionAware().addSelectionListener(selectionHandler);
		
		SashSettingsConfig sashConfig = getPortletConfig().getSashConfig();
		
		// Calling getActionKeyBinder here creates the binder, so the field use on the next line is
		// not null.
		this.chartDisplayModeManager = new ChartDisplayModeManager(sashForm, chart,getRenderer().getTable(), sashConfig, getActionKeyBinder());
		
		actionKeyBinder.registerAction(chartDisplayModeManager.getToggleTableVisibilityAction(), Action.findKeyCode("#"));
		
		// The same binder listens on both the table and the chart, so the toggle key works
		// whichever one has focus.
		getRenderer().getControl().addKeyListener(actionKeyBinder);	
		chart.addKeyListener(actionKeyBinder);
	}

	private ActionKeyBinder getActionKeyBinder() {
		if(this.actionKeyBinder == null){
			this.actionKeyBinder = new ActionKeyBinder();
		}
		return actionKeyBinder;
	}
	
	@Override
	public void addViewerContextMenus(MenuManager menuManager, Object context) {
		// The display-mode submenu comes first, followed by a separator and then the inherited
		// entries; super always gets a null context.
		IMenuManager displayModeMenu = this.chartDisplayModeManager.createContextMenu();
		menuManager.add(displayModeMenu);
		menuManager.add(new Separator());
		
		super.addViewerContextMenus(menuManager, null);
	}

	@Override
	public void extendToolbar(IToolBarManager toolBar) {
		toolBar.add(this.chartDisplayModeManager.getToggleTableVisibilityAction());
	}

	@Override
	public String[] getCustomizePageNames(){
		// The inherited names are copied into an ArrayList because the list from Arrays.asList
		// cannot grow; "Chart" is added as the last page.
		ArrayList<String> pages = new ArrayList<String>(Arrays.asList(super.getCustomizePageNames()));
		pages.add("Chart");
		return pages.toArray(new String[0]);
	}
	
	@Override
	public Composite createCustomizeControls(String pageName, Composite parent,
			AnalyticsPortletConfig<TDMT, ADMC> configuration, ContextHelpAreaComponent contextHelp) {
		
		// Only the two pie types are offered here; Difference mode switches to the diffing chart
		// by itself in handleDiffUpdate.
		if(pageName.equals("Chart")){
			Composite main = new Composite(parent, SWT.NONE);
			main.setLayout(GridLayoutFactory.fillDefaults().create());
			main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
			
			
			ChartTypeSettingsComponent chartTypeComponent = 
						new ChartTypeSettingsComponent(
									configuration.getChartConfiguration());
			
			chartTypeComponent.setSupportedChartTypes(Arrays.asList(
							new ChartType[]{
									ChartTypes.PIE_CHART,
									ChartTypes.PIE_CHART_3D
							}
					));
			chartTypeComponent.setShowOrientationGroup(false);
			chartTypeComponent.createControl(main);
			
			LegendSettingsComponent legendComponent = new LegendSettingsComponent(configuration.getChartConfiguration());
			legendComponent.setShowNameLegendCompositionGroup(false);
			legendComponent.createControl(main);
			
			return main;
		}
		return super.createCustomizeControls(pageName, parent, configuration, contextHelp);
	}
	
	@Override
	public void createContextMenu(MenuManager menuManager) {
		super.createContextMenu(menuManager);
	}
	
	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		// The menu filled with a null context is attached to the chart, so this needs
		// createContent to have set the chart.
		MenuManager manager = factory.createContextMenu();
		fillContextMenu(manager, null);
		
		getChart().setChartContextMenu(manager);
	}
	
	protected ChartConfiguration getChartConfiguration(){
		return getPortletConfig().getChartConfiguration();
	}
	
	@Override
	protected void dataModelChanged() {
		super.dataModelChanged();
		updateChart();
	}
	
	/**
	 * Changes the portlet's chart configuration in place and returns it; the chart is then built
	 * from it.
	 */
	protected ChartConfiguration createChartConfiguration() {
		ChartConfiguration config = getChartConfiguration();
		config.setZoomable(false);
		config.setShowTooltips(false);
		return config;
	}

	/**
	 * Returns a new Runnable on each call; the selection handler uses it to redraw the chart.
	 */
	protected Runnable getChartUpdateRunner(){
		return new Runnable() {
			
			public void run() {
				updateChart();
			}
		};
	}
	
	protected ChartContainer getChart() {
		return chart;
	}

	protected int getChartMaxItemCount() {
		return ChartConstants.PIE_CHART_MAX_SERIES_COUNT;
	}
	
	/**
	 * Builds a name-based UUID from the text of column 0 in the platform charset. Two rows with
	 * the same first-column text get the same ID, and column 0 must not be null.
	 */
	protected UUID getUUIDForRecord(TDMT record) {
		Object column = getTableConfiguration().getValueForColumn(record, 0);
		return UUID.nameUUIDFromBytes(column.toString().getBytes());
	}
	
	@SuppressWarnings("unchecked")
	protected void updateChart() {
		// Events can arrive before createContent or after disposal; nothing is drawn in those
		// cases.
		if(this.chart == null || this.chart.isDisposed() || getRenderer().isDisposed()){
			// Chart or table disposed
			return;
		}
		
		APDP dataProvider = getDataProvider();
		AnalyticsPortletConfig.DisplayMode displayMode = dataProvider.getAnalyticsPortletConfig().getDisplayMode();
		
		// Update title
		TableColumnComponent columnToSort = getTableConfiguration().getColumnToSort();
		// The chart title is the sort column's header; if no column is sorted, the title is
		// hidden.
		if(columnToSort != null){
			String headerText = columnToSort.getHeaderText();		
			getChartConfiguration().setTitle(headerText);
			getChartConfiguration().setShowTitle(true);
		}
		else{
			getChartConfiguration().setShowTitle(false);
		}
		

		GenericChartDataset dataset = null;
		switch(displayMode){
			case Base:
				dataset = handleBaseUpdate();
				break;
			case Compare:
				dataset = handleCompareUpdate();
				break;
			case Difference:
				dataset = handleDiffUpdate();
				break;
			// Any other mode leaves the dataset null, so the chart keeps what it showed before.
			default:
				break;
		}
		

		if(dataset != null){	
			// The new dataset is drawn only when rechart runs.
			getChart().setDataset(dataset);
			getChart().rechart();
		}
	}

	private GenericChartDataset handleCompareUpdate() {
		// Compare mode uses the base chart
		return handleBaseUpdate();
	}
	
	protected String getNameForRecord(TDMT record) {
		return getTableConfiguration().getValueForColumn(record, 0).toString();
	}
	
	protected RgbColor getColorForRecord(TDMT record) {
		// The color comes from the record's name alone, so a record keeps the same color across
		// refreshes.
		return ColorUtils.getColorForApi(getNameForRecord(record));
	}
	
	private GenericChartDataset handleDiffUpdate() {
		ChartType currentChartType = getChartConfiguration().getChartType();
		// The type is switched and the legend hidden only when leaving another chart type, so a
		// legend turned on later while still diffing stays on.
		if(ChartTypes.DIFFING_CHART != currentChartType){
			getChartConfiguration().setChartType(ChartTypes.DIFFING_CHART);
			getChartConfiguration().setShowLegend(false);
		}
		
		// Get column and records to render
		TableConfiguration<TDMT> tableConfig = getTableConfiguration();
		VirtualRendererInterface<TDMT> tableComponent = getRenderer();
		
        int sortColumn = tableConfig.getColumnIndexToSort();
        List<TDMT> items = tableComponent.getSelectedItems();  
        
        AnalyticsPortletConfig.DisplayMode displayMode = ((AnalyticsPortletRecordSupportDataProvider<TDMT, ADMC, ADM>) getDataProvider()).getAnalyticsPortletConfig()
				.getDisplayMode();
		
        // With one highlighted row or none, every record of the model for the current display mode
        // is charted instead.
        if(tableComponent.getSelectionCount() < 2 ){
        	//only highlighted line, use all data
        	items = ((AnalyticsPortletRecordSupportDataProvider<TDMT, ADMC, ADM>) getDataProvider()).getDataModel(displayMode).getData();
        }
        
        // Keeps the first entries in list order; if the maximum were 10, a list of 25 rows would
        // keep rows 0 to 9.
        if(items.size() > getChartMaxItemCount()){
        	// Copied because subList is only a view of the model's list.
        	items = new ArrayList<TDMT>(items.subList(0, getChartMaxItemCount()));
        }

        List<GenericSeries> chartSeries = new ArrayList<GenericSeries>(items.size());
        long x = 0;
        for(TDMT record : items){
        	Object value = tableConfig.getValueForColumn(record, sortColumn);
        	double val = 0;
        	// Cells that are not a Difference plot as 0, and a NaN percentage also becomes 0, so
        	// every bar gets a finite value.
        	if(value instanceof Difference){
        		val = ((Difference)value).getPercentage();
        		if(Double.isNaN(val)){
        			val = 0;
        		}
        		
        	}
        	
        	GenericSeries series = new GenericSeries();
        	series.setTitle(getNameForRecord(record));
        	series.setId(getUUIDForRecord(record));
        	series.setColor(getColorForRecord(record));
        	series.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_PERCENT);
        	List<GenericRecord> recordList = new ArrayList<GenericRecord>(1);
        	GenericRecord gRecord = new GenericRecord();
        	gRecord.setY(val);
        	// Each series gets the next x value (0, 1, 2, …), so the bars sit side by side in
        	// table order.
        	gRecord.setX(x++);
        	recordList.add(gRecord);
        	series.setRecords(recordList);
        	chartSeries.add(series);
        }
        
        return new GenericChartDataset(chartSeries, getChartConfiguration());
	}

	@SuppressWarnings("unchecked")
	private GenericChartDataset handleBaseUpdate() {
		ChartType currentChartType = getChartConfiguration().getChartType();
		// Keeps a 3D pie if the user chose one; any other type, including the diffing chart left
		// over from Difference mode, becomes a flat pie.
		if(ChartTypes.PIE_CHART != currentChartType && ChartTypes.PIE_CHART_3D != currentChartType){
			getChartConfiguration().setChartType(ChartTypes.PIE_CHART);
		}
		
		// Get column and records to render
		TableConfiguration<TDMT> tableConfig = getTableConfiguration();
		VirtualRendererInterface<TDMT> tableComponent = getRenderer();
		
        int sortColumn = tableConfig.getColumnIndexToSort();
        List<TDMT> items = tableComponent.getSelectedItems();

        // Unlike Difference mode, this reads the data model through the no-argument getter.
        if(tableComponent.getSelectionCount() < 2 ){
        	//only highlighted line, use all data
        	items = ((AnalyticsPortletRecordSupportDataProvider<TDMT, ADMC, ADM>) getDataProvider()).getDataModel().getData();
        }
        
        if(items.size() > getChartMaxItemCount()){
        	items = new ArrayList<TDMT>(items.subList(0, getChartMaxItemCount()));
        }
		
        List<GenericSeries> chartSeries = new ArrayList<GenericSeries>(items.size());
        for(TDMT record : items){
        	Object value = tableConfig.getValueForColumn(record, sortColumn);
        	double val = 0;
        	// Cells that are not Numbers give a slice of 0.
        	if(value instanceof Number){
        		val = ((Number)value).doubleValue();
        	}
        	
        	GenericSeries series = new GenericSeries();
        	series.setTitle(getNameForRecord(record));
        	series.setId(getUUIDForRecord(record));
        	series.setColor(getColorForRecord(record));
        	// Each series holds one record with only a y value, which is one pie slice per row.
        	List<GenericRecord> recordList = new ArrayList<GenericRecord>(1);
        	GenericRecord gRecord = new GenericRecord();
        	gRecord.setY(val);
        	recordList.add(gRecord);
        	series.setRecords(recordList);
        	chartSeries.add(series);
        }
        
        return new GenericChartDataset(chartSeries, getChartConfiguration());
	}

	protected SelectionAware getSelectionAware() {
		if(selectionAware == null){
			this.selectionAware = new ChartSelectionAware();
		}
		return selectionAware;
	}

	/**
	 * Redraws the chart once the chart configuration has finished restoring its state.
	 */
	private StatefulObjectChangeListener chartConfigChangeListener = new StatefulObjectChangeAdapter(){

		@Override
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			updateChart();
		}};
	
	@Override
	public void dispose() {
		if(this.chart != null){
			// The chart is disposed before the superclass, and the configuration listener is
			// removed last.
			this.chart.dispose();
		}
		super.dispose();
		getPortletConfig().getChartConfiguration().removeStatefulObjectChangeListener(chartConfigChangeListener);
	}
	
	@Override
	public void applyTheme(AbstractTheme theme) {
		super.applyTheme(theme);
		// Null when createContent has not run, so the theme goes only to the inherited parts.
		if(this.chartDisplayModeManager != null){
			chartDisplayModeManager.applyTheme(theme);
		}
	}
}
