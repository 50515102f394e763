/*
 * Shows the response of a selected network activity by delegating to a ContentView: createContent
 * builds it, and the menu, model and control methods all forward to it, so createContent must run
 * before any of them.
 */
package com.dynatrace.diagnostics.browser.client.views.network;

import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class NetworkResponseView extends AnalysisViewPart {

	private ContentView content;

	public NetworkResponseView(NetworkView networkView) {
		super(networkView);
	}

	@Override
	public void createContent(Display display, Shell shell, Composite parent) {
		content = new ContentView();
		content.createContent(display, shell, parent);
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
		content.createContextMenus(builder);
	}

	public void setModel(NetworkActivity activity) {
		// Only the activity's request is passed on; the activity itself is not kept.
		content.setInput(activity.getRequest());
	}

	public Control getControl() {
		return content.getControl();
	}

}
