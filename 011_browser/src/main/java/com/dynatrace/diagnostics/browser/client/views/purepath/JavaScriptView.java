/*
 * An analysis view for one page of a session: a table of activity paths, an activity tree and
 * three detail panes (contributors, call stack, source) in nested sash forms, below an address bar
 * that picks the page and a filter bar. setModel and refreshModel clear every pane, resolve the
 * page through the address bar and hand it to the activity table, while public methods such as
 * setRootActivities, showDetails and highlightActivity push the current selection into the tree
 * and detail panes. Three filter objects, created once and shared by the table, the filter menus
 * and saved state, hold show/hide flags and report each change to the filter bar. getState and
 * setState save and restore pane visibility, sash weights, filter flags and the sub-views' own
 * states. createContent builds every sub-view and both sashes, so it must run before any method
 * that touches them.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.FilterBar;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.View;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableFilter;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableFilterChangeListener;
import com.dynatrace.diagnostics.browser.client.views.ActivityPath;
import com.dynatrace.diagnostics.browser.client.views.AddressBar;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.AnalysisView;
import com.dynatrace.diagnostics.browser.client.views.DropdownToolItem;
import com.dynatrace.diagnostics.browser.client.views.ViewWithModel;
import com.dynatrace.diagnostics.browser.client.views.network.ContentView;
import com.dynatrace.diagnostics.browser.client.views.state.AnalysisViewState;
import com.dynatrace.diagnostics.browser.client.views.state.PurePathViewState;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.NativeInstrumentationRule;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.RenderActivity;
import com.dynatrace.diagnostics.browser.server.model.ScriptActivity;
import com.dynatrace.diagnostics.browser.server.model.Session;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Takes a Page as its model; the page passed in is always routed through the address bar before
 * reaching the activity table.
 */
