/*
 * Builds and refreshes the JavaScript tab of an automatic analysis. It has a grade banner with a
 * speed-of-the-web panel, a hotspot banner and an XMLHttpRequest banner. The hotspot banner holds
 * a table of contributors beside a tab folder of back-trace and forward-trace trees, with a
 * JavaScript source view below the trees. The XMLHttpRequest banner holds a table of network
 * requests. internalSetData creates each widget only while its field is still null and afterwards
 * only updates texts and models, so it can run again for every new analysis. Picking one hotspot
 * row calls setTraceActivities, which fills both trees from that contributor's activities, and
 * setSourceCode, which shows the script of a function call. createContextMenus uses xhrTable and
 * hotspotTable, which internalSetData creates.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.details.ActivityDetailsProvider;
import com.dynatrace.diagnostics.browser.client.sdk.SearchableComponent;
import com.dynatrace.diagnostics.browser.client.sdk.UiComponents;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableModel;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.sow.SowDataHandler;
import com.dynatrace.diagnostics.browser.client.views.AnalysisData;
import com.dynatrace.diagnostics.browser.client.views.JavaScriptSourceView;
import com.dynatrace.diagnostics.browser.server.model.Activity;
import com.dynatrace.diagnostics.browser.server.model.ActivityNode;
import com.dynatrace.diagnostics.browser.server.model.Aggregation;
import com.dynatrace.diagnostics.browser.server.model.Contributor;
import com.dynatrace.diagnostics.browser.server.model.FunctionCall;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.sdk.ui.components.notification.LinkListener;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Tree;

/**
 * One instance keeps its widgets for its whole life; only the data inside them is replaced on each
 * internalSetData call.
 */
public class AutoAnalysisJavaScriptTabView extends AutoAnalysisTabViewBase {

	/**
	 * Left pane of horizontalSash; its model gets the hotspot contributors from the analysis
	 * statistics.
	 */
	private TableView<Contributor> hotspotTable;
	private TableModel<Contributor> hotspotModel;

	private SashForm verticalSash;
	private SashForm horizontalSash;

	/**
	 * Tab 0 is the back trace and tab 1 the forward trace, because that is the order in which
	 * internalSetData creates the tabs; the setSelection(0/1) calls depend on it.
	 */
	private CTabFolder tracesFolder;

	// back trace tab
	private Tree backTraceTreeTable;
	private TreeController<BackTraceNode> backTraceTreeController;
	private SearchableComponent<TreeController<BackTraceNode>> backTraceSearchableTree;

	// forward trace tab
	private Tree forwardTraceTreeTable;
	private TreeController<ActivityNode> forwardTraceTreeController;
	private SearchableComponent<TreeController<ActivityNode>> forwardTraceSearchableTree;

	private JavaScriptSourceView sourceView;

	/**
	 * Sum of the positive internal durations of the activities last passed to setTraceActivities;
	 * it is reset to 0 on every call and stays 0 for an empty list.
	 */
	public long totalInternalDuration = 0;

	private TableView<NetworkActivity> xhrTable;
	private TableModel<NetworkActivity> xhrModel;
	private NetworkRequestsTableConfig xhrConfig;

	private AutoAnalysisSpeedOfTheWebControl sowControl;
	/**
	 * A null or empty category skips loading speed-of-the-web values, both here and in
	 * setSOWCategory.
	 */
	private String sowCategory = "Best Practices";

	public AutoAnalysisJavaScriptTabView(AnalysisData analysisData, ClientComposite client, LinkListener forwardLinkListener) {
		super(analysisData, client, forwardLinkListener);
	}

	/**
	 * Created on the first internalSetData call with main as parent, in the order top, hotspot,
	 * XMLHttpRequest; later calls only change their text and notification type.
	 */
	private NotificationComponent topBanner, hotspotBanner, xhrBanner;

