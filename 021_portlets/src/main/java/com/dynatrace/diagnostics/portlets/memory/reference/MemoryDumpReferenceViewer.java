/*
 * Shows memory dump reference analysis in two tabs, referrers and referees, each a virtual tree
 * table whose root node is read from the data provider's data model. Expanding a class/object node
 * asks the data provider for that node's references in the tree's own direction, and data model
 * changes and tab switches re-sort and refresh only the tree in the selected tab. The context menu
 * actions, copy and the expand action all read the selection of whichever tab is selected through
 * getCurrentTree, so one set of action instances serves both trees. Selecting nodes highlights
 * their loop target nodes in gray, tracked in a shared collection so the previous highlight is
 * cleared first. createContent must run before createContextMenus, applyTheme or any action, since
 * those dereference the trees and tab folder it creates.
 */
package com.dynatrace.diagnostics.portlets.memory.reference;

import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.analytics.AnalyticsPortletLabelProvider;
import com.dynatrace.diagnostics.portlets.details.MemoryDumpSummaryDetailsProvider;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.portlets.memory.AnalyzeReferencesAction;
import com.dynatrace.diagnostics.portlets.memory.CalculateDynamicAndGCSizeAction;
import com.dynatrace.diagnostics.portlets.memory.CalculateDynamicSizeAction;
import com.dynatrace.diagnostics.portlets.memory.DumpClassObjectTreeNode;
import com.dynatrace.diagnostics.portlets.memory.DynamicSizeResultDialog;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentAction;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentSorter;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentTableConfig;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.dashboard.internal.ContextMenuFactory;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryTooltip;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeStateAdapter;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeTableSortManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeComponent;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The viewer for the Memory Dump reference portlet.
 */