public class JavaScriptView extends AnalysisView implements ViewWithModel<Page> {

/**
 * Assigned in createContent; the filter change listener reads this field when an event fires.
 */
private JavaScriptViewFilterBar filterBar;

private AddressBar addressBar;

private ActivityView activityView;
private ActivityTreeView activityTreeView;
/**
 * Holds a DetailsViewComposite that combines a ContributorView and a BreakdownView, so calls reach
 * both inner views through one pane.
 */
private DetailsView contributorView;
private StackView stackView;
private ContentView sourceView;

/**
 * Its three children, in creation order, are the activity table, the activity tree and
 * detailsSash; the weight arrays follow that order.
 */
private SashForm verticalSash;
/**
 * Its children, in creation order, are the contributor composite, the stack view and the source
 * view.
 */
private SashForm detailsSash;

/**
 * Created once and final, so the menus, the table and restored state all change the same
 * instances.
 */
private final JavaScriptFilter javaScriptFilter;
private final NetworkFilter networkFilter;
private final RenderingFilter renderingFilter;

public JavaScriptView(AnalysisData data, ClientComposite client) {
  super(data, client);
  javaScriptFilter = new JavaScriptFilter();
  networkFilter = new NetworkFilter();
  renderingFilter = new RenderingFilter();

  // One listener serves all three filters: any flag change makes the filter bar re-check whether
  // filtering is active. filterBar is read when the event fires, not when the listener is built,
  // so it sees the bar created later in createContent.
  TableFilterChangeListener<ActivityPath> l = new TableFilterChangeListener<ActivityPath>() {
    @Override
    public void filterChanged(TableFilter<ActivityPath> filter) {
      filterBar.checkFilterState();
    }
  };
  javaScriptFilter.addChangeListener(l);
  networkFilter.addChangeListener(l);
  renderingFilter.addChangeListener(l);
}

@Override
public void createContent(Display display, final Shell shell, Composite parent) {
  // The sub-views are built here rather than in the constructor, so fields that other methods use
  // are set only once this method has run.
  activityView = new ActivityView(this);
  activityTreeView = new ActivityTreeView(this);
  stackView = new StackView(this);
  sourceView = new ContentView();

  DetailsViewComposite detailsViewComposite = new DetailsViewComposite(this);
  detailsViewComposite.addView(new ContributorView(this));
  detailsViewComposite.addView(new BreakdownView(this));

  contributorView = detailsViewComposite;

  // GridLayout defaults to one column, so the address bar, filter bar and vertical sash stack top
  // to bottom; zero margins and spacing keep them flush.
  Composite composite = new Composite(parent, SWT.NONE);
  GridLayout grid = new GridLayout();
  grid.marginHeight = 0;
  grid.marginWidth = 0;
  grid.horizontalSpacing = 0;
  grid.verticalSpacing = 0;
  composite.setLayout(grid);

  addressBar = new JavaScriptViewAddressBar(shell, this);
  addressBar.createContent(display, shell, composite);

  filterBar = new JavaScriptViewFilterBar();
  filterBar.createContent(shell, composite);

  // Grabbing space in both directions lets the sash take all height left under the two bars.
  verticalSash = new SashForm(composite, SWT.SMOOTH | SWT.VERTICAL);
  verticalSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

  // SashForm places children in creation order, so this order fixes table on top, tree in the
  // middle, details at the bottom.
  activityView.createContent(display, shell, verticalSash);

  activityTreeView.createContent(display, shell, verticalSash);

  detailsSash = new SashForm(verticalSash, SWT.SMOOTH | SWT.HORIZONTAL);
  contributorView.createContent(display, shell, detailsSash);
  stackView.createContent(display, shell, detailsSash);
  sourceView.createContent(display, shell, detailsSash);

  // A filter added refreshes the table, which clears the details panes: they must exist by now.
  activityView.addFilter(javaScriptFilter);
  activityView.addFilter(networkFilter);
  activityView.addFilter(renderingFilter);

  // Example: 20/60/20 gives the tree three times the height of the table and of the details row.
  verticalSash.setWeights(new int[] { 20, 60, 20 });
  detailsSash.setWeights(new int[] { 38, 28, 34 });

  // Registers the same three filter instances with the bar, plus the activity view model's custom
  // filter, after the table already has them.
  filterBar.initFilters();
}

/**
 * Empties all five panes; setModel and refreshModel call it before loading a page so no pane keeps
 * data from the previous page.
 */
public void clear() {
  activityView.clear();
  activityTreeView.clear();
  contributorView.clear();
  stackView.clear();
  sourceView.clear();
}
/**
 * The page shown is the one selectPage returns, not necessarily the argument.
 */
@Override
public void setModel(Page page) {
  clear();
  page = addressBar.selectPage(page);
  activityView.setModel(page);
}

/**
 * Reloads the page the address bar currently shows, passing it through selectPage again just as
 * setModel does.
 */
@Override
public void refreshModel() {
  clear();
  Page page = addressBar.selectPage(addressBar.getCurrentPage());
  activityView.setModel(page);
}

/**
 * The detail panes are cleared first because their contents belong to a selection in the old root
 * set.
 */
public void setRootActivities(List<Activity> activities) {
  contributorView.clear();
  stackView.clear();
  sourceView.clear();
  activityTreeView.setModel(activities);
}

public void clearDetails() {
  contributorView.clear();
  stackView.clear();
  sourceView.clear();
}

/**
 * Three cases: nothing selected clears all details; exactly one node fills each visible pane from
 * that node; several nodes go to the contributor composite only, since stack and source describe a
 * single node.
 */
public void showDetails(Collection<ActivityNode> activities) {
  if (activities == null || activities.size() == 0) {
    contributorView.clear();
    stackView.clear();
    sourceView.clear();

  } else if (activities.size() == 1) {

    ActivityNode activity = activities.iterator().next();
    MetaFunction function = activity.getFunction();

    // Hidden panes are skipped and keep whatever they showed before; showing them again does not
    // refill them until the next selection.
    if (sourceView.getControl().isVisible()) {
      if (function != null) {
        // A node with a function shows its script; a NETWORK node with exactly one activity shows
        // its request; anything else clears the source pane.
        sourceView.setInput(function.getScript(), function);
      } else if (activity.getKind() == ActivityKind.NETWORK && activity.getActivities().size() == 1) {
        // The cast relies on a NETWORK node's prototype being a NetworkActivity.
        NetworkActivity network = (NetworkActivity) activity.getPrototype();
        sourceView.setInput(network.getRequest());
      } else {
        sourceView.clear();
      }
    }

    if (contributorView.getControl().isVisible())
      contributorView.setModel(activities);
    if (stackView.getControl().isVisible())
      stackView.setModel(activity);

  } else { // activities.size() > 1
    contributorView.setModel(activities);

    stackView.clear();
    sourceView.clear();
  }
}

/**
 * Updates the tree highlight and the panes without checking visibility. The source argument is the
 * view that raised the highlight, and that view is not reset: an exact ContributorView class match
 * skips the contributor update, and this view's own stackView skips the stack update. A null
 * source updates both.
 */
public void highlightActivity(View source, ActivityNode activity) {
  activityTreeView.highlight(activity);
  MetaFunction function = activity.getFunction();
  if (function != null) {
    sourceView.setInput(function.getScript(), function);
  } else if (activity.getKind() == ActivityKind.NETWORK && activity.getActivities().size() == 1) {
    NetworkActivity network = (NetworkActivity) activity.getPrototype();
    sourceView.setInput(network.getRequest());
  } else {
    sourceView.clear();
  }
  // getClass() is compared exactly, so a subclass of ContributorView as source still triggers the
  // update.
  if (source == null || source.getClass() != ContributorView.class)
    contributorView.setModel(activity);
  if (source != stackView)
    stackView.setModel(activity);
}

public void setFocus(ActivityNode activity) {
  activityTreeView.setFocus(activity);
}

@Override
public void createContextMenus(MenuBuilder menuBuilder) {
  activityView.createContextMenus(menuBuilder);
  activityTreeView.createContextMenus(menuBuilder);
  contributorView.createContextMenus(menuBuilder);
  stackView.createContextMenus(menuBuilder);
  sourceView.createContextMenus(menuBuilder);
}

/**
 * setApis resets every API to shown and drops earlier choices, so a new session starts unfiltered
 * by API before the bar re-checks its state.
 */
@Override
public void setSession(Session session) {
  javaScriptFilter.setApis(session.getAPIs());
  addressBar.setSession(session);
  filterBar.checkFilterState();
}

/**
 * Control.isVisible is false while any parent is hidden, so the sash is made visible first so that
 * each child's isVisible reflects only its own flag. Example: with all three panes hidden the sash
 * ends up hidden and the vertical sash has one row fewer to lay out.
 */
private void showOrHideDetailsSash() {
  detailsSash.setVisible(true);
  detailsSash.setVisible(contributorView.getControl().isVisible() || stackView.getControl().isVisible() || sourceView.getControl().isVisible());
}

public JavaScriptFilter getJavaScriptFilter() {
  return javaScriptFilter;
}

public NetworkFilter getNetworkFilter() {
  return networkFilter;
}

public RenderingFilter getRenderingFilter() {
  return renderingFilter;
}

/**
 * Scoped to the page shown in the address bar; the session variant below passes no page.
 */
public void drillDownIntoHotspotsOfPage(Activity subTree) {
  client.drillDownIntoHotspotsOfPage(analysisData, addressBar.getCurrentPage(), subTree);
}

public void drillDownIntoHotspotsOfSession(Activity subTree) {
  client.drillDownIntoHotspotsOfSession(analysisData, subTree);
}

public void drillDownIntoNetwork(Set<NetworkRequest> requests) {
  client.drillDownIntoNetwork(analysisData, addressBar.getCurrentPage(), requests);
}

/**
 * Depth-first walk of one activity subtree that collects RenderActivity nodes whose task id equals
 * id and whose instrumentation rule is a start link when inEdge is true, or an end link when it is
 * false. Children of a match are searched too, and nodes without a rule are skipped.
 */
private static void findRenderingTasks(boolean inEdge, long id, Activity activity, Set<Activity> activities) {
  if (activity instanceof RenderActivity) {
    RenderActivity renderActivity = (RenderActivity) activity;
    if (renderActivity.getTaskId() == id) {
      NativeInstrumentationRule instrularionRule = renderActivity.getInstrumentationRule();
      // && binds tighter than ||, so this reads rule != null && ((inEdge && start) || (!inEdge &&
      // end)). Example: inEdge true, id 7, a node with task id 7 whose rule is only an end link is
      // not added.
      if (instrularionRule != null && (inEdge && instrularionRule.isStartLink() || !inEdge && instrularionRule.isEndLink()))
        activities.add(activity);
    }
  }
  for (Activity child: activity.getChildren())
    findRenderingTasks(inEdge, id, child, activities);
}

/**
 * For each given render activity, every root of the current page is searched for nodes on the
 * chosen edge with the same task id. The TreeSet drops duplicates when several inputs share a task
 * id and relies on Activity's natural ordering. The result becomes the table's selection; an empty
 * input list selects an empty set.
 */
public void drillDownIntoRenderingTasks(List<RenderActivity> renderActivities, final boolean filterInEdges) {
  Set<Activity> activities = new TreeSet<Activity>();
  for (RenderActivity renderActivity : renderActivities) {
    long taskId = renderActivity.getTaskId();
    List<Activity> roots = addressBar.getCurrentPage().getChildren();
    for (Activity root : roots)
      findRenderingTasks(filterInEdges, taskId, root, activities);
  }
  activityView.setSelectedActivities(activities);
}

public JavaScriptViewFilterBar getFilterBar() {
  return filterBar;
}

/**
 * An inner class so its menus can read and change the enclosing view's filters, table and tree
 * directly.
 */
class JavaScriptViewFilterBar extends FilterBar {

