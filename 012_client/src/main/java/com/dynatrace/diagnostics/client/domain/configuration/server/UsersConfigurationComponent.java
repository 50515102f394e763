/*
 * Builds the user-management page of a server configuration dialog as a tab folder with Accounts,
 * Groups, Roles and LDAP tabs. The three list tabs each show a BaseModel through a virtual table
 * and its controller, and selecting a role fills a fourth, unfiltered permissions table. setInput
 * copies the session references, dashboard names and a UserPermissionConfig into fields and
 * derives license and permission flags. createContent must run after setInput, because it reads
 * those flags and the config to fill and enable every widget. Per-table item managers create add,
 * edit, delete, copy and paste actions; these change the shared userPermConfig in place and then
 * reload the matching model, while the LDAP fields write straight into the config's LDAP settings
 * and revalidate the dialog.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.communication.configuration.AbstractServerConfigurationComponent;
import com.dynatrace.diagnostics.client.core.actions.CopyAction;
import com.dynatrace.diagnostics.client.core.actions.DeleteAction;
import com.dynatrace.diagnostics.client.core.actions.PasteAction;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.client.core.base.CopyDataAdapter;
import com.dynatrace.diagnostics.client.core.base.PasteDataAdapter;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.EnableFeatureDialog;
import com.dynatrace.diagnostics.client.util.IntegerRangeValidator;
import com.dynatrace.diagnostics.client.util.StringValidator;
import com.dynatrace.diagnostics.portlets.dnd.UserDataConfigTransfer;
import com.dynatrace.diagnostics.portlets.dnd.UserGroupTransfer;
import com.dynatrace.diagnostics.portlets.dnd.UserRoleTransfer;
import com.dynatrace.diagnostics.portlets.resources.MessageConstants;
import com.dynatrace.diagnostics.sdk.core.DeletableAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.memento.Attributeable;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.FilterableTableController;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.server.shared.security.UserGroupProviderInterface;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;
import com.dynatrace.diagnostics.server.shared.security.UserRoleProviderInterface;
import com.dynatrace.diagnostics.server.shared.security.userroles.UndeleteableRoleInterface;
import com.dynatrace.diagnostics.server.shared.security.userroles.UneditableRoleInterface;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Represents the user configuration component within the server configuration dialog.
 */
@SuppressWarnings("all")
public class UsersConfigurationComponent extends AbstractServerConfigurationComponent {

	/**
	 * Named after the runtime class; the three paste adapters write to it when a paste throws part
	 * way through.
	 */
	protected Logger log = Logger.getLogger(getClass().getName());

	private TabFolder tabFolder;
	private TabItem tabItemAccounts;
	private TabItem tabItemGroups;
	private TabItem tabItemRoles;
	private TabItem tabItemLDAPAuthentication;

	/**
	 * Rows of the Accounts table. The controller below reads this model through getUnfilteredData,
	 * so callers only replace the data and refresh the table, and never hand the list to the
	 * controller.
	 */
	private BaseModel< UserDataConfig > usersModel = new BaseModel< UserDataConfig >();
	private UserConfigurationTableConfig usersTableConfiguration = new UserConfigurationTableConfig();
	private VirtualTableComponent< UserDataConfig > usersTable;
	/**
	 * Applies the filter text to the columns described by usersTableConfiguration; its anonymous
	 * provider hands back usersModel's current list, so later setData calls are picked up without
	 * rebuilding the controller.
	 */
	private FilterableTableController< UserDataConfig > usersTableController =
		new FilterableTableController< UserDataConfig >(new FilterableTableContentProvider< UserDataConfig >(usersTableConfiguration) {
			public List< UserDataConfig > getUnfilteredData() {
				return usersModel.getData();
			}
		});
	private TableItemManager usersItemManager;

	/**
	 * Rows of the Groups tab, wired the same way as usersModel: the controller reaches the list
	 * only through getUnfilteredData.
	 */
	private BaseModel< UserGroup > groupsModel = new BaseModel< UserGroup >();
	private UserGroupTableConfig groupsTableConfiguration = new UserGroupTableConfig();
	private VirtualTableComponent< UserGroup > groupsTable;
	private FilterableTableController< UserGroup > groupsTableController =
		new FilterableTableController< UserGroup >(new FilterableTableContentProvider< UserGroup >(groupsTableConfiguration) {
			public List< UserGroup > getUnfilteredData() {
				return groupsModel.getData();
			}
		});
	private TableItemManager groupsItemManager;

	private BaseModel< BaseRole > rolesModel = new BaseModel< BaseRole >();
	private RolesConfigurationTableConfig rolesTableConfiguration = new RolesConfigurationTableConfig();
	private VirtualTableComponent< BaseRole > rolesTable;
	/**
	 * Role filtering is wider than for users and groups: a role that fails the normal column match
	 * is still shown when any of its permissions has a description or id accepted by the filter.
	 * For example, a role whose own columns do not contain the filter text stays visible if one of
	 * its permission ids does.
	 */
	private FilterableTableContentProvider< BaseRole > rolesTableFilter =
		new FilterableTableContentProvider< BaseRole >(rolesTableConfiguration) {
			public List< BaseRole > getUnfilteredData() {
				return rolesModel.getData();
			}
			@Override
			protected boolean isMatching(Object element) {
				// The permission scan runs only when the base column match has already rejected
				// the role, and the first accepted description or id ends the loop.
				boolean isMatching = super.isMatching(element);
				if (!isMatching) {
					BaseRole r = (BaseRole) element;
					List< Permission > permissionList = r.getPermissionList();
					for (Permission p : permissionList) {
						String desc = p.getDescription();
						// Null descriptions and ids are skipped, so filter.accepts is only ever
						// given real strings; the id is checked only when the description did not
						// match.
						if (desc != null && filter.accepts(desc)) {
							isMatching = true;
							break;
						}
						String id = p.getId();
						if (id != null && filter.accepts(id)) {
							isMatching = true;
							break;
						}
					}
				}
				return isMatching;
			}
	};
	/**
	 * Built around rolesTableFilter so that applyFilter on the roles tab uses the permission-aware
	 * matching above.
	 */
	private FilterableTableController< BaseRole > rolesTableController =
		new FilterableTableController< BaseRole >(rolesTableFilter);
	private TableItemManager rolesItemManager;

	/**
	 * Holds the permission list of the role last loaded through setPermissionsModelData; it is
	 * emptied whenever a filter is applied or cleared.
	 */
	private BaseModel< Permission > permissionsModel = new BaseModel< Permission >();
	private PermissionsConfigurationTableConfig permissionsTableConfiguration = new PermissionsConfigurationTableConfig();
	private VirtualTableComponent< Permission > permissionsTable;
	/**
	 * A plain VirtualTableController with no filtering step: the permissions table shows
	 * permissionsModel as it is, ordered only by the sort call in setPermissionsModelData.
	 */
	private VirtualTableController< Permission > permissionsTableController =
		new VirtualTableController< Permission >(permissionsTableConfiguration) {

		private static final long serialVersionUID = -3107077440601824489L;

		public List< Permission > getModelData() {
			return permissionsModel.getData();
		}
	};

	/**
	 * Enabled only while exactly one role is selected, that role is editable and account control
	 * is on; the condition is recomputed after role selection changes, permission selection
	 * changes, double clicks and edits.
	 */
	private Button editPermissionButton;

	private Button enableLdapButton;
	private Button ldapUseSSLButton;
	/**
	 * Created in the constructor instead of by RolesItemManager because the Edit button and the
	 * permissions double-click both run it; RolesItemManager.setEnabled keeps its enabled state
	 * current.
	 */
	private UserConfigAction editRolePermissionsAction;

	private Label ldapHostLabel;
	private Text ldapHostTextField;

	private Label ldapPortLabel;
	private Text ldapPortTextField;

	private Label baseDNLabel;
	private Text baseDNTextField;

	private Label bindDNLabel;
	private Text bindDNTextField;

	private Label bindPasswordLabel;
	private Text bindPasswordTextField;

	private Label searchAttribLabel;
	private Text searchAttribTextField;

	/**
	 * Filled by setInput and handed to the group add and edit dialogs; the dashboard names go into
	 * a set, so a name that appears more than once is offered once.
	 */
	private List< SessionReference > availableSystems = new ArrayList<SessionReference>(0);
	private Set< String > availableDashboardNames = new HashSet<String>(0);
	/**
	 * The configuration every action and LDAP field changes in place. It is null until setInput
	 * passes a non-null input, and each action returns early while it is null.
	 */
	private UserPermissionConfig userPermConfig;

	/**
	 * The port as typed, kept as text so validate can reject input that does not parse;
	 * setUserConfigurationData fills it from the config or with an empty string.
	 */
	private String ldapPort;
	private StringValidator ldapHostValidator;
	private StringValidator ldapbaseDNValidator;
	private StringValidator ldapSearchAttributeValidator;
	private IntegerRangeValidator ldapPortValidator;

	/**
	 * License flags, refreshed from licenseStatus by setUserConfigurationData; both stay false
	 * when no license status is present.
	 */
	private boolean isUserConfigFeatureEnabled = false;

	private boolean isLdapAndGroupsEnabled = false;

	/**
	 * Derived flags that gate the widgets. Account control needs the user-management license,
	 * while authentication and group control need the LDAP-and-groups license; every one also
	 * needs isEnabled and permissionGranted.
	 */
	private boolean isAccountControlEnabled = false;
	private boolean isAuthenticationControlEnabled = false;
	private boolean isGroupControlEnabled = false;

	// TABS
	private static final int IDX_TAB_ACCOUNTS = 0;
	/**
	 * These indices follow the order in which createContent adds the tab items (Accounts, Groups,
	 * Roles, LDAP); setFocus, getFeatureHintMessage, handleHelpRequested and the tab listener
	 * compare against them, so reordering the tabs means changing these values too.
	 */
	private static final int IDX_TAB_GROUPS = 1;
	private static final int IDX_TAB_ROLES = 2;
	private static final int IDX_TAB_AUTHENTICATION = 3;

