/*
 * Wraps an AjaxTimelineView set to show domains, legend, load, marks, content types and triggers,
 * with pages split, and forwards session, context-menu and input calls to it. createContent has to
 * run first, because it creates the timeline that setSession, createContextMenus and setPage use.
 * setPage shows one page with the session the timeline already holds and stores no session of its
 * own, so setSession should come before setPage.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.AnalysisView;
import com.dynatrace.diagnostics.browser.client.views.timeline.AjaxTimelineView;
import com.dynatrace.diagnostics.browser.client.views.timeline.TimelineOptions;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.Session;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AutoAnalysisTimeLineTabView extends AnalysisView {
  private AjaxTimelineView timeline;
  protected Page page;

  public AutoAnalysisTimeLineTabView(AnalysisData analysisData, ClientComposite client) {
    super(analysisData, client);
  }

  @Override
  public void createContent(Display display, Shell shell, Composite parent) {
    TimelineOptions tOptions = new TimelineOptions();
    tOptions.isShowDomains = true;
    tOptions.isShowLegend = true;
    tOptions.isShowLoad = true;
    tOptions.isShowMarks = true;
    tOptions.isVisualizeContentTypes = true;
    tOptions.isVisualizeTrigger = true;
    tOptions.isSplitPages = true;

    // Browser event names that the timeline treats as special triggers when it visualises
    // triggers.
    tOptions.specialTriggers.add("click");
    tOptions.specialTriggers.add("mouseup");
    tOptions.specialTriggers.add("mousedown");
    tOptions.specialTriggers.add("keypress");
    tOptions.specialTriggers.add("keyup");
    tOptions.specialTriggers.add("keydown");

    timeline = new AjaxTimelineView(analysisData, client, tOptions, true);
    timeline.createContent(display, shell, parent);
    // Applied only after createContent has built the timeline's widgets.
    timeline.overrideTheme();
  }

  @Override
  public void createContextMenus(MenuBuilder builder) {
    timeline.createContextMenus(builder);
  }

  @Override
  public void setSession(Session session) {
    timeline.setSession(session);
  }

  /**
   * Wraps the page in a one-element list and reuses the timeline's current session; the page is
   * also kept for getPage.
   */
  public void setPage(Page page) {
    this.page = page;
    ArrayList<Page> pages = new ArrayList<Page>();
    pages.add(page);
    timeline.setInput(timeline.getSession(), pages);
  }

  public Page getPage() {
    return page;
  }

}
