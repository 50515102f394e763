/*
 * Shows one connection's dashboards inside a titled group, for the location dialog that owns it.
 * It tracks the user's selection and drives a Delete button, the Del key and a context menu. When
 * a selection changes, selectionChanged stores it for the delete adapter, enables or disables the
 * delete action, and forwards it to registered trackers. A delete asks the communication manager
 * to remove the entries and then calls refresh() on the UI thread. The name field and the dialog
 * share one dashboard name: edits are pushed to the dialog, and setFocus pulls the dialog's name
 * back into the field. Subclasses supply the location, the current selection, disposal state and
 * refresh.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.location;

import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.core.actions.DeleteAction;
import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;
import com.dynatrace.diagnostics.client.dashboard.configuration.DashboardFileOperationType;
import com.dynatrace.diagnostics.sdk.core.DeletableAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractActionWithButton;
import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractDashboardLocationComponent extends ConfigurationComponent {
	protected CommunicationManagerInterface communicationManager;
	protected DashboardFileOperationType operationType ;
	/**
	 * The control that gets the focus after instantiating.
	 */
	protected Control focusControl;
	protected Composite composite;

	private DashboardLocation location;
	private Text nameText;
	
	/**
	 * Entries chosen for opening; filled only through addDashboardToOpen, which keeps it free of
	 * duplicates.
	 */
	private List<DashboardStorageEntry> dashboardsToOpen = new ArrayList<DashboardStorageEntry>(0);
	
	private List<DashboardSelectionTracker> dashboardSelectionTrackers = new ArrayList<DashboardSelectionTracker>(0);

	protected AbstractActionWithButton deleteAction;

	/**
	 * Last selection reported through selectionChanged; the delete adapter reads it when a delete
	 * starts.
	 */
	private List<DashboardStorageEntry> selectedDashboardStorageEntries;
	private DeletableAdapter deletableAdapter = new DeletableAdapter() {

		// Hands the delete action the live selection list, so the entries deleted are whatever was
		// selected when Delete ran.
		public Object getObjectToDelete(DeleteEvent eventArgs) {
			return selectedDashboardStorageEntries;
		}

		@SuppressWarnings("unchecked")
		public void delete(Object objectToDelete) {
			final List<DashboardStorageEntry> storageEntries = (List<DashboardStorageEntry>) objectToDelete;
			// Nothing to delete for a null or empty selection, so no server call is made.
			if (storageEntries== null || storageEntries.isEmpty()) {
				return;
			}
			
			// The callback refreshes the view once the server answers, so deleted entries
			// disappear from the list.
			communicationManager.deleteDashboards(new UiSynchedCallListener<Boolean>() {
				protected void handleReturnValueInUI(Boolean returnValue) {
					refresh();
				};
				
				@Override
				public boolean showInDialog() {
					return false;
				}
			}, storageEntries, true);
		}

		public String getDeleteMessage(Object objectToDelete) {
			@SuppressWarnings("unchecked")
			List<DashboardStorageEntry> storageEntries = (List<DashboardStorageEntry>) objectToDelete;
			if (storageEntries== null || storageEntries.isEmpty()) {
				return null;
			}
			
			// Builds the confirmation subject: one entry gives "Dashboard 'sales'", three entries
			// give "3 Dashboards".
			int size = storageEntries.size();
			if (size == 1) {
				return "Dashboard '" + storageEntries.get(0).getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return storageEntries.size() + " " + "Dashboards"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	};

	/**
	 * Called from the constructor, before any subclass constructor body has run, so an override
	 * must not rely on subclass fields.
	 */
	protected abstract DashboardLocation createDashboardLocation(DashboardLocation location);

	protected AbstractDashboardLocationComponent(DashboardLocationDialog openDashboardDialog,
			CommunicationManagerInterface communicationManager, 
			DashboardLocation location,
			DashboardFileOperationType operationType) {
		super(openDashboardDialog, true, true);
		this.communicationManager = communicationManager;
		this.location = createDashboardLocation(location);
		this.operationType = operationType;
	}

	protected DashboardLocationDialog getDashboardLocationDialog() {
		return (DashboardLocationDialog) getConfigurationDialog();
	}

	public DashboardLocation getDashboardLocation() {
		return location;
	}

	protected void setDashboardLocation(DashboardLocation location) {
		this.location = location;
	}

	protected Text getNameText() {
		return nameText;
	}
	
	protected void addDashboardToOpen(DashboardStorageEntry dashboardStorageEntry) {
		if (this.dashboardsToOpen.contains(dashboardStorageEntry)) {
			return;
		}
		this.dashboardsToOpen.add(dashboardStorageEntry);
	}

	/**
	 * Returns the {@link DashboardStorageEntry}s, that have to be opened.
	 * 
	 * @return the {@link DashboardStorageEntry}s, that have to be opened.
	 */
	public List<DashboardStorageEntry> getDashboardLocationsToOpen() {
		// Returns the live list, not a copy; callers that change it change this component's state.
		return dashboardsToOpen;
	}

	/**
	 * Fills the {@link #dashboardsToOpen} list with {@link DashboardStorageEntry}s. There is no validation if the
	 * respective dashboards are already opened!
	 */
	public final void applyDashboardLocationsToOpen() {
		// A disposed component has no widgets to read a selection from, so the previous list is
		// kept.
		if (isDisposed()) {
			return;
		}
		// Cleared first so the list mirrors exactly the current selection, not an accumulation of
		// earlier ones.
		getDashboardLocationsToOpen().clear();
		List<DashboardStorageEntry> selectedEntries = getCurrentSelectedDashboardStorageEntries();
		for (DashboardStorageEntry dashboardStorageEntry : selectedEntries) {
			addDashboardToOpen(dashboardStorageEntry);
		}
	}

	/**
	 * Returns the dashboard storage entries that are currently selected.
	 * 
	 * @return the dashboard storage entries that are currently selected.
	 */
	protected abstract List<DashboardStorageEntry> getCurrentSelectedDashboardStorageEntries();
	
	/**
	 * Returns whether this component is disposed.
	 * 
	 * @return whether this component is disposed.
	 */
	protected abstract boolean isDisposed();

	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelpAreaComponent) {
		// The group fills the parent in both directions, and its title comes from getGroupName
		// when that is not null.
		Group container = new Group(parent, SWT.SHADOW_ETCHED_IN);
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL
				| GridData.FILL_BOTH));
		String name = getGroupName();
		if (name != null) {
			container.setText(name);
		}
		
		// Stored so getControl can hand the group to the dialog's stack layout; until
		// createContent runs getControl returns null.
		this.composite = container;
		return container;
	}

	protected String getGroupName() {
		// Reads the manager's alias, so a subclass built with a null manager must override this.
		return this.communicationManager.getAlias();
	}

	protected void createNameTextfield(Composite parent, ContextHelpAreaComponent contextHelpAreaComponent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("File:"); //$NON-NLS-1$

		nameText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL));
		
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every keystroke pushes the name to the dialog, which revalidates it and so
				// updates whether input counts as valid.
				setDashboardName(nameText.getText());
			}
		});

		// Shows the naming rule in the context help area while the field has focus.
		nameText.addFocusListener(contextHelpAreaComponent.getInstanceOfContextHelpListener("Enter a file name for this dashboard. "
				+ TextUtils.merge("A Dashboard name cannot contain one of the following characters ''{0}''", new Object[] {"\\ / ? : * \" < > |"})));
	}

	protected String getDashboardName() {
		return getDashboardLocationDialog().getDashboardName();
	}

	protected void setDashboardName(String name) {
		getDashboardLocationDialog().setDashboardName(name);
	}

	/**
	 * Must run before selectionChanged or forceDeleteAction, because those use deleteAction, which
	 * only this method creates.
	 */
	protected void createButtonBar(Composite parent, Control controlToHook){
		final Button[] buttonBar = UiUtils.createWrappingButtonBar(parent, new String[]{DeleteAction.instance().getText()}, SWT.NONE, true);
		// Wraps the shared Delete action around the button already created in the bar, so the
		// button and the action stay one control.
		deleteAction = new AbstractActionWithButton(DeleteAction.instance()) {
			
			protected Button getButtonControl(Composite parent, int style) {
				return buttonBar[0];
			}
			
			@Override
			public void run() {
				DeleteAction.instance().delete(deletableAdapter);
			}
		};
		// Starts disabled; selectionChanged enables it once a non-empty selection arrives.
		deleteAction.setEnabled(false);
		controlToHook.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					// The Del key goes through forceDeleteAction, so it has no effect while
					// nothing is selected.
					forceDeleteAction();
				}
			}
		});
		
		MenuManager menuManager = new MenuManager();
		// The menu is emptied before each showing, so the listener re-adds Delete only when it is
		// enabled at that moment.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				if (deleteAction.isEnabled()) {
					menuManager.add(deleteAction);
				}
			}
		});
		
		Menu menu = menuManager.createContextMenu(controlToHook);
		controlToHook.setMenu(menu);
	}
	
	protected void forceDeleteAction() {
		if (deleteAction.isEnabled()) {
			deleteAction.run();
		}
	}

	protected void selectionChanged(List<DashboardStorageEntry> storageEntries) {
		selectedDashboardStorageEntries = storageEntries;
		// Example: a null or empty list disables Delete, while two entries enable it.
		deleteAction.setEnabled(storageEntries != null && storageEntries.size() > 0);
		
		// Trackers are told after the delete state is updated, so they see a consistent component.
		fireDasboardSelectionTrackers(storageEntries);
	}

	protected abstract void refresh();
	
	protected Class<?> getConfigClass(){
		return null;
	}
	
	@Override
	public final void setFocus() {
		//we call here for both cases, the setFocus of the container and the focusControl
		if (nameText != null && !nameText.isDisposed()) {
			// Copies the dialog's name into the field; that fires the modify listener, which
			// writes the same name back to the dialog and revalidates it.
			this.nameText.setText(getDashboardName());
		}
		if (this.focusControl != null && !this.focusControl.isDisposed()) {
			// forceFocus is used so the chosen control takes focus even when another widget would
			// otherwise keep it.
			this.focusControl.forceFocus();
		}
	}

	public Control getControl() {
		return composite;
	}
	
	public void addDasboardSelectionTracker(DashboardSelectionTracker selectionTracker) {
		this.dashboardSelectionTrackers.add(selectionTracker);
	}
	
	public void removeDasboardSelectionTracker(DashboardSelectionTracker selectionTracker) {
		this.dashboardSelectionTrackers.remove(selectionTracker);
	}
	
	public void removeAllDasboardSelectionTrackers() {
		this.dashboardSelectionTrackers.clear();
	}
	
	/**
	 * Trackers are notified in the order they were added, all with the same list.
	 */
	protected void fireDasboardSelectionTrackers(List<DashboardStorageEntry> entries){
		for (DashboardSelectionTracker selectionTracker : dashboardSelectionTrackers) {
			selectionTracker.selectionChanged(entries);
		}
	}
}