public class MemoryDumpReferenceViewer
		extends
		DiagnosticsPortletViewer<MemoryDumpReferencePortletConfig, MemoryDumpReferenceDataProvider> {

	/** The referrers tree editor */
	private VirtualTreeComponent<DumpRecordInfo> referrersTree;

	/** The referees tree editor */
	private VirtualTreeComponent<DumpRecordInfo> referreesTree;

	/** The referrers tree sorter */
	private TreeTableSortManager<DumpRecordInfo> referrersTreeSorter;

	/** The referees tree sorter */
	private TreeTableSortManager<DumpRecordInfo> referreesTreeSorter;

	/** The tab folder */
	private CTabFolder tabFolder;

	/** The referrers tab */
	private CTabItem referrersTab;

	/** The referees tab */
	private CTabItem referreesTab;

	/** The analyze referrers/referees action */
	private AnalyzeReferencesAction analyzeReferencesAction;

	/** The calculate dynamic size action */
	private CalculateDynamicSizeAction calculateDynamicSizeAction;

	/** The calculate dynamic and GC size action */
	private CalculateDynamicAndGCSizeAction calculateDynamicAndGCSizeAction;

	/** the expand next level action **/
	private MemoryDumpContentAction expandOneLevelAction;

	/** the copy action */
	private AbstractAction copyAction;

	/** Collection of nodes that have been highlighted */
	private Collection<DumpClassObjectTreeNode> loopHighlightedNodes = new ArrayList<DumpClassObjectTreeNode>();

	/**
	 * Transfers reported by getSupportedCopyTransfers; being static, one array is shared by every
	 * viewer instance.
	 */
	private static final Transfer[] myTransfers = new Transfer[] { XMLSpreadsheetTransfer
			.getInstance() };

	/**
	 * Creates an instance of this class.
	 * 
	 * @param portlet
	 *            The portlet
	 * @param controller
	 *            The viewer's controller
	 */
	public MemoryDumpReferenceViewer(PortletInterface portlet,
			ViewerControllerInterface controller) {
		super(portlet, controller);
	}

	/**
	 * Returns the referrers tree's root node
	 * 
	 * @return The tree's root node
	 */
	private TreeNodeInterface getReferrersRootNode() {
		// Looked up through the data provider on every call rather than cached, so the sorter's
		// getRoot and setInput see whatever root the model holds at that moment.
		return getDataProvider()
				.getDataModel().getReferrersRootNode();
	}

	/**
	 * Returns the referees tree's root node
	 * 
	 * @return The tree's root node
	 */
	private TreeNodeInterface getReferreesRootNode() {
		return getDataProvider()
				.getDataModel().getReferreesRootNode();
	}

	/**
	 * Config property changes trigger no update in this viewer.
	 */
	@Override
	protected void configChanged(final PropertyChangeEvent event) {
		// nothing to do
	}

	@Override
	public void createContent(Composite parent) {

		// F1 help on the portlet opens the manual page for this portlet's config type id.
		parent.addHelpListener(new HelpListener() {
			public void helpRequested(HelpEvent e) {
				PortletsActivator.getActionService()
						.getShowManualAction(
								getPortlet().getConfig().getType().getId())
						.run();
			}
		});

		// The tab folder fills the parent, and both trees are created as its children in
		// initTrees.
		tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.FLAT);
		tabFolder.setLayout(new GridLayout(1, false));
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		tabFolder.setBorderVisible(true);
		tabFolder.setSimple(false);
		UiUtils.styleTabBackground(tabFolder);

		// add referrers tab
		referrersTab = new CTabItem(tabFolder, 4);
		referrersTab.setText(" Analyze Referrers ");
		referrersTab.setImage(ImageManager.instance().getImage(
				"cl_in_refu.gif"));

		// add referees tab
		referreesTab = new CTabItem(tabFolder, 4);
		referreesTab.setText(" Analyze Referees ");
		referreesTab.setImage(ImageManager.instance().getImage(
				"cl_in_refd.gif"));

		// Captured as finals so the anonymous label providers and sorters below use the very
		// configs passed to createTreeTable and the tooltips.
		final MemoryDumpContentTableConfig referrersTableConfig = getDataProvider()
				.getDataModelConfig().getReferrersTableConfig();
		final MemoryDumpContentTableConfig referreesTableConfig = getDataProvider()
				.getDataModelConfig().getReferreesTableConfig();

		// Must precede the calls below, because referrersTree and referreesTree are null until
		// initTrees creates them.
		initTrees(tabFolder, SWT.FULL_SELECTION | SWT.MULTI);

		// create the referrers viewer
		referrersTree
				.setLabelProvider(new AnalyticsPortletLabelProvider() {

					@Override
					public TableConfiguration<?> getTableConfiguration() {
						return referrersTableConfig;
					}

					@Override
					public Color getBackground(Object element, int columnIndex) {
						// Nodes marked highlighted by the selection listener, which are loop
						// targets of selected nodes, get a gray background in every column; all
						// others keep the default background.
						if (element instanceof DumpClassObjectTreeNode) {
							DumpClassObjectTreeNode node = (DumpClassObjectTreeNode) element;
							if (node.isHighlighted()) {
								return ClientConstants.GRAY;
							}
						}
						return super.getBackground(element, columnIndex);
					}

					@Override
					public Color getForeground(Object obj, int columnIndex) {
						return super.getForeground(obj, columnIndex);
					}

				});
		// Columns are built from the same config the label provider returns, so labels and columns
		// stay aligned.
		referrersTree.createTreeTable(referrersTableConfig);
		// The sorter resolves its root lazily through getReferrersRootNode, so each sort works on
		// the model's current referrers root.
		referrersTreeSorter = new MemoryDumpContentSorter(
				referrersTableConfig) {
			@Override
			public TreeNodeInterface getRoot() {
				return getReferrersRootNode();
			}
		};
		referrersTree.enableSorting(referrersTreeSorter);

		// create the referees viewer
		referreesTree
				.setLabelProvider(new AnalyticsPortletLabelProvider() {

					@Override
					public TableConfiguration<?> getTableConfiguration() {
						return referreesTableConfig;
					}

					@Override
					public Color getBackground(Object element, int columnIndex) {
						// Same highlight rule as the referrers tree: loop targets are shown gray.
						if (element instanceof DumpClassObjectTreeNode) {
							DumpClassObjectTreeNode node = (DumpClassObjectTreeNode) element;
							if (node.isHighlighted()) {
								return ClientConstants.GRAY;
							}
						}
						return super.getBackground(element, columnIndex);
					}

					@Override
					public Color getForeground(Object obj, int columnIndex) {
						return super.getForeground(obj, columnIndex);
					}
				});
		referreesTree.createTreeTable(referreesTableConfig);
		referreesTreeSorter = new MemoryDumpContentSorter(referreesTableConfig) {
			@Override
			public TreeNodeInterface getRoot() {
				return getReferreesRootNode();
			}
		};
		referreesTree.enableSorting(referreesTreeSorter);

		// add tree listeners
		referrersTree.addTreeNodeStateListener(new InternalTreeListener(true));
		referreesTree.addTreeNodeStateListener(new InternalTreeListener(false));

		// set the trees in the corresponding tabs
		referrersTab.setControl(referrersTree.getControl());
		referreesTab.setControl(referreesTree.getControl());

		// set the tooltips for both trees
		SummaryTooltip.setTooltip(referrersTree, referrersTableConfig,
				new MemoryDumpSummaryDetailsProvider());
		SummaryTooltip.setTooltip(referreesTree, referreesTableConfig,
				new MemoryDumpSummaryDetailsProvider());

		// add the tabs change listener
		tabFolder.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				internalRefresh();
			}
		});
		// select the referrers tab initially
		tabFolder.setSelection(referrersTab);

		// Registered here and removed in dispose, so the provider stops calling into this viewer
		// once it is gone.
		getDataProvider().addPropertyChangeListener(dataModelChangeListener);

		// The actions are created once and added to both trees' menus.
		initContextActions();

		// apply sorting and set the tree inputs
		referrersTreeSorter.sort();
		referreesTreeSorter.sort();
		referrersTree.setInput(getReferrersRootNode());
		referreesTree.setInput(getReferreesRootNode());
		// One listener serves both trees; it decides which tree to read from the selected tab, not
		// from the event source.
		referrersTree.addSelectionChangedListener(selectionChangedListener);
		referreesTree.addSelectionChangedListener(selectionChangedListener);
	}

	/**
	 * Internal helper method for creating context action instances.
	 */
	private void initContextActions() {
		// Each action resolves its selection at run time through getCurrentTree, so the nodes
		// acted on are those of the selected tab's tree.
		analyzeReferencesAction = new AnalyzeReferencesAction() {

			@Override
			protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
				// Cast to the provider type the action base class works with.
				return (MemoryDumpDataProvider<?, ?>) getDataProvider();
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return getCurrentTree().getSelectedNodes();
			}

		};
		calculateDynamicSizeAction = new CalculateDynamicSizeAction() {

			@Override
			protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
				return (MemoryDumpDataProvider<?, ?>) getDataProvider();
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return getCurrentTree().getSelectedNodes();
			}
		};
		calculateDynamicAndGCSizeAction = new CalculateDynamicAndGCSizeAction() {

			@Override
			protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
				return (MemoryDumpDataProvider<?, ?>) getDataProvider();
			}

			@Override
			protected Collection<TreeNodeInterface> getSelection() {
				return getCurrentTree().getSelectedNodes();
			}
		};
		// The copy action comes from the shared action service and is enabled per menu show below.
		copyAction = PortletsActivator.getActionService().getCopyAction();
		expandOneLevelAction = new ExpandNextLevelAction();
	}

	/**
	 * Does not initialize the trees, but only creates the tree instances.
	 * 
	 * @param parent
	 *            the parent component
	 * @param style
	 *            the table style to be applied
	 */
	private void initTrees(Composite parent, int style) {
		// Both trees get the same style and the same parent, the tab folder.
		referrersTree = new VirtualTreeComponent<DumpRecordInfo>(parent, style);
		referreesTree = new VirtualTreeComponent<DumpRecordInfo>(parent, style);
	}

	/**
	 * Left empty because each tree gets its own menu in createContextMenus.
	 */
	@Override
	public void createContextMenu(MenuManager menuManager) {
		// the context menus are created per tree in createContextMenus
	}

	@Override
	public void createContextMenus(ContextMenuFactory factory) {
		// With remove-all-when-shown, the menu is emptied before each show, so the listener below
		// rebuilds its whole content from the current selection every time.
		final MenuManager referrersMenuManger = factory.createContextMenu();
		referrersMenuManger.setRemoveAllWhenShown(true);
		referrersMenuManger.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				// details action
				AbstractAction detailsAction = PortletsActivator
						.getActionService()
						.createDetailsAction(
								getSummaryContentProvider(),
								((StructuredSelection) referrersTree
										.getSelection()).getFirstElement(),
								(getDataProvider()
										.getDataModelConfig())
										.getReferrersTableConfig());
				detailsAction.setEnabled(!referrersTree.getSelection()
						.isEmpty());
				referrersMenuManger.add(detailsAction);

				referrersMenuManger.add(new Separator());

				// add analyze and size actions
				referrersMenuManger.add(analyzeReferencesAction);
				referrersMenuManger.add(calculateDynamicSizeAction);
				referrersMenuManger.add(calculateDynamicAndGCSizeAction);
				referrersMenuManger.add(new Separator());
				referrersMenuManger.add(expandOneLevelAction);

				// The shared actions are reset to disabled first because their enabled state
				// persists from the previous show, possibly of the other tree's menu; on an empty
				// selection the early return leaves them disabled and the copy action is not
				// added.
				analyzeReferencesAction.setEnabled(false);
				calculateDynamicSizeAction.setEnabled(false);
				calculateDynamicAndGCSizeAction.setEnabled(false);
				expandOneLevelAction.setEnabled(false);

				List<TreeNodeInterface> selection = new ArrayList<TreeNodeInterface>(
						referrersTree.getSelectedNodes());
				if (selection.isEmpty())
					return;

				analyzeReferencesAction.setEnabled(true);
				calculateDynamicSizeAction.setEnabled(selection.size() > 0);
				calculateDynamicAndGCSizeAction.setEnabled(selection.size() > 0);
				expandOneLevelAction.setEnabled(selection.size() > 0);

				// This separator and the copy action are added only when at least one node is
				// selected.
				referrersMenuManger.add(new Separator());

				// add the copy action
				copyAction.setEnabled(!referrersTree.getSelection().isEmpty());
				referrersMenuManger.add(copyAction);
			}
		});
		// Adds a separator after the defaultActionGroup_Begin group of the menu the factory
		// created.
		referrersMenuManger.insertAfter("defaultActionGroup_Begin",
				new Separator());
		// The menu is attached to this tree's control only, so each tree shows its own menu.
		referrersTree.getControl().setMenu(
				referrersMenuManger.createContextMenu(referrersTree
						.getControl()));

		// referees tree context menu
		final MenuManager referreesMenuManger = factory.createContextMenu();
		referreesMenuManger.setRemoveAllWhenShown(true);
		referreesMenuManger.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {

				// details action
				AbstractAction detailsAction = PortletsActivator
						.getActionService()
						.createDetailsAction(
								getSummaryContentProvider(),
								((StructuredSelection) referreesTree
										.getSelection()).getFirstElement(),
								(getDataProvider()
										.getDataModelConfig())
										.getReferreesTableConfig());
				detailsAction.setEnabled(!referreesTree.getSelection()
						.isEmpty());
				referreesMenuManger.add(detailsAction);

				referreesMenuManger.add(new Separator());

				// add analyze and size actions
				referreesMenuManger.add(analyzeReferencesAction);
				referreesMenuManger.add(calculateDynamicSizeAction);
				referreesMenuManger.add(calculateDynamicAndGCSizeAction);
				referreesMenuManger.add(new Separator());
				referreesMenuManger.add(expandOneLevelAction);

				// Reset before checking the selection, for the same reason as in the referrers
				// menu.
				analyzeReferencesAction.setEnabled(false);
				calculateDynamicSizeAction.setEnabled(false);
				calculateDynamicAndGCSizeAction.setEnabled(false);
				expandOneLevelAction.setEnabled(false);

				List<TreeNodeInterface> selection = new ArrayList<TreeNodeInterface>(
						referreesTree.getSelectedNodes());
				if (selection.isEmpty())
					return;

				analyzeReferencesAction.setEnabled(true);
				calculateDynamicSizeAction.setEnabled(selection.size() > 0);
				calculateDynamicAndGCSizeAction.setEnabled(selection.size() > 0);
				expandOneLevelAction.setEnabled(selection.size() > 0);

				referreesMenuManger.add(new Separator());

				// add the copy action
				copyAction
						.setEnabled(!referreesTree.getSelection().isEmpty());
				referreesMenuManger.add(copyAction);
			}
		});
		referreesMenuManger.insertAfter("defaultActionGroup_Begin",
				new Separator());
		referreesTree.getControl().setMenu(
				referreesMenuManger.createContextMenu(referreesTree
						.getControl()));

	}

	/**
	 * Returning null means this portlet offers no customize controls.
	 */
	@Override
	public Composite createCustomizeControls(String pageName, Composite parent,
			MemoryDumpReferencePortletConfig configuration,
			ContextHelpAreaComponent contextHelp) {
		return null;
	}

	/**
	 * Refreshes the visible tree when the data model has changed.
	 */
	@Override
	protected void dataModelChanged() {
		// Only the visible tree is refreshed here; the other catches up when its tab is selected.
		internalRefresh();
	}

	/**
	 * Refreshes the tree content
	 */
	private void internalRefresh() {
		// Sorting precedes refresh so the tree redraws in the current column order.
		CTabItem selection = tabFolder.getSelection();
		if (selection == referrersTab) {
			referrersTreeSorter.sort();
			referrersTree.refresh();
		} else {
			referreesTreeSorter.sort();
			referreesTree.refresh();
		}
	}

	/**
	 * Returns the currently visible tree
	 * 
	 * @return The currently visible tree
	 */
	private VirtualTreeComponent<DumpRecordInfo> getCurrentTree() {
		// Any tab other than the referrers tab falls through to the referees tree.
		CTabItem selection = tabFolder.getSelection();
		if (selection == referrersTab) {
			return referrersTree;
		} else {
			return referreesTree;
		}
	}

	/**
	 * No selection provider is exposed by this viewer.
	 */
	public ISelectionProvider getSelectionProvider() {
		return null;
	}

	/**
	 * Focus goes to the referees tree whichever tab is selected; the guard skips the call before
	 * the tree is created or after it is disposed.
	 */
	public void setFocus() {
		if (referreesTree != null && !referreesTree.isDisposed())
			referreesTree.setFocus();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void dispose() {
		// The listener must be removed, since the provider holds a reference to it and would
		// otherwise keep invoking a disposed viewer.
		super.dispose();
		getDataProvider().removePropertyChangeListener(dataModelChangeListener);
	}

	/**
	 * Class for listening to expand/collapse actions in the trees
	 */
	private class InternalTreeListener extends TreeNodeStateAdapter {

		/** Stores if referrers or referees should be requested */
		boolean useReferrers = true;

		/**
		 * Creates a new listener class.
		 * 
		 * @param useReferrers
		 *            True if referrers should be requested, false if referees
		 */
		private InternalTreeListener(boolean useReferrers) {
			super();
			this.useReferrers = useReferrers;
		}

		public void treeNodeCollapsed(TreeNodeInterface node) {
			// nothing to do on collapse
		}

		/**
		 * Requests the references of an expanded class/object node.
		 */
		public void treeNodeExpanded(TreeNodeInterface node) {
			// Only class/object nodes trigger a request; other node types expand without one, and
			// each expansion of such a node issues a new request.
			if (node instanceof DumpClassObjectTreeNode) {
				DumpClassObjectTreeNode classObjectTreeNode = (DumpClassObjectTreeNode) node;
				getDataProvider().requestReferences(classObjectTreeNode,
						useReferrers);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyTheme(AbstractTheme theme) {
		// Applied recursively to the tab folder, then explicitly to each tree control.
		theme.applyToRecursively(tabFolder);
		theme.applyTo(referrersTree.getControl());
		theme.applyTo(referreesTree.getControl());
	}

	/**
	 * The listener for data model change properties.
	 */
	private PropertyChangeListener dataModelChangeListener = new PropertyChangeListener() {
		public void propertyChange(final PropertyChangeEvent evt) {
			// The property name and event are read here and used inside the Runnable, which runs
			// on the display thread where the shell and dialog can be accessed.
			final String propertyName = evt.getPropertyName();
			controller.runInDisplayThread(new Runnable() {
				public void run() {

					// For the DSResult property, the new value is an Object array of parameters
					// passed to the dialog, which opens over the tab folder's shell; other
					// property names are ignored.
					if (propertyName == "DSResult") {
						Object[] parameters = (Object[]) evt.getNewValue();
						Shell shell = tabFolder.getShell();
						DynamicSizeResultDialog.openDynamicSizeResult(shell,
								parameters, getDataProvider());
					}
				}
			}, true);
		}
	};

	/**
	 * The listener for the tree.
	 */
	private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {

		public void selectionChanged(SelectionChangedEvent evt) {
			// The tree is chosen by the selected tab. An empty selection returns before any reset,
			// so existing highlights stay as they are.
			Collection<TreeNodeInterface> selection = null;
			if (tabFolder.getSelection() == referrersTab) {
				selection = referrersTree.getSelectedNodes();
			} else {
				selection = referreesTree.getSelectedNodes();
			}

			if (selection == null || selection.isEmpty())
				return;

			// reset anything that was previously highlighted
			for (DumpClassObjectTreeNode cur : loopHighlightedNodes) {
				cur.setHighlighted(false);
			}
			loopHighlightedNodes.clear();
			// now highlight the loop targets of the selected nodes
			for (TreeNodeInterface cur : selection) {
				if (cur instanceof DumpClassObjectTreeNode) {
					DumpClassObjectTreeNode node = (DumpClassObjectTreeNode) cur;
					DumpClassObjectTreeNode loopTarget = node
							.getLoopTargetNode();
					if (loopTarget != null) {
						loopTarget.setHighlighted(true);
						loopHighlightedNodes.add(loopTarget);
					}
				}
			}

			// refresh trees so that highlightings are visible
			if (tabFolder.getSelection() == referrersTab) {
				referrersTree.refresh();
			} else {
				referreesTree.refresh();
			}
		}
	};

	/**
	 * a Content Action which expands the reference lists by exactly one level.
	 */
	private class ExpandNextLevelAction extends MemoryDumpContentAction {

		public ExpandNextLevelAction() {
			// The label shown in both context menus; the icon comes from the image manager.
			super("Expand next level");
			setImageDescriptor(ImageManager.instance().getImageDescriptor(
					"vtree/exp.gif"));
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider() {
			// Same cast as the other memory dump actions use.
			return (MemoryDumpDataProvider<?, ?>) getDataProvider();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Collection<TreeNodeInterface> getSelection() {
			return getCurrentTree().getSelectedNodes();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected void run(MemoryDumpDataProvider<?, ?> dataProvider,
				List<TreeNodeInterface> selection) {
			// Guard for an empty selection list.
			if (selection.size() <= 0) {
				return;
			}
			// Only the first selected node is expanded; any further selected nodes are ignored.
			TreeNodeInterface item = selection.get(0);
			getCurrentTree().expandAll(item, true);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCopyOptionEnabled() {
		// Copy is offered only when the selected tab's tree has a selection.
		return !getCurrentTree().getSelection().isEmpty();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Transfer[] getSupportedCopyTransfers() {
		// Returns the static array shared by all instances.
		return myTransfers;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void provideCopyDataSet(ClipboardFeeder feeder) {
		// Nothing is sent to the clipboard when the visible tree has no selection.
		if (getCurrentTree().getSelection().isEmpty())
			return;

		TextTransfer textTransfer = TextTransfer.getInstance();
		XMLSpreadsheetTransfer spreadsheetTransfer = XMLSpreadsheetTransfer
				.getInstance();

		// The spreadsheet text is built by the helper from the current tree component.
		String spreadSheet = XMLSpreadSheetHelper
				.createXMLSpreadSheet(getCurrentTree());
		Transfer[] transfers = new Transfer[] { textTransfer,
				spreadsheetTransfer };

		// The data and transfer arrays are matched by position: the tree's copy data goes out as
		// plain text and the spreadsheet string as XML spreadsheet.
		feeder.sendToClipboard(new Object[] { getCurrentTree().getCopyData(),
				spreadSheet }, transfers);

	}
}
