/*
 * Shows a page's hotspot list above back-trace, forward-trace and source-code panes in one
 * vertical sash, with a dropdown that shows or hides each pane and a filter bar for narrowing the
 * list. setSession loads the session's APIs into the shared HotspotFilter, and setModel or
 * refreshModel give the chosen page to the list and clear the three detail panes. setActivities
 * fills the trace panes and setActivity fills the source pane. When the filter fires a change, a
 * listener registered in the constructor refreshes the filter bar. createContent must run before
 * setSession, setModel or the show methods, because they use the bars and pane controls it
 * creates.
 */
package com.dynatrace.diagnostics.browser.client.views.hotspot;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.FilterBar;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableFilter;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableFilterChangeListener;
import com.dynatrace.diagnostics.browser.client.views.AddressBar;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.AnalysisView;
import com.dynatrace.diagnostics.browser.client.views.DropdownToolItem;
import com.dynatrace.diagnostics.browser.client.views.JavaScriptSourceView;
import com.dynatrace.diagnostics.browser.client.views.ViewWithModel;
import com.dynatrace.diagnostics.browser.client.views.state.AnalysisViewState;
import com.dynatrace.diagnostics.browser.client.views.state.HotspotViewState;
import com.dynatrace.diagnostics.browser.server.metadata.Api;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.Contributor;
import com.dynatrace.diagnostics.browser.server.model.FunctionCall;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.Session;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class HotspotView extends AnalysisView implements ViewWithModel<Page> {

	
	private SashForm verticalSash;
	/**
	 * The panes are built with the view, but their controls exist only after createContent has
	 * run.
	 */
	private HotspotListView listView = new HotspotListView(this);
	private HotspotBacktraceView backtraceView = new HotspotBacktraceView(this);
	private HotspotForwardtraceView forwardtraceView = new HotspotForwardtraceView(this);
	private JavaScriptSourceView sourceView = new JavaScriptSourceView();
	
	private AddressBar addressBar;
	private FilterBar filterBar;
	
	/**
	 * One filter instance is shared by the list view, which applies it to rows, and by the filter
	 * bar, which edits it and reports its state.
	 */
	private HotspotFilter hotspotFilter = new HotspotFilter();
	
	public HotspotView(AnalysisData data, ClientComposite client) {
		super(data, client);

		// filterBar is assigned only in createContent, so the filter should fire changes only
		// after that.
		TableFilterChangeListener<Contributor> listener = new TableFilterChangeListener<Contributor>() {
			@Override
			public void filterChanged(TableFilter<Contributor> filter) {
				filterBar.checkFilterState();
			}
		};
		hotspotFilter.addChangeListener(listener);

	}
	
	public void createContent(Display display, Shell shell, Composite parent) {
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);
		
		// The address bar is given a view-mode dropdown in which each check item shows or hides
		// one pane of the sash.
		addressBar = new AddressBar(this, true, analysisData.getSession().getAgentType()) {
			@Override
			protected void createViewConfigBar(Composite parent) {
				
				ToolBar toolbar = new ToolBar(parent, SWT.WRAP | SWT.FLAT | SWT.RIGHT);
				
				createViewsMenu(toolbar);
			}
			private void createViewsMenu(ToolBar toolbar) {

				ToolItem viewMode = new ToolItem(toolbar, SWT.DROP_DOWN);
				viewMode.setToolTipText(MessageConstants.TOOLTIP_VIEWMODE);
				viewMode.setImage(ImageManager.getImage("viewmode.gif"));
				DropdownToolItem dropDown = new DropdownToolItem(viewMode);

				final MenuItem buttonHotspots = dropDown.add("Hotspots", true);
				// The listener reads the item's selection after the click, so the show method
				// receives the item's new checked state.
				buttonHotspots.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						showHotspots(buttonHotspots.getSelection());
					}
				});
				final MenuItem buttonBacktrace = dropDown.add("Back Traces", true);
				buttonBacktrace.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						showBacktrace(buttonBacktrace.getSelection());
					}
				});
				final MenuItem buttonForwardtrace = dropDown.add("Forward Traces", true);
				buttonForwardtrace.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						showForwardtrace(buttonForwardtrace.getSelection());
					}
				});
				final MenuItem buttonSource = dropDown.add("Source Code", true);
				buttonSource.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						showSource(buttonSource.getSelection());
					}
				});
			}
		};
		addressBar.createContent(display, shell, composite);
		
		filterBar = new HotspotViewFilterBar();
		filterBar.createContent(shell, composite);
		
		// Sash children take the order they are created in: list, back traces, forward traces,
		// source.
		verticalSash = new SashForm(composite, SWT.VERTICAL | SWT.SMOOTH);
		verticalSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		listView.createContent(display, shell, verticalSash);
		
		backtraceView.createContent(display, shell, verticalSash);
		
		forwardtraceView.createContent(display, shell, verticalSash);
		
		sourceView.createContent(display, shell, verticalSash);
		
		// The four weights match those four children in order, so the list starts with 40 percent
		// of the height and each other pane with 20 percent.
		verticalSash.setWeights(new int[] {40, 20, 20, 20});

		listView.addFilter(hotspotFilter);
		
		// initFilters also registers the list model's custom filter, so it reads listView's model
		// at this point.
		filterBar.initFilters();
		
	}

	public void createContextMenus(MenuBuilder builder) {
		listView.createContextMenus(builder);
		backtraceView.createContextMenus(builder);
		forwardtraceView.createContextMenus(builder);
		sourceView.createContextMenus(builder);
	}

	public void setActivities(List<Activity> activities) {
		backtraceView.setActivities(activities);
		forwardtraceView.setActivities(activities);
	}
	public void openScriptBrowser(FunctionCall activity) {
		client.openScriptBrowser(analysisData, activity.getFunction());
	}
	public void setActivity(Activity activity) {
		// A FunctionCall shows its function's script; any other activity, including null
		// (instanceof is false), clears the source pane.
		if(activity instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) activity;
			sourceView.setModel(call.getFunction().getScript(), call.getFunction());
		}
		else {
			sourceView.clear();
		}
	}
	public void setSession(Session session) {
		// setApis resets every API to shown and does not fire a change, so checkFilterState is
		// called explicitly afterwards.
		hotspotFilter.setApis(session.getAPIs());
		addressBar.setSession(session);
		
		filterBar.checkFilterState();
	}
	public void setModel(Page page) {

		// The page returned by selectPage is used, since the address bar may pick a different one;
		// the detail panes are cleared because they showed the previous selection.
		page = addressBar.selectPage(page);
		listView.setModel(page);
		
		backtraceView.clear();
		forwardtraceView.clear();
		sourceView.clear();
	}
	
	public void refreshModel() {
		
		// note: the page might change as we reload
		Page page = addressBar.selectPage(addressBar.getCurrentPage());
		// Rereading the current page through selectPage lets the list pick up a page that changed
		// during the reload.
		listView.setModel(page);
		
		backtraceView.clear();
		forwardtraceView.clear();
		sourceView.clear();
	}

	private void showHotspots(boolean checked) {
		listView.getControl().setVisible(checked);
		// Laying out the sash again lets the remaining visible panes share the space that a hidden
		// pane frees.
		verticalSash.layout(false);
	}
	private void showBacktrace(boolean checked) {
		backtraceView.getControl().setVisible(checked);
		verticalSash.layout(false);
	}
	private void showForwardtrace(boolean checked) {
		forwardtraceView.getControl().setVisible(checked);
		verticalSash.layout(false);
	}
	private void showSource(boolean checked) {
		sourceView.getControl().setVisible(checked);
		verticalSash.layout(false);
	}
	
	public HotspotFilter getHotspotFilter() {
		return hotspotFilter;
	}
	
	private class HotspotViewFilterBar extends FilterBar {
		
		/**
		 * The filter menu holds the API submenu, a separator, and then the custom table filter
		 * check item.
		 */
		protected void createMenu(Menu menu) {
			
			createJavaScriptMenu(menu);
			new MenuItem(menu, SWT.SEPARATOR);
			createUserDefinedMenu(menu);
			
		}

		@Override
		public void initFilters() {
			addFilter(hotspotFilter);
			addFilter(listView.getModel().getCustomFilter());
		}
		
		private void createJavaScriptMenu(Menu menu) {
			createApiSubMenu(menu);
		}

		private void createApiSubMenu(Menu parent) {

			MenuItem menu_filterTrigger = new MenuItem(parent, SWT.CASCADE);
			menu_filterTrigger.setText("JavaScript APIs");
			
			Menu menu = new Menu(parent);
			menu_filterTrigger.setMenu(menu);

			// The submenu is built from the APIs the filter holds now, and each check item starts
			// from that API's current state.
			Set<Api> apis = hotspotFilter.getApis();
			
			MenuItem filterShowAll = new MenuItem (menu, SWT.PUSH);
			filterShowAll.setText("Show all");
			filterShowAll.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Show all and Hide all set every API at once and fire a single change.
					hotspotFilter.setShowJavaScriptApis(true);
				}
			});
			
			MenuItem filterHideAll = new MenuItem (menu, SWT.PUSH);
			filterHideAll.setText("Hide all");
			filterHideAll.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					hotspotFilter.setShowJavaScriptApis(false);
				}
			});
			
			new MenuItem (menu, SWT.SEPARATOR);
			
			for(final Api api : apis) {
				final MenuItem item = new MenuItem (menu, SWT.CHECK);
				item.setText(api.getName());
				item.setSelection(hotspotFilter.isShowJavaScriptApi(api));
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						hotspotFilter.setShowJavaScriptApi(api, item.getSelection());
					}
				});
			}
		}
		
		private void createUserDefinedMenu(Menu menuFilter) {

			final MenuItem menuFilterConfig = new MenuItem (menuFilter, SWT.CHECK);
			menuFilterConfig.setText("Custom table filter");
			menuFilterConfig.setSelection(listView.hasTableFilterRules());
			menuFilterConfig.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					listView.showTableFilterConfigDialog();
					// After the dialog closes, the check mark is set from whether rules now exist,
					// not from the click's toggle, so it stays correct if the dialog is cancelled.
					menuFilterConfig.setSelection(listView.hasTableFilterRules());
					checkFilterState();
				}
			});
		}

	}

	/**
	 * A contributor passes only if its prototype's API is marked shown; APIs not in the map are
	 * hidden.
	 */
	public static class HotspotFilter extends TableFilter<Contributor> {

		/**
		 * The LinkedHashMap keeps APIs in the order passed to setApis, which is also the order of
		 * the check items in the submenu.
		 */
		private final Map<Api, Boolean> isShowApiMap = new LinkedHashMap<Api, Boolean>();
		
		public HotspotFilter() {
			super("Hotspot");
		}
		
		public Set<Api> getApis() {
			return isShowApiMap.keySet();
		}
		/**
		 * For example, setApis([A, B]) gives {A=true, B=true}, and isFiltering then returns false.
		 */
		public void setApis(List<Api> apis) {
			isShowApiMap.clear();
			for(Api api : apis) {
				isShowApiMap.put(api, true);
			}
		}

		@Override
		public boolean matches(Contributor t) {
			boolean ok;
			
			// API
			ok = matchesApi(t); if(!ok) return false;
			
			return true;
		}

		private boolean matchesApi(Contributor t) {
			// An API that is missing from the map makes isShowJavaScriptApi return false, so that
			// contributor is filtered out.
			final Api api = t.getPrototype().getAPI();
			
			// java script
			if(isShowJavaScriptApi(api)) {
				return true;
			}
			return false;
		}
		
		@Override
		public boolean isFiltering() {
			for(Boolean value : isShowApiMap.values()) {
				if(value == false) return true;
			}
			return false;
		}

		public void setShowJavaScriptApi(Api api, boolean value) {
			// put also adds an API that is not yet in the map.
			isShowApiMap.put(api, value);
			fireChanged();
		}
		public void setShowJavaScriptApis(boolean value) {
			// put on keys that already exist only replaces values and makes no structural change,
			// so changing the map while looping over keySet is allowed here.
			for(Api api : isShowApiMap.keySet()) {
				isShowApiMap.put(api, value);
			}
			fireChanged();
		}
		
		public boolean isShowJavaScriptApi(Api api) {
			// A missing entry gives null, which is read as not shown.
			Boolean res = isShowApiMap.get(api);
			return res == null ? false : res;
		}
	}

	/**
	 * The current page stays selected; focus goes to the back-trace pane after the list has
	 * analyzed the activity.
	 */
	public void showAllOccurencesInCurrentPage(Activity activity) {
		listView.analyzeActivity(activity);
		backtraceView.getControl().setFocus();
	}

	public void showAllOccurencesInPage(Page page, Activity activity) {
		// A null page keeps the current page; otherwise setModel switches pages and clears the
		// detail panes before the analysis.
		if (page != null) {
			setModel(page);
		}
		listView.analyzeActivity(activity);
		backtraceView.getControl().setFocus();
	}

	public void showAllOccurencesInSession(Activity activity) {
		// Switching through setModel also clears the detail panes before the list analyzes the
		// activity.
		setModel(addressBar.getSessionPage());
		listView.analyzeActivity(activity);
		backtraceView.getControl().setFocus();
	}

	@Override
	public HotspotViewState getState() {
		return null;
	}

	@Override
	public void setState(AnalysisViewState state) {

	}
	
	
	/**
	 * Drill down into PurePath view
	 */
	public void drillDownIntoPurePathView(Set<Activity> activities) {
		// The drill-down receives the page currently selected in the address bar along with the
		// given activities.
		client.drillDownIntoPurePathView(analysisData, addressBar.getCurrentPage(), activities);
	}
}