  private ToolItem buttonAggr;

  /**
   * Sets the aggregation toggle from the tree's current mode, for when aggregation changes other
   * than through this button.
   */
  public void updateAggregationButtonState() {
    buttonAggr.setSelection(activityTreeView.isAggregate());
  }

  @Override
  protected void createFilterButton(Shell shell, ToolBar toolbar) {
    // Added before the base class's button so the aggregation toggle and a separator sit to its
    // left in the toolbar.
    buttonAggr = new ToolItem(toolbar, SWT.CHECK);
    buttonAggr.setImage(ImageManager.getImage("aggregate.gif"));
    buttonAggr.setToolTipText(MessageConstants.STRING_TURN_AGGREGATION_ON_OR_OFF);
    buttonAggr.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        activityTreeView.setAggregate(buttonAggr.getSelection());
      }

      // Default selection is routed to the same handler so both kinds of selection toggle
      // aggregation.
      @Override public void widgetDefaultSelected(SelectionEvent e) {
        widgetSelected(e);
      }
    });
    new ToolItem(toolbar, SWT.SEPARATOR);
    super.createFilterButton(shell, toolbar);
  }

  @Override
  public void initFilters() {
    addFilter(javaScriptFilter);
    addFilter(networkFilter);
    addFilter(renderingFilter);
    addFilter(activityView.getModel().getCustomFilter());
  }

  /**
   * Four groups separated by separators: JavaScript with its two submenus, network, rendering,
   * then the user-defined table filter.
   */
  @Override
  protected void createMenu(Menu menuFilter) {
    createJavaScriptMenu(menuFilter);
    new MenuItem(menuFilter, SWT.SEPARATOR);
    createNetworkMenu(menuFilter);
    new MenuItem(menuFilter, SWT.SEPARATOR);
    createRenderingMenu(menuFilter);
    new MenuItem(menuFilter, SWT.SEPARATOR);
    createUserDefinedMenu(menuFilter);
  }

  private void createJavaScriptMenu(Menu menuFilter) {
    final MenuItem menuFilterJs = new MenuItem(menuFilter, SWT.CHECK);
    menuFilterJs.setText(MessageConstants.MENU_ITEM_JAVASCRIPT);
    // Each check item starts from the filter's flag when the menu is built; the setter it calls
    // fires a change that reaches the filter bar through the constructor's listener.
    menuFilterJs.setSelection(javaScriptFilter.isShowJavaScript());
    menuFilterJs.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        javaScriptFilter.setShowJavaScript(menuFilterJs.getSelection());
      }
    });
    createTriggerSubMenu(menuFilter);
    createApiSubMenu(menuFilter);
  }

  private void createNetworkMenu(Menu menuFilter) {
    final MenuItem menuFilterNetwork = new MenuItem(menuFilter, SWT.CHECK);
    menuFilterNetwork.setText(MessageConstants.MENU_ITEM_NETWORK);
    menuFilterNetwork.setSelection(networkFilter.isShowNetwork());
    menuFilterNetwork.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        // Unchecking network also turns the filter's cached flag off inside setShowNetwork.
        networkFilter.setShowNetwork(menuFilterNetwork.getSelection());
      }
    });
    final MenuItem menuFilterNetworkCached = new MenuItem(menuFilter, SWT.CHECK);
    menuFilterNetworkCached.setText(MessageConstants.MENU_ITEM_NETWORK_CACHED);
    menuFilterNetworkCached.setSelection(networkFilter.isShowNetworkCached());
    menuFilterNetworkCached.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        networkFilter.setShowNetworkCached(menuFilterNetworkCached.getSelection());
      }
    });
  }

  private void createRenderingMenu(Menu menuFilter) {
    final MenuItem menuFilterRendering = new MenuItem(menuFilter, SWT.CHECK);
    menuFilterRendering.setText(MessageConstants.MENU_ITEM_RENDERING);
    menuFilterRendering.setSelection(renderingFilter.isShowRendering());
    menuFilterRendering.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        renderingFilter.setShowRendering(menuFilterRendering.getSelection());
      }
    });
  }

  private void createTriggerSubMenu(Menu menu) {
    MenuItem menuFilterTrigger = new MenuItem(menu, SWT.CASCADE);
    menuFilterTrigger.setText(MessageConstants.MENU_ITEM_JAVASCRIPT_TRIGGERS);
    Menu menuFilterTriggerMenu = new Menu(menu);
    menuFilterTrigger.setMenu(menuFilterTriggerMenu);

    MenuItem menuFilterTriggerShowAll = new MenuItem(menuFilterTriggerMenu, SWT.PUSH);
    menuFilterTriggerShowAll.setText(MessageConstants.MENU_ITEM_SHOW_ALL);
    menuFilterTriggerShowAll.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        // showAllTriggers sets the seven trigger flags but leaves the main JavaScript flag
        // untouched, so Show all cannot bring back JavaScript paths that the top item hides.
        javaScriptFilter.showAllTriggers(true);
      }
    });

    MenuItem menuFilterTriggerHideAll = new MenuItem(menuFilterTriggerMenu, SWT.PUSH);
    menuFilterTriggerHideAll.setText(MessageConstants.MENU_ITEM_HIDE_ALL);
    menuFilterTriggerHideAll.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        javaScriptFilter.showAllTriggers(false);
      }
    });

    new MenuItem(menuFilterTriggerMenu, SWT.SEPARATOR);

    final MenuItem menuTriggerScript = new MenuItem(menuFilterTriggerMenu, SWT.CHECK);
    menuTriggerScript.setText(MessageConstants.MENU_ITEM_SHOW_SCRIPT);
    menuTriggerScript.setSelection(javaScriptFilter.isShowJavaScriptScript());
    menuTriggerScript.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        javaScriptFilter.setShowJavaScriptScript(menuTriggerScript.getSelection());
      }
    });
    final MenuItem menuTriggerLoad = new MenuItem(menuFilterTriggerMenu, SWT.CHECK);
    menuTriggerLoad.setText(MessageConstants.MENU_ITEM_SHOW_LOAD_EVENTS);
    menuTriggerLoad.setSelection(javaScriptFilter.isShowJavaScriptLoad());
    menuTriggerLoad.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        javaScriptFilter.setShowJavaScriptLoad(menuTriggerLoad.getSelection());
      }
    });
    final MenuItem menuTriggerClick = new MenuItem(menuFilterTriggerMenu, SWT.CHECK);
    menuTriggerClick.setText(MessageConstants.MENU_ITEM_SHOW_CLICK_EVENTS);
    menuTriggerClick.setSelection(javaScriptFilter.isShowJavaScriptClick());
    menuTriggerClick.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        javaScriptFilter.setShowJavaScriptClick(menuTriggerClick.getSelection());
      }
    });
    final MenuItem menuTriggerMove = new MenuItem(menuFilterTriggerMenu, SWT.CHECK);
    menuTriggerMove.setText(MessageConstants.MENU_ITEM_SHOW_MOUSE_MOVE_EVENTS);
    menuTriggerMove.setSelection(javaScriptFilter.isShowJavaScriptMove());
    menuTriggerMove.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        javaScriptFilter.setShowJavaScriptMove(menuTriggerMove.getSelection());
      }
    });
    final MenuItem menuTriggerKeyboard = new MenuItem(menuFilterTriggerMenu, SWT.CHECK);
    menuTriggerKeyboard.setText(MessageConstants.MENU_ITEM_SHOW_KEYBOARD_EVENTS);
    menuTriggerKeyboard.setSelection(javaScriptFilter.isShowJavaScriptKeyboard());
    menuTriggerKeyboard.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        javaScriptFilter.setShowJavaScriptKeyboard(menuTriggerKeyboard.getSelection());
      }
    });
    final MenuItem menuTriggerForm = new MenuItem(menuFilterTriggerMenu, SWT.CHECK);
    menuTriggerForm.setText(MessageConstants.MENU_ITEM_SHOW_FORM_EVENTS);
    menuTriggerForm.setSelection(javaScriptFilter.isShowJavaScriptForm());
    menuTriggerForm.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        javaScriptFilter.setShowJavaScriptForm(menuTriggerForm.getSelection());
      }
    });
    final MenuItem menuTriggerOther = new MenuItem(menuFilterTriggerMenu, SWT.CHECK);
    menuTriggerOther.setText(MessageConstants.MENU_ITEM_SHOW_OTHER_EVENTS);
    menuTriggerOther.setSelection(javaScriptFilter.isShowJavaScriptOther());
    menuTriggerOther.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        javaScriptFilter.setShowJavaScriptOther(menuTriggerOther.getSelection());
      }
    });
  }

  private void createUserDefinedMenu(Menu menuFilter) {
    final MenuItem menuFilterConfig = new MenuItem(menuFilter, SWT.CHECK);
    menuFilterConfig.setText(MessageConstants.MENU_ITEM_CUSTOM_TABLE_FILTER);
    // The check mark is never the user's click: after the dialog closes it is reset to whether any
    // rules exist, so it reflects the actual configuration.
    menuFilterConfig.setSelection(activityView.hasTableFilterRules());
    menuFilterConfig.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        activityView.showTableFilterConfigDialog();
        menuFilterConfig.setSelection(activityView.hasTableFilterRules());
        // The custom filter does not carry the constructor's listener, so the bar's state is
        // refreshed here by hand.
        checkFilterState();
      }
    });
  }

  private void createApiSubMenu(Menu menu) {
    MenuItem menuFilterTrigger = new MenuItem(menu, SWT.CASCADE);
    menuFilterTrigger.setText(MessageConstants.MENU_ITEM_JAVASCRIPT_APIS);
    Menu menuFilterTriggerMenu = new Menu(menu);
    menuFilterTrigger.setMenu(menuFilterTriggerMenu);

    // The items below reflect only the APIs in the filter when this submenu is built.
    Set<Api> apis = javaScriptFilter.getApis();

    MenuItem menuFilterTriggerShowAll = new MenuItem(menuFilterTriggerMenu, SWT.PUSH);
    menuFilterTriggerShowAll.setText(MessageConstants.MENU_ITEM_SHOW_ALL);
    menuFilterTriggerShowAll.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        // Show all and Hide all change every known API at once and fire a single change.
        javaScriptFilter.setShowJavaScriptApis(true);
      }
    });

    MenuItem menuFilterTriggerHideAll = new MenuItem(menuFilterTriggerMenu, SWT.PUSH);
    menuFilterTriggerHideAll.setText(MessageConstants.MENU_ITEM_HIDE_ALL);
    menuFilterTriggerHideAll.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        javaScriptFilter.setShowJavaScriptApis(false);
      }
    });

    new MenuItem(menuFilterTriggerMenu, SWT.SEPARATOR);

    // Each item's listener captures its own final api, so selecting it toggles just that API.
    for (final Api api : apis) {
      final MenuItem item = new MenuItem(menuFilterTriggerMenu, SWT.CHECK);
      item.setText(api.getName());
      item.setSelection(javaScriptFilter.isShowJavaScriptApi(api));
      item.addSelectionListener(new SelectionAdapter() {
        @Override public void widgetSelected(SelectionEvent e) {
          javaScriptFilter.setShowJavaScriptApi(api, item.getSelection());
        }
      });
    }
  }
}

