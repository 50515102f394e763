/*
 * Shows the aggregated contributors of a page as a table and lets the user act on them through
 * selection and a context menu. setModel turns the page's top-level activities into contributors,
 * sums their internal durations into totalInternalDuration and hands the list to the table model.
 * A paint listener uses that sum to draw each row's share as a bar. Selecting one row pushes its
 * prototype activity to the owning HotspotView; a default selection or the analyze action pushes
 * all of the contributor's activities. createContent must run before setModel, createContextMenus,
 * clear or any accessor, since they all use the table or model it creates.
 */
package com.dynatrace.diagnostics.browser.client.views.hotspot;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ColorManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.details.ContributorDetailsProvider;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableColumnPaintListener;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableFilter;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModel;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModelChangeListener;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.timechart.TimeChartUtils;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRulesetManager;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.metadata.MetaScript;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.Aggregation;
import com.dynatrace.diagnostics.browser.server.model.Contributor;
import com.dynatrace.diagnostics.browser.server.model.FunctionCall;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.RootActivity;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.sdk.ClientUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class HotspotListView extends AnalysisViewPart {
	
	/**
	 * Owning view that receives the chosen activities, drill-downs and script-browser requests.
	 */
	private final HotspotView hotspotView;
	
	
	private TableView<Contributor> table;
	private TableModel<Contributor> model;
	/**
	 * Sum of every contributor's internal duration for the current page; it is the divisor in the
	 * column 3 bar.
	 */
	private long totalInternalDuration;
	/**
	 * Last page passed to setModel, compared by identity so that passing the same page again skips
	 * the rebuild.
	 */
	private Page data;

	public HotspotListView(HotspotView hotspotView) {
		super(hotspotView);
		
		this.hotspotView = hotspotView;
	}

	@Override
	public void createContent(Display display, final Shell shell, Composite parent) {
		
		table = new TableView<Contributor>(parent,
				SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI,
				new HotspotListTableConfig(this));
		
		table.getTable().addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				final List<Contributor> selection = table.getSelection();
				
				// Multi-selection is allowed, but only a single selected row updates the hotspot
				// view.
				if (selection.size() == 1) {
					
					Contributor node = selection.get(0);
					Client.exec(new Runnable() {
						
						@Override
						public void run() {
							
							hotspotView.setActivity(node.getPrototype());
						}
					});
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
				// Double-click or Enter on a row shows the backtraces of that contributor.
				showBacktraces();
			}
		});

		table.addColumnPaintListener(3, new TableColumnPaintListener<Contributor>() {
			
			public void paintColumn(Contributor data, GC gc, int left, int ycenter, int width, int height) {

				// Guards the division below for pages with no contributors or only zero durations.
				if (totalInternalDuration == 0) return;
				
				// share of the total internal duration in per mille
				long pct = 1000 * data.getInternalDuration() / totalInternalDuration;
				// Example: an internal duration of 250 out of 1000 gives pct 250, so the chart
				// gets 0, 750, 250, 1000; integer division truncates, so 1 out of 3 gives 333.
				TimeChartUtils.renderTimeChart(gc, left, ycenter, width, height, 
						ColorManager.DARK_RED, 0, 1000 - pct, pct, 1000);
			}
		});
		
		table.setSummaryTooltipProvider(new ContributorDetailsProvider());
		
		model = table.getModel();

		model.addChangeListener(new TableModelChangeListener<Contributor>() {
			
			public void modelChanged(TableModel<Contributor> model) {
			}
		});
	}

	@Override
	public void createContextMenus(MenuBuilder builder) {
		
		builder.start();
		
		builder.action(MessageConstants.MENU_ITEM_ANALYZE_ACTIVITY, "analyse.gif", new Runnable() {
			public void run() {
				showBacktraces();
			}
		}, new Function.Function0<Boolean>() {
			
			@Override
			public Boolean eval() {

				return table.getSelectionCount() == 1;
			}
		}).setKeyAccelerator(SWT.CR).setDefaultAction(true);
		
		builder.seperator();
		
		builder.action("Drill Down into PurePaths view", "path.gif", new Runnable() {

			public void run() {
				Contributor contributor = table.getSelection().get(0);

				// Copying into a set removes duplicate activities before the drill-down.
				Set<Activity> paths = new HashSet<Activity>();
				paths.addAll(contributor.getActivities());

				hotspotView.drillDownIntoPurePathView(paths);
			}
		}, new Function.Function0<Boolean>() {

			@Override
			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}
		});

		builder.seperator();
		builder.action(MessageConstants.MENU_ITEM_DETAILS,
				"lense.gif", new Runnable() {

					public void run() {
						final List<Contributor> selection = table.getSelection();

						if (selection.size() == 1) {
							table.createDetailsContent(selection.get(0));
						}
					}
				}, new Function.Function0<Boolean>() {
					@Override
					public Boolean eval() {
						return table.getSelectionCount() == 1;
					}
				});
		
		builder.action(MessageConstants.MENU_ITEM_SHOW_IN_SCRIPTBROWSER,
				null, new Runnable() {

					public void run() {
						final List<Contributor> selection = table
								.getSelection();

						if (selection.size() == 1) {
							Contributor node = selection.get(0);
							
							Activity activity = node.getPrototype();
							// Only function-call prototypes have a script to open; any other
							// selection leaves the action with nothing to do.
							if (activity instanceof FunctionCall) {
								hotspotView.openScriptBrowser((FunctionCall) activity);
							}
						}
					}
				}, new Function.Function0<Boolean>() {
					// Enables the item under the same single function-call condition that run
					// checks.
					@Override
					public Boolean eval() {
						final List<Contributor> selection = table
								.getSelection();

						if (selection.size() == 1) {
							Contributor node = selection.get(0);
							
							Activity activity = node.getPrototype();
							if (activity instanceof FunctionCall) {
								return true;
							}
						}
						return false;
					}
				});
                       
		builder.seperator();

		// The function-exclusion item is added to the menu only in debug mode.
		if (ClientUtils.isDebugMode()) {

			builder.action(MessageConstants.MENU_ITEM_EXCLUDE_FUNCTION, null,
					new Runnable() {

						public void run() {
							final List<Contributor> selection = table.getSelection();
                            List<MetaFunction> functions = new ArrayList<MetaFunction>();
                            
							// Contributors whose prototype is not a function call are skipped, so
							// the reported count covers function calls only.
							for (Contributor c : selection) {
								final Activity activity = c.getPrototype();
								if (activity instanceof FunctionCall) {
									FunctionCall functionCall = (FunctionCall) activity;
                                    MetaFunction function = functionCall.getFunction();
                                    functions.add(function);
								}
							}
							
							InstrumentationRulesetManager.addRules(functions, false);
							
							MessageDialog.openInformation(Display.getCurrent().getActiveShell(),
                                                          "Exclude function(s) from instrumentation",
                                                          functions.size() + 
                                                           " functions were excluded from instrumentation\n\n" +
														   "Instrumentation rules can also be configured in the script browser."
                                      );
						}
					}, new Function.Function0<Boolean>() {
					@Override
					public Boolean eval() {
						return table.getSelectionCount() > 0;
					}
				});
		}

		builder.action(MessageConstants.MENU_ITEM_EXCLUDE, null,
				new Runnable() {

					public void run() {
						final List<Contributor> selection = table.getSelection();

						// Linked set removes duplicate script URLs while keeping them in selection
						// order.
						Set<String> excludedURLs = new LinkedHashSet<String>();
						for (Contributor c : selection) {
							final Activity activity = c.getPrototype();
							if (activity instanceof FunctionCall) {
								FunctionCall functionCall = (FunctionCall) activity;
								MetaFunction function = functionCall.getFunction();
								MetaScript script = function.getScript();

								final String url = script.getUrl();
								// Null URLs and the "-" marker are never passed on for exclusion.
								if (url != null && !"-".equals(url)) {
									excludedURLs.add(url);
								}
							}
						}
						ClientComposite.excludeURLs(excludedURLs);
					}
				}, new Function.Function0<Boolean>() {
					// Enables the item only when at least one selected row would yield a URL that
					// run would collect.
					@Override
					public Boolean eval() {
						final List<Contributor> selection = table.getSelection();

						for (Contributor c : selection) {
							final Activity activity = c.getPrototype();
							if (activity instanceof FunctionCall) {
								FunctionCall functionCall = (FunctionCall) activity;
								MetaFunction function = functionCall.getFunction();
								MetaScript script = function.getScript();

								final String url = script.getUrl();
								if (url != null && !"-".equals(url)) {
									return true;
								}
							}
						}
						return false;
					}
				});
		builder.seperator();
		builder.action(CopyAction.instance());
		builder.action(new SearchAction(table.getSearchableTable()));
		builder.build(table.getTable());
	}

	/**
	 * Rebuilds the contributor list only when a different page object arrives; the focus is
	 * cleared on every call. Throws IllegalStateException when called before createContent.
	 */
	public void setModel(Page data) {
		
		if (this.table == null) {
			throw new IllegalStateException("Content not yet created");
		}
		
		if (this.data != data) {
			
			this.data = data;
		
			// The page's children are gathered under a new RootActivity so that
			// Contributor.getContributors can aggregate them.
			RootActivity root = new RootActivity();
			for (Activity activity : data.getChildren()) {
				root.addChild(activity);
				// Runs after addChild, so each child ends with a null parent whatever addChild
				// assigned.
				activity.setParent(null);
			}
		
			List<Contributor> contributors = Contributor.getContributors(root);
		
			// Reset before summing, so totals from an earlier page never carry over.
			totalInternalDuration = 0;
			for (Contributor c : contributors) {
				totalInternalDuration += c.getInternalDuration();
			}
		
			model.setData(contributors);
		}
		
		model.clearFocus();
	}
	
	public void clear() {

		data = null;
		// Divisor is set to 1 rather than 0 while the model data is cleared.
		totalInternalDuration = 1;
		model.clearData();
	}
	
	private void showBacktraces() {
		
		List<Contributor> selection = table.getSelection();
		// Without exactly one selected row nothing happens, which matches the menu item's enable
		// check.
		if (selection.size() == 1) {
			
			final Contributor contributor = selection.get(0);
			
			showBacktraces(contributor);
		}
	}
	
	/**
	 * Hands every activity aggregated in the contributor to the hotspot view, via Client.exec.
	 */
	private void showBacktraces(final Contributor contributor) {
		
		Client.exec(new Runnable() {
			
			@Override
			public void run() {

				hotspotView.setActivities(contributor.getActivities());
			}
		});	
	}

	public Control getControl() {
		return table.getControl();
	}

	public void addFilter(TableFilter<Contributor> filter) {
		model.addFilter(filter);
	}

	public void showTableFilterConfigDialog() {
		table.showFilterConfigDialog();
	}

	public boolean hasTableFilterRules() {
		return table.hasTableFilterRules();
	}

	public TableModel<Contributor> getModel() {
		
		return model;
	}

	/**
	 * Finds contributors whose aggregation key matches the given activity, selects them and shows
	 * their prototype and backtraces. It searches unfiltered data, so a match hidden by a table
	 * filter is still chosen.
	 */
	public void analyzeActivity(Activity activity) {

		// The key comes from the same default key provider for both sides and must not be null,
		// because equals is called on it.
		Object key = Aggregation.DEFAULT_KEY_PROVIDER.getKey(activity);
		
		List<Contributor> cons = model.getUnfilteredData();
		for (Contributor c : cons) {
			
			// Every match is processed with no break, so with several matches the last one decides
			// the final selection and view.
			if (key.equals(Aggregation.DEFAULT_KEY_PROVIDER.getKey(c.getPrototype()))) {
				
				table.setSelection(c);
				hotspotView.setActivity(c.getPrototype());
				showBacktraces(c);
			}
		}
	}

}