	public UsersConfigurationComponent(ConfigurationDialog dlg, boolean isEnabled, boolean permissionGranted) {
		super(dlg, isEnabled, permissionGranted);
		// The label passed to each validator is the field name used in the error message that
		// validate returns to the dialog.
		ldapHostValidator = new StringValidator("LDAP Host", null);
		ldapbaseDNValidator = new StringValidator("Base DN", null);
		ldapSearchAttributeValidator = new StringValidator("Search Attribute", null);
		// Accepts port text in the inclusive range 0 to 65535, so "389" passes while "70000" or
		// "abc" produce an error message.
		ldapPortValidator = new IntegerRangeValidator("LDAP Port", 0, 65535);

		// Created here so the field exists before createContent wires the Edit button and the
		// double-click listener to it.
		editRolePermissionsAction = new EditRolePermissionsAction();
	}

	protected Permission[] getRequiredPermissions() {
		// WriteUserConfig is the one permission this page declares as required.
		return new Permission[] { Permission.WriteUserConfig };
	}

	/**
	 * Sets the server preferences set.
	 *
	 * @param input New server preferences set.
	 */
	@Override
	public void setInput(ServerPreferencesSet input) {
		// The base class handles the input before the local lists and the config field are reset.
		super.setInput(input);

		// Systems and dashboard names are replaced on every call. A null
		// input leaves userPermConfig null and the control flags as they were.
		this.availableSystems.clear();
		this.availableDashboardNames.clear();
		userPermConfig = null;
		// Every dashboard name is added to a set, so two parts with the same name leave one entry.
		if (input != null) {
			List< SessionReference > sessRef = input.getSessionReferences();
			if (sessRef != null) this.availableSystems.addAll(sessRef);

			List< AbstractDashboardPartInfo > partInfos = input.getDashboardPartInfos();
			if (partInfos != null) {
				Iterator< AbstractDashboardPartInfo > iterator = partInfos.iterator();
				while (iterator.hasNext()) {
					AbstractDashboardPartInfo k = iterator.next();
					availableDashboardNames.add(k.getName());
				}
			}

			// Passes the input's config on, which may be null; setUserConfigurationData then
			// recomputes all control flags.
			setUserConfigurationData(input.getUserPermissionConfig());
		}
	}

	/**
	 * Sets user configuration data. Update the content fields.
	 * @param userPermConfig New user configuration data.
	 */
	public void setUserConfigurationData(UserPermissionConfig userPermConfig) {
		// Stores the config first, because the enable check and the port lookup below both read
		// the field.
		this.userPermConfig = userPermConfig;

		// Without a license status the two license flags keep whatever values they already had.
		if (licenseStatus != null) {
			isUserConfigFeatureEnabled = licenseStatus.isUserManagementSupported();
			isLdapAndGroupsEnabled = licenseStatus.isUserManagementLdapAndGroupsSupported();
		}

		// A null config disables the page even when the component itself is enabled.
		setEnabled(isEnabled && userPermConfig != null);

		// Requires a non-null config whenever isEnabled and permissionGranted are both true, since
		// the LDAP settings are read from it here.
		if (isEnabled && permissionGranted) {
			ldapPort = Integer.toString(this.userPermConfig.getLdapConfig().getPort());
		} else {
			// The empty port text never reaches the port validator: validate only checks LDAP
			// fields when isAuthenticationControlEnabled, which also needs isEnabled and
			// permissionGranted, and that is exactly when the branch above runs instead.
			ldapPort = "";
		}

		// Example: enabled, permission granted, user-management licensed but LDAP-and-groups not
		// licensed gives account control true and authentication and group control false, so
		// Accounts and Roles are editable while Groups and LDAP stay disabled.
		isAccountControlEnabled = isEnabled && isUserConfigFeatureEnabled && permissionGranted;
		isAuthenticationControlEnabled = isEnabled && isLdapAndGroupsEnabled && permissionGranted;
		isGroupControlEnabled = isEnabled && isLdapAndGroupsEnabled && permissionGranted;
	}

	/**
	 * Returns true if only deleteable Roles are selected.
	 * @return
	 */
	protected boolean onlyDeleteableRolesSelected() {
		// Starts true, so an empty selection also yields true; the callers pair this with a
		// selection count above zero. The loop does not stop early, but one undeletable role in
		// the selection is enough to make the result false.
		boolean allDeleteable = true;

		for (BaseRole br : rolesTable.getSelectedItems()) {
			if (br instanceof UndeleteableRoleInterface) {
				allDeleteable = false;
			}
		}

		return allDeleteable;
	}

	/**
	 * Returns true if the selected Role is editable.
	 * @return
	 */
	protected boolean isEditableRoleSelected() {
		// Looks only at the first selected role, so with several roles selected the answer depends
		// on that first one alone; no selection yields false.
		BaseRole br = getSelectedRoleEntry();
		if (br != null) {
			if (br instanceof UneditableRoleInterface) {
				return false;
			} else { return true; }
		} else {
			return false;
		}
	}

	/**
	 * Pushes the same filter text into the users, groups and roles controllers and redraws each
	 * table. The permissions list is emptied rather than filtered, so it stays blank until a role
	 * is selected again.
	 */
	public void applyFilter(String filter) {
		if (usersTableController != null) {
			usersTableController.applyFilter(filter);
			refreshUsersTable();
		}

		if (groupsTableController != null) {
			groupsTableController.applyFilter(filter);
			refreshGroupsTable();
		}

		if (rolesTableController != null) {
			rolesTableController.applyFilter(filter);
			refreshRolesTable();
		}

		if (permissionsModel != null) {
			permissionsModel.clear();
			refreshPermissionsTable();
		}
	}

	/**
	 * Mirrors applyFilter: every filtered table is reset to its full model and the permissions
	 * list is emptied as well.
	 */
	public void clearFilter() {
		if (usersTableController != null) {
			usersTableController.clearFilter();
			refreshUsersTable();
		}

		if (groupsTableController != null) {
			groupsTableController.clearFilter();
			refreshGroupsTable();
		}

		if (rolesTableController != null) {
			rolesTableController.clearFilter();
			refreshRolesTable();
		}

		if (permissionsModel != null) {
			permissionsModel.clear();
			refreshPermissionsTable();
		}
	}