/**
 * Created with the view, but its widgets exist only after createViewsMenu has run from the address
 * bar's createViewConfigBar.
 */
private final ViewControl viewControl = new ViewControl();

private class ViewControl {

  private ToolItem viewMode;

  private MenuItem buttonPaths;
  private MenuItem buttonDetails;
  private MenuItem buttonContributors;
  private MenuItem buttonStack;
  private MenuItem buttonSource;

  /**
   * Each entry toggles one region, then lays out both sashes again so the remaining regions take
   * over the freed space.
   */
  public void createViewsMenu(ToolBar toolbar) {
    viewMode = new ToolItem(toolbar, SWT.DROP_DOWN);
    viewMode.setToolTipText(MessageConstants.TOOLTIP_VIEWMODE);
    viewMode.setImage(ImageManager.getImage("viewmode.gif"));

    DropdownToolItem dditem = new DropdownToolItem(viewMode);

    buttonPaths = dditem.add(MessageConstants.STRING_PURE_PATHS, true);
    buttonPaths.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        showPaths(buttonPaths.getSelection());
        detailsSash.layout(false);
        verticalSash.layout(false);
      }
    });

    buttonDetails = dditem.add(MessageConstants.STRING_ALL_DETAILS, true);
    buttonDetails.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        showDetails(buttonDetails.getSelection());
        detailsSash.layout(false);
        verticalSash.layout(false);
      }
    });

    dditem.addSeparator();

    buttonContributors = dditem.add(MessageConstants.STRING_CONTRIBUTORS, true);
    buttonContributors.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        showContributors(buttonContributors.getSelection());
        detailsSash.layout(false);
        verticalSash.layout(false);
      }
    });

    buttonStack = dditem.add(MessageConstants.STRING_CALLSTACK, true);
    buttonStack.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        showStack(buttonStack.getSelection());
        detailsSash.layout(false);
        verticalSash.layout(false);
      }
    });

    buttonSource = dditem.add(MessageConstants.STRING_SOURCECODE, true);
    buttonSource.addSelectionListener(new SelectionAdapter() {
      @Override public void widgetSelected(SelectionEvent e) {
        showSource(buttonSource.getSelection());
        detailsSash.layout(false);
        verticalSash.layout(false);
      }
    });
  }

  public void showPaths(boolean show) {
    buttonPaths.setSelection(show);
    activityView.getControl().setVisible(show);
  }

  /**
   * Hiding details hides the tree and the whole details row and disables the three pane entries,
   * whose own check marks are kept. Showing details works out the details row's visibility again
   * from those three panes.
   */
  public void showDetails(boolean show) {
    buttonDetails.setSelection(show);
    activityTreeView.getControl().setVisible(show);
    if (show)
      showOrHideDetailsSash();
    else
      detailsSash.setVisible(false);
    // After the first line this selection equals show, so the three pane entries are enabled
    // exactly when details are shown.
    if (buttonDetails.getSelection()) {
      buttonContributors.setEnabled(true);
      buttonStack.setEnabled(true);
      buttonSource.setEnabled(true);
    } else {
      buttonContributors.setEnabled(false);
      buttonStack.setEnabled(false);
      buttonSource.setEnabled(false);
    }
  }

  /**
   * Each pane toggle works out the details row's visibility again, so hiding the last visible pane
   * hides the row.
   */
  public void showContributors(boolean show) {
    buttonContributors.setSelection(show);
    contributorView.getControl().setVisible(show);
    showOrHideDetailsSash();
  }

  public void showStack(boolean show) {
    buttonStack.setSelection(show);
    stackView.getControl().setVisible(show);
    showOrHideDetailsSash();
  }

  public void showSource(boolean show) {
    buttonSource.setSelection(show);
    sourceView.getControl().setVisible(show);
    showOrHideDetailsSash();
  }

  /**
   * The check marks are the record of what is shown; getState reads these getters.
   */
  public boolean isShowPaths() {
    return buttonPaths.getSelection();
  }

  public boolean isShowDetails() {
    return buttonDetails.getSelection();
  }

  public boolean isShowContributors() {
    return buttonContributors.getSelection();
  }

  public boolean isShowStack() {
    return buttonStack.getSelection();
  }

  public boolean isShowSource() {
    return buttonSource.getSelection();
  }
}

