/*
 * Dialog that lists every registered connection as a radio entry in a vertical toolbar, with
 * remote servers sorted by alias and the local computer last. For the chosen entry it shows a
 * location component in a stack layout. Each component is created the first time its entry is
 * chosen, cached on that entry's MenuAction and reused afterwards; close disposes all components
 * that were created. The dashboard name lives here, and every change is checked by
 * DashboardNameValidator to decide valid input. setDashboardParameters must come before the menu
 * is built, because the stored location and source reference choose the preselected entry, and
 * initContent must follow createMenuBar, which sets that entry.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.location;

import com.dynatrace.diagnostics.client.Activator;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.local.LocalCommunicationManager;
import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.dashboard.configuration.DashboardFileOperationType;
import com.dynatrace.diagnostics.client.dashboard.configuration.DashboardNameValidator;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

public abstract class DashboardLocationDialog extends ConfigurationDialog {
	private Composite sourceComposite;
	private StackLayout sourceLayout;
	protected AbstractDashboardLocationComponent currentComponent;
	private List<MenuAction> menuActions = new ArrayList<MenuAction>();
	private MenuAction actionToSelect;
	
	private DashboardLocation location;
	private AbstractSourceReference sourceReference;
	private String dashboardName = ""; //$NON-NLS-1$
	private DashboardNameValidator dashboardNameValidator = new DashboardNameValidator();
	
	/**
	 * Key of the settings section that this dialog reads and writes in the plug-in's dialog
	 * settings.
	 */
	private static final String DIALOG_SETTINGS_SECTION = "opendashboarddialog"; //$NON-NLS-1$
	private IDialogSettings section;
	
	public DashboardLocationDialog(Shell parentShell) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		IDialogSettings dialogSettings = Activator.getDefault().getDialogSettings();
		
		// Reuses the section from earlier openings, creating it the first time.
		this.section = dialogSettings.getSection(DIALOG_SETTINGS_SECTION);
		if (section == null) {
			section = dialogSettings.addNewSection(DIALOG_SETTINGS_SECTION);
		}
	}

	public IDialogSettings getDialogSettings() {
		return section;
	}

	public void setDashboardParameters(String dashboardName, DashboardLocation location, AbstractSourceReference sourceReference) {
		setDashboardName(dashboardName);
		setDashboardLocation(location);
		setSourceReference(sourceReference);
	}
	
	public void setDashboardName(String name) {
		if (name == null) {
			// A null name is treated as empty, so getDashboardFileName never produces
			// "null.dashboard.xml".
			name = ""; //$NON-NLS-1$
		}
		this.dashboardName = name;
		
		validateAllComponents();
	}
	
	public void setDashboardLocation(DashboardLocation location) {
		this.location = location;
	}
	
	public void setSourceReference(AbstractSourceReference sourceReference) {
		this.sourceReference = sourceReference;
	}
	
	public String getDashboardName() {
		return dashboardName;
	}
	
	public String getDashboardFileName() {
		// Example: the name "sales" yields "sales.dashboard.xml".
		return dashboardName + ".dashboard.xml"; //$NON-NLS-1$
	}

	protected DashboardLocation getDashboardLocation() {
		// Before any component is shown, the location given through setDashboardParameters is
		// returned; after that, the shown component's location wins.
		if (currentComponent == null) {
			return this.location;
		}
		return currentComponent.getDashboardLocation();
	}
	
	protected Point getDefaultShellSize() {
		return new Point(600, 650);
	}
	
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/reportheader.gif"); //$NON-NLS-1$
	}
	
	@Override
	protected Composite createDialogContent(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Two columns: the connection menu on the left and the location components on the right;
		// only the right-hand container is returned.
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		
		Composite menuContainer = UiUtils.createComposite(container, SWT.NONE, 1, 0, 0, 0, 0, GridData.VERTICAL_ALIGN_FILL | GridData.FILL_VERTICAL);
		Composite sourceContainer = UiUtils.createComposite(container, SWT.NONE, 1, 0, 0, 0, 0, GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		
		createMenuBar(menuContainer);
		
		return sourceContainer;
	}
	
	private void createMenuBar(Composite menuContainer){
		Composite container = new Composite(menuContainer, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = 1;
		container.setLayout(layout);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_VERTICAL);
		container.setLayoutData(gd);
		
		/*
		 * We use here an own implementation of ToolBarManager because we want to display the descriptions
		 * of the actions as texts. The overridden method add() below creates an action
		 * contribution item with the style MODE_FORCE_TEXT.
		 */
		ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.VERTICAL) {
			@Override
			public void add(IAction action) {
				ActionContributionItem item = new ActionContributionItem(action);
				item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
				add(item);
			};
		};
		
		
		/*
		 * The main action that will be selected by default.
		 */

		CommunicationRegistry communicationRegistry = CommunicationRegistry.getInstance();
		
		// The preselected connection is the one matching the stored location, or failing that the
		// one matching the source reference.
		CommunicationManagerInterface selectedCommunicationManager = communicationRegistry.getCommunicationManager(this.location);
		if(selectedCommunicationManager == null) {
			selectedCommunicationManager = communicationRegistry.getCommunicationManager(this.sourceReference);
		}
		
		List<CommunicationManagerInterface> communicationManagers = new ArrayList<CommunicationManagerInterface>();
		communicationManagers.addAll(CommunicationRegistry.getInstance().getCommunicationManagers());
		// Local managers sort after all others and remote ones sort by alias, so "beta", local and
		// "alpha" become alpha, beta, My Computer.
		Collections.sort(communicationManagers, new Comparator<CommunicationManagerInterface>() {
			public int compare(CommunicationManagerInterface o1, CommunicationManagerInterface o2) {
				if(o1.isLocal()) {
					return 1;
				}
				if(o2.isLocal()) {
					return -1;
				}
				return o1.getAlias().compareTo(o2.getAlias());
			}
		});
		
		MenuAction lastAction = null;
		for (CommunicationManagerInterface cm : communicationManagers) {
			MenuAction currentAction = new MenuAction(cm);
			toolBarManager.add(currentAction);
			this.menuActions.add(currentAction);
			lastAction = currentAction;
			// Compared by identity, so only the registry's own manager instance is preselected.
			if(selectedCommunicationManager == cm) {
				actionToSelect = currentAction;
			}
		}
		if(actionToSelect == null) {
			// With no match, the last entry is used, which after sorting is the local computer
			// whenever one is registered.
			actionToSelect = lastAction;
		}
		// Checking the entry only marks it; the matching component is created later by
		// initContent.
		actionToSelect.setChecked(true);
		
		Composite toolBarWrapper = UiUtils.createComposite(container, SWT.BORDER, 1, 0, 0, 0, 0, GridData.VERTICAL_ALIGN_FILL | GridData.FILL_VERTICAL);
		ToolBar toolBar = toolBarManager.createControl(toolBarWrapper);
		toolBar.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_VERTICAL));
	}
	
	protected final void initContent(Composite container) {
		sourceComposite = new Composite(container, SWT.NONE);
		// A stack layout shows one component at a time; switching entries only changes its top
		// control.
		sourceLayout = new StackLayout();
		sourceLayout.marginHeight = 0;
		sourceLayout.marginWidth = 0;
		sourceComposite.setLayout(sourceLayout);
		sourceComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
		
		applySelectionValues(actionToSelect);
	}

	@Override
	public void validateAllComponents() {
		// Only the name decides validity here, so OK follows DashboardNameValidator for the
		// current name.
		setValidInput(this.dashboardNameValidator.isValid(this.dashboardName));
	}

	private void applySelectionValues(MenuAction actionToSelect) {
		// A component already built for this entry is reused, keeping its widgets and selection.
		AbstractDashboardLocationComponent currentComponent = actionToSelect.getDashboardLocationComponent();

		if (currentComponent == null) {
			CommunicationManagerInterface cm = actionToSelect.getCommunicationManager();
			DashboardFileOperationType opType = 
			getFileOperationType();
			// No manager gives the placeholder component; otherwise instanceof picks local or
			// server, and the cast relies on a non-local manager being a
			// ServerCommunicationManager.
			if(cm == null) {
				currentComponent = new EmptyDashboardLocationComponent(this);
			} else if (isLocal(cm)){
				currentComponent = new LocalDashboardSourceComponent(this, (LocalCommunicationManager) cm, null, opType);
			} else {
				currentComponent = new ServerDashboardLocationComponent(this, (ServerCommunicationManager) cm, null, opType);
			}
			currentComponent.createContent(sourceComposite, getContextHelpAreaComponent());
			actionToSelect.setDashboardLocationComponent(currentComponent);
			// The tracker forwards the new component's later selection changes to the subclass
			// handler.
			currentComponent.addDasboardSelectionTracker(new DashboardSelectionTracker() {
				@Override
				void selectionChanged(List<DashboardStorageEntry> entries) {
					handleDashboardSelectionChanged(entries);
				}
			});
		}
		
		this.currentComponent = currentComponent;
		
		// Runs the handler at once, so switching connections shows the new component's selection
		// without waiting for a change.
		handleDashboardSelectionChanged(this.currentComponent.getCurrentSelectedDashboardStorageEntries());

		sourceLayout.topControl = this.currentComponent.getControl();
		sourceComposite.layout();
		// The component's setFocus also copies the current dashboard name into its name field.
		this.currentComponent.setFocus();
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		
		// Runs the handler again now that the buttons exist; currentComponent must already be set
		// by initContent.
		handleDashboardSelectionChanged(this.currentComponent.getCurrentSelectedDashboardStorageEntries());
		
		return control;
	}
	
	protected abstract void handleDashboardSelectionChanged(List<DashboardStorageEntry> entries);

	@Override
	public boolean close() {
		// Only entries that were ever shown have a component; trackers are removed before dispose
		// so no further selection calls reach this dialog.
		for (MenuAction menuAction : this.menuActions) {
			AbstractDashboardLocationComponent dashboardLocationComponent = menuAction.getDashboardLocationComponent();
			if (dashboardLocationComponent != null) {
				dashboardLocationComponent.removeAllDasboardSelectionTrackers();
				dashboardLocationComponent.dispose();
			}
		}
		return super.close();
	}
	
	protected DashboardFileOperationType getFileOperationType(){ 
		// Default when a subclass does not override; the value is passed to every component
		// created in applySelectionValues.
		return DashboardFileOperationType.None;
	}
	
	private boolean isLocal(CommunicationManagerInterface cm){
		return cm instanceof LocalCommunicationManager;
	} 
	
	protected boolean isDashboardOpened(String dashboardName, DashboardLocation dashboardLocation) {
		return Client.getDashboardManager().isDashboardOpened(dashboardName, dashboardLocation);
	}
	
	private class MenuAction extends AbstractAction {
		private CommunicationManagerInterface cm;
		private AbstractDashboardLocationComponent dashboardLocationComponent;

		private MenuAction(CommunicationManagerInterface communicationManagerInterface) {
			// Radio style makes the toolbar entries mutually exclusive.
			super(getMenuLabel(communicationManagerInterface), IAction.AS_RADIO_BUTTON);
			this.cm = communicationManagerInterface;

			String image = "main_m.png"; //$NON-NLS-1$
			if (isLocal(communicationManagerInterface)) {
				image = "local.png"; //$NON-NLS-1$
			}
			setImage(image);
			
			setToolTipText(getTooltipLabel(communicationManagerInterface));
		}
		
		public CommunicationManagerInterface getCommunicationManager() {
			return this.cm;
		}
		
		public void setDashboardLocationComponent(AbstractDashboardLocationComponent dashboardLocationComponent2) {
			this.dashboardLocationComponent = dashboardLocationComponent2;
		}
		
		public AbstractDashboardLocationComponent getDashboardLocationComponent() {
			return this.dashboardLocationComponent;
		}

		@Override
		public void run() {
			// A radio action also runs when it becomes unchecked, so only the newly checked entry
			// switches the page.
			if (isChecked()) {
				applySelectionValues(this);
			}
		}
	}
	
	private String getMenuLabel(CommunicationManagerInterface cm) {
		if (isLocal(cm)) {
			return "My Computer";
		}
		String alias = cm.getAlias();
		// Aliases over 16 characters are cut to 13 plus "...": "production-server-01" becomes
		// "production-se...".
		if (alias.length() > 16) {
			alias = alias.subSequence(0, 13) + "..."; //$NON-NLS-1$
		}
		return alias;
	}
	
	private String getTooltipLabel(CommunicationManagerInterface cm) {
		if (isLocal(cm)) {
			return "My Computer";
		}
		// Remote entries show the full source reference as a tooltip, which also gives back what a
		// cut label leaves out.
		return cm.getSourceReference().getPresentableString();
	}
	
	public void closeWithOk() {
		// Lets a component close the dialog as if OK had been pressed.
		okPressed();
	}
}
