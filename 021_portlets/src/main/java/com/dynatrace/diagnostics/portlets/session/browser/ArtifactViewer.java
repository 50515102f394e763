/*
 * Shows stored-session metadata from the data provider in a tree whose grouping can be switched,
 * and offers open, offline download, export, import, lock, edit, drill-down, copy, delete and
 * details actions through a context menu. createContent builds the tree and its expansion-state
 * memory, activates the grouping saved in the portlet config, creates the actions and then loads
 * the model. Every action reads the shared SelectionProvider, which is null until createContent
 * runs. The context menu is cleared and rebuilt each time it opens, so enabled states and
 * permission wrappers follow the current selection. dispose removes the listeners that
 * createContent attached.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.dnd.XMLSpreadsheetTransfer;
import com.dynatrace.diagnostics.portlets.session.browser.tree.ArtifactStateStructureBuilder;
import com.dynatrace.diagnostics.portlets.session.browser.tree.CaptureStartStructureBuilder;
import com.dynatrace.diagnostics.portlets.session.browser.tree.LabelStructureBuilder;
import com.dynatrace.diagnostics.portlets.session.browser.tree.SystemProfileStructureBuilder;
import com.dynatrace.diagnostics.portlets.session.browser.tree.TreeNodeStateMemory;
import com.dynatrace.diagnostics.portlets.session.browser.tree.TypeStructureBuilder;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.SourceType;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.CopySupportingInterface;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.XMLSpreadSheetHelper;
import com.dynatrace.diagnostics.sdk.dashboard.diagnostics.DiagnosticsPortletViewer;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeAdapter;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeStructureBuilderSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.SecurityUtils;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Viewer that displays artifact data provided by an {@link ArtifactDataProvider}.
 */
public class ArtifactViewer extends DiagnosticsPortletViewer<ArtifactPortletConfig, ArtifactDataProvider> implements Deletable, CopySupportingInterface {
	
	/**	The title for the table columns customization page. */
	protected static final String CUSTOMIZE_TITLE_COLUMNS = "Columns";
	
	/** The tree showing the stored sessions. */
	private TreeController<StoredSessionMetaData> artifactTree = null;

	/** A help listener for this view. */
	private HelpListener helpListener = null;
	
	/** Remembers the expansion state of the tree nodes. */
	private TreeNodeStateMemory treeNodeStateMemory = null;
	
	/** Selected artifact should be opened. */
	private AbstractAction openAction = null;

	/** Selected artifact should be edited. */
	private AbstractAction editAction = null;

	/** Action "Export" without security. */
	private AbstractAction unsecureExportAction = null;
    
    /** Action to lock/unlock selected sessions to prevent their deletion. */
    private ToggleDeletionLockAction toggleDeletionLockAction = null;

	/** Action "Make Available Offline" without security. */
	private AbstractAction unsecureDownloadAction = null;

	/** The copy action. */
	private AbstractAction copyAction = null;

	/** The delete action. */
	private AbstractAction deleteAction = null;
	
	/** This helper class provides convenience for non-group artifacts. */
	private SelectionProvider selection = null;
	
	/** The portlet view's table configuration. */
	private ArtifactTableConfig tableConfig;

	/**
	 * Creates this viewer.
	 * 
	 * @param portlet
	 *            the portlet
	 * @param controller
	 *            the controller
	 */
	public ArtifactViewer(PortletInterface portlet,
			ViewerControllerInterface controller) {
		super(portlet, controller);
	}

	@Override
	public void applyTheme(AbstractTheme theme) {
		// Both guards matter because a theme can be applied before createContent has built the
		// tree; without a tree there is nothing to style.
		if (theme != null && artifactTree != null) {
			theme.applyTo(artifactTree.getControl());
		}
	}
	
	@Override
	protected void configChanged(PropertyChangeEvent event) {
		// no use at the moment
	}