private class JavaScriptViewAddressBar extends AddressBar {

  public JavaScriptViewAddressBar(Shell shell, ViewWithModel<Page> parent) {
    // The address bar gets the agent type of the session in the view's analysis data.
    super(parent, true, JavaScriptView.this.analysisData.getSession().getAgentType());
  }

  @Override
  protected void createViewConfigBar(Composite toolbarComposite) {
    // A wrapping flat toolbar holding only the view-mode dropdown.
    ToolBar toolbar = new ToolBar(toolbarComposite, SWT.WRAP | SWT.RIGHT | SWT.FLAT);
    createViewsMenu(toolbar);
  }

  private void createViewsMenu(ToolBar toolbar) {
    viewControl.createViewsMenu(toolbar);
  }

}

/**
 * Static so saved state can hold its own instances. All flags start true, so a new filter hides
 * nothing.
 */
public static class JavaScriptFilter extends TableFilter<ActivityPath> {
  private boolean isShowJavaScript    = true;
  private boolean isShowJavaScriptScript  = true;
  private boolean isShowJavaScriptLoad  = true;
  private boolean isShowJavaScriptClick  = true;
  private boolean isShowJavaScriptMove  = true;
  private boolean isShowJavaScriptKeyboard = true;
  private boolean isShowJavaScriptForm  = true;
  private boolean isShowJavaScriptOther  = true;
  /**
   * Insertion order is kept, so the API submenu lists APIs in the order of the session's list.
   */
  private final Map<Api, Boolean> isShowApiMap = new LinkedHashMap<Api, Boolean>();
  public JavaScriptFilter() {
    super(MessageConstants.FILTER_NAME_JAVASCRIPT);
  }

