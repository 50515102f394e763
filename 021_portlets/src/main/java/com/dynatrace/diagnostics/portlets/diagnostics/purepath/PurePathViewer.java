/*
 * Builds and runs the path dashlet viewer. Its top area has a tab folder with the path list and a
 * flat contributors table, with a hot spot view beside it. Its lower detail tab folder holds a
 * contributors tree, a system visualization and two API pie charts. A path selection goes through
 * pathSelectionChanged into the base viewer, and the data provider's nodeDataModelChanged event
 * then runs dataModelChangedForNodes on the display thread to refill every node view. Layout
 * weights and show flags live in PurePathPortletConfig, and configChanged applies their changes to
 * the widgets. createContent must run before extendToolbar and createContextMenus, which use the
 * widgets and actions it creates.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.ExecPathNodeState;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletContentProvider;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletLabelProvider;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletViewer;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionChangedListener;
import com.dynatrace.diagnostics.portlets.chart.customization.ChartTypeSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.customization.LegendSettingsComponent;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.portlets.chart.part.ChartSelectionAware;
import com.dynatrace.diagnostics.portlets.details.PurePathContributorsSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewControl;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.QuickPurePathViewConfigurationComponent;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.portlets.system.SystemViewComponent;
import com.dynatrace.diagnostics.portlets.system.VisualizationCustomizationComonent;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.SystemSecureAction;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Viewer for path records (PathInfo) that adds node-level views fed by a second model,
 * getDataProvider().getPureNodeDataModel(). It also serves as the PathVisualisationInterface
 * handed to SystemViewComponent, which asks it for the root node to draw.
 */