	/**
	 * Initialises and returns the help listener. Creates it if necessary.
	 * 
	 * @return the help listener
	 */
	private HelpListener getHelpListener() {
		// The listener is created once and cached, so later calls get the same instance rather
		// than a new one.
		if (helpListener == null) {
			helpListener = new HelpListener() {
				@Override
				public void helpRequested(HelpEvent e) {
					// Help opens the manual entry keyed by the id of this portlet's configured
					// type.
					PortletsActivator
							.getActionService()
							.getShowManualAction(
									getPortlet().getConfig().getType().getId())
							.run();
				}
			};
		}
		return helpListener;
	}

	@Override
	public void createContent(Composite parent) {
		parent.addHelpListener(getHelpListener());

		// The table configuration is kept in a field so dispose can remove tableConfigListener
		// from the same object it was added to.
		tableConfig = (getDataProvider()
				.getDataModelConfig()).getTableConfiguration();
		artifactTree = new TreeController<StoredSessionMetaData>(tableConfig, false, true);
		artifactTree.createControl(parent, SWT.NONE, false);
		
		// A single memory instance is given to the tree viewer and to every structure builder
		// below, so node expansion can be remembered and reapplied when the grouping changes.
		treeNodeStateMemory = new TreeNodeStateMemory();
		artifactTree.getViewer().addTreeNodeStateListener(treeNodeStateMemory);
		tableConfig.addStatefulObjectChangeListener(tableConfigListener);
		
		// When the portlet's source changes, the stored expansion states are cleared so states
		// recorded for the previous source's nodes are not reapplied.
		getPortletConfig().addPropertyChangeListener("source", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				treeNodeStateMemory.clearNodeExpansionStates();
			}
		});
		
		TypeStructureBuilder artifactTypeSB;
		// The type builder is also kept in a local variable because it supplies the default
		// grouping label further down.
		artifactTree.addTreeStructureBuilder(artifactTypeSB = new TypeStructureBuilder(treeNodeStateMemory));
		artifactTree.addTreeStructureBuilder(new SystemProfileStructureBuilder(treeNodeStateMemory));
		artifactTree.addTreeStructureBuilder(new ArtifactStateStructureBuilder(treeNodeStateMemory));
		artifactTree.addTreeStructureBuilder(new CaptureStartStructureBuilder(treeNodeStateMemory));
		artifactTree.addTreeStructureBuilder(new LabelStructureBuilder(treeNodeStateMemory));
		// Each grouping the user picks is written back to the portlet config as a label, which is
		// how the choice is restored the next time this method runs.
		artifactTree.addTreeStructureBuilderSelectionListener(new TreeStructureBuilderSelectionListener() {
			@Override
			public void selectionChanged(TreeStructureBuilder<?> treeStructureBuilder) {
				getPortletConfig().setStructureBuilderLabel(treeStructureBuilder.getLabel());
			}
		});
		// With no saved label, grouping by artifact type is stored as the default, so the lookup
		// below always has a label to resolve.
		if (!getPortletConfig().isStructureBuilderLabelSet()) {
			getPortletConfig().setStructureBuilderLabel(
					artifactTypeSB.getLabel());
		}
		// The builder is found by label, so a saved label must match the label of one of the five
		// builders added above.
		artifactTree.activateTreeStructureBuilder(artifactTree.getTreeStructureBuilder(getPortletConfig()
				.getStructureBuilderLabel()));
		
		// Reset the deepDirty flag after setting up the view.
		getPortletConfig().setDeepDirty(false);

		// The cast requires the data provider to implement FilterProvider; if it does not, this
		// line throws ClassCastException.
		registerFilterableControl(artifactTree.getControl(),
				(FilterProvider) getDataProvider());

		// The selection helper must exist before createActions, because several actions receive it
		// in their constructors.
		selection = new SelectionProvider(artifactTree);
		
		createActions();
		// Re-checking on every selection change keeps keyboard shortcuts for open, lock, copy and
		// delete consistent with the tree even when the context menu is never opened.
		selection.addListener(new SelectionProvider.SelectionChangedListener() {
			@Override
			public void notifySelectionChanged() {
				checkEnabledStatesOfShortcutActions();
			}
		});
		
		// The model is loaded last, after the actions and the selection listener exist.
		dataModelChanged(); // initializes table content from model
	}
	
	/** Checks the enabled states of all actions whose shortcuts should work when focus is the tree control. */
	private void checkEnabledStatesOfShortcutActions() {
		// Delete is enabled only when at least one non-group artifact is selected and none is in
		// progress. Selecting only a group node leaves the artifact collection empty, so delete is
		// disabled. Selecting two finished sessions enables it. getObjectToDelete relies on this
		// state.
		openAction.checkEnabledState();
		toggleDeletionLockAction.checkEnabledState();
		copyAction.checkEnabledState(this);
		deleteAction.setEnabled( ! selection.getArtifactCollection().isEmpty() && ! isInProgressArtifactSelected());
	}

	@Override
	public void extendToolbar(IToolBarManager toolBar) {
		super.extendToolbar(toolBar);
		artifactTree.addViewModeToToolbar(toolBar);
	}
	
	@Override
	protected void dataModelChanged() {
		ArtifactDataModel dataModel = getDataProvider()
				.getDataModel();
		
		// The tree's source is replaced with the model's current data, and the active structure
		// builder groups it.
		artifactTree.setSourceModel(dataModel.getData());
	}
	
	/** Registers the action with the client's action bar, which binds it to the command of its definition id. */
	private void registerAction(IAction action) {
		// Registration is only done for the lock action, which is created once and reused in every
		// menu.
		Client.getActionBarAdvisor().registerAction(action);
	}

	/**
	 * Creates and initializes all actions which are needed by this viewer.
	 */
	private void createActions() {
		// The field ends up holding the secured wrapper that requires ReadStoredSession. The
		// double-click handler and the menu both run this wrapper, not the raw action.
		openAction = new OpenStoredSessionAction(getDataProvider(), selection);
		openAction.setImage("rule.gif");
		openAction = SecurityUtils.makeSecure(openAction, getDataProvider(), 
				new Permission[] {Permission.ReadStoredSession });
		
		// The download action is kept unsecured here because its required permissions depend on
		// the selection; the menu listener wraps it anew on every show. It acts only on the first
		// selected non-group artifact.
		unsecureDownloadAction = new AbstractAction("Make Available Offline") {
			@Override
			public void run() {
				StoredSessionMetaData selectedMetaData = selection.getFirstSelectedNoneGroupArtifact();
				getDataProvider().downloadSession(selectedMetaData);
			}
		};
		unsecureDownloadAction.setToolTipText("Make Available Offline");
		
		// Export turns every selected metadata entry into its session reference and passes them
		// all to the provider in one call. A null selection exports nothing.
		unsecureExportAction = new AbstractAction("Export...") {
			@Override
			public void run() {
				Collection<StoredSessionMetaData> selectedSessions = selection.getArtifacts();
				if (selectedSessions != null) {
					Collection<SessionReference> sessionReferences = new ArrayList<SessionReference>(selectedSessions.size());
					for(StoredSessionMetaData metaData : selectedSessions) {
						SessionReference sessionReference = metaData.getSessionReference();
						sessionReferences.add(sessionReference);
					}
					getDataProvider().exportSessions(sessionReferences);
				}
			}
		};
		unsecureExportAction.setImage("export.gif");

        toggleDeletionLockAction = new ToggleDeletionLockAction(getDataProvider(), selection);
        registerAction(toggleDeletionLockAction);
		
		editAction = new AbstractAction("Edit...") {
			@Override
			public void run() {
				// Only the first selected artifact is edited, and nothing happens when there is
				// none.
				StoredSessionMetaData artifact = selection.getFirstArtifact();
				if (artifact != null) {
					getDataProvider().editStoredSession(artifact);
				}
			}
		};
		editAction.setToolTipText("Edit Stored Session");
		editAction = SecurityUtils.makeSecure(editAction, getDataProvider(),new Permission[] {Permission.EditStoredSession});

		// Copy and delete are the shared actions from the action service, not instances owned by
		// this viewer. checkEnabledStatesOfShortcutActions sets their state from this viewer's
		// selection.
		copyAction = PortletsActivator.getActionService().getCopyAction();
		deleteAction = PortletsActivator.getActionService().getDeleteAction();
	}
	
	/**
	 * Returns an action which shows details about the first selected session.
	 */
	private AbstractAction getDetailsAction() {
		// A new details action is built on every menu show, bound to whatever artifact is first in
		// the selection at that moment.
		TableConfiguration<StoredSessionMetaData> tableConfig = getDataProvider().getDataModelConfig().getTableConfiguration(); 
		return PortletsActivator.getActionService().createDetailsAction(getSummaryContentProvider(), selection.getFirstArtifact(), tableConfig);
	}

	@Override
	public void createContextMenu(final MenuManager menuManager) {
		// The menu is emptied before each show and refilled by the listener below. This is what
		// lets the permission wrappers and enabled states be recomputed from the current selection
		// every time.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager arg0) {
				checkEnabledStatesOfShortcutActions();
				// Both counts must be 1, meaning the single selected entry is a real artifact. A
				// lone group node gives 1 and 0, so it does not count. A group node together with
				// one session gives 2 and 1, so that does not count either.
				boolean isExactlyOneNoneGroupArtifactSelected = selection.getArtifactsWithGroupEntries().size() == 1 && selection.getArtifactCollection().size() == 1;
				boolean areNoneGroupArtifactsSelected = ! selection.getArtifactCollection().isEmpty();
				
				AbstractSourceReference dataSource = getDataProvider().getPortletConfig().getSourceReference();
				// A null source is treated as offline, and a local source is not online either.
				// Only a non-local source allows Make Available Offline.
				boolean hasOnlineDataSource = dataSource == null ? false : dataSource.getType() != SourceType.local;

				menuManager.add(openAction);
				menuManager.add(new Separator());

				// One permission set, composed from the selected artifacts, secures both download
				// and export.
				Permission[] exportPermissions = PermissionComposer.getExportPermissions(selection.getArtifactCollection());

				AbstractAction downloadAction = SecurityUtils.makeSecure(unsecureDownloadAction, getDataProvider(), exportPermissions);
				downloadAction.setEnabled(isExactlyOneNoneGroupArtifactSelected && hasOnlineDataSource && ! isInProgressArtifactSelected());
				menuManager.add(downloadAction);
				

				AbstractAction exportAction = SecurityUtils.makeSecure(unsecureExportAction, getDataProvider(), exportPermissions);
				exportAction.setEnabled(areNoneGroupArtifactsSelected && ! isInProgressArtifactSelected());
				menuManager.add(exportAction);
				
				AbstractAction importAction = PortletsActivator.getActionService()
						.getImportAction("Import...", dataSource, false, false);
				importAction = SecurityUtils.makeSecure(importAction, getDataProvider(), new Permission[] { Permission.ImportStoredSession });
				importAction.setEnabled(true); // do not use checkEnabledState
				menuManager.add(importAction);

				menuManager.add(new Separator());
				
                // Lock/Unlock
                menuManager.add(toggleDeletionLockAction);
                toggleDeletionLockAction.checkLockTriggerState();
				
				editAction.setEnabled(isExactlyOneNoneGroupArtifactSelected && ! isInProgressArtifactSelected());
				menuManager.add(editAction);
				
				// Drill down menu
				if (isExactlyOneNoneGroupArtifactSelected &&
					selection.getFirstArtifact().getType() == SessionMetaDataInterface.StoredSessionType.purepath &&
					! isInProgressArtifactSelected()) {
					// The drill-down submenu is offered only for a single PurePath session that is
					// not still in progress.
					menuManager.add(new Separator());
					menuManager.add(new ArtifactDrillDownMenu(getDataProvider(), selection));
				}
				
				menuManager.add(new Separator());
				menuManager.add(copyAction);
				menuManager.add(deleteAction);
				menuManager.add(new Separator());

				// Details needs exactly one non-group artifact, because it is built from
				// selection.getFirstArtifact().
				AbstractAction detailsAction = getDetailsAction();
				detailsAction.setEnabled(isExactlyOneNoneGroupArtifactSelected);
				menuManager.add(detailsAction);
				
				// Index 0 is the open action, which is added first on every rebuild, so open
				// becomes the default entry.
				makeMenuEntryDefault(menuManager, 0);
			}
		});

		artifactTree.getControl().setMenu(
				menuManager.createContextMenu(artifactTree.getControl()));

		// A double click opens an artifact only when exactly one artifact is selected. It runs the
		// secured open action, so the ReadStoredSession permission still applies.
		artifactTree.getViewer().addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (selection.isExactlyOneArtifactSelected()) {
					openAction.run();
				}
			}
		});
	}

	@Override
	public void setFocus() {
		if (artifactTree != null) {
			artifactTree.getControl().setFocus();
		}
	}

	// *******************************************************************************************
	// ***** Delete support
	// *******************************************************************************************

	@Override
	public void delete(Object objectToDelete) {
		getDataProvider().delete(objectToDelete);
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getDeleteMessage(Object objectToDelete) {
		// Any value other than a non-empty Collection yields no message.
		if (objectToDelete == null) {
			return null;
		}

		if (!(objectToDelete instanceof Collection)) {
			return null;
		}

		Collection<? extends Object> sessionsToDelete = (Collection<? extends Object>) objectToDelete;
		if (sessionsToDelete.isEmpty()) {
			return null;
		}

		// A single element is shown as its quoted name, but only if it is stored-session metadata;
		// any other single object yields null.
		if (sessionsToDelete.size() == 1) {
			Object deletingObj = sessionsToDelete.iterator().next();
			if (!(deletingObj instanceof StoredSessionMetaData)) {
				return null;
			}
			StoredSessionMetaData artifact = (StoredSessionMetaData) sessionsToDelete.iterator().next();
			return "'" + artifact.getName() + "'";
		}

		// For two or more elements, the message only counts them without checking their types,
		// e.g. three sessions give "3 items".
		return sessionsToDelete.size() + " " + "items";
	}

	@Override
	public Permission[] getDeletePermissions(Object objectToDelete) {
		// Permissions are composed only for collections; any other object gets null.
		if (objectToDelete instanceof Collection) {
			return PermissionComposer.getDeletePermissions((Collection<?>) objectToDelete);
		}
		
		return null;
	}

	/**
	 * Returns the selected non-group artifacts, or <code>null</code> if none is selected or deletion is disabled.
	 * @see com.dynatrace.diagnostics.sdk.core.Deletable#getObjectToDelete(com.dynatrace.diagnostics.sdk.events.DeleteEvent)
	 */
	@Override
	public Object getObjectToDelete(DeleteEvent deleteEvent) {
		// The selection is offered for deletion only while deleteAction is enabled. That excludes
		// in-progress artifacts, because checkEnabledStatesOfShortcutActions disables delete when
		// one is selected. The null check covers calls made before createActions has run.
		Collection<StoredSessionMetaData> selectedNonGroupArtifacts = selection.getArtifacts();
		if (selectedNonGroupArtifacts.isEmpty()) {
			return null;
		}
		
		if (deleteAction != null && deleteAction.isEnabled()) {
			return selectedNonGroupArtifacts;
		}
		
		return null;
	}

	// *******************************************************************************************
	// ***** Copy support
	// *******************************************************************************************

	@Override
	public boolean isCopyOptionEnabled() {
		// Copy is allowed for any tree selection, group nodes included, unlike delete, which needs
		// non-group artifacts.
		return artifactTree != null && artifactTree.getViewer().getSelectionCount() > 0;
	}

	@Override
	public Transfer[] getSupportedCopyTransfers() {
		return new Transfer[] { TextTransfer.getInstance(), XMLSpreadsheetTransfer.getInstance() };
	}

	@Override
	public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
		if (artifactTree == null) {
			return;
		}
		
		// The same renderer content is produced both as plain text and as an XML spreadsheet. The
		// data array and the transfers array must list them in the same order, because each entry
		// is paired by position.
		String textCopyData = artifactTree.getRenderer().getCopyData();
		String xmlCopyData = XMLSpreadSheetHelper.createXMLSpreadSheet(artifactTree.getRenderer());
		Object[] copyData = new Object[] { textCopyData, xmlCopyData };
		
		TextTransfer textTransfer = TextTransfer.getInstance();
		XMLSpreadsheetTransfer spreadSheetTransfer = XMLSpreadsheetTransfer.getInstance();
		Transfer[] transfers = new Transfer[] { textTransfer, spreadSheetTransfer };
		
		clipboardFeeder.sendToClipboard(copyData, transfers);
	}

	@Override
	public void dispose() {
		// Each removal is guarded because dispose can run on a viewer whose createContent never
		// ran, leaving these fields null.
		super.dispose();
		if (artifactTree != null) {
			artifactTree.getViewer().removeTreeNodeStateListener(treeNodeStateMemory);
		}
		if (tableConfig != null) {
			tableConfig.removeStatefulObjectChangeListener(tableConfigListener);
		}
	}
	
	@Override
	public String[] getCustomizePageNames() {
		return new String[] {CUSTOMIZE_TITLE_COLUMNS};
	}

	@Override
	public Composite createCustomizeControls(String pageName,
                                             Composite parent,
                                             ArtifactPortletConfig configuration,
                                             ContextHelpAreaComponent contextHelp) {
		// Only the Columns page is built; any other page name returns null.
		if (pageName.equals(CUSTOMIZE_TITLE_COLUMNS)) {
			@SuppressWarnings("unchecked")
			TableConfiguration<ArtifactDataModel> tableConfiguration = ((AnalyticsDataModelConfig) configuration.getDataModelConfig()).getTableConfiguration();
			TableConfigurationComponent tableConfigurationComponent = new TableConfigurationComponent(tableConfiguration, contextHelp);
			return tableConfigurationComponent.createControl(parent);
		}
		
		return null;
	}
	
	@Override
	public String getCustomizePageHintText(String pageName) {

		// The literal matches CUSTOMIZE_TITLE_COLUMNS, so hint and title apply to the same page
		// that createCustomizeControls builds.
		if ("Columns".equals(pageName)) {
			return "Use Dashlets with pre-configured columns to define Dashboards for specific use cases.";
		}
		return super.getCustomizePageHintText(pageName);
	}
	
	@Override
	public String getCustomizePageTitle(String pageName) {
		if ("Columns".equals(pageName)) {
			return "Configure the visibility of single columns";
		}
		return super.getCustomizePageTitle(pageName);
	}


	
	/** Lets an entry of the given menu manager be the default entry, i.e. the entry on double click.
	 * 
	 * @param menuManager the menu manager
	 * @param index is the index of the chosen item, <code>0</code> is the first entry. */
	@SuppressWarnings("deprecation")
	private static void makeMenuEntryDefault(final MenuManager menuManager, final int index) {
		// A negative index leaves the menu without a default entry.
		if (index < 0) {
			return;
		}
		// The first update turns the freshly added contributions into SWT menu items, so getItem
		// can find them by index.
		menuManager.updateAll(true);
		
		final Menu menu = menuManager.getMenu();
		// If the menu has no more items than the index, no default is set; an index of 0 on an
		// empty menu does nothing.
		if (menu.getItemCount() > index) {
			menu.setDefaultItem(menu.getItem(index));
		}
		
		menuManager.updateAll(true);
	}
	
	private boolean isInProgressArtifactSelected() {
		// This returns true if any selected artifact is still being recorded. Several actions in
		// the menu and the delete shortcut are disabled in that case.
		return selection.hasArtifactInState(SessionMetaDataInterface.State.inprogress);
	}

	/**
	 * When the table configuration finishes restoring its state, the renderer is updated with the
	 * configuration read again from the data provider. asyncExec defers the update to the tree's
	 * display thread. The listener is attached in createContent and detached in dispose.
	 */
	private final StatefulObjectChangeAdapter tableConfigListener = new StatefulObjectChangeAdapter() {
		@Override
		public void restoreStateFinished(StatefulObjectInterface statefulObject) {
			final ArtifactTableConfig tableConfiguration = getDataProvider().getDataModelConfig().getTableConfiguration();
			artifactTree.getControl().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					artifactTree.getRenderer().updateTableConfiguration(tableConfiguration);
				}
			});
		}
	}; 
}