  /**
   * A live view of the map's keys, not a copy: later setApis calls change what it holds.
   */
  public Set<Api> getApis() {
    return isShowApiMap.keySet();
  }

  /**
   * Every API starts shown; a duplicate in the list collapses into one entry.
   */
  public void setApis(List<Api> apis) {
    isShowApiMap.clear();
    for (Api api : apis)
      isShowApiMap.put(api, true);
  }

  /**
   * A path passes only when both the trigger check and the API check pass.
   */
  @Override
  public boolean matches(ActivityPath t) {
    return matchesTrigger(t) && matchesApi(t);
  }

  /**
   * Paths that are not script activities always pass. For script activities the main JavaScript
   * flag hides them all when off; otherwise the trigger's own flag decides. Example: a CLICK
   * trigger with the click flag off is hidden even when every other flag is on.
   */
  private boolean matchesTrigger(ActivityPath t) {
    Activity a = t.getActivity(); 
    if (a instanceof ScriptActivity) {
      if (!isShowJavaScript())
        return false;
      ScriptActivity ja = (ScriptActivity) a;
      ScriptActivity.JavaScriptTrigger trigger = ja.getJavaScriptTrigger();
      switch (trigger) {
        case SCRIPT: return isShowJavaScriptScript();
        case LOAD: return isShowJavaScriptLoad();
        case CLICK: return isShowJavaScriptClick();
        case MOVE: return isShowJavaScriptMove();
        case KEYBOARD: return isShowJavaScriptKeyboard();
        case FORM: return isShowJavaScriptForm();
        // Any trigger not listed above is governed by the "other" flag.
        default: return isShowJavaScriptOther();
      }
    }
    return true;    
  }

  private boolean matchesApi(ActivityPath t) {
    // Only parsing and execution paths are filtered by API. A path with an empty API list passes
    // only when Api.NONE is shown. Otherwise at least one of the path's APIs must be shown.
    if (t.getKind() != ActivityKind.JAVASCRIPT_PARSING && t.getKind() != ActivityKind.JAVASCRIPT_EXECUTION)
      return true;
    List<Api> apis = t.getAPIs();
    // An API missing from the map counts as hidden, so if the session's list lacks Api.NONE, paths
    // without APIs never pass.
    if (apis.isEmpty())
      return isShowJavaScriptApi(Api.NONE);
    for (Api api : apis)
      if (isShowJavaScriptApi(api))
        return true;
    return false;
  }

  /**
   * Reports active filtering when any flag is off or any known API is hidden; an empty API map
   * counts as all shown.
   */
  @Override
  public boolean isFiltering() {
    return !isShowJavaScript    || !isShowJavaScriptScript     || !isShowJavaScriptLoad
          || !isShowJavaScriptClick || !isShowJavaScriptMove     || !isShowJavaScriptKeyboard
          || !isShowJavaScriptForm  || !isShowJavaScriptOther    || !isShowingAllApis();
  }

  private boolean isShowingAllApis() {
    for (boolean isShow : isShowApiMap.values())
      if (!isShow)
        return false;
    return true;
  }

