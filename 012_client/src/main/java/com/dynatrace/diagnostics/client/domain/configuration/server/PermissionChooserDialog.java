/*
 * Provides a dialog in which the user moves permissions between an available table and the role's
 * own table. Each table reads its rows from a BaseModel through a filtering controller.
 * setConfigurationData fills both working lists and both models, and it must run before any Add or
 * Remove, because those update lists that are null until then. Add, Remove and double-click move
 * the selected rows in both the working lists and the models' data, then redraw both tables and
 * re-enable buttons according to the selections. getRolePermissions hands back the role list as
 * edited so far.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterControl;
import com.dynatrace.diagnostics.sdk.ui.components.filter.Filterable;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.FilterableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing Permissions for a Role
 */
public class PermissionChooserDialog extends ConfigurationDialog {
	/*
	 * tables
	 */
	private PermissionsConfigurationDeniedTableConfig availableTableConfiguration = new PermissionsConfigurationDeniedTableConfig();
	private VirtualTableComponent<Permission> availableTable;
	private BaseModel<Permission> availableModel = new BaseModel<Permission>();
	/**
	 * The content provider reads availableModel's data anew on each call, so changing that data
	 * and then refreshing is enough to update the table.
	 */
	private FilterableTableController<Permission> availableTableController = new FilterableTableController<Permission>(new FilterableTableContentProvider<Permission>(availableTableConfiguration) {
		public List<Permission> getUnfilteredData(){
			return availableModel.getData();
		}
	});

	private PermissionsConfigurationAllowedTableConfig selectedTableConfiguration = new PermissionsConfigurationAllowedTableConfig();
	private VirtualTableComponent<Permission> selectedTable;
	private BaseModel<Permission> selectedModel = new BaseModel<Permission>();
	/**
	 * Reads selectedModel's data in the same live way for the role table.
	 */
	private FilterableTableController<Permission> selectedTableController = new FilterableTableController<Permission>(new FilterableTableContentProvider<Permission>(selectedTableConfiguration) {
		public List<Permission> getUnfilteredData(){
			return selectedModel.getData();
		}
	});
		
	/*
	 * Buttons
	 */
 	private Button addButton = null;
	private Button removeButton = null;
	private Button selectAllRolePermissionsButton = null;
	private Button selectAllAvailablePermissionsButton = null;
	
	/*
	 * permission data
	 */
	private Collection<Permission> rolePermissions = null;
	/**
	 * Working lists changed by add and remove; both stay null until setConfigurationData runs.
	 */
	private ArrayList<Permission> availablePermissions = null;
	
	/**
	 * Creates a new Permission ChooserDialog
	 * @param parentShell Shell where the dialog appears in
	 *         also defines the parent dialog this dialog is loaded from
	 * @param style style information about this dialog (SWT.APPLICATION_MODAL, SWT.MODELESS, etc)
	 */
	public PermissionChooserDialog(Shell parentShell, int style) {
		super(parentShell, style);
	}
	
