/*
 * Shows a memory dump's referrer tree as a sortable virtual tree table in a diagnostics portlet,
 * with a context menu of memory analysis actions and clipboard copy. createContent builds the
 * tree, its label provider, sorter, summary tooltip and actions, then sorts and sets the input to
 * the data provider's referrers root node. dataModelChanged re-sorts and refreshes that same tree.
 * The context menu is rebuilt each time it opens and enables actions from the current selection.
 * The analysis actions read the selection from rootPathTree and the data provider from this viewer
 * when they run. The menu, theme and copy hooks dereference rootPathTree, which only createContent
 * creates.
 */
package com.dynatrace.diagnostics.portlets.memory.rootPath;

import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletLabelProvider;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.portlets.memory.AnalyzeReferencesAction;
import com.dynatrace.diagnostics.portlets.memory.AnalyzeRootPathsAction;
import com.dynatrace.diagnostics.portlets.memory.CalculateDynamicAndGCSizeAction;
import com.dynatrace.diagnostics.portlets.memory.CalculateDynamicSizeAction;
import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableSortManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Composite;

/*
 * Viewer class for the memory dump root path portlet.
 *
 */
public class
	MemoryDumpRootPathViewer
	extends DiagnosticsPortletViewer<MemoryDumpRootPathPortletConfig, MemoryDumpRootPathDataProvider> {

	/** Root path tree */
	private VirtualTreeComponent<DumpRecordInfo> rootPathTree;
	/** Root path sorter */
	private TreeTableSortManager<DumpRecordInfo> rootPathTreeSorter;
	
	/** Analyze references action */
	private AnalyzeReferencesAction analyzeReferencesAction;
	/** Calculate dynamic size action */
	private CalculateDynamicSizeAction calculateDynamicSizeAction;
	/** Calculate dynamic size and gc size action */
	private CalculateDynamicAndGCSizeAction calculateDynamicAndGCSizeAction;
	/** Analyze root paths action */
	private AnalyzeRootPathsAction analyzeRootPathAction;
	/** Details action */
	private AbstractAction detailsAction;
	/** Copy action */
	private AbstractAction copyAction;
	/** Data transfers */
	private final static Transfer[] myTransfers = new Transfer[] {
		XMLSpreadsheetTransfer.getInstance()
	};
	

	/**
	 * Only passes the portlet and controller up; no controls exist until createContent runs.
	 */
	public MemoryDumpRootPathViewer(PortletInterface portlet, ViewerControllerInterface controller) {
		super(portlet, controller);
	}

	/**
	 * Resolved on each call rather than stored, so the sorter's getRoot and the initial tree input
	 * both read whatever referrers root node the data provider's model holds at that moment.
	 */
	private TreeNodeInterface getRootPathRootNode() {
		return this.getDataProvider().getDataModel().getReferrersRootNode();
	}

	/**
	 * Configuration changes are ignored; the view reacts only to data model changes.
	 */
	@Override
	protected void configChanged(PropertyChangeEvent event) {
	}

	@Override
	public void createContent(Composite parent) {
		// F1 help on the portlet area runs the manual action for this portlet's type id.
		parent.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent e) {
				PortletsActivator.getActionService().getShowManualAction(MemoryDumpRootPathViewer.this.getPortlet().getConfig().getType().getId()).run();
			}
		});
		
		// One table configuration feeds the label provider, the tree table columns, the sorter and
		// the summary tooltip, so cell text, columns and sort order agree.
		final MemoryDumpRootPathTableConfig referrersTableConfig = getDataProvider().getDataModelConfig().getTableConfig();
		
		// Must come before every use of rootPathTree below. SWT.MULTI lets several nodes be
		// selected, which the menu's selection-count checks rely on.
		this.initTrees(parent, SWT.MULTI | SWT.FULL_SELECTION);
		
		// init label providers
		rootPathTree.setLabelProvider(
			new AnalyticsPortletLabelProvider() {
				public TableConfiguration<?> getTableConfiguration() {
					return referrersTableConfig;
				}
			}
		);

		// create tables
		rootPathTree.createTreeTable(referrersTableConfig);

		// The sorter asks getRoot on every sort, so a later sort in internalRefresh works on the
		// root node current at that time.
		this.rootPathTreeSorter = new MemoryDumpRootPathSorter(referrersTableConfig) {
			@Override
			public TreeNodeInterface getRoot() {
				return getRootPathRootNode();
			}
		};
		rootPathTree.enableSorting(this.rootPathTreeSorter);

		SummaryTooltip.setTooltip(rootPathTree, referrersTableConfig,
				getSummaryContentProvider());
		
		// Runs after the tree exists, because the details action reads the tree's selection as it
		// is created.
		this.initContextActions();
	
		// sort the tree before setting its input
		this.rootPathTreeSorter.sort();
		rootPathTree.setInput(getRootPathRootNode());
	}
	
	/**
	 * Each of the four analysis actions is an anonymous subclass that pulls the data provider,
	 * cast to a raw MemoryDumpDataProvider, and the selected tree nodes only when it runs. The
	 * details action built here captures the first selected element at creation, so
	 * createContextMenu replaces it each time the menu opens.
	 */
	private void initContextActions() {
		this.analyzeReferencesAction = new AnalyzeReferencesAction () {
			@SuppressWarnings("rawtypes")
			@Override
			protected MemoryDumpDataProvider<?,?> getMemoryDumpDataProvider() {
				return ((MemoryDumpDataProvider) MemoryDumpRootPathViewer.this.getDataProvider());
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return MemoryDumpRootPathViewer.this.rootPathTree.getSelectedNodes();
			}
		};
		this.calculateDynamicSizeAction = new CalculateDynamicSizeAction() {
			@SuppressWarnings("rawtypes")
			@Override
			protected MemoryDumpDataProvider<?,?> getMemoryDumpDataProvider() {
				return ((MemoryDumpDataProvider) MemoryDumpRootPathViewer.this.getDataProvider());
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return MemoryDumpRootPathViewer.this.rootPathTree.getSelectedNodes();
			}
		};
		this.calculateDynamicAndGCSizeAction = new CalculateDynamicAndGCSizeAction() {
			@SuppressWarnings("rawtypes")
			@Override
			protected MemoryDumpDataProvider<?,?> getMemoryDumpDataProvider() {
				return ((MemoryDumpDataProvider) MemoryDumpRootPathViewer.this.getDataProvider());
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return MemoryDumpRootPathViewer.this.rootPathTree.getSelectedNodes();
			}
		};
		this.analyzeRootPathAction = new AnalyzeRootPathsAction () {
			@SuppressWarnings("rawtypes")
			@Override
			protected MemoryDumpDataProvider<?,?> getMemoryDumpDataProvider() {
				return ((MemoryDumpDataProvider) MemoryDumpRootPathViewer.this.getDataProvider());
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return MemoryDumpRootPathViewer.this.rootPathTree.getSelectedNodes();
			}
		};
		// The copy action comes from the shared action service; the context menu enables it only
		// while rows are selected.
		this.copyAction = PortletsActivator.getActionService().getCopyAction();
		this.detailsAction = PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(), ((StructuredSelection)rootPathTree.getSelection()).getFirstElement(), getDataProvider().getDataModelConfig().getTableConfig());
	}

	private void initTrees(Composite parent, int style) {
		rootPathTree = new VirtualTreeComponent<DumpRecordInfo>(parent, style);
	}

	@Override
	public void createContextMenu(MenuManager menuManager) {
		// setRemoveAllWhenShown clears the menu before every show, so the listener rebuilds all
		// items each time and the details action made for an earlier selection does not pile up.
		MenuManager rootPathMenuManager = new MenuManager();
		rootPathMenuManager.setRemoveAllWhenShown(true);
		rootPathMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				// recreate the details action for the current selection
				MemoryDumpRootPathViewer.this.detailsAction = PortletsActivator.getActionService().createDetailsAction(MemoryDumpRootPathViewer.this.getSummaryContentProvider(), ((StructuredSelection)MemoryDumpRootPathViewer.this.rootPathTree.getSelection()).getFirstElement(), MemoryDumpRootPathViewer.this.getDataProvider().getDataModelConfig().getTableConfig());
				rootPathMenuManager.add(MemoryDumpRootPathViewer.this.detailsAction);
				// Details needs a selection; with none the item is shown but disabled.
				MemoryDumpRootPathViewer.this.detailsAction.setEnabled(!rootPathTree.getSelection().isEmpty());
				rootPathMenuManager.add(new Separator());
				rootPathMenuManager.add(MemoryDumpRootPathViewer.this.analyzeReferencesAction);
				rootPathMenuManager.add(MemoryDumpRootPathViewer.this.calculateDynamicSizeAction);
				rootPathMenuManager.add(MemoryDumpRootPathViewer.this.calculateDynamicAndGCSizeAction);
				rootPathMenuManager.add(MemoryDumpRootPathViewer.this.analyzeRootPathAction);
				// All four start disabled so that the early return on an empty selection leaves
				// them that way. That return also skips the last separator and the copy item, so
				// copy is added only when something is selected.
				MemoryDumpRootPathViewer.this.analyzeReferencesAction.setEnabled(false);
				MemoryDumpRootPathViewer.this.calculateDynamicSizeAction.setEnabled(false);
				MemoryDumpRootPathViewer.this.calculateDynamicAndGCSizeAction.setEnabled(false);
				MemoryDumpRootPathViewer.this.analyzeRootPathAction.setEnabled(false);
				List<TreeNodeInterface> selection = new ArrayList<TreeNodeInterface>(rootPathTree.getSelectedNodes());
				if (selection.isEmpty()) {
					return;
				}
				MemoryDumpRootPathViewer.this.analyzeReferencesAction.setEnabled(true);
				// The two size actions need exactly one node that is not a class. One object node
				// enables both, one class node keeps both disabled, and two or more nodes of any
				// kind keep them disabled from above.
				if (selection.size() == 1) {
					// Assumes the selected node is a DumpClassObjectTreeNode.
					DumpClassObjectTreeNode classObjectTreeNode = ((DumpClassObjectTreeNode) selection.get(0));
					MemoryDumpRootPathViewer.this.calculateDynamicSizeAction.setEnabled(!classObjectTreeNode.isClass());
					MemoryDumpRootPathViewer.this.calculateDynamicAndGCSizeAction.setEnabled(!classObjectTreeNode.isClass());
				}
				// Root path analysis takes a single node, while reference analysis, enabled above,
				// takes any non-empty selection.
				MemoryDumpRootPathViewer.this.analyzeRootPathAction.setEnabled(selection.size() == 1);
				rootPathMenuManager.add(new Separator());
				rootPathMenuManager.add(MemoryDumpRootPathViewer.this.copyAction);
				MemoryDumpRootPathViewer.this.copyAction.setEnabled(!rootPathTree.getSelection().isEmpty());
			}
		});
		// The rebuilt menu is attached to the tree control itself.
		this.rootPathTree.getControl().setMenu(rootPathMenuManager.createContextMenu(this.rootPathTree.getControl()));
	}

	@Override
	public Composite createCustomizeControls(String pageName,
			Composite parent, MemoryDumpRootPathPortletConfig configuration,
			ContextHelpAreaComponent contextHelp) {
		// No customize controls are offered for any page name.
		return null;
	}

	@Override
	protected void dataModelChanged() {
		// Any data model change re-sorts and redraws the tree.
		this.internalRefresh();
	}

	/**
	 * refresh the table views
	 */
	private void internalRefresh() {
		// Sorting comes first so the refresh draws the nodes in the configured order.
		this.rootPathTreeSorter.sort();
		this.rootPathTree.refresh();
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		// The viewer exposes no selection provider to the framework.
		return null;
	}

	@Override
	public void setFocus() {
		// Guards against a call before createContent has built the tree or after the tree has been
		// disposed.
		if (this.rootPathTree != null && !this.rootPathTree.isDisposed()) {
			this.rootPathTree.setFocus();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Sets the given theme to the memory analyzer portlet controls
	 * 
	 * @param theme
	 *            the theme to be set to the controls
	 */
	@Override
	public void applyTheme(AbstractTheme theme) {
		// Only the tree control receives the theme.
		theme.applyTo(this.rootPathTree.getControl());
	}

	@Override
	public boolean isCopyOptionEnabled() {
		// Copy is offered whenever at least one row is selected.
		return !rootPathTree.getSelection().isEmpty();
	}
	
	@Override
	public Transfer[] getSupportedCopyTransfers() {
		// Advertises only the XML spreadsheet transfer, while provideCopyDataSet also sends plain
		// text.
		return myTransfers;
	}
	
	@Override
	public void provideCopyDataSet(ClipboardFeeder feeder) {
		// With no selection nothing is put on the clipboard.
		if (rootPathTree.getSelection().isEmpty()) {
			return;
		}
		
		TextTransfer textTransfer = TextTransfer.getInstance();
		XMLSpreadsheetTransfer spreadsheetTransfer = XMLSpreadsheetTransfer.getInstance();
		// The spreadsheet XML is built from the tree component by the SDK helper.
		String spreadSheet = XMLSpreadSheetHelper.createXMLSpreadSheet(this.rootPathTree);
		// The transfer order must match the data order passed below: the tree's copy data goes
		// with TextTransfer and the spreadsheet string with XMLSpreadsheetTransfer.
		Transfer[] transfers = new Transfer[] { textTransfer, spreadsheetTransfer };
		feeder.sendToClipboard(new Object[] { rootPathTree.getCopyData(), spreadSheet }, transfers);
	}
}
