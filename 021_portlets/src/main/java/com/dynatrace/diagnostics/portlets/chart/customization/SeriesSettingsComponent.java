/*
 * Builds an SWT panel that lists a chart's series in a measure tree table and lets the user edit
 * how each series is drawn. createControl creates the table, fills it from the data provider's
 * measure tree and the chart configuration, then adds a button bar and Ctrl+arrow keys for drawing
 * order and removal. Selecting rows loads the values the rows share into a
 * SeriesPropertiesComponent, and edits made there are written back to the selected
 * ChartSourceConfigurations and, for most properties, to their child configurations, followed by a
 * table refresh. A list of selected configuration UUIDs is the state shared between the table's
 * selection listener and the properties listener. The feature flags are read when the control is
 * built or when the selection changes, so setAllowSeriesOrdering has to be called before
 * createControl to affect the button bar.
 */
package com.dynatrace.diagnostics.portlets.chart.customization;

import com.dynatrace.diagnostics.portlets.chart.ChartDataModel;
import com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableCellPaintListener;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableConfiguration;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableLabelProvider;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.portlets.chart.measuretable.tree.AbstractMeasureNode;
import com.dynatrace.diagnostics.portlets.chart.swt.SWTColorUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.chart.SeriesPropertiesComponent;
import com.dynatrace.diagnostics.sdk.ui.components.chart.SeriesPropertiesComponentListener;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableSortManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scale;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Holds the chart being edited, a column layout for the measure table, and the flags that decide
 * which editing options are offered.
 */
public class SeriesSettingsComponent {

	private ChartPortletDataProvider dataProvider;
	private ChartConfiguration chartConfiguration;
	/**
	 * When true and more than one compatible unit is proposed, an automatic unit entry is put
	 * first in the unit combo.
	 */
	private boolean supportsAutoUnit = true;
	/**
	 * When false, populateData strips the children of every top-level measure node, and the label
	 * provider paints all cells in one system color.
	 */
	private boolean showDynamic = true;
	/**
	 * When false, the scale combo is given an empty list, so no scale can be picked.
	 */
	private boolean allowScaleConfiguration = true;
	/**
	 * Controls both the visibility of column 16 and whether the drawing order buttons are created
	 * in addButtonBar.
	 */
	private boolean allowSeriesOrdering = true;

	private MeasureTableConfiguration measureTableConfig;
	/**
	 * Set only in createControl. moveUp and moveDown dereference it, so they work only after the
	 * control exists.
	 */
	private TreeTableComponent<MeasureTableRow> measureTable;

	/**
	 * Hides columns 5 and 7 to 10 and shows 15 and 16 in this panel's own table layout. Column 16
	 * is also the column re-sorted after each drawing order move.
	 */
	public SeriesSettingsComponent(ChartPortletDataProvider dataProvider, ChartConfiguration chartConfiguration) {
		this.dataProvider = dataProvider;
		this.chartConfiguration = chartConfiguration;
		measureTableConfig = new MeasureTableConfiguration();
		measureTableConfig.getColumnAt(7).setHidden(true);
		measureTableConfig.getColumnAt(8).setHidden(true);
		measureTableConfig.getColumnAt(9).setHidden(true);
		measureTableConfig.getColumnAt(10).setHidden(true);
		measureTableConfig.getColumnAt(5).setHidden(true);
		measureTableConfig.getColumnAt(15).setHidden(false);
		measureTableConfig.getColumnAt(16).setHidden(false);

	}

	/**
	 * Also hides column 16 when ordering is off. The button bar reads the flag only when
	 * createControl runs.
	 */
	public void setAllowSeriesOrdering(boolean allowSeriesOrdering) {
		this.allowSeriesOrdering = allowSeriesOrdering;
		measureTableConfig.getColumnAt(16).setHidden(!allowSeriesOrdering);
	}

	public boolean isAllowSeriesOrdering() {
		return allowSeriesOrdering;
	}

	public void setAllowScaleConfiguration(boolean allowScaleConfiguration) {
		this.allowScaleConfiguration = allowScaleConfiguration;
	}

	public boolean isAllowScaleConfiguration() {
		return allowScaleConfiguration;
	}

	public void setShowDynamic(boolean showDynamic) {
		this.showDynamic = showDynamic;
	}

	public boolean isShowDynamic() {
		return showDynamic;
	}

