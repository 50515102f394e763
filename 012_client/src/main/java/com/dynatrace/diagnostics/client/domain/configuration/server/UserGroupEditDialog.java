/*
 * Builds a modal dialog for adding or editing user groups, with a name and description, a
 * management role combo, and two tabs holding editable tables of system-profile role mappings and
 * dashboard permission mappings. The constructor turns the supplied roles, systems and dashboards
 * into sorted lists and parallel name arrays, which the table configurations use as combo items
 * and to map a chosen text back to a model value. Each widget listener writes straight into the
 * edited UserGroup, and the add/remove buttons update both the table's backing list and the group
 * together. For several groups at once, a MultiEditUserGroup wrapper fans every write out to all
 * selected groups and merges their mappings for display. The static open methods build the dialog,
 * open it, and return the groups only when open() returns 0.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.ComboComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.AddRemoveTableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ComboBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.server.shared.security.DashboardPermissionMapping;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserRoleSystemMapping;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * The sorted lists and their name arrays share one order, so index i in a combo's items matches
 * element i of the list behind it.
 */
public class UserGroupEditDialog extends ConfigurationDialog {

	/**
	 * A single shared placeholder for every system; the constructor puts it at index 0 of
	 * systemList, and later code finds it by reference, not by id.
	 */
	private static final SessionReference allSystems = new LiveSessionReference("*");
	private static final int DIALOG_WIDTH = 670;
	private static final int DIALOG_HEIGHT = 570;

	private String dialogTitle;
	private String dialogMessage;

	private UserGroup userGroup;
	/**
	 * Maps each role name to its role so the role combo's selected text can be turned back into a
	 * BaseRole.
	 */
	private Map<String, BaseRole> rolesMap;
	/**
	 * Roles sorted by name; rolesList.get(0) is the role given to newly added system rows.
	 */
	private List<BaseRole> rolesList;
	/**
	 * Role names in the same order as rolesList, used as the items of the role combo in the system
	 * table.
	 */
	private String[] roleNames;
	/**
	 * Systems sorted by unique session id, with allSystems always at index 0.
	 */
	private List<SessionReference> systemList;
	/**
	 * Combo items for the system column: "<default>" first, then each system id in systemList
	 * order.
	 */
	private String[] systemNames;
	/**
	 * Dashboard combo items, with "All Dashboards" first and the given dashboards sorted after it.
	 */
	private String[] dashboardNames;
	private String[] dashboardPermissions;
	/**
	 * Names the entered name must not match, ignoring case; for an edit this list no longer
	 * contains the edited group's own name.
	 */
	private List<String> existingUserGroupNames;
	/**
	 * True only when openEditUserGroup gets more than one group; it disables the name field and
	 * turns off name validation.
	 */
	private boolean isMultiEdit = false;

