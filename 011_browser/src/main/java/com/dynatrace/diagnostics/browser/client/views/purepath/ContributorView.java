/*
 * Shows the contributors aggregated from a set of activities in a table, and lets the user step
 * through one contributor's activities, longest internal duration first, in the JavaScript view.
 * setModel groups the activities with Aggregation.getContributors, trims the list to at most 250
 * entries plus links, and loads it into the table model. Default selection, the Enter and arrow
 * keys, and the context menu all lead to highlightCur, highlightPrevious or highlightNext. Those
 * three share the contributor, activitiesOfContributor and index fields. createContent must run
 * first, because clear, setModel, reset, createContextMenus and the state methods all use table or
 * model.
 */
package com.dynatrace.diagnostics.browser.client.views.purepath;

import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.ServerSideDrilldown;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.details.ContributorDetailsProvider;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModel;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.views.state.PurePathViewState;
import com.dynatrace.diagnostics.browser.client.views.state.TableConfigState;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.browser.server.model.ActivityKind;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.Aggregation;
import com.dynatrace.diagnostics.browser.server.model.ContributorNode;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ContributorView extends DetailsView {
	
	/**
	 * Kept in its own field so highlight requests and opening the script browser can call the view
	 * directly.
	 */
	private final JavaScriptView javaScriptView;
	private TableView<ContributorNode> table;
	private TableModel<ContributorNode> model;
	/**
	 * Contributor currently being stepped through; null means none, so the next highlight request
	 * builds a fresh sorted list.
	 */
	private ContributorNode contributor;
	/**
	 * Sorted copy of that contributor's activities; index is the position of the highlighted one,
	 * or -1 when nothing is highlighted.
	 */
	private List<ActivityNode> activitiesOfContributor;
	private int index;
	
	public ContributorView(JavaScriptView javaScriptView) {
		super(javaScriptView);
		this.javaScriptView = javaScriptView;
	}

	public void createContent(Display display, Shell shell, Composite parent) {
		// ContributorsTableConfig supplies the columns, cell values and sorting; model is the
		// table's own model, which calcContributorsTopX fills.
		table = new TableView<ContributorNode>(parent, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, new ContributorsTableConfig(this));
		model = table.getModel();

		table.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// The row's data object is the ContributorNode, so default selection starts at
				// that contributor's most expensive activity.
				ContributorNode c = (ContributorNode)e.item.getData();
				highlightCur(c);
			}
		});
		// key listener
		table.getTable().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Acts only when exactly one row is selected; setting doit to false consumes the
				// key whether or not anything was highlighted.
				if (e.keyCode == SWT.CR) {
					List<ContributorNode> selection = table.getSelection();
					if (selection.size() == 1) {
						highlightCur(selection.get(0));
					}
					e.doit = false;
				}
				if (e.keyCode == SWT.ARROW_LEFT) {
					List<ContributorNode> selection = table.getSelection();
					if (selection.size() == 1) {
						highlightPrevious(selection.get(0));
					}
					// Consuming the arrow keys stops the table from handling them itself, so left
					// and right only step between activities.
					e.doit = false;
				}
				if (e.keyCode == SWT.ARROW_RIGHT) {
					List<ContributorNode> selection = table.getSelection();
					if (selection.size() == 1) {
						highlightNext(selection.get(0));
					}
					e.doit = false;
				}
			}
		});
		table.setSummaryTooltipProvider(new ContributorDetailsProvider());
	}

	/**
	 * Fails fast when createContent has not run; it also resets the stepping state so a later
	 * request starts over.
	 */
	public void clear() {
		if (table == null) throw new IllegalStateException("Content not yet created");
		model.clearData();
		contributor = null;
		activitiesOfContributor = null;
		index = -1;
	}

	public void setModel(Collection<ActivityNode> activities) {
		calcContributors(activities);
		// Clearing contributor makes highlightCur rebuild the list even if a node from the new
		// data is selected again.
		contributor = null;
		activitiesOfContributor = null;
		index = -1;
	}
	
	private void calcContributors(Collection<ActivityNode> activities) {
		List<ContributorNode> allContributors = Aggregation.getContributors(activities, Aggregation.DEFAULT_KEY_PROVIDER);
		calcContributorsTopX(allContributors);
	}
	
	private void calcContributorsTopX(List<ContributorNode> allContributors) {
		// The first 250 contributors in list order are kept, and after that only LINK ones; links
		// inside the first 250 count toward the limit. For example, 300 contributors with 10 links
		// among the last 50 give 260 rows.
		if (allContributors.size() > 250) {// only take the top 250 items, plus all links
			List<ContributorNode> contributors = new ArrayList<ContributorNode>();
			for (ContributorNode c : allContributors) {
				if ((contributors.size() < 250) || (c.getPrototype().getKind() == ActivityKind.LINK)) {
					contributors.add(c);
				}
			}
			model.setData(contributors);
		} else {
			model.setData(allContributors);
		}
	}
	
	/**
	 * The identity check means that re-activating the current contributor keeps the current index
	 * instead of jumping back to the top.
	 */
	private void highlightCur(ContributorNode c) {
		if (c != contributor) {
			contributor = c;
			// Sorting a copy leaves the contributor's own activity collection in its original
			// order.
			activitiesOfContributor = new ArrayList<ActivityNode>(c.getActivities());
			Collections.sort(activitiesOfContributor, new Comparator<ActivityNode>() {
				public int compare(ActivityNode o1, ActivityNode o2) {
					long t1 = o1.getInternalDuration();
					long t2 = o2.getInternalDuration();
					// Longer durations sort first, so index 0 is the most expensive occurrence;
					// ties keep their order because Collections.sort is stable. Comparing with <
					// and > avoids the int overflow that subtracting longs could cause.
					if (t1 < t2) return 1;
					if (t1 > t2) return -1;						
					return 0;
				}
			});
			index = 0;
			javaScriptView.highlightActivity(this, activitiesOfContributor.get(index));
		}
	}

	private void highlightPrevious(ContributorNode c) {
		if (c == contributor) {
			// With zero or one activity there is nothing to step to, so the highlight stays where
			// it is.
			if (activitiesOfContributor != null && activitiesOfContributor.size() > 1) {
				// Adding size-1 instead of subtracting 1 keeps the result non-negative: with 4
				// activities and index 0, (0+3)%4 is 3, which wraps to the last activity.
				index = (index + (activitiesOfContributor.size() - 1)) % activitiesOfContributor.size();
				javaScriptView.highlightActivity(this, activitiesOfContributor.get(index));
			}
		} else {
			// A different contributor starts at its most expensive activity rather than stepping.
			highlightCur(c);
		}
	}

	private void highlightNext(ContributorNode c) {
		if (c == contributor) {
			if (activitiesOfContributor != null && activitiesOfContributor.size() > 1) {
				// Wraps forward: with 4 activities, index 3 becomes (3+1)%4 = 0.
				index = (index + 1) % activitiesOfContributor.size();
				javaScriptView.highlightActivity(this, activitiesOfContributor.get(index));
			}
		} else {
			highlightCur(c);
		}
	}

	/**
	 * Each action pairs a Runnable with an enablement function; the Enter and arrow accelerators
	 * mirror the key listener in createContent.
	 */
	public void createContextMenus(MenuBuilder builder) {
		builder.start();
		builder.action("Show most expensive occurence", null, new Runnable() {
			public void run() {
				List<ContributorNode> selection = table.getSelection();
				if (selection.size() == 1) {
					highlightCur(selection.get(0));
				}
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}
		}).setKeyAccelerator(SWT.CR).setDefaultAction(true);
		builder.action(MessageConstants.MENU_ITEM_SHOW_PREVIOUS, "arrowleft.gif", new Runnable() {
			public void run() {
				List<ContributorNode> selection = table.getSelection();
				if (selection.size() == 1) {
					highlightPrevious(selection.get(0));
				}
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}
		}).setKeyAccelerator(SWT.ARROW_LEFT);
		builder.action(MessageConstants.MENU_ITEM_SHOW_NEXT, "arrowright.gif", new Runnable() {
			public void run() {
				List<ContributorNode> selection = table.getSelection();
				if (selection.size() == 1) {
					highlightNext(selection.get(0));
				}
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}
		}).setKeyAccelerator(SWT.ARROW_RIGHT);
		builder.seperator();
		builder.action(MessageConstants.MENU_ITEM_DETAILS, "lense.gif", new Runnable() {
			public void run() {
				List<ContributorNode> selection = table.getSelection();
				if (selection.size() == 1) {
					table.createDetailsContent(selection.get(0));
				}
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}
		});
		// Enabled only when the single selected contributor's prototype has a function, which is
		// the same check the action makes before opening the script browser.
		builder.action(MessageConstants.MENU_ITEM_SHOW_IN_SCRIPTBROWSER, null, new Runnable() {
			public void run() {
				List<ContributorNode> selection = table.getSelection();
				if (selection.size() == 1) {
					ContributorNode node = selection.get(0);
					MetaFunction function = node.getPrototype().getFunction();
					if (function != null) {
						javaScriptView.openScriptBrowser(function);
					}
				}
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				List<ContributorNode> selection = table.getSelection();
				if (selection.size() == 1) {
					ContributorNode node = selection.get(0);
					MetaFunction function = node.getPrototype().getFunction();
					if (function != null) {
						return true;
					}
				}
				return false;
			}
		});
		
		
		builder.seperator();
		// Only selected contributors whose inner prototype is a NetworkActivity add a request; the
		// others are skipped, and drillDown is still called if the list is empty.
		builder.action(MessageConstants.MENU_ITEM_DRILLDOWN_SERVER, "dynatrace.gif", new Runnable() {
			public void run() {
				List<ContributorNode> selection = table.getSelection();
				if (selection.size() > 0) {
					List<NetworkRequest> requests = new ArrayList<NetworkRequest>();
					for (ContributorNode node : selection) {
						if (node.getPrototype().getPrototype() instanceof NetworkActivity) {
							requests.add(((NetworkActivity)node.getPrototype().getPrototype()).getRequest());
						}
					}
					ServerSideDrilldown.drillDown(requests);
				}
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return true;
			}
		});
		builder.seperator();
		builder.action(CopyAction.instance());
		builder.action(new SearchAction(table.getSearchableTable()));
		// Attaches the built menu to the table widget.
		builder.build(table.getTable());
	}
	
	/**
	 * Unlike clear, this neither checks for created content nor resets index; index is set again
	 * on the next highlight, because contributor is now null.
	 */
	public void reset() {
		contributor = null;
		activitiesOfContributor = null;
		model.clearData();
	}
	public Control getControl() {
		return table.getControl();
	}
	@Override
	public PurePathViewState.ContributorViewState getState() {
		// Saves the column configuration together with the current sort column and direction.
		return new PurePathViewState.ContributorViewState(TableConfigState.getState(table.getConfiguration(), table.getSortIndex(), table.getSortDirection()));
	}
	@Override
	public void setState(PurePathViewState.DetailsViewState baseState) {
		// Expects the state produced by getState; any other DetailsViewState subtype throws
		// ClassCastException.
		PurePathViewState.ContributorViewState state = (PurePathViewState.ContributorViewState)baseState;
		state.tableState.setState(table.getConfiguration());
		table.sort(state.tableState.getColumnIndexToSort(), state.tableState.getSortDirection());
		// Reloads after the configuration and sort are set, so the table shows the restored
		// layout.
		table.reloadConfig();
	}
	@Override
	public String getTitle() {
		return MessageConstants.PUREPATH_VIEW_CONTRIBUTOR;
	}
	@Override
	public String getDescription() {
		return MessageConstants.PUREPATH_VIEW_DESC_CONTRIBUTOR;
	}
}