	@Override
	protected void internalSetData(AutoAnalysisImpactAnalysis impact) {
		// A null impact gives zero counts and a null autoStats, so the banners still get texts but
		// the table and tree models are left as they were.
		final AutoAnalysisStatistics autoStats = impact != null ? impact.getAutoAnalysisStatistics() : null;

		int jsImpactRank = impact != null ? impact.getJavaScriptImpactRank() : 0;
		final String topTitle = TextUtils.merge(MessageConstants.AUTOANALYSIS_JSTAB_OVERVIEW_TITLE, AutoAnalysisImpactAnalysis
				.formatGrade(jsImpactRank, true));
		final String topDetail = TextUtils.merge(MessageConstants.AUTOANALYSIS_JSTAB_OVERVIEW_DETAIL, "cp_javascript");
		if (topBanner == null) {
			topBanner = createNotificationComponent();
			topBanner.setLinkListener(forwardLinkListener);
			// The banner is created only once; its control composite later hosts the
			// speed-of-the-web group.
			topBanner.createControl(main, topTitle, topDetail, AutoAnalysisImpactAnalysis.getNotificationType(jsImpactRank), false, true);
		} else {
			topBanner.updateNotification(topTitle, topDetail, AutoAnalysisImpactAnalysis.getNotificationType(jsImpactRank));
		}

		// speed of the web
		if (sowControl == null) {
			// The speed-of-the-web panel sits inside the top banner, not directly in main.
			Composite sowComposite = new Group(topBanner.getControlComposite(), SWT.NONE);
			GridData data = new GridData(GridData.FILL_BOTH);
			sowControl = new AutoAnalysisSpeedOfTheWebControl(sowComposite, 4, new Point(0, 0), data,
					AutoAnalysisSpeedOfTheWebControl.DisplayMode.JavaScript);
			// Height hint and minimum height both come from the control's own calculation, so the
			// grid layout neither squeezes nor overstretches the panel.
			data.heightHint = sowControl.calculateHeight();
			data.minimumHeight = sowControl.calculateHeight();
			data.grabExcessVerticalSpace = true;
			data.verticalSpan = 10;
			sowComposite.setLayoutData(data);
			sowComposite.setLayout(new FillLayout());
			// The same setData call appears in both branches, so the panel gets fresh values for
			// the current impact whether or not it was just created.
			if (sowCategory != null && sowCategory.length() > 0) {
				sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), impact);
			}
		} else {
			if (sowCategory != null && sowCategory.length() > 0) {
				sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), impact);
			}
		}

		int hotspotCount = impact != null ? impact.getJSHotSpotCount() : 0;
		int scriptExecBlockCount = impact != null ? impact.getJSScriptExecBlockCount() : 0;
		int jsCount = impact != null ? impact.getAutoAnalysisStatistics().getJavaScriptActivities().size() : 0;
		// With hotspots, the title is merged from the hotspot count, the constant 20, the number
		// of JavaScript activities and the script execution block count. Without hotspots, only
		// the 20 is merged in, for example.
		final String hotspotTitle = hotspotCount > 0 ? TextUtils.merge(
				MessageConstants.AUTOANALYSIS_JSTAB_HOTSPOT_TITLE, hotspotCount, 20L, jsCount, scriptExecBlockCount)
				: TextUtils.merge(MessageConstants.AUTOANALYSIS_JSTAB_HOTSPOT_TITLE_NOHOTSPOT, 20L);
		final String hotspotDetail = hotspotCount > 0 ? TextUtils.merge(MessageConstants.AUTOANALYSIS_JSTAB_HOTSPOT_DETAIL,
				"blog_jquery") : "";
		if (hotspotBanner == null) {
			hotspotBanner = createNotificationComponent(10, -1);
			hotspotBanner.setLinkListener(forwardLinkListener);
			// The severity comes from scriptExecBlockCount measured against the values 0 and 50,
			// not from the hotspot count.
			hotspotBanner.createControl(main, hotspotTitle, hotspotDetail, AutoAnalysisImpactAnalysis
					.getNotificationType(scriptExecBlockCount, 0, 50), true, true);
		} else {
			hotspotBanner.updateNotification(hotspotTitle, hotspotDetail, AutoAnalysisImpactAnalysis.getNotificationType(
					scriptExecBlockCount, 0, 50));
		}

		// Sash hierarchy:
		// hotspotBanner [NotificationComponent]
		// \ - horizontalSash
		// \ - hotspotTable
		// \ - verticalSash
		// \ - tracesFolder
		// \ - backTraceTreeController
		// \ - backTraceTreeTable
		// \ - forwardTraceTreeController
		// \ - forwardTraceTreeTable
		// \ - sourceView

		// Horizontal sash: dividing hotspot table and the verticalSash
		if (horizontalSash == null) {
			// The hotspot table and the trace/source area share this sash side by side; the height
			// hint of 250 keeps the area from collapsing inside the banner.
			horizontalSash = new SashForm(hotspotBanner.getControlComposite(), SWT.HORIZONTAL | SWT.SMOOTH);
			GridData layoutdata = new GridData(SWT.FILL, SWT.FILL, true, true);
			layoutdata.heightHint = 250;
			horizontalSash.setLayoutData(layoutdata);
		}

		// Hotspot table
		if (hotspotTable == null) {
			hotspotTable = new TableView<Contributor>(horizontalSash, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
					| SWT.FULL_SELECTION, new HotspotListTableConfig());
			hotspotModel = hotspotTable.getModel();
			hotspotTable.getControl().setLayoutData(largeTableLayout);
			// The work runs through Client.exec and only when exactly one row is selected; a
			// jQuery method opens the back-trace tab (0), anything else the forward-trace tab (1).
			hotspotTable.getTable().addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					final List<Contributor> selection = hotspotTable.getSelection();
					if (selection.size() == 1) {
						final Contributor contributor = selection.get(0);
						Client.exec(new Runnable() {

							public void run() {
								setTraceActivities(contributor.getActivities());
								setSourceCode(contributor.getPrototype());
								tracesFolder.setSelection(AutoAnalysisStatistics.isjQueryMethod(contributor.getName()) ? 0 : 1);
							}
						});
					}
				}

				// The default selection (for example a double click or Enter) does the same as a
				// plain selection, so either gesture loads the traces and source.
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					final List<Contributor> selection = hotspotTable.getSelection();
					if (selection.size() == 1) {
						final Contributor contributor = selection.get(0);
						Client.exec(new Runnable() {

							public void run() {
								setTraceActivities(contributor.getActivities());
								setSourceCode(contributor.getPrototype());
								tracesFolder.setSelection(AutoAnalysisStatistics.isjQueryMethod(contributor.getName()) ? 0 : 1);
							}
						});
					}
				}
			});
		}

		// Vertical sash: trace tab folder and source view
		if (verticalSash == null) {
			// The second child of horizontalSash, so it is placed to the right of the hotspot
			// table.
			verticalSash = new SashForm(horizontalSash, SWT.VERTICAL | SWT.SMOOTH);
			verticalSash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}

		// Trace tab folder
		if (tracesFolder == null) {
			tracesFolder = new CTabFolder(verticalSash, SWT.TOP | SWT.FLAT | SWT.BORDER);
			tracesFolder.setBorderVisible(true);
			tracesFolder.setSimple(false);
			// Three colors with the percentages 25 and 100 give a vertical gradient on the
			// selected tab.
			tracesFolder.setSelectionBackground(new Color[] { verticalSash.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
					verticalSash.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
					verticalSash.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) }, new int[] { 25, 100 }, true);
		}

		// Created before the forward-trace tab, so this tab gets index 0 in tracesFolder.
		if (backTraceTreeTable == null) {

			CTabItem tab = new CTabItem(tracesFolder, SWT.NONE);
			tab.setText(MessageConstants.COLUMN_HEADER_BACKTRACE);
			tab.setImage(ImageManager.getImage("path.gif"));
			tab.setToolTipText(MessageConstants.COLUMN_TOOLTIP_BACKTRACE);

			Composite composite = new Composite(tracesFolder, SWT.NONE);
			composite.setLayout(new GridLayout());
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			HotspotBacktraceTableConfig tableConfig = new HotspotBacktraceTableConfig();
			// The searchable wrapper owns the tree controller; the controller is built with
			// HotspotBacktraceStructureBuilder, so its source model is the list of BackTraceNode
			// children made by analyzeBackTraceActivities.
			backTraceSearchableTree = UiComponents.createTreeSearchable(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER, tableConfig);
			backTraceTreeController = backTraceSearchableTree.getComponent();
			backTraceTreeController.addTreeStructureBuilder(new HotspotBacktraceStructureBuilder());
			// The tree controller's control is used as a Tree here.
			backTraceTreeTable = (Tree) backTraceTreeController.getControl();

			tab.setControl(composite);
			backTraceSearchableTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// Selecting a single back-trace node shows the source of that node's prototype; with
			// several nodes or none selected, the source view keeps what it showed.
			backTraceTreeTable.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					Collection<BackTraceNode> selection = backTraceTreeController.getSelectedObjects();
					if (selection.size() == 1) {
						final BackTraceNode node = selection.iterator().next();
						Client.exec(new Runnable() {

							public void run() {
								setSourceCode(node.prototype);
							}
						});
					}
				}
			});
		}

		// Second tab (index 1); its tree shows ActivityNode results from Aggregation.aggregate.
		if (forwardTraceTreeTable == null) {

			CTabItem tab = new CTabItem(tracesFolder, SWT.NONE);
			tab.setText(MessageConstants.COLUMN_HEADER_FORWARDTRACE);
			tab.setImage(ImageManager.getImage("path.gif"));
			tab.setToolTipText(MessageConstants.COLUMN_TOOLTIP_FORWARDTRACE);

			Composite composite = new Composite(tracesFolder, SWT.NONE);
			composite.setLayout(new GridLayout());
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			ForwardTraceTableConfig tableConfig = new ForwardTraceTableConfig();
			forwardTraceSearchableTree = UiComponents.createTreeSearchable(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER, tableConfig);
			forwardTraceTreeController = forwardTraceSearchableTree.getComponent();
			forwardTraceTreeController.addTreeStructureBuilder(new HotspotForwardtraceStructureBuilder());
			forwardTraceTreeTable = (Tree) forwardTraceTreeController.getControl();

			tab.setControl(composite);
			forwardTraceSearchableTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			// Same handling as the back trace, but the prototype is read from the ActivityNode.
			forwardTraceTreeTable.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					Collection<ActivityNode> selection = forwardTraceTreeController.getSelectedObjects();
					if (selection.size() == 1) {
						final ActivityNode node = selection.iterator().next();
						Client.exec(new Runnable() {

							public void run() {
								setSourceCode(node.getPrototype());
							}
						});
					}
				}
			});
		}

		// Created after tracesFolder in the vertical sash, so the source view is placed below the
		// trace tabs.
		if (sourceView == null) {
			sourceView = new JavaScriptSourceView();
			sourceView.createContent(verticalSash.getDisplay(), verticalSash.getShell(), verticalSash);
		}

		int XHRCalls = impact != null ? impact.getXHRCalls() : 0;
		// With XMLHttpRequest calls, the title is merged from the call count and the total time,
		// with 0.0 when impact is null; without calls, a fixed title is used.
		final String xhrTitle = XHRCalls > 0 ? TextUtils.merge(MessageConstants.AUTOANALYSIS_JSTAB_XHR_TITLE, XHRCalls,
				impact != null ? impact.getXHRTotalTime() : 0.0) : MessageConstants.AUTOANALYSIS_JSTAB_XHR_TITLE_NOXHR;
		final String xhrDetail = XHRCalls > 0 ? TextUtils.merge(MessageConstants.AUTOANALYSIS_JSTAB_XHR_DETAIL, "dt_premium")
				: "";
		if (xhrBanner == null) {
			xhrBanner = createNotificationComponent(10, -1);
			xhrBanner.setLinkListener(forwardLinkListener);
			// The severity is chosen from the number of XMLHttpRequest calls against the values 0
			// and 10.
			xhrBanner.createControl(main, xhrTitle, xhrDetail, AutoAnalysisImpactAnalysis.getNotificationType(XHRCalls, 0, 10),
					true, true);
		} else {
			xhrBanner.updateNotification(xhrTitle, xhrDetail, AutoAnalysisImpactAnalysis.getNotificationType(XHRCalls, 0, 10));
		}

		// XMLHttpRequest table
		if (xhrTable == null) {
			// Kept in a field of the base config type but built with the status variant, which
			// gives the table its columns.
			xhrConfig = new NetworkRequestsTableConfigWithStatus();
			xhrTable = new TableView<NetworkActivity>(xhrBanner.getControlComposite(), SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL
					| SWT.BORDER | SWT.FULL_SELECTION, xhrConfig);
			xhrModel = xhrTable.getModel();
			xhrTable.getControl().setLayoutData(mediumTableLayout);
			xhrTable.setSummaryTooltipProvider(new ActivityDetailsProvider());
		}

		// New data makes any earlier hotspot selection stale, so both trees and the source view
		// are cleared and the back-trace tab is shown again.
		if (autoStats != null) { // update data

			hotspotModel.setData(autoStats.getHotSpotContributors());
			xhrModel.setData(autoStats.getXhrActivities());

			backTraceTreeController.setSourceModel(null);
			forwardTraceTreeController.setSourceModel(null);
			sourceView.clear();
			tracesFolder.setSelection(0);
		}
	}

	@Override
	public void createContextMenus(MenuBuilder main) {
		// Every action added between start and build belongs to the menu that build attaches to
		// the XMLHttpRequest table.
		main.start();
		main.action(MessageConstants.MENU_ITEM_PUREPATHS, "path.gif", new Runnable() {

			public void run() {
				// XMLHttpRequests
				final List<NetworkActivity> selection = xhrTable.getSelection();
				if (selection.size() == 1) {
					final NetworkActivity activity = selection.get(0);
					client
							.drillDownIntoPurePaths(
									analysisData,
									currentAutoImpact.getPageStatsRecord() != null ? currentAutoImpact.getPageStatsRecord().page
											: null, activity.getRequest());
				}
			}
		}, new Function.Function0<Boolean>() {

			@Override
			public Boolean eval() {
				// Enables the item only for a single selection, which the run method above also
				// checks.
				return xhrTable.getSelectionCount() == 1;
			}
		});
		main.build(xhrTable.getTable());

		// The hotspot table gets its own menu through a separate start/build pair.
		createJavaScriptTableContextMenu(main, hotspotTable);
	}

	/**
	 * Adds a PurePath drill-down for the one selected contributor to the given table.
	 */
	protected void createJavaScriptTableContextMenu(MenuBuilder main, TableView<Contributor> table) {
		main.start();

		final TableView<Contributor> tableHelper = table;
		main.action(MessageConstants.MENU_ITEM_PUREPATHS, "path.gif", new Runnable() {

			public void run() {
				// get(0) relies on the enabler below, which allows the action only when exactly
				// one row is selected.
				Contributor contributor = tableHelper.getSelection().get(0);
				// The activities are copied into a set, so an activity listed twice is passed only
				// once.
				Set<Activity> paths = new HashSet<Activity>();
				paths.addAll(contributor.getActivities());
				Page page = currentAutoImpact.getPageStatsRecord() != null ? currentAutoImpact.getPageStatsRecord().page
						: null;
				client.drillDownIntoPurePathView(analysisData, page, paths);
			}
		}, new Function.Function0<Boolean>() {

			@Override
			public Boolean eval() {
				return tableHelper.getSelectionCount() == 1;
			}
		});
		main.build(table.getTable());
	}

	/**
	 * Only a FunctionCall has a script to show; any other activity, and null (instanceof fails),
	 * clears the source view.
	 */
	public void setSourceCode(Activity activity) {
		if (activity instanceof FunctionCall) {
			FunctionCall call = (FunctionCall) activity;
			sourceView.setModel(call.getFunction().getScript(), call.getFunction());
		} else {
			sourceView.clear();
		}
	}

	/**
	 * Rebuilds both trace trees from the same activity list; an empty list leaves the trees as
	 * they were and the total duration at 0.
	 */
	public void setTraceActivities(List<Activity> activities) {
		totalInternalDuration = 0;
		if (activities.size() > 0) {
			BackTraceNode backtraceroot = analyzeBackTraceActivities(activities);
			backTraceTreeController.setSourceModel(backtraceroot.children);
			backTraceTreeController.setSelectedObject(null);
			backTraceTreeController.getViewer().expandToLevel(1);

			// Only the first aggregated root is used: its children fill the tree and the root
			// itself is set as the selected object.
			List<ActivityNode> rootNodes = Aggregation.aggregate(activities, Aggregation.DEFAULT_KEY_PROVIDER);
			forwardTraceTreeController.setSourceModel(rootNodes.get(0).getChildren());
			forwardTraceTreeController.setSelectedObject(rootNodes.get(0));
			forwardTraceTreeController.getViewer().expandToLevel(1);

			// Negative or zero internal durations are skipped. For example, durations 5, -1 and 3
			// give 8.
			long t = 0;
			for (Activity a : activities) {
				long i = a.getInternalDuration();
				if (i > 0) {
					t += i;
				}
			}
			totalInternalDuration = t;
		}
	}

	/**
	 * Builds an inverted call tree with the hotspot activities at the root and their callers
	 * below. The root is built from the first activity but is given every activity. For each
	 * activity, the loop walks up its parent chain, and putActivity returns the node for each
	 * ancestor under the current node, which becomes the level for the next ancestor. Each node on
	 * that path gets the original activity. For example, A called by B called by C puts A on the
	 * root, on B's node under the root, and on C's node under B.
	 */
	private BackTraceNode analyzeBackTraceActivities(List<Activity> activities) {
		BackTraceNode root = new BackTraceNode(activities.get(0));

		for (Activity activity : activities) {
			root.addActivity(activity);

			BackTraceNode curNode = root;
			Activity cur = activity;
			while (cur.getParent() != null) {
				cur = cur.getParent();
				curNode = curNode.putActivity(cur, Aggregation.DEFAULT_KEY_PROVIDER);
				curNode.addActivity(activity);
			}
		}

		return root;
	}

	/**
	 * Stores the category and refreshes the panel at once only if it already exists; otherwise
	 * internalSetData applies the stored category when it creates the panel.
	 */
	public void setSOWCategory(String category) {
		sowCategory = category;
		if (sowCategory != null && sowCategory.length() > 0 && sowControl != null) {
			sowControl.setData(SowDataHandler.getSOWValuesByCategory(sowCategory), getAutoImpactAnalysis());
		}
	}
}