  /**
   * Each setter below stores its flag and then fires a change so listeners can refresh.
   */
  public void setShowJavaScript(boolean isShowJavaScript) {
    this.isShowJavaScript = isShowJavaScript;
    fireChanged();
  }
  public boolean isShowJavaScript() {
    return isShowJavaScript;
  }

  public void setShowJavaScriptScript(boolean isShowJavaScriptScript) {
    this.isShowJavaScriptScript = isShowJavaScriptScript;
    fireChanged();
  }
  public boolean isShowJavaScriptScript() {
    return isShowJavaScriptScript;
  }

  public void setShowJavaScriptLoad(boolean isShowJavaScriptLoad) {
    this.isShowJavaScriptLoad = isShowJavaScriptLoad;
    fireChanged();
  }
  public boolean isShowJavaScriptLoad() {
    return isShowJavaScriptLoad;
  }

  public void setShowJavaScriptClick(boolean isShowJavaScriptClick) {
    this.isShowJavaScriptClick = isShowJavaScriptClick;
    fireChanged();
  }
  public boolean isShowJavaScriptClick() {
    return isShowJavaScriptClick;
  }

  public void setShowJavaScriptMove(boolean isShowJavaScriptMove) {
    this.isShowJavaScriptMove = isShowJavaScriptMove;
    fireChanged();
  }
  public boolean isShowJavaScriptMove() {
    return isShowJavaScriptMove;
  }

  public void setShowJavaScriptKeyboard(boolean isShowJavaScriptKeyboard) {
    this.isShowJavaScriptKeyboard = isShowJavaScriptKeyboard;
    fireChanged();
  }
  public boolean isShowJavaScriptKeyboard() {
    return isShowJavaScriptKeyboard;
  }

  public void setShowJavaScriptForm(boolean isShowJavaScriptForm) {
    this.isShowJavaScriptForm = isShowJavaScriptForm;
    fireChanged();
  }
  public boolean isShowJavaScriptForm() {
    return isShowJavaScriptForm;
  }

  public void setShowJavaScriptOther(boolean isShowJavaScriptOther) {
    this.isShowJavaScriptOther = isShowJavaScriptOther;
    fireChanged();
  }

  public boolean isShowJavaScriptOther() {
    return isShowJavaScriptOther;
  }

  /**
   * put also adds an API the map did not hold yet.
   */
  public void setShowJavaScriptApi(Api api, boolean value) {
    isShowApiMap.put(api, value);
    fireChanged();
  }

  /**
   * Replacing values of existing keys is not a structural change, so writing while iterating the
   * key set does not throw ConcurrentModificationException.
   */
  public void setShowJavaScriptApis(boolean value) {
    for (Api api : isShowApiMap.keySet())
      isShowApiMap.put(api, value);
    fireChanged();
  }

  /**
   * An unknown API returns false rather than null.
   */
  public boolean isShowJavaScriptApi(Api api) {
    Boolean res = isShowApiMap.get(api);
    return res == null ? false : res.booleanValue();
  }

  /**
   * Covers the main flag and all seven trigger flags but leaves every API choice as it is.
   */
  public void setAll(boolean set) {
    isShowJavaScript       = set;
    isShowJavaScriptScript    = set;
    isShowJavaScriptLoad      = set;
    isShowJavaScriptClick   = set;
    isShowJavaScriptMove      = set;
    isShowJavaScriptKeyboard  = set;
    isShowJavaScriptForm      = set;
    isShowJavaScriptOther     = set;
    fireChanged();
  }
  
  /**
   * Unlike setAll, the main JavaScript flag is left as it is.
   */
  public void showAllTriggers(boolean show) {
    isShowJavaScriptScript  = show;
    isShowJavaScriptLoad    = show;
    isShowJavaScriptClick   = show;
    isShowJavaScriptMove    = show;
    isShowJavaScriptKeyboard  = show;
    isShowJavaScriptForm    = show;
    isShowJavaScriptOther   = show;
    fireChanged();
  }
  
  /**
   * Copies every flag and the API entries into this filter's own map, so later changes to either
   * filter do not reach the other; one change event is fired at the end.
   */
  public void update(JavaScriptFilter from) {
    isShowJavaScript       = from.isShowJavaScript;
    isShowJavaScriptScript    = from.isShowJavaScriptScript;
    isShowJavaScriptLoad      = from.isShowJavaScriptLoad;
    isShowJavaScriptClick     = from.isShowJavaScriptClick;
    isShowJavaScriptMove      = from.isShowJavaScriptMove;
    isShowJavaScriptKeyboard  = from.isShowJavaScriptKeyboard;
    isShowJavaScriptForm  = from.isShowJavaScriptForm;
    isShowJavaScriptOther  = from.isShowJavaScriptOther;
    isShowApiMap.clear();
    isShowApiMap.putAll(from.isShowApiMap);
    fireChanged();
  }
}

public static class NetworkFilter extends TableFilter<ActivityPath> {
  private boolean isShowNetwork    = true;
  private boolean isShowNetworkCached  = true;
  
  public NetworkFilter() {
    super(MessageConstants.FILTER_NAME_NETWORK);
  }

  /**
   * Only NETWORK paths are tested; they pass when network is shown and either cached requests are
   * shown or the request did not come from cache. Example: network on, cached off, a request
   * served from cache is hidden.
   */
  @Override
  public boolean matches(ActivityPath t) {
    if (t.getKind() == ActivityKind.NETWORK) {
      // The cast relies on a NETWORK path's activity being a NetworkActivity.
      NetworkActivity activity = (NetworkActivity) t.getActivity();
      return isShowNetwork() && (isShowNetworkCached() || !activity.getRequest().isFromCache());
    }
    return true;
  }
  