public class PurePathViewer extends AnalyticsPortletViewer<PathInfo, PurePathDataModelConfig, PurePathDataModel, PurePathDataProvider> implements
		SystemViewComponent.PathVisualisationInterface {

	/**
	 * SWT mouse button numbers. Only these two buttons refresh the selection in the path list's
	 * mouse listener, so a middle click leaves the detail views as they are.
	 */
	private static final int 							LEFT_MOUSE_BUTTON = 1, RIGHT_MOUSE_BUTTON = 3;

	/**
	 * Flat contributors table on the master tab folder. It is virtual, so its row count must be
	 * set with setItemCount whenever the node model changes.
	 */
	private VirtualTableComponent<NodeInfo>  			tableContributors;
	/**
	 * Contributors tree in the detail tab folder. Its input is the root node of the node model,
	 * and it is refreshed and expanded again after each node model or details change.
	 */
	private TreeTableComponent<NodeInfo> 				treeContributors;

	private CTabFolder 									masterTabFolder, detailTabFolder;
	private CTabItem 									tabItemPaths, tabItemContributers;
	/**
	 * detailsSashForm splits the top area from the detail tabs vertically, and hotSpotsSashForm
	 * splits the path tabs from the hot spot view horizontally. Both weight arrays are written to
	 * the portlet config on resize and read back in createContent and configChanged.
	 */
	private SashForm 									detailsSashForm, hotSpotsSashForm;
	private PurePathViewControl 						hotSpotView;
	private QuickPurePathViewConfigurationComponent 	quickConfigComp;

	private SystemViewComponent 					systemViewComponent;

	/**
	 * The details actions are rebuilt each time their menu opens, for the current selection. These
	 * fields hold the instance now in the menu, so its id can be used to replace it on the next
	 * open.
	 */
	private AbstractAction 								contributorsTableDetailsAction, contributorsTreeDetailsAction;
	private AbstractAction 								showPurePathsAction, showDetailsAction, showHotSpotsAction;

	/**
	 * Each action exists in a Table and a Tree variant because each variant reads its selection
	 * from its own widget: tableContributors for the table menu and treeContributors for the tree
	 * menu.
	 */
	private AbstractAction 								subscribeMeasureNodeAction, createTransactionNodeAction,
			subscribeMeasureNodeTreeAction, createTransactionNodeTreeAction,
			openPathInCoradiantAction;

	private AbstractAction 								refineWithCalleesTableAction, excludeMethodsTableAction, includeMethodsTableAction;
	private AbstractAction 								decompileMethodByteCodeTableAction, decompileMethodIlCodeTableAction, decompileMethodSourceCodeTableAction,
			decompileMethodMixedTableAction,
			saveMethodByteCodeTableAction,
			openMethodInReflectorTableAction;

	private AbstractAction 								refineWithCalleesTreeAction, excludeMethodsTreeAction, includeMethodsTreeAction;
	private AbstractAction 								decompileMethodByteCodeTreeAction, decompileMethodIlCodeTreeAction, decompileMethodSourceCodeTreeAction,
			decompileMethodMixedTreeAction,
			saveMethodByteCodeTreeAction,
			openMethodInReflectorTreeAction;
	/**
	 * Shared by both Source Lookup submenus, so its enabled state is whatever the last opened menu
	 * set.
	 */
	private AbstractAction openInIdeAction;
	private IContributionItem openExternalToolsSeparator;
	/**
	 * API distribution charts: the left one shows summed execution time per API and the right one
	 * summed CPU time. Both copy their settings from the portlet's chart configuration.
	 */
	private ChartContainer leftChart, rightChart;

	private SessionReference							sessionReference;

	/**
	 * Listens on the data provider for the node model event and queues the node refresh on the
	 * display thread. It is kept in a field so dispose can remove it again.
	 */
	private PropertyChangeListener						nodeModelChangedListener;
	/**
	 * Refresh task handed to the controller, so that the widget updates in
	 * dataModelChangedForNodes run on the display thread rather than on the thread that fired the
	 * provider event.
	 */
	private Runnable 									nodeModelChangedRunner = new Runnable() {
		@Override
		public void run() {
			dataModelChangedForNodes();
		}
	};

	private StatefulObjectChangeListener 				tableContributorsConfigChangeListener =
			new StatefulObjectChangeAdapter() {

				@Override
				public void restoreStateFinished(StatefulObjectInterface statefulObject) {
					// A restored table configuration is pushed into the live virtual table, so
					// column changes take effect without rebuilding the widget.
					tableContributors.updateTableConfiguration((PureNodeTableConfig) statefulObject);
				}
			};

	private StatefulObjectChangeListener 				treeContributorsConfigChangeListener =
			new StatefulObjectChangeAdapter() {

				@Override
				public void restoreStateFinished(StatefulObjectInterface statefulObject) {
					// The same as for the table, for the tree's configuration: after a restore the
					// live tree table takes the new column settings.
					treeContributors.updateTableConfiguration((PureTreeTableConfig) statefulObject);
				}
			};

	private StatefulObjectChangeListener 				apiChartConfigChangeListener =
			new StatefulObjectChangeAdapter(){

				@Override
				public void restoreStateFinished(StatefulObjectInterface statefulObject) {
					// One saved snapshot of the portlet chart configuration is copied into both
					// charts. Each title is set after restoreState, so each chart keeps its own
					// title whatever the snapshot holds. The charts are then rebuilt from the
					// current node data.
					MementoInterface saveState = getPortletConfig().getChartConfiguration().saveState();
					ChartConfiguration configLeft = leftChart.getChartConfiguration();
					ChartConfiguration configRight = rightChart.getChartConfiguration();
					configRight.restoreState(saveState);
					configRight.setTitle("API Execution CPU Time");
					configLeft.restoreState(saveState);
					configLeft.setTitle("API Execution Time");
					updateCharts();
				}
			};

	/**
	 * Forwards contributors table selection changes to nodeSelectionChanged.
	 */
	private ISelectionChangedListener 					nodeSelectionChangeListener =
			new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					nodeSelectionChanged(event);
				}
			};

	/**
	 * The node model listener is attached here, before createContent, so node model events are
	 * heard from the start. controller is final so the anonymous listener can use it.
	 */
	public PurePathViewer(PortletInterface portlet, final ViewerControllerInterface controller) {
		super(portlet, controller);

		sessionReference = portlet.getConfig().getSessionReference();
		nodeModelChangedListener = new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				// Only the node model event triggers the node refresh. Other properties of the
				// data provider are ignored by this listener.
				if (propertyName == "nodeDataModelChanged") {
					controller.runInDisplayThread(nodeModelChangedRunner, true);
				}
			}
		};
		getDataProvider().addPropertyChangeListener(nodeModelChangedListener);
	}

	/** The settings of this PurePaths dashlet. */
	@Override
	public PurePathPortletConfig getPortletConfig() {
		// The base class holds the config in its general type, and this viewer's config is cast to
		// the path dashlet's config type.
		return (PurePathPortletConfig) super.getPortletConfig();
	}

	@Override
	public void createContent(Composite parent) {
		PurePathPortletConfig portletConfig = getPortletConfig();

		// F1 help anywhere in the dashlet runs the show-manual action for this portlet type's id.
		parent.addHelpListener(new HelpListener() {

			@Override
			public void helpRequested(HelpEvent e) {
				PortletsActivator.getActionService().getShowManualAction(getPortlet().getConfig().getType().getId()).run();
			}
		});

		// SWT SashForm.setWeights needs one weight per child, so each sash gets its weights only
		// after both of its children have been created below.
		detailsSashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
		detailsSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
		hotSpotsSashForm = new SashForm(detailsSashForm, SWT.HORIZONTAL | SWT.SMOOTH);
		hotSpotsSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Top-left area. It hosts the master tab folder, and its resize listener at the end of
		// createContent saves the sash weights.
		Composite compositeTop = new Composite(hotSpotsSashForm, SWT.NULL);
		GridLayout layoutTop = new GridLayout();
		layoutTop.marginWidth = 0;
		layoutTop.marginHeight = 0;
		compositeTop.setLayout(layoutTop);
		compositeTop.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite hotSpots = createHotSpotView(hotSpotsSashForm, SWT.BORDER);
		hotSpots.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Both children of hotSpotsSashForm exist by now: the path tab area and the hot spot
		// panel.
		hotSpotsSashForm.setWeights(portletConfig.getHotSpotsLayout());

		Composite compositeBottom = new Composite(detailsSashForm, SWT.NULL);
		GridLayout layoutBottom = new GridLayout();
		layoutBottom.marginWidth = 0;
		layoutBottom.marginHeight = 0;
		compositeBottom.setLayout(layoutBottom);
		compositeBottom.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Set only after compositeBottom exists, so the vertical sash has both of its children.
		detailsSashForm.setWeights(portletConfig.getDetailsLayout());
		masterTabFolder = new CTabFolder(compositeTop, SWT.FLAT | SWT.BOTTOM | SWT.BORDER);
		masterTabFolder.setLayout(new GridLayout(1, false));
		masterTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		masterTabFolder.setBorderVisible(true);
		masterTabFolder.setSimple(false);
		UiUtils.styleTabBackground(masterTabFolder);

		tabItemPaths = new CTabItem(masterTabFolder, SWT.SINGLE);
		tabItemPaths.setText(" PurePaths    ");
		tabItemContributers = new CTabItem(masterTabFolder, SWT.SINGLE);
		tabItemContributers.setText(" Contributors ");

		// The path list tab is the one shown first.
		masterTabFolder.setSelection(0);

		// The base viewer builds the path list renderer inside the master tab folder. The renderer
		// and getControl() can only be used after this call.
		super.createContent(masterTabFolder);
		// itemSelectionChanged is overridden to do nothing, so these mouse and key listeners are
		// how path list selection reaches the base viewer. They refresh only while details or hot
		// spots are visible, because only those panes show node data.
		renderer.getControl().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Buttons other than left and right are ignored.
				if (e.button != LEFT_MOUSE_BUTTON && e.button != RIGHT_MOUSE_BUTTON) {
					return;
				}
				if (isShowingDetails() || isShowingHotSpots()) {
					pathSelectionChanged();
				}
			}
		});
		renderer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Only navigation keys that move the selection trigger a refresh. Typing other
				// keys in the list does nothing here.
				if ((e.keyCode == SWT.ARROW_UP
					|| e.keyCode == SWT.ARROW_DOWN
					|| e.keyCode == SWT.PAGE_UP
					|| e.keyCode == SWT.PAGE_DOWN
					|| e.keyCode == SWT.HOME
					|| e.keyCode == SWT.END)
					&& (isShowingDetails() || isShowingHotSpots())) {
					pathSelectionChanged();
				}
			}
		});
		// The paths tab shows the base viewer's control built in super.createContent.
		tabItemPaths.setControl(getControl());

		tableContributors = new VirtualTableComponent<>(masterTabFolder, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		// getDataModel is overridden so the table reads rows from the node model instead of the
		// path model that the base provider would use.
		tableContributors.setContentProvider(new AnalyticsPortletContentProvider(getDataProvider()) {

			@Override
			protected DataModelInterface<?> getDataModel() {
				return getDataProvider().getPureNodeDataModel();
			}
		});

		tableContributors.setLabelProvider(new AnalyticsPortletLabelProvider(getDataProvider()) {

			@Override
			public TableConfiguration<?> getTableConfiguration() {
				// Columns come from the node table configuration inside the data model config.
				return (getDataProvider()).getDataModelConfig().getPureNodeTableConfig();
			}

			@Override
			public Color getForeground(Object element, int columnIndex) {
				NodeInfo nodeInfo = (NodeInfo) element;
				// Nodes whose state equals the inactive ordinal are drawn in gray. Returning null
				// keeps the table's default foreground.
				if (nodeInfo.getExecPathNodeState() == ExecPathNodeState.inactive.ordinal()) {
					return ClientConstants.GRAY;
				}
				return null;
			}

			@Override
			public Color getBackground(Object element, int columnIndex) {
				// The background is looked up in the node model's color palette, keyed by
				// NodeInfo. A node missing from the palette gets null, which keeps the default
				// background.
				NodeInfo nodeInfo = (NodeInfo) element;
				PureNodeDataModel pureNodeDataModel = getDataProvider().getPureNodeDataModel();
				HashMap<NodeInfo, RgbColor> colorPalette = pureNodeDataModel.getColorPalette();
				RgbColor rgbColor = colorPalette.get(nodeInfo);
				return rgbColor == null ? null : ColorManager.getInstance().getSwtColor(rgbColor);
			}
		});

		// The restore listener is registered before createTable, so later restores of this config
		// reach the table; dispose removes it.
		PureNodeTableConfig pureNodeTableConfig = (getDataProvider()).getDataModelConfig().getPureNodeTableConfig();
		pureNodeTableConfig.addStatefulObjectChangeListener(tableContributorsConfigChangeListener);

		tableContributors.createTable(pureNodeTableConfig);
		tableContributors.enableSorting(getDataProvider().getPureNodeDataModelSorter());
		tableContributors.addSelectionChangedListener(nodeSelectionChangeListener);
		// Filtering on the contributors table is bound to the node model, while the path list is
		// bound to the path model in registerFilterableControl().
		registerFilterableControl(tableContributors.getTable(), getDataProvider().getPureNodeDataModel());

		SummaryTooltip.setTooltip(tableContributors, pureNodeTableConfig, new PurePathContributorsSummaryDetailsProvider());
		tabItemContributers.setControl(tableContributors.getTable());

		// Bottom area: tabs for the contributors tree, the visualization and the API charts.
		detailTabFolder = new CTabFolder(compositeBottom, SWT.FLAT | SWT.BOTTOM | SWT.BORDER);
		detailTabFolder.setLayout(new GridLayout(1, false));
		detailTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
		detailTabFolder.setBorderVisible(true);
		detailTabFolder.setSimple(false);
		UiUtils.styleTabBackground(detailTabFolder);

		CTabItem tabItemTree = new CTabItem(detailTabFolder, SWT.SINGLE);
		tabItemTree.setText(" Tree          ");
		CTabItem tabItemVisualization = new CTabItem(detailTabFolder, SWT.SINGLE);
		tabItemVisualization.setText(" Visualization ");
		CTabItem tabItemApi = new CTabItem(detailTabFolder, SWT.SINGLE);
		tabItemApi.setText(" API Distribution ");
		// The tree tab is the one shown first.
		detailTabFolder.setSelection(0);

		// Declared final so the anonymous label provider below can return it.
		final PureTreeTableConfig pureTreeTableConfig = (getDataProvider()).getDataModelConfig().getPureTreeTableConfig();
		pureTreeTableConfig.addStatefulObjectChangeListener(treeContributorsConfigChangeListener);

		Composite treeComposite = UiUtils.createComposite(detailTabFolder, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);

		treeContributors = new TreeTableComponent<>(treeComposite, SWT.MULTI | SWT.FULL_SELECTION);
		// Tree elements are PureNodeTreeNode wrappers, so colors are resolved through
		// getNodeInfo(). Otherwise the gray and palette rules match the contributors table.
		treeContributors.setLabelProvider(new AnalyticsPortletLabelProvider() {

			@Override
			public TableConfiguration<?> getTableConfiguration() {
				return pureTreeTableConfig;
			}

			@Override
			public Color getForeground(Object element, int columnIndex) {
				PureNodeTreeNode pureNodeTreeNode = (PureNodeTreeNode) element;
				if (pureNodeTreeNode.getNodeInfo().getExecPathNodeState() == ExecPathNodeState.inactive.ordinal()) {
					return ClientConstants.GRAY;
				}
				return null;
			}

			@Override
			public Color getBackground(Object element, int columnIndex) {
				PureNodeTreeNode pureNodeTreeNode = (PureNodeTreeNode) element;
				NodeInfo nodeInfo = pureNodeTreeNode.getNodeInfo();
				PureNodeDataModel pureNodeDataModel = getDataProvider().getPureNodeDataModel();
				HashMap<NodeInfo, RgbColor> colorPalette = pureNodeDataModel.getColorPalette();
				RgbColor rgbColor = colorPalette.get(nodeInfo);
				return rgbColor == null ? null : ColorManager.getInstance().getSwtColor(rgbColor);
			}
		});

		treeContributors.createTreeTable(pureTreeTableConfig);
		// A tree selection highlights its first node in the hot spot view. An empty selection
		// passes null.
		treeContributors.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				NodeInfo firstSelectedObject = getFirstSelectedObject();
				hotSpotView.highlight(firstSelectedObject);
			}
		});

		SummaryTooltip.setTooltip(treeContributors, pureTreeTableConfig, new PurePathContributorsSummaryDetailsProvider());
		tabItemTree.setControl(treeComposite);

		// The tree and the visualization share this node model. The tree reads its structure from
		// the model's root node.
		PureNodeDataModel pureNodeDataModel = getDataProvider().getPureNodeDataModel();
		treeContributors.setInput(pureNodeDataModel.getRootNode());

		// The system view gets the provider's system data and this viewer as its path source, then
		// the node model. It draws what getRootForVisualisation returns.
		systemViewComponent = new SystemViewComponent(getDataProvider().getSystemDataProvider(), portletConfig, null, this, controller);
		systemViewComponent.setNodeModel(pureNodeDataModel);
		systemViewComponent.createExtendedControl(detailTabFolder);
		tabItemVisualization.setControl(systemViewComponent.getGraphicalViewer().getControl());
		systemViewComponent.prepareCreateAndFillAreaModel(sessionReference);

		// API distribution tab. initCharts also sets leftChart and rightChart, which updateCharts
		// needs.
		Composite chartComposite = initCharts(detailTabFolder);
		tabItemApi.setControl(chartComposite);

		// Applies the saved details flag to the provider before the first fill.
		showDetailComponents(isShowingDetails());
		// Actions are created only after every widget exists. extendToolbar and the context menus
		// depend on them.
		initContextActions();

		// Initial fill. dataModelChanged refreshes the path side and re-runs the selection, and
		// dataModelChangedForNodes fills every node view. Both need all of the widgets above.
		dataModelChanged();
		dataModelChangedForNodes();

		// Each resize of the top area stores both sash weight arrays in the config, so the next
		// createContent restores the same split.
		compositeTop.addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event event) {
				PurePathPortletConfig portletConfig = getPortletConfig();
				portletConfig.setDetailsLayout(detailsSashForm.getWeights());
				portletConfig.setHotSpotsLayout(hotSpotsSashForm.getWeights());
			}
		});
	}

	@Override
	protected void registerFilterableControl() {
		// Binds filtering of the path list control to the path model. The contributors table is
		// bound separately in createContent.
		registerFilterableControl(getControl(), getDataProvider().getDataModel());
	}
	/**
	 * Builds the titled hot spot panel. It holds a bold label, the hot spot view control and a
	 * quick configuration bar, and the control and the bar share the same hot spot view
	 * configuration object from the portlet config.
	 */
	private Composite createHotSpotView(Composite parent, int style) {
		PurePathViewConfiguration hotSpotViewConfiguration = getPortletConfig().getHotSpotViewConfiguration();

		Composite composite = new Composite(parent, style);
		composite.setLayout(new GridLayout(1, false));

		Label label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setAlignment(SWT.CENTER);
		// The bold font is derived from the label's current font. It is a new OS resource, so the
		// dispose listener frees it together with the label.
		FontData fontData = label.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		final Font font = new Font(label.getDisplay(), fontData);
		label.setFont(font);
		label.setText("PurePath Hot Spots");
		label.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});

		hotSpotView = new PurePathViewControl(composite, SWT.DOUBLE_BUFFERED);
		hotSpotView.setLayoutData(new GridData(GridData.FILL_BOTH));
		hotSpotView.create(hotSpotViewConfiguration);
		// Hot spot selections are copied into the contributors tree only while details are shown,
		// since the tree lives in the detail pane.
		hotSpotView.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				if (isShowingDetails()) {
					StructuredSelection sel = (StructuredSelection) event.getSelection();
					List<NodeInfo> selected = new ArrayList<>(sel.size());
					for (Object node : sel.toArray()) {
						selected.add((NodeInfo) node);
					}
					treeContributors.setSelectedObjects(selected, true);
				}
			}
		});

		quickConfigComp = new QuickPurePathViewConfigurationComponent(composite, 0);
		quickConfigComp.setConfiguration(hotSpotViewConfiguration);
		quickConfigComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return composite;

	}

	/** Init charts */
	private Composite initCharts(Composite parent) {
	    // Builds the API distribution tab: two charts side by side in a horizontal sash.
	    Composite composite = new Composite(parent, SWT.NONE);
	    composite.setLayout(GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).create());
	    composite.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, true).create());

	    SashForm sashForm = new SashForm(composite, SWT.HORIZONTAL);
	    sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	    // left chart == API Execution Time
	    ChartConfiguration configLeft = new ChartConfiguration();
	    // One saved snapshot seeds both charts, so they start with the same chart type and legend
	    // settings and differ only in title.
	    MementoInterface saveState = getPortletConfig().getChartConfiguration().saveState();
	    configLeft.restoreState(saveState);
	    configLeft.setTitle("API Execution Time");
	    leftChart = new ChartContainer(configLeft, sashForm, SWT.NONE);
	    leftChart.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, true).create());

	    // right chart == API Execution CPU Time
	    ChartConfiguration configRight = new ChartConfiguration();
	    configRight.restoreState(saveState);
	    configRight.setTitle("API Execution CPU Time");
	    rightChart = new ChartContainer(configRight, sashForm, SWT.NONE);
	    rightChart.setLayoutData(GridDataFactory.fillDefaults().indent(0, 0).grab(true, true).create());

	    // One ChartSelectionAware is shared by both charts, so a selection in either chart
	    // re-charts both. Series for the same API carry the same UUID in both charts (see
	    // updateCharts), so a selection matches across them.
	    SelectionAware selectionAware = new ChartSelectionAware();
	    selectionAware.addSelectionListener(new SelectionChangedListener() {

			@Override
			public void selectionChanged(UUID[] selectedSources) {
				leftChart.rechart();
				rightChart.rechart();
			}

		});
	    leftChart.setSelectionAware(selectionAware);
	    rightChart.setSelectionAware(selectionAware);

	    // Registered so later restores of the chart configuration are copied into both charts.
	    // dispose removes it.
	    getPortletConfig().getChartConfiguration().addStatefulObjectChangeListener(apiChartConfigChangeListener);

	    // set equal size for both charts (50 x 50 %)
	    sashForm.setWeights(new int[] {1, 1});

	    return composite;
	}

	/**
	 * Rebuilds both API charts from the node model. Data is built only when exactly one path is
	 * selected; with none or several, both charts get empty datasets and are cleared. Example:
	 * nodes with API X (time 10, CPU 4), API X (5, 0) and API Y (3, 0) sum to X 15/4 and Y 3/0.
	 * The left chart then gets X and Y, and the right chart only X, because Y's CPU total is zero.
	 */
	private void updateCharts() {
		// Skipped until initCharts has run and once either chart is disposed. The node refresh
		// calls this whenever the provider reports a change.
		if (rightChart != null && !rightChart.isDisposed() && leftChart != null && !leftChart.isDisposed()) {

			List<PathInfo> selectedItems =
					getDataProvider().getDataModel().getSelectedItems();

            List<GenericSeries> apiExecCPUChartSeries = new ArrayList<>(1);
            List<GenericSeries> apiExecChartSeries = new ArrayList<>(1);


            if (selectedItems.size() == 1) {
                List<NodeInfo> nodeList = getDataProvider().getPureNodeDataModel().getData();
                Map<String, ApiRecord> apiValueMap = getApiValueMap(nodeList);

                Set<Map.Entry<String, ApiRecord>> entrySet = apiValueMap.entrySet();
                for (Map.Entry<String, ApiRecord> entry : entrySet) {
                    String api = entry.getKey();
                    ApiRecord value = entry.getValue();

                    // APIs rejected by isApiDisplayable get no series in either chart.
                    if(!isApiDisplayable(api)) {
                        continue;
                    }

                    RgbColor color = ColorUtils.getColorForApi(api);
                    // UUID.nameUUIDFromBytes is name-based and deterministic, so the same API gets
                    // the same id in both charts and on every refresh.
                    UUID seriesId = UUID.nameUUIDFromBytes(api.getBytes());

                    // A series is added only for a total above zero, so a zero total never
                    // produces an empty slice.
                    if (value.apiExecCPUTime > 0.0) {
                        GenericSeries apiExecCPUGenericSeries = new GenericSeries();
                        apiExecCPUGenericSeries.setTitle(api);
                        apiExecCPUGenericSeries.setId(seriesId);
                        apiExecCPUGenericSeries.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MS);
                        apiExecCPUGenericSeries.setColor(color);

                        List<GenericRecord> apiExecCPURecordList = new ArrayList<>(1);
                        GenericRecord apiExecCPURecord = new GenericRecord();
                        apiExecCPURecord.setY(value.apiExecCPUTime);

                        apiExecCPURecordList.add(apiExecCPURecord);
                        apiExecCPUGenericSeries.setRecords(apiExecCPURecordList);
                        apiExecCPUChartSeries.add(apiExecCPUGenericSeries);
                    }

                    if (value.apiExecTime > 0.0) {
                        GenericSeries apiExecGenericSeries = new GenericSeries();
                        apiExecGenericSeries.setTitle(api);
                        apiExecGenericSeries.setId(seriesId);
                        apiExecGenericSeries.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MS);
                        apiExecGenericSeries.setColor(color);

                        List<GenericRecord> apiExecRecordList = new ArrayList<>(1);
                        GenericRecord apiExecRecord = new GenericRecord();
                        apiExecRecord.setY(value.apiExecTime);

                        apiExecRecordList.add(apiExecRecord);
                        apiExecGenericSeries.setRecords(apiExecRecordList);
                        apiExecChartSeries.add(apiExecGenericSeries);
                    }
                }
            }
			// Datasets are set even when both lists are empty, which clears charts left from an
			// earlier selection.
			GenericChartDataset apiExecDataset = new GenericChartDataset(apiExecChartSeries, leftChart.getChartConfiguration());
			leftChart.setDataset(apiExecDataset);
			leftChart.rechart();

            GenericChartDataset apiExecCPUDataset = new GenericChartDataset(apiExecCPUChartSeries, rightChart.getChartConfiguration());
            rightChart.setDataset(apiExecCPUDataset);
            rightChart.rechart();
		}
	}

	/**
	 * Every API name except the exact string "Memory" is charted.
	 */
	private boolean isApiDisplayable(String apiString) {
	    return !"Memory".equals(apiString);
	}

	/**
	 * Groups nodes by their most significant API and sums each group's current execution time and
	 * CPU time. Nodes with a null API are skipped, and an empty node list gives an empty map.
	 * HashMap iteration order decides the series order.
	 */
	private Map<String, ApiRecord> getApiValueMap(
			List<NodeInfo> nodeList) {
		Map<String, ApiRecord> apiValueMap = new HashMap<>();

		for (NodeInfo nodeInfo : nodeList) {
			String mostSignificantApi = nodeInfo.getMostSignificantApi();
			if (mostSignificantApi != null) {
				if (apiValueMap.containsKey(mostSignificantApi)) {
					ApiRecord apiRecord = apiValueMap.get(mostSignificantApi);
					apiRecord.apiExecCPUTime = (apiRecord.apiExecCPUTime + nodeInfo.getExecCPUTimeCur());
					apiRecord.apiExecTime = (apiRecord.apiExecTime + nodeInfo.getExecTimeCur());
				} else {
					ApiRecord apiRecord = new ApiRecord();
					apiRecord.apiExecCPUTime = nodeInfo.getExecCPUTimeCur();
					apiRecord.apiExecTime = nodeInfo.getExecTimeCur();
					apiValueMap.put(mostSignificantApi, apiRecord);
				}
			}
		}
		return apiValueMap;
	}

	/**
	 * Mutable accumulator for one API's two sums, filled in by getApiValueMap.
	 */
	private static class ApiRecord {
		private double apiExecTime = 0.0;
		private double apiExecCPUTime = 0.0;
	}

	@Override
	public void extendToolbar(IToolBarManager toolBar) {
		super.extendToolbar(toolBar);
		toolBar.add(showPurePathsAction);
		toolBar.add(showHotSpotsAction);
		toolBar.add(showDetailsAction);
	}

	/**
	 * Creates every toolbar and context menu action. The show toggles only write flags, Table
	 * actions use tableContributors' selection, and Tree actions use treeContributors' selection.
	 * Actions that change configuration are SystemSecureAction instances carrying the listed
	 * permissions.
	 */
	private void initContextActions() {
		showDetailsAction = new AbstractAction("Show Details", IAction.AS_CHECK_BOX) {

			@Override
			public void run() {
				// Unlike the other two toggles, this one calls showDetailComponents directly,
				// which also informs the data provider.
				showDetailComponents(isChecked());
			}
		};
		showDetailsAction.setToolTipText("Show or hide Details Pane");
		showDetailsAction.setImage("tree.gif");
		showDetailsAction.setChecked(isShowingDetails());

		showPurePathsAction = new AbstractAction("Show PurePaths", IAction.AS_CHECK_BOX) {

			@Override
			public void run() {
				showPurePaths(isChecked());
			}
		};
		showPurePathsAction.setToolTipText("Show or hide PurePaths");
		showPurePathsAction.setImage("paths.gif");
		showPurePathsAction.setChecked(isShowingPurePaths());

		showHotSpotsAction = new AbstractAction("Show Hot Spots", IAction.AS_CHECK_BOX) {

			@Override
			public void run() {
				// Only writes the flag. configChanged then syncs the checked state and refreshes
				// the selection when it is turned on.
				getPortletConfig().setShowHotSpots(isChecked());
			}
		};
		showHotSpotsAction.setToolTipText("Show or hide Hot Spots");
		showHotSpotsAction.setImage("hotspots.gif");
		showHotSpotsAction.setChecked(isShowingHotSpots());

		openPathInCoradiantAction = new AbstractAction("Open in TrueSight") {

			@Override
			public void run() {
				// Sends the current path selection to the data provider. addViewerContextMenus
				// enables this action only for exactly one selected path.
				getDataProvider().openInCoradiant(getSelection());
			}
		};

		openExternalToolsSeparator = new Separator();
		subscribeMeasureNodeAction = new SystemSecureAction(getDataProvider(), Permission.WriteApplicationConfig) {
			@Override
			public void privateRun() {
				// Subscribes measures for the selected contributor rows in the context of the
				// first selected path. Nothing happens when no path is selected.
				List<NodeInfo> nodeInfos = tableContributors.getSelectedItems();
				List<PathInfo> pathInfos = getSelection();
				if (pathInfos != null && !pathInfos.isEmpty()) {
					getDataProvider().subscribeMeasureForNodeInfos(pathInfos.get(0), nodeInfos);
				}
			}

			// Returns the single session of the data provider, which the secure action works
			// against.
			@Override
			protected SessionReference[] getSessionReferences() {
				return new SessionReference[] {
                    getDataProvider().getSessionReference()
                };
			}
		};
		subscribeMeasureNodeAction.setText("Subscribe Measures...");
		subscribeMeasureNodeTreeAction = new SystemSecureAction(getDataProvider(), Permission.WriteApplicationConfig) {
			@Override
			public void privateRun() {
				Collection<NodeInfo> nodeInfos = treeContributors.getSelectedObjects();
				List<PathInfo> pathInfos = getSelection();
				if (pathInfos != null && !pathInfos.isEmpty()) {
					getDataProvider().subscribeMeasureForNodeInfos(pathInfos.get(0), nodeInfos);
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return new SessionReference[] {
                    getDataProvider().getSessionReference()
                };
			}
		};
		subscribeMeasureNodeTreeAction.setText("Subscribe Measures...");
		// Requires both application and transaction write permissions.
		createTransactionNodeAction = new SystemSecureAction(getDataProvider(), Permission.WriteApplicationConfig, Permission.WriteTransactionConfig) {
			@Override
			public void privateRun() {
				// Creates a business transaction from the selected rows, scoped to the first
				// selected path. Nothing happens without a path selection.
				List<NodeInfo> nodeInfos = tableContributors.getSelectedItems();
				List<PathInfo> pathInfos = getSelection();
				if (pathInfos != null && !pathInfos.isEmpty()) {
					getDataProvider().createTransactionForNodeInfos(pathInfos.get(0), nodeInfos);
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return new SessionReference[] {
                    getDataProvider().getSessionReference()
                };
			}
		};
		createTransactionNodeAction.setText("New Business Transaction...");
		createTransactionNodeTreeAction = new SystemSecureAction(getDataProvider(), Permission.WriteApplicationConfig, Permission.WriteTransactionConfig) {
			@Override
			public void privateRun() {
				Collection<NodeInfo> nodeInfos = treeContributors.getSelectedObjects();
				List<PathInfo> pathInfos = getSelection();
				if (pathInfos != null && !pathInfos.isEmpty()) {
					getDataProvider().createTransactionForNodeInfos(pathInfos.get(0), nodeInfos);
				}
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return new SessionReference[] {
                    getDataProvider().getSessionReference()
                };
			}
		};
		createTransactionNodeTreeAction.setText("New Business Transaction...");
		refineWithCalleesTableAction = new SystemSecureAction(getDataProvider(), Permission.WriteApplicationConfig) {
			@Override
			public void privateRun() {
				// Sensor rule actions take every selected row, not just the first one.
				getDataProvider().refineWithCallees(tableContributors.getSelectedItems());
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return new SessionReference[] {
                    getDataProvider().getSessionReference()
                };
			}
		};
		refineWithCalleesTableAction.setText("Refine with Callee Methods...");
		excludeMethodsTableAction = new SystemSecureAction(getDataProvider(), Permission.WriteApplicationConfig) {
			@Override
			public void privateRun() {
				getDataProvider().excludeMethods(tableContributors.getSelectedItems());
			}

			@Override
			protected SessionReference[] getSessionReferences() {
				return new SessionReference[] {
					getDataProvider().getSessionReference() };
			}
		};
		excludeMethodsTableAction.setText("Exclude Selected Methods...");
		includeMethodsTableAction =
				new SystemSecureAction(getDataProvider(), Permission.WriteApplicationConfig) {
					@Override
					public void privateRun() {
						getDataProvider().includeMethods(tableContributors.getSelectedItems());
					}

					@Override
					protected SessionReference[] getSessionReferences() {
						return new SessionReference[] {
                            getDataProvider().getSessionReference()
                        };
					}
				};
		includeMethodsTableAction.setText("Include Selected Methods...");
		// Source lookup actions act on the first selected row only. The menu listeners enable most
		// of them only for a single selection.
		decompileMethodByteCodeTableAction = new AbstractAction("Decompile Byte Code") {

			@Override
			public void run() {
				getDataProvider().decompileMethodByteCode(tableContributors.getSelectedFirstItem());
			}
		};
		decompileMethodIlCodeTableAction = new AbstractAction("Decompile IL Code") {

			@Override
			public void run() {
				getDataProvider().decompileMethodIlCode(tableContributors.getSelectedFirstItem());
			}
		};
		decompileMethodSourceCodeTableAction = new AbstractAction("Decompile Source Code") {

			@Override
			public void run() {
				getDataProvider().decompileMethodSourceCode(tableContributors.getSelectedFirstItem());
			}
		};
		decompileMethodMixedTableAction = new AbstractAction("Decompile mixed") {

			@Override
			public void run() {
				getDataProvider().decompileMethodMixed(tableContributors.getSelectedFirstItem());
			}
		};
		saveMethodByteCodeTableAction = new AbstractAction("Save Byte Code") {

			@Override
			public void run() {
				getDataProvider().saveMethodByteCode(tableContributors.getSelectedFirstItem());
			}
		};
		openMethodInReflectorTableAction = new AbstractAction("Open in Reflector") {

			@Override
			public void run() {
				getDataProvider().decompileInReflector(tableContributors.getSelectedFirstItem());
			}
		};
		refineWithCalleesTreeAction =
				new SystemSecureAction(getDataProvider(), Permission.WriteApplicationConfig) {
					@Override
					public void privateRun() {
						getDataProvider().refineWithCallees(treeContributors.getSelectedObjects());
					}

					@Override
					protected SessionReference[] getSessionReferences() {
						return new SessionReference[] {
                                getDataProvider().getSessionReference()
                        };
					}
				};
		refineWithCalleesTreeAction.setText("Refine with Callee Methods...");
		excludeMethodsTreeAction =
				new SystemSecureAction(getDataProvider(), Permission.WriteApplicationConfig) {
					@Override
					public void privateRun() {
						getDataProvider().excludeMethods(treeContributors.getSelectedObjects());
					}

					@Override
					protected SessionReference[] getSessionReferences() {
						return new SessionReference[] {
                                getDataProvider().getSessionReference()
                        };
					}
				};
		excludeMethodsTreeAction.setText("Exclude Selected Methods...");
		includeMethodsTreeAction =
				new SystemSecureAction(getDataProvider(), Permission.WriteApplicationConfig) {
					@Override
					public void privateRun() {
						getDataProvider().includeMethods(treeContributors.getSelectedObjects());
					}

					@Override
					protected SessionReference[] getSessionReferences() {
						return new SessionReference[] {
                                getDataProvider().getSessionReference()
                        };
					}
				};
		includeMethodsTreeAction.setText("Include Selected Methods...");
		decompileMethodByteCodeTreeAction = new AbstractAction("Decompile Byte Code") {

			@Override
			public void run() {
				// Tree variants use getFirstSelectedObject, which returns null for an empty tree
				// selection.
				getDataProvider().decompileMethodByteCode(getFirstSelectedObject());
			}
		};
		decompileMethodIlCodeTreeAction = new AbstractAction("Decompile IL Code") {

			@Override
			public void run() {
				getDataProvider().decompileMethodIlCode(getFirstSelectedObject());
			}
		};
		decompileMethodSourceCodeTreeAction = new AbstractAction("Decompile Source Code") {

			@Override
			public void run() {
				getDataProvider().decompileMethodSourceCode(getFirstSelectedObject());
			}
		};
		decompileMethodMixedTreeAction = new AbstractAction("Decompile mixed") {

			@Override
			public void run() {
				getDataProvider().decompileMethodMixed(getFirstSelectedObject());
			}
		};
		saveMethodByteCodeTreeAction = new AbstractAction("Save Byte Code") {

			@Override
			public void run() {
				getDataProvider().saveMethodByteCode(getFirstSelectedObject());
			}
		};
		openMethodInReflectorTreeAction = new AbstractAction("Open in Reflector") {

			@Override
			public void run() {
				getDataProvider().decompileInReflector(getFirstSelectedObject());
			}
		};
		openInIdeAction = new AbstractAction("Open in IDE") {

			@Override
			public void run() {
				getDataProvider().openInIde(getFirstSelectedObject());
			}
		};
	}

	@Override
	public String[] getCustomizePageNames() {
		// These names must match the strings that createCustomizeControls compares against.
		return new String[] {
				"Columns",
				"Visualization",
				"API Distribution"
		};
	}

	/**
	 * Builds the customize page named by pageName, and returns null for an unknown name. Columns
	 * edits the path, contributors table and tree configs together. API Distribution edits the
	 * shared chart configuration, offering only the two pie types and hiding the orientation and
	 * name legend composition options.
	 */
	@Override
	public Composite createCustomizeControls(String pageName, Composite parent,
			AnalyticsPortletConfig<PathInfo, PurePathDataModelConfig> configuration,
			ContextHelpAreaComponent contextHelp) {

		if (pageName.equals("Columns")) {
			PurePathTableConfig purePathTableConfig = configuration.getDataModelConfig().getPurePathTableConfig();
			PureNodeTableConfig pureNodeTableConfig = configuration.getDataModelConfig().getPureNodeTableConfig();
			PureTreeTableConfig pureTreeTableConfig = configuration.getDataModelConfig().getPureTreeTableConfig();

			ArrayList<TableConfiguration<?>> tableConfigs = new ArrayList<>(3);
			tableConfigs.add(purePathTableConfig);
			tableConfigs.add(pureNodeTableConfig);
			tableConfigs.add(pureTreeTableConfig);

			TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(tableConfigs, contextHelp);
			return tableConfigurationComponent.createControl(parent);
		} else if (pageName.equals("Visualization")) {
			// The configuration passed in is cast to PurePathPortletConfig to reach its system
			// portlet config.
			VisualizationCustomizationComonent visualizationCustomizationComponent = new VisualizationCustomizationComonent(
					((PurePathPortletConfig) configuration).getSystemPortletConfig());
			return visualizationCustomizationComponent.createControl(parent);
		} else if (pageName.equals("API Distribution")) {
			Composite main = new Composite(parent, SWT.NONE);
			main.setLayout(GridLayoutFactory.fillDefaults().create());
			main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

			ChartTypeSettingsComponent chartTypeComponent = new ChartTypeSettingsComponent(configuration.getChartConfiguration());
	       	chartTypeComponent.setSupportedChartTypes(
	       			Arrays.asList(new ChartType[] {ChartTypes.PIE_CHART, ChartTypes.PIE_CHART_3D }));
	       	chartTypeComponent.setShowOrientationGroup(false);
	       	chartTypeComponent.createControl(main);

	       	LegendSettingsComponent legendComponent = new LegendSettingsComponent(configuration.getChartConfiguration());
	       	legendComponent.setShowNameLegendCompositionGroup(false);
	       	legendComponent.createControl(main);
			return main;
		}
		return null;
	}

	public void showPurePaths(boolean show) {
		// Writes the flag only. configChanged updates the toolbar check from the config event.
		getPortletConfig().setShowPurePaths(show);
	}

	private boolean isShowingPurePaths() {
		return getPortletConfig().isShowingPurePaths();
	}

	/**
	 * Tells the provider whether details are shown. When turned on, it re-runs the path selection
	 * so the detail views get data for the current path. The tree is refreshed in both cases.
	 */
	public void showDetailComponents(boolean show) {
		getDataProvider().showDetails(show);
		if (show) {
			pathSelectionChanged();
		}
		refreshTreeContributors();
	}

	private boolean isShowingDetails() {
		return getPortletConfig().isShowingDetails();
	}

	public void showHotSpots(boolean show) {
		// Writes the flag, and re-runs the path selection when hot spots are turned on so the view
		// gets current data.
		getPortletConfig().setShowHotSpots(show);

		if (show) {
			pathSelectionChanged();
		}
	}

	private boolean isShowingHotSpots() {
		return getPortletConfig().isShowingHotSpots();
	}

	/**
	 * The only route into the base class's selection handling. null is passed because no event is
	 * supplied.
	 */
	private void pathSelectionChanged() {
		super.itemSelectionChanged(null);
	}

	/**
	 * Left empty so the base viewer's own selection events do nothing. Selection reaches the base
	 * through the mouse, key, data model and show-details paths that call pathSelectionChanged.
	 */
	@Override
	protected void itemSelectionChanged(SelectionChangedEvent event) {
		// Calling super.itemSelectionChanged() is done from pathSelectionChanged()
	}

	/**
	 * Passes the table's selection to the provider (null when empty). If the node model then
	 * reports highlighted tree nodes, the first is revealed, the tree is refreshed so it is drawn,
	 * and that node is selected.
	 */
	private void nodeSelectionChanged(SelectionChangedEvent event) {
		List<NodeInfo> selectedNodes = getSelectedNodes();
		getDataProvider().setSelectedNodes(selectedNodes);

		PureNodeDataModel pureNodeDataModel = getDataProvider().getPureNodeDataModel();
		List<TreeNodeInterface> highlightedNodes = pureNodeDataModel.getHighlightedNodes();
		if (highlightedNodes != null && !highlightedNodes.isEmpty()) {
			TreeNodeInterface nodeToReveal = highlightedNodes.get(0);
			treeContributors.reveal(nodeToReveal);
			treeContributors.refresh();
			treeContributors.setSelectedNode(nodeToReveal);
		}
	}

	@Override
	protected void dataModelChanged() {
		// After the base refresh, the path selection is re-run so the node views follow the new
		// path data.
		super.dataModelChanged();
		pathSelectionChanged();
	}

	/**
	 * Refills every node view from the node model. Each widget is checked for disposal because
	 * this runs queued on the display thread. The hot spot view gets all original nodes as one
	 * path: a PathStructureInfo made with (0, -1) whose nodeEnd is then set to the node count, so
	 * 7 nodes give nodeEnd 7. No nodes give an empty path list.
	 */
	private void dataModelChangedForNodes() {
		PureNodeDataModel pureNodeDataModel = getDataProvider().getPureNodeDataModel();
		if (!hotSpotView.isDisposed()) {
			List<NodeInfo> nodes = pureNodeDataModel.getOriginalNodes();
			List<PathStructureInfo> paths;
			if (nodes.isEmpty()) {
				paths = Collections.emptyList();
			} else {
				// Arrays.asList gives a fixed-size list, but its element itself can still be
				// changed, so nodeEnd is set on it here.
				paths = Arrays.asList(new PathStructureInfo(0, -1));
				paths.get(0).nodeEnd = nodes.size();
			}
			hotSpotView.initialize(nodes, paths);
		}
		if (!tableContributors.isDisposed()) {
			// The virtual table shows only as many rows as this count, so it must follow the model
			// size.
			tableContributors.setItemCount(pureNodeDataModel.size());
			refreshTreeContributors();

			// Nodes from getNodesByDrillDown are selected in the table. A null or empty list
			// leaves the selection as it is.
			List<NodeInfo> nodesByDrillDown = pureNodeDataModel.getNodesByDrillDown();
			if (nodesByDrillDown != null && !nodesByDrillDown.isEmpty()) {
				tableContributors.setSelection(nodesByDrillDown);
			}
		}
		if (!systemViewComponent.isDisposed()) {
			// The visualization redraws from the same root node that the tree uses.
			systemViewComponent.visualizePath(getRootForVisualisation());
		}
		// updateCharts has its own guards for charts that are missing or disposed.
		updateCharts();
	}

	private void refreshTreeContributors() {
		// Refresh first, then expand to level 2, so each change shows the tree opened to the same
		// depth.
		treeContributors.refresh();
		treeContributors.expandToLevel(2);
	}

	@Override
	public void dispose() {
		// Removes the listeners added in createContent, initCharts and the constructor, so the
		// configs and the data provider no longer call into this viewer.
		super.dispose();

		PurePathDataModelConfig dataModelConfig = getDataProvider().getDataModelConfig();
		dataModelConfig.getPureNodeTableConfig().removeStatefulObjectChangeListener(tableContributorsConfigChangeListener);
		dataModelConfig.getPureTreeTableConfig().removeStatefulObjectChangeListener(treeContributorsConfigChangeListener);
		PurePathPortletConfig purePathPortletConfig = getPortletConfig();
		purePathPortletConfig.getChartConfiguration().removeStatefulObjectChangeListener(apiChartConfigChangeListener);
		getDataProvider().removePropertyChangeListener(nodeModelChangedListener);

		// systemViewComponent is created in createContent, so it is null if disposal happens
		// before that.
		if (systemViewComponent != null) {
			systemViewComponent.dispose();
		}
	}

	/**
	 * Returns the table's selected nodes, or null (not an empty list) when nothing is selected.
	 * nodeSelectionChanged passes that null on to the provider.
	 */
	protected List<NodeInfo> getSelectedNodes() {
		StructuredSelection selection =
				(StructuredSelection) tableContributors.getTableViewer().getSelection();
		if (selection == null || selection.size() < 1) {
			return null;
		}

		List<NodeInfo> selectedNodes = new ArrayList<>(selection.size());
		for (Object object : selection.toArray()) {
			selectedNodes.add((NodeInfo) object);
		}
		return selectedNodes;
	}

	/**
	 * Returns the first element of the tree selection in iteration order, or null when the tree
	 * selection is empty.
	 */
	protected NodeInfo getFirstSelectedObject() {
		NodeInfo selectedObject =
				null;
		for (Object object : treeContributors.getSelectedObjects()) {
			selectedObject = (NodeInfo) object;
			break;
		}
		return selectedObject;
	}

	/**
	 * Drill-down identifiers are resolved from the current path selection through
	 * getSelectedPathIdentifiers.
	 */
	private Collection<ExtendedPathIdentifier> getPathIdentifiersByNodes(Collection<NodeInfo> nodes) {
		return getSelectedPathIdentifiers();
	}

	@Override
	public void addViewerContextMenus(MenuManager menuManager, Object context) {
		// The external open action and its separator are added only when ClientUtils reports that
		// integration as configured.
		if (ClientUtils.isTrueSightConfigured()) {
			menuManager.add(openPathInCoradiantAction);
			menuManager.add(openExternalToolsSeparator);
		}
		// Re-evaluated on every open, so the external open action is enabled only for exactly one
		// selected path.
		menuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				List<PathInfo> selection = getSelection();
				boolean isSingleSelection = selection != null && selection.size() == 1;
				openPathInCoradiantAction.setEnabled(isSingleSelection);
			}
		});
	}

	/**
	 * Builds the contributors tree menu. From top to bottom it holds details, drill-down, measure
	 * and transaction actions, Source Lookup, sensor rules for live sessions, then the tree
	 * defaults and export, and it attaches the menu to the tree control.
	 */
	private void createContextMenuTree(final MenuManager menuManager) {
		final PureTreeTableConfig contributorsTreeTableConfig = getDataProvider().getDataModelConfig().getPureTreeTableConfig();
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// A new details action is built for the current tree node on every open and
				// swapped in by the old action's id. The first one, added below, supplies the id
				// for the first swap.
				AbstractAction oldDetailsAction = contributorsTreeDetailsAction;
				contributorsTreeDetailsAction = PortletsActivator.getActionService().createDetailsAction(
						new PurePathContributorsSummaryDetailsProvider(), treeContributors.getSelectedNode(), contributorsTreeTableConfig);
				menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(contributorsTreeDetailsAction));
				contributorsTreeDetailsAction.checkEnabledState(treeContributors.getSelectedNode());
			}
		});

		contributorsTreeDetailsAction = PortletsActivator.getActionService().createDetailsAction(
				new PurePathContributorsSummaryDetailsProvider(), treeContributors.getSelectedNode(), contributorsTreeTableConfig);
		menuManager.add(contributorsTreeDetailsAction);

		menuManager.add(new Separator());

		AnalyticsDrillDownMenu drillDownMenu = new AnalyticsDrillDownMenu(getDataProvider()) {

			@Override
			protected Collection<ExtendedPathIdentifier> getPathIdentifiers() {
				return getPathIdentifiersByNodes(getSelectedNodes());
			}

			@Override
			protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedRecords) {
				return PurePathViewer.this.getTimeFrame(selectedRecords);
			}

			@Override
			protected Collection<?> getSelectedRecords() {
				// Records for this drill-down are the selected paths, and getTimeFrame spans them.
				return PurePathViewer.this.getSelection();
			}
		};
		menuManager.add(drillDownMenu);

		// Source lookup and sensor rule actions are added only for live sessions. For other
		// sessions, Source Lookup holds only Open in IDE.
		SessionReference sessionReference = getPortletConfig().getSessionReference();
		boolean isRealtime = sessionReference != null
				&& sessionReference.getType() == SessionType.live;
		// Checked once when the menu is built, not each time it opens.
		final boolean isJadBinaryFound =
				ClientUtils.getJadBinary() != null;
		menuManager.add(new Separator());
		menuManager.add(subscribeMeasureNodeTreeAction);
		menuManager.add(createTransactionNodeTreeAction);
		menuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// Measure subscription and transaction creation need exactly one selected tree
				// node.
				boolean isSingleSelection =
						treeContributors.getSelectedObjects().size() == 1;
				subscribeMeasureNodeTreeAction.setEnabled(isSingleSelection);
				createTransactionNodeTreeAction.setEnabled(isSingleSelection);
			}
		});

		menuManager.add(new Separator());
		MenuManager subMenuManager = new MenuManager("Source Lookup");
		menuManager.add(subMenuManager);
		subMenuManager.add(openInIdeAction);
		subMenuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				openInIdeAction.setEnabled(treeContributors.getSelectionCount() == 1);
			}
		});
		if (isRealtime) {
			subMenuManager.add(decompileMethodByteCodeTreeAction);
			subMenuManager.add(decompileMethodIlCodeTreeAction);
			subMenuManager.add(decompileMethodSourceCodeTreeAction);
			subMenuManager.add(decompileMethodMixedTreeAction);
			subMenuManager.add(openMethodInReflectorTreeAction);
			subMenuManager.add(saveMethodByteCodeTreeAction);

			subMenuManager.addMenuListener(new IMenuListener() {

				@Override
				public void menuAboutToShow(IMenuManager manager) {
					NodeInfo nodeInfo = getFirstSelectedObject();
					Collection<NodeInfo> nodeInfos = treeContributors.getSelectedObjects();
					boolean isEnabled = nodeInfo != null;
					// isJava is true for agent technology types 1 and 3, and isDotNet for 2 and 3,
					// so a type 3 node passes both. IL code needs a single node that is not
					// counted as Java. Byte code and mixed also need the external binary found
					// above. Save byte code ignores how many nodes are selected.
					boolean isJava = nodeInfo != null
							&& (nodeInfo.getAgentTechnologyType() == 1 || nodeInfo.getAgentTechnologyType() == 3);
					boolean isDotNet = nodeInfo != null
							&& (nodeInfo.getAgentTechnologyType() == 2 || nodeInfo.getAgentTechnologyType() == 3);
					boolean isSingleSelection = nodeInfos != null && nodeInfos.size() == 1;
					decompileMethodByteCodeTreeAction.setEnabled(isJava
							&& isSingleSelection && isJadBinaryFound);
					decompileMethodIlCodeTreeAction.setEnabled(!isJava
							&& isSingleSelection);
					decompileMethodSourceCodeTreeAction.setEnabled(isJava
							&& isSingleSelection);
					decompileMethodMixedTreeAction.setEnabled(isJava
							&& isSingleSelection && isJadBinaryFound);
					saveMethodByteCodeTreeAction.setEnabled(isEnabled && isJava);
					openMethodInReflectorTreeAction.setEnabled(isDotNet && isSingleSelection);
					openInIdeAction.setEnabled(isSingleSelection);
				}
			});

			subMenuManager = new MenuManager("Add Sensor Rules");
			subMenuManager.add(refineWithCalleesTreeAction);
			subMenuManager.add(excludeMethodsTreeAction);
			subMenuManager.add(includeMethodsTreeAction);
			menuManager.add(subMenuManager);
			subMenuManager.addMenuListener(new IMenuListener() {

				@Override
				public void menuAboutToShow(IMenuManager manager) {
					// Sensor rule actions are enabled whenever at least one tree node is selected.
					boolean isEnabled = !treeContributors.getSelectedObjects().isEmpty();
					refineWithCalleesTreeAction.setEnabled(isEnabled);
					excludeMethodsTreeAction.setEnabled(isEnabled);
					includeMethodsTreeAction.setEnabled(isEnabled);
				}
			});
		}

		menuManager.add(new Separator());

		treeContributors.addDefaultContextActions(menuManager);
		addExcelExportContextMenu(menuManager);

		// The menu is bound to the tree control only here, so the tree has no context menu until
		// createContextMenus runs.
		treeContributors.getControl().setMenu(menuManager.createContextMenu(treeContributors.getControl()));
	}

	/**
	 * Builds the contributors table menu. It has the same structure as the tree menu, but reads
	 * tableContributors' selection and ends with the copy action instead of the tree's default
	 * actions.
	 */
	private void createContextMenuContributor(final MenuManager menuManager) {
		final PureNodeTableConfig contributorsTableConfig = getDataProvider().getDataModelConfig().getPureNodeTableConfig();
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// As in the tree menu, a new details action for the first selected row replaces
				// the previous one on each open.
				AbstractAction oldDetailsAction = contributorsTableDetailsAction;
				contributorsTableDetailsAction = PortletsActivator.getActionService().createDetailsAction(
						new PurePathContributorsSummaryDetailsProvider(), tableContributors.getSelectedFirstItem(), contributorsTableConfig);
				menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(contributorsTableDetailsAction));
				contributorsTableDetailsAction.checkEnabledState(tableContributors.getSelectedFirstItem());
			}
		});

		contributorsTableDetailsAction = PortletsActivator.getActionService().createDetailsAction(
				new PurePathContributorsSummaryDetailsProvider(), tableContributors.getSelectedFirstItem(), contributorsTableConfig);
		menuManager.add(contributorsTableDetailsAction);

		menuManager.add(new Separator());
		AnalyticsDrillDownMenu drillDownMenu = new AnalyticsDrillDownMenu(getDataProvider()) {

			@Override
			protected Collection<ExtendedPathIdentifier> getPathIdentifiers() {
				return getPathIdentifiersByNodes(getSelectedNodes());
			}

			@Override
			protected LocationIndependentTimeframe getTimeFrameBySelection(Collection<?> selectedRecords) {
				return PurePathViewer.this.getTimeFrame(selectedRecords);
			}

			@Override
			protected Collection<?> getSelectedRecords() {
				// Unlike the tree menu, which hands over the path selection, this drill-down uses
				// the selected contributor nodes as records, while getTimeFrame still spans the
				// selected paths.
				return PurePathViewer.this.getSelectedNodes();
			}
		};
		menuManager.add(drillDownMenu);

        SessionReference sessionReference = getPortletConfig().getSessionReference();
        boolean isRealtime = sessionReference != null
                && sessionReference.getType() == SessionType.live;
        final boolean isJadBinaryFound =
                ClientUtils.getJadBinary() != null;
        menuManager.add(new Separator());
        menuManager.add(subscribeMeasureNodeAction);
        menuManager.add(createTransactionNodeAction);
        menuManager.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // Measure subscription and transaction creation need exactly one selected row.
                boolean isSingleSelection =
                        tableContributors.getSelectedItems().size() == 1;
                subscribeMeasureNodeAction.setEnabled(isSingleSelection);
                createTransactionNodeAction.setEnabled(isSingleSelection);
            }
        });

        menuManager.add(new Separator());
        MenuManager subMenuManager = new MenuManager("Source Lookup");
        menuManager.add(subMenuManager);
        subMenuManager.add(openInIdeAction);
        subMenuManager.addMenuListener(new IMenuListener() {

            @Override
            public void menuAboutToShow(IMenuManager manager) {
                openInIdeAction.setEnabled(tableContributors.getSelectionCount() == 1);
            }
        });
        if (isRealtime) {
            subMenuManager.add(decompileMethodByteCodeTableAction);
            subMenuManager.add(decompileMethodIlCodeTableAction);
            subMenuManager.add(decompileMethodSourceCodeTableAction);
            subMenuManager.add(decompileMethodMixedTableAction);
            subMenuManager.add(openMethodInReflectorTableAction);
            subMenuManager.add(saveMethodByteCodeTableAction);
            subMenuManager.addMenuListener(new IMenuListener() {

                @Override
                public void menuAboutToShow(IMenuManager manager) {
                    Collection<NodeInfo> nodeInfos = tableContributors.getSelectedItems();
                    NodeInfo nodeInfo = tableContributors.getSelectedFirstItem();
                    boolean isEnabled = nodeInfo != null;
                    // The same type rules as in the tree menu: types 1 and 3 count as Java, 2 and
                    // 3 as isDotNet, and byte code and mixed also need the binary found above.
                    boolean isJava = nodeInfo != null
                            && (nodeInfo.getAgentTechnologyType() == 1 || nodeInfo.getAgentTechnologyType() == 3);
                    boolean isDotNet = nodeInfo != null
                            && (nodeInfo.getAgentTechnologyType() == 2 || nodeInfo.getAgentTechnologyType() == 3);
                    boolean isSingleSelection =
                            nodeInfos != null && nodeInfos.size() == 1;
                    decompileMethodByteCodeTableAction.setEnabled(isJava
                            && isSingleSelection && isJadBinaryFound);
                    decompileMethodIlCodeTableAction.setEnabled(!isJava
                            && isSingleSelection);
                    decompileMethodSourceCodeTableAction.setEnabled(isJava
                            && isSingleSelection);
                    decompileMethodMixedTableAction.setEnabled(isJava
                            && isSingleSelection && isJadBinaryFound);
                    saveMethodByteCodeTableAction.setEnabled(isEnabled && isJava);
                    openMethodInReflectorTableAction.setEnabled(isDotNet && isSingleSelection);
                }
            });

            subMenuManager = new MenuManager("Add Sensor Rules");
            subMenuManager.add(refineWithCalleesTableAction);
            subMenuManager.add(excludeMethodsTableAction);
            subMenuManager.add(includeMethodsTableAction);
            menuManager.add(subMenuManager);
            subMenuManager.addMenuListener(new IMenuListener() {

                @Override
                public void menuAboutToShow(IMenuManager manager) {
                    // Sensor rule actions are enabled whenever at least one row is selected.
                    boolean isEnabled = !tableContributors.getSelectedItems().isEmpty();
                    refineWithCalleesTableAction.setEnabled(isEnabled);
                    excludeMethodsTableAction.setEnabled(isEnabled);
                    includeMethodsTableAction.setEnabled(isEnabled);
                }
            });
        }

		menuManager.add(new Separator());

		final AbstractAction copyAction = PortletsActivator.getActionService().getCopyAction();
		menuManager.add(copyAction);
		menuManager.add(new Separator());
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				// The copy action's enabled state is checked against this viewer each time the
				// menu opens.
				copyAction.checkEnabledState(PurePathViewer.this);
			}
		});

		tableContributors.getTable().setMenu(menuManager.createContextMenu(tableContributors.getTable()));
	}

	/**
	 * The path list is consulted first when visible, then the contributors table, and each needs
	 * at least one selected row. The contributors tree is not consulted.
	 */
	@Override
	public boolean isCopyOptionEnabled() {
		VirtualRendererInterface<PathInfo> tablePaths = getRenderer();
		if (tablePaths != null && tablePaths.isVisible()) {
			return tablePaths.getSelectionCount() > 0;
		}
		if (tableContributors != null && tableContributors.isVisible()) {
			return tableContributors.getSelectionCount() > 0;
		}

		return false;
	}

	/**
	 * Copies from the focused widget: the tree first, then the contributors table, with the path
	 * list as fallback. Each copy goes to the clipboard as plain text and as an XML spreadsheet,
	 * so the paste target can pick a format.
	 */
	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
		VirtualRendererInterface<?> visibleTable;
		if (treeContributors.hasFocus()) {
			clipboardFeeder.sendToClipboard(new Object[] { treeContributors.getCopyData(), XMLSpreadSheetHelper.createXMLSpreadSheet((TreeComponentInterface<?>) treeContributors) },
					new Transfer[] { TextTransfer.getInstance(), XMLSpreadsheetTransfer.getInstance() });
			return;
		}
		if (tableContributors.hasFocus()) {
			visibleTable = tableContributors;
		} else {
			visibleTable = getRenderer();
		}
       	TextTransfer textTransfer = TextTransfer.getInstance();
       	XMLSpreadsheetTransfer spreadsheetTransfer = XMLSpreadsheetTransfer.getInstance();
        clipboardFeeder.sendToClipboard(
        		new Object[] {visibleTable.getCopyData(), XMLSpreadSheetHelper.createXMLSpreadSheet(visibleTable) },
        		new Transfer[] {textTransfer, spreadsheetTransfer});
    }

	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		// Each target gets its own menu manager from the factory. Every widget and action used
		// here is created in createContent, which must have run first.
		systemViewComponent.createContextMenu(factory.createContextMenu());
        MenuManager leftChartMenuManager = factory.createContextMenu();
        leftChart.setChartContextMenu(leftChartMenuManager);
        MenuManager rightChartMenuManager = factory.createContextMenu();
        rightChart.setChartContextMenu(rightChartMenuManager);
		createContextMenuContributor(factory.createContextMenu());
		createContextMenuTree(factory.createContextMenu());
		hotSpotView.createContextMenu(factory.createContextMenu());
		quickConfigComp.setMenu(factory.createContextMenu().createContextMenu(quickConfigComp));
	}

	/**
	 * The root that SystemViewComponent draws, which is also the tree's input.
	 */
	@Override
	public TreeNodeInterface getRootForVisualisation() {
		return getDataProvider().getPureNodeDataModel().getRootNode();
	}

	/**
	 * The color palette is recomputed for the current sort column before the refreshes, so table
	 * and tree backgrounds pick up the new colors. Theme styling is then applied to each container
	 * and to the visualization.
	 */
	@Override
	public void applyTheme(AbstractTheme theme) {
		PureNodeTableConfig pureNodeTableConfig = getDataProvider().getDataModelConfig().getPureNodeTableConfig();
		int currentSortColumn = pureNodeTableConfig.getColumnIndexToSort();
		getDataProvider().getPureNodeDataModel().updateColorPalette(currentSortColumn);

		tableContributors.refresh();
		treeContributors.refresh();

		if (detailsSashForm != null) {
			theme.applyToRecursively(detailsSashForm);
		}

		theme.applyToRecursively(masterTabFolder);
		theme.applyToRecursively(detailTabFolder);
		theme.applyToRecursively(treeContributors.getControl());
		theme.applyToRecursively(tableContributors.getTable());

		if (systemViewComponent != null) {
			systemViewComponent.applyTheme(theme);
		}
	}

	/**
	 * Spans the selected paths from the earliest start to the latest end. A path whose end equals
	 * its start counts as pending, and the range then ends at the current time. For example, paths
	 * 1000–2000 and 1500–3000 give 1000–3000; if the second were 1500–1500, the result would be
	 * 1000–now. With no path selection, the base implementation decides.
	 */
	@Override
	protected LocationIndependentTimeframe getTimeFrame(Collection<?> selectedRecords) {
		List<PathInfo> selection = getSelection();
		if (selection != null && !selection.isEmpty()) {
			long tfStart = Long.MAX_VALUE;
			long tfEnd = -1;
			boolean pending = false;
			for (PathInfo pathInfo : selection) {
				long start = pathInfo.getStartTime();
				long end = pathInfo.getEndTime();
				// Pending
				if (end == start) {
					pending = true;
				}
				tfStart = Math.min(start, tfStart);
				tfEnd = Math.max(tfEnd, end);
			}
			// tfStart stays Long.MAX_VALUE and tfEnd stays -1 only if no path supplied usable
			// values, and then neither branch applies.
			if (Long.MAX_VALUE != tfStart && tfEnd != -1 && !pending) {
				return Timeframes.createTimeFrame(tfStart, tfEnd, 300000L);
			} else if (Long.MAX_VALUE != tfStart && pending) {
				return Timeframes.createTimeFrame(tfStart, TimeProvider.currentTimeMillis(), 300000L);
			}
		}
		return super.getTimeFrame(selectedRecords);
	}

	/**
	 * Applies config changes back to the widgets: layout arrays to the sash forms and show flags
	 * to the toolbar checks. Turning hot spots on also re-runs the path selection so the hot spot
	 * view gets data. New values are cast directly, so these events must carry an int[] or a
	 * Boolean.
	 */
	@Override
	protected void configChanged(PropertyChangeEvent event) {
		super.configChanged(event);

		if ("hotSpotsLayout".equals(event.getPropertyName())) {
			hotSpotsSashForm.setWeights((int[])event.getNewValue());
		} else if ("detailsLayout".equals(event.getPropertyName())) {
			detailsSashForm.setWeights((int[])event.getNewValue());
		} else if ("showHotSpots".equals(event.getPropertyName())) {
			boolean showingHotSpots = (Boolean)event.getNewValue();
			showHotSpotsAction.setChecked(showingHotSpots);
			if (showingHotSpots) {
				pathSelectionChanged();
			}
		} else if ("showPurePaths".equals(event.getPropertyName())) {
			showPurePathsAction.setChecked((Boolean)event.getNewValue());
		}
	}
}
