/*
 * Builds a dashboard viewer that compares memory dumps. The upper pane shows a filterable tree of
 * per-class comparison entries, and the lower pane charts the instance count and the shallow,
 * dynamic and simulated GC sizes of up to MAX_CHARTED_CLASSES selected classes, each plotted
 * against dump timestamps. Data flows from the data provider's model into the tree controller
 * whenever the provider fires "objCompDataChanged" or "classDataChanged", and each of those events
 * also rebuilds the chart from the current tree selection. Expanding a class node, or selecting
 * class nodes while auto-chart is on, asks the provider for that class's per-dump records if they
 * are not loaded yet. Toolbar toggles write into the model config's content filter or chart config
 * and then refresh the tree or the chart. createContent must run before the context menu, chart
 * and copy methods, because they all use the tree controller and chart widget it creates.
 */
package com.dynatrace.diagnostics.portlets.memory.compare;

import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.portlets.memory.CalculateDynamicAndGCSizeAction;
import com.dynatrace.diagnostics.portlets.memory.CalculateDynamicSizeAction;
import com.dynatrace.diagnostics.portlets.memory.DumpClassComparisonRecord;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultAndFilter;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeStateAdapter;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassContentInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Bound to the compare portlet config and compare data provider. All widget state lives in the
 * fields below and is filled in by createContent.
 */
public class MemoryDumpCompareViewer extends DiagnosticsPortletViewer<MemoryDumpComparePortletConfig, MemoryDumpCompareDataProvider>
{
	// max count of charts that can be shown at one time when the chart-action is used
	public static final int MAX_CHARTED_CLASSES = 5;

	/**
	 * Stays null until createContent runs, which is why the data model listener checks it before
	 * use.
	 */
	private TreeController<DumpClassCompareInfo> contentTreeController = null;
	
	/**
	 * The three size and chart actions are created disabled in initContextActions. The context
	 * menu enables or disables them each time it opens, based on the selection.
	 */
	private CalculateDynamicAndGCSizeAction calculateDynamicAndGCSizeAction;
	private CalculateDynamicSizeAction calculateDynamicSizeAction;
	private ChartComparisonAction chartAction;
	/**
	 * Copy action obtained from the portlets action service. Its enabled state is set each time
	 * the context menu is shown.
	 */
	private AbstractAction copyAction;
	
	// this is the chart-configuration object that is used to create the comparison chart
	protected ChartConfiguration chartConfiguration;
	
	// this is the chart that shows the comparison between two dumps
	protected ChartContainer comparisonChart;
	
	/**
	 * The single format reported by getSupportedCopyTransfers. provideCopyDataSet builds its own
	 * array of text and spreadsheet transfers.
	 */
	private static final Transfer[] myTransfers = new Transfer[] { XMLSpreadsheetTransfer.getInstance() };
	
	/**
	 * Creates no widgets; the tree, toolbars and chart are built later in createContent.
	 */
	public MemoryDumpCompareViewer(PortletInterface portlet, ViewerControllerInterface controller)
	{
		super(portlet, controller);
	}
	
	/**
	 * The DataModelChangeListener listens for changes that are relevant to this tree
	 * and reacts by setting the current data model to the tree contoller
	 */
	private PropertyChangeListener dataModelChangeListener = new PropertyChangeListener() {

		// Events for other property names are ignored. Events that arrive before createContent has
		// built the tree controller are dropped, and createContent loads the model itself as its
		// last step.
		@SuppressWarnings("unchecked")
		@Override
		public void propertyChange(PropertyChangeEvent evt) {

			// if the the comparison data is changed set the new data into the tree-controller and update the comparison chart
			if(( evt.getPropertyName().equals("objCompDataChanged") ||
				evt.getPropertyName().equals("classDataChanged") ) &&
				contentTreeController != null &&
				getDataProvider() != null &&
				getDataProvider().getDataModel() != null) {
					// The chart is rebuilt after the tree model is replaced, because newly arrived
					// class content may belong to classes that are already selected. Without this
					// call those classes would stay undrawn until the selection changes.
					contentTreeController.setSourceModel(getDataProvider().getDataModel().getCompareInfos());
					updateComparisionChart();
			}
		}
	};
	/**
	 * Root of both panes. applyTheme walks down from it, so every widget created under it gets the
	 * theme.
	 */
	private SashForm sashForm;
	
