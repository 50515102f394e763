/*
 * Contract for a panel that shows details of one or more activities. Subclasses build their
 * controls in createContent, accept a model, clear, add context menu items, and save and restore a
 * state object.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.views.AnalysisView;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.client.views.state.PurePathViewState;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class DetailsView extends AnalysisViewPart {

	public DetailsView(AnalysisView parent) {
		super(parent);
	}
	
	public abstract String getTitle();
	
	public abstract String getDescription();

	public abstract Control getControl();

	public abstract PurePathViewState.DetailsViewState getState();

	public abstract void setState(PurePathViewState.DetailsViewState state);

	/**
	 * Does nothing by default; subclasses that hold data override it.
	 */
	public void reset() {}

	public abstract void createContextMenus(MenuBuilder builder);

	public abstract void setModel(Collection<ActivityNode> activities);

	public void setModel(ActivityNode activity) {
		// Wraps the single activity in a one-element list, so subclasses only need the collection
		// form unless they override this too.
		setModel(Arrays.asList(activity));
	}
	
	public abstract void clear();

	public abstract void createContent(Display display, Shell shell, Composite parent);

}
