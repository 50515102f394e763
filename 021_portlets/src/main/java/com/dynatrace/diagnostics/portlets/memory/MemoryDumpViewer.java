/*
 * Shows memory dumps in a portlet view, building on the generic dump viewer with Overview, Agent
 * Properties and Content tabs under a vertical sash. Selection changes in the dumps tree and tab
 * switches drive the rest: they fill the overview labels, redraw the heap chart (a meter for one
 * dump, a line chart over time for several) and load or clear the class/object content tree. The
 * data provider owns the model and the content filter, and its property change events refresh the
 * tree and overview. Expanding a class node requests its objects and asks the user first when the
 * class has more than 10,000 instances. createExtendedContent must run before any other method
 * here, since they all use the widgets it creates.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletLabelProvider;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.chart.part.ChartContainer;
import com.dynatrace.diagnostics.portlets.details.MemoryDumpSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpViewer;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeStateAdapter;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeStateListener;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.BytesFormatter;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpType;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainOverviewInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.beans.PropertyChangeEvent;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Viewer for memory dumps
 */
public abstract class MemoryDumpViewer<DMC extends MemoryDumpDataModelConfig, DM extends MemoryDumpDataModel, PC extends MemoryDumpPortletConfig<DMC>, DPI extends MemoryDumpDataProvider<DMC, DM>> extends ResourceDumpViewer<DMC, DM, PC, DPI> {

    private static final boolean UPDATE_CONTENT_ON_CHANGED_DUMP_SELECTION = false;
    /**
     * Instance count above which requestObjectsOfClass asks the user before loading a class's
     * objects; it is also passed to the dialog as its limit. For example, a class with 10,000
     * instances loads without a prompt, while one with 10,001 opens the warning dialog.
     */
    private static final int WARN_OBJECT_REQUEST_LIMIT = 10000;

    /**
     * Virtual tree on the Content tab. Its input is the data model's classes/objects root node,
     * and whether its control has focus decides which data the copy methods put on the clipboard.
     */
    protected VirtualTreeComponent<DumpRecordInfo> contentTree;
    /**
     * Comes from the subclass through getContentSorter; refreshDetailControls(true) calls sort()
     * before the tree is refreshed.
     */
    protected MemoryDumpContentSorter contentTreeSorter;
    protected Label dumpTitleLabel;
    protected CTabFolder detailTabFolder;
    protected CTabItem overviewTab;
    protected CTabItem contentTab;
    protected CTabItem agentInfoTab;
    protected ChartContainer heapUsageChart;
    /**
     * One configuration shared by every chart update. The single-dump path sets it to a meter
     * chart and the multi-dump path to a line chart, and each path overwrites the Y bounds and
     * axis flags.
     */
    protected ChartConfiguration memoryChartConfiguration;
    /**
     * Built once by createMemoryChartSeries: two series (committed, used), each holding exactly
     * one record.
     */
    protected List<GenericSeries> memoryChartSeriesList;
    /**
     * The single records inside the committed and used series;
     * updateHeapUsageChart(MemoryDumpSessionInfo) changes their Y values in place instead of
     * building new series.
     */
    protected GenericRecord memoryChartTotalRecord;
    protected GenericRecord memoryChartUsedRecord;
    protected SashForm contentSashForm;

    protected ToolItem showChartButton;

    /**
     * Label provider for the content tree. It resolves its column configuration from the data
     * model config on each call, and dumpContentRequested installs it again before content is
     * shown.
     */
    protected IBaseLabelProvider normalContentLabelProvider;

    private SashForm sashForm;
    /**
     * Its selection is copied into the content filter and passed with each object request;
     * refreshDetailControls enables it only for dumps of type TotalWithReferences.
     */
    private ToolItem showOnlyDynSizeCalculatedObjectsButton = null; // Toggle button "Show Only Dyn Size Objects"
    private Composite overviewComposite = null;
    private Composite overviewDataComposite = null;     // Composite containing all overview labels
    private Composite memoryChartComposite = null;
    /**
     * Created only when the Options customize page is built, so they stay null until then; the
     * optimize listener checks for null before touching them.
     */
    private Button propertyRemoveRawFileButton = null;
    private Button propertyAutoCalcSizesButton = null;
    /**
     * Parallel five-slot arrays: index t holds the name label and the size label of the same top
     * class.
     */
    private Label[] txtTopClassNames = new Label[5];        // Controls for top classes names
    private Label[] txtTopClassSizes = new Label[5];        // Controls for corresponding class sizes
    private Label txtVMVendor = null;
    private Label txtVMVersion = null;
    private Label txtHost = null;
    private Label txtSizeOnDisk = null;

    private Label txtMaxMemory = null;
    private Label txtTotalMemory = null;
    private Label txtFreeMemory = null;

    private Label txtNumClasses = null;
    private Label txtNumObjects = null;
    private Label txtNumRefs = null;
    /**
     * Kept so requestObjectsOfClass can get a shell to parent its warning dialog.
     */
    private Composite parentComposite;
    private AbstractAction contentCopyAction = null;

    /**
     * Extra clipboard format that getSupportedCopyTransfers merges with the superclass's list.
     */
    private static final Transfer[] myTransfers ={ XMLSpreadsheetTransfer.getInstance()};

    /**
     * When the content table configuration finishes restoring a saved state, this pushes it into
     * the content tree so its columns follow. It is registered in createExtendedContent and
     * removed in dispose.
     */
    private StatefulObjectChangeListener tableConfigChangeListener = new StatefulObjectChangeAdapter() {
        public void restoreStateFinished(StatefulObjectInterface statefulObject) {
            MemoryDumpViewer.this.contentTree.updateTableConfiguration((MemoryDumpContentTableConfig) statefulObject);
        }
    };

    /**
     * Expanding a class node in the content tree triggers requestObjectsOfClass; collapsing does
     * nothing.
     */
    protected TreeNodeStateListener loadObjectsOfClassListener = new TreeNodeStateAdapter() {
        @Override
        public void treeNodeCollapsed(TreeNodeInterface node) {
            // nothing
        }

        @Override
        public void treeNodeExpanded(TreeNodeInterface node) {
            requestObjectsOfClass(node);
        }
    };

    /**
     * The label provider is created here, but its getTableConfiguration looks up the data provider
     * only when labels are requested, not at construction time.
     */
    public MemoryDumpViewer(PortletInterface portlet, ViewerControllerInterface controller) {
        super(portlet, controller);

        // Create normal label provider
        normalContentLabelProvider = new AnalyticsPortletLabelProvider() {

            public TableConfiguration<?> getTableConfiguration() {
                return ((MemoryDumpDataModelConfig) getDataProvider().getDataModelConfig()).getContentTableConfig();
            }

        };
    }

    /**
     * Read from the data model on each call, so after the model changes the tree gets whatever
     * root the model holds at that moment.
     */
    protected TreeNodeInterface getClassesObjectsRootNode() {
        return getDataProvider().getDataModel().getClassesObjectsRootNode();
    }

    private MemoryDumpContentFilter getMemoryDumpContentFilter() {
        return getDataProvider().getMemoryDumpContentFilter();
    }

    /**
     * The superclass handles the event first. Data-change events update the title, then re-sort
     * and refresh the tree and overview. A "DSResult" event refreshes without re-sorting, opens
     * the dynamic-size result dialog with the event's new value, which must be an Object[], and
     * then refreshes the tree again.
     */
    @Override
    protected void propertyChanged(PropertyChangeEvent evt) {
        super.propertyChanged(evt);
        String property = evt.getPropertyName();
        if (property == "classDataChanged" || property == "objDataChanged" || property == "dumpDataChanged"
                || property == "objCompDataChanged") {
            updateControls();
            refreshDetailControls();
        } else if (property == "DSResult") {
            // Refreshes without re-sorting, so rows keep their order while the result dialog is
            // shown.
            refreshDetailControls(false);
            Object[] parameters = (Object[]) evt.getNewValue();
            Shell shell = contentTree.getControl().getShell();
            DynamicSizeResultDialog.openDynamicSizeResult(shell, parameters, getDataProvider());
            contentTree.refresh();
        }
    }

