/*
 * Builds the thread-dump view on top of the resource-dump viewer: an upper tab folder holds a
 * thread tree and an agent-properties table, and a lower tab folder holds the stack trace and
 * owned monitors of the thread picked in the tree. Picking exactly one ThreadInfo copies its
 * frames and monitors into the data provider's stack-trace and monitor models, and provider
 * property events re-sort those models and resize the virtual tables that read from them. Context
 * menus are built per control and swap in a fresh details action each time they open, while the
 * stack-frame actions pass the selected frames and the agent technology to the data provider. Copy
 * goes by keyboard focus, and pasted task references are merged into the application's task
 * container and saved. createExtendedContent creates the controls and copy actions that the menus,
 * refresh methods and copy handlers use, so it must run before them; dispose removes the three
 * table-config listeners it registers.
 */
package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.metadata.MethodDescription;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsDrillDownMenu;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletContentProvider;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletLabelProvider;
import com.dynatrace.diagnostics.portlets.dnd.ThreadDumpTaskReferenceTransfer;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpViewer;
import com.dynatrace.diagnostics.portlets.thread.builder.ClassStructureBuilder;
import com.dynatrace.diagnostics.portlets.thread.builder.FlatThreadStructureBuilder;
import com.dynatrace.diagnostics.portlets.thread.builder.MethodStructureBuilder;
import com.dynatrace.diagnostics.portlets.thread.builder.MonitorUsageStructureBuilder;
import com.dynatrace.diagnostics.portlets.thread.builder.ThreadGroupStructureBuilder;
import com.dynatrace.diagnostics.portlets.thread.builder.ThreadStateStructureBuilder;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleContainer;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.config.SchedulerConfig;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ThreadFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelSorter;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * The generic arguments tie the base dump viewer to the thread-dump config, data model and data
 * provider types, so getDataProvider() here exposes the thread-dump models and table configs
 * directly.
 */
