/*
 * Shows the chain from one activity node up to its root as rows in a three-column table, with the
 * chosen node first and the root last. Mouse double-click, the Enter key and several context-menu
 * items send the single selected row back to the JavaScriptView, which can highlight it, open its
 * function in the script browser or move focus to it. createContent must run before clear or
 * setModel, since both throw IllegalStateException while the table is unset. getState and setState
 * save and restore the column layout through TableConfigState.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.ServerSideDrilldown;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.details.ActivityDetailsProvider;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModel;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.client.views.state.PurePathViewState;
import com.dynatrace.diagnostics.browser.client.views.state.TableConfigState;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.util.Formatter;
import com.dynatrace.diagnostics.browser.util.Function.Function0;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * This view shows the stack parts of an {@link ActivityNode}.
 */
public class StackView extends DetailsView {

  /** The table control. */
  private TableView<ActivityNode> table;

  /** The reference to the java view (for "show in script browser"). */
  private final JavaScriptView javaScriptView;

  /** the model. */
  private TableModel<ActivityNode> model;

  /** Instantiates a new stack view.
   * @param javaScriptView the java script view reference.    */
  public StackView(final JavaScriptView javaScriptView) {
    // The same view is also kept below as a JavaScriptView, because the highlight, script-browser
    // and focus calls need that type.
    super(javaScriptView);
    this.javaScriptView = javaScriptView;
  }