    /**
     * Builds a vertical sash with the superclass content first, then the detail area below it: a
     * title label and a tab folder with Overview, Agent Properties and Content. Each tab's
     * composite is created before being attached to its tab. The overview labels, chart and
     * content tree must all exist before the final updateControls, sort, setInput and reset calls
     * at the end.
     */
    @Override
    public void createExtendedContent(Composite parent) {
        parentComposite = parent;
        sashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        sashForm.setLayout(layout);
        sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Adding the superclass content to the sash before the classes/objects composite places it
        // in the upper pane.
        super.createExtendedContent(sashForm);

        // Parent Composite
        Composite classesObjectsComposite = UiUtils.createComposite(sashForm, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_BOTH);

        Composite labelComposite = new Composite(classesObjectsComposite, SWT.NONE);
        labelComposite.setLayout(new GridLayout());
        labelComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        dumpTitleLabel = new Label(labelComposite, SWT.NONE);

        detailTabFolder = new CTabFolder(classesObjectsComposite, SWT.FLAT | SWT.BORDER);
        detailTabFolder.setLayout(new GridLayout(1, false));
        detailTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
        detailTabFolder.setBorderVisible(true);
        detailTabFolder.setSimple(false);
        UiUtils.styleTabBackground(detailTabFolder);

        overviewTab = new CTabItem(detailTabFolder, SWT.SINGLE);
        overviewTab.setText("  Overview   ");

        agentInfoTab = new CTabItem(detailTabFolder, SWT.SINGLE);
        agentInfoTab.setText("  Agent Properties  ");

        contentTab = new CTabItem(detailTabFolder, SWT.SINGLE);
        contentTab.setText(" Content ");

        // Overview starts as the active tab; the content tree only gets loaded once the user
        // switches to Content or a dump's content is requested.
        detailTabFolder.setSelection(overviewTab);

        // Runs the superclass action setup and looks up the copy action; addContentCopyAction
        // depends on contentCopyAction being set here.
        initContextActions();

        detailTabFolder.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            // Content tab: if no dump is shown yet, a single selected non-raw dump is loaded
            // through showContentAction and a raw one clears the content. If a dump is already
            // shown, a different non-raw dump is loaded through updateContent and a raw one
            // clears. Overview tab: several dump infos give the combined view, one gives the
            // single view, none clears. The title is updated in every case.
            public void widgetSelected(SelectionEvent e) {
                CTabItem selection = detailTabFolder.getSelection();
                if (selection == contentTab) {
                    MemoryDumpSessionInfo currentDumpMainInfo = (MemoryDumpSessionInfo) getCurrentDumpInfo();
                    if (currentDumpMainInfo == null) {
                        // first time
                        List<Object> dumpSelection = getDumpsSelection();
                        if (dumpSelection != null && dumpSelection.size() == 1) {
                            MemoryDumpSessionInfo dumpInfo = (MemoryDumpSessionInfo) dumpSelection.get(0);
                            if (!dumpInfo.isRawStatus()) {
                                showContentAction.run();
                            } else {
                                resetContent();
                            }
                        }
                    } else {
                        List<Object> dumpSelection = getDumpsSelection();
                        MemoryDumpSessionInfo selDump = (MemoryDumpSessionInfo) dumpSelection.get(0);
                        // When the selected dump is the one already shown, updateContent finds
                        // matching IDs and returns without reloading.
                        if (selDump.getDumpId().equals(currentDumpMainInfo.getDumpId())) {
                            updateContent();
                        } else {
                            if (!selDump.isRawStatus()) {
                                updateContent();
                            } else {
                                resetContent();
                            }
                        }
                    }
                    // Focus moves to the content tree, so provideCopyDataSet and
                    // isCopyOptionEnabled act on the content rather than on the dumps tree.
                    contentTree.getControl().forceFocus();
                } else if (selection == overviewTab) {
                    List<Object> dumpSelection = getDumpsSelection();
                    List<DumpSessionInfo> dumpMainInfos = getDumpMainInfos(dumpSelection);
                    // The count comes from the dump infos, but the single case passes element 0 of
                    // the raw selection, cast to MemoryDumpSessionInfo.
                    if (dumpMainInfos != null && dumpMainInfos.size() > 1) {
                        updateMuliOverviewData(dumpMainInfos);
                    } else if (dumpMainInfos != null && dumpMainInfos.size() > 0) {
                        updateOverviewData((MemoryDumpSessionInfo) dumpSelection.get(0));
                    } else {
                        updateOverviewData(null);
                    }
                }
                updateControls();
            }
        });

        // Overview Composite
        overviewComposite = UiUtils.createComposite(detailTabFolder, SWT.NONE, 3, false, 0, 0, 0, 0, GridData.FILL_BOTH);
        // The overview page is a grid with a two-column block of caption/value labels on the left
        // and the chart composite beside it.
        overviewDataComposite = UiUtils.createComposite(overviewComposite, SWT.NONE, 2, false, 20, 20, 0, 50, GridData.FILL_VERTICAL);
        memoryChartComposite = UiUtils.createComposite(overviewComposite, SWT.NONE, 1, false, 20, 20, 0, 0, GridData.FILL_VERTICAL);
        memoryChartComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // -1 equals SWT.DEFAULT, so the chart's size hints fall back to its computed size.
        gridData.widthHint = -1;
        gridData.heightHint = -1;

        // Starts as a plain meter with a legend, no zoom, no tooltips and no axes; the two
        // updateHeapUsageChart methods later switch the type and axes.
        memoryChartConfiguration = new ChartConfiguration();
        memoryChartConfiguration.setChartType(ChartTypes.METER_CHART);
        memoryChartConfiguration.setZoomable(false);
        memoryChartConfiguration.setShowTooltips(false);
        memoryChartConfiguration.setShowLegend(true);
        memoryChartConfiguration.setShowXAxis(false);
        memoryChartConfiguration.setShowYAxis(false);
        heapUsageChart = new ChartContainer(memoryChartConfiguration, memoryChartComposite, SWT.NONE);
        heapUsageChart.setLayoutData(gridData);
        // Needs memoryChartConfiguration to exist already; it fills memoryChartSeriesList and the
        // two record fields used by the single-dump chart.
        createMemoryChartSeries();

        // Each row is a right-aligned bold caption followed by its bold value label; in the
        // two-column grid, creation order sets the row order.
        Label l = new Label(overviewDataComposite, SWT.NONE);
        l.setAlignment(SWT.RIGHT);
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        l.setText("VM Vendor:");
        txtVMVendor = new Label(overviewDataComposite, SWT.NONE);
        txtVMVendor.setFont(ClientConstants.FONT_SYSTEM_BOLD);

        l = new Label(overviewDataComposite, SWT.NONE);
        l.setAlignment(SWT.RIGHT);
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        l.setText("VM Version:");
        txtVMVersion = new Label(overviewDataComposite, SWT.NONE);
        txtVMVersion.setFont(ClientConstants.FONT_SYSTEM_BOLD);

        l = new Label(overviewDataComposite, SWT.NONE);
        l.setAlignment(SWT.RIGHT);
        l.setText("Host:");
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        txtHost = new Label(overviewDataComposite, SWT.NONE);
        txtHost.setFont(ClientConstants.FONT_SYSTEM_BOLD);

        l = new Label(overviewDataComposite, SWT.NONE);
        l.setAlignment(SWT.RIGHT);
        l.setText("Size on Disc:");
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        txtSizeOnDisk = new Label(overviewDataComposite, SWT.NONE);
        txtSizeOnDisk.setFont(ClientConstants.FONT_SYSTEM_BOLD);

        l = new Label(overviewDataComposite, SWT.NONE);
        l.setAlignment(SWT.RIGHT);
        l.setText("Classes:");
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        txtNumClasses = new Label(overviewDataComposite, SWT.NONE);
        txtNumClasses.setFont(ClientConstants.FONT_SYSTEM_BOLD);

        l = new Label(overviewDataComposite, SWT.NONE);
        l.setAlignment(SWT.RIGHT);
        l.setText("Objects:");
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        txtNumObjects = new Label(overviewDataComposite, SWT.NONE);
        txtNumObjects.setFont(ClientConstants.FONT_SYSTEM_BOLD);

        l = new Label(overviewDataComposite, SWT.NONE);
        l.setAlignment(SWT.RIGHT);
        l.setText("References:");
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        txtNumRefs = new Label(overviewDataComposite, SWT.NONE);
        txtNumRefs.setFont(ClientConstants.FONT_SYSTEM_BOLD);

        // Blank label spanning both columns, used as a spacer row between groups.
        GridData gd = new GridData();
        gd.horizontalSpan = 2;
        l = new Label(overviewDataComposite, SWT.NONE);
        l.setLayoutData(gd);

        l = new Label(overviewDataComposite, SWT.NONE);
        l.setAlignment(SWT.RIGHT);
        l.setText("Maximum Memory:");
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        txtMaxMemory = new Label(overviewDataComposite, SWT.NONE);
        txtMaxMemory.setFont(ClientConstants.FONT_SYSTEM_BOLD);

        l = new Label(overviewDataComposite, SWT.NONE);
        l.setAlignment(SWT.RIGHT);
        l.setText("Committed Memory:");
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        txtTotalMemory = new Label(overviewDataComposite, SWT.NONE);
        txtTotalMemory.setFont(ClientConstants.FONT_SYSTEM_BOLD);

        l = new Label(overviewDataComposite, SWT.NONE);
        l.setAlignment(SWT.RIGHT);
        l.setText("Free Memory:");
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        txtFreeMemory = new Label(overviewDataComposite, SWT.NONE);
        txtFreeMemory.setFont(ClientConstants.FONT_SYSTEM_BOLD);

        l = new Label(overviewDataComposite, SWT.NONE);
        l.setLayoutData(gd);

        // Heading spans both columns; each loop pass then adds a name label and a size label,
        // which fill one grid row.
        l = new Label(overviewDataComposite, SWT.NONE);
        l.setLayoutData(gd);
        l.setText("Top 5 classes by shallow size");
        l.setFont(ClientConstants.FONT_SYSTEM_BOLD);
        for (int t = 0; t < 5; t++) {
            txtTopClassNames[t] = new Label(overviewDataComposite, SWT.NONE);
            txtTopClassNames[t].setText("");
            txtTopClassNames[t].setFont(ClientConstants.FONT_SYSTEM_BOLD);
            txtTopClassSizes[t] = new Label(overviewDataComposite, SWT.NONE);
            txtTopClassSizes[t].setText("");
            txtTopClassSizes[t].setFont(ClientConstants.FONT_SYSTEM_BOLD);
        }

        // This table configuration drives the tree columns, the sorter, the summary tooltip and
        // the state-restore listener below.
        MemoryDumpContentTableConfig contentTableConfig = ((MemoryDumpDataModelConfig) getDataProvider().getDataModelConfig()).getContentTableConfig();

        // Content Page
        Composite contentComposite = UiUtils.createComposite(detailTabFolder, SWT.NONE, 1, false, 0, 0, 0, 0, GridData.FILL_BOTH);
        // The filter coolbar sits above a horizontal sash that holds the content tree.
        Composite contentMenuComposite = UiUtils.createComposite(contentComposite, SWT.NONE, 1, 0, 0, 0, 0, GridData.FILL_HORIZONTAL);
        createCoolbar(contentMenuComposite);
        contentSashForm = new SashForm(contentComposite, SWT.HORIZONTAL | SWT.SMOOTH);
        layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        contentSashForm.setLayout(layout);
        contentSashForm.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Assigns contentTree, so it must come before the label provider, table creation and
        // listener calls that follow.
        initContentTree(contentSashForm, SWT.FULL_SELECTION | SWT.MULTI);
        contentTree.setLabelProvider(normalContentLabelProvider);
        contentTree.createTreeTable(contentTableConfig);
        contentTree.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        contentTableConfig.addStatefulObjectChangeListener(tableConfigChangeListener);
        contentTree.addTreeNodeStateListener(loadObjectsOfClassListener);
        // Double-clicking exactly one expandable node expands it and requests its objects
        // directly, without waiting for the expansion listener.
        contentTree.addDoubleClickListener(new IDoubleClickListener() {

            public void doubleClick(DoubleClickEvent event) {
                List<TreeNodeInterface> contentSelection = getContentSelection();
                if (contentSelection.size() == 1) {
                    TreeNodeInterface selectedContentNode = contentSelection.get(0);
                    if (selectedContentNode.isExpandable()) {
                        contentTree.setExpandedState(selectedContentNode, true, false);
                        requestObjectsOfClass(selectedContentNode);
                    }
                }
            }

        });

        Composite agentInfoComposite = UiUtils.createComposite(detailTabFolder, SWT.NONE, 1, false, 0, 0, 0, 0, GridData.FILL_BOTH);

        // The sorter is tied to the same table configuration as the tree's columns.
        contentTreeSorter = getContentSorter(contentTableConfig);
        contentTree.enableSorting(contentTreeSorter);

        SummaryTooltip.setTooltip(contentTree, contentTableConfig, new MemoryDumpSummaryDetailsProvider());

        // Links the tree's control to the provider's content data filter for filtering.
        registerFilterableControl(contentTree.getControl(), getDataProvider().getMemoryDumpContentDataFilter());

        // Composites are attached to their tabs only after being filled; the agent properties
        // table is stored in the inherited agentPropertiesTable field.
        overviewTab.setControl(overviewComposite);
        contentTab.setControl(contentComposite);
        agentPropertiesTable = (Table) createAgentPropertiesTable(agentInfoComposite);
        agentInfoTab.setControl(agentInfoComposite);

        // Final initialisation: set the title, sort the model, give the tree its root node, then
        // blank the overview labels and chart.
        updateControls();
        contentTreeSorter.sort();
        contentTree.setInput(getClassesObjectsRootNode());

        resetOverviewData();
        resetHeapUsageChart();
    }

    /**
     * After the superclass handling: an empty selection clears overview, agent properties, chart
     * and content. Having no dump infos clears only overview and chart. With one info the overview
     * and agent properties are filled; with several, the combined overview is built only while the
     * Overview tab is active. Content is loaded only for a finished first dump while the Content
     * tab is active and nothing is shown yet.
     */
    @Override
    protected void onDumpsTreeSelect(final SelectionChangedEvent evt) {
        super.onDumpsTreeSelect(evt);
        List<Object> selection = getDumpsSelection();
        if (selection.isEmpty()) {
            resetOverviewData();
            resetAgentProperties();
            resetHeapUsageChart();
            resetContent();
            return;
        }

        List<DumpSessionInfo> dumpMainInfos = getDumpMainInfos(selection);
        if (dumpMainInfos == null || dumpMainInfos.size() < 1) {
            resetOverviewData();
            resetHeapUsageChart();
            return;
        }
        if (dumpMainInfos.size() == 1) {
            MemoryDumpSessionInfo dumpInfo = (MemoryDumpSessionInfo) dumpMainInfos.get(0);
            updateOverviewData(dumpInfo);
            updateAgentProperties(dumpInfo);
        }
        // With several dumps selected and another tab active, the combined overview is not built
        // here; the tab listener builds it when Overview is chosen.
        if (dumpMainInfos.size() > 1 && detailTabFolder.getSelection() == overviewTab) {
            updateMuliOverviewData(dumpMainInfos);
        }
        updateControls();
        // Show the content if the content tab is active and the selected dump is complete
        MemoryDumpSessionInfo dumpInfo = (MemoryDumpSessionInfo) dumpMainInfos.get(0);
        // Only a dump in the finished state can cause content to load or clear here.
        if (dumpInfo.getState() == SessionMetaDataInterface.State.finished) {
            if (detailTabFolder.getSelection() == contentTab) {
                List<Object> dumpsSelection = getDumpsSelection();
                if (dumpsSelection != null && !dumpsSelection.isEmpty()) {
                    MemoryDumpSessionInfo memDump = (MemoryDumpSessionInfo) dumpsSelection.get(0);
                    if (!memDump.isRawStatus()) {
                        // Content that is already shown is not replaced on selection change;
                        // switching to another dump goes through the tab listener and
                        // updateContent.
                        if (getCurrentDumpInfo() == null) {
                            // when switched to content tab in state with no dump selection
                            showContentAction.run();
                        }
                    } else {
                        resetContent();
                    }
                }
            }
        }
    }

    /**
     * Starts a new series list and keeps the single record of each series, so the meter chart can
     * be updated by setting Y values alone.
     */
    private void createMemoryChartSeries() {
        memoryChartSeriesList = new ArrayList<GenericSeries>();

        memoryChartTotalRecord = createMemorySeries(MemoryDumpDataModelConfig.COLOR_OVERVIEW_REFERENCES, "Committed Memory");
        memoryChartUsedRecord = createMemorySeries(MemoryDumpDataModelConfig.COLOR_OVERVIEW_OBJECTS, "Used Memory");
    }

    /**
     * Builds one MB-unit series with a single placeholder record at X=1, Y=0, adds it to
     * memoryChartSeriesList and returns the record for later updates. X=1 lies inside the custom
     * timeframe 1 to 2 used by the meter chart.
     */
    private GenericRecord createMemorySeries(RgbColor color, String title) {
        GenericSeries genericSeries = new GenericSeries();
        genericSeries.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MB);
        genericSeries.setColor(color);
        genericSeries.setTitle(title);

        GenericRecord genericRecord = new GenericRecord();
        genericRecord.setX(1);
        genericRecord.setY(0);

        ArrayList<GenericRecord> records = new ArrayList<GenericRecord>();
        records.add(genericRecord);
        genericSeries.setRecords(records);

        memoryChartSeriesList.add(genericSeries);
        return genericRecord;
    }

    /**
     * Unregisters the table configuration listener added in createExtendedContent, then lets the
     * superclass dispose.
     */
    @Override
    public void dispose() {
        ((MemoryDumpDataModelConfig) getDataProvider().getDataModelConfig()).getContentTableConfig().removeStatefulObjectChangeListener(tableConfigChangeListener);
        super.dispose();
    }

    /**
     * The data provider clears the loaded content; the tree picks up the change through the
     * provider's own events.
     */
    private void resetContent() {
        getDataProvider().clearMemoryDumpContent();
    }

    /**
     * Acts only when exactly one dump info is selected, and reloads through showContentAction only
     * if its ID differs from the shown dump's ID. Callers use it only once a dump is shown, since
     * getCurrentDumpInfo() is dereferenced without a null check.
     */
    private void updateContent() {
        List<Object> selectedDumps = getDumpsSelection();

        if (selectedDumps.isEmpty()) {
            return;
        }

        List<DumpSessionInfo> selectedDumpMainInfos = getDumpMainInfos(selectedDumps);
        if (selectedDumpMainInfos != null && selectedDumpMainInfos.size() == 1) {
            String selectedID = selectedDumpMainInfos.get(0).getDumpId();
            String showingID = getCurrentDumpInfo().getDumpId();
            if (!selectedID.equals(showingID)) {
                showContentAction.run();
            }
            return;
        }
    }

    /**
     * Replaces the chart's dataset with one that has no series and the default timeframe, then
     * redraws, leaving an empty chart.
     */
    private void resetHeapUsageChart() {
        GenericChartDataset dataset = new GenericChartDataset(new ArrayList<GenericSeries>(0), memoryChartConfiguration, Timeframes.getDefaultChartTimeframe(), 0);
        heapUsageChart.setDataset(dataset);
        heapUsageChart.rechart();
    }

    /**
     * Skipped once the viewer is disposed; otherwise blanks every overview value label and all
     * five top-class slots.
     */
    private void resetOverviewData() {
        if (!isDisposed()) {
            txtVMVendor.setText("");
            txtVMVersion.setText("");
            txtHost.setText("");
            txtSizeOnDisk.setText("");
            txtMaxMemory.setText("");
            txtTotalMemory.setText("");
            txtFreeMemory.setText("");
            txtNumClasses.setText("");
            txtNumObjects.setText("");
            txtNumRefs.setText("");
            for (int t = 0; t < 5; t++) {
                txtTopClassNames[t].setText("");
                txtTopClassSizes[t].setText("");
            }
        }
    }

    /**
     * A null dump clears labels and chart. Otherwise it fills the VM, host, size and record counts
     * (counts formatted with the default locale's grouping), then up to five top classes. A slot
     * whose name is null or whose size is zero or less is blanked. With arrays of length 3, slots
     * 3 and 4 keep their previous text. The heap chart also fills the memory labels, and the
     * relayout fits the new text widths.
     */
    private void updateOverviewData(MemoryDumpSessionInfo dumpInfo) {
        if (isDisposed() || overviewComposite.isDisposed()) {
            return;
        }

        if (dumpInfo == null) {
            resetOverviewData();
            resetHeapUsageChart();
            overviewComposite.layout(true, true);
            return;
        }

        BytesFormatter bf = new BytesFormatter();

        txtVMVendor.setText(dumpInfo.getVmVendor());
        txtVMVersion.setText(dumpInfo.getVmVersionString());
        txtHost.setText(dumpInfo.getAgentInfo().getHost());
        // May be null; the top-class lookup and the heap chart both handle that case.
        MemoryDumpMainOverviewInfo overviewInfo = dumpInfo.getOverviewInfo();
        txtSizeOnDisk.setText(bf.format(dumpInfo.getSize()));
        txtNumClasses.setText(NumberFormat.getInstance().format(dumpInfo.getStatisticsInfo().classRecordCount));
        txtNumObjects.setText(NumberFormat.getInstance().format(dumpInfo.getStatisticsInfo().objectRecordCount));
        txtNumRefs.setText(NumberFormat.getInstance().format(dumpInfo.getStatisticsInfo().referenceRecordCount));

        // Build top classes names and sizes
        String[] classNames = overviewInfo != null ? overviewInfo.getTopClassesByShallowSize() : null;
        long[] topClassSizes = overviewInfo != null ? overviewInfo.getTopClassSizes() : null;
        if (classNames != null && topClassSizes != null) {
            for (int t = 0; t < 5 && t < classNames.length && t < topClassSizes.length; t++) {
                if (classNames[t] == null || topClassSizes[t] <= 0L) {
                    txtTopClassNames[t].setText("");  // clear
                    txtTopClassSizes[t].setText("");  // clear
                } else {
                    // Long names are cut to their last 40 characters behind an ellipsis; see
                    // limitClassNameLength.
                    txtTopClassNames[t].setText(limitClassNameLength(classNames[t], 40));
                    txtTopClassSizes[t].setText(bf.format(topClassSizes[t]));
                }
            }
        }

        updateHeapUsageChart(dumpInfo);
        overviewComposite.layout(true, true);
    }

    /**
     * Keeps the tail of the name, where the simple class name sits. With numChars 40, a
     * 50-character name becomes "..." plus its last 40 characters, 43 characters in total; a name
     * of 40 or fewer characters is returned unchanged.
     */
    private String limitClassNameLength(String name, int numChars) {
        if (name.length() <= numChars) {
            return name;
        } else {
            return "..." + name.substring(name.length() - numChars);
        }
    }

    /**
     * Combines several dumps: sizes on disk are summed, and host, VM vendor and VM version are
     * shown only if all memory dumps agree, otherwise "-". Per-dump values (memory, counts, top
     * classes) are shown as "-" or blank. Entries that are not memory dumps are skipped.
     */
    private void updateMuliOverviewData(List<DumpSessionInfo> dumpInfos) {
        if (dumpInfos == null) {
            resetOverviewData();
            resetHeapUsageChart();
            overviewComposite.layout(true, true);
            return;
        }

        long sizeDisk = 0;

        boolean multipleHosts = false;
        boolean multipleVMs = false;
        boolean multipleVmVersions = false;
        String lastHost = null;
        String lastVM = null;
        String lastVMVersion = null;

        for (DumpSessionInfo cur : dumpInfos) {
            if (!(cur instanceof MemoryDumpSessionInfo)) {
                continue;
            }

            MemoryDumpSessionInfo mCur = (MemoryDumpSessionInfo) cur;
            sizeDisk += mCur.getSize();

            // The first memory dump seeds each last value; later dumps are compared only until the
            // first mismatch sets the flag, which then stays set.
            if (lastHost == null) {
                lastHost = mCur.getAgentInfo().getHost();
            } else if (!multipleHosts) {
                if (!mCur.getAgentInfo().getHost().equals(lastHost)) {
                    multipleHosts = true;
                }
            }

            if (lastVM == null) {
                lastVM = mCur.getVmVendor();
            } else if (!multipleVMs) {
                if (!mCur.getVmVendor().equals(lastVM)) {
                    multipleVMs = true;
                }
            }

            if (lastVMVersion == null) {
                lastVMVersion = mCur.getVmVersionString();
            } else if (!multipleVmVersions) {
                if (!mCur.getVmVersionString().equals(lastVMVersion)) {
                    multipleVmVersions = true;
                }
            }
        }

        BytesFormatter bf = new BytesFormatter();

        if (!multipleVMs) {
            txtVMVendor.setText(lastVM);
        } else {
            txtVMVendor.setText("-");
        }

        if (!multipleHosts) {
            txtHost.setText(lastHost);
        } else {
            txtHost.setText("-");
        }

        if (!multipleVmVersions) {
            txtVMVersion.setText(lastVMVersion);
        } else {
            txtVMVersion.setText("-");
        }

        // Per-dump figures have no single combined value, so they are shown as "-".
        txtMaxMemory.setText("-");
        txtTotalMemory.setText("-");
        txtFreeMemory.setText("-");
        txtNumClasses.setText("-");
        txtNumObjects.setText("-");
        txtNumRefs.setText("-");
        for (int t = 0; t < 5 && t < txtTopClassNames.length && t < txtTopClassSizes.length; t++) {
            txtTopClassNames[t].setText(""); // clear
            txtTopClassSizes[t].setText(""); // clear
        }
        // Example: dumps of 120 MB and 80 MB on disk show the formatted total of 200 MB.
        txtSizeOnDisk.setText(bf.format(sizeDisk));

        // Draws the time-series chart; note that it sorts the passed list in place.
        updateHeapUsageChart(dumpInfos);
        overviewComposite.layout(true, true);
    }

    /**
     * Meter chart for one dump. It draws only when max, committed and free heap sizes before the
     * dump are all above zero; otherwise the memory labels show "-" and the chart is cleared. The
     * Y range runs from 0 to max in MB, and the two shared records get committed and used memory.
     */
    private void updateHeapUsageChart(MemoryDumpSessionInfo dumpInfo) {
        BytesFormatter bf = new BytesFormatter();
        MemoryDumpMainOverviewInfo overviewInfo = dumpInfo.getOverviewInfo();
        memoryChartConfiguration.setChartType(ChartTypes.METER_CHART);

        if (overviewInfo != null) {
            long max = overviewInfo.getHeapMaxSizeBeforeDump();
            long total = overviewInfo.getHeapTotalSizeBeforeDump();
            long free = overviewInfo.getHeapFreeSizeBeforeDump();

            if (max > 0 && total > 0 && free > 0) {
                // update overview data
                txtMaxMemory.setText(bf.format(max));
                txtTotalMemory.setText(bf.format(total));
                txtFreeMemory.setText(bf.format(free));

                // Bytes to MB as a double, e.g. 1,073,741,824 bytes gives an upper bound of
                // 1024.0.
                double maxMB = (max / 1024.0) / 1024.0;
                memoryChartConfiguration.getYBounds().setUpperBound(maxMB);
                memoryChartConfiguration.getYBounds().setLowerBound(0);
                memoryChartConfiguration.getYBounds().setEnabled(true);
                memoryChartConfiguration.setShowXAxis(true);
                memoryChartConfiguration.setShowYAxis(false);

                // Free space counts the committed-but-free part plus the part not yet committed.
                // Example: max 1024 MB, committed 512 MB, free 128 MB gives 128 + 512 = 640 MB
                // free and 1024 - 640 = 384 MB used, which equals committed minus free.
                long totalFreeMemory = free + (max - total);
                long used = max - totalFreeMemory;

                memoryChartTotalRecord.setY(total / 1024.0 / 1024.0);
                memoryChartUsedRecord.setY(used / 1024.0 / 1024.0);

                // The timeframe 1 to 2 contains the records' X value of 1; the trailing 1 is
                // passed to the dataset, unlike the 0 used elsewhere.
                LocationIndependentTimeframe tf = Timeframes.createCustom(1, 2);
                GenericChartDataset dataset = new GenericChartDataset(memoryChartSeriesList, memoryChartConfiguration, tf, 1);
                heapUsageChart.setDataset(dataset);
                // The redraw is deferred by 250 ms through the client shell's display timer, which
                // runs it on the UI thread; the dataset has already been set at this point.
                ClientUtils.getClientShell().getDisplay().timerExec(250, new Runnable() {
                    @Override
                    public void run() {
                        heapUsageChart.rechart();
                    }
                });
                return;
            }
        }

        txtMaxMemory.setText("-");
        txtTotalMemory.setText("-");
        txtFreeMemory.setText("-");
        resetHeapUsageChart();
    }

    /**
     * Line chart of max, committed and used heap over time for several dumps. It sorts the
     * caller's list by begin timestamp, builds one record per memory dump in each series with X at
     * that timestamp, and pads the timeframe on both sides. Each memory dump here needs non-null
     * overview info, since it is dereferenced directly.
     */
    private void updateHeapUsageChart(List<DumpSessionInfo> dumpInfos) {
        List<GenericRecord> maxRecords = new ArrayList<GenericRecord>();
        List<GenericRecord> comittedRecords = new ArrayList<GenericRecord>();
        List<GenericRecord> usedRecords = new ArrayList<GenericRecord>();

        // -1 marks "not yet seen"; if no memory dump is in the list, both stay -1 and the
        // timeframe becomes -1 to -1.
        long oldestDump = -1;
        long newestDump = -1;
        // Tracks the largest byte value across all three series; it is converted to MB and scaled
        // by 1.2 after the loop.
        long upperBound = 0; // finally the real upperbound = upperBound*1.2

        // order the dumps by their begin timestamp
        Collections.sort(dumpInfos, new Comparator<DumpSessionInfo>() {
            @Override
            public int compare(DumpSessionInfo o1, DumpSessionInfo o2) {
                return CompareUtils.compareLong(o1.getBeginTimestamp(), o2.getBeginTimestamp());
            }
        });

        for (DumpSessionInfo i : dumpInfos) {
            if (!(i instanceof MemoryDumpSessionInfo)) {
                continue;
            }
            MemoryDumpSessionInfo cur = (MemoryDumpSessionInfo) i;

            if (oldestDump == -1 || cur.getBeginTimestamp() < oldestDump) {
                oldestDump = cur.getBeginTimestamp();
            }
            if (newestDump == -1 || cur.getBeginTimestamp() > newestDump) {
                newestDump = cur.getBeginTimestamp();
            }

            // max record
            GenericRecord maxRecord = new GenericRecord();

            MemoryDumpMainOverviewInfo overviewInfo = cur.getOverviewInfo();

            maxRecord.setX(cur.getBeginTimestamp());
            // Integer division truncates to whole MB: 1,610,612,735 bytes divided by 1,048,576
            // gives 1535, not 1535.99.
            maxRecord.setY(overviewInfo.getHeapMaxSizeBeforeDump() / (1024 * 1024));
            if (overviewInfo.getHeapMaxSizeBeforeDump() > upperBound) {
                upperBound = overviewInfo.getHeapMaxSizeBeforeDump();
            }

            maxRecords.add(maxRecord);

            // committed record
            GenericRecord comittedRecord = new GenericRecord();
            comittedRecord.setX(cur.getBeginTimestamp());
            comittedRecord.setY(overviewInfo.getHeapTotalSizeBeforeDump() / (1024 * 1024));
            if (overviewInfo.getHeapTotalSizeBeforeDump() > upperBound) {
                upperBound = overviewInfo.getHeapTotalSizeBeforeDump();
            }
            comittedRecords.add(comittedRecord);

            // used record
            GenericRecord usedRecord = new GenericRecord();
            usedRecord.setX(cur.getBeginTimestamp());
            // Here used is committed minus free, the same result as the single-dump formula
            // reduces to.
            long used = overviewInfo.getHeapTotalSizeBeforeDump() - overviewInfo.getHeapFreeSizeBeforeDump();
            if (used > upperBound) {
                upperBound = used;
            }
            usedRecord.setY(used / (1024 * 1024));
            usedRecords.add(usedRecord);
        }

        // Five percent of the covered time span on each side: dumps 2,000,000 ms apart give an
        // inset of 100,000 ms, so the first and last points sit off the chart edges.
        long inset = (newestDump - oldestDump) / 20;

        GenericSeries seriesMax = new GenericSeries();
        seriesMax.setColor(MemoryDumpDataModelConfig.COLOR_OVERVIEW_CLASSES);
        seriesMax.setTitle("Maximum Memory");
        seriesMax.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MB);

        GenericSeries seriesCommitted = new GenericSeries();
        seriesCommitted.setColor(MemoryDumpDataModelConfig.COLOR_OVERVIEW_REFERENCES);
        seriesCommitted.setTitle("Committed Memory");
        seriesCommitted.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MB);

        GenericSeries seriesUsed = new GenericSeries();
        seriesUsed.setColor(MemoryDumpDataModelConfig.COLOR_OVERVIEW_OBJECTS);
        seriesUsed.setTitle("Used Memory");
        seriesUsed.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MB);

        seriesMax.setRecords(maxRecords);
        seriesCommitted.setRecords(comittedRecords);
        seriesUsed.setRecords(usedRecords);

        List<GenericSeries> series = new ArrayList<GenericSeries>();
        series.add(seriesMax);
        series.add(seriesCommitted);
        series.add(seriesUsed);

        CustomTimeframe tf = new CustomTimeframe(oldestDump - inset, newestDump + inset);
        memoryChartConfiguration.setChartType(ChartTypes.LINE_CHART);
        // Example: a largest value of 2,147,483,648 bytes becomes 2048 MB, so the Y axis tops out
        // at 2457.6 MB; the -10 lower bound leaves room below zero.
        upperBound /= 1024 * 1024;
        memoryChartConfiguration.getYBounds().setUpperBound(upperBound * 1.2);
        memoryChartConfiguration.getYBounds().setLowerBound(-10);
        memoryChartConfiguration.setShowXAxis(true);
        memoryChartConfiguration.setShowYAxis(true);

        // Draws all three series in one chart rather than one chart per series.
        memoryChartConfiguration.setSplitCharts(false);

        GenericChartDataset dataset = new GenericChartDataset(series, memoryChartConfiguration, tf, 0);
        heapUsageChart.setDataset(dataset);
        // Fresh layout data plus relayouts up to the shell let the chart take the space after its
        // type and axes changed.
        heapUsageChart.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        heapUsageChart.rechart();

        memoryChartComposite.layout(true, true);
        overviewComposite.layout(true, true);
        overviewComposite.getShell().layout(true);
    }

    /**
     * Five check buttons mirror the content filter's flags. The dynamic-size button starts
     * disabled, and checking "all classes" disables the collections and maps buttons. Any toggle
     * writes all five states into the filter and tells the data provider the filter changed.
     */
    private void createCoolbar(Composite parent) {
        final MemoryDumpContentFilter contentFilter = getMemoryDumpContentFilter();

        CoolBar coolBar = new CoolBar(parent, SWT.HORIZONTAL);
        GridData coolBarLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        coolBar.setLayoutData(coolBarLayoutData);

        ToolBar contentFilterToolBar = new ToolBar(coolBar, SWT.FLAT);

        final ToolItem allClassesButton = new ToolItem(contentFilterToolBar, SWT.CHECK);
        allClassesButton.setToolTipText("Show all classes");
        allClassesButton.setImage(ImageManager.instance().getImage("class_obj.gif"));
        // Initial states come from the provider's current filter, so the buttons match it when the
        // tab is built.
        allClassesButton.setSelection(contentFilter.isShowAllClasses());

        final ToolItem collectionsButton = new ToolItem(contentFilterToolBar, SWT.CHECK);
        collectionsButton.setToolTipText("Show collections");
        collectionsButton.setImage(ImageManager.instance().getImage("collections.gif"));
        collectionsButton.setSelection(contentFilter.isShowCollections());

        final ToolItem mapsButton = new ToolItem(contentFilterToolBar, SWT.CHECK);
        mapsButton.setToolTipText("Show maps");
        mapsButton.setImage(ImageManager.instance().getImage("maps.gif"));
        mapsButton.setSelection(contentFilter.isShowMaps());

        final ToolItem unusedClassesButton = new ToolItem(contentFilterToolBar, SWT.CHECK);
        unusedClassesButton.setImage(ImageManager.instance().getImage("empty_c.gif"));
        unusedClassesButton.setToolTipText("Show classes with no instances or no difference");
        unusedClassesButton.setSelection(contentFilter.isShowUnusedClasses());

        showOnlyDynSizeCalculatedObjectsButton = new ToolItem(contentFilterToolBar, SWT.CHECK);
        showOnlyDynSizeCalculatedObjectsButton.setImage(ImageManager.instance().getImage("instance.gif"));
        showOnlyDynSizeCalculatedObjectsButton.setToolTipText("Only show objects for which dynamic size has been calculated");
        showOnlyDynSizeCalculatedObjectsButton.setSelection(contentFilter.isShowOnlyDnySizeCalculatedObjects());

        CoolItem contentFilterItem = new CoolItem(coolBar, SWT.NONE);
        contentFilterItem.setControl(contentFilterToolBar);

        // Starts disabled; refreshDetailControls enables it once a TotalWithReferences dump is
        // current.
        showOnlyDynSizeCalculatedObjectsButton.setEnabled(false);

        boolean allClasses = allClassesButton.getSelection();
        collectionsButton.setEnabled(!allClasses);
        mapsButton.setEnabled(!allClasses);

        SelectionListener selectionListener = new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            // Every change copies every button's state, so the filter never holds a mix of old and
            // new flags; the filter is looked up again rather than using the captured one.
            public void widgetSelected(SelectionEvent e) {
                if (e.getSource() == allClassesButton) {
                    boolean allClasses = allClassesButton.getSelection();
                    collectionsButton.setEnabled(!allClasses);
                    mapsButton.setEnabled(!allClasses);
                }

                MemoryDumpContentFilter memoryDumpContentFilter = getMemoryDumpContentFilter();
                memoryDumpContentFilter.setShowAllClasses(allClassesButton.getSelection());
                memoryDumpContentFilter.setShowCollections(collectionsButton.getSelection());
                memoryDumpContentFilter.setShowMaps(mapsButton.getSelection());
                memoryDumpContentFilter.setShowUnusedClasses(unusedClassesButton.getSelection());
                memoryDumpContentFilter.setShowOnlyDynSizeCalculatedObjects(showOnlyDynSizeCalculatedObjectsButton.getSelection());
                getDataProvider().memoryDumpContentFilterChanged();
            }

        };
        allClassesButton.addSelectionListener(selectionListener);
        collectionsButton.addSelectionListener(selectionListener);
        mapsButton.addSelectionListener(selectionListener);
        unusedClassesButton.addSelectionListener(selectionListener);
        showOnlyDynSizeCalculatedObjectsButton.addSelectionListener(selectionListener);

        // The preferred size fits the whole toolbar, while the minimum width is just the first
        // button's, so the cool item can shrink down to one button.
        Point size = contentFilterToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        Point coolSize = contentFilterItem.computeSize(size.x, size.y);

        size.x = contentFilterToolBar.getItem(0).getWidth();

        contentFilterItem.setMinimumSize(size);
        contentFilterItem.setPreferredSize(coolSize);
        contentFilterItem.setSize(coolSize);
    }

    /**
     * Sets the title label's text and tooltip, then relayouts its parent so the new text width is
     * applied; a disposed label is skipped.
     */
    private void updateControls() {
        String title = getDumpTitle();
        if (!dumpTitleLabel.isDisposed()) {
            dumpTitleLabel.setText(title);
            dumpTitleLabel.setToolTipText(title);
            dumpTitleLabel.getParent().layout(true);
        }
    }

    /**
     * On the Content tab the title follows the dump whose content is shown; on other tabs it
     * follows the single selected dumps-tree node if that node holds a DumpSessionInfo. A
     * MultiDumpMainInfo gives "Multiple Dumps", otherwise the agent instance name and the
     * provider's title. With nothing suitable selected the result is "Showing dump: <Please select
     * dumps>".
     */
    private String getDumpTitle() {
        DumpSessionInfo currentDumpInfo = null;
        if (detailTabFolder.getSelection() != contentTab) {
            Collection<TreeNodeInterface> selectedNodes = dumpsTree.getSelectedNodes();

            if (selectedNodes != null && selectedNodes.size() == 1) {
                TreeNodeInterface selected = selectedNodes.iterator().next();
                if (selected.getData() instanceof DumpSessionInfo) {
                    currentDumpInfo = (DumpSessionInfo) selected.getData();
                }
            }
        } else {
            currentDumpInfo = getCurrentDumpInfo();
        }

        String dumpTitle = "<Please select dumps>";
        if (currentDumpInfo != null) {
            if (currentDumpInfo instanceof MultiDumpMainInfo) {
                dumpTitle = "Multiple Dumps";
            } else {
                dumpTitle = currentDumpInfo.getAgentInfo().getInstanceName() + " - " + getDataProvider().getDumpTitle(currentDumpInfo);
            }
        }

        return "Showing dump: " + dumpTitle;
    }

    /**
     * Restores the normal label provider and brings the Content tab to the front when a dump's
     * content is requested.
     */
    @Override
    protected void dumpContentRequested(DumpSessionInfo dumpMainInfoForContent) {
        contentTree.setLabelProvider(normalContentLabelProvider);
        detailTabFolder.setSelection(contentTab);
    }

    private void initContentTree(Composite parent, int style) {
        contentTree = new VirtualTreeComponent<DumpRecordInfo>(parent, style);
    }

    /**
     * Gives the schedule-dump action its memory icon and fetches the shared copy action used by
     * addContentCopyAction.
     */
    @Override
    protected void initContextActions() {
        super.initContextActions();

        scheduleDumpNowAction.setImage("memnew.gif");

        contentCopyAction = PortletsActivator.getActionService().getCopyAction();
    }

    @Override
    protected void enableActions(List<Object> selection) {
        super.enableActions(selection);
    }

    /**
     * Adds a separator and the copy action to a context menu, enabled only while the content tree
     * has a selection.
     */
    protected void addContentCopyAction(MenuManager menu) {
        menu.add(new Separator());
        contentCopyAction.setEnabled(!contentTree.getSelection().isEmpty());
        menu.add(contentCopyAction);
    }

    protected void refreshDetailControls() {
        refreshDetailControls(true);
    }

    /**
     * Optionally re-sorts, then refreshes the tree. The dynamic-size button is enabled only for
     * TotalWithReferences dumps; when no dump is current it keeps its state. The overview is then
     * redrawn, and a null current dump clears it.
     */
    protected void refreshDetailControls(boolean sortDataModel) {
        if (sortDataModel) {
            contentTreeSorter.sort();
        }

        contentTree.refresh();

        MemoryDumpSessionInfo mainInfo = (MemoryDumpSessionInfo) getDataProvider().getCurrentDumpMainInfo();
        if (mainInfo != null) {
            boolean isExtended = mainInfo.getMemoryDumpType() == MemoryDumpType.TotalWithReferences;
            showOnlyDynSizeCalculatedObjectsButton.setEnabled(isExtended);
        }
        updateOverviewData(mainInfo);
    }

    /**
     * Acts only on class nodes whose data is a DumpClassInfo while the current dump is a memory
     * dump. Up to 10,000 instances loads everything (no limit, -1). Above that a warning dialog
     * opens: selective dumps of plain classes offer no limiting option, selective collections/maps
     * offer "only show top", and other dump types offer "only show first". Cancel collapses the
     * node and stops; otherwise the dialog's limit choice is used.
     */
    private void requestObjectsOfClass(Object node) {
        if (node instanceof DumpClassObjectTreeNode) {
            DumpClassObjectTreeNode classTreeNode = (DumpClassObjectTreeNode) node;

            boolean limitNumberOfObjects = false;
            int numberOfObjectsLimit = -1;

            // Check limit, if too many objects values shall be delivered
            DumpSessionInfo mainInfo = getDataProvider().getCurrentDumpMainInfo();
            if (!(mainInfo instanceof MemoryDumpSessionInfo)) {
                return;
            }
            MemoryDumpSessionInfo memDumpMainInfo = (MemoryDumpSessionInfo) mainInfo;

            boolean isSelective = memDumpMainInfo.getMemoryDumpType() == MemoryDumpType.Selective;

            Object data = classTreeNode.getData();
            if (!(data instanceof DumpClassInfo)) {
                return;
            }
            DumpClassInfo classInfo = ((DumpClassInfo) classTreeNode.getData());
            int instanceCount = classInfo.getInstanceCount();
            if (instanceCount > WARN_OBJECT_REQUEST_LIMIT) {
                WarnOnRequestingObjectsDialog dlg = null;

                String msg = "Requesting " + NumberFormat.getInstance().format(instanceCount) + " " +
                        "entries can require a lot of time." + " " +
                        "Do you really want to proceed?";
                if (isSelective && !classInfo.isCollectionType() && !classInfo.isMapType()) {
                    dlg = new WarnOnRequestingObjectsDialog(parentComposite.getShell(), msg, WARN_OBJECT_REQUEST_LIMIT, false, false, null, null);
                } else if (isSelective) {
                    dlg = new WarnOnRequestingObjectsDialog(parentComposite.getShell(), msg, WARN_OBJECT_REQUEST_LIMIT, true, true, "only show top",
                            "collections/maps");
                } else {
                    dlg = new WarnOnRequestingObjectsDialog(parentComposite.getShell(), msg, WARN_OBJECT_REQUEST_LIMIT, true, true, "only show first", "objects");
                }

                int result = dlg.open();
                if (result == Window.CANCEL) {
                    classTreeNode.setExpanded(false);
                    contentTree.refresh();
                    return;
                }

                limitNumberOfObjects = dlg.isLimitingNumberOfObjectsEnabled();
                numberOfObjectsLimit = dlg.getNumberOfObjectsLimit();
            }

            // The dynamic-size toggle is sent with the request, so only those objects are returned
            // when it is checked.
            getDataProvider().requestObjectsOfClass(classTreeNode, limitNumberOfObjects, numberOfObjectsLimit, showOnlyDynSizeCalculatedObjectsButton.getSelection());
        }
    }

    /**
     * Copies the selected nodes into a new list, so callers can change it without touching the
     * tree's collection.
     */
    protected List<TreeNodeInterface> getContentSelection() {
        return new ArrayList<TreeNodeInterface>(contentTree.getSelectedNodes());
    }

    protected List<DumpClassObjectTreeNode> getContentClassSelection() {
        return getDataProvider().getDumpClassTreeNodes(getContentSelection());
    }

    /**
     * Both page names are handled by createCustomizeControls; any other name goes to the
     * superclass.
     */
    @Override
    public String[] getCustomizePageNames() {
        return new String[] { "Options", "Columns" };
    }

    /**
     * "Options" builds a group filled by extendOptionsCustomizationControl, which subclasses can
     * extend. "Columns" edits the schedules table and then the content table configuration in one
     * component.
     */
    @Override
    public Composite createCustomizeControls(String pageName, Composite parent, final PC configuration, ContextHelpAreaComponent contextHelp) {
        if (pageName.equals("Options")) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout());
            composite.setLayoutData(new GridData(GridData.FILL_BOTH));

            Group optionsGroup = new Group(composite, SWT.SHADOW_ETCHED_IN);
            optionsGroup.setText("Options");
            optionsGroup.setLayout(new GridLayout());
            optionsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

            extendOptionsCustomizationControl(optionsGroup, configuration);

            return composite;
        } else if (pageName.equals("Columns")) {
            List<TableConfiguration<?>> configs = new LinkedList<TableConfiguration<?>>();
            configs.add(((MemoryDumpDataModelConfig) configuration.getDataModelConfig()).getSchedulesTableConfig());
            configs.add(((MemoryDumpDataModelConfig) configuration.getDataModelConfig()).getContentTableConfig());
            TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(configs, contextHelp);
            return tableConfigurationComponent.createControl(parent);
        }
        return super.createCustomizeControls(pageName, parent, configuration, contextHelp);
    }

    /**
     * Each checkbox writes its state straight into the portlet configuration when toggled. The
     * raw-file and auto-calc options depend on optimizing: they start enabled only if optimize is
     * set, the optimize listener toggles them, and they are indented 20 pixels under it.
     */
    protected void extendOptionsCustomizationControl(Composite composite, final PC configuration) {
        // Force GC before dumping
        final Button foreGCButton = new Button(composite, SWT.CHECK);
        foreGCButton.setText("Force Garbage Collection before dumping");
        foreGCButton.setSelection(configuration.isForceGC());
        foreGCButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                configuration.setForceGC(foreGCButton.getSelection());
            }

        });

        // Optimize file format after dump transmission
        final Button optimizeButton = new Button(composite, SWT.CHECK);
        optimizeButton.setText("Optimize file format after dump transmission");
        optimizeButton.setSelection(configuration.isOptimize());
        optimizeButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                configuration.setOptimize(optimizeButton.getSelection());
                // These buttons are created below this listener, but they exist by the time the
                // user can click optimize; the null checks guard calls made before then.
                if (propertyRemoveRawFileButton != null) {
                    propertyRemoveRawFileButton.setEnabled(optimizeButton.getSelection());
                }
                if (propertyAutoCalcSizesButton != null) {
                    propertyAutoCalcSizesButton.setEnabled(optimizeButton.getSelection());
                }
            }

        });

        // Remove Raw Data after dump optimization
        GridData data = new GridData();
        data.horizontalIndent = 20;
        propertyRemoveRawFileButton = new Button(composite, SWT.CHECK);
        propertyRemoveRawFileButton.setLayoutData(data);
        propertyRemoveRawFileButton.setText("Remove raw data after dump optimization");
        propertyRemoveRawFileButton.setEnabled(configuration.isOptimize());
        propertyRemoveRawFileButton.setSelection(configuration.isRemoveRawFileAfterOptimization());
        propertyRemoveRawFileButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                configuration.setRemoveRawFileAfterOptimization(propertyRemoveRawFileButton.getSelection());
            }

        });

        propertyAutoCalcSizesButton = new Button(composite, SWT.CHECK);
        propertyAutoCalcSizesButton.setLayoutData(data);
        propertyAutoCalcSizesButton.setText("Automatically calculate sizes of primitives, numbers and Strings");
        propertyAutoCalcSizesButton.setEnabled(configuration.isOptimize());
        propertyAutoCalcSizesButton.setSelection(configuration.isAutoCalcPrimitivesNumbersAndString());
        propertyAutoCalcSizesButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                configuration.setAutoCalcPrimitivesNumbersAndString(propertyAutoCalcSizesButton.getSelection());
            }

        });
    }

    /**
     * Applies the theme to the whole sash and then to both trees' controls directly.
     */
    public void applyTheme(AbstractTheme theme) {
        theme.applyToRecursively(sashForm);
        theme.applyTo(contentTree.getControl());
        theme.applyTo(dumpsTree.getControl());
    }

    /**
     * Subclasses supply the sorter for the content tree, built from its table configuration.
     */
    protected abstract MemoryDumpContentSorter getContentSorter(MemoryDumpContentTableConfig tableConfig);

    /**
     * Adds the XML spreadsheet format to whatever formats the superclass offers.
     */
    @Override
    public Transfer[] getSupportedCopyTransfers() {
        Transfer[] superTransfers =super.getSupportedCopyTransfers();
        return super.mergeTransfers(superTransfers,myTransfers);
    }

    /**
     * The content tree is copied only while its control has focus; otherwise copying falls back to
     * the superclass.
     */
    @Override
    public void provideCopyDataSet(ClipboardFeeder feeder) {
        if(contentTree.getControl().isFocusControl()) {
            provideContentCopyDataSet(feeder);
        } else {
            super.provideCopyDataSet(feeder);
        }
    }

    /**
     * Copy is enabled for a focused content tree with a selection; other cases defer to the
     * superclass.
     */
    @Override
    public boolean isCopyOptionEnabled() {
        if(contentTree.getControl().isFocusControl() && !contentTree.getSelection().isEmpty()) {
            return true;
        } else {
            return super.isCopyOptionEnabled();
        }
    }

    @Override
    protected void provideDumpsCopyDataSet(ClipboardFeeder feeder) {
    }

    /**
     * Puts the selected rows on the clipboard in two formats at once: plain text from the tree's
     * copy data and an XML spreadsheet built from the tree. The data array and transfer array are
     * matched by index. With nothing selected, nothing is sent.
     */
    protected void provideContentCopyDataSet(ClipboardFeeder feeder) {
        if(contentTree.getSelection().isEmpty()) {
            return;
        }
        TextTransfer textTransfer = TextTransfer.getInstance();
        XMLSpreadsheetTransfer spreadsheetTransfer=XMLSpreadsheetTransfer.getInstance();
        String spreadSheet = XMLSpreadSheetHelper.createXMLSpreadSheet(contentTree);
        Transfer[] transfers = new Transfer[] { textTransfer,spreadsheetTransfer};
        String copyData = contentTree.getCopyData();
        feeder.sendToClipboard(new Object[]{copyData,spreadSheet},transfers);
    }

}
