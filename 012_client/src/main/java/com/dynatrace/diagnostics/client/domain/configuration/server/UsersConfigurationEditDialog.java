/*
 * Modal dialog that edits one user's configuration, or several users at once, writing each field
 * change straight into a UserDataConfig as the user types. The static open methods build the
 * dialog, set the edit flags and return the passed config or list on OK, or null otherwise.
 * initContent builds the controls, and their listeners update the config, keep password hashes in
 * fields and rerun validateAllComponents. The typed password reaches the config only in okPressed.
 * For a multi-edit, a private UserDataConfig wrapper passes every setter on to all selected users,
 * so the same controls serve both cases.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.PasswordMemento;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.server.shared.security.UserGroup;
import com.dynatrace.diagnostics.util.modern.EncodingTools;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class UsersConfigurationEditDialog extends ConfigurationDialog {

	private String dialogTitle;
	private String dialogMessage;
	private UserDataConfig userDataConfig;
	/**
	 * Holds the constructor's deduplicated, non-null groups sorted by name. The checkbox table
	 * shows this list, and refreshUserGroupTable checks the groups the config belongs to.
	 */
	private List<UserGroup> availableUserGroups;

	private Group groupUser;
	private Label userIdLabel;
	private Label userPasswordLabel;
	private Label retypePasswordLabel;
	private Text userPasswordTextField;
	private Text retypePasswordTextField;
	private Text userIdTextField;
	private Label userNameLabel;
	private Text userNameTextField;
	private Label userMailLabel;
	private Text userMailTextField;
	private Label userGroupsLabel;
	private Button useLdapButton;
	private CheckboxTableViewer userGroupsTable;

	/**
	 * Hashes of the two password fields, replaced on each keystroke and compared by
	 * validateAllComponents. Only password is written to the config, and only in okPressed.
	 */
	private byte[] retypedPassword;
	private byte[] password;

	private UsersConfigurationValidator validator;

	/**
	 * openModifyUserConfig sets both flags after construction and before open(), and initContent
	 * and hashTypedPassword read them. Multi-edit disables the user id field and skips prefilling
	 * the password field.
	 */
	private boolean isEditMode = false;
	private boolean isMultiEdit = false;

	private UsersConfigurationEditDialog(Shell parentShell, String dialogTitle, String dialogMessage, UserDataConfig userDataConfig, List<UserGroup> availableUserGroups, Collection<String> existingUserIds) {
		super(parentShell, SWT.BORDER | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);

		this.dialogTitle = dialogTitle;
		this.dialogMessage = dialogMessage;
		this.userDataConfig = userDataConfig;
		// Copies the caller's list, dropping nulls and duplicates by equals, so the sort below
		// never reorders the caller's list.
		this.availableUserGroups = new ArrayList<UserGroup>(0);
		if (availableUserGroups != null) {
			for (UserGroup userGroup : availableUserGroups) {
				if (userGroup != null && !this.availableUserGroups.contains(userGroup)) {
					this.availableUserGroups.add(userGroup);
				}
			}
		}
		// Sorted by name so the checkbox table lists the groups alphabetically, since its content
		// provider returns this list in order.
		Collections.sort(this.availableUserGroups, new Comparator<UserGroup>() {
			@Override
			public int compare(UserGroup o1, UserGroup o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		
		// The stored password is kept hashed and cannot be shown: the field starts empty, and the
		// password stays as it is unless a new one is typed. Do not retype password in edit mode.
		this.password = PasswordMemento.EMPTY_PASSWORD;
		this.retypedPassword = PasswordMemento.EMPTY_PASSWORD;
		// The validator keeps the passed collection, so an id that openModifyUserConfig removed
		// from it is no longer reported as taken.
		validator = new UsersConfigurationValidator(existingUserIds);
	}

	protected Point getDefaultShellSize() {
		return null;
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/usersheader.gif");
	}

	@Override
	protected String getTitleText() {
		return dialogTitle;
	}

	/**
	 * The typed password is stored only on OK. An emptied field in edit mode keeps the stored one.
	 */
	@Override
	protected void okPressed() {
		if (password.length > 0) {
			userDataConfig.setPassword(password);
		}
		super.okPressed();
	}

	/**
	 * The hash of a typed password. An empty field in edit mode gives the empty password, which
	 * keeps the stored one.
	 */
	private byte[] hashTypedPassword(String text) {
		// Outside edit mode even an empty field goes through the hash, so a blank password with a
		// blank confirmation still passes the match check in validateAllComponents.
		return isEditMode && text.isEmpty() ? PasswordMemento.EMPTY_PASSWORD : EncodingTools.generateMD5Hash(text, "UTF-8");
	}

	@Override
	public void validateAllComponents() {
		// The user id is checked first, so its message wins over a password mismatch.
		// setValidInput gets the first failing message, or null when every check passes.
		String errorMessage = validator.isValid(userIdTextField.getText());
		// With LDAP authentication on, the password fields are not compared at all.
		if (errorMessage == null && !userDataConfig.getUseLdapAuthentication()) {
			if (!Arrays.equals(password, retypedPassword)) {
				errorMessage = "Please confirm password correctly.";
			}
		}
		setValidInput(errorMessage);
	}

	/**
	 * Opens a edit Dialog to add a new User configuration.
	 * @return the given user data if the dialog was confirmed, otherwise null
	 */
	public static UserDataConfig openAddUserConfig(Shell parentShell, UserDataConfig userData, List<UserGroup> availableUserGroups, Collection<String> existingUserIds) {
		String dialogTitle = "User Preferences";
		String dialogMessage = "Add a new User Configuration";

		UsersConfigurationEditDialog dialog = new UsersConfigurationEditDialog(parentShell, dialogTitle, dialogMessage, userData, availableUserGroups, existingUserIds);
		// Field listeners write into userData while the dialog is open, so it is returned as is on
		// OK. On cancel the caller gets null, and the dialog itself does not undo those writes.
		if (dialog.open() == Dialog.OK)
			return userData;

		return null;
	}

	/**
	 * Opens a edit Dialog to modify an existing User configuration.
	 * @return the given user data list if the dialog was confirmed, otherwise null
	 */
	public static List<UserDataConfig> openModifyUserConfig(Shell parentShell, List<UserDataConfig> userDatas, List<UserGroup> availableUserGroups, Collection<String> existingUserIds) {
		String dialogTitle = "User Preferences";
		String dialogMessage = "Edit an existing User Configuration";
		UsersConfigurationEditDialog dialog = null;
		// A single selection edits that config directly. Its own id is removed from the caller's
		// existingUserIds collection, so keeping the unchanged id is not flagged as a duplicate.
		if (userDatas.size() == 1) {
			UserDataConfig firstUserDataConfig = userDatas.get(0);
			existingUserIds.remove(firstUserDataConfig.getUserId());
			dialog = new UsersConfigurationEditDialog(parentShell, dialogTitle, dialogMessage, firstUserDataConfig, availableUserGroups, existingUserIds);
		} else {
			// Several selections are wrapped so that each setter applies to all of them, and the
			// disabled id field shows the wrapper's fixed text. An empty list also takes this
			// branch, giving a wrapper with nothing to update.
			MultiEditUserDataConfig userData = new MultiEditUserDataConfig(userDatas);
			dialog = new UsersConfigurationEditDialog(parentShell, dialogTitle, dialogMessage, userData, availableUserGroups, existingUserIds);
			dialog.isMultiEdit = true;
		}
		dialog.isEditMode = true;
		if (dialog.open() == Dialog.OK)
			return userDatas;

		return null;
	}

	protected void initContent(Composite parent) {
		setTitle(dialogMessage);

		GridData data = null;
		GridLayout layout = null;
		Composite content = UiUtils.createComposite(parent, SWT.NONE, 1, 4, 4, 4, 0, GridData.FILL_BOTH);

		groupUser = new Group(content, SWT.SHADOW_ETCHED_IN);
		groupUser.setText("User");
		// Two columns, so each label fills the left cell and its field the right one, which is why
		// every row is created label first.
		layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		groupUser.setLayout(layout);
		groupUser.setLayoutData(new GridData(GridData.FILL_BOTH));

		// User Id (Name)
		userIdLabel = new Label(groupUser, SWT.NONE);
		userIdLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		userIdLabel.setText("User Id:");
		// The initial text is set before the modify listener is attached, so filling the field
		// neither writes back to the config nor triggers validation.
		userIdTextField = new Text(groupUser, SWT.SINGLE | SWT.BORDER);
		userIdTextField.setText(userDataConfig.getUserId());
		userIdTextField.setEnabled(!isMultiEdit);
		userIdTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				userDataConfig.setUserId(userIdTextField.getText());
				validateAllComponents();
			}
		});
		userIdTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Specify a valid id for this new user configuration."));
		
		data = new GridData();
		data.widthHint = 200;
		userIdTextField.setLayoutData(data);

		// User Name
		userNameLabel = new Label(groupUser, SWT.NONE);
		userNameLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		userNameLabel.setText("Full Name:");
		userNameTextField = new Text(groupUser, SWT.SINGLE | SWT.BORDER);
		userNameTextField.setText(userDataConfig.getFullName());
		userNameTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				userDataConfig.setFullName(userNameTextField.getText());
			}
		});
		userNameTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter optionally a full name describing this user configuration."));
		
		data = new GridData();
		data.widthHint = 200;
		userNameTextField.setLayoutData(data);

		// Mail
		userMailLabel = new Label(groupUser, SWT.NONE);
		userMailLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		userMailLabel.setText("Mail:");
		userMailTextField = new Text(groupUser, SWT.SINGLE | SWT.BORDER);
		userMailTextField.setText(userDataConfig.getMailAddress());
		userMailTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				userDataConfig.setMailAddress(userMailTextField.getText());
			}
		});
		userMailTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter a mail address of this user optionally."));
		
		data = new GridData();
		data.widthHint = 200;
		userMailTextField.setLayoutData(data);

		// empty row
		UiUtils.createCompositeSpace(groupUser);

		// LDAP user
		useLdapButton = new Button(groupUser, SWT.CHECK);
		useLdapButton.setText("Use LDAP Authentication");
		useLdapButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		useLdapButton.setSelection(userDataConfig.getUseLdapAuthentication());
		useLdapButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean useLdap = useLdapButton.getSelection();
				userDataConfig.setUseLdapAuthentication(useLdap);
				enablePasswordControls(!useLdap);
				validateAllComponents();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		// Password
		userPasswordLabel = new Label(groupUser, SWT.NONE);
		userPasswordLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		userPasswordLabel.setText("Password:");
		userPasswordTextField = new Text(groupUser, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);

		// only in edit mode for non-multi edit
		if (isEditMode && !isMultiEdit) {
			userPasswordTextField.setText(new String(password));
		} else {
			userPasswordTextField.setText("");
		}
		userPasswordTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each keystroke rehashes the whole field, so password always matches the current
				// text. Validation reruns because the confirmation may now differ.
				password = hashTypedPassword(userPasswordTextField.getText());
				validateAllComponents();
			}
		});
		userPasswordTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Enter the password for this user. The password can be changed after the user is logged in."));
		// Selects the whole field on focus, through Client.runInDisplayThread, so typing replaces
		// the text instead of appending to it.
		userPasswordTextField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				Client.runInDisplayThread(new Runnable() {
					@Override
					public void run() {
						userPasswordTextField.selectAll();
					}
				}, true);
			}
		});
		
		data = new GridData();
		data.widthHint = 200;
		userPasswordTextField.setLayoutData(data);

		// Retype Password
		retypePasswordLabel = new Label(groupUser, SWT.NONE);
		retypePasswordLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		retypePasswordLabel.setText("Confirm:");
		retypePasswordTextField = new Text(groupUser, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		retypePasswordTextField.setText("");
		retypePasswordTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				retypedPassword = hashTypedPassword(retypePasswordTextField.getText());
				validateAllComponents();
			}
		});
		retypePasswordTextField.addFocusListener(contextHelp.getInstanceOfContextHelpListener("Confirm the password for this user."));
		
		data = new GridData();
		data.widthHint = 200;
		retypePasswordTextField.setLayoutData(data);
		
		// User Groups
		Composite userGroupsContent = UiUtils.createComposite(groupUser, SWT.NONE, 1, 0, 0, 4, 0, GridData.FILL_BOTH);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.verticalIndent = 10;
		gridData.horizontalSpan = 2;
		userGroupsContent.setLayoutData(gridData); // spans both columns of the group

		userGroupsLabel = new Label(userGroupsContent, SWT.NONE);
		userGroupsLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		userGroupsLabel.setText("Select User Groups:");

		// SWT.MULTI lets several rows be selected, but membership is decided by the check boxes;
		// the selection only drives the help text below.
		userGroupsTable = CheckboxTableViewer.newCheckList(userGroupsContent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		userGroupsTable.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		userGroupsTable.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return availableUserGroups.toArray();
			}

			public void dispose() {
				// not implemented
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// not implemented
			}
		});
		userGroupsTable.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				UserGroup userGroup = (UserGroup)element;
				return userGroup.getName();
			}
		});
		userGroupsTable.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Rebuilds membership from scratch on every check change: clear, then add each
				// checked group. With the multi-edit wrapper, every selected user ends up with
				// exactly the checked groups, including a group that was checked only because one
				// of them belonged to it.
				userDataConfig.clearUserGroups();

				Object[] checkedElements = userGroupsTable.getCheckedElements();
				for (Object object : checkedElements) {
					userDataConfig.addToUserGroup((UserGroup) object);
				}
			}
		});
		userGroupsTable.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				Object firstElement = selection.getFirstElement();
				// An empty selection gives a null first element and leaves the help text
				// unchanged.
				if (firstElement != null) {
					String description = ((UserGroup)firstElement).getDescription();
					if (description == null || description.isEmpty()) {
						description = "No Description available";
					}
					contextHelp.setText(description);
				}
			}
		});
		// The input is set before refreshUserGroupTable so the table's elements exist when their
		// check states are applied.
		userGroupsTable.setInput(availableUserGroups);
		refreshUserGroupTable();

		parent.pack();
		// Runs once all controls exist, because no listener has fired yet. The password rows
		// follow the LDAP box, and the first validation sets the dialog's starting error state.
		enablePasswordControls(!useLdapButton.getSelection());
		validateAllComponents();
	}

	private void enablePasswordControls(boolean enabled) {
		userPasswordLabel.setEnabled(enabled);
		userPasswordTextField.setEnabled(enabled);
		retypePasswordLabel.setEnabled(enabled);
		retypePasswordTextField.setEnabled(enabled);
	}

	private void refreshUserGroupTable() {
		ArrayList<UserGroup> checkedItems = new ArrayList<UserGroup>();
		for (UserGroup availableUserGroup : availableUserGroups) {
			// With the multi-edit wrapper, a group is checked when any selected user belongs to
			// it.
			if (userDataConfig.isMemberOfGroup(availableUserGroup)) {
				checkedItems.add(availableUserGroup);
			}
		}
		userGroupsTable.setCheckedElements(checkedItems.toArray());
		userGroupsTable.refresh();
	}

	/**
	 * UserDataConfig taking a complete list of UserDataConfigs and returning general
	 * modifications actions to all contained in the list.
	 */
	@IgnoredBySerializers("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private static class MultiEditUserDataConfig extends UserDataConfig {

		/**
		 * The caller's list, kept by reference. Every setter loops over it so that one change
		 * reaches each user.
		 */
		private List<UserDataConfig> userDataConfigs;

		private MultiEditUserDataConfig(List<UserDataConfig> userDataConfigs) {
			this.userDataConfigs = userDataConfigs;
		}

		@Override
		public String getUserId() {
			// Fixed text shown in the disabled id field. setUserId below ignores writes, so ids
			// never change in a multi-edit.
			return "Multiple selected";
		}

		@Override
		public void setUserId(String userId) {
			// not implemented
		}

		@Override
		public String getFullName() {
			// The getters return blanks so the fields start empty, but typing in a field sets that
			// value on every selected user.
			return "";
		}

		@Override
		public void setFullName(String fullname) {
			for (UserDataConfig userDataConfig : userDataConfigs) {
				userDataConfig.setFullName(fullname);
			}
		}

		@Override
		public void setMailAddress(String mailAddress) {
			for (UserDataConfig userDataConfig : userDataConfigs) {
				userDataConfig.setMailAddress(mailAddress);
			}
		}

		@Override
		public String getMailAddress() {
			return "";
		}

		@Override
		public PasswordMemento getPassword() {
			// Returns a new empty memento on each call. okPressed calls setPassword, which updates
			// every user, only when the stored hash is non-empty.
			return PasswordMemento.createEmptyPasswordMemento();
		}

		@Override
		public void setPassword(byte[] password) {
			for (UserDataConfig userDataConfig : userDataConfigs) {
				userDataConfig.setPassword(password);
			}
		}

		@Override
		public boolean getUseLdapAuthentication() {
			// Always false, so the LDAP box starts unticked and validateAllComponents still
			// compares the password fields even after the box is ticked.
			return false;
		}

		@Override
		public void setUseLdapAuthentication(boolean useLdapAuthentication) {
			for (UserDataConfig userDataConfig : userDataConfigs) {
				userDataConfig.setUseLdapAuthentication(useLdapAuthentication);
			}
		}

		@Override
		public void clearUserGroups() {
			for (UserDataConfig userDataConfig : userDataConfigs) {
				userDataConfig.clearUserGroups();
			}
		}

		@Override
		public List<UserGroup> getUserGroups() {
			// A LinkedHashSet drops groups shared by several users while keeping first-seen order.
			// For example, users in {A,B} and {B,C} give [A,B,C].
			HashSet<UserGroup> set = new LinkedHashSet<UserGroup>();

			for (UserDataConfig userDataConfig : userDataConfigs) {
				List<UserGroup> userGroups = userDataConfig.getUserGroups();
				set.addAll(userGroups);
			}
			return new ArrayList<UserGroup>(set);
		}

		@Override
		public void addToUserGroup(UserGroup userGroup) {
			for (UserDataConfig userDataConfig : userDataConfigs) {
				userDataConfig.addToUserGroup(userGroup);
			}
		}

		@Override
		public void removeFromUserGroup(UserGroup userGroup) {
			for (UserDataConfig userDataConfig : userDataConfigs) {
				userDataConfig.removeFromUserGroup(userGroup);
			}
		}

		@Override
		public boolean isMemberOfGroup(UserGroup userGroup) {
			// True when any user belongs to the group, not only when all of them do.
			for (UserDataConfig userDataConfig : userDataConfigs) {
				if (userDataConfig.isMemberOfGroup(userGroup)) {
					return true;
				}
			}
			return false;
		}

	}
}