	protected Point getDefaultShellSize() {
		// Default dialog size in pixels, width 650 by height 720.
		return new Point(650, 720);
	}
	
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/usersheader.gif");
	}
	
	@Override
	protected String getTitleText() {
		return "Permission Chooser";
	}
	
	/**
	 * Set permissions for the two tables
	 * @param rolePermissions
	 * @param allPermissions
	 */
	public void setConfigurationData(Collection<Permission> rolePermissions, Collection<Permission> allPermissions) {
		// Copies both inputs into new lists. The available list is every permission minus those
		// the role already holds, with AllPermissions removed. For example, all
		// {A,B,C,AllPermissions} with role {A} gives {B,C}.
		this.rolePermissions = new ArrayList<Permission>(rolePermissions);
		this.availablePermissions = new ArrayList<Permission>(allPermissions);
		this.availablePermissions.removeAll(rolePermissions);
		this.availablePermissions.remove(Permission.AllPermissions);

		// The role model gets the caller's role collection, while the available model gets the
		// computed list.
		selectedModel.setData(rolePermissions);
		availableModel.setData(availablePermissions);
	}
	
	private void validateButtons() {
		// Enables Add only while a row is selected in the available table, and Remove only while
		// one is selected in the role table. It dereferences both tables and both buttons, so it
		// works only after initContent has created them.
		addButton.setEnabled(availableTable.getSelectionCount() > 0);
		removeButton.setEnabled(selectedTable.getSelectionCount() > 0);
	}
	
	protected void initContent(Composite parent) {
		// The group is a three-column grid. Child creation order decides each widget's cell: the
		// available table, the Add/Remove column and the role table fill the first row, and the
		// two Select all buttons with a filler label fill the second.
		Group groupRolePermissions = new Group(parent, SWT.SHADOW_ETCHED_IN);
		groupRolePermissions.setText("Role Permissions");
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		groupRolePermissions.setLayout(layout);
		groupRolePermissions.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite availableComposite = UiUtils.createComposite(groupRolePermissions, SWT.NONE, 1, 0, 0, 1, 1, GridData.FILL_BOTH);
		FilterControl availableControl = new FilterControl(true); 
		availableControl.createControl(availableComposite);
		availableControl.setEnabled(true);		
		// Each filter change is applied to the controller and then followed by a refresh, so the
		// table shows the newly filtered rows.
		availableControl.addFilterable(new Filterable() {
			public void applyFilter(String filter) {
				availableTableController.applyFilter(filter);
				refreshAvailableTable();
			}
			public void clearFilter() {
				availableTableController.clearFilter();
				refreshAvailableTable();
			}
			public boolean isFilterable() {
				return true;
			}
		});
		
		availableTable = new VirtualTableComponent<Permission>(availableComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER); 
		availableTable.createTable(availableTableConfiguration);
		availableTable.setVirtualTableController(availableTableController);
		availableTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Shows the first selected permission's description and usage in the help area;
				// for example, usage bit 2 alone reads "Used by System Profiles roles.".
				// validateButtons runs even when nothing is selected, so clearing the selection
				// disables Add.
				Permission permission = availableTable.getSelectedFirstItem();
				if(permission != null) {
					String usage = PermissionDataResolver.resolvePermissionUsageMessage(permission);
					String hint = TextUtils.merge("Permission for ''{0}''. Used by {1} roles.", new Object[] { permission.getDescription(), usage });
					contextHelp.setText(hint);
				}
				validateButtons();
			}
		});
		availableTable.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Double-click moves the selected rows just as the Add button does.
				addPermissions();
			}
		});
		// Requests keyboard focus for the available table as the dialog content is built.
		availableTable.getTable().forceFocus();
		availableTable.getTable().setHeaderVisible(true);
		availableTable.getTable().setLinesVisible(true);
		availableTable.getTable().addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {}

			public void controlResized(ControlEvent e) {
				Rectangle area = availableTable.getTable().getClientArea();
				// Keeps the single column at the client width minus 22 on every resize; for
				// example, a 400-pixel area gives a 378-pixel column.
				availableTable.getTable().getColumn(0).setWidth(area.width - 22);
			}
		});
		// Fills the available table from its model for the first time.
		refreshAvailableTable();
			
		// Middle column holding Add and Remove, with 8-pixel margins on every side and centred in
		// its cell.
		Composite buttonsComposite = UiUtils.createComposite(groupRolePermissions, SWT.NONE, 1, 8, 8, 8, 8, SWT.CENTER);
		addButton = new Button(buttonsComposite, SWT.PUSH);
		addButton.setText("Add");
		addButton.setImage(ImageManager.instance().getImage("arrowright_green.gif"));
		addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				addPermissions();
			}
		});			
		removeButton = new Button(buttonsComposite, SWT.PUSH | SWT.RIGHT);
		removeButton.setText("Remove");
		removeButton.setImage(ImageManager.instance().getImage("arrowleft_red.gif"));
		removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removePermissions();
			}
		});		

		Composite selectedComposite = UiUtils.createComposite(groupRolePermissions, SWT.NONE, 1, 0, 0, 1, 1, GridData.FILL_BOTH);
		FilterControl selectedControl = new FilterControl(true); 
		selectedControl.createControl(selectedComposite);
		selectedControl.setEnabled(true);		
		selectedControl.addFilterable(new Filterable() {
			public void applyFilter(String filter) {
				selectedTableController.applyFilter(filter);
				refreshSelectedTable();
			}
			public void clearFilter() {
				selectedTableController.clearFilter();
				refreshSelectedTable();
			}
			public boolean isFilterable() {
				return true;
			}
		});
		
		selectedTable = new VirtualTableComponent<Permission>(selectedComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		selectedTable.createTable(selectedTableConfiguration);
		selectedTable.setVirtualTableController(selectedTableController);
		selectedTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Same hint as for the available table, shown for the role table's first selected
				// permission.
				Permission permission = selectedTable.getSelectedFirstItem();
				if(permission != null) {
					String usage = PermissionDataResolver.resolvePermissionUsageMessage(permission);
					String hint = TextUtils.merge("Permission for ''{0}''. Used by {1} roles.", new Object[] { permission.getDescription(), usage });
					contextHelp.setText(hint);
				}
				validateButtons();
			}
		});

		selectedTable.getTable().setHeaderVisible(true);
		selectedTable.getTable().setLinesVisible(true);
		selectedTable.getTable().addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {}

			public void controlResized(ControlEvent e) {
				Rectangle area = selectedTable.getTable().getClientArea();
				// Same width rule as the available table, 22 pixels less than the client area.
				selectedTable.getTable().getColumn(0).setWidth(area.width - 22);
			}
		});
		selectedTable.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// Double-click moves the selected role rows back to the available table.
				removePermissions();
			}
		});
		refreshSelectedTable();

		
		GridData buttonData = new GridData(GridData.END);
		selectAllAvailablePermissionsButton = new Button(groupRolePermissions, SWT.PUSH);
		selectAllAvailablePermissionsButton.setText("Select all");
		selectAllAvailablePermissionsButton.setLayoutData(buttonData);
		selectAllAvailablePermissionsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Selects every row the available table shows, then validateButtons updates Add to
				// match the new selection.
				availableTable.selectAllItems();		
				availableTable.setFocus();
				validateButtons();				
			}
		});
		// empty cell below the add/remove buttons
		new Label(groupRolePermissions , SWT.NONE);
		
		selectAllRolePermissionsButton = new Button(groupRolePermissions, SWT.PUSH);
		selectAllRolePermissionsButton.setText("Select all");
		selectAllRolePermissionsButton.setLayoutData(new GridData(GridData.END));
		selectAllRolePermissionsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {
				// Same for the role table; validateButtons then updates Remove.
				selectedTable.selectAllItems();		
				selectedTable.setFocus();
				validateButtons();
			}
		});

		setTitle("Choose Permissions");
		contextHelp.setText("Choose Permissions for the User Role.");
		// Sets the starting button state from whatever is selected once both tables exist.
		validateButtons();
	}

	/**
	 * Add the selected Permissions to the role (move them from available to role table)
	 */
	private void addPermissions() {
		// Moves the selected available rows to the role. It removes them from availablePermissions
		// and from the available model's data, appends them to rolePermissions and to the role
		// model's data, redraws both tables and focuses the role table. An empty selection changes
		// nothing.
		List<Permission> permissions = availableTable.getSelectedItems();
		availablePermissions.removeAll(permissions);
		rolePermissions.addAll(permissions);
		availableModel.getData().removeAll(permissions);
		selectedModel.getData().addAll(permissions);
		refreshAvailableTable();
		refreshSelectedTable();
		validateButtons();
		selectedTable.setFocus();
	}
	/**
	 * Remove the selected Permissions from the role (move them from role to the available table)
	 */
	private void removePermissions() {
		// Reverse of addPermissions: the selected role rows go back to the available side, both
		// tables are redrawn, and focus returns to the available table.
		List<Permission> permissions = selectedTable.getSelectedItems();
		availablePermissions.addAll(permissions);
		rolePermissions.removeAll(permissions);
		availableModel.getData().addAll(permissions);
		selectedModel.getData().removeAll(permissions);
		refreshSelectedTable();
		refreshAvailableTable();
		validateButtons();
		availableTable.setFocus();
	}
	
	/**
	 * Refresh Content of the  available Permissions Table
	 */
	public void refreshAvailableTable() {
		// Single refresh path, called after both data changes and filter changes.
		availableTableController.doAll(availableTable); 
	}

	/**
	 * Refresh Content of the Permissions of the Role Table
	 */
	public void refreshSelectedTable() {
		selectedTableController.doAll(selectedTable); 
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK and Cancel, and neither is the default button.
		createButton(parent, IDialogConstants.OK_ID, getOkButtonLabel(), false);
		createButton(parent, IDialogConstants.CANCEL_ID, getCancelButtonLabel(), false);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Maps the two bar buttons to okPressed and cancelPressed; any other id is ignored.
		if (IDialogConstants.OK_ID == buttonId) {
			okPressed();
		} else if (IDialogConstants.CANCEL_ID == buttonId) {
			cancelPressed();
		}
	}

	@Override
	public void validateAllComponents() {
		
	}
	
	/**
	 * Returns the Permissions that are present in the role that is currently configured
	 * @return the permissions of the role
	 */
	public Collection<Permission> getRolePermissions(){
		// Returns the working list itself rather than a copy, or null before setConfigurationData
		// has run.
		return rolePermissions;
	}
}
