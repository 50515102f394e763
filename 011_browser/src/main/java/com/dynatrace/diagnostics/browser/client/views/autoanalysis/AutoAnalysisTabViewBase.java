/*
 * Lays out an auto-analysis tab inside a vertically scrolling container and keeps the scroll
 * area's minimum height in step with the content. createContent builds the ScrolledComposite and
 * the inner main composite, then calls setData(null). setData stores the impact analysis and its
 * statistics, passes it to the subclass's internalSetData and recalculates the height. Subclasses
 * place their widgets in main, size tables with the shared small, medium and large GridData
 * presets, and attach context menus through the two menu helpers. Notification components made
 * here recompute the height whenever they expand or collapse, so the scroll range follows what is
 * visible.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.AnalysisView;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Session;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryStatistics;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.sdk.ui.components.notification.LinkListener;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationComponent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class AutoAnalysisTabViewBase extends AnalysisView {

  /**
   * Stored for subclasses; nothing in this class calls it.
   */
  protected LinkListener forwardLinkListener;
  /**
   * The three presets differ only in heightHint (70, 100 and 170 pixels); each fills horizontally,
   * grabs excess space and can shrink to a minimum of 10 pixels.
   */
  protected GridData smallTableLayout;
  protected GridData mediumTableLayout;
  protected GridData largeTableLayout;

  /**
   * Both are written together by setData; currentAutoStats is null whenever currentAutoImpact is
   * null.
   */
  protected AutoAnalysisImpactAnalysis currentAutoImpact;
  protected AutoAnalysisStatistics currentAutoStats;
  protected Session session;
  protected SummaryStatistics summaryStats;
  /**
   * Created in createContent and null before it, which is why calculateHeight checks both.
   */
  private ScrolledComposite scroll;
  protected Composite main;

  /**
   * The GridData presets are built here, so they exist before createContent or internalSetData
   * runs.
   */
  public AutoAnalysisTabViewBase(AnalysisData analysisData, ClientComposite client, LinkListener forwardLinkListener) {
    super(analysisData, client);
    this.forwardLinkListener = forwardLinkListener;

    this.smallTableLayout = new GridData(GridData.FILL_HORIZONTAL);
    this.smallTableLayout.heightHint = 70;
    this.smallTableLayout.grabExcessHorizontalSpace = true;
    this.smallTableLayout.grabExcessVerticalSpace = true;
    this.smallTableLayout.minimumHeight = 10;

    this.mediumTableLayout = new GridData(GridData.FILL_HORIZONTAL);
    this.mediumTableLayout.heightHint = 100;
    this.mediumTableLayout.grabExcessHorizontalSpace = true;
    this.mediumTableLayout.grabExcessVerticalSpace = true;
    this.mediumTableLayout.minimumHeight = 10;

    this.largeTableLayout = new GridData(GridData.FILL_HORIZONTAL);
    this.largeTableLayout.heightHint = 170;
    this.largeTableLayout.grabExcessHorizontalSpace = true;
    this.largeTableLayout.grabExcessVerticalSpace = true;
    this.largeTableLayout.minimumHeight = 10;
  }

  @Override
  public void createContent(Display display, Shell shell, Composite parent) {
    // create the main container used for scrolling
    scroll = new ScrolledComposite(parent, SWT.V_SCROLL);
    scroll.setLayout(new GridLayout());
    scroll.setLayoutData(new GridData(GridData.FILL_BOTH));

    // create the main composite used to layout the actual content
    main = new Composite(scroll, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.horizontalSpacing = 10;
    gridLayout.verticalSpacing = 0;
    main.setLayout(gridLayout);
    main.setLayoutData(new GridData(GridData.FILL_BOTH));

    // Expanding in both directions makes main fill the viewport, while the minimum height set in
    // calculateHeight stops it shrinking below its preferred size; once content is taller than the
    // viewport, the vertical bar appears.
    scroll.setContent(main);
    // there's always only one element and this should always be expanded horizontal.
    scroll.setExpandHorizontal(true);
    scroll.setExpandVertical(true);

    // create all the content
    setData(null);
    calculateHeight();
  }

  /**
   * Sets the minimum height to main's preferred height, so scrolling starts only when the content
   * is taller than the viewport; it does nothing before createContent. Arrow steps scroll 15
   * pixels and page steps 80. The horizontal bar may be null because the scroller is created with
   * only SWT.V_SCROLL.
   */
  public void calculateHeight() {
    if (scroll != null && main != null) {
      scroll.setMinHeight(main.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);

      if (scroll.getVerticalBar() != null) {
        scroll.getVerticalBar().setIncrement(15);
        scroll.getVerticalBar().setPageIncrement(80);
      }
      if (scroll.getHorizontalBar() != null) {
        scroll.getHorizontalBar().setIncrement(15);
        scroll.getHorizontalBar().setPageIncrement(80);
      }
    }
  }

  public AutoAnalysisImpactAnalysis getAutoImpactAnalysis() {
    return currentAutoImpact;
  }

  @Override
  public void setSession(Session session) {
    this.session = session;
  }

  /**
   * Goes through the overridable one-argument setSession first, then stores the summary
   * statistics.
   */
  public void setSession(Session session, SummaryStatistics summaryStats) {
    setSession(session);
    this.summaryStats = summaryStats;
  }

  /**
   * Accepts null, which clears both fields; createContent passes null, so internalSetData must
   * handle it. The height is recalculated afterwards because the new content can change main's
   * preferred size.
   */
  public void setData(AutoAnalysisImpactAnalysis autoImpact) {
    currentAutoImpact = autoImpact;
    currentAutoStats = autoImpact != null ? autoImpact.getAutoAnalysisStatistics() : null;
    internalSetData(autoImpact);
    calculateHeight();
  }

  /**
   * Receives the value setData has already stored in currentAutoImpact, which may be null.
   */
  protected abstract void internalSetData(AutoAnalysisImpactAnalysis autoImpact);


  /**
   * builder.start must come before the actions, and build attaches the finished menu to the
   * table's widget.
   */
  protected void createCopyFindContextMenu(MenuBuilder builder, TableView<?> table) {
    builder.start();
    builder.action(CopyAction.instance());
    builder.action(new SearchAction(table.getSearchableTable()));
    builder.build(table.getTable());
  }


  /**
   * Builds a menu with details, drill to PurePaths, drill to network, a separator, copy and
   * search. Each custom action has an enablement check: details needs exactly one selected row,
   * and both drill-downs need at least one.
   */
  protected void createFullTableContextMenu(MenuBuilder builder, final TableView<NetworkActivity> table) {
    builder.start();

    final TableView<NetworkActivity> tableHelper = table;

    builder.action(MessageConstants.MENU_ITEM_DETAILS, "lense.gif", new Runnable() {
      public void run() {
        List<NetworkActivity> selection = tableHelper.getSelection();
        // Repeats the enablement rule so details open only for a single selected row.
        if (selection.size() == 1) {
          tableHelper.createDetailsContent(selection.get(0));
        }
      }
    }, new Function.Function0<Boolean>() {
      public Boolean eval() {
        return tableHelper.getSelectionCount() == 1;
      };
    });

    builder.action(MessageConstants.MENU_ITEM_DRILL_PUREPATHS,
        "path.gif",
        new Runnable() {
          public void run() {
            // The selection is copied into a set, so duplicate activities are passed once.
            Set<Activity> requests = new HashSet<Activity>();
            requests.addAll(tableHelper.getSelection());
            // currentAutoImpact is read when the item runs, not when the menu is built, so the
            // page comes from the most recent setData.
            client.drillDownIntoPurePathView(analysisData,
                currentAutoImpact.getAutoAnalysisStatistics().getPage(),
                requests
                );
          }
        },
        new Function.Function0<Boolean>() {
          public Boolean eval() {
            return tableHelper.getSelectionCount() > 0;
          }
        });


    builder.action(MessageConstants.MENU_ITEM_DRILL_NETWORK,
        "network/webrequest.gif",
        new Runnable() {
          public void run() {
            // Each selected activity is mapped to its request; the set keeps equal requests only
            // once.
            Set<NetworkRequest> requests = new HashSet<NetworkRequest>();
            for (NetworkActivity act : tableHelper.getSelection()) {
              requests.add(act.getRequest());
            }
            client.drillDownIntoNetwork(analysisData
                , currentAutoImpact.getAutoAnalysisStatistics().getPage()
                , requests
          );
          }
        },
        new Function.Function0<Boolean>() {
          public Boolean eval() {
            return tableHelper.getSelectionCount() > 0;
          }
        });

    builder.seperator();
    builder.action(CopyAction.instance());
    builder.action(new SearchAction(table.getSearchableTable()));
    builder.build(table.getTable());
  }

  /**
   * Uses a title size of 14 and a left indent of 5.
   */
  protected NotificationComponent createNotificationComponent() {
    return createNotificationComponent(14, 5);
  }

  /**
   * The anonymous subclass calls super first and then calculateHeight, so expanding or collapsing
   * a notification updates the scroll range.
   */
  protected NotificationComponent createNotificationComponent(int titleSize, int leftIndent) {
    return new NotificationComponent(titleSize, leftIndent) {
      @Override
      protected void expansionStateChanged() {
        super.expansionStateChanged();
        calculateHeight();
      }
    };
  }
}
