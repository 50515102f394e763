/*
 * Wraps an AjaxTimeline as an analysis view and turns timeline selections into drill-downs. The
 * timeline widget is only built in createContent, so the menu, input, theme, options and layout
 * calls all forward to it and need createContent to have run first. drillDown sorts the selection
 * into network requests and other activities, then opens either the network view or the PurePath
 * view through the client.
 */
package com.dynatrace.diagnostics.browser.client.views.timeline;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.AnalysisView;
import com.dynatrace.diagnostics.browser.client.views.network.NetworkView;
import com.dynatrace.diagnostics.browser.client.views.purepath.JavaScriptView;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.Session;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AjaxTimelineView extends AnalysisView {

	private AjaxTimeline timeline;
	private TimelineOptions options;
	private final boolean isShowToolbar;
	
	/**
	 * The options and the toolbar flag are only stored here; they reach the timeline when
	 * createContent builds it.
	 */
	public AjaxTimelineView(AnalysisData analysisData, ClientComposite client, TimelineOptions options, boolean isShowToolbar) {
		super(analysisData, client);
		this.options = options;
		this.isShowToolbar = isShowToolbar;
	}

	@Override
	public void createContent(Display display, Shell shell, Composite parent) {
		timeline = new AjaxTimeline(this, options);
		timeline.setShowToolBar(isShowToolbar);
		timeline.createContent(parent, 0);
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
		timeline.createContextMenus(builder);
	}

	@Override
	public void setSession(Session session) {
		// Shows every page of the session.
		setInput(session, session.getPages());
	}

	public void setInput(Session session, List<Page> pages) {
		timeline.setSession(session, pages);
	}

	/**
	 * No page is specified, so the complete selection will be taken for the query of the network and PurePath view.
	 */
	public void drillDown(List<Object> selection) {
		drillDown(null, selection);
	}
	
	/**
	 * Network activities add their request, kept in selection order without duplicates; any other
	 * Activity is kept as a path. The network view is chosen only when at least one request was
	 * found and nothing cleared gotoNetwork. A single XHR request or a single non-network activity
	 * sends the whole selection to the PurePath view instead. Example: two plain image requests
	 * open the network view, while the same two plus a script activity open the PurePath view with
	 * one path and two requests. An empty selection, or one with no activities, opens nothing.
	 */
	public void drillDown(Page page, List<Object> selection) {
		List<Activity> paths = new ArrayList<Activity>();
		Set<NetworkRequest> requests = new LinkedHashSet<NetworkRequest>();

		boolean gotoNetwork = true;
		
		for (Object o : selection) {
			if (o instanceof NetworkActivity) {
				NetworkActivity networkActivity = (NetworkActivity) o;
				if (networkActivity.getRequest().isXHR()) {
					gotoNetwork = false;
				}
				requests.add(networkActivity.getRequest());
			} else if (o instanceof Activity){
				paths.add((Activity) o);
				gotoNetwork = false;
			}
		}

		if (!requests.isEmpty() && gotoNetwork) {
			NetworkView view = client.createNetworkView(analysisData);
			view.showNetworkRequests(page, requests);
		} else if (paths.size()>0 || requests.size()>0) {
			JavaScriptView view = client.createPurePathView(analysisData);
			view.findSubPaths(page, new HashSet<Activity>(paths), requests);
		}
	}

	@Override
	public void overrideTheme() {
		timeline.overrideTheme();
	}

	public void setOptions(TimelineOptions options) {
		timeline.setOptions(options);
	}

	public TimelineOptions getOptions() {
		return options;
	}

	public void setLayoutData(GridData data) {
		this.timeline.setLayoutData(data);
	}
}