	/**
	 * Creates the content composite of this component.
	 */
	@Override
	public Composite createContent(Composite parent, ContextHelpAreaComponent contextHelp) {
		// Needs setInput to have run: with isEnabled true the user, group and role lists are read
		// from userPermConfig, so it must not be null then.
		GridLayout layout;
		GridData data;
		Composite userConfigContent = UiUtils.createComposite(parent, 0, 1, 0, 0, 4, 0, GridData.FILL_BOTH);

		Group usersGroup = new Group(userConfigContent, SWT.SHADOW_ETCHED_IN);
		usersGroup.setText("Users");
		GridLayout glayout = new GridLayout();
		glayout.verticalSpacing = 0;
		usersGroup.setLayout(glayout);
		GridData gdata = new GridData(GridData.FILL_BOTH);
		usersGroup.setLayoutData(gdata);

		// The filter box is enabled only under account control, so a missing user-management
		// license also locks filtering on the Groups and Roles tabs.
		createFilterControl(usersGroup, isAccountControlEnabled);

		tabFolder = new TabFolder(usersGroup, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// --(USERS)
		// ---------------------------------------------------------
		tabItemAccounts = new TabItem(tabFolder, SWT.NONE);
		tabItemAccounts.setText("Accounts");
		Composite usersComposite = UiUtils.createComposite(tabFolder, 0, 1, 8, 8, 4, 4, GridData.FILL_BOTH);

		// Multi-selection lets edit, delete and copy act on several users at once.
		usersTable = new VirtualTableComponent< UserDataConfig >(usersComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		usersTable.createTable(usersTableConfiguration);
		// The controller is attached before the data is set, so the refresh inside
		// setUsersModelData already has a table to draw into.
		usersTable.setVirtualTableController(usersTableController);
		usersTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		usersTable.getTable().setEnabled(isAccountControlEnabled);

		// A disabled component shows an empty list rather than reading the config.
		if (isEnabled) {
			setUsersModelData(userPermConfig.getUserList());
		} else {
			setUsersModelData(new ArrayList<UserDataConfig>(0));
		}

		// Created after the table is filled; createButtonBar places the buttons from
		// getButtonBarActions, namely Add, Edit and Delete, under the table.
		usersItemManager = new UsersItemManager();
		usersTable.setItemManager(usersItemManager);
		usersItemManager.createButtonBar(usersComposite);

		tabItemAccounts.setControl(usersComposite);

		// --(GROUPS)
		// ---------------------------------------------------------
		tabItemGroups = new TabItem(tabFolder, SWT.NONE);
		tabItemGroups.setText("Groups");
		Composite groupsComposite = UiUtils.createComposite(tabFolder, 0, 1, 8, 8, 4, 4, GridData.FILL_BOTH);

		groupsTable = new VirtualTableComponent< UserGroup >(groupsComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		groupsTable.createTable(groupsTableConfiguration);
		groupsTable.setVirtualTableController(groupsTableController);
		groupsTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		// The groups table needs both account control and group control, that is both licenses
		// plus permission.
		groupsTable.getTable().setEnabled(isAccountControlEnabled && isGroupControlEnabled);

		if (isEnabled) {
			setGroupsModelData(userPermConfig.getUserGroupList());
		} else {
			setGroupsModelData(new ArrayList<UserGroup>(0));
		}

		groupsItemManager = new GroupsItemManager();
		groupsTable.setItemManager(groupsItemManager);
		groupsItemManager.createButtonBar(groupsComposite);

		tabItemGroups.setControl(groupsComposite);

		// --(ROLES)
		// ---------------------------------------------------------
		tabItemRoles = new TabItem(tabFolder, SWT.NONE);
		tabItemRoles.setText("Roles");
		Composite rolesComposite = UiUtils.createComposite(tabFolder, 0, 1, 8, 8, 4, 4, GridData.FILL_BOTH);

		// The vertical sash puts the roles table above the permission list of the selected role.
		SashForm rolesSash = new SashForm(rolesComposite, SWT.VERTICAL);
		rolesSash.setLayoutData(new GridData(GridData.FILL_BOTH));

		{
			Composite groupRoles = UiUtils.createComposite(rolesSash, 0, 1, 0, 0, 4, 4, GridData.FILL_BOTH);

			rolesTable = new VirtualTableComponent< BaseRole >(groupRoles, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
			rolesTable.createTable(rolesTableConfiguration);
			rolesTable.setVirtualTableController(rolesTableController);

			rolesItemManager = new RolesItemManager();
			rolesTable.setItemManager(rolesItemManager);
			rolesItemManager.createButtonBar(groupRoles);

			// A selection change loads the first selected role's permissions into the lower table;
			// an empty selection returns early and leaves the previous permission list showing.
			rolesTable.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					BaseRole selectedRole = getSelectedRoleEntry();
					if (selectedRole == null) return;

					setPermissionsModelData(selectedRole.getPermissionList());
				}
			});

			rolesTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
			rolesTable.getTable().setEnabled(isAccountControlEnabled);

			if (isEnabled) {
				setRolesModelData(userPermConfig.getRoleList());
			} else {
				setRolesModelData(new ArrayList<BaseRole>(0));
			}
		}

		{
			Composite groupPermissions = UiUtils.createComposite(rolesSash, 0, 1, 0, 0, 4, 4, GridData.FILL_BOTH);

			// Single selection, because permissions are edited as a whole set for the selected
			// role, not one at a time.
			permissionsTable = new VirtualTableComponent< Permission >(groupPermissions, SWT.H_SCROLL | SWT.V_SCROLL |  SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
			permissionsTable.createTable(permissionsTableConfiguration);
			permissionsTable.setVirtualTableController(permissionsTableController);

			permissionsTable.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent arg0) {
					// Same condition as RolesItemManager uses for the permissions action,
					// reapplied here as the permission selection moves.
					editPermissionButton.setEnabled(isAccountControlEnabled && rolesTable.getSelectionCount() == 1 && isEditableRoleSelected());
				}
			});

			permissionsTable.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
			permissionsTable.getTable().setEnabled(isAccountControlEnabled);

			// Double click
			permissionsTable.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					// A double-click edits the whole permission set of the selected role, not only
					// the clicked permission; the action checks its own enabled state first.
					editRolePermissionsAction.run();
					editPermissionButton.setEnabled(isAccountControlEnabled && rolesTable.getSelectionCount() == 1 && isEditableRoleSelected());
				}
			});

			// Buttons
			Button[] permissionButtons = UiUtils.createButtonBar(groupPermissions, new String [] {
					"Edit..."
				}, GridData.HORIZONTAL_ALIGN_END | GridData.GRAB_HORIZONTAL, true);

			// The bar holds one button, so index 0 is the Edit button.
			editPermissionButton = permissionButtons [0];
			editPermissionButton.setImage(ImageManager.instance().getImage("edit.gif"));
			editPermissionButton.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					editRolePermissionsAction.run();
					editPermissionButton.setEnabled(isAccountControlEnabled && rolesTable.getSelectionCount() == 1 && isEditableRoleSelected());
				}
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			// Starts disabled because no role is selected when the page is built.
			editPermissionButton.setEnabled(false);
		}

		tabItemRoles.setControl(rolesComposite);

		// --(LDAP)
		// ---------------------------------------------------------

		/** LDAP tab */
		tabItemLDAPAuthentication = new TabItem(tabFolder, SWT.NONE);
		tabItemLDAPAuthentication.setText("LDAP");

		Composite ldapAuthenticationCcontent = UiUtils.createComposite(tabFolder, 0, 1, 6, 8, 0, 0, GridData.FILL_BOTH);

		Group groupLdap = new Group(ldapAuthenticationCcontent, SWT.SHADOW_ETCHED_IN);
		groupLdap.setText("LDAP");
		layout = new GridLayout();
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 8;
		groupLdap.setLayout(layout);
		groupLdap.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Enable
		enableLdapButton = new Button(groupLdap, SWT.CHECK);
		enableLdapButton.setText(" Enable user authentication via LDAP");
		if (userPermConfig != null) {
			// The checkbox reflects the stored LDAP setting only under authentication control;
			// otherwise it shows unchecked.
			enableLdapButton.setSelection(isAuthenticationControlEnabled? userPermConfig.getLdapConfig().isEnabled() : false);
		}
		enableLdapButton.setEnabled(isAuthenticationControlEnabled);
		enableLdapButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The stored flag is the checkbox value combined with the control flag, so an
				// unlicensed page cannot switch LDAP on.
				boolean isLdapEnabled = isAuthenticationControlEnabled && enableLdapButton.getSelection();

				userPermConfig.getLdapConfig().setEnabled(isLdapEnabled);
				// Revalidates before the fields change state, since validate starts or stops
				// checking the LDAP fields depending on this flag.
				configDialog.validateAllComponents();
				
				// Each LDAP label, text field and the SSL checkbox follow the enable checkbox,
				// matching the initial state given to them below.
				ldapHostLabel.setEnabled(isLdapEnabled);
				ldapHostTextField.setEnabled(isLdapEnabled);
				ldapPortLabel.setEnabled(isLdapEnabled);
				ldapPortTextField.setEnabled(isLdapEnabled);
				baseDNLabel.setEnabled(isLdapEnabled);
				baseDNTextField.setEnabled(isLdapEnabled);
				bindDNLabel.setEnabled(isLdapEnabled);
				bindDNTextField.setEnabled(isLdapEnabled);
				bindPasswordLabel.setEnabled(isLdapEnabled);
				bindPasswordTextField.setEnabled(isLdapEnabled);
				searchAttribLabel.setEnabled(isLdapEnabled);
				searchAttribTextField.setEnabled(isLdapEnabled);
				ldapUseSSLButton.setEnabled(isLdapEnabled);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		enableLdapButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
			"Enabling LDAP means that all users are authenticated via LDAP only. " +
			"Thus local stored user credentials (passwords) will be ignored."));
		data = new GridData();
		data.horizontalSpan = 2;
		enableLdapButton.setLayoutData(data);

		// LDAP host and port
		Composite ldapContent = UiUtils.createComposite(groupLdap, 0, 2, 20, 4, 4, 4, GridData.FILL_BOTH);

		ldapHostLabel = new Label(ldapContent, SWT.NONE);
		ldapHostLabel.setText("LDAP Host:");
		// Every LDAP field starts enabled only when the enable checkbox is both enabled and
		// checked.
		ldapHostLabel.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());

		ldapHostTextField = new Text(ldapContent, SWT.SINGLE | SWT.BORDER);
		// With a config present, the host is shown only under authentication control, matching the
		// other LDAP fields.
		if (userPermConfig == null) {
			ldapHostTextField.setText("");
		} else {
			ldapHostTextField.setText(isAuthenticationControlEnabled? userPermConfig.getLdapConfig().getHost() : "");
		}
		ldapHostTextField.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());
		ldapHostTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each keystroke writes the host into the config and revalidates the whole dialog,
				// so the error message tracks the text as it is typed.
				userPermConfig.getLdapConfig().setHost(ldapHostTextField.getText());
				configDialog.validateAllComponents();
			}
		});
		ldapHostTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
			"Specify the host name that is running LDAP."));
		data = new GridData();
		data.widthHint = 200;
		ldapHostTextField.setLayoutData(data);

		ldapPortLabel = new Label(ldapContent, SWT.NONE);
		ldapPortLabel.setText("LDAP Port:");
		ldapPortLabel.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());

		ldapPortTextField = new Text(ldapContent, SWT.RIGHT | SWT.SINGLE | SWT.BORDER);
		// Shows the text prepared by setUserConfigurationData: the stored port, or an empty string
		// when disabled or without permission.
		ldapPortTextField.setText(ldapPort);
		ldapPortTextField.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());
		ldapPortTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The raw text goes into ldapPort for validate. A failed parse, such as "80a" or
				// an empty field, is swallowed and leaves the config's previous port, while text
				// like "70000" parses and is stored, but validate still reports it from ldapPort.
				ldapPort = ldapPortTextField.getText();
				try {
					userPermConfig.getLdapConfig().setPort(Integer.parseInt(ldapPort));
				} catch (Exception ex) { /* ignore this */ }
				configDialog.validateAllComponents();
			}
		});
		ldapPortTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
			MessageConstants.HINT_LDAP_USERS_CONFIGURATION_COMPONENT_PORT));
		data = new GridData();
		data.widthHint = 50;
		ldapPortTextField.setLayoutData(data);

		UiUtils.createCompositeSpace(ldapContent);

		ldapUseSSLButton = new Button(ldapContent, SWT.CHECK);
		ldapUseSSLButton.setText(" Use SSL connection");
		ldapUseSSLButton.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());
		if (userPermConfig != null) {
			// Like the other LDAP fields, the SSL choice is shown only under authentication
			// control.
			ldapUseSSLButton.setSelection(isAuthenticationControlEnabled? userPermConfig.getLdapConfig().shouldUseSSL() : false);
		}
		ldapUseSSLButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// The SSL choice is written without revalidation because none of the validators
				// looks at it.
				userPermConfig.getLdapConfig().setUseSSL(ldapUseSSLButton.getSelection());
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		ldapUseSSLButton.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
			"SSL is used to protect the privacy of the user's password " +
			"because it is transmitted in the clear over LDAP."));
		ldapUseSSLButton.setLayoutData(new GridData()); // left

		// BASE DN
		baseDNLabel = new Label(ldapContent, SWT.NONE);
		baseDNLabel.setText("Base DN:");
		baseDNLabel.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());

		baseDNTextField = new Text(ldapContent, SWT.SINGLE | SWT.BORDER);
		if (userPermConfig != null) {
			// The base DN is shown only under authentication control; otherwise the field is left
			// empty.
			baseDNTextField.setText(isAuthenticationControlEnabled? userPermConfig.getLdapConfig().getBaseDN() : "");
		}
		baseDNTextField.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());
		baseDNTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Base DN edits revalidate, because validate requires a base DN while LDAP is
				// enabled.
				userPermConfig.getLdapConfig().setBaseDN(baseDNTextField.getText());
				configDialog.validateAllComponents();
			}
		});
		baseDNTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
			"Enter the name of the root node in LDAP from which to search for users, e.g. ou=users,dc=company,dc=com."));
		data = new GridData();
		data.widthHint = 250;
		baseDNTextField.setLayoutData(data);

		// SEARCH ATTRIBUTE
		searchAttribLabel = new Label(ldapContent, SWT.NONE);
		searchAttribLabel.setText("Search Attribute:");
		searchAttribLabel.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());

		searchAttribTextField = new Text(ldapContent, SWT.SINGLE | SWT.BORDER);
		if (userPermConfig != null) {
			searchAttribTextField.setText(isAuthenticationControlEnabled? userPermConfig.getLdapConfig().getUserIdAttr() : "");
		}
		searchAttribTextField.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());
		searchAttribTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The search attribute feeds setUserIdAttr, which validate checks through
				// ldapSearchAttributeValidator.
				userPermConfig.getLdapConfig().setUserIdAttr(searchAttribTextField.getText());
				configDialog.validateAllComponents();
			}
		});
		searchAttribTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
			"Specify the attribute in LDAP holding the user's login name (e.g. 'uid' or 'sAMAccountName' of ActiveDirectory)."));
		data = new GridData();
		data.widthHint = 100;
		searchAttribTextField.setLayoutData(data);

		UiUtils.createCompositeSpace(ldapContent, 12, 2);

		// BIND DN
		bindDNLabel = new Label(ldapContent, SWT.NONE);
		bindDNLabel.setText("Bind DN:");
		bindDNLabel.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());

		bindDNTextField = new Text(ldapContent, SWT.SINGLE | SWT.BORDER);
		if (userPermConfig != null) {
			bindDNTextField.setText(isAuthenticationControlEnabled? userPermConfig.getLdapConfig().getBindDN() : "");
		}
		bindDNTextField.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());
		bindDNTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Bind DN and password are stored without revalidation: validate checks neither,
				// so leaving them blank for the anonymous search described in the help text is
				// accepted.
				userPermConfig.getLdapConfig().setBindDN(bindDNTextField.getText());
			}
		});
		bindDNTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
			"If it's required to authenticate to search for users, " +
			"log in as this user or leave blank for anonymous search. E.g. cn=dtd,ou=users,dc=company,dc=com."));
		data = new GridData();
		data.widthHint = 250;
		bindDNTextField.setLayoutData(data);

		// BIND PASSWORD
		bindPasswordLabel = new Label(ldapContent, SWT.NONE);
		bindPasswordLabel.setText("Bind Password:");
		bindPasswordLabel.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());

		// SWT.PASSWORD masks the typed characters; the stored bind password is loaded only under
		// authentication control.
		bindPasswordTextField = new Text(ldapContent, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		if (userPermConfig != null) {
			bindPasswordTextField.setText(isAuthenticationControlEnabled? userPermConfig.getLdapConfig().getBindPwd() : "");
		}
		bindPasswordTextField.setEnabled(enableLdapButton.isEnabled() && enableLdapButton.getSelection());
		bindPasswordTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				userPermConfig.getLdapConfig().setBindPwd(bindPasswordTextField.getText());
			}
		});
		bindPasswordTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener(
			"If it's required to authenticate to search for users, " +
			"log in as this user or leave blank for anonymous search."));
		data = new GridData();
		data.widthHint = 120;
		bindPasswordTextField.setLayoutData(data);

		/** End of LDAP tab */
		tabItemLDAPAuthentication.setControl(ldapAuthenticationCcontent);


		// On a tab switch the matching item manager recomputes its action states from the control
		// flags and current selection, the table redraws, and the Roles tab also redraws its
		// permission list.
		tabFolder.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {

				if (tabFolder.getSelectionIndex() == IDX_TAB_ACCOUNTS) {
					usersItemManager.setEnabled(false); // update
					refreshUsersTable();
				}
				if (tabFolder.getSelectionIndex() == IDX_TAB_GROUPS) {
					groupsItemManager.setEnabled(false); // update
					refreshGroupsTable();
				}
				if (tabFolder.getSelectionIndex() == IDX_TAB_ROLES) {
					rolesItemManager.setEnabled(false); // update
					refreshRolesTable();
					refreshPermissionsTable();
				}
				// Updates the hint box for the new tab; through getFeatureHintMessage this can
				// open the enable-feature dialog when the tab's license is missing.
				setFocus();
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		return userConfigContent;
	}

	/**
	 * Refreshes the user table.
	 */
	public void refreshUsersTable() {
		// Redraws the users table from the controller's view of usersModel; called after every
		// model change and every filter change.
		usersTableController.doAll(usersTable);
	}

	/**
	 * Refreshes the groups table.
	 */
	public void refreshGroupsTable() {
		groupsTableController.doAll(groupsTable);
	}

	/**
	 * Refreshes the roles table.
	 */
	public void refreshRolesTable() {
		rolesTableController.doAll(rolesTable);
	}

	/**
	 * Refreshes the permissions table.
	 */
	public void refreshPermissionsTable() {
		// The guard lets this run before createContent or after disposal. Only the item count is
		// set, and the virtual table then fetches its rows through permissionsTableController.
		if (permissionsTable == null || permissionsTable.isDisposed()) return;
		permissionsTable.setItemCount(permissionsModel.getData().size());
	}

	/**
	 * Update users.
	 * @param data Collection of users.
	 */
	public void setUsersModelData(Collection< UserDataConfig > data) {
		// Callers pass the config's own lists, for example userPermConfig.getUserList(), and the
		// table is redrawn at once.
		usersModel.setData(data);
		refreshUsersTable();
	}

	/**
	 * Update groups.
	 * @param data Collection of groups.
	 */
	public void setGroupsModelData(Collection< UserGroup > data) {
		groupsModel.setData(data);
		refreshGroupsTable();
	}

	/**
	 * Update roles.
	 * @param data Collection of roles.
	 */
	public void setRolesModelData(Collection< BaseRole > data) {
		rolesModel.setData(data);
		refreshRolesTable();
	}

	/**
	 * Update permissions.
	 * @param data Collection of permissions.
	 */
	public void setPermissionsModelData(Collection< Permission > data) {
		// Sorting comes after the data is replaced, so the new permissions appear in the table's
		// configured order before the row count is updated.
		permissionsModel.setData(data);
		permissionsTableController.sort();
		refreshPermissionsTable();
	}

	@Override
	public String validate() {
		// LDAP fields are checked only when authentication control is on, a config exists and LDAP
		// is enabled; otherwise the result is null. Checks run in the order host, port, base DN,
		// search attribute, and the first failure is returned, so a bad host and a bad port report
		// only the host.
		String errorMessage = null;

		if (isAuthenticationControlEnabled && userPermConfig != null && userPermConfig.getLdapConfig().isEnabled()) {

			errorMessage = ldapHostValidator.isValid(userPermConfig.getLdapConfig().getHost());
			if (errorMessage != null) return errorMessage;

			// The port is checked from the typed text rather than the config's integer, so input
			// that failed to parse still produces an error.
			errorMessage = ldapPortValidator.isValid(ldapPort);
			if (errorMessage != null) return errorMessage;

			errorMessage = ldapbaseDNValidator.isValid(userPermConfig.getLdapConfig().getBaseDN());
			if (errorMessage != null) return errorMessage;

			errorMessage = ldapSearchAttributeValidator.isValid(userPermConfig.getLdapConfig().getUserIdAttr());
			if (errorMessage != null) return errorMessage;
		}

		return errorMessage;
	}

	@Override
	public void setFocus() {
		// Hints follow a fixed order: not connected, then missing license, then missing
		// permission, then the per-tab text; each earlier case returns before focus is forced.
		if (!isEnabled) {
			setHintBoxText(TextUtils.merge("Please connect to {0}.", new Object[] { Version.getServerName() }));
			return;
		}
		String fh = getFeatureHintMessage();
		if (fh != null) {
			// The license message already ends with a space, so the F1 sentence joins it cleanly.
			setHintBoxText(fh + "If you want to enable this feature press F1.");
			return;
		}
		if (!permissionGranted) {
			setHintBoxText("Sorry, you don't have the permission to change " +
				"user account settings."
			);
			return;
		}
		// Tab-specific hints are reached only when the page is enabled, licensed for the current
		// tab and permitted.
		if (tabFolder.getSelectionIndex() == IDX_TAB_ACCOUNTS) {
			setHintBoxText("Manage the set of users and their groups.");
		} else if (tabFolder.getSelectionIndex() == IDX_TAB_GROUPS) {
			setHintBoxText("Manage the set of users groups and their roles.");
		} else if (tabFolder.getSelectionIndex() == IDX_TAB_ROLES) {
			setHintBoxText("Manage the set of roles and their permissions.");
		} else if (tabFolder.getSelectionIndex() == IDX_TAB_AUTHENTICATION) {
			setHintBoxText("Enabling LDAP means that all users are authenticated via LDAP only. " +
				"Thus local stored user credentials (passwords) will be ignored.");
		} else {
			setHintBoxText("Manage user accounts and authentication modes.");
		}

		// Focus moves to the tab folder only in the fully enabled case.
		tabFolder.forceFocus();
	}

	/**
	 * Create a context menu for the given TableViewer with empty actions (!).
	 */
	public MenuManager createContextMenu(TableViewer viewer) {
		// With removeAllWhenShown set, JFace empties the menu each time before it is shown, so the
		// "additions" separator does not survive and items must be added by a menu listener on the
		// returned manager.
		MenuManager contextMenuManager = new MenuManager();
		contextMenuManager.setRemoveAllWhenShown(true);
		contextMenuManager.add(new Separator("additions"));
		viewer.getControl().setMenu(contextMenuManager.createContextMenu(viewer.getControl()));
		return contextMenuManager;
	}

	/**
	 * Returns a hint message text if the feature is disabled in the current license.
	 *
	 * @return Hint message text, or <code>null</code> if the feature is enabled
	 */
	private String getFeatureHintMessage() {
		// Accounts and Roles need the user-management license; Groups and LDAP need the
		// LDAP-and-groups license and, beyond that, the user-management license too. Besides
		// returning the message, each refusal also opens the enable-feature dialog, so every call
		// to setFocus on an unlicensed tab shows it again.
		if (tabFolder.getSelectionIndex() == IDX_TAB_ACCOUNTS || tabFolder.getSelectionIndex() == IDX_TAB_ROLES) {
			if (!isUserConfigFeatureEnabled) {
				// The edition name is quoted only when a license status exists; without one the
				// sentence simply omits it.
				String msg =
					"Sorry, your license " +
					(licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "") +
					" does not allow to " +
					"change user account settings." + " ";
				EnableFeatureDialog.showEnableFeatureDialog(configDialog.getShell(), "FeatureUsers", "FEATURE_USER_MANAGEMENT", msg, licenseStatus);
				return msg;
			}
		} else if (tabFolder.getSelectionIndex() == IDX_TAB_GROUPS || tabFolder.getSelectionIndex() == IDX_TAB_AUTHENTICATION) {
			if (!isLdapAndGroupsEnabled) {
				String msg =
					"Sorry, your license " +
					(licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "") +
					" does not allow to " +
					"change user groups and LDAP authentication settings." + " ";
				EnableFeatureDialog.showEnableFeatureDialog(configDialog.getShell(), "FeatureLdap", "FEATURE_USER_LDAP", msg, licenseStatus);
				return msg;
			} else {
				if (!isUserConfigFeatureEnabled) {
					String msg =
						"Sorry, your license " +
						(licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "") +
						" does not allow to " +
						"change user account settings." + " ";
					EnableFeatureDialog.showEnableFeatureDialog(configDialog.getShell(), "FeatureUsers", "FEATURE_USER_MANAGEMENT", msg, licenseStatus);
					return msg;
				}
			}
		}
		return null;
	}

	@Override
	public boolean handleHelpRequested() {
		// Uses the same tab-to-license mapping as getFeatureHintMessage; true means feature
		// information was shown, false leaves the help request to the caller.
		if (tabFolder.getSelectionIndex() == IDX_TAB_ACCOUNTS || tabFolder.getSelectionIndex() == IDX_TAB_ROLES) {
			if (!isUserConfigFeatureEnabled) {
				DialogCenter.showEnableFeatureInfo(configDialog.getShell(), "FEATURE_USER_MANAGEMENT");
				return true;
			}
		} else if (tabFolder.getSelectionIndex() == IDX_TAB_GROUPS || tabFolder.getSelectionIndex() == IDX_TAB_AUTHENTICATION) {
			if (!isLdapAndGroupsEnabled) {
				DialogCenter.showEnableFeatureInfo(configDialog.getShell(), "FEATURE_USER_LDAP");
				return true;
			} else {
				if (!isUserConfigFeatureEnabled) {
					DialogCenter.showEnableFeatureInfo(configDialog.getShell(), "FEATURE_USER_MANAGEMENT");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Common base for this page's actions, so the permissions action can be held in a field of
	 * this type.
	 */
	protected abstract class UserConfigAction extends AbstractButtonBarAction {
		protected UserConfigAction(String text) { super(text); }
		protected UserConfigAction(String text, String image) { super(text , image); }
	}

	// ActionManager
	// -------------------------------------------------------------------------

	// Selected User
	// ---------------------------------------------------------
	protected UserDataConfig getSelectedUserEntry() {
		// Returns the first selected user, or null when nothing is selected, since an empty
		// structured selection has no first element.
		IStructuredSelection sel = usersTable.getSelection();
		return (UserDataConfig) sel.getFirstElement();
	}

	// Selected Role
	// ---------------------------------------------------------
	private BaseRole getSelectedRoleEntry() {
		// First selected role or null; isEditableRoleSelected, the permission loading and the role
		// edit actions rely on this single-element view of a multi-selection.
		IStructuredSelection sel = rolesTable.getSelection();
		return (BaseRole) sel.getFirstElement();
	}

	// Role : Add, Edit, Delete, Copy, Paste
	// -------------------------------------------------------------------------
	private class AddRoleAction extends UserConfigAction {
		private AddRoleAction() {
			super("Add...", "add.gif");
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}

			if (userPermConfig == null) return;

			// The role starts as "New Role" with an empty description, and the dialog receives the
			// current role list. On OK it is renamed, added, reloaded into the table and selected;
			// on cancel it is dropped and the config is untouched.
			BaseRole role = BaseRole.createRole("New Role",""); 
			RolesConfigurationEditDialog rcDialog = new RolesConfigurationEditDialog(
					Client.getShell(),
					role,
					userPermConfig.getRoleList(), "Add a new User Role");
			if (rcDialog.open() == Dialog.OK) {
				role.setName(rcDialog.getRoleName());
				role.setDescription(rcDialog.getRoleDescription());
				userPermConfig.addRole(role);
				setRolesModelData(userPermConfig.getRoleList());
				rolesTable.setSelection(role);
			}
		}
	}

	private class EditRoleAction extends UserConfigAction {
		private EditRoleAction() {
			super("Edit...", "edit.gif");
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			if (userPermConfig == null) return;
			BaseRole role = getSelectedRoleEntry();
			if (role == null) return;

			// The selected role is edited in place: name and description change only on OK, after
			// which the table is reloaded and the role reselected.
			RolesConfigurationEditDialog rcDialog = new RolesConfigurationEditDialog(
					Client.getShell(),
					role,
					userPermConfig.getRoleList());
			if (rcDialog.open() == Dialog.OK) {
				role.setName(rcDialog.getRoleName());
				role.setDescription(rcDialog.getRoleDescription());
				setRolesModelData(userPermConfig.getRoleList());
				rolesTable.setSelection(role);
			}
		}
	}

	private class DeleteRoleAction extends UserConfigAction {
		private DeleteRoleAction() {
			super("Delete", "delete.gif");
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			if (userPermConfig == null) return;

			// The selection is captured once and used by every method of the adapter below, so the
			// roles removed are the ones shown in the delete message.
			final List<BaseRole> selectedItems = rolesTable.getSelectedItems();
			if (selectedItems == null || selectedItems.isEmpty()) return;

			DeletableAdapter deletableAdapter = new DeletableAdapter() {

				@Override
				public String getDeleteMessage(Object objectToDelete) {
					// One role is named in the message; several are counted, for example "3
					// Roles".
					if (selectedItems.size() == 1) {
						return selectedItems.get(0).getName();
					} else {
						return selectedItems.size() + " " + "Roles";
					}
				}

				@Override
				public Object getObjectToDelete(DeleteEvent deleteEvent) {
					return selectedItems;
				}

				@Override
				public void delete(Object objectToDelete) {
					// Each role is removed from the config, then the model is reloaded from the
					// config and the selection cleared, so the table shows no stale rows.
					for (BaseRole role : selectedItems) {
						userPermConfig.removeRole(role);
					}

					setRolesModelData(userPermConfig.getRoleList());
					rolesTable.deselectAllItems();
				}

			};
			// DeleteAction.instance() receives the adapter together with the dialog shell; the
			// removal itself happens in the adapter's delete method.
			DeleteAction.instance().delete(deletableAdapter, configDialog.getShell());
		}
	}

	/**
	 * RolePasteDataAdapter
	 */
	private class RolePasteDataAdapter extends PasteDataAdapter {

		public Transfer[] getSupportedTransfersForPaste() {
			// Only role data is offered for paste, the same single transfer as
			// getSupportedPasteTransfers.
			return new Transfer[] { UserRoleTransfer.getInstance() };
		}

		@Override
		public boolean isPasteOptionEnabled() {
			return true;
		}

		/**
		 * Each pasted role becomes a new role with a unique copy name, the same description and
		 * the same permissions, and is added to the config. An exception stops the remaining items
		 * and is logged; roles added before it stay.
		 */
		public void pasteCopyDataObject(Collection< BaseRole > pastedRoles) {
			if (userPermConfig == null) return;

			try {
				for (BaseRole roleToCopy : pastedRoles) {
					// The name is computed against the current list, which already holds roles
					// added earlier in this paste. With only "Admin" present, pasting two "Admin"
					// roles yields "Copy (1) Admin" and then "Copy (2) Admin".
					BaseRole role = BaseRole.createRole(findUniqueCopyName(roleToCopy.getName(), userPermConfig.getRoleList()), roleToCopy.getDescription());

					role.addPermissions(roleToCopy.getPermissionList());
					userPermConfig.addRole(role);
				}
			} catch (Exception cce) {
				log.log(Level.WARNING, "Cannot handle paste data");
			}
		}

		/**
		 * Counts roles named exactly like the source, plus longer names that contain both "Copy ("
		 * and the source name, and prefixes the count. With "Admin" and "Copy (0) Admin" present,
		 * pasting "Admin" counts 2 and yields "Copy (2) Admin"; with no match it yields "Copy (0)
		 * Admin".
		 */
		private String findUniqueCopyName(String name, Collection< BaseRole > roles) {
			int dupl = 0;
			for (BaseRole r : roles) {
				if (r.getName().equals(name)
					|| (r.getName().length() > name.length()
						&& r.getName().indexOf("Copy (") != -1
						&& r.getName().indexOf(name) != -1)) {
					dupl++;
				}
			}
			return "Copy (" + dupl + ") " + name;
		}

		@Override
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[] {
					UserRoleTransfer.getInstance()
			};
		}

		@Override
		public void paste(ClipboardAccessor clipboardAccessor) {
			// Clipboard content is read as roles through the role transfer; no content or an empty
			// collection ends the paste without touching the config.
			Collection< BaseRole > pastedUserConfigs = clipboardAccessor.receive(BaseRole.class, UserRoleTransfer.getInstance());
			if (pastedUserConfigs == null || pastedUserConfigs.isEmpty()) {
				return;
			}

			pasteCopyDataObject(pastedUserConfigs);
		}

		@Override
		public SystemPermissionChecker getSystemPermissionChecker() {
			// Both checkers are the shared PERMISSION_CHECKER, which answers true to every query.
			return PERMISSION_CHECKER;
		}

		@Override
		public PermissionChecker getPermissionChecker() {
			return PERMISSION_CHECKER;
		}
	}

	/**
	 * RoleCopyDataAdapter
	 */
	private class RoleCopyDataAdapter extends CopyDataAdapter {
		/**
		 * The list given at construction is what the clipboard receives; the copy helpers build it
		 * from the table selection.
		 */
		List< BaseRole > roles = null;

		public RoleCopyDataAdapter(List< BaseRole > roles) {
			this.roles = roles;
		}

		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[] { UserRoleTransfer.getInstance() };
		}

		@Override
		public Transfer getDefaultTransferForCopy() {
			return UserRoleTransfer.getInstance();
		}

		@Override
		public boolean isCopyOptionEnabled() {
			// Copy is offered only for a non-null, non-empty list, and provideCopyDataSet checks
			// this again before sending.
			return roles != null && !roles.isEmpty();
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			if (!isCopyOptionEnabled()) {
				return;
			}

			clipboardFeeder.sendToClipboard(roles, UserRoleTransfer.getInstance());
		}

		@Override
		public PermissionChecker getPermissionChecker() {
			return PERMISSION_CHECKER;
		}
	}

	/**
	 * UserGroupCopyAdapter
	 */
	private class UserGroupCopyAdapter extends CopyDataAdapter {
		/**
		 * The groups handed in at construction, sent to the clipboard through the group transfer.
		 */
		List< UserGroup > groups = null;

		public UserGroupCopyAdapter(List< UserGroup > groups) {
			this.groups = groups;
		}

		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[] { UserGroupTransfer.getInstance() };
		}

		@Override
		public Transfer getDefaultTransferForCopy() {
			return UserGroupTransfer.getInstance();
		}

		@Override
		public boolean isCopyOptionEnabled() {
			return groups != null && !groups.isEmpty();
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			if (!isCopyOptionEnabled()) {
				return;
			}

			clipboardFeeder.sendToClipboard(groups, UserGroupTransfer.getInstance());
		}

		@Override
		public PermissionChecker getPermissionChecker() {
			return PERMISSION_CHECKER;
		}
	}

	/**
	 * UserGroupPasteDataAdapter
	 */
	private class UserGroupPasteDataAdapter extends PasteDataAdapter {

		@Override
		public boolean isPasteOptionEnabled() {
			return true;
		}

		/**
		 * Same counting scheme as the role version, applied to group names: one exact match alone
		 * yields "Copy (1) " followed by the name.
		 */
		private String findUniqueCopyName(String name, Collection< UserGroup > groups) {
			int dupl = 0;
			for (UserGroup g : groups) {
				if (g.getName().equals(name)
					|| (g.getName().length() > name.length()
						&& g.getName().indexOf("Copy (") != -1
						&& g.getName().indexOf(name) != -1)) {
					dupl++;
				}
			}
			return "Copy (" + dupl + ") " + name;
		}

		@Override
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[] {
					UserGroupTransfer.getInstance()
			};
		}

		@Override
		public void paste(ClipboardAccessor clipboardAccessor) {
			// Unlike role paste, the received group objects themselves are renamed and added to
			// the config rather than rebuilt.
			if (userPermConfig == null) return;

			Collection< UserGroup > pastedGroups = clipboardAccessor.receive(UserGroup.class, UserGroupTransfer.getInstance());
			if (pastedGroups == null || pastedGroups.isEmpty()) {
				return;
			}

			try {
				for (UserGroup g : pastedGroups) {
					// The unique name is computed against the list including groups added earlier
					// in this paste, so repeated names get increasing counts.
					g.setName(findUniqueCopyName(g.getName(), userPermConfig.getUserGroupList()));
					userPermConfig.addUserGroup(g);
				}
			} catch (Exception cce) {
				log.log(Level.WARNING, "Cannot handle paste data");
			}
		}

		@Override
		public SystemPermissionChecker getSystemPermissionChecker() {
			return PERMISSION_CHECKER;
		}

		@Override
		public PermissionChecker getPermissionChecker() {
			return PERMISSION_CHECKER;
		}
	}

	private class CopyRoleAction extends UserConfigAction {
		private CopyRoleAction() {
			super("Copy", "copy.gif");
			// Ctrl+C is the accelerator; the copy helper returns without touching the clipboard
			// when nothing is selected.
			this.setAccelerator(Action.convertAccelerator("CTRL+C"));
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			copyRole();
		}
	}

	private class PasteRoleAction extends UserConfigAction {
		private PasteRoleAction() {
			super("Paste", "paste.gif");
			this.setAccelerator(Action.convertAccelerator("CTRL+V"));
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			// After the paste the model is reloaded from the config and the table refreshed, so
			// pasted roles appear at once.
			if (userPermConfig == null) return;
			pasteRole();
			setRolesModelData(userPermConfig.getRoleList());
			rolesTable.refresh();
		}
	}

	// User : Add, Edit, Delete, Copy, Paste
	// -------------------------------------------------------------------------
	private class AddUserAction extends UserConfigAction {
		private AddUserAction() {
			super("Add...", "add.gif");
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			if (userPermConfig == null) return;

			// FEATURE LICENSING - check also existing configured users
			if (licenseStatus != null) {
				// A value of -1 is treated as no limit. When the named-user limit is -1 the
				// user-management number is used instead; for example a limit of 5 with 5 users
				// already configured refuses the add and opens the enable-feature dialog.
				int maxNamedUsers = licenseStatus.getNamedUsers();
				int userManagementNumber = licenseStatus.getUserManagementNumber();
				if (maxNamedUsers == -1 && userManagementNumber != -1) {
					maxNamedUsers = userManagementNumber;
				}
				if (maxNamedUsers != -1) {
					int currentNamedUsers = userPermConfig.getUserList().size();
					if (currentNamedUsers >= maxNamedUsers) {
						String msg =
							"Sorry, your license " +
							(licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "") +
							" does not allow to " +
							"add more user accounts." + " ";
						EnableFeatureDialog.showEnableFeatureDialog(configDialog.getShell(), "FeatureNamedUsers", "FEATURE_USER_MANAGEMENT", msg, licenseStatus);
						return;
					}
				}
			}

			// Existing user ids go to the add dialog together with a default user from the config.
			List<UserDataConfig> userList = userPermConfig.getUserList();
			ArrayList<String> existingUserIds = new ArrayList<String>(userList.size());
			for (UserDataConfig user : userList) {
				existingUserIds.add(user.getUserId());
			}

			UserDataConfig userConfig = UsersConfigurationEditDialog.openAddUserConfig(configDialog.getShell(),
					userPermConfig.createDefaultUserDataConfig(),
					userPermConfig.getUserGroupList(),
					existingUserIds);
			// Only a non-null result from the dialog is added to the config, reloaded into the
			// table and selected.
			if (userConfig != null) {
				userPermConfig.addUserData(userConfig);
				setUsersModelData(userPermConfig.getUserList());
				usersTable.setSelection(userConfig);
			}
		}
	}

	private class EditUserAction extends UserConfigAction {
		private EditUserAction() {
			super("Edit...", "edit.gif");
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			if (userPermConfig == null) return;

			// All selected users are edited together in one dialog call.
			List<UserDataConfig> userDataConfigList = usersTable.getSelectedItems();
			if (userDataConfigList == null || userDataConfigList.isEmpty()) return;
			
			List<UserDataConfig> origUserDataConfigList = userDataConfigList;
			List<UserGroup> groupList = userPermConfig.getUserGroupList();

			List<UserDataConfig> userList = userPermConfig.getUserList();
			ArrayList<String> existingUserIds = new ArrayList<String>(userList.size());
			for (UserDataConfig user : userList) {
				existingUserIds.add(user.getUserId());
			}

			// The attributeable offers the config as group provider while mementos are restored,
			// and each selected user gets a working copy that the dialog edits, so a cancel leaves
			// the originals untouched.
			Attributeable attributeable = StatefulObjectBuilder.createDefaultAttributeable();
			attributeable.setAttribute(UserGroupProviderInterface.class, userPermConfig);
			
			Map< UserDataConfig, UserDataConfig> foundUsers = new HashMap< UserDataConfig, UserDataConfig>();
			for (UserDataConfig user : userDataConfigList) {
				UserDataConfig newUser = new UserDataConfig();
				MementoInterface memento = MementoBuilder.saveState(user);
				StatefulObjectBuilder.restoreState(memento, newUser, attributeable);
				foundUsers.put(user, newUser);
			}
			// The copies are taken from the HashMap's values, so their order may differ from the
			// selection order.
			userDataConfigList = new ArrayList< UserDataConfig >(foundUsers.values());

			userDataConfigList = UsersConfigurationEditDialog.openModifyUserConfig(configDialog.getShell(),
					userDataConfigList,
					groupList,
					existingUserIds);
			// On a non-null result each copy's state is written back into its original through
			// another memento round trip, and the original is marked dirty.
			if (userDataConfigList != null) {
				Set< Map.Entry< UserDataConfig, UserDataConfig > > entrys = foundUsers.entrySet();
				for (Map.Entry<UserDataConfig, UserDataConfig> entry : entrys) {
					UserDataConfig newUser = entry.getValue();
					UserDataConfig originalUser = entry.getKey();
					MementoInterface memento = MementoBuilder.saveState(newUser);
					StatefulObjectBuilder.restoreState(memento, originalUser, attributeable);
					originalUser.setDirty(true);
				}
			}

			// Runs after both OK and cancel: the table is reloaded and the original users
			// reselected.
			setUsersModelData(userPermConfig.getUserList());
			usersTable.setSelection(origUserDataConfigList);
		}
	}

	private class DeleteUserAction extends UserConfigAction {
		private DeleteUserAction() {
			super("Delete", "delete.gif");
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			if (userPermConfig == null) return;

			// The selection is captured once for the message, the returned object and the removal.
			final List<UserDataConfig> selectedItems = usersTable.getSelectedItems();
			if (selectedItems == null || selectedItems.isEmpty()) return;

			DeletableAdapter deletableAdapter = new DeletableAdapter() {

				@Override
				public String getDeleteMessage(Object objectToDelete) {
					// One user is named by id; several are counted, for example "2 Users".
					if (selectedItems.size() == 1) {
						return selectedItems.get(0).getUserId();
					} else {
						return selectedItems.size() + " " + "Users";
					}
				}

				@Override
				public Object getObjectToDelete(DeleteEvent deleteEvent) {
					return selectedItems;
				}

				@Override
				public void delete(Object objectToDelete) {
					// Each user is removed from the config, then the table is reloaded from it and
					// deselected.
					for (UserDataConfig user : selectedItems) {
						userPermConfig.removeUserData(user);	
					}
					setUsersModelData(userPermConfig.getUserList());
					usersTable.deselectAllItems();
				}

			};
			DeleteAction.instance().delete(deletableAdapter, configDialog.getShell());
		}
	}

	/**
	 * UserPasteDataAdapter
	 */
	private class UserPasteDataAdapter extends PasteDataAdapter {

		@Override
		public boolean isPasteOptionEnabled() {
			return true;
		}

		/**
		 * The license check counts the paste as a whole: with a limit of 10 and 8 users, pasting 3
		 * is refused entirely while pasting 2 succeeds. The add action instead refuses when the
		 * current count already reaches the limit, so both stop at the same total.
		 */
		private void pasteCopyDataObject(Collection< UserDataConfig > pastedUserConfigs) {
			if (userPermConfig == null) return;
			try {

				// FEATURE LICENSING - check also existing configured users
				if (licenseStatus != null) {
					int maxNamedUsers = licenseStatus.getNamedUsers();
					int userManagementNumber = licenseStatus.getUserManagementNumber();
					if (maxNamedUsers == -1 && userManagementNumber != -1) {
						maxNamedUsers = userManagementNumber;
					}
					if (maxNamedUsers != -1) {
						int currentNamedUsers = userPermConfig.getUserList().size();
						int selectedUsers = pastedUserConfigs.size();
						if (currentNamedUsers + selectedUsers > maxNamedUsers) {
							String msg =
								"Sorry, your license " +
								(licenseStatus != null ? "'" + licenseStatus.getEditionName() + "'" : "") +
								" does not allow to " +
								"add more user accounts." + " ";
							EnableFeatureDialog.showEnableFeatureDialog(configDialog.getShell(), "FeatureNamedUsers", "FEATURE_USER_MANAGEMENT", msg, licenseStatus);
							return;
						}
					}
				}
				
				// Pasted users keep their data but receive a unique user id computed against the
				// growing list, and the objects are added directly.
				for (UserDataConfig userDatConfig : pastedUserConfigs) {
					userDatConfig.setUserId(findUniqueCopyName(userDatConfig.getUserId(), userPermConfig.getUserList()));
					userPermConfig.addUserData(userDatConfig);
				}

			} catch (Exception cce) {
				log.log(Level.WARNING, "Cannot handle paste data");
			}
		}

		/**
		 * Same counting scheme as for roles and groups, applied to user ids.
		 */
		private String findUniqueCopyName(String name, Collection< UserDataConfig > userConfigs) {
			int dupl = 0;
			for (UserDataConfig u : userConfigs) {
				if (u.getUserId().equals(name)
					|| (u.getUserId().length() > name.length()
						&& u.getUserId().indexOf("Copy (") != -1
						&& u.getUserId().indexOf(name) != -1)) {
					dupl++;
				}
			}
			return "Copy (" + dupl + ") " + name;
		}

		@Override
		public Transfer[] getSupportedPasteTransfers() {
			return new Transfer[] {
					UserDataConfigTransfer.getInstance()
			};
		}

		@Override
		public void paste(ClipboardAccessor clipboardAccessor) {
			// Clipboard content is read as users through the user transfer; no content ends the
			// paste.
			Collection< UserDataConfig > pastedUserConfigs = clipboardAccessor.receive(UserDataConfig.class, UserDataConfigTransfer.getInstance());
			if (pastedUserConfigs == null || pastedUserConfigs.isEmpty()) {
				return;
			}

			pasteCopyDataObject(pastedUserConfigs);
		}

		@Override
		public SystemPermissionChecker getSystemPermissionChecker() {
			return PERMISSION_CHECKER;
		}

		@Override
		public PermissionChecker getPermissionChecker() {
			return PERMISSION_CHECKER;
		}
	}

	/**
	 * One shared checker for all copy and paste adapters on this page.
	 */
	private static SystemPermissionChecker PERMISSION_CHECKER = new NonCheckingSystemPermissionChecker();

	/**
	 * Grants every permission query, whatever the session or permissions passed.
	 */
	private static class NonCheckingSystemPermissionChecker implements SystemPermissionChecker {
		@Override
		public boolean hasSystemPermission(SessionReference sessionReference, Permission... permission) {
			return true;
		}

		@Override
		public boolean hasPermission(Permission... permission) {
			return true;
		}

		@Override
		public boolean hasAnySystemPermission(SessionReference sessionReference) {
			return true;
		}
	}

	/**
	 * UserCopyDataAdapter
	 */
	private class UserCopyDataAdapter extends CopyDataAdapter {
		private List< UserDataConfig > userConfigs = null;

		/**
		 * The constructor argument holds the users to copy, despite its parameter name.
		 */
		public UserCopyDataAdapter(List< UserDataConfig > roles) {
			this.userConfigs = roles;
		}

		@Override
		public Transfer[] getSupportedCopyTransfers() {
			return new Transfer[] { UserDataConfigTransfer.getInstance() };
		}

		@Override
		public Transfer getDefaultTransferForCopy() {
			return UserDataConfigTransfer.getInstance();
		}

		@Override
		public boolean isCopyOptionEnabled() {
			// Copy is offered only for a non-empty list, checked again before sending.
			return userConfigs != null && userConfigs.size() > 0;
		}

		@Override
		public void provideCopyDataSet(ClipboardFeeder clipboardFeeder) {
			if (!isCopyOptionEnabled()) {
				return;
			}

			clipboardFeeder.sendToClipboard(userConfigs, UserDataConfigTransfer.getInstance());
		}

		@Override
		public PermissionChecker getPermissionChecker() {
			return PERMISSION_CHECKER;
		}
	}

	private class CopyUserAction extends UserConfigAction {
		private CopyUserAction() {
			// Copies the current user selection; an empty selection puts nothing on the clipboard.
			super("Copy", "copy.gif");
			this.setAccelerator(Action.convertAccelerator("CTRL+C"));
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			copyUser();
		}
	}

	private class PasteUserAction extends UserConfigAction {
		private PasteUserAction() {
			super("Paste", "paste.gif");
			this.setAccelerator(Action.convertAccelerator("CTRL+V"));
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			if (userPermConfig == null) return;

			// After the paste the users model is reloaded from the config and the table refreshed.
			pasteUser();
			setUsersModelData(userPermConfig.getUserList());
			usersTable.refresh();
		}
	}

	// Role Permissions : Edit
	// -------------------------------------------------------------------------
	private class EditRolePermissionsAction extends UserConfigAction {
		private EditRolePermissionsAction() {
			super("Edit...", "edit.gif");
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			if (userPermConfig == null) return;

			// The dialog is created before the role lookup, so with no role selected it is built
			// but never opened.
			PermissionChooserDialog pcDialog = new PermissionChooserDialog(Client.getShell(), 16);
			BaseRole role = getSelectedRoleEntry();
			if (role == null) return;

			// The dialog receives the role's current permissions and every permission available in
			// the config; on OK the role's permissions are replaced.
			pcDialog.setConfigurationData(
					role.getPermissionList(),
					userPermConfig.getAvailablePermissions());
			if (pcDialog.open() == Dialog.OK) {
				role.setPermissions(pcDialog.getRolePermissions());
			}

			// Reloads the permission list after both OK and cancel, so the lower table always
			// shows the role's current set.
			setPermissionsModelData(role.getPermissionList());
		}

		public void checkEnabledState() {
			// Needs at least one selected role whose first entry is editable; the Edit button and
			// RolesItemManager.setEnabled require exactly one.
			setEnabled(isAccountControlEnabled && rolesTable.getSelectionCount() > 0 && isEditableRoleSelected());
		}
	}

	// Group : Add, Edit, Delete, Copy, Paste
	// -------------------------------------------------------------------------
	private class AddGroupAction extends UserConfigAction {
		private AddGroupAction() {
			super("Add...", "add.gif");
		}

		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}

			if (userPermConfig == null) return;

			// Existing group names and a default group from the config go to the add dialog with
			// the available systems, dashboard names and roles.
			List<UserGroup> groupList = userPermConfig.getUserGroupList();
			ArrayList<String> existingUserGroupNames = new ArrayList<String>(groupList.size());
			for (UserGroup group : groupList) {
				existingUserGroupNames.add(group.getName());
			}

			UserGroup tempGroup = userPermConfig.createDefaultUserGroup();
			UserGroup group = UserGroupEditDialog.openAddUserGroup(configDialog.getShell(), tempGroup,
					availableSystems, availableDashboardNames, userPermConfig.getRoleList(), existingUserGroupNames);
			// A created group is added to the config and appended to groupsModel's list, then the
			// table is refreshed and the group selected.
			if (group != null) {
				userPermConfig.addUserGroup(group);
				groupsModel.getData().add(group);
				refreshGroupsTable();
				groupsTable.setSelection(group);
			}
		}
	}

	private class EditGroupAction extends UserConfigAction {
		private EditGroupAction() {
			super("Edit...", "edit.gif");
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			if (userPermConfig == null) return;

			List<UserGroup> selectedGroups = groupsTable.getSelectedItems();
			if (selectedGroups == null || selectedGroups.isEmpty()) return;

			List<UserGroup> origSelectedGroups = selectedGroups;

			List<UserGroup> groupList = userPermConfig.getUserGroupList();
			ArrayList<String> existingUserGroupNames = new ArrayList<String>(groupList.size());
			for (UserGroup group : groupList) {
				existingUserGroupNames.add(group.getName());
			}

			// Same working-copy pattern as user editing, with the config offered as role provider
			// while the groups are restored.
			Attributeable attributeable = StatefulObjectBuilder.createDefaultAttributeable();
			attributeable.setAttribute(UserRoleProviderInterface.class, userPermConfig);
			
			Map< UserGroup, UserGroup> foundGroups = new HashMap< UserGroup, UserGroup>();
			for (UserGroup group : selectedGroups) {
				UserGroup newGroup = new UserGroup();
				MementoInterface memento = MementoBuilder.saveState(group);
				StatefulObjectBuilder.restoreState(memento, newGroup, attributeable);
				foundGroups.put(group, newGroup);
			}
			selectedGroups = new ArrayList< UserGroup >(foundGroups.values());

			selectedGroups = UserGroupEditDialog.openEditUserGroup(configDialog.getShell(), selectedGroups,
					availableSystems, availableDashboardNames, userPermConfig.getRoleList(), existingUserGroupNames);
			// On OK each copy's state is written back into its original group, which is marked
			// dirty.
			if (selectedGroups != null) {
				Set< Map.Entry< UserGroup, UserGroup > > entrys = foundGroups.entrySet();
				for (Map.Entry<UserGroup, UserGroup> entry : entrys) {
					UserGroup newGroup = entry.getValue();
					UserGroup originalGroup = entry.getKey();
					MementoInterface memento = MementoBuilder.saveState(newGroup);
					StatefulObjectBuilder.restoreState(memento, originalGroup, attributeable);
					originalGroup.setDirty(true);
				}
			}

			// The groups are updated in place, so a redraw and reselection are enough, with no
			// reload from the config.
			refreshGroupsTable();
			groupsTable.setSelection(origSelectedGroups);
		}
	}

	private class DeleteGroupAction extends UserConfigAction {
		private DeleteGroupAction() {
			super("Delete", "delete.gif");
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			if (userPermConfig == null) return;

			final List<UserGroup> selectedItems = groupsTable.getSelectedItems();
			if (selectedItems == null || selectedItems.isEmpty()) return;

			DeletableAdapter deletableAdapter = new DeletableAdapter() {

				@Override
				public String getDeleteMessage(Object objectToDelete) {
					if (selectedItems.size() == 1) {
						return selectedItems.get(0).getName();
					} else {
						return selectedItems.size() + " " + "Groups";
					}
				}

				@Override
				public Object getObjectToDelete(DeleteEvent deleteEvent) {
					return selectedItems;
				}

				@Override
				public void delete(Object objectToDelete) {
					// Each group leaves both the config and groupsModel's list, since this tab
					// does not reload from the config afterwards.
					for (UserGroup group : selectedItems) {
						userPermConfig.removeUserGroup(group);
						groupsModel.getData().remove(group);
					}

					refreshGroupsTable();
					groupsTable.deselectAllItems();
				}

			};
			// Same delete flow as for users and roles: DeleteAction.instance() receives the
			// adapter and the dialog shell.
			DeleteAction.instance().delete(deletableAdapter, configDialog.getShell());
		}
	}

	private class CopyGroupAction extends UserConfigAction {
		private CopyGroupAction() {
			super("Copy", "copy.gif");
			this.setAccelerator(Action.convertAccelerator("CTRL+C"));
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			copyGroup();
		}
	}

	private class PasteGroupAction extends UserConfigAction {
		private PasteGroupAction() {
			super("Paste", "paste.gif");
			this.setAccelerator(Action.convertAccelerator("CTRL+V"));
		}
		@Override
		public void run() {
			if (!isEnabled()) {
				return;
			}
			if (userPermConfig == null) return;

			pasteGroup();
			setGroupsModelData(userPermConfig.getUserGroupList());
			groupsTable.refresh();
		}
	}

	/**
	 * Copy selected roles.
	 */
	private void copyRole() {
		// The selection is copied into a new list first, so the clipboard adapter holds a list of
		// its own; an empty selection returns without touching the clipboard.
		List< BaseRole > selectedRoles = new ArrayList< BaseRole >(1);
		for (BaseRole role : rolesTable.getSelectedItems()) {
			selectedRoles.add(role);
		}
		if (selectedRoles.isEmpty()) {
			return;
		}
		CopyAction.instance().copyToClipboard(new RoleCopyDataAdapter(selectedRoles));
	}

	/**
	 * Paste copied roles (if one found).
	 */
	private void pasteRole() {
		// Runs the role paste through PasteAction's pasteFromClipboard with a fresh adapter.
		PasteAction.instance().pasteFromClipboard(new RolePasteDataAdapter());
	}

	/**
	 * Copy selected users.
	 */
	private void copyUser() {
		List< UserDataConfig > selectedUsers = new ArrayList< UserDataConfig >(1);
		for (UserDataConfig user : usersTable.getSelectedItems()) {
			selectedUsers.add(user);
		}
		if (selectedUsers.isEmpty()) {
			return;
		}
		CopyAction.instance().copyToClipboard(new UserCopyDataAdapter(selectedUsers));
	}

	/**
	 * Paste copied users (if one found).
	 */
	private void pasteUser() {
		// Runs the user paste through PasteAction's pasteFromClipboard with a fresh adapter.
		PasteAction.instance().pasteFromClipboard(new UserPasteDataAdapter());
	}

	/**
	 * Copy selected UserGroups.
	 */
	private void copyGroup() {
		// Same pattern as copyRole, applied to the selected groups.
		List< UserGroup > selectedGroups = new ArrayList< UserGroup >(1);
		for (UserGroup group : groupsTable.getSelectedItems()) {
			selectedGroups.add(group);
		}
		if (selectedGroups.isEmpty()) {
			return;
		}
		CopyAction.instance().copyToClipboard(new UserGroupCopyAdapter(selectedGroups));
	}

	/**
	 * Paste copied groups (if one found).
	 */
	private void pasteGroup() {
		// Hands PasteAction's singleton to the adapter as its ClipboardAccessor and calls paste
		// directly, instead of going through pasteFromClipboard as pasteRole and pasteUser do.
		new UserGroupPasteDataAdapter().paste(PasteAction.instance());
	}

	/**
	 * Returns null.
	 */
	protected Class<?> getConfigClass() { return null; }

	protected class UsersItemManager extends TableItemManager {

		public void createActions() {
			// These fields are read by the menu, button bar and enable logic below, so all five
			// are created together.
			defaultAddAction = new AddUserAction();
			defaultEditAction = new EditUserAction();
			defaultDeleteAction = new DeleteUserAction();
			defaultCopyAction = new CopyUserAction();
			defaultPasteAction = new PasteUserAction();
		}

		public IAction [] getContextMenuActions() {
			return new IAction [] {
					defaultEditAction, null,
					defaultAddAction, defaultDeleteAction, null,
					defaultCopyAction, defaultPasteAction, null
			};
		}

		/**
		 * Only Add, Edit and Delete get buttons; Copy and Paste are reached through the context
		 * menu and accelerators.
		 */
		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] {
					(ButtonBarAction) defaultAddAction,
					(ButtonBarAction) defaultEditAction,
					(ButtonBarAction) defaultDeleteAction
			};
		}

		@Override
		public void setEnabled(boolean e) {
			e = e && UsersConfigurationComponent.this.isEnabled;
			// Each action's state is recomputed from the account flag and the table: Add needs
			// only the flag, edit, delete and copy need a selection, and paste needs clipboard
			// content that a fresh user paste adapter accepts.
			defaultAddAction.setEnabled(isAccountControlEnabled);
			defaultEditAction.setEnabled(isAccountControlEnabled && usersTable.getSelectionCount() > 0);
			defaultDeleteAction.setEnabled(isAccountControlEnabled && usersTable.getSelectionCount() > 0);
			defaultCopyAction.setEnabled(isAccountControlEnabled && usersTable.getSelectionCount() > 0);
			defaultPasteAction.setEnabled(isAccountControlEnabled && PasteAction.instance().isPasteable(new UserPasteDataAdapter()));
		}
	}

	protected class GroupsItemManager extends TableItemManager {

		public void createActions() {
			defaultAddAction = new AddGroupAction();
			defaultEditAction = new EditGroupAction();
			defaultDeleteAction = new DeleteGroupAction();
			defaultCopyAction = new CopyGroupAction();
			defaultPasteAction = new PasteGroupAction();
		}

		public IAction [] getContextMenuActions() {
			return new IAction [] {
					defaultEditAction, null,
					defaultAddAction, defaultDeleteAction, null,
					defaultCopyAction, defaultPasteAction, null
			};
		}

		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] {
					(ButtonBarAction) defaultAddAction,
					(ButtonBarAction) defaultEditAction,
					(ButtonBarAction) defaultDeleteAction
			};
		}

		@Override
		public void setEnabled(boolean e) {
			e = e && UsersConfigurationComponent.this.isEnabled;
			// Every group action needs both account and group control, so a missing
			// LDAP-and-groups license disables the whole tab.
			defaultAddAction.setEnabled(isAccountControlEnabled && isGroupControlEnabled);
			defaultEditAction.setEnabled(
					isAccountControlEnabled &&
					isGroupControlEnabled &&
					groupsTable.getSelectionCount() > 0);
			defaultDeleteAction.setEnabled(
					isAccountControlEnabled &&
					isGroupControlEnabled &&
					groupsTable.getSelectionCount() > 0);
			defaultCopyAction.setEnabled(
					isAccountControlEnabled &&
					isGroupControlEnabled &&
					groupsTable.getSelectionCount() > 0);
			defaultPasteAction.setEnabled(
					isAccountControlEnabled &&
					isGroupControlEnabled &&
					PasteAction.instance().isPasteable(new UserGroupPasteDataAdapter()));
		}
	}

	protected class RolesItemManager extends TableItemManager {

		public void createActions() {
			defaultAddAction = new AddRoleAction();
			defaultEditAction = new EditRoleAction();
			defaultDeleteAction = new DeleteRoleAction();
			defaultCopyAction = new CopyRoleAction();
			defaultPasteAction = new PasteRoleAction();
		}

		public IAction [] getContextMenuActions() {
			return new IAction [] {
					defaultEditAction, null,
					defaultAddAction, defaultDeleteAction, null,
					defaultCopyAction, defaultPasteAction, null
			};
		}

		public ButtonBarAction[] getButtonBarActions() {
			return new ButtonBarAction[] {
					(ButtonBarAction) defaultAddAction,
					(ButtonBarAction) defaultEditAction,
					(ButtonBarAction) defaultDeleteAction
			};
		}

		@Override
		public void setEnabled(boolean e) {
			e = e && UsersConfigurationComponent.this.isEnabled;
			defaultAddAction.setEnabled(isAccountControlEnabled);
			// Edit is allowed when the first selected role is editable, while Delete needs every
			// selected role to be deletable.
			defaultEditAction.setEnabled(
					isAccountControlEnabled &&
					rolesTable.getSelectionCount() > 0 &&
					isEditableRoleSelected());
			defaultDeleteAction.setEnabled(
					isAccountControlEnabled &&
					rolesTable.getSelectionCount() > 0 &&
					onlyDeleteableRolesSelected());
			// Copy is blocked when the first selected role is uneditable.
			defaultCopyAction.setEnabled(
					isAccountControlEnabled &&
					rolesTable.getSelectionCount() > 0 &&
					!(getSelectedRoleEntry() instanceof UneditableRoleInterface));
			defaultPasteAction.setEnabled(
					isAccountControlEnabled &&
					PasteAction.instance().isPasteable(new RolePasteDataAdapter()));
			// The permissions action is enabled only for exactly one editable role, matching
			// editPermissionButton.
			editRolePermissionsAction.setEnabled(isAccountControlEnabled && rolesTable.getSelectionCount() == 1 && isEditableRoleSelected());
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// The base handling runs first, then the Edit button below the permissions table is
			// re-enabled or disabled for the new role selection.
			super.selectionChanged(event);
			editPermissionButton.setEnabled(isAccountControlEnabled && rolesTable.getSelectionCount() == 1 && isEditableRoleSelected());
		}
	}
}
