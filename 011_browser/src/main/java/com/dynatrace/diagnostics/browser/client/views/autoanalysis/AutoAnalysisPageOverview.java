/*
 * Shows one row of summary statistics per page in a table and lets the user drill from the
 * selected pages into other analysis views. createContent builds the table, so it must run before
 * setData or createContextMenus, both of which use the table. When exactly one row is selected,
 * that record goes to the owning AutoAnalysisView through setPage; when none is selected, null
 * goes instead. Double-click and the context-menu actions read the current table selection and
 * call either the view's own drill-down helpers or methods on the owning view. Each menu action is
 * paired with a Function0 that enables it according to the selection count or the page URLs.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.LaunchConfigurationEntry;
import com.dynatrace.diagnostics.browser.client.MenuBuilder;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.actions.SearchAction;
import com.dynatrace.diagnostics.browser.client.actions.StartTracingAction;
import com.dynatrace.diagnostics.browser.client.actions.StartTracingIEAction;
import com.dynatrace.diagnostics.browser.client.details.BrowserDiagnosticsDetailsProvider;
import com.dynatrace.diagnostics.browser.client.details.SummaryRecordDetailsProvider;
import com.dynatrace.diagnostics.browser.client.preferences.LaunchConfigDialog;
import com.dynatrace.diagnostics.browser.client.sdk.table.TableView;
import com.dynatrace.diagnostics.browser.client.views.AnalysisViewPart;
import com.dynatrace.diagnostics.browser.client.views.hotspot.HotspotView;
import com.dynatrace.diagnostics.browser.client.views.network.NetworkView;
import com.dynatrace.diagnostics.browser.client.views.purepath.JavaScriptView;
import com.dynatrace.diagnostics.browser.client.views.timeline.AjaxTimelineView;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.browser.server.model.AbstractSessionFactory;
import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatistics;
import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatisticsRecord;
import com.dynatrace.diagnostics.browser.util.Function;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AutoAnalysisPageOverview extends AnalysisViewPart {

	/**
	 * Installed as the table's summary tooltip provider at the end of createContent.
	 */
	private BrowserDiagnosticsDetailsProvider<SummaryPageStatisticsRecord> detailsProvider = new SummaryRecordDetailsProvider<SummaryPageStatisticsRecord>();
	
	/**
	 * Stays null until createContent runs.
	 */
	public TableView<SummaryPageStatisticsRecord> table;
	
	/**
	 * Typed as AutoAnalysisView so the menu actions can call setPage, uploadBeacons, exportHAR,
	 * drillDownIntoServerside and getFactory on it.
	 */
	private final AutoAnalysisView summary;

	/**
	 * Sum of serverSidePurePaths over the records passed to the last setData call.
	 */
	private int purePathCount;

	private AutoAnalysisSummaryOverviewTableConfig tableConfig;

	public AutoAnalysisPageOverview(AutoAnalysisView parent) {
		super(parent);
		this.summary = parent;
	}

	/**
	 * Expects at least one record, because get(0) on an empty list throws. For example, records
	 * with 3, 0 and 5 server-side PurePaths give purePathCount 8.
	 */
	public void setData(final SummaryPageStatistics data) {
		purePathCount = 0;
		for (SummaryPageStatisticsRecord r : data.records) {
			purePathCount += r.serverSidePurePaths;
		}

		table.getModel().setData(data.records);
		// The first record is selected and then, once the configuration is reloaded, every row is
		// deselected, so the table ends up with no selection.
		table.setSelection(data.records.get(0));
		table.reloadConfig();
		table.deselectAllItems();

	}

	@Override
	public void createContent(Display display, Shell shell, Composite parent) {

		// Zero margins and spacing let the table reach the edges of the container.
		Composite main = new Composite(parent, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		
		main.setLayout(gridLayout);
		

		tableConfig = new AutoAnalysisSummaryOverviewTableConfig();
		// The config gets the session before the table is constructed with it.
		tableConfig.setSession(summary.getSession());
		
		table = new TableView<SummaryPageStatisticsRecord>(main, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, tableConfig);

		table.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// With one row selected, the owner shows that page; with none, it gets null. A selection
		// of two or more rows leaves the owner's current page unchanged.
		table.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent selectionchangedevent) {
				List<SummaryPageStatisticsRecord> selection = table.getSelection();
				if (selection.size() == 1) {
					summary.setPage(selection.get(0));
				}
				if (selection.size() == 0) {
					summary.setPage(null);
				}
			}

		});

		table.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent doubleclickevent) {
				// Like the menu entry, this opens only the first selected record.
				drillDownIntoPurePaths();
			}

		});

		table.getTable().addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent key) {
				// ESC clears the selection by passing an empty array.
				if (key.keyCode == SWT.ESC) {
					table.setSelectedItems(new SummaryPageStatisticsRecord[0]);
				}

			}

		});

		table.setSummaryTooltipProvider(detailsProvider);

	}

	@Override
	public void createContextMenus(final MenuBuilder builder) {

		// start() comes before the actions are added, and build() at the end attaches the finished
		// menu to the table.
		builder.start();

		builder.action(MessageConstants.MENU_ITEM_DETAILS, "lense.gif", new Runnable() {

			public void run() {
				table.createDetailsContent(table.getSelection().get(0));
			}

		}, new Function.Function0<Boolean>() {

			public Boolean eval() {
				// Enabled only for a single selection, because run() reads just get(0).
				return table.getSelectionCount() == 1;
			}

		});

		builder.seperator();
		builder.action(MessageConstants.MENU_ITEM_UPLOAD_SHOWSLOW, "showslow.png", new Runnable() {

			public void run() {
				ArrayList<AutoAnalysisImpactAnalysis> toUpload = new ArrayList<AutoAnalysisImpactAnalysis>();
				for (SummaryPageStatisticsRecord r : table.getSelection()) {
					// Each record's tagObject must be an AutoAnalysisImpactAnalysis, or the cast
					// fails.
					toUpload.add((AutoAnalysisImpactAnalysis) r.tagObject);
				}
				// false here and true in the debug-only clipboard action are the only difference
				// between the two upload paths.
				summary.uploadBeacons(toUpload, false);
			}

		}, new Function.Function0<Boolean>() {

			public Boolean eval() {
				
				if (table.getSelectionCount() == 0) {
					return false;
				}
				
				// enabled as soon as one selected page has a valid URL
				for (SummaryPageStatisticsRecord r : table.getSelection()) {
					
					AutoAnalysisImpactAnalysis impact = (AutoAnalysisImpactAnalysis) r.tagObject;
					
					try {
						// The URL is lowercased and then parsed. A string without a protocol, such
						// as "example/page", throws MalformedURLException and is skipped, so the
						// loop goes on to the next selected page.
						new URL(impact.getAutoAnalysisStatistics().getPage().getUrl().toLowerCase());
						return true;
					} catch (MalformedURLException e) {
					}
				}
				
				return false;
			}

		});

		// This entry is added only when the client runs in debug mode.
		if (ClientUtils.isDebugMode()) {
			builder.action("Performance Beacon to Clipboard", "empty.gif", new Runnable() {

				public void run() {
					ArrayList<AutoAnalysisImpactAnalysis> toUpload = new ArrayList<AutoAnalysisImpactAnalysis>();
					for (SummaryPageStatisticsRecord r : table.getSelection()) {
						toUpload.add((AutoAnalysisImpactAnalysis) r.tagObject);
					}
					summary.uploadBeacons(toUpload, true);
				}

			}, new Function.Function0<Boolean>() {

				public Boolean eval() {
					return table.getSelectionCount() > 0;
				}

			});
		}
		
		builder.action(MessageConstants.MENU_ITEM_EXPORT_HAR, "export_se.gif", new Runnable() {

			public void run() {
				// The owner's factory is cast to AbstractSessionFactory to get the SessionInfo
				// that the HAR export needs.
				SessionInfo sessionInfo = ((AbstractSessionFactory)summary.getFactory()).getSessionInfo();
				summary.exportHAR(table.getSelection(), summary.getSession(), sessionInfo);
			}

		}, new Function.Function0<Boolean>() {

			public Boolean eval() {
				return table.getSelectionCount() > 0;
			}

		});
		
		builder.seperator();
		
		builder.action(MessageConstants.MENU_ITEM_DRILLDOWN_SERVER, "dynatrace.gif", new Runnable() {

			public void run() {
				summary.drillDownIntoServerside(table.getSelection());
			}

		}, new Function.Function0<Boolean>() {

			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}

		});

		builder.seperator();

		// Unlike the other drill-downs, the timeline accepts several pages at once.
		builder.action("Drill Down - TimeLine", "timeline.png", new Runnable() {
			public void run() {
				drillDownIntoTimeline();
			}
		}, new Function.Function0<Boolean>() {
			public Boolean eval() {
				return table.getSelectionCount() > 0;
			}
		});
		
		builder.action(MessageConstants.MENU_ITEM_DRILL_PUREPATHS, "path.gif", new Runnable() {

			public void run() {
				drillDownIntoPurePaths();
			}

		}, new Function.Function0<Boolean>() {

			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}

		});

		builder.action(MessageConstants.MENU_ITEM_DRILL_NETWORK, "network/webrequest.gif", new Runnable() {

			public void run() {
				drillDownIntoNetwork();
			}

		}, new Function.Function0<Boolean>() {

			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}

		});

		builder.action(MessageConstants.MENU_ITEM_DRILL_HOTSPOTS, "methodstat.gif", new Runnable() {

			public void run() {
				drillDownIntoHotspots();
			}

		}, new Function.Function0<Boolean>() {

			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}

		});

		builder.seperator();
		

		builder.action(MessageConstants.MENU_ITEM_CREATE_RUN_CONFIG_FROM_URL, "start.gif", new Runnable() {
			

			public void run() {
				// Uses the first selected page's URL as both the name and the URL of a new launch
				// entry, which is added to the dialog along with the existing configurations.
				SummaryPageStatisticsRecord record = table.getSelection().get(0);
				Page page = record.page;
				String url = page.getUrl();
				final LaunchConfigDialog dialog = new LaunchConfigDialog(Display.getDefault().getActiveShell(), BrowserDiagnostics.CLIENT.getConfig(), 
						BrowserDiagnostics.CLIENT.getConfig().getLaunchConfiguration());
				LaunchConfigurationEntry entry = new LaunchConfigurationEntry();
				entry.setUrl(url);
				entry.setName(url);
				dialog.addLaunchConfiguration(entry);
				int status = dialog.open();
				// Tracing starts only if the dialog is confirmed, and it uses whichever
				// configuration is selected in the dialog, which may differ from the new entry.
				if (status == Window.OK) {
					StartTracingAction startTracingAction = new StartTracingIEAction();
					startTracingAction.setEntryToLaunch(dialog.getSelectedLaunchConfig());
					startTracingAction.run();
				}
			}

		}, new Function.Function0<Boolean>() {

			public Boolean eval() {
				return table.getSelectionCount() == 1;
			}

		});

		builder.seperator();
		builder.action(new AbstractAction("Show/Hide Redirected URLs") {
			@Override
			public void run() {
				// Flips the hidden flag of column index 1 and reloads the config so the change
				// appears.
				boolean hidden = table.getConfiguration().getColumnAt(1).isHidden();
				table.getConfiguration().getColumnAt(1).setHidden(! hidden);
				table.reloadConfig();
			}
		});

		builder.seperator();
		builder.action(CopyAction.instance());
		builder.action(new SearchAction(table.getSearchableTable()));
		builder.build(table.getTable());

	}

	/**
	 * Collects the pages of all selected rows into a final list so the callback can read it once
	 * the timeline view exists.
	 */
	private void drillDownIntoTimeline() {
		final List<Page> pages = new ArrayList<Page>();
		for (SummaryPageStatisticsRecord record : table.getSelection()) {
			pages.add(record.page);
		}

		parentView.createTimelineView(new ClientComposite.Callback<AjaxTimelineView>() {
			public void callback(AjaxTimelineView view) {
				view.setInput(parentView.getSession(), pages);
				view.getOptions().isShowLegend = true;
				view.getOptions().isVisualizeContentTypes = true;
				view.getOptions().isVisualizeTrigger = true;
				// The options object is changed in place and then passed back through setOptions.
				view.setOptions(view.getOptions());
			}
		});

	}

	/**
	 * Opens the PurePath view on the page of the first selected record only. The network and
	 * hotspot helpers below work the same way.
	 */
	private void drillDownIntoPurePaths() {
		final SummaryPageStatisticsRecord record = table.getSelection().get(0);
		Page page = record.page;
		JavaScriptView view = parentView.createPurePathView();
		view.setModel(page);
	}

	private void drillDownIntoNetwork() {
		SummaryPageStatisticsRecord record = table.getSelection().get(0);
		Page page = record.page;
		NetworkView view = parentView.createNetworkView();
		view.setModel(page);
	}

	private void drillDownIntoHotspots() {
		SummaryPageStatisticsRecord record = table.getSelection().get(0);
		Page page = record.page;
		HotspotView view = parentView.createHotspotView();
		view.setModel(page);
	}


}
