/*
 * Shows several DetailsViews as tabs and forwards model and clear calls to the tab that is
 * currently selected. The last model is remembered through weak references and sent again whenever
 * the selected tab changes, so each tab loads data only when it is shown. Context menus, reset and
 * state handling go to every child view. Views must be added before createContent, which creates
 * one tab per view in list order.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.views.state.PurePathViewState;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DetailsViewComposite extends DetailsView implements SelectionListener {
	/**
	 * The list index equals the tab index, which getSelectedView and the state arrays depend on.
	 */
	private final ArrayList<DetailsView> views = new ArrayList<DetailsView>();
	private TabFolder tabFolder;
	/**
	 * Weak references keep the composite from holding the model in memory; once the model is
	 * collected, switching tabs leaves the new tab as it was. At most one of the two references is
	 * set.
	 */
	private WeakReference<Collection<ActivityNode>> currentModel = null;
	private WeakReference<ActivityNode> currentActivity = null;

	public DetailsViewComposite(JavaScriptView javaScriptView) {
		super(javaScriptView);
	}

	public void addView(DetailsView view) {
		views.add(view);
	}

	public void createContent(Display display, Shell shell, Composite parent) {
		tabFolder = new TabFolder(parent, SWT.TOP);
		for (DetailsView view : views) {
			TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
			tabItem.setText(view.getTitle());
			Composite composite = new Composite(tabFolder, SWT.NONE);
			composite.setLayout(new FillLayout());
			view.createContent(display, shell, composite);
			tabItem.setControl(composite);
		}
		tabFolder.pack();
		tabFolder.addSelectionListener(this);
	}

	private void propagateModel() {
		Collection<ActivityNode> model;
		// A single activity takes precedence; calling setModel again records the same reference
		// again.
		if (currentActivity != null) {
			ActivityNode activity = currentActivity.get();
			if (activity != null) {
				setModel(activity);
			}
		} else if (currentModel != null) {
			model = currentModel.get();
			if (model != null) {
				setModel(model);
			}
		}
	}
	
	public void widgetDefaultSelected(SelectionEvent event) {
		// update current view's model
		propagateModel();
	}
	public void widgetSelected(SelectionEvent event) {
		// update newly selected view's model
		propagateModel();
	}

	private DetailsView getSelectedView() {
		// Maps the selected tab back to its view through the shared index.
		return views.get(tabFolder.getSelectionIndex());
	}

	@Override
	public void setModel(ActivityNode activity) {
		getSelectedView().setModel(activity);
		// Overridden so the activity is remembered for later tab switches.
		currentActivity = new WeakReference<ActivityNode>(activity);
		currentModel = null;
	}
	

	@Override
	public void setModel(Collection<ActivityNode> activities) {
		// Only the visible tab receives the data; the others get it later through propagateModel
		// when they are selected.
		getSelectedView().setModel(activities);
		currentModel = new WeakReference<Collection<ActivityNode>>(activities);
		currentActivity = null;
	}

	@Override
	public void clear() {
		// Only the visible view is cleared, and the remembered model is kept, so switching tabs
		// fills the next view again.
		getSelectedView().clear();
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
		// Every child view adds its items to the same builder.
		for (DetailsView view : views) {
			view.createContextMenus(builder);
		}
	}

	@Override
	public void reset() {
		for (DetailsView view : views) {
			view.reset();
		}
	}

	@Override
	public PurePathViewState.DetailsViewState getState() {
		int selectedTab = tabFolder.getSelectionIndex();
		// One state per view, in the same order as views, along with the selected tab index.
		PurePathViewState.DetailsViewState[] viewStates = new PurePathViewState.DetailsViewState[views.size()];
		for (int i=0; i<viewStates.length; ++i) {
			viewStates[i] = views.get(i).getState();
		}
		return new PurePathViewState.DetailsViewCompositeState(selectedTab, viewStates);
	}

	@Override
	public void setState(PurePathViewState.DetailsViewState state) {
		assert state instanceof PurePathViewState.DetailsViewCompositeState;
		PurePathViewState.DetailsViewCompositeState s = (PurePathViewState.DetailsViewCompositeState)state;
		// Restoring assumes the same number and order of views as when the state was saved.
		assert s.viewStates.length == views.size();
		// select tab
		tabFolder.setSelection(s.selectedTab);
		// set view states
		for (int i=0; i<s.viewStates.length; ++i) {
			views.get(i).setState(s.viewStates[i]);
		}
	}

	@Override
	public Control getControl() {
		return tabFolder;
	}
	@Override
	public String getTitle() {
		// The composite has no title or description of its own; with assertions enabled this
		// fails, and without them it returns null.
		assert false;
		return null;
	}
	@Override
	public String getDescription() {
		assert false;
		return null;
	}
}