	@Override
	public void createContent(Composite parent)
	{	
		// F1 help on the portlet opens the manual entry looked up by this portlet type's id.
		parent.addHelpListener(new HelpListener()
		{		
			public void helpRequested(HelpEvent e)
			{
				PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});

		// Registered before the tree controller exists. The listener's null check covers events
		// that fire during construction, and dispose removes the listener again.
		getDataProvider().addPropertyChangeListener(this.dataModelChangeListener);
		// Vertical sash: children are stacked in creation order, so the tree pane sits on top and
		// the chart pane below.
		sashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		sashForm.setLayout(layout);
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		// General initialization
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		// create the contentcomposite
		Composite contentComposite = UiUtils.createComposite(sashForm, SWT.BORDER, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		
		// Holds the content filter coolbar directly above the tree.
		Composite contentMenuComposite = UiUtils.createComposite(contentComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		createContentCoolbar(contentMenuComposite);
		
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		// The table config is final so the restore listener below can push it into the renderer
		// later.
		final MemoryDumpCompareTableConfig tableConfig = getDataProvider().getDataModelConfig().getTableConfig();
		// After the table config's saved state is restored, the renderer is updated with the
		// restored column setup. The listener only runs after contentTreeController has been
		// assigned below.
		tableConfig.addStatefulObjectChangeListener(new StatefulObjectChangeAdapter(){

			@Override
			public void restoreStateFinished(
					StatefulObjectInterface statefulObject) {
				
				contentTreeController.getRenderer().updateTableConfiguration(tableConfig);
			}
			
		
		});
		// The structure builder receives the content filter from the model config, the same getter
		// that the content toolbar toggles write to. Calling dataModelChanged after a toggle
		// therefore rebuilds the tree with the new flags.
		contentTreeController = new TreeController<DumpClassCompareInfo>(tableConfig, true, new MemoryDumpCompareStructureBuilder(getDataProvider().getDataModelConfig().getContentFilter()));
		contentTreeController.createControl(contentComposite,0);
		contentTreeController.setAutoExpandOnFilter(false);
		// Class content is loaded lazily on expansion. Only nodes whose data is exactly
		// DumpClassCompareInfo are handled, so record nodes and subclasses are ignored.
		contentTreeController.getViewer().addTreeNodeStateListener(new TreeNodeStateAdapter(){

			@Override
			public void treeNodeExpanded(TreeNodeInterface node) {
				Object data = node.getData();
				if(data.getClass() == DumpClassCompareInfo.class){
					DumpClassCompareInfo compareInfo = ((DumpClassCompareInfo)data);
					// Content is already present, so no second request is sent for the same class.
					if(compareInfo.getClassContent()!= null) return;
					MemoryDumpCompareViewer.this.getDataProvider().requestComparisonOfClass(compareInfo);
				}
			}

			
		});


		// Provide access to Filter
		final DefaultAndFilter currentFilter = new DefaultAndFilter();
		// The provider keeps its own DefaultAndFilter copy of the filter string, so the portlet
		// can query the active filter without asking the tree controller.
		FilterProvider filterProvider = new FilterProvider()
		{
			public String getCurrentFilter()
			{
				return currentFilter.getFilterString();
			}

			public boolean hasFilter() {
				return currentFilter.isActive();
			}

			// Example: a stored null and a passed null give true; a stored null and a passed "abc"
			// give false; a stored "abc" is compared with equals, so a passed null gives false.
			public boolean hasEqualFilter(String currentFilterString) {

				String currentFilterStringsubTree = currentFilter.getFilterString();
				if (currentFilterStringsubTree == null && currentFilterString==null){
					return true;
				} else if(currentFilterStringsubTree!=null) {
					return currentFilterStringsubTree.equals(currentFilterString);
				}
				return false;
			}

			// The string is recorded in currentFilter first, so getCurrentFilter and hasFilter
			// reflect it, and then handed to the tree controller to apply.
			public void applyFilter(String filterString)
			{
				currentFilter.addFilter(filterString);
				contentTreeController.applyFilter(filterString);
			}

			// Clears both the recorded filter and the tree's filter, keeping the two in step.
			public void clearFilter()
			{
				currentFilter.clear();
				contentTreeController.clearFilter();
			}
			
			public boolean isFilterable()
			{
				return contentTreeController.isFilterable();
			}
			
			// Re-applies the recorded string through applyFilter, which adds it to currentFilter
			// again before pushing it to the tree.
			public void forceFilter()
			{
				applyFilter(getCurrentFilter());
			}
		};

		// Add a selection listener because we need to update the chart on selection changes if auto-chart is active
		contentTreeController.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
		
			// Does nothing unless auto-chart is on. Otherwise it redraws the chart from content
			// already loaded and then requests content for selected classes that lack it.
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				
				// if the auto-chart feature is not active just return since we don't want to do something here
				if(!getDataProvider().getDataModelConfig().getChartConfig().isAutoChart()){
					return;
				}
				// Redrawn before the requests go out, so classes that are already loaded show at
				// once and classes without content are skipped for now.
				MemoryDumpCompareViewer.this.updateComparisionChart();
				Collection<TreeNodeInterface> selectedNodes = contentTreeController.getSelectedNodes();
				// count only grows for classes that need a request; already loaded classes hit
				// continue and are not counted. Example: 8 selected classes, 3 of them loaded,
				// gives requests for the first 5 unloaded ones met in iteration order. Record
				// nodes never trigger a request here.
				if(selectedNodes!= null && selectedNodes.size() >= 1) {
					int count = 0;
					Iterator<TreeNodeInterface> it = selectedNodes.iterator();
					TreeNodeInterface curSelNode = null;
					while(it.hasNext() && count < MAX_CHARTED_CLASSES){
						curSelNode = it.next();
						Object data = curSelNode.getData();
						if(data.getClass() == DumpClassCompareInfo.class){
							DumpClassCompareInfo compareInfo = ((DumpClassCompareInfo)curSelNode.getData());
							if(compareInfo.getClassContent()!= null) continue;
							count++;
							MemoryDumpCompareViewer.this.getDataProvider().requestComparisonOfClass(compareInfo);
						}
					}
				} else {
					// An empty selection leaves the chart with no series.
					MemoryDumpCompareViewer.this.clearComparisonChart();
				}
			}
		});

		// Links the tree control to the filter provider so the portlet's filter handling reaches
		// this tree.
		registerFilterableControl(contentTreeController.getControl(), filterProvider);

		// Second child of the sash, so it becomes the lower chart pane.
		Composite chartComposite = UiUtils.createComposite(sashForm, SWT.BORDER, 1, 0, 0, 0, 0, GridData.FILL_BOTH);
		
		// create the chart menu
		Composite chartMenuComposite = UiUtils.createComposite(chartComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
		createChartCoolbar(chartMenuComposite);
		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		// General initialization end
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		// Chart visualization for comparison
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		
		chartConfiguration = new ChartConfiguration();
		
		// make a line chart
		chartConfiguration.setChartType(ChartTypes.LINE_CHART);

		// don't allow zooming
		chartConfiguration.setZoomable(false);
		
		// don't show any tooltips
		chartConfiguration.setShowTooltips(false);

		// show the legend with extended information
		chartConfiguration.setShowLegend(true);
		chartConfiguration.setShowExtendedLegendInfo(true);
		
		// The same chartConfiguration object is passed to every dataset built later, so its
		// settings govern each redraw.
		comparisonChart = new ChartContainer(chartConfiguration, chartComposite, SWT.NONE);
		gridData = new GridData( SWT.FILL, SWT.FILL, true, true);
		// A hint of -1 equals SWT.DEFAULT, so the chart takes its default size while the fill
		// flags let it grow.
		gridData.widthHint = -1;
		gridData.heightHint = -1;

		// Layout data for the chart widget. The gridData made before the tree controller is
		// replaced here and only this one is applied.
		comparisonChart.setLayoutData(gridData);
		
		
		//////////////////////////////////////////////////////////////////////////////////////////
		// Initialize context menu actions
		initContextActions();
		
		// when all viewer elements were created set the data model
		contentTreeController.setSourceModel(getDataProvider().getDataModel().getCompareInfos());
	}
	
	/**
	 * Builds the chart toolbar: the auto-chart toggle first, then the series toggles from
	 * createChartButtons. All of them sit in one CoolItem.
	 */
	private void createChartCoolbar(Composite parent)
	{
		CoolBar coolBar = new CoolBar(parent, SWT.HORIZONTAL);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		coolBar.setLayoutData(gd);
	
		ToolBar chartToolBar = new ToolBar(coolBar, SWT.FLAT);
		
		// Stores the auto-chart flag in the chart config and redraws. Turning it on does not
		// request missing class content; that only happens on the next selection change.
		final ToolItem autoChartButton = new ToolItem(chartToolBar, SWT.CHECK);
		autoChartButton.setToolTipText("Automatically chart selected classes");
		autoChartButton.setImage(ImageManager.instance().getImage("charts.gif"));
		autoChartButton.addSelectionListener(new SelectionListener()
		{
			
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
				widgetSelected(arg0);				
			}
			
			public void widgetSelected(SelectionEvent arg0)
			{
				// store the auto-chart setting and update the chart
				getDataProvider().getDataModelConfig().getChartConfig().setAutoChart(autoChartButton.getSelection());
				MemoryDumpCompareViewer.this.updateComparisionChart();
			}
		});
		// Initial state comes from the persisted chart config, so a restored portlet shows the
		// saved toggle state.
		autoChartButton.setSelection(getDataProvider().getDataModelConfig().getChartConfig().isAutoChart());
		// Overridable hook that appends the per-series toggles after the auto-chart button.
		createChartButtons(chartToolBar);

		CoolItem chartItem = new CoolItem(coolBar, SWT.NONE);
		chartItem.setControl(chartToolBar);
		// coolSize is computed from the full toolbar width before size.x is narrowed below. The
		// preferred size therefore shows every button, while the minimum keeps only the first one
		// visible.
		Point size = chartToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point coolSize = chartItem.computeSize(size.x, size.y);
		
		size.x = chartToolBar.getItem(0).getWidth();
		chartItem.setMinimumSize(size);
		chartItem.setPreferredSize(coolSize);
		chartItem.setSize(coolSize);
	}
	