  /** {@inheritDoc} */
  @Override
  public void createContent(final Display display, final Shell shell,
      final Composite parent) {
    // StackTableConfig supplies the columns, cell values, icons and background colours.
    // FULL_SELECTION makes a click select the whole row.
    table = new TableView<ActivityNode>(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, new StackTableConfig(this));

    // listeners
    table.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(final DoubleClickEvent event) {
        highlightSelectedActivity();
      }
    });
    table.getTable().addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(final KeyEvent e) {
        if (e.keyCode == SWT.CR) {
          highlightSelectedActivity();
        }
      }
    });

    table.setSummaryTooltipProvider(new ActivityDetailsProvider());
    // The model is cached once here, and clear and setModel write rows only through it.
    model = table.getModel();
  }

  /** Highlight the referenced activity in {@link JavaScriptView}. */
  private void highlightSelectedActivity() {
    List<ActivityNode> selection = table.getSelection();
    // It acts only when exactly one row is selected. With no row or several rows selected, nothing
    // happens.
    if (selection.size() == 1) {
      // select the activity in the java view.
      javaScriptView.highlightActivity(this, selection.get(0));
    }
  }

  /** {@inheritDoc} */
  @Override
  public void clear() {
    // table is assigned only in createContent, so this guard stops a call on a view whose content
    // was never built.
    if (table == null) { throw new IllegalStateException("Content not yet created"); }
    model.clearData();
  }

  /** {@inheritDoc} */
  @Override
  public void setModel(final ActivityNode activity) {
    if (table == null) { throw new IllegalStateException("Content not yet created"); }
    // The loop follows parent links until getParent returns null. For example, if C has parent B
    // and B has root A, the list becomes [C, B, A]. A null activity gives an empty list, which
    // empties the table.
    List<ActivityNode> stack = new ArrayList<ActivityNode>();
    ActivityNode currNode = activity;
    while (currNode != null) {
      stack.add(currNode);
      currNode = currNode.getParent();
    }
    // set model and update view
    model.setData(stack);
  }

  /** {@inheritDoc} */
  @Override
  public void createContextMenus(final MenuBuilder builder) {
    builder.start();

    // This item is both the default action and bound to Enter. It is enabled only when exactly one
    // row is selected.
    builder.action("Show in call tree", null, new Runnable() {
      @Override
      public void run() {
        highlightSelectedActivity();
      }
    }, new Function0<Boolean>() {
      @Override
      public Boolean eval() {
        return table.getSelectionCount() == 1;
      }
    }).setKeyAccelerator(SWT.CR).setDefaultAction(true);

    builder.seperator();


    // details dialog
    builder.action(MessageConstants.MENU_ITEM_DETAILS, "lense.gif", new Runnable() { //$NON-NLS-1$
      @Override
      public void run() {
        List<ActivityNode> selection = table.getSelection();
        if (selection.size() == 1) {
          table.createDetailsContent(selection.get(0));
        }
      }
    }, new Function0<Boolean>() {
      @Override
      public Boolean eval() {
        return table.getSelectionCount() == 1;
      }
    });



    // show in script browser
    builder.action(MessageConstants.MENU_ITEM_SHOW_IN_SCRIPTBROWSER, null, new Runnable() {
      @Override
      public void run() {
        if (table.getSelectionCount() == 1) {
          ActivityNode node = table.getSelection().get(0);
          MetaFunction function = node.getFunction();
          if (function != null) {
            javaScriptView.openScriptBrowser(function);
          }
        }
      }
    }, new Function0<Boolean>() {
      @Override
      public Boolean eval() {
        if (table.getSelectionCount() == 1) {
          ActivityNode node = table.getSelection().get(0);
          return node.getFunction() != null;
        }
        return false;
      }
    });

    builder.seperator();

    // Only NetworkActivity entries among the node's activities give requests; other activity types
    // are skipped. The enable function always returns true, but run does nothing unless exactly
    // one row is selected. If the node has no network activity, an empty list is passed to
    // drillDown.
    builder.action(MessageConstants.MENU_ITEM_DRILLDOWN_SERVER, "dynatrace.gif", new Runnable() { //$NON-NLS-1$
      @Override
      public void run() {
        if (table.getSelectionCount() == 1) {
          ActivityNode node = table.getSelection().get(0);
          List<Activity> activities = node.getActivities();

          List<NetworkRequest> requests = new ArrayList<NetworkRequest>();
          for (Activity activity : activities) {
            if (activity instanceof NetworkActivity) {
              NetworkRequest request = ((NetworkActivity)activity).getRequest();
              requests.add(request);
            }
          }
          ServerSideDrilldown.drillDown(requests);
        }
      }
    }, new Function0<Boolean>() {

      @Override
      public Boolean eval() {
        return true;
      }
    });


    builder.seperator();
    // Moves the JavaScriptView's focus to the node in the single selected row.
    builder.action(MessageConstants.MENU_ITEM_FOCUS_ON_SELECTED_NODE, null, new Runnable() {
      @Override
      public void run() {
        if (table.getSelectionCount() == 1) {
          ActivityNode activity = table.getSelection().get(0);
          javaScriptView.setFocus(activity);
        }
      }
    }, new Function0<Boolean>() {
      @Override
      public Boolean eval() {
        return table.getSelectionCount() == 1;
      }
    });

    builder.seperator();
    // Copy and search work on this table; search uses the table's searchable wrapper.
    builder.action(CopyAction.instance());

    builder.action(new SearchAction(table.getSearchableTable()));

    // The menu is attached to the table control only after every action and separator has been
    // added.
    builder.build(table.getTable());
  }

  /** {@inheritDoc} */
  @Override
  public Control getControl() {
    // Before createContent, table is null and this call throws NullPointerException.
    return table.getControl();
  }

  /**
   * Table configuration implementation for {@link ActivityNode}.
   */
  private static class StackTableConfig extends TableConfigurationEx<ActivityNode> {

    /**
     * These indices follow the order of the setColumn calls in initializeColumns: 0 is stack
     * element, 1 is total time, 2 is API.
     */
    private static final int COLUMN_STACKELEMENT = 0;
    private static final int COLUMN_TOTAL_TIME = 1;
    private static final int COLUMN_API = 2;

    private final AnalysisViewPart view;

    public StackTableConfig(final AnalysisViewPart view) {
      this.view = view;
    }

    /** {@inheritDoc} */
    @Override
    protected void initializeColumns() {
      // Widths are 150, 100 and 60. Only the time column is right-aligned, and no column starts
      // sorted.
      setColumn(MessageConstants.COLUMN_HEADER_STACKELEMENT, 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_STACKELEMENT);

      setColumn(MessageConstants.COLUMN_HEADER_TOTALTIME, 100, TableColumnComponent.ColumnAlign.Right, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_TOTALTIME);

      setColumn(MessageConstants.COLUMN_HEADER_API, 60, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_API);
    }

    /** {@inheritDoc} */
    @Override
    public Object getValueForColumn(final ActivityNode activity, final int columnIndex) {
      // An index outside the three constants falls through to the empty string.
      switch (columnIndex) {
      case COLUMN_STACKELEMENT:
        return activity.getName();
      case COLUMN_TOTAL_TIME:
        // The duration is formatted as milliseconds and microseconds, and the empty-string prefix
        // turns the result into a String.
        return "" + Formatter.getDurationInMillisecondsAndMicros(activity.getDuration());
      case COLUMN_API:
        return activity.getAPI();
      }
      return "";
    }

    /** {@inheritDoc} */
    @Override
    public int compare(final ActivityNode e1, final ActivityNode e2, final int columnIndex) {
      // Every pair of rows compares equal, so column sorting has no key to order rows by.
      return 0;
    }

    /** {@inheritDoc} */
    @Override
    public ImageReference getImageReferenceForColumn(final ActivityNode obj, final int columnIndex) {
      // Only the stack-element column gets an icon, looked up from the prototype of the node's
      // prototype. Other columns return null and show no image.
      if (columnIndex == COLUMN_STACKELEMENT) {
        return ImageManager.getReference(obj.getPrototype().getPrototype());
      }
      return null;
    }

    /** {@inheritDoc} */
    @Override
    public RgbColor getBackgroundColor(final ActivityNode obj, final int columnIndex) {
      // When the global API-colour option is on, every cell takes its API's colour. Otherwise null
      // leaves the default background.
      if (BrowserDiagnostics.CLIENT.getConfig().isShowApiColors()) { return obj.getAPI().getColor(); }
      return null;
    }

  }



  @Override
  public PurePathViewState.DetailsViewState getState() {
    // Captures the current sort index, sort direction, column order and each column's layout.
    PurePathViewState.StackViewState state = new PurePathViewState.StackViewState(TableConfigState.getState(table.getConfiguration(), table.getSortIndex(), table.getSortDirection()));
    return state;
  }

  @Override
  public void setState(PurePathViewState.DetailsViewState state) {
    // The state must be a StackViewState; any other DetailsViewState subtype throws
    // ClassCastException here.
    PurePathViewState.StackViewState stackViewState = (PurePathViewState.StackViewState) state;
    stackViewState.tableState.setState(table.getConfiguration());
    
    // The saved values are first written into the configuration and only take effect once
    // reloadConfig runs.
    table.reloadConfig();
  }

  @Override
  public String getDescription() {
    return MessageConstants.PUREPATH_VIEW_STACK;
  }

  @Override
  public String getTitle() {
    return MessageConstants.PUREPATH_VIEW_STACK_DESC;
  }

  @Override
  public void reset() {
  }

  @Override
  public void setModel(Collection<ActivityNode> activities) {
    // Only the first node of the collection is shown. An empty collection makes iterator().next()
    // throw NoSuchElementException.
    setModel(activities.iterator().next());
  }



}