public class ThreadDumpViewer
  extends ResourceDumpViewer<ThreadDumpDataModelConfig, ThreadDumpDataModel, ThreadDumpPortletConfig, ThreadDumpDataProvider> {
  private final static Logger logger = Logger.getLogger(ThreadDumpViewer.class.getName());

  /**
   * Thread tree fed from the content model. The structure builders added in createExtendedContent
   * provide the other groupings that the view-mode control switches between.
   */
  private TreeController<Object> contentTree;
  /**
   * Virtual table showing the frames of the selected thread. Its rows come from the stack-trace
   * model, and refreshStackTraces sets its row count.
   */
  private VirtualTableComponent<ThreadStackFrameInfo> stackTraceTable;
  private AnalyticsDataModelSorter<ThreadStackFrameInfo> stackTraceSorter;

  private VirtualTableComponent<ThreadMonitorInfo> monitorTable;
  private AnalyticsDataModelSorter<ThreadMonitorInfo> monitorSorter;

  /**
   * Details actions are rebuilt each time their menu opens. The field holds the one now in the
   * menu, so the next build can find it by id and replace it.
   */
  private AbstractAction contentTreeDetailsAction;
  private AbstractAction stackTraceTableDetailsAction;
  private AbstractAction refineWithCalleesAction;
  private AbstractAction excludeMethodsAction;
  private AbstractAction includeMethodsAction;
  private AbstractAction decompileByteCodeAction;
  private AbstractAction decompileSourceCodeAction;
  private AbstractAction decompileMixedAction;
  private AbstractAction saveByteCodeAction;
  private AbstractAction openInIdeAction;
  private AbstractAction monitorTableDetailsAction;

  private SashForm sashForm;

  /**
   * Both copy actions are set in initContextActions. The context menus add them and enable them
   * only when their control has a selection.
   */
  private AbstractAction threadsCopyAction;
  private AbstractAction stackTraceCopyAction;

  /**
   * Extra copy format merged with the base viewer's transfers in getSupportedCopyTransfers.
   */
  private static final Transfer[] myTransfers = new Transfer[] {
    XMLSpreadsheetTransfer.getInstance()
  };

  /**
   * When the stack table config finishes restoring its state, the restored config is pushed into
   * the table so its columns match. Registered in createExtendedContent and removed in dispose.
   */
  private StatefulObjectChangeListener stackTableConfigChangeListener = new StatefulObjectChangeAdapter() {
    @Override
    public void restoreStateFinished(StatefulObjectInterface statefulObject) {
      stackTraceTable.updateTableConfiguration((ThreadDumpStackTableConfig)statefulObject);
    }
  };

  /**
   * Same restore hook for the owned-monitors table config.
   */
  private StatefulObjectChangeListener monitorsTableConfigChangeListener = new StatefulObjectChangeAdapter() {
    @Override
    public void restoreStateFinished(StatefulObjectInterface statefulObject) {
      monitorTable.updateTableConfiguration((ThreadDumpMonitorTableConfig)statefulObject);
    }
  };

  /**
   * Same restore hook for the thread tree, applied through the tree's viewer.
   */
  private StatefulObjectChangeListener contentTableConfigChangeListener = new StatefulObjectChangeAdapter() {
    @Override
    public void restoreStateFinished(StatefulObjectInterface statefulObject) {
      contentTree.getViewer().updateTableConfiguration((ThreadDumpContentTableConfig)statefulObject);
    }
  };

  /**
   * Label provider for the stack table. It adds per-row fonts on top of the table-config driven
   * labels.
   */
  private static class StackTableLabelProvider extends AnalyticsPortletLabelProvider implements IFontProvider {
    private TableConfiguration<?> tableConfig;

    public StackTableLabelProvider(TableConfiguration<?> tableConfig) {
      this.tableConfig = tableConfig;
    }

    @Override
    public TableConfiguration<?> getTableConfiguration() {
      return tableConfig;
    }

    @Override
    public Font getFont(Object element) {
      // Instrumented frames render in italic and all other frames in the normal system font. Any
      // element that is not a frame also gets the normal font.
      if (element instanceof ThreadStackFrameInfo)
        return ((ThreadStackFrameInfo)element).isInstrumented() ? ClientConstants.FONT_SYSTEM_ITALIC : ClientConstants.FONT_SYSTEM_NORMAL;

      return ClientConstants.FONT_SYSTEM_NORMAL;
    }

  }

  /**
   * Creates a new viewer instance.
   *
   * @param portlet
   *          parent portlet
   * @param controller
   *          controller
   */
  public ThreadDumpViewer(PortletInterface portlet, ViewerControllerInterface controller) {
    // The base viewer is set up first, then the actions are created. The actions read
    // stackTraceTable only when they run, so they work once createExtendedContent has built the
    // table.
    super(portlet, controller);

    this.initializeActions();
  }

  /**
   * Reads the agent technology from the dump's main info. Every step of the chain is dereferenced,
   * so callers must make sure dump main info exists; the Source Lookup menu checks that first.
   */
  private int getSelectedTechType() {
    return getDataProvider().getDataModel().getDumpMainInfo().getAgentInfo().getAgentTechnology();
  }

  /**
   * Each action looks up the stack table's current selection and the agent technology when it
   * runs, not when it is created, so one action instance serves every later selection.
   */
  private void initializeActions() {
    this.refineWithCalleesAction = new AbstractAction("Refine with Callee Methods...") {
      @Override
      public void run() {
        // Passes every selected frame, not just the first, to the data provider.
        getDataProvider().refineWithCallees(stackTraceTable.getSelectedItems(), getSelectedTechType());
      }
    };

    this.excludeMethodsAction = new AbstractAction("Exclude Selected Methods...") {
      @Override
      public void run() {
        getDataProvider().excludeMethods(stackTraceTable.getSelectedItems(), getSelectedTechType());
      }
    };

    this.includeMethodsAction = new AbstractAction("Include Selected Methods...") {
      @Override
      public void run() {
        getDataProvider().includeMethods(stackTraceTable.getSelectedItems(), getSelectedTechType());
      }
    };

    this.decompileByteCodeAction = new AbstractAction("Decompile Byte Code") {
      @Override
      public void run() {
        getDataProvider().decompileByteCode((MethodDescription)stackTraceTable.getSelectedFirstItem(), getSelectedTechType());
      }
    };

    this.decompileSourceCodeAction = new AbstractAction("Decompile Source Code") {
      @Override
      public void run() {
        getDataProvider().decompileSourceCode((MethodDescription)stackTraceTable.getSelectedFirstItem(), getSelectedTechType());
      }
    };

    this.decompileMixedAction = new AbstractAction("Decompile mixed") {
      @Override
      public void run() {
        getDataProvider().decompileMixed((MethodDescription)stackTraceTable.getSelectedFirstItem(), getSelectedTechType());
      }
    };

    this.saveByteCodeAction = new AbstractAction("Save Byte Code") {
      @Override
      public void run() {
        getDataProvider().saveByteCode((MethodDescription)stackTraceTable.getSelectedFirstItem(), getSelectedTechType());
      }
    };

    this.openInIdeAction = new AbstractAction("Open in IDE") {
      @Override
      public void run() {
        // With nothing selected this action does nothing. The Source Lookup menu also enables it
        // only when exactly one frame is selected.
        if(stackTraceTable.getSelectedFirstItem() != null) {
          getDataProvider().openInIde((MethodDescription)stackTraceTable.getSelectedFirstItem(), getSelectedTechType());
        }
      }
    };

  }

  /**
   * Creates controls in this page.
   *
   * @param parent
   *          parent composite
   */
  @Override
  public void createExtendedContent(Composite parent) {
    // The vertical sash gets three children in order: the base viewer's content, the thread area
    // and the lower tab folder. The weights set at the end of this method (20, 40, 40) follow that
    // order.
    sashForm = new SashForm(parent, SWT.VERTICAL | SWT.SMOOTH);
    GridLayout layout = new GridLayout();
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    sashForm.setLayout(layout);
    GridData layoutData = new GridData(GridData.FILL_BOTH);
    sashForm.setLayoutData(layoutData);

    // The base viewer builds its own content as the first sash child, which is why this call comes
    // before the thread composites are created.
    super.createExtendedContent(sashForm);

    // create header composite
    Composite contentComposite = UiUtils.createComposite(sashForm, SWT.NONE, 1, 0, 0, 4, 4, GridData.FILL_BOTH);
    // Two-column header above the tabs: the tree's view-mode control and the Search All toolbar
    // are both created into it later in this method.
    Composite contentHeaderComposite = UiUtils.createComposite(contentComposite, SWT.NONE, 2, 0, 0, 4, 4, GridData.FILL_HORIZONTAL);
    // create table control

    CTabFolder tabFolderUpper = new CTabFolder(contentComposite, SWT.FLAT | SWT.BORDER | SWT.BOTTOM);
    // Upper tab folder with a Threads tab and an Agent Properties tab. Threads is selected first.
    tabFolderUpper.setLayout(new GridLayout(1, false));
    tabFolderUpper.setLayoutData(new GridData(GridData.FILL_BOTH));
    tabFolderUpper.setBorderVisible(true);
    tabFolderUpper.setSimple(false);
    CTabItem tabItemContent = new CTabItem(tabFolderUpper, 4);
    tabItemContent.setText(" Threads ");
    CTabItem tabItemAgentProps = new CTabItem(tabFolderUpper, 4);
    tabItemAgentProps.setText("  Agent Properties  ");
    tabFolderUpper.setSelection(tabItemContent);

    Composite contentDataComposite = UiUtils.createComposite(tabFolderUpper, SWT.NONE, 1, 0, 0, 4, 4, GridData.FILL_BOTH);
    tabItemContent.setControl(contentDataComposite);

    // The dependency map must be set on the content config before the tree is built from that
    // config.
    ThreadDumpContentTableConfig threadDumpContentTableConfig =
        getDataProvider().getDataModelConfig().getThreadDumpContentTableConfig();
    threadDumpContentTableConfig.setDependencyMap(getDataProvider().getDataModel().getDependencyMap());
    // The flat builder is the starting structure. The builders added next supply the group, state,
    // monitor-usage, class and method groupings of the same data model.
    this.contentTree =
        new TreeController<Object>(threadDumpContentTableConfig, false, new FlatThreadStructureBuilder(
            getDataProvider().getDataModel()), new ThreadInfoLabelProvider(threadDumpContentTableConfig));
    this.contentTree.addTreeStructureBuilder(new ThreadGroupStructureBuilder(getDataProvider().getDataModel()));
    this.contentTree.addTreeStructureBuilder(new ThreadStateStructureBuilder(getDataProvider().getDataModel()));
    this.contentTree.addTreeStructureBuilder(new MonitorUsageStructureBuilder(getDataProvider().getDataModel()));
    this.contentTree.addTreeStructureBuilder(new ClassStructureBuilder(getDataProvider().getDataModel()));
    this.contentTree.addTreeStructureBuilder(new MethodStructureBuilder(getDataProvider().getDataModel()));

    this.contentTree.createControl(contentDataComposite, SWT.NONE);
    this.contentTree.createViewModeControl(contentHeaderComposite, false);

    threadDumpContentTableConfig.addStatefulObjectChangeListener(contentTableConfigChangeListener);

    // Tooltips on the tree rows are resolved through the summary content provider, using the
    // content table config.
    SummaryTooltip.setTooltip(this.contentTree.getViewer(), threadDumpContentTableConfig,
        (SummaryDetailsProvider)getSummaryContentProvider());

    // Linking the tree control to the content model lets filtering act on that model.
    registerFilterableControl(this.contentTree.getControl(), getDataProvider().getDataModel().getContentModel());

    this.contentTree.addSelectionListener(new TreeControllerSelectionListener<Object>() {

      @Override
      public void notifySelectionChanged(Collection<Object> selection) {
        // Only a single selected ThreadInfo fills the lower tables. A group node, a multiple
        // selection or an empty selection falls to the else branch, which empties both tables.
        if (selection.size() == 1 && selection.iterator().next() != null && selection.iterator().next() instanceof ThreadInfo) {
          ThreadInfo selectedItem = (ThreadInfo)selection.iterator().next();

          AnalyticsDataModel<ThreadStackFrameInfo> stackTraceModel = getStackTraceModel();
          AnalyticsDataModel<ThreadMonitorInfo> monitorModel = getMonitorModel();

          List<ThreadStackFrameInfo> stackTrace = selectedItem.getStackTrace();

          // The model is cleared before new data is set, so a thread with a null stack trace shows
          // an empty table instead of the previous thread's frames.
          stackTraceModel.clear();
          if (stackTrace != null) {
            stackTraceModel.setData(stackTrace);
          }
          refreshStackTraces();

          Collection<ThreadMonitorInfo> ownedMonitors = selectedItem.getOwnedMonitors();

          monitorModel.clear();
          if (ownedMonitors != null) {
            // Owned monitors arrive as a Collection, so they are copied into a list for setData. A
            // null collection leaves the cleared model empty.
            monitorModel.setData(new ArrayList<ThreadMonitorInfo>(ownedMonitors));
          }
          refreshMonitors();

          // Both branches store the selected thread on the content config (null when there is
          // none) and then refresh the tree, so the tree is redrawn after the config changes.
          threadDumpContentTableConfig.setSelectedThread(selectedItem);
          contentTree.refresh();
        } else {
          getMonitorModel().clear();
          getStackTraceModel().clear();

          refreshStackTraces();
          refreshMonitors();

          threadDumpContentTableConfig.setSelectedThread(null);
          contentTree.refresh();
        }
      }

    });

    // add "search all" toggle action
    AbstractAction action = new AbstractAction("Search All", ImageManager.instance().getImageReference("find.gif"), IAction.AS_CHECK_BOX) {
      @Override
      public void run() {
        // Search All starts checked. Toggling it sets the provider flag, then reads the current
        // filter string, clears the filter and applies the same string again, so the filter is
        // recomputed with the new search scope.
        getDataProvider().setSearchAll(isChecked());

        // remove and re-apply filter
        String filterString = getDataProvider().getDataModel().getContentModel().getFilter().getFilterTaskParams().getFilterString();
        // The filter string has to be read before clearFilter, or the text to re-apply would be
        // lost.
        getDataProvider().getDataModel().getContentModel().clearFilter();
        getDataProvider().getDataModel().getContentModel().applyFilter(filterString);
      }
    };

    Composite agentInfoComposite = UiUtils.createComposite(tabFolderUpper, SWT.NONE, 1, false, 0, 0, 0, 0, GridData.FILL_BOTH);

    // agentPropertiesTable is a field of the base viewer. It is filled from the Agent Properties
    // tab's composite.
    this.agentPropertiesTable = (Table)createAgentPropertiesTable(agentInfoComposite);
    tabItemAgentProps.setControl(agentInfoComposite);

    action.setToolTipText("Also search in StackTraces and Monitors");
    action.setChecked(true);

    ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT);
    toolBarManager.add(action);
    toolBarManager.createControl(contentHeaderComposite);

    // Lower tab folder with Stack Trace and Owned Monitors tabs. It is the third sash child.
    CTabFolder tabFolder = new CTabFolder(sashForm, SWT.FLAT | SWT.BORDER | SWT.BOTTOM);

    tabFolder.setLayout(new GridLayout(1, false));
    tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));
    tabFolder.setBorderVisible(true);
    tabFolder.setSimple(false);
    UiUtils.styleTabBackground(tabFolder);
    CTabItem tabItemStack = new CTabItem(tabFolder, 4);
    tabItemStack.setText(" Stack Trace ");
    CTabItem tabItemMonitor = new CTabItem(tabFolder, 4);
    tabItemMonitor.setText(" Owned Monitors ");
    tabFolder.setSelection(0);

    ThreadDumpStackTableConfig threadDumpStackTableConfig =
        getDataProvider().getDataModelConfig().getThreadDumpStackTableConfig();

    // The virtual table asks its content provider for rows as they are needed, and the provider
    // reads them from the stack-trace model. The row count comes only from setItemCount in
    // refreshStackTraces.
    this.stackTraceTable = new VirtualTableComponent<ThreadStackFrameInfo>(tabFolder,
        SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    this.stackTraceTable.setContentProvider(new AnalyticsPortletContentProvider() {

      @Override
      protected DataModelInterface<?> getDataModel() {
        return getStackTraceModel();
      }
    });
    this.stackTraceTable.setLabelProvider(new StackTableLabelProvider(threadDumpStackTableConfig));
    // The table is created after both providers are set, using the stack config's columns.
    this.stackTraceTable.createTable(threadDumpStackTableConfig);

    threadDumpStackTableConfig.addStatefulObjectChangeListener(stackTableConfigChangeListener);

    // The stack sorter orders the stack-trace model by the config's sort settings and also takes
    // the data provider as filter provider. The monitor sorter below overrides only the config and
    // the model.
    stackTraceSorter = new AnalyticsDataModelSorter<ThreadStackFrameInfo>(null) {
      @Override
      protected TableConfiguration<ThreadStackFrameInfo> getTableConfiguration() {
        return threadDumpStackTableConfig;
      }

      @Override
      protected DataModelInterface<?> getDataModel() {
        return getStackTraceModel();
      }

      @Override
      protected FilterProvider getFilterProvider() {
        return (FilterProvider)getDataProvider();
      }
    };
    stackTraceTable.enableSorting(stackTraceSorter);

    tabItemStack.setControl(this.stackTraceTable.getTable());

    SummaryTooltip.setTooltip(this.stackTraceTable, threadDumpStackTableConfig, getSummaryContentProvider());

    // The stack table is registered with the stack-trace model so filtering can cover stack traces
    // too.
    registerFilterableControl(this.stackTraceTable.getControl(), getDataProvider().getDataModel().getStackTraceModel());

    ThreadDumpMonitorTableConfig threadDumpMonitorTableConfig =
        getDataProvider().getDataModelConfig().getThreadDumpMonitorTableConfig();

    this.monitorTable = new VirtualTableComponent<ThreadMonitorInfo>(tabFolder,
        SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
    this.monitorTable.setContentProvider(new AnalyticsPortletContentProvider() {

      @Override
      protected DataModelInterface<?> getDataModel() {
        return getMonitorModel();
      }
    });
    this.monitorTable.setLabelProvider(new AnalyticsPortletLabelProvider() {

      @Override
      public TableConfiguration<?> getTableConfiguration() {
        return threadDumpMonitorTableConfig;
      }
    });
    this.monitorTable.createTable(threadDumpMonitorTableConfig);

    threadDumpMonitorTableConfig.addStatefulObjectChangeListener(monitorsTableConfigChangeListener);

    monitorSorter = new AnalyticsDataModelSorter<ThreadMonitorInfo>() {
      @Override
      protected TableConfiguration<ThreadMonitorInfo> getTableConfiguration() {
        return threadDumpMonitorTableConfig;
      }

      @Override
      protected DataModelInterface<?> getDataModel() {
        return getMonitorModel();
      }
    };
    this.monitorTable.enableSorting(monitorSorter);

    tabItemMonitor.setControl(this.monitorTable.getTable());

    SummaryTooltip.setTooltip(this.monitorTable, threadDumpMonitorTableConfig, getSummaryContentProvider());

    // The monitor table is registered with the monitor model in the same way.
    registerFilterableControl(this.monitorTable.getControl(), getDataProvider().getDataModel().getMonitorModel());

    // Relative heights of the three sash children: base content, thread area, lower tabs.
    sashForm.setWeights(new int[] {
      20, 40, 40
    });

    // Sets the two copy actions that the context-menu builders add to their menus and enable or
    // disable.
    initContextActions();
  }

  /**
   * After the base menus, one fresh context menu is made for each of the thread tree, the stack
   * table and the monitor table.
   */
  @Override
  public void createContextMenus(ContextMenuFactory factory) {
    super.createContextMenus(factory);

    createContextMenuContent(factory.createContextMenu());
    createContextMenuStackTrace(factory.createContextMenu());
    createContextMenuMonitor(factory.createContextMenu());
  }

  /**
   * The model accessors go through the data provider on every call instead of caching the models.
   */
  private AnalyticsDataModel<Object> getContentModel() {
    return getDataProvider().getDataModel().getContentModel();
  }

  private AnalyticsDataModel<ThreadStackFrameInfo> getStackTraceModel() {
    return getDataProvider().getDataModel().getStackTraceModel();
  }

  private AnalyticsDataModel<ThreadMonitorInfo> getMonitorModel() {
    return getDataProvider().getDataModel().getMonitorModel();
  }

  /**
   * Builds the thread tree's menu: a details action that follows the selection, a drill-down menu
   * on live sessions, the tree's view modes and the copy action.
   */
  private void createContextMenuContent(final MenuManager menuManager) {
    final ThreadDumpContentTableConfig threadDumpContentTableConfig =
        getDataProvider().getDataModelConfig().getThreadDumpContentTableConfig();

    menuManager.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager manager) {
        // dynamically set the fields to the selected object

        AbstractAction oldDetailsAction = contentTreeDetailsAction;
        // The old action's id is used below to find its menu item to replace.
        StructuredSelection structuredSelection = (StructuredSelection)contentTree.getViewer().getSelection();
        @SuppressWarnings("unchecked")
        VirtualTreeNode<ThreadInfo> node =
            (VirtualTreeNode<ThreadInfo>)structuredSelection.getFirstElement();
        // The details action is rebuilt only for a tree node holding a ThreadInfo. For group nodes
        // the previous action stays in the menu, but its enabled state is still checked against
        // the current element.
        if (node != null && node.getData() != null && node.getData() instanceof ThreadInfo) {
          ThreadInfo threadInfo = (ThreadInfo)node.getData();
          contentTreeDetailsAction =
              PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(), threadInfo,
                  threadDumpContentTableConfig);
          menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(contentTreeDetailsAction));
        }

        contentTreeDetailsAction.checkEnabledState(structuredSelection.getFirstElement());
        // Copy is enabled whenever any tree node is selected, including group nodes.
        threadsCopyAction.setEnabled(!structuredSelection.isEmpty());
      }
    });

    // The first details action is built from whatever is selected when the menu is built. It gives
    // menuAboutToShow an item to replace later.
    this.contentTreeDetailsAction =
        PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(),
            ((StructuredSelection)contentTree.getViewer().getSelection()).getFirstElement(), threadDumpContentTableConfig);

    // The drill-down menu turns tree content into thread entries (id and name). It is added to the
    // menu only on live sessions.
    final AnalyticsDrillDownMenu drillDownMenu = new AnalyticsDrillDownMenu((AbstractDataProvider)getDataProvider()) {

      @Override
      protected Collection<?> getSelectedRecords() {
        return contentTree.getSelectedObjects();
      }

      @Override
      protected Collection<ThreadFilterCriterion.ThreadEntry> getThreadsBySelection(Collection<?> selectedRecords) {
        assert (selectedRecords != null);

        // The set is sized to the selection count with load factor 1. Non-thread records such as
        // group nodes are skipped, so selecting one group node and two threads gives two entries.
        Collection<ThreadFilterCriterion.ThreadEntry> threads =
            new HashSet<ThreadFilterCriterion.ThreadEntry>(selectedRecords.size(), 1);
        for (Object selectedObject : selectedRecords) {
          if (selectedObject instanceof ThreadInfo) {
            ThreadInfo thread = (ThreadInfo)selectedObject;
            threads.add(new ThreadFilterCriterion.ThreadEntry(thread.getThreadId(), thread.getName()));
          }
        }

        return threads;
      }

      @Override
      protected Collection<ThreadFilterCriterion.ThreadEntry> getAvailableThreads() {
        // Same conversion over every object in the content model, giving the threads the
        // drill-down can offer.
        Collection<ThreadFilterCriterion.ThreadEntry> threads =
            new HashSet<ThreadFilterCriterion.ThreadEntry>(getContentModel().getData().size(), 1);
        for (Object object : getContentModel().getData()) {
          if (object instanceof ThreadInfo) {
            ThreadInfo thread = (ThreadInfo)object;
            threads.add(new ThreadFilterCriterion.ThreadEntry(thread.getThreadId(), thread.getName()));
          }
        }
        return threads;
      }
    };

    menuManager.add(this.contentTreeDetailsAction);
    menuManager.add(new Separator());
    if (getDataProvider().isWorkingOnLiveSession())
      menuManager.add(drillDownMenu);
    menuManager.add(new Separator());

    // The tree's view modes appear in the context menu as well as in the header control.
    contentTree.addViewModesToMenu(menuManager);

    contentTree.getControl().setMenu(menuManager.createContextMenu(contentTree.getControl()));

    menuManager.add(new Separator());
    menuManager.add(threadsCopyAction);
  }

  @Override
  protected void enableActions(List<Object> selection) {
    super.enableActions(selection);

    if (selection.isEmpty())
      return;

  }

  /**
   * Builds the stack table's menu. Whether the Jad binary is present is checked once, here, so
   * later changes to it are not seen by this menu.
   */
  private void createContextMenuStackTrace(final MenuManager menuManager) {
    final boolean isJadBinaryFound = ClientUtils.getJadBinary() != null;
    final ThreadDumpStackTableConfig threadDumpStackTableConfig =
        getDataProvider().getDataModelConfig().getThreadDumpStackTableConfig();

    menuManager.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager manager) {
        // dynamically set the fields to the selected object

        AbstractAction oldDetailsAction = stackTraceTableDetailsAction;
        // Unlike the tree menu, this always replaces the details action, even when no frame is
        // selected.
        ThreadStackFrameInfo frame = stackTraceTable.getSelectedFirstItem();
        stackTraceTableDetailsAction =
            PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(), frame,
                threadDumpStackTableConfig);

        menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(stackTraceTableDetailsAction));

        stackTraceTableDetailsAction.checkEnabledState(stackTraceTable.getSelectedFirstItem());
        stackTraceCopyAction.setEnabled(!stackTraceTable.getSelection().isEmpty());
      }
    });

    this.stackTraceTableDetailsAction =
        PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(),
            this.stackTraceTable.getSelectedFirstItem(),
            threadDumpStackTableConfig);

    menuManager.add(this.stackTraceTableDetailsAction);

    // decompile menu if live session only
    if (getDataProvider().isWorkingOnLiveSession()) {
      // The Source Lookup and Add Sensor Rules submenus exist only on live sessions. Elsewhere the
      // menu has just details and copy.
      menuManager.add(new Separator());

      MenuManager subMenuManager = new MenuManager("Source Lookup");
      menuManager.add(subMenuManager);

      subMenuManager.add(this.openInIdeAction);

      subMenuManager.addMenuListener(new IMenuListener() {
        @Override
        public void menuAboutToShow(IMenuManager manager) {
          boolean isEnabled = stackTraceTable.getSelectedItems().size() == 1;
          // Open in IDE needs exactly one selected frame.
          openInIdeAction.setEnabled(isEnabled);
        }
      });
      subMenuManager.add(this.decompileByteCodeAction);
      subMenuManager.add(this.decompileSourceCodeAction);
      subMenuManager.add(this.decompileMixedAction);
      subMenuManager.add(this.saveByteCodeAction);
      subMenuManager.addMenuListener(new IMenuListener() {
        @Override
        public void menuAboutToShow(IMenuManager manager) {
          ThreadStackFrameInfo record = stackTraceTable.getSelectedFirstItem();
          Collection<ThreadStackFrameInfo> records = stackTraceTable.getSelectedItems();

          boolean isEnabled = !records.isEmpty();
          boolean isSingleSelection = isEnabled;

          // check if all rows selected belongs to the same class
          if(isEnabled){
            // Checks that all selected frames come from one class. For frames of classes A, A, B
            // the flag turns false. Frames with a null class name are ignored, and if the first
            // frame's class name is null the check is skipped and the flag stays true.
            String lastClassName = record.getClassName();

            if(lastClassName != null){
              for (ThreadStackFrameInfo rec : records) {
                if(rec != null && rec.getClassName() != null && !lastClassName.equals(rec.getClassName())){
                  isSingleSelection = false;
                  break;
                }
              }
            }
          }

          // Each && chain below tests isDump before getSelectedTechType(), so the agent technology
          // is read only when dump main info exists.
          boolean isDump = getDataProvider().getDataModel().getDumpMainInfo() != null;

          decompileByteCodeAction.setEnabled(isSingleSelection && isJadBinaryFound && isDump && getSelectedTechType() == 1);
          decompileMixedAction.setEnabled(isSingleSelection && isJadBinaryFound && isDump && getSelectedTechType() == 1);
          decompileSourceCodeAction.setEnabled(isSingleSelection && isDump && getSelectedTechType() == 1);
          // Save Byte Code only needs a non-empty selection, not a single class.
          saveByteCodeAction.setEnabled(isEnabled && isDump && getSelectedTechType() == 1);
        }
      });

      subMenuManager = new MenuManager("Add Sensor Rules");
      subMenuManager.add(this.refineWithCalleesAction);
      subMenuManager.add(this.excludeMethodsAction);
      subMenuManager.add(this.includeMethodsAction);
      menuManager.add(subMenuManager);
      subMenuManager.addMenuListener(new IMenuListener() {
        @Override
        public void menuAboutToShow(IMenuManager manager) {
          // All three sensor-rule actions are enabled as soon as any frame is selected.
          boolean isEnabled = !stackTraceTable.getSelectedItems().isEmpty();

          refineWithCalleesAction.setEnabled(isEnabled);
          excludeMethodsAction.setEnabled(isEnabled);
          includeMethodsAction.setEnabled(isEnabled);
        }
      });
    }

    this.stackTraceTable.getTable().setMenu(menuManager.createContextMenu(this.stackTraceTable.getTable()));

    menuManager.add(new Separator());
    menuManager.add(stackTraceCopyAction);
  }

  /**
   * The monitor table's menu holds only a details action, rebuilt each time it opens. It has no
   * copy action.
   */
  private void createContextMenuMonitor(final MenuManager menuManager) {
    final ThreadDumpMonitorTableConfig threadDumpMonitorTableConfig =
        getDataProvider().getDataModelConfig().getThreadDumpMonitorTableConfig();

    menuManager.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager manager) {
        // dynamically set the fields to the selected object

        AbstractAction oldDetailsAction = monitorTableDetailsAction;
        monitorTableDetailsAction =
            PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(),
                monitorTable.getSelectedFirstItem(), threadDumpMonitorTableConfig);

        menuManager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(monitorTableDetailsAction));

        monitorTableDetailsAction.checkEnabledState(monitorTable.getSelectedFirstItem());
      }
    });

    this.monitorTableDetailsAction =
        PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(),
            this.monitorTable.getSelectedFirstItem(),
            threadDumpMonitorTableConfig);

    menuManager.add(this.monitorTableDetailsAction);

    this.monitorTable.getTable().setMenu(menuManager.createContextMenu(this.monitorTable.getTable()));
  }

  @Override
  public String[] getCustomizePageNames() {
    // The base viewer's page names come first, then the content, stack and monitor table names.
    // For example, two base names give a five-entry array with the three table names at positions
    // 2 to 4.
    String[] names = new String[] {
        getDataProvider().getDataModelConfig().getThreadDumpContentTableConfig().getTableName(),
        getDataProvider().getDataModelConfig().getThreadDumpStackTableConfig().getTableName(),
        getDataProvider().getDataModelConfig().getThreadDumpMonitorTableConfig().getTableName()
        };

    String[] resourceDumpNames = super.getCustomizePageNames();

    String[] allPageNames = new String[resourceDumpNames.length + names.length];
    System.arraycopy(resourceDumpNames, 0, allPageNames, 0, resourceDumpNames.length);
    System.arraycopy(names, 0, allPageNames, resourceDumpNames.length, names.length);

    return allPageNames;
  }

  @Override
  public Composite createCustomizeControls(String pageName, Composite parent, ThreadDumpPortletConfig configuration,
      ContextHelpAreaComponent contextHelp) {
    // The "Columns" page combines the schedules table and the three thread-dump tables in one
    // configuration component. Every other page name is handled by the base viewer.
    if (pageName.equals("Columns")) {
      // single tab
      List<TableConfiguration<?>> configs = new LinkedList<TableConfiguration<?>>();
      configs.add(configuration.getDataModelConfig().getSchedulesTableConfig());
      configs.add(configuration.getDataModelConfig().getThreadDumpContentTableConfig());
      configs.add(configuration.getDataModelConfig().getThreadDumpStackTableConfig());
      configs.add(configuration.getDataModelConfig().getThreadDumpMonitorTableConfig());

      TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(configs, contextHelp);
      return tableConfigurationComponent.createControl(parent);
    }

    return super.createCustomizeControls(pageName, parent, configuration, contextHelp);
  }

  @Override
  protected void initContextActions() {
    // The two copy actions are fetched by separate calls to the action service, one for the thread
    // tree menu and one for the stack table menu.
    super.initContextActions();

    this.scheduleDumpNowAction.setImage("thread.gif");
    this.threadsCopyAction = PortletsActivator.getActionService().getCopyAction();
    this.stackTraceCopyAction = PortletsActivator.getActionService().getCopyAction();
  }

  @Override
  protected void propertyChanged(PropertyChangeEvent evt) {
    // Both content events rebuild the tree and the lower tables. Stack and monitor events refresh
    // only their own table, and other property names are left to the base viewer.
    super.propertyChanged(evt);

    String propertyName = evt.getPropertyName();
    if (propertyName.equals("contentChanged")) {
      refreshContent();
    } else if (propertyName.equals("comparisonContentChanged")) {
      refreshContent();
    } else if (propertyName.equals("stackTraceChanged")) {
      refreshStackTraces();
    } else if (propertyName.equals("monitorsChanged")) {
      refreshMonitors();
    }
  }

  /**
   * Gives the tree the content model's current data, then re-sorts and resizes both lower tables.
   */
  private void refreshContent() {
    AnalyticsDataModel<Object> contentModel = getContentModel();
    contentTree.setSourceModel(contentModel.getData());

    refreshStackTraces();
    refreshMonitors();
  }

  /**
   * The model is sorted before the row count is set, so the virtual table requests rows in sorted
   * order.
   */
  private void refreshStackTraces() {
    stackTraceSorter.sort();
    stackTraceTable.setItemCount(getStackTraceModel().size());
  }

  private void refreshMonitors() {
    monitorSorter.sort();
    monitorTable.setItemCount(getMonitorModel().size());
  }

  /**
   * The listeners are removed before the base dispose, so later restores of these configs no
   * longer reach the disposed tables.
   */
  @Override
  public void dispose() {
    getDataProvider().getDataModelConfig().getThreadDumpContentTableConfig()
        .removeStatefulObjectChangeListener(contentTableConfigChangeListener);
    getDataProvider().getDataModelConfig().getThreadDumpStackTableConfig()
        .removeStatefulObjectChangeListener(stackTableConfigChangeListener);
    getDataProvider().getDataModelConfig().getThreadDumpMonitorTableConfig()
        .removeStatefulObjectChangeListener(monitorsTableConfigChangeListener);

    super.dispose();
  }

  public void applyTheme(AbstractTheme theme) {
    // The theme is applied to the whole sash tree and then again directly to the stack table.
    theme.applyToRecursively(sashForm);
    theme.applyTo(stackTraceTable.getTable());
  }

  @Override
  public Transfer[] getSupportedPasteTransfers() {
    // Paste accepts only thread-dump task references.
    return new Transfer[] { ThreadDumpTaskReferenceTransfer.getInstance() };
  }

  @Override
  public boolean isCopyOptionEnabled() {
    // Copy is offered when the focused control is the tree or the stack table and it has a
    // selection. Otherwise the base viewer decides.
    if (contentTree.getControl().isFocusControl() && !contentTree.getSelectedNodes().isEmpty()) {
      return true;
    }
    if (stackTraceTable.getControl().isFocusControl() && !stackTraceTable.getSelection().isEmpty()) {
      return true;
    }
    return super.isCopyOptionEnabled();
  }

  @Override
  public Transfer[] getSupportedCopyTransfers() {
    Transfer[] superTransfers = super.getSupportedCopyTransfers();
    return super.mergeTransfers(superTransfers, myTransfers);
  }

  /**
   * The stack table is checked first, then the tree. With neither focused, the base viewer
   * provides the copy data.
   */
  @Override
  public void provideCopyDataSet(ClipboardFeeder feeder) {
    if (stackTraceTable.getControl().isFocusControl()) {
      provideStackTraceCopyDataSet(feeder);
    } else if (contentTree.getControl().isFocusControl()) {
      provideContentCopyDataSet(feeder);
    } else {
      super.provideCopyDataSet(feeder);
    }
  }

  @Override
  public void provideTasksCopyDataSet(ClipboardFeeder feeder) {
    // Nothing is copied without an application config. Each selected task record becomes a
    // schedule reference, and an empty selection sends nothing to the clipboard.
    if (applicationConfig != null) {
      List<TaskRecord> selectedItems = taskComposite.getTasksTable().getSelectedItems();
      ArrayList<TaskScheduleReference<?, ?>> schedules = new ArrayList<TaskScheduleReference<?, ?>>(selectedItems.size());

      for (TaskRecord taskRecord : selectedItems) {
        schedules.add(getTaskSchedule(taskRecord));
      }

      if (schedules.isEmpty())
        return;

      feeder.sendToClipboard(schedules, ThreadDumpTaskReferenceTransfer.getInstance());
    }
  }

  @Override
  public void provideDumpsCopyDataSet(ClipboardFeeder feeder) {
    // NOP - dumps are not copied
  }

  /**
   * Reads task references from the clipboard, links each public schedule to the scheduler config,
   * renames tasks to avoid duplicate names, adds them to the task container and saves the profile
   * once after the loop. An exception at any step skips the save and is logged at WARNING.
   */
  @Override
  @SuppressWarnings("unchecked")
  protected void triggerPaste() {
    if (cachedClipboardAccessor != null) {
      try {
        if (applicationConfig == null)
          return;

        // Null or empty clipboard content ends the paste before anything is changed. Null
        // references, and references without a task, are skipped one by one.
        Collection<TaskScheduleReference> tasks =
            cachedClipboardAccessor.receive(TaskScheduleReference.class, ThreadDumpTaskReferenceTransfer.getInstance());

        if (tasks == null || tasks.isEmpty())
          return;

        TaskScheduleContainer taskScheduleContainer = applicationConfig.getTaskScheduleContainer();

        for (TaskScheduleReference<?, ? extends TaskResult> taskReference : tasks) {
          if (taskReference == null)
            continue;

          TaskSchedule<?, ? extends TaskResult> task =
              (TaskSchedule<?, ? extends TaskResult>)taskReference.getDataObjectReadOnly();

          if (task == null)
            continue;

          // find the corresponding PublicReference to given SchedulerReference, if corresponding SchedulerReference is not
          // yet in SchedulerConfig, then add it and set to this task as PublicScheduleReference
          if (!task.isSchedulePrivate()) {
            // Private schedules are left as they are. For a public one, the scheduler config is
            // searched for a matching reference.
            ScheduleReference scheduleReference = task.getScheduleReference();
            SchedulerConfig schedulerConfig = applicationConfig.getSchedulerConfig();
            ScheduleReference existingScheduleReference = schedulerConfig.get(scheduleReference);
            if (existingScheduleReference == null) {
              schedulerConfig.add(scheduleReference);
            } else {
              ((TaskSchedule)task).setPublicScheduleReference(existingScheduleReference);
            }
          }

          // rename task name if necessary to ensure no doubles a present in list
          taskReference.renameIfNecessary(taskScheduleContainer);

          // add task or metric config to application config
          taskScheduleContainer.add(taskReference);
        }

        // store changes
        getDataProvider().saveSystemProfile();
      } catch (Exception e) {
        // Any failure during the paste, including the save, ends up here and is only logged.
        logger.log(Level.WARNING, "Cannot handle paste data", e);
      }
    }
  }

  /**
   * Sends the selected tree rows in two formats: plain text and an XML spreadsheet built from the
   * tree's renderer. The data array and the transfer array are in the same order, so each value
   * goes with its transfer.
   */
  public void provideContentCopyDataSet(ClipboardFeeder feeder) {
    if (contentTree.getSelectedNodes().isEmpty()) {
      return;
    }

    TextTransfer textTransfer = TextTransfer.getInstance();
    XMLSpreadsheetTransfer spreadsheetTransfer = XMLSpreadsheetTransfer.getInstance();

    String spreadSheet = XMLSpreadSheetHelper.createXMLSpreadSheet(contentTree.getRenderer());

    Transfer[] transfers = new Transfer[] {
      textTransfer, spreadsheetTransfer
    };
    feeder.sendToClipboard(new Object[] {
      contentTree.getRenderer().getCopyData(), spreadSheet
    }, transfers);
  }

  /**
   * Same two-format copy for the selected stack frames, built from the stack table itself. It does
   * nothing when no frame is selected.
   */
  public void provideStackTraceCopyDataSet(ClipboardFeeder feeder) {
    if (stackTraceTable.getSelection().isEmpty()) {
      return;
    }

    TextTransfer textTransfer = TextTransfer.getInstance();
    XMLSpreadsheetTransfer spreadsheetTransfer = XMLSpreadsheetTransfer.getInstance();

    String spreadSheet = XMLSpreadSheetHelper.createXMLSpreadSheet(stackTraceTable);

    Transfer[] transfers = new Transfer[] {
      textTransfer, spreadsheetTransfer
    };
    feeder.sendToClipboard(new Object[] {
      stackTraceTable.getCopyData(), spreadSheet
    }, transfers);
  }
}