  @Override
  public boolean isFiltering() {
    return !isShowNetwork || !isShowNetworkCached;
  }

  /**
   * Turning network off also clears the cached flag, and turning it on again does not restore it.
   * Example: off then on leaves cached requests hidden until the cached flag is set again.
   */
  public void setShowNetwork(boolean isShowNetwork) {
    this.isShowNetwork = isShowNetwork;
    if (!isShowNetwork)
      isShowNetworkCached = false;
    fireChanged();
  }
  public boolean isShowNetwork() {
    return isShowNetwork;
  }
  
  public void setShowNetworkCached(boolean isShowNetworkCached) {
    this.isShowNetworkCached = isShowNetworkCached;
    fireChanged();
  }
  public boolean isShowNetworkCached() {
    return isShowNetworkCached;
  }
  
  public void setAll(boolean set) {
    isShowNetwork  = set;
    isShowNetworkCached = set;
    fireChanged();
  }
  
  public void update(NetworkFilter from) {
    isShowNetwork  = from.isShowNetwork;
    isShowNetworkCached = from.isShowNetworkCached;
    fireChanged();
  }
}

public static class RenderingFilter extends TableFilter<ActivityPath> {
  private boolean isShowRendering  = true;
  
  public RenderingFilter() {
    super(MessageConstants.FILTER_NAME_RENDERING);
  }

  @Override
  public boolean matches(ActivityPath t) {
    // Layout rendering entries with at most one child are always hidden, whatever the flag, and
    // isFiltering does not count them. Example: a layout entry with 0 or 1 child is hidden, one
    // with 2 children shows while rendering is shown.
    if (t.getKind() == ActivityKind.RENDERING) {
      if ((t.getActivity().getDetails().equals(MessageConstants.RENDERING_LAYOUT)) && t.getActivity().getChildren().size() <= 1)
        return false;
      return isShowRendering;
    }
    return true;
  }
  
  @Override
  public boolean isFiltering() {
    return !isShowRendering;
  }

  public void setShowRendering(boolean isShowRendering) {
    this.isShowRendering = isShowRendering;
    fireChanged();
  }
  public boolean isShowRendering() {
    return isShowRendering;
  }
  
  public void setAll(boolean set) {
    isShowRendering  = set;
    fireChanged();
  }
  
  public void update(RenderingFilter from) {
    isShowRendering = from.isShowRendering;
    fireChanged();
  }
}

public void sortByExecutionTime() {
  activityView.sortByExecutionTime();
}

/**
 * Snapshots the current page, pane visibility, sash weights, filter flags and sub-view states. The
 * filters are copied into the state's own instances through update, so later changes here do not
 * alter the snapshot.
 */
@Override
public PurePathViewState getState() {
  PurePathViewState s = new PurePathViewState();

  s.page = addressBar.getCurrentPage();

  s.showPaths = viewControl.isShowPaths();
  s.showDetails = viewControl.isShowDetails();
  s.showContributors = viewControl.isShowContributors();
  s.showStack = viewControl.isShowStack();
  s.showSource = viewControl.isShowSource();

  s.verticalWeights = verticalSash.getWeights();
  s.detailsWeights = detailsSash.getWeights();

  s.javaScriptFilter.update(javaScriptFilter);
  s.networkFilter.update(networkFilter);
  s.renderingFilter.update(renderingFilter);

  s.activityViewConfiguration = activityView.getState();
  s.activityTreeConfiguration = activityTreeView.getState();

  // The casts rely on the contributor composite and stack view returning these state types.
  s.contributorViewConfiguration = (PurePathViewState.DetailsViewCompositeState) contributorView.getState();
  s.stackViewConfiguration = (PurePathViewState.StackViewState) stackView.getState();

  return s;
}

/**
 * The order matters: pane visibility is set first and details last, because the single pane
 * toggles may make the details row visible again while showDetails(false) then hides it and
 * disables the pane entries. Filter updates each fire a change, and both sashes are laid out at
 * the end.
 */
@Override
public void setState(AnalysisViewState state) {
  PurePathViewState s = (PurePathViewState) state;

  viewControl.showPaths(s.showPaths);
  viewControl.showContributors(s.showContributors);
  viewControl.showStack(s.showStack);
  viewControl.showSource(s.showSource);
  viewControl.showDetails(s.showDetails);

  // Weights are applied after visibility so they are set for the final set of shown regions.
  verticalSash.setWeights(s.verticalWeights);
  detailsSash.setWeights(s.detailsWeights);

  addressBar.selectPage(s.page);

  javaScriptFilter.update(s.javaScriptFilter);
  networkFilter.update(s.networkFilter);
  renderingFilter.update(s.renderingFilter);

  activityView.setState(s.activityViewConfiguration);
  activityTreeView.setState(s.activityTreeConfiguration);

  contributorView.setState(s.contributorViewConfiguration);
  stackView.setState(s.stackViewConfiguration);

  detailsSash.layout(false);
  verticalSash.layout(false);
}

/**
 * The page is resolved through the address bar first, and the search runs in the page it returns.
 */
public void findSubPaths(Page page, Set<Activity> activities, Set<NetworkRequest> requests) {
  page = addressBar.selectPage(page);
  activityView.findSubPaths(page, activities, requests);
}

public void findActivities(Set<Activity> activities) {
  activityView.findActvities(activities);
}

/**
 * A request is searched in the path table, while the Activity overloads below search the tree.
 */
public void find(NetworkRequest request) {
  activityView.find(request);
}

/**
 * Only the first match is found in the tree; the set overload finds every given activity.
 */
public void find(Activity activity) {
  activityTreeView.findFirst(activity);
}

public void find(Set<Activity> activities) {
  activityTreeView.findAll(activities);
}

}