	public void setSupportsAutoUnit(boolean supportsAutoUnit) {
		this.supportsAutoUnit = supportsAutoUnit;
	}

	public boolean isSupportsAutoUnit() {
		return supportsAutoUnit;
	}

	public MeasureTableConfiguration getMeasureTableConfig() {
		return measureTableConfig;
	}

	/**
	 * The table must exist before populateData fills it, and sorting is enabled afterwards because
	 * the sort manager is built from the table's current input.
	 */
	public Composite createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(GridLayoutFactory.fillDefaults().margins(5, 5).create());
		main.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		measureTable = addMeasureTable(main);
		populateData(measureTable, dataProvider, chartConfiguration);
		measureTable.enableSorting(new TreeTableSortManager(measureTable.getInput(), measureTableConfig));

		// Buttonbar
		addButtonBar(main, measureTable);

		// Ctrl+Up / Ctrl+Down change the drawing order
		measureTable.getControl().addListener(SWT.KeyUp, new Listener() {

			@Override
			public void handleEvent(Event e) {
				// Exact comparison with SWT.CTRL, so Ctrl combined with Shift or Alt is ignored.
				if (e.stateMask != SWT.CTRL) {
					return;
				}

				boolean up = e.keyCode == SWT.ARROW_UP;
				boolean down = e.keyCode == SWT.ARROW_DOWN;

				if (up) {
					moveUp();
				}
				if (down) {
					moveDown();
				}
			}
		});
		return main;
	}

	/**
	 * Rows at position -1 are not moved. The selection is read before the re-sort on column 16 and
	 * restored afterwards, because the re-sort reorders the rows. A row already first stays put,
	 * and so does a selected row right below one that stayed put.
	 */
	private void moveUp() {
		// Indices are looked up again after every move because earlier moves change them. For
		// example, with positions A,B,C,D and B and D selected: B at index 1 moves up, and D at
		// index 3 moves up.
		List<MeasureTableRow> selectedItems = measureTable.getSelectedItems();
		int lastFixedIndex = -1;
		for (MeasureTableRow measureTableRow : selectedItems) {
			ChartSourceConfiguration chartSourceConfiguration = measureTableRow.getChartSourceConfiguration();
			if (chartSourceConfiguration.getPosition() != -1) {
				int currentIndex = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition().indexOf(chartSourceConfiguration);
				// For example, with A and B selected: A at index 0 is fixed, so lastFixedIndex is
				// 0. B at index 1 gives 1-1 == 0, so it is fixed as well, and their relative order
				// is kept.
				if (currentIndex == 0 || currentIndex - 1 == lastFixedIndex) {
					lastFixedIndex = currentIndex;
					continue;
				}
				chartConfiguration.getChartSourceConfigurations().movePositionUp(measureTableRow.getChartSourceConfiguration());
			}
		}
		// The re-sort makes the visible row order match the new positions. Selection and refresh
		// follow so the moved rows stay selected.
		measureTable.getSortManager().sort(16, 2);
		measureTable.setSelectedObjects(selectedItems, true);
		measureTable.refresh();
	}

	/**
	 * Unlike moveUp, no rows are held in place here. Every selected row with a position other than
	 * -1 is handed to movePositionDown, and afterwards the table is re-sorted and the selection
	 * restored the same way.
	 */
	private void moveDown() {
		List<MeasureTableRow> selectedItems = measureTable.getSelectedItems();
		for (MeasureTableRow measureTableRow : selectedItems) {
			ChartSourceConfiguration chartSourceConfiguration = measureTableRow.getChartSourceConfiguration();
			if (chartSourceConfiguration.getPosition() != -1) {
				chartConfiguration.getChartSourceConfigurations().movePositionDown(measureTableRow.getChartSourceConfiguration());
			}
		}
		measureTable.getSortManager().sort(16, 2);
		measureTable.setSelectedObjects(selectedItems, true);
		measureTable.refresh();
	}

	private void addButtonBar(Composite main, final TreeComponentInterface<MeasureTableRow> measureTable) {
		Composite buttonBar = new Composite(main, SWT.NONE);
		// Three columns: the drawing order group, an optional 15-pixel filler, and the Remove
		// button.
		buttonBar.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).create());
		buttonBar.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).create());

		// Created even when ordering is disabled, so the selection listener below always has a
		// composite to enable or disable.
		final Composite moveComposite = new Composite(buttonBar, SWT.NONE);
		moveComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(3).create());
		moveComposite.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).create());
		if (allowSeriesOrdering) {
			Label label = new Label(moveComposite, SWT.NONE);
			label.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
			label.setText("Drawing Order:");

			final Button moveUpButton = new Button(moveComposite, SWT.PUSH);
			moveUpButton.setImage(ImageManager.instance().getImage("arrowup_green.gif"));
			moveUpButton.setText("Move Up");
			// The move buttons start disabled and are enabled by the selection listener at the end
			// of this method.
			moveUpButton.setEnabled(false);
			moveUpButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					moveUp();
				}
			});
			final Button moveDownButton = new Button(moveComposite, SWT.PUSH);
			moveDownButton.setImage(ImageManager.instance().getImage("arrowdown_red.gif"));
			moveDownButton.setText("Move Down");
			moveDownButton.setEnabled(false);
			moveDownButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					moveDown();
				}
			});

			Composite filler = new Composite(buttonBar, SWT.NONE);
			filler.setLayoutData(GridDataFactory.fillDefaults().hint(15, 0).create());
		}

		final Button removeButton = new Button(buttonBar, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.setEnabled(false);
		removeButton.setImage(ImageManager.instance().getImage("delete.gif"));
		removeButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Rows are identified by their parent configuration id. removeChartSource widens
				// this to whole subtrees, and the table is then rebuilt into the same root.
				Collection<MeasureTableRow> selectedObjects = measureTable.getSelectedObjects();
				if (selectedObjects == null || selectedObjects.isEmpty()) {
					return;
				}

				List<UUID> selection = new ArrayList<UUID>();
				for (MeasureTableRow measureTableRow : selectedObjects) {
					selection.add(measureTableRow.getParentConfigurationId());
				}

				removeChartSource(selection, chartConfiguration, dataProvider.getMeasureTree());
				populateData(measureTable, dataProvider, chartConfiguration);
			}

		});

		// A second selection listener on the same table; the one in addMeasureTable refreshes the
		// properties panel.
		measureTable.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				boolean hasSelection = !e.getSelection().isEmpty();
				removeButton.setEnabled(hasSelection);
				// Enables or disables everything inside the drawing order group, including its
				// label.
				UiUtils.setEnabledRecursively(moveComposite, hasSelection);
			}
		});
	}

	/**
	 * Returns all the children that are below the parameter parent in the tree.
	 */
	private List<ChartSourceConfiguration> getChildrenOf(ChartSourceConfiguration parent) {
		TreeNodeInterface root = dataProvider.getMeasureTree();
		List<ChartSourceConfiguration> retval = new ArrayList<ChartSourceConfiguration>();
		UUID parentUUID = parent.getUuid();
		// Visits every node the measure tree yields. A row counts when its configuration's parent
		// has the given UUID, and the configuration returned is the one looked up by the row's
		// parent configuration id. Ids unknown to the chart configuration are skipped.
		for (TreeNodeInterface node : root) {
			MeasureTableRow row = (MeasureTableRow) node.getData();
			if (row != null && row.getChartSourceConfiguration() != null && row.getChartSourceConfiguration().hasParent()
					&& parentUUID.equals(row.getChartSourceConfiguration().getParent().getUuid())) {
				ChartSourceConfiguration sourceConfiguration = chartConfiguration.getById(row.getParentConfigurationId());
				if (sourceConfiguration != null) {
					retval.add(sourceConfiguration);
				}
			}
		}

		return retval;
	}

	private void removeChartSource(List<UUID> selection, ChartConfiguration configuration, TreeNodeInterface root) {
		Set<UUID> delIds = new HashSet<UUID>();
		for (TreeNodeInterface node : root) {
			MeasureTableRow row = (MeasureTableRow) node.getData();
			if (row != null && selection.contains(row.getParentConfigurationId())) {
				// A selected node below a top-level node is replaced by its parent. Selecting one
				// child therefore removes the parent, the child and every node in the parent's sub
				// path. Only the loop variable changes, not the iteration.
				if (node.getParent() != root) {
					node = node.getParent();
				}
				MeasureTableRow parentData = (MeasureTableRow) node.getData();
				if (parentData != null) {
					delIds.add(parentData.getParentConfigurationId());
				}
				// Rows with no data are skipped, so only nodes that carry a MeasureTableRow add
				// ids.
				for (TreeNodeInterface subNode : node.getSubPath()) {
					MeasureTableRow subRow;
					if ((subRow = (MeasureTableRow) subNode.getData()) != null) {
						delIds.add(subRow.getParentConfigurationId());
					}
				}
			}
		}

		// Removes every configuration whose UUID was collected. Configurations not found in the
		// tree are left untouched.
		for (ChartSourceConfiguration sourceConfig : configuration.getChartSourceConfigurations()) {
			if (delIds.contains(sourceConfig.getUuid())) {
				configuration.getChartSourceConfigurations().remove(sourceConfig);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void populateData(TreeComponentInterface<MeasureTableRow> measureTable, ChartPortletDataProvider dataProvider,
			ChartConfiguration chartConfiguration) {
		// The series are taken from the current tree's top-level measure nodes before the tree is
		// rebuilt, so the rebuilt tree reuses the same series objects.
		List<ChartSeries<Double>> data = new ArrayList<ChartSeries<Double>>();

		List<TreeNodeInterface> children = dataProvider.getMeasureTree().getChildrenList();
		for (TreeNodeInterface treeNodeInterface : children) {
			if (treeNodeInterface instanceof AbstractMeasureNode) {
				AbstractMeasureNode node = (AbstractMeasureNode) treeNodeInterface;
				data.add(node.getRowData().getSeries());
			}
		}

		TreeNodeInterface root = measureTable.getInput();
		// The table's existing root is reused if it has one, so a rebuild fills the same root
		// object instead of replacing it.
		if (root == null) {
			root = new VirtualTreeNode();
		}

		ChartDataModel dataModel = dataProvider.getDataModel();
		// Without a data model or dataset, nothing is rebuilt and the table keeps its previous
		// input.
		if (dataModel != null) {
			ChartSeriesDataset dataset = dataModel.getData();
			if (dataset != null) {
				long serverTimeStamp = dataProvider.getDataModel().getData().getServerTimeStamp();
				dataProvider.createMeasureTree(data, chartConfiguration, dataProvider.getTimeframe(), serverTimeStamp, root);
				postSortTree(chartConfiguration, root);
				// With dynamic rows hidden, only the top-level measure nodes remain after the
				// rebuild.
				if (!showDynamic) {
					for (TreeNodeInterface measureNode : root.getChildrenList()) {
						measureNode.removeAllChildren();
					}
				}
				root.setExpanded(true);
				measureTable.setInput(root);
			}
		}
	}

	/**
	 * Only expands every node that the root's iteration yields. The configuration argument is not
	 * read.
	 */
	private void postSortTree(ChartConfiguration chartConfiguration, TreeNodeInterface root) {
		for (Object o : root) {
			TreeNodeInterface node = (TreeNodeInterface) o;
			node.setExpanded(true);
		}
	}

	private TreeTableComponent<MeasureTableRow> addMeasureTable(Composite main) {
		// MULTI allows several rows to be selected, which every bulk edit below relies on.
		TreeTableComponent<MeasureTableRow> measureTable = new TreeTableComponent<MeasureTableRow>(main, SWT.FULL_SELECTION | SWT.BORDER
				| SWT.MULTI);
		measureTable.setLabelProvider(new MeasureTableLabelProvider(measureTableConfig) {

			@Override
			public Color getForeground(Object row, int col) {
				// When dynamic rows are hidden, each cell is drawn in one fixed system color
				// instead of the provider's per-row color.
				if (showDynamic) {
					return super.getForeground(row, col);
				}

				return main.getDisplay().getSystemColor(28);
			}
		});
		measureTable.createTreeTable(measureTableConfig);
		measureTable.addCellPaintListener(new MeasureTableCellPaintListener());
		addMouseListener(measureTable);

		// The properties editor sits in its own composite below the table. Its listener applies
		// edits to the configurations whose UUIDs are in the selected list.
		final SeriesPropertiesComponent spc = new SeriesPropertiesComponent();
		spc.setNotifyNonUI(false);
		Composite config = new Composite(main, SWT.NONE);
		config.setLayout(GridLayoutFactory.fillDefaults().create());
		config.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		spc.create(config);

		// Fetched once when the table is built, and every handler below loops over this same list.
		final List<ChartSourceConfiguration> chartSourceConfigurations = chartConfiguration.getChartSourceConfigurations().getOrderedByPosition();
		// Shared with updateSeriesSettingsComponent, which clears and refills it on each selection
		// change. The handlers only read it.
		final List<UUID> selected = new ArrayList<UUID>();
		spc.addSeriesPropertiesComponentListener(new SeriesPropertiesComponentListener() {

			private void update() {
				measureTable.refresh();
			}

			@Override
			public void notifyAggregationTypeChanged(AggregationType aggregationType) {
				for (ChartSourceConfiguration config : chartSourceConfigurations) {
					if (selected.contains(config.getUuid())) {
						setAggregationForSourceConfiguration(config, aggregationType);
						List<ChartSourceConfiguration> children = getChildrenOf(config);
						for (ChartSourceConfiguration sourceConfig : children) {
							setAggregationForSourceConfiguration(sourceConfig, aggregationType);
						}
						// The listener is detached while the combos are refilled, so the refresh
						// it triggers cannot reach this listener. This runs once for each matching
						// configuration.
						spc.removeSeriesPropertiesComponentListener(this);
						updateSeriesSettingsComponent(measureTable, spc, selected);
						spc.addSeriesPropertiesComponentListener(this);
					}
				}
				update();
			}

			@Override
			public void notifyColorChanged(Color color) {
				for (ChartSourceConfiguration config : chartSourceConfigurations) {
					if (selected.contains(config.getUuid())) {
						UmiChartSource umiSource = (UmiChartSource) config.getChartSource();
						// A null color switches the series back to the measure's own color.
						// Otherwise the explicit color is stored and measure color fetching is
						// turned off.
						if (color == null) {
							umiSource.setFetchMeasureColor(true);
							continue;
						}
						umiSource.setFetchMeasureColor(false);
						umiSource.setColor(SWTColorUtils.swtToRgbColor(color));
					}
				}
				update();
			}

			private void setAggregationForSourceConfiguration(ChartSourceConfiguration sourceConfig, AggregationType aggr) {
				UmiChartSource umiSource = (UmiChartSource) sourceConfig.getChartSource();
				umiSource.setAggregationType(aggr);
				sourceConfig.setOverrideSource(true);
			}

			private void setRateForSourceConfiguration(ChartSourceConfiguration sourceConfig, DisplayRate rate) {
				UmiChartSource umiSource = (UmiChartSource) sourceConfig.getChartSource();
				// The rate is applied only when the source supports rates or uses COUNT
				// aggregation. Otherwise the configuration, including its override flag, is left
				// as it is.
				if (umiSource.isRateSupported() || AggregationTypes.COUNT.equals(umiSource.getAggregationType())) {
					sourceConfig.setDisplayRate(rate);
					sourceConfig.setOverrideSource(true);
				}
			}

			private void setUnitForSourceConfiguration(ChartSourceConfiguration sourceConfig, DisplayableUnit unit) {
				// The automatic entry turns on auto unit. A compatible unit is stored with auto
				// unit turned off. Any other unit leaves the unit alone, but the override flag is
				// still set.
				List<DisplayableUnit> compatibleUnits = DisplayableUnits.getCompatibleUnits(sourceConfig.getUnit());
				if (DisplayableUnits.DISPLAYABLE_UNIT_AUTO.equals(unit)) {
					sourceConfig.setAutoUnit(true);
				} else if (compatibleUnits.contains(unit)) {
					sourceConfig.setAutoUnit(false);
					sourceConfig.setUnit(unit);
				}

				sourceConfig.setOverrideSource(true);
			}

			@Override
			public void notifyDisplayRateChanged(DisplayRate displayRate) {
				for (ChartSourceConfiguration config : chartSourceConfigurations) {
					if (selected.contains(config.getUuid())) {
						// Children are updated before their parent here. The scale and unit
						// handlers update the parent first; each configuration is handled on its
						// own, so the results do not depend on this order.
						List<ChartSourceConfiguration> children = getChildrenOf(config);
						for (ChartSourceConfiguration child : children) {
							setRateForSourceConfiguration(child, displayRate);
						}
						setRateForSourceConfiguration(config, displayRate);
					}
				}
				update();
			}

			private void setScaleForSourceConfiguration(ChartSourceConfiguration sourceConfig, Scale scale) {
				sourceConfig.setScale(scale);
				// Autoscale is true only when the chosen scale equals Scales.getAuto().
				sourceConfig.setAutoscale(Scales.getAuto().equals(scale));
				sourceConfig.setOverrideSource(true);
			}

			@Override
			public void notifyScaleChanged(Scale scale) {
				for (ChartSourceConfiguration config : chartSourceConfigurations) {
					if (selected.contains(config.getUuid())) {
						setScaleForSourceConfiguration(config, scale);
						List<ChartSourceConfiguration> children = getChildrenOf(config);
						for (ChartSourceConfiguration child : children) {
							setScaleForSourceConfiguration(child, scale);
						}
					}
				}
				update();
			}

			@Override
			public void notifyUnitChanged(DisplayableUnit displayableUnit) {
				for (ChartSourceConfiguration config : chartSourceConfigurations) {
					if (selected.contains(config.getUuid())) {
						setUnitForSourceConfiguration(config, displayableUnit);
						List<ChartSourceConfiguration> children = getChildrenOf(config);
						for (ChartSourceConfiguration child : children) {
							setUnitForSourceConfiguration(child, displayableUnit);
						}
					}
				}
				update();
			}

			@Override
			public void notifyOverrideChanged(boolean override) {
				// Only the selected configurations themselves change; children are not visited.
				// The panel is then reloaded so the other controls reflect the new override state.
				for (ChartSourceConfiguration config : chartSourceConfigurations) {
					if (selected.contains(config.getUuid())) {
						config.setOverrideSource(override);
					}
				}
				update();
				spc.removeSeriesPropertiesComponentListener(this);
				updateSeriesSettingsComponent(measureTable, spc, selected);
				spc.addSeriesPropertiesComponentListener(this);

			}
		});
		measureTable.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent e) {
				// Keeps the selected list and the editor controls in step with the table
				// selection.
				updateSeriesSettingsComponent(measureTable, spc, selected);
			}
		});

		return measureTable;
	}

	@SuppressWarnings("unchecked")
	private void updateSeriesSettingsComponent(TreeComponentInterface<MeasureTableRow> measureTable, SeriesPropertiesComponent spc,
			List<UUID> selected) {
		// Runs reset first, so with an empty selection the editor is left cleared and the selected
		// list is empty.
		resetPropertiesComponent(spc);
		Collection<MeasureTableRow> selectedObjects = measureTable.getSelectedObjects();
		selected.clear();
		for (MeasureTableRow row : selectedObjects) {
			selected.add(row.getParentConfigurationId());
		}
		// The first row sets the starting values, and every later row can only narrow them. Flags
		// stay true only if every row has them, and the proposed lists are emptied as soon as one
		// row does not fit.
		if (selectedObjects.size() > 0) {
			Iterator<MeasureTableRow> it = selectedObjects.iterator();
			MeasureTableRow first = it.next();
			AggregationType firstAggr = first.getAggregationType();
			DisplayableUnit firstUnit = first.getUnit();
			DisplayRate firstRate = first.getRate();
			Scale firstScale = first.getScale();
			RgbColor firstColor = first.getColor();
			boolean containsDynamicallyAdded = true;
			boolean allSetToAutoUnit = true;
			boolean useMeasureColor = true;
			boolean override = first.isOverrideSource();

			if (!first.isDynamicallyAdded()) {
				containsDynamicallyAdded = false;
			}
			if (!first.isAutoUnit()) {
				allSetToAutoUnit = false;
			}
			if (!first.fetchMeasureColor()) {
				useMeasureColor = false;
			}

			List<DisplayRate> proposedRates = new ArrayList<DisplayRate>();
			// Rates are proposed only if the first row supports them, chosen from those allowed
			// for the chart resolution's interval. Any later row without rate support empties the
			// list.
			if (first.isRateSupported()) {
				ChartResolution resolution = DatasetUtils.getResolution(chartConfiguration, dataProvider.getTimeframe());
				Collection<DisplayRate> allowedDisplayRates = DisplayRates.getAllowedDisplayRates(resolution.getIntervalDurationInMillis());
				proposedRates.addAll(allowedDisplayRates);
			}

			List<DisplayableUnit> proposedUnits = new ArrayList<DisplayableUnit>();
			// COUNT aggregation gets no unit choices. Otherwise the units compatible with the
			// first row's unit are offered, and the list is cleared if a later row's unit is not
			// among them.
			if (!AggregationTypes.COUNT.getId().equals(firstAggr.getId())) {
				proposedUnits.addAll(DisplayableUnits.getCompatibleUnits(firstUnit));
			}

			while (it.hasNext()) {
				MeasureTableRow next = it.next();
				DisplayableUnit nextUnit = next.getUnit();

				if (proposedRates.size() > 0 && !next.isRateSupported()) {
					proposedRates.clear();
				}

				if (proposedUnits.size() > 0 && !proposedUnits.contains(nextUnit)) {
					proposedUnits.clear();
				}

				if (!next.isDynamicallyAdded()) {
					containsDynamicallyAdded = false;
				}
				if (!next.isAutoUnit()) {
					allSetToAutoUnit = false;
				}
				if (!next.fetchMeasureColor()) {
					useMeasureColor = false;
				}
				if (!next.isOverrideSource()) {
					override = false;
				}
			}

			// The aggregation combo is emptied only when every selected row was dynamically added.
			if (containsDynamicallyAdded) {
				spc.updateAggregationTypeComboItems(null, null);
			} else {
				spc.updateAggregationTypeComboItems(AggregationTypes.getDefaultAggregationTypes(), firstAggr);
			}

			spc.updateRateComboItems(proposedRates, firstRate);
			// For example, proposed units ms and s become AUTO, ms, s. AUTO is preselected only if
			// every row uses auto unit. With a single compatible unit, no AUTO entry is added.
			if (supportsAutoUnit && proposedUnits.size() > 1) {
				proposedUnits.add(0, DisplayableUnits.DISPLAYABLE_UNIT_AUTO);
				if (allSetToAutoUnit) {
					firstUnit = DisplayableUnits.DISPLAYABLE_UNIT_AUTO;
				}
			}
			spc.updateUnitComboItems(proposedUnits, firstUnit);
			Collection<Scale> availableScales = Collections.emptyList();
			if (allowScaleConfiguration) {
				availableScales = Scales.getScales();
			}
			spc.updateScaleComboItems(availableScales, firstScale);
			// A null color means all rows fetch their measure color. Otherwise the first row's
			// color is shown.
			RgbColor initColor = useMeasureColor ? null : firstColor;
			spc.updateColorChooserRgbColor(initColor);
			// Override is shown as set only when every selected row overrides its source.
			spc.updateOverrideSetting(override);
		}
	}

	private void resetPropertiesComponent(SeriesPropertiesComponent spc) {
		// Shows grey and empties every combo so that nothing from an earlier selection remains.
		spc.updateColorChooserRgbColor(RgbColors.GREY);
		spc.updateRateComboItems(null, null);
		spc.updateAggregationTypeComboItems(null, null);
		spc.updateUnitComboItems(null, null);
		spc.updateScaleComboItems(null, null);
	}

	private void addMouseListener(final TreeComponentInterface<MeasureTableRow> measureTable) {
		// createTreeTable makes the measure table an SWT Tree.
		Tree tree = (Tree) measureTable.getControl();

		tree.addMouseListener(new MouseAdapter() {

			public void mouseUp(MouseEvent event) {
				// Only the row under the pointer is hit-tested.
				Point pt = new Point(event.x, event.y);
				// Returns the row under the pointer, or null when the click is below the last row.
				TreeItem item = tree.getItem(pt);
				if (item == null) {
					return;
				}
				// Each column whose cell bounds contain the point is passed on. Only column 13
				// triggers an action.
				for (int i = 0; i < tree.getColumnCount(); i++) {
					if (item.getBounds(i).contains(pt)) {
						cellClicked(event, i, measureTable.getSelectedObjects());
					}
				}
			}

			private void cellClicked(MouseEvent event, int col, Collection<MeasureTableRow> selectedObjects) {
				switch (col) {
					case 13:
						// toggle threshold fetching for all selected rows
						Iterator<MeasureTableRow> iterator = selectedObjects.iterator();
						MeasureTableRow first = iterator.next();
						// The new state is the inverse of the first row's state, and it is applied
						// to all selected rows. For example, if the first row is enabled and the
						// second is disabled, both end up disabled.
						boolean newState = !first.isThresholdFetchingEnabled();
						for (MeasureTableRow measureTableRow : selectedObjects) {
							UmiChartSource umiSource = (UmiChartSource) measureTableRow.getChartSourceConfiguration().getChartSource();
							umiSource.setFetchThreshold(newState);
						}
						// The refresh runs with redraw disabled, so the tree repaints only once
						// afterwards.
						measureTable.disableRedraw();
						measureTable.refresh();
						measureTable.enableRedraw();
						break;
				}
			}
		});
	}

}