	public UserGroupEditDialog(Shell parentShell,
	                           String dialogTitle,
	                           String dialogMessage,
	                           UserGroup userGroup,
	                           Collection<SessionReference> systems,
	                           Collection<String> dashboards,
	                           List<BaseRole> roles,
	                           List<String> existingUserGroupNames) {
		// The dialog blocks input to other windows of the application and can be resized.
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.userGroup = userGroup;

		// Roles are keyed by name, so a later role with the same name replaces an earlier one and
		// only one entry per name reaches the lists and combos.
		this.rolesMap = new HashMap<>();
		if (roles != null) {
			for (BaseRole baseRole : roles) {
				this.rolesMap.put(baseRole.getName(), baseRole);
			}
		}
		this.rolesList = new ArrayList<>(rolesMap.values());
		// Sorting here fixes the shared order of rolesList and roleNames.
		Collections.sort(rolesList, new Comparator<BaseRole>() {
			@Override
			public int compare(BaseRole o1, BaseRole o2) {
				String name1 = o1.getName();
				String name2 = o2.getName();
				return CompareUtils.compareString(name1, name2);
			}
		});

		// Filled by walking rolesList, so roleNames[i] is always the name of rolesList.get(i).
		this.roleNames = new String[rolesList.size()];
		int i = 0;
		for (BaseRole baseRole : rolesList) {
			roleNames[i++] = baseRole.getName();
		}

		this.systemList = new ArrayList<>();
		if (systems != null) {
			systemList.addAll(systems);
		}
		Collections.sort(this.systemList, new Comparator<SessionReference>() {
			@Override
			public int compare(SessionReference o1, SessionReference o2) {
				String name1 = o1.getUniqueSessionId();
				String name2 = o2.getUniqueSessionId();
				return CompareUtils.compareString(name1, name2);
			}
		});
		// The placeholder is inserted after sorting so it stays first and is never mixed into the
		// sorted ids.
		systemList.add(0, allSystems);

		// Example: systems with ids "B" and "A" give systemList [allSystems, A, B] and systemNames
		// ["<default>", "A", "B"]; index 0 is filled by hand and the loop skips the placeholder,
		// starting at 1.
		this.systemNames = new String[systemList.size()];
		this.systemNames[0] = "<default>";
		i = 1;
		for (SessionReference system : systemList) {
			if (system == allSystems) {
				continue;
			}
			systemNames[i++] = system.getUniqueSessionId();
		}

		ArrayList<String> dashboardList = new ArrayList<>();
		if (dashboards != null) {
			dashboardList.addAll(dashboards);
		}
		Collections.sort(dashboardList, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return CompareUtils.compareString(o1, o2);
			}
		});
		// Added after sorting so it is always the first combo entry; resolveDashboardSelection
		// maps this text to "*" when stored.
		dashboardList.add(0, "All Dashboards");

		this.dashboardNames = dashboardList.toArray(new String[dashboardList.size()]);
		// Built in the order Read, then Read_Write; the permission combo's listener picks
		// DashboardPermission.values()[selectionIndex], so the displayed text only matches the
		// stored value while this order follows the enum's declaration order.
		this.dashboardPermissions = new String[2];
		this.dashboardPermissions[0] = DashboardPermissionMapping.DashboardPermission.getPresentableString(DashboardPermissionMapping.DashboardPermission.Read);
		this.dashboardPermissions[1] = DashboardPermissionMapping.DashboardPermission.getPresentableString(DashboardPermissionMapping.DashboardPermission.Read_Write);

		// The list is kept by reference, not copied, so removals made by openEditUserGroup are
		// seen here.
		this.existingUserGroupNames = existingUserGroupNames;
	}

	@Override
	protected Point getDefaultShellSize() {
		return new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	@Override
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/usersheader.gif");
	}

	@Override
	protected String getTitleText() {
		return dialogTitle;
	}

	@Override
	protected void initContent(Composite parent) {
		// The title area shows the message passed in, such as "Add a new User Group".
		setTitle(dialogMessage);

		Composite content = UiUtils.createComposite(parent, SWT.NONE, 1, 4, 4, 4, 0, GridData.FILL_BOTH);
		Group mainGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
		mainGroup.setText("Group");
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		mainGroup.setLayout(layout);
		mainGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// name of the group
		Label label = new Label(mainGroup, SWT.NONE);
		label.setText("Name:");
		final Text nameText = new Text(mainGroup, SWT.BORDER | SWT.SINGLE);
		nameText.setText(userGroup.getName());
		nameText.setEnabled(!isMultiEdit);
		// Every keystroke copies the text into the group and revalidates, so the error message and
		// valid state follow the name as it is typed.
		nameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				userGroup.setName(nameText.getText());
				validateAllComponents();
			}
		});
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// description of the group
		Label descLabel = new Label(mainGroup, SWT.NONE);
		descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		descLabel.setText("Description:");
		final Text descText = new Text(mainGroup, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		descText.setText(userGroup.getDescription());
		// Description changes are written straight to the group and are not validated.
		descText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				userGroup.setDescription(descText.getText());
			}
		});
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 60;
		descText.setLayoutData(gridData);

		Group managementGroup = new Group(content, SWT.SHADOW_ETCHED_IN);
		managementGroup.setText(Version.getServerName() + " " + "Management");
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		managementGroup.setLayout(layout);
		managementGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label mnt_readLabel = new Label(managementGroup, SWT.NONE);
		mnt_readLabel.setText("Role:");

		// Read-only drop-down, so only listed roles can be chosen.
		final ComboComponent<BaseRole> managementCombo = new ComboComponent<>(managementGroup, SWT.DROP_DOWN | SWT.READ_ONLY, false);
		managementCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selected role is set on the group right away; in multi-edit it goes to every
				// selected group.
				userGroup.setManagementRole(managementCombo.getSelection());
			}
		});

		for (BaseRole baseRole : rolesList) {
			managementCombo.addItem(baseRole, baseRole.getName());
		}
		// Items are added first and then applied, and only after that is the group's current role
		// selected, so the selection can match an existing item.
		managementCombo.applyItemSet(false);
		managementCombo.setSelection(userGroup.getManagementRole(), false);

		// create tab area
		TabFolder targetTabFolder = new TabFolder(content, SWT.TOP);
		targetTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		TabItem systemsTabItem = new TabItem(targetTabFolder, SWT.NONE);
		systemsTabItem.setText("System Profiles");
		systemsTabItem.setImage(ImageManager.instance().getImage("rule.gif"));
		Composite systemsComposite = UiUtils.createComposite(targetTabFolder, SWT.NONE, 2, 4, 4, 4, 4, GridData.FILL_BOTH);
		// A copy of the group's mappings used as the table model; in multi-edit this is the merged
		// list of every selected group's mappings.
		final ArrayList<UserRoleSystemMapping> systemProfileRoleData = new ArrayList<>(userGroup.getSystemProfileRoles());

		final ControlableTableConfiguration<UserRoleSystemMapping> systemsTableConfig = new SystemRoleTableConfig();
		final ControlableTableComponent<UserRoleSystemMapping> systemTable = new ControlableTableComponent<UserRoleSystemMapping>(systemsComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		systemTable.createTable(systemsTableConfig, true);
		// The controller reads and sorts this same list, so adding to or removing from
		// systemProfileRoleData is what the table shows after a refresh.
		final ControlableTableController<UserRoleSystemMapping> systemProfileRoleController = new ControlableTableController<UserRoleSystemMapping>(systemsTableConfig, true) {

			@Override
			public List<UserRoleSystemMapping> getModelData() {
				return systemProfileRoleData;
			}
		};

		systemTable.setVirtualTableController(systemProfileRoleController);
		// Add and remove change both the local list and the user group, keeping the table and the
		// model in step.
		AddRemoveTableItemManager systemButtonManager = new AddRemoveTableItemManager() {

			@Override
			protected void addItem() {
				// A new row starts with the first system entry, which is always the allSystems
				// placeholder, and the first role by name; rolesList.get(0) throws
				// IndexOutOfBoundsException when no roles were supplied.
				UserRoleSystemMapping systemProfileRole = new UserRoleSystemMapping();
				systemProfileRole.setSystemName(systemList.get(0).getUniqueSessionId());
				systemProfileRole.setRole(rolesList.get(0));
				systemProfileRoleData.add(systemProfileRole);
				userGroup.addSystemProfileRole(systemProfileRole);
				// Sorts before refreshing so the new row appears at its sorted position.
				systemProfileRoleController.sort();
				systemTable.refresh(systemProfileRole);
			}

			@Override
			protected void removeItem() {
				List<UserRoleSystemMapping> selectedItems = systemTable.getSelectedItems();
				if (selectedItems != null && !selectedItems.isEmpty()) {
					// Any open cell editor is closed before the selected rows are taken out of the
					// model and the table is rebuilt.
					systemTable.disposeSingleEditor();
					for (UserRoleSystemMapping userRoleSystemMapping : selectedItems) {
						systemProfileRoleData.remove(userRoleSystemMapping);
						userGroup.removeSystemProfileRole(userRoleSystemMapping);
					}
					systemTable.refresh();
				}
			}
		};
		systemButtonManager.createButtonBar(systemsComposite);
		systemTable.setItemManager(systemButtonManager);

		systemTable.setInput(systemProfileRoleData);
		systemsTabItem.setControl(systemsComposite);


		// dashboards configuration
		TabItem dashboardsTabItem = new TabItem(targetTabFolder, SWT.NONE);
		dashboardsTabItem.setText("Dashboards");
		dashboardsTabItem.setImage(ImageManager.instance().getImage("defaultdb.gif"));
		Composite dashboardsComposite = UiUtils.createComposite(targetTabFolder, SWT.NONE, 2, 4, 4, 4, 4, GridData.FILL_BOTH);
		final ArrayList<DashboardPermissionMapping> dashboardRoleData = new ArrayList<>(userGroup.getDashboardPermissions());

		final ControlableTableConfiguration<DashboardPermissionMapping> dashboardsTableConfig = new DashboardPermissionTableConfig();
		final ControlableTableComponent<DashboardPermissionMapping> dashboardTable = new ControlableTableComponent<DashboardPermissionMapping>(dashboardsComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		dashboardTable.createTable(dashboardsTableConfig, true);
		final ControlableTableController<DashboardPermissionMapping> dashboardController = new ControlableTableController<DashboardPermissionMapping>(dashboardsTableConfig, true) {

			@Override
			public List<DashboardPermissionMapping> getModelData() {
				return dashboardRoleData;
			}
		};

		dashboardTable.setVirtualTableController(dashboardController);
		AddRemoveTableItemManager dashboardButtonManager = new AddRemoveTableItemManager() {

			@Override
			protected void addItem() {
				DashboardPermissionMapping mapping = new DashboardPermissionMapping();
				// New dashboard rows start as "*", shown as "All Dashboards", which also hides
				// their auto-open checkbox.
				mapping.setDashboardName("*");
				dashboardRoleData.add(mapping);
				userGroup.addDashboardPermission(mapping);
				dashboardController.sort();
				dashboardTable.refresh(mapping);
			}

			@Override
			protected void removeItem() {
				List<DashboardPermissionMapping> selectedItems = dashboardTable.getSelectedItems();
				if (selectedItems != null && !selectedItems.isEmpty()) {
					dashboardTable.disposeSingleEditor();
					for (DashboardPermissionMapping mapping : selectedItems) {
						dashboardRoleData.remove(mapping);
						userGroup.removeDashboardPermission(mapping);
					}
					dashboardTable.refresh();
				}
			}
		};
		dashboardButtonManager.createButtonBar(dashboardsComposite);
		dashboardTable.setItemManager(dashboardButtonManager);

		dashboardTable.setInput(dashboardRoleData);
		dashboardsTabItem.setControl(dashboardsComposite);

		// Validates once at startup, so an empty name in an add dialog is reported before the user
		// types anything.
		validateAllComponents();
	}

	@Override
	public void validateAllComponents() {
		// Stays null when no problem is found; it is passed to setValidInput in every case.
		String message = null;

		if (!isMultiEdit) {
			String name = userGroup.getName();
			// An empty name is rejected before the duplicate check, so only one of the two
			// messages can appear.
			if (name.isEmpty()) {
				message = "Please specify a valid group name.";
			} else {
				// Compares in lower case, so "Admins" clashes with an existing "admins"; the loop
				// does not stop at a match, but the message is the same either way.
				for (String existingUserGroupName : existingUserGroupNames) {
					if (existingUserGroupName.toLowerCase().equals(name.toLowerCase())) {
						message = "User group name already exists. Please specifiy another name for this group.";
					}
				}
			}
		}
		setValidInput(message);
	}

	/**
	 * Returns the same group object it was given when open() returns 0, otherwise null; because
	 * listeners write into userGroup as the user edits, that object carries the changes even when
	 * null is returned.
	 */
	public static UserGroup openAddUserGroup(Shell parentShell,
	                                         UserGroup userGroup,
	                                         Collection<SessionReference> systems,
	                                         Collection<String> dashboards,
	                                         List<BaseRole> roles,
	                                         List<String> existingUserGroupNames) {
		String dialogTitle = "User Group Preferences";
		String dialogMessage = "Add a new User Group";
		UserGroupEditDialog dialog = new UserGroupEditDialog(parentShell, dialogTitle, dialogMessage, userGroup, systems, dashboards, roles, existingUserGroupNames);
		if (dialog.open() == 0) {
			return userGroup;
		}
		return null;
	}

	public static List<UserGroup> openEditUserGroup(Shell parentShell,
	                                                List<UserGroup> userGroups,
	                                                List<SessionReference> systems,
	                                                Collection<String> dashboards,
	                                                List<BaseRole> roles,
	                                                List<String> existingUserGroupNames) {
		String dialogTitle = "User Group Preferences";
		String dialogMessage = "Edit an existing User Group";
		UserGroupEditDialog dialog = null;
		// One group is edited directly; several are wrapped in a MultiEditUserGroup so one set of
		// widgets edits them all.
		if (userGroups.size() == 1) {
			UserGroup firstUserGroup = userGroups.get(0);
			// Removes the group's own name from the caller's list, so keeping the current name,
			// for example "Ops" while editing "Ops", does not count as a duplicate; the caller's
			// list is changed by this.
			existingUserGroupNames.remove(firstUserGroup.getName());
			dialog = new UserGroupEditDialog(parentShell, dialogTitle, dialogMessage, firstUserGroup, systems, dashboards, roles, existingUserGroupNames);
		} else {
			MultiEditUserGroup userGroup = new MultiEditUserGroup(userGroups);
			dialog = new UserGroupEditDialog(parentShell, dialogTitle, dialogMessage, userGroup, systems, dashboards, roles, existingUserGroupNames);
			// Set before open() so the name field is disabled and name validation is skipped for
			// the placeholder name.
			dialog.isMultiEdit = true;
		}
		if (dialog.open() == 0) {
			return userGroups;
		}
		return null;
	}

	/**
	 * Table layout and cell editors for the system-profile role rows: a system combo and a role
	 * combo, both writing into the row's UserRoleSystemMapping.
	 */
	private class SystemRoleTableConfig extends ControlableTableConfiguration<UserRoleSystemMapping> {

		private final static int COLUMN_SYSTEM = 0;
		private final static int COLUMN_ROLE = 1;

		public SystemRoleTableConfig() {
		}

		@Override
		protected void initializeTable() {
			setTableParameters("The System Permissions table", SWT.NONE);
		}

		@Override
		protected void initializeColumns() {
			setColumn("System Profile", 280, TableColumnComponent.ColumnFormat.None);
			setColumn("Role", 200, TableColumnComponent.ColumnFormat.None);
		}

		/**
		 * Column 0 shows the system with "*" shown as "<default>", column 1 the role name; any
		 * other index gives the text "unknown column".
		 */
		@Override
		public Object getValueForColumn(UserRoleSystemMapping obj, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_SYSTEM:
					return resolveSystemName(obj);
				case COLUMN_ROLE:
					return obj.getRole().getName();
			}
			return "unknown column";
		}

		@Override
		protected void initEditorControllers() {
			// Both columns are edited through combo box editors that styleEditorController fills
			// and connects.
			setDefaultEditorController(COLUMN_SYSTEM, new ComboBoxController());
			setDefaultEditorController(COLUMN_ROLE, new ComboBoxController());
		}

		/**
		 * Model to display: "*" becomes "<default>", any other name is shown unchanged.
		 */
		protected String resolveSystemName(UserRoleSystemMapping obj) {
			String systemName = obj.getSystemName();
			if ("*".equals(systemName)) {
				return "<default>";
			}
			return systemName;
		}

		/**
		 * Display to model, the reverse of the method above: "<default>" is stored as "*".
		 */
		protected String resolveSystemName(String selection) {
			if ("<default>".equals(selection)) {
				return "*";
			}
			return selection;
		}

		@Override
		public void refreshEditorController(UserRoleSystemMapping obj,
		                                    Item item,
		                                    Control control,
		                                    int itemContolState,
		                                    int columnIndex) {
			// Puts the row's current value into the editor and shows it; focus is given only when
			// the state has flag 1.
			switch (columnIndex) {
				case COLUMN_SYSTEM:
					CCombo targetCombo = (CCombo) control;
					targetCombo.setText(resolveSystemName(obj));
					targetCombo.setVisible(true);
					if (hasItemControlState(itemContolState, 1)) {
						targetCombo.setFocus();
					}
					break;
				case COLUMN_ROLE:
					CCombo typeCombo = (CCombo) control;
					typeCombo.setText(obj.getRole().getName());
					typeCombo.setVisible(true);
					if (hasItemControlState(itemContolState, 1)) {
						typeCombo.setFocus();
					}
					break;
			}
		}

		@Override
		protected void styleEditorController(Control control,
		                                     ControlEditor controlEditor,
		                                     Item item, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_SYSTEM:
					final CCombo targetCombo = (CCombo) control;
					// The items come from systemNames, so "<default>" is offered first.
					targetCombo.setItems(systemNames);
					targetCombo.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							// The editor's data holds the row's mapping, so the selection is
							// written to that row; widgetDefaultSelected repeats the same update.
							UserRoleSystemMapping mapping = (UserRoleSystemMapping) targetCombo.getData();
							mapping.setSystemName(resolveSystemName(targetCombo.getText()));
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					targetCombo.setBackground(((TableItem) item).getBackground());
					break;
				case COLUMN_ROLE:
					final CCombo typeCombo = (CCombo) control;
					// Offers roleNames, whose entries are exactly the keys of rolesMap, so a
					// selected text always finds its role.
					typeCombo.setItems(roleNames);
					typeCombo.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							UserRoleSystemMapping mapping = (UserRoleSystemMapping) typeCombo.getData();
							// Looks up the role by the selected name in rolesMap.
							mapping.setRole(rolesMap.get(typeCombo.getText()));
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					typeCombo.setBackground(((TableItem) item).getBackground());
					break;
			}
		}
	}

	/**
	 * Table layout and cell editors for dashboard permission rows: dashboard combo, permission
	 * combo and an auto-open checkbox.
	 */
	private class DashboardPermissionTableConfig extends ControlableTableConfiguration<DashboardPermissionMapping> {

		private final static int COLUMN_DASHBOARD = 0;
		private final static int COLUMN_PERMISSION = 1;
		private final static int COLUMN_AUTOOPEN = 2;

		public DashboardPermissionTableConfig() {
		}

		@Override
		protected void initializeTable() {
			setTableParameters("The Dashboard Permissions table", SWT.NONE);
		}

		@Override
		protected void initializeColumns() {
			setColumn("Dashboard", 280, TableColumnComponent.ColumnFormat.None);
			setColumn("Permission", 200, TableColumnComponent.ColumnFormat.None);
			// Auto Open is the only column here with centred alignment.
			setColumn("Auto Open", 100, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None);
		}

		/**
		 * Column 0 shows the dashboard with "*" as "All Dashboards", column 1 the permission text,
		 * column 2 "yes" or "no".
		 */
		@Override
		public Object getValueForColumn(DashboardPermissionMapping obj, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_DASHBOARD:
					return resolveDashboard(obj);
				case COLUMN_PERMISSION:
					return resolvePermission(obj);
				case COLUMN_AUTOOPEN:
					return resolveAutoOpen(obj);
			}
			return "unknown column";
		}

		protected String resolveDashboard(DashboardPermissionMapping obj) {
			String dashboardName = obj.getDashboardName();
			if ("*".equals(dashboardName)) {
				return "All Dashboards";
			}
			return dashboardName;
		}

		/**
		 * Display to model: "All Dashboards" is stored as "*", any other selection as it stands.
		 */
		protected String resolveDashboardSelection(String selection) {
			if ("All Dashboards".equals(selection)) {
				return "*";
			}
			return selection;
		}

		protected String resolvePermission(DashboardPermissionMapping obj) {
			return DashboardPermissionMapping.DashboardPermission.getPresentableString(obj.getPermission());
		}

		protected String resolveAutoOpen(DashboardPermissionMapping obj) {
			if (obj.isAutoOpen()) {
				return "yes";
			}
			return "no";
		}

		@Override
		protected void initEditorControllers() {
			setDefaultEditorController(COLUMN_DASHBOARD, new ComboBoxController());
			setDefaultEditorController(COLUMN_PERMISSION, new ComboBoxController());
			// Auto Open is edited with a checkbox, the other two columns with combos.
			setDefaultEditorController(COLUMN_AUTOOPEN, new CheckBoxController());
		}

		@Override
		public void refreshEditorController(DashboardPermissionMapping obj,
		                                    Item item,
		                                    Control control,
		                                    int itemContolState,
		                                    int columnIndex) {
			switch (columnIndex) {
				case COLUMN_DASHBOARD:
					CCombo dashboardCombo = (CCombo) control;
					dashboardCombo.setText(resolveDashboard(obj));
					dashboardCombo.setVisible(true);
					if (hasItemControlState(itemContolState, 1)) {
						dashboardCombo.setFocus();
					}
					break;
				case COLUMN_PERMISSION:
					CCombo permissionCombo = (CCombo) control;
					permissionCombo.setText(resolvePermission(obj));
					permissionCombo.setVisible(true);
					if (hasItemControlState(itemContolState, 1)) {
						permissionCombo.setFocus();
					}
					break;
				case COLUMN_AUTOOPEN:
					// For "*" rows the checkbox is cleared and hidden, so auto-open cannot be
					// shown or chosen for all dashboards at once.
					Button check = (Button) control;
					DashboardPermissionMapping mapping = (DashboardPermissionMapping) check.getData();
					if (mapping.getDashboardName().equals("*")) {
						check.setSelection(false);
						check.setVisible(false);
					} else {
						check.setSelection(obj.isAutoOpen());
						check.setVisible(true);
					}
					if (hasItemControlState(itemContolState, 1)) {
						check.setFocus();
					}
					break;
			}
		}

		@Override
		protected void styleEditorController(Control control,
		                                     ControlEditor controlEditor,
		                                     Item item, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_DASHBOARD:
					final CCombo dashboardCombo = (CCombo) control;
					// The items come from dashboardNames, so "All Dashboards" is first.
					dashboardCombo.setItems(dashboardNames);
					dashboardCombo.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							DashboardPermissionMapping mapping = (DashboardPermissionMapping) dashboardCombo.getData();
							mapping.setDashboardName(resolveDashboardSelection(dashboardCombo.getText()));
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					dashboardCombo.setBackground(((TableItem) item).getBackground());
					break;
				case COLUMN_PERMISSION:
					final CCombo permissionCombo = (CCombo) control;
					permissionCombo.setItems(dashboardPermissions);
					permissionCombo.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							DashboardPermissionMapping mapping = (DashboardPermissionMapping) permissionCombo.getData();
							// The selection index picks the enum constant by position, so index 0
							// gives the first declared DashboardPermission and index 1 the second.
							DashboardPermissionMapping.DashboardPermission dashboardPermission = DashboardPermissionMapping.DashboardPermission.values()[permissionCombo.getSelectionIndex()];
							mapping.setPermission(dashboardPermission);
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
					controlEditor.horizontalAlignment = SWT.LEFT;
					controlEditor.grabHorizontal = true;
					permissionCombo.setBackground(((TableItem) item).getBackground());
					break;
				case COLUMN_AUTOOPEN:
					final Button check = (Button) control;
					// The checkbox writes auto-open into the row's mapping, but always writes
					// false for "*" rows, whatever the box shows.
					check.addSelectionListener(new SelectionListener() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							DashboardPermissionMapping mapping = (DashboardPermissionMapping) check.getData();
							if (mapping.getDashboardName().equals("*")) {
								mapping.setAutoOpen(false);
							} else {
								mapping.setAutoOpen(check.getSelection());
							}
						}

						@Override
						public void widgetDefaultSelected(SelectionEvent e) {
							widgetSelected(e);
						}
					});
					controlEditor.horizontalAlignment = SWT.CENTER;
					check.setBackground(((TableItem) item).getBackground());
					break;
			}
		}
	}

	@IgnoredBySerializers("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private static class MultiEditUserGroup extends UserGroup {

		private List<UserGroup> userGroups;

		private MultiEditUserGroup(List<UserGroup> userGroups) {
			this.userGroups = userGroups;
		}

		@Override
		public String getName() {
			// A fixed placeholder name, which is not empty, so the name field shows it and it
			// never trips the empty-name check.
			return "Multiple selected";
		}

		/**
		 * Ignores names, so nothing typed can rename the wrapped groups.
		 */
		@Override
		public void setName(String name) {

		}

		@Override
		public String getDescription() {
			// The description field starts empty; typing writes the new text into every wrapped
			// group, replacing their own descriptions.
			return "";
		}

		@Override
		public void setDescription(String description) {
			for (UserGroup userGroup : userGroups) {
				userGroup.setDescription(description);
			}
		}

		@Override
		public BaseRole getManagementRole() {
			// Shows the first group's role as the initial combo selection; it throws if the
			// wrapped list is empty.
			return userGroups.get(0).getManagementRole();
		}

		@Override
		public void setManagementRole(BaseRole managementRole) {
			for (UserGroup userGroup : userGroups) {
				userGroup.setManagementRole(managementRole);
			}
		}

		@Override
		public List<UserRoleSystemMapping> getSystemProfileRoles() {
			// Concatenates the mappings of every group into a new list, so a mapping held by
			// several groups appears once per group.
			ArrayList<UserRoleSystemMapping> list = new ArrayList<>();
			for (UserGroup userGroup : userGroups) {
				list.addAll(userGroup.getSystemProfileRoles());
			}
			return list;
		}

		@Override
		public void addSystemProfileRole(UserRoleSystemMapping systemProfileRole) {
			for (UserGroup userGroup : userGroups) {
				userGroup.addSystemProfileRole(systemProfileRole);
			}
		}

		@Override
		public void removeSystemProfileRole(UserRoleSystemMapping systemProfileRole) {
			// Asks every group to remove the mapping, including groups that never held it.
			for (UserGroup userGroup : userGroups) {
				userGroup.removeSystemProfileRole(systemProfileRole);
			}
		}

		@Override
		public List<DashboardPermissionMapping> getDashboardPermissions() {
			// Concatenates each group's dashboard permissions into a new list in group order.
			ArrayList<DashboardPermissionMapping> list = new ArrayList<>();
			for (UserGroup userGroup : userGroups) {
				list.addAll(userGroup.getDashboardPermissions());
			}
			return list;
		}

		@Override
		public void addDashboardPermission(DashboardPermissionMapping dashboardPermission) {
			for (UserGroup userGroup : userGroups) {
				userGroup.addDashboardPermission(dashboardPermission);
			}
		}

		@Override
		public void removeDashboardPermission(DashboardPermissionMapping dashboardPermission) {
			for (UserGroup userGroup : userGroups) {
				userGroup.removeDashboardPermission(dashboardPermission);
			}
		}
	}
}