	/**
	 * Adds four check buttons, each bound to one chart config flag. Each toggle redraws the chart
	 * at once using the class content already loaded; it does not request new data.
	 */
	protected void createChartButtons(ToolBar chartToolBar){
		final ToolItem chartInstancesButton = new ToolItem(chartToolBar, SWT.CHECK);
		chartInstancesButton.setToolTipText("Chart instances");
		chartInstancesButton.setImage(ImageManager.instance().getImage("memdump_chart_instances.png"));
		chartInstancesButton.addSelectionListener(new SelectionListener()
		{
			
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
				widgetSelected(arg0);
			}
			
			public void widgetSelected(SelectionEvent arg0)
			{
				getDataProvider().getDataModelConfig().getChartConfig().setChartInstances(chartInstancesButton.getSelection());
				MemoryDumpCompareViewer.this.updateComparisionChart();
			}
		});
		// Initial check state is read back from the chart config so the buttons match the restored
		// settings.
		chartInstancesButton.setSelection(getDataProvider().getDataModelConfig().getChartConfig().isChartInstances());
	
		final ToolItem chartShallowSizeButton = new ToolItem(chartToolBar, SWT.CHECK);
		chartShallowSizeButton.setToolTipText("Chart shallow size");
		chartShallowSizeButton.setImage(ImageManager.instance().getImage("memdump_chart_shallow_size.png"));
		chartShallowSizeButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
				widgetSelected(arg0);
			}
			
			public void widgetSelected(SelectionEvent arg0)
			{
				getDataProvider().getDataModelConfig().getChartConfig().setChartShallowSize(chartShallowSizeButton.getSelection());
				MemoryDumpCompareViewer.this.updateComparisionChart();				
			}
		});
		chartShallowSizeButton.setSelection(getDataProvider().getDataModelConfig().getChartConfig().isChartShallowSize());

		final ToolItem chartDynamicSizeButton = new ToolItem(chartToolBar, SWT.CHECK);
		chartDynamicSizeButton.setToolTipText("Chart dynamic size");
		chartDynamicSizeButton.setImage(ImageManager.instance().getImage("memdump_chart_dyn_size.png"));
		chartDynamicSizeButton.addSelectionListener(new SelectionListener()
		{
			
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
				widgetSelected(arg0);
			}
			
			public void widgetSelected(SelectionEvent arg0)
			{
				getDataProvider().getDataModelConfig().getChartConfig().setChartDynamicSize(chartDynamicSizeButton.getSelection());
				MemoryDumpCompareViewer.this.updateComparisionChart();				
			}
		});
		chartDynamicSizeButton.setSelection(getDataProvider().getDataModelConfig().getChartConfig().isChartDynamicSize());

		
		final ToolItem chartGCSizeButton = new ToolItem(chartToolBar, SWT.CHECK);
		chartGCSizeButton.setToolTipText("Chart GC size");
		chartGCSizeButton.setImage(ImageManager.instance().getImage("memdump_chart_gc_size.png"));
		chartGCSizeButton.addSelectionListener(new SelectionListener()
		{
			
			public void widgetDefaultSelected(SelectionEvent arg0)
			{
				widgetSelected(arg0);
			}
			
			public void widgetSelected(SelectionEvent arg0)
			{
				getDataProvider().getDataModelConfig().getChartConfig().setChartGCSize(chartGCSizeButton.getSelection());
				MemoryDumpCompareViewer.this.updateComparisionChart();
			}
		});
		chartGCSizeButton.setSelection(getDataProvider().getDataModelConfig().getChartConfig().isChartGCSize());

	}
	
	/**
	 * Builds the tree filter toolbar. Every toggle writes one content filter flag and then calls
	 * dataModelChanged to request data or reload the tree.
	 */
	private void createContentCoolbar(Composite parent)
	{

		CoolBar coolBar = new CoolBar(parent, SWT.HORIZONTAL);
		coolBar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		ToolBar filterToolBar = new ToolBar(coolBar, SWT.FLAT);
		
		final ToolItem allClassesButton = new ToolItem(filterToolBar, SWT.CHECK);
		allClassesButton.setToolTipText("Show all classes");
		allClassesButton.setImage(ImageManager.instance().getImage("class_obj.gif"));
		// Each button's initial state mirrors the content filter flag it controls.
		allClassesButton.setSelection(getDataProvider().getDataModelConfig().getContentFilter().isShowAllClasses());
		

		
		final ToolItem collectionsButton = new ToolItem(filterToolBar, SWT.CHECK);
		collectionsButton.setToolTipText("Show collections");
		collectionsButton.setImage(ImageManager.instance().getImage("collections.gif"));
		collectionsButton.setSelection(getDataProvider().getDataModelConfig().getContentFilter().isShowCollections());

		final ToolItem mapsButton = new ToolItem(filterToolBar, SWT.CHECK);
		mapsButton.setToolTipText("Show maps");
		mapsButton.setImage(ImageManager.instance().getImage("maps.gif"));
		mapsButton.setSelection(getDataProvider().getDataModelConfig().getContentFilter().isShowMaps());
		
		final ToolItem unusedClassesButton = new ToolItem(filterToolBar, SWT.CHECK);
		unusedClassesButton.setImage(ImageManager.instance().getImage("empty_c.gif"));
		unusedClassesButton.setToolTipText("Show classes with no instances or no difference");
		unusedClassesButton.setSelection(getDataProvider().getDataModelConfig().getContentFilter().isShowUnusedClasses());

		// Subclass hook that adds extra filter buttons before the shared listener exists. Those
		// buttons attach their own listeners.
		extendedContentButtons(filterToolBar);
		
		// Collections and maps are disabled whenever "show all classes" is checked. The same rule
		// is applied again in the listener on every toggle of that button.
		collectionsButton.setEnabled(!allClassesButton.getSelection());

		mapsButton.setEnabled(!allClassesButton.getSelection());

		// One listener serves all four buttons and tells them apart by event source. Whatever
		// button fired, dataModelChanged runs afterwards.
		SelectionListener selListener = new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent arg0)
			{
				widgetSelected(arg0);
			}

			public void widgetSelected(SelectionEvent arg0)
			{
				if (arg0.getSource() == allClassesButton)
				{
					getDataProvider().getDataModelConfig().getContentFilter().setShowAllClasses(allClassesButton.getSelection());
					collectionsButton.setEnabled(!allClassesButton.getSelection());
					mapsButton.setEnabled(!allClassesButton.getSelection());
				}
				else if (arg0.getSource() == collectionsButton)
					getDataProvider().getDataModelConfig().getContentFilter().setShowCollections(collectionsButton.getSelection());
				else if (arg0.getSource() == mapsButton)
					getDataProvider().getDataModelConfig().getContentFilter().setShowMaps(mapsButton.getSelection());
				else if (arg0.getSource() == unusedClassesButton)
					getDataProvider().getDataModelConfig().getContentFilter().setShowUnusedClasses(unusedClassesButton.getSelection());

				// The first call triggers the initial comparison request. Later calls only reload
				// the tree, which re-runs the structure builder against the changed filter.
				dataModelChanged();
			}

		};
		allClassesButton.addSelectionListener(selListener);
		collectionsButton.addSelectionListener(selListener);
		mapsButton.addSelectionListener(selListener);
		unusedClassesButton.addSelectionListener(selListener);

		// Sized the same way as the chart coolbar: the minimum keeps the first button, the
		// preferred size shows them all.
		CoolItem contentFilterItem = new CoolItem(coolBar, SWT.NONE);
		contentFilterItem.setControl(filterToolBar);
		Point size = filterToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point coolSize = contentFilterItem.computeSize(size.x, size.y);

		size.x = filterToolBar.getItem(0).getWidth();
		contentFilterItem.setMinimumSize(size);
		contentFilterItem.setPreferredSize(coolSize);
		contentFilterItem.setSize(coolSize);
	}

	/**
	 * Adds one toggle that limits the tree to objects whose dynamic size has been calculated, then
	 * reloads through dataModelChanged.
	 */
	protected void extendedContentButtons(ToolBar toolbar){
		final ToolItem showOnlyDynSizeCalculatedButton = new ToolItem(toolbar, SWT.CHECK);
		showOnlyDynSizeCalculatedButton.setImage(ImageManager.instance().getImage("instance.gif"));
		showOnlyDynSizeCalculatedButton.setToolTipText("Only show objects for which dynamic size has been calculated");
		showOnlyDynSizeCalculatedButton.setSelection(getDataProvider().getDataModelConfig().getContentFilter().isShowOnlyDnySizeCalculatedObjects());

		showOnlyDynSizeCalculatedButton.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent arg0)
			{
				widgetSelected(arg0);
			}

			public void widgetSelected(SelectionEvent arg0)
			{
				// The listener is attached only to this button, so the source check always
				// matches.
				if (arg0.getSource() == showOnlyDynSizeCalculatedButton){
					getDataProvider().getDataModelConfig().getContentFilter().setShowOnlyDynSizeCalculatedObjects(showOnlyDynSizeCalculatedButton.getSelection());
				}

				dataModelChanged();
			}
		});

		
	}

	/**
	 * Creates the three context actions as anonymous subclasses. Each one takes the data provider
	 * and the current tree selection from this viewer. All start disabled until the context menu
	 * decides.
	 */
	protected void initContextActions(){
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		// Initialize content acions
		calculateDynamicAndGCSizeAction = new CalculateDynamicAndGCSizeAction()
		{
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider(){
				// Raw cast, because the compare provider's generic parameters do not match
				// MemoryDumpDataProvider<?, ?> directly.
				return (MemoryDumpDataProvider)getDataProvider();
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection(){
				return contentTreeController.getSelectedNodes();
			}
		};		
		calculateDynamicAndGCSizeAction.setEnabled(false);

		calculateDynamicSizeAction = new CalculateDynamicSizeAction() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
				return (MemoryDumpDataProvider)getDataProvider();
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return MemoryDumpCompareViewer.this.contentTreeController.getSelectedNodes();
			}
		};
		calculateDynamicSizeAction.setEnabled(false);
		
		// Charting action that, after the base run, reloads the tree from the model and redraws
		// the comparison chart from the new selection state.
		chartAction = new ChartComparisonAction() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
				return (MemoryDumpDataProvider) MemoryDumpCompareViewer.this.getDataProvider();
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return contentTreeController.getSelectedNodes();
			}

			@Override
			protected void run(
					MemoryDumpDataProvider<?, ?> dataProvider,
					List<TreeNodeInterface> selectedNodes) {
				
				// Base behaviour runs first so the tree reload and chart redraw see its results.
				super.run(dataProvider, selectedNodes);
				contentTreeController.setSourceModel(MemoryDumpCompareViewer.this.getDataProvider().getDataModel().getCompareInfos());
				MemoryDumpCompareViewer.this.updateComparisionChart();
			}
		};
		chartAction.setEnabled(false);
		// Shared copy action from the action service. Its enabled state is set per menu opening
		// below.
		copyAction = PortletsActivator.getActionService().getCopyAction();
	}

	/**
	 * Builds a context menu that is emptied and refilled each time it opens
	 * (setRemoveAllWhenShown), so actions and their enabled states always match the current
	 * selection.
	 */
	@Override
	public void createContextMenus(ContextMenuFactory factory)
	{
		super.createContextMenus(factory);
		//////////////////////////////////////////////////////////////////////////////////////////
		// Create context menu
		//////////////////////////////////////////////////////////////////////////////////////////
		MenuManager contentContextMenuManager = factory.createContextMenu();
		contentContextMenuManager.setRemoveAllWhenShown(true);
		contentContextMenuManager.addMenuListener(new IMenuListener(){
			public void menuAboutToShow(IMenuManager m) {
				// Read once per opening and reused for the details, size and copy decisions.
				Collection<TreeNodeInterface> nodes = contentTreeController.getSelectedNodes();
				// the details action is only enabled when the selection is not empty
				AbstractAction detailsAction = PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(),nodes.isEmpty() ? null : nodes.iterator().next(),getDataProvider().getDataModelConfig().getTableConfig());
				detailsAction.setEnabled(!nodes.isEmpty());
				contentContextMenuManager.add(detailsAction);

				contentContextMenuManager.add(new Separator());

				// Set when any compared dump is a MemoryDumpSessionInfo of type
				// TotalWithReferences. The loop checks every dump and does not stop early.
				boolean comparedDumpsContainExtended = false;

				Iterator<DumpSessionInfo> dumpInfoIt = getDataProvider().getDataModelConfig().getDumpMainInfos().iterator();
				DumpSessionInfo curDumpInfo = null;
				while(dumpInfoIt.hasNext()) {
					curDumpInfo = dumpInfoIt.next();
					if( curDumpInfo instanceof MemoryDumpSessionInfo ) {
						MemoryDumpSessionInfo msi = (MemoryDumpSessionInfo) curDumpInfo;
						if(msi.getMemoryDumpType() == MemoryDumpType.TotalWithReferences){
							 comparedDumpsContainExtended = true;
						}
					}
				}
				
				// don't activate any of the "size calculation" related actions by default
				boolean enableSizeCalculation = false;

				// Stops at the first node that enables size calculation. A record node counts only
				// if its own dump is TotalWithReferences and its class id is above 0. A class node
				// takes the dump-wide flag. Example: a selection of a record from a non-extended
				// dump and then a class node, with one extended dump compared, ends with size
				// calculation enabled.
				Iterator<TreeNodeInterface> iterator = nodes.iterator();
				while (iterator.hasNext() && !enableSizeCalculation)
				{
					TreeNodeInterface curNode = iterator.next();
					Object data = curNode.getData();
					if (data.getClass() == DumpClassComparisonRecord.class)
					{
						DumpClassComparisonRecord compareRecord = (DumpClassComparisonRecord)data;

						// Requires every comparison record's dump info to be a
						// MemoryDumpSessionInfo; the cast fails otherwise.
						MemoryDumpType type = ((MemoryDumpSessionInfo)compareRecord.getDumpMainInfo()).getMemoryDumpType();
						
						// activate the dynamic size calculation if the record belongs to an extended dump and has a valid class id
						if (type == MemoryDumpType.TotalWithReferences && compareRecord.getClassID() > 0)
						{
							enableSizeCalculation = true;
						}
					}
					else if (data.getClass() == DumpClassCompareInfo.class) {
						// for a class node it only matters whether any of the compared dumps is an extended one
						enableSizeCalculation = comparedDumpsContainExtended;
					}
				}
				
				// Menu order: chart, dynamic size, dynamic plus GC size, separator, copy.
				contentContextMenuManager.add(chartAction);
				contentContextMenuManager.add(calculateDynamicSizeAction);
				contentContextMenuManager.add(calculateDynamicAndGCSizeAction);
				calculateDynamicSizeAction.setEnabled(enableSizeCalculation);
				calculateDynamicAndGCSizeAction.setEnabled(enableSizeCalculation);
				// The chart action is enabled on every opening, regardless of the selection.
				chartAction.setEnabled(true);
				contentContextMenuManager.add(new Separator());

				// the copy action is only enabled when the selection is not empty
				copyAction.setEnabled(!nodes.isEmpty());
				contentContextMenuManager.add(copyAction);				
			}});
		// The menu is attached to the tree control only, so the chart pane has no such menu.
		contentTreeController.getControl().setMenu(contentContextMenuManager.createContextMenu(contentTreeController.getControl())); 
	}

	/**
	 * Adds no buttons of its own to the portlet toolbar.
	 */
	@Override
	public void extendToolbar(IToolBarManager toolBar)
	{
		super.extendToolbar(toolBar);
	}

	/**
	 * Intentionally empty: no widget takes focus explicitly.
	 */
	@Override
	public void setFocus()
	{
	}
	
	/**
	 * Unhooks the model listener so later provider events no longer reach this disposed viewer's
	 * tree and chart.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		getDataProvider().removePropertyChangeListener(this.dataModelChangeListener);
	}

	/**
	 * Applying from the sash covers the tree pane, the chart pane and both coolbars.
	 */
	@Override
	public void applyTheme(AbstractTheme theme)
	{
		theme.applyToRecursively(sashForm);
	}
	
	/**
	 * Ignores portlet config changes; toolbar settings are read from the model config when needed.
	 */
	@Override
	protected void configChanged(PropertyChangeEvent event)
	{
	}

	/**
	 * The first call asks the provider to compare every dump in the model config's main infos. The
	 * tree is filled later through the change listener. Once the initial request has been made,
	 * calls simply reload the tree from the current compare infos.
	 */
	@Override
	protected void dataModelChanged()
	{
		MemoryDumpCompareDataModel dm = getDataProvider().getDataModel();
		if(!dm.isInitialCompareDataRequested()) {
			MemoryDumpCompareDataModelConfig dmc = getDataProvider().getDataModelConfig();
			getDataProvider().compareDumpMainInfoContents(dmc.getDumpMainInfos());
		} else {
			contentTreeController.setSourceModel(dm.getCompareInfos());
		}
	}

	/**
	 * This method can be used to clear the comparison chart. This will effectively remove all the chart-series from the displayed chart
	 */
	private void clearComparisonChart(){
		// update the chart with no series
		List<GenericSeries> allSeries = new ArrayList<GenericSeries>(0);
		
		// With no series, the timeframe is marked unset by -1 for both ends, and the same -1 is
		// passed as the dataset's start time.
		CustomTimeframe timeframe = new CustomTimeframe();
		timeframe.setStartTime(-1);
		timeframe.setEndTime(-1);
		
		GenericChartDataset dataset = new GenericChartDataset(allSeries, chartConfiguration, timeframe, -1);
		
		// Swapping the dataset alone does not redraw; rechart forces the visible update.
		comparisonChart.setDataset(dataset);
		// force a chart update
		comparisonChart.rechart();
}
	
	/**
	 * Create a series for each dynamic property / attribute type and add it to the charts
	 */
	protected void updateComparisionChart() {

		// Placeholders only. The real flags are read from the chart config once at least one class
		// is found.
		boolean chartInstances = true;
		boolean chartDynSize = true;
		boolean chartShallowSize = true;
		boolean chartGCSize = true;
		
		// update the chart
		Collection<TreeNodeInterface> selectedNodes = this.contentTreeController.getSelectedNodes();

		// this is the list of all recognized classComparisons that will be added to the chart
		List<DumpClassCompareInfo> classNodes = new ArrayList<DumpClassCompareInfo>();
		
		Iterator<TreeNodeInterface> it = selectedNodes.iterator();
		// Stops taking selected nodes once classNodes holds MAX_CHARTED_CLASSES entries.
		// A selected record node stands for its parent class, so selecting a class and one of its
		// records still counts as one class.
		while(it.hasNext() && classNodes.size() < MAX_CHARTED_CLASSES) {
			TreeNodeInterface curNode = it.next();
			Object data = curNode.getData();
			// Only exact DumpClassCompareInfo and DumpClassComparisonRecord data are considered;
			// any other node data is skipped without counting.
			if(data.getClass() == DumpClassCompareInfo.class) {
				classNodes.add((DumpClassCompareInfo)data);				
			} else if(data.getClass() == DumpClassComparisonRecord.class) {
				// Requires a record node to have a parent node. Its parent's data is charted only
				// if it is a class entry.
				data = curNode.getParent().getData();
				if(data.getClass() == DumpClassCompareInfo.class && !classNodes.contains(data)){
					classNodes.add((DumpClassCompareInfo)data);
				}
			}
		}

		// With no class among the selection, the chart is cleared rather than drawn with an empty
		// timeframe.
		if(classNodes.size()<1) {
			clearComparisonChart();
			return;
		}
		
		// the lists that will finally hold all of the created series
		List<GenericSeries> allSeries = new ArrayList<GenericSeries>();
		
		// lowestStartTime and highestEndTime start at -1 and are widened across the records of
		// every charted class. The chart therefore spans all of them on one shared time axis.
		CustomTimeframe timeframe = new CustomTimeframe();
		long lowestStartTime = -1;
		long highestEndTime = -1;

		// get the settings that define what attributes of the class should be charted
		chartInstances = getDataProvider().getDataModelConfig().getChartConfig().isChartInstances();
		// Read once per redraw, so toggles take effect on the next call.
		chartDynSize = getDataProvider().getDataModelConfig().getChartConfig().isChartDynamicSize();
		chartGCSize = getDataProvider().getDataModelConfig().getChartConfig().isChartGCSize();
		chartShallowSize = getDataProvider().getDataModelConfig().getChartConfig().isChartShallowSize();
				
		// cycle through all the classes for which we want to visualize the attributes and create series for each of all requested attribute types
		for( DumpClassCompareInfo curClassCompareInfo:classNodes ){

			// A series is created only for the kinds requested; it stays null otherwise.
			GenericSeries instanceSeries = null;
			GenericSeries gcSizeSeries = null;
			GenericSeries dynSizeSeries = null;
			GenericSeries shallowSizeSeries = null;
			
			// Points are gathered here first and attached to their series only after all records
			// of the class have been processed.
			List<GenericRecord> instanceRecords_shadow = new ArrayList<GenericRecord>();
			List<GenericRecord> dynSizeRecords_shadow = new ArrayList<GenericRecord>();;
			List<GenericRecord> gcSizeRecords_shadow = new ArrayList<GenericRecord>();;
			List<GenericRecord> shallowSizeRecords_shadow = new ArrayList<GenericRecord>();;
			
			List<DumpClassComparisonRecord> comparisonRecords = new ArrayList<DumpClassComparisonRecord>();
			// Null content means the class has not been loaded yet. The class then gets no series
			// at all rather than empty ones.
			Collection<DumpClassContentInfo> classContent = curClassCompareInfo.getClassContent();
			if(classContent==null){
				// skip in case no data is available
				continue;
			}
			for( DumpClassContentInfo curDetail:classContent ){
				// Requires each content entry of a compared class to be a
				// DumpClassComparisonRecord; the cast fails otherwise.
				comparisonRecords.add((DumpClassComparisonRecord)curDetail);
			}
			if(comparisonRecords.isEmpty()) continue;
						
			// sort all entries of the class by their timeStamp
			Collections.sort(comparisonRecords, new Comparator<DumpClassComparisonRecord>(){
				@Override
				public int compare(DumpClassComparisonRecord o1, DumpClassComparisonRecord o2) {
					// Ascending timestamps, so each line chart series joins its points in time
					// order.
					return CompareUtils.compareLong(o1.getTimestamp(), o2.getTimestamp());
				}});
			
			String clsName = curClassCompareInfo.getClassName();
			// Keeps the part after the last dot: "java.util.HashMap" becomes "HashMap". A name
			// without a dot gives lastIndexOf -1, and +1 yields 0, so the name is kept whole.
			clsName = clsName.substring(clsName.lastIndexOf('.')+1);
			
			if(chartInstances) {
				// initialize instances
				instanceSeries = new GenericSeries();
				instanceSeries.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_NUMBER);
				instanceSeries.setTitle(clsName + " " + "Instances");
				// With several classes, the color comes from the series kind plus short class
				// name, so each class and kind pair gets its own color. With one class, fixed
				// per-kind colors from the model config are used. Two classes sharing a short name
				// give the same key.
				if(classNodes.size() > 1) {
					instanceSeries.setColor(ColorUtils.getColorForApi("Instances"+clsName));
				} else {
					instanceSeries.setColor(MemoryDumpCompareDataModelConfig.COLOR_CHARTING_INSTANCES);
				}			
			}

			// initialize dynsize records if requested
			if(chartDynSize) {
				dynSizeSeries = new GenericSeries();
				dynSizeSeries.setTitle(clsName + " " + "Collection Size");
				// The title is set again here. A selective model charts a plain "Collection Size"
				// count, and any other model charts "Dynamic Size" in bytes.
				if(this.getDataProvider().getDataModel().isSelective()){
					dynSizeSeries.setTitle(clsName + " " + "Collection Size");
					dynSizeSeries.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_NUMBER);
				} else {
					dynSizeSeries.setTitle(clsName + " " + "Dynamic Size");
					dynSizeSeries.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_BYTE);
				}
				if(classNodes.size() > 1) {
					dynSizeSeries.setColor(ColorUtils.getColorForApi("Dynamic Size"+clsName));
				} else {
					dynSizeSeries.setColor(MemoryDumpCompareDataModelConfig.COLOR_CHARTING_DYNSIZE);
				}
			}
			
			// initialize gcsize records if requested
			if(chartGCSize) {
				gcSizeSeries = new GenericSeries();	
				gcSizeSeries.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_BYTE);
				gcSizeSeries.setTitle(clsName + " " + "Simulated GC Size");
				if(classNodes.size() > 1) {
					gcSizeSeries.setColor(ColorUtils.getColorForApi("Simulated GC Size"+clsName));
				} else {
					gcSizeSeries.setColor(MemoryDumpCompareDataModelConfig.COLOR_CHARTING_GCSIZE);
				}
			}
			
			// initialize shallowsize records if requested
			if(chartShallowSize) {
				shallowSizeSeries = new GenericSeries();	
				shallowSizeSeries.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_BYTE);
				shallowSizeSeries.setTitle(clsName + " " + "Shallow Size");
				if(classNodes.size() > 1) {
					shallowSizeSeries.setColor(ColorUtils.getColorForApi("Shallow Size"+clsName));
				} else {
					shallowSizeSeries.setColor(MemoryDumpCompareDataModelConfig.COLOR_CHARTING_SHALLOW_SIZE);
				}
			}
			
			// add the data for each visualized property to the chart series
			for( DumpClassComparisonRecord curCompareRecord:comparisonRecords ){
				// Every record widens the shared timeframe, even if none of its values end up
				// plotted.
				long time = curCompareRecord.getTimestamp();
				
				// check if the time is lower then the lowestStartTime known up to now
				if(lowestStartTime == -1 || time < lowestStartTime){
					lowestStartTime = time;
				}
				
				// check if the time is higher then the highestEndTime known up to now
				if(highestEndTime == -1 || time > highestEndTime){
					highestEndTime = time;
				}
							
				// add a record to the instances chart only if instances were requested
				if(chartInstances) {
					GenericRecord record = new GenericRecord();
					int instanceCount = curCompareRecord.getInstanceCount();
					// Instance counts of 0 are plotted, and only negative counts are left out. The
					// size series below drop any value that is 0 or less. Example: a record with 0
					// instances and dynamic size 0 adds a point at y=0 to the instance series and
					// no point to the dynamic size series.
					if(instanceCount>=0) {
						record.setX(time);
						record.setY(instanceCount);
						instanceRecords_shadow.add(record);
					}						
				}

				// add a record for the dynamic size chart only if dynamic size were requested
				if(chartDynSize) {
					// get the dynamic size of the class and add it to the chart if available
					GenericRecord record = new GenericRecord();
					long dynSize = curCompareRecord.getDynamicSize();
					if(dynSize>0) {
						record.setX(time);
						record.setY(dynSize);
						dynSizeRecords_shadow.add(record);
					}
				}

				if(chartGCSize) {
					GenericRecord record = new GenericRecord();
					long gcSize = curCompareRecord.getGCSize();
					if(gcSize>0) {
						record.setX(time);
						record.setY(gcSize);
						gcSizeRecords_shadow.add(record);
					}
				}
				
				if(chartShallowSize) {
					GenericRecord record = new GenericRecord();
					long shallowSize = curCompareRecord.getShallowSize();
					if(shallowSize>0) {
						record.setX(time);
						record.setY(shallowSize);
						shallowSizeRecords_shadow.add(record);
					}
				}
			}
			
			// Series are added per class in the order instances, dynamic, GC, shallow. A series is
			// added even when it ended up with no points.
			if(chartInstances && instanceSeries != null) {
				instanceSeries.setRecords(instanceRecords_shadow);
				allSeries.add(instanceSeries);
			}
			if(chartDynSize && dynSizeSeries != null) {
				dynSizeSeries.setRecords(dynSizeRecords_shadow);
				allSeries.add(dynSizeSeries);
			}
			if(chartGCSize && gcSizeSeries != null) {
				gcSizeSeries.setRecords(gcSizeRecords_shadow);
				allSeries.add(gcSizeSeries);
			}
			if(chartShallowSize && shallowSizeSeries != null) {
				shallowSizeSeries.setRecords(shallowSizeRecords_shadow);
				allSeries.add(shallowSizeSeries);
			}
		}

		// set the timeframe properly
		timeframe.setStartTime(lowestStartTime);
		// If every selected class was skipped for lack of content, both bounds are still -1 and
		// allSeries is empty, which gives the same chart as clearComparisonChart.
		timeframe.setEndTime(highestEndTime);
		
		// update the chart with the data previously collected
		GenericChartDataset dataset = new GenericChartDataset(allSeries, chartConfiguration, timeframe, lowestStartTime);
		// The lowest timestamp is also passed as the dataset's start time. rechart then forces the
		// visible update.
		comparisonChart.setDataset(dataset);
		// force a chart update
		comparisonChart.rechart();
	}
	
	/**
	 * Returns null, so this viewer contributes no customization page controls.
	 */
	@Override
	public Composite createCustomizeControls(String pageName,
			Composite parent, MemoryDumpComparePortletConfig configuration,
			ContextHelpAreaComponent contextHelp) {
		return null;
	}

	@Override
	public boolean isCopyOptionEnabled() {
		// Copying is offered only while at least one tree node is selected.
		return !contentTreeController.getSelectedNodes().isEmpty();
	}

	@Override
	public Transfer[] getSupportedCopyTransfers() {
		// Returns the shared static array, so every viewer instance hands out the same object.
		return myTransfers;
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder feeder) {
		// Sends nothing for an empty selection, matching isCopyOptionEnabled.
		if (contentTreeController.getSelectedNodes().isEmpty())
			return;
		
		TextTransfer textTransfer = TextTransfer.getInstance();
		XMLSpreadsheetTransfer spreadsheetTransfer = XMLSpreadsheetTransfer.getInstance();

		
		// The spreadsheet form is built from the renderer. The objects sent below are paired by
		// position with the transfers: renderer text for TextTransfer, spreadsheet XML for
		// XMLSpreadsheetTransfer.
		String spreadSheet = XMLSpreadSheetHelper.createXMLSpreadSheet(contentTreeController.getRenderer());
		Transfer[] transfers = new Transfer[]{textTransfer, spreadsheetTransfer};
		feeder.sendToClipboard(new Object[] { contentTreeController.getRenderer().getCopyData(), spreadSheet }, transfers);
	}

}
