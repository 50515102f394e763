/*
 * Dialog for editing a role's name and description. It copies the role's values into fields and
 * shows them in two text boxes. On every edit it writes the text back to those fields and
 * revalidates the name with a RoleConfigurationValidator. The validator's message, or null, goes
 * to setValidInput. Callers read the edited values through getRoleName and getRoleDescription.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.security.BaseRole;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This Dialog is capable of doing an Add or Edit operation on the currently
 * selected user role.
 * 
 */
public class RolesConfigurationEditDialog extends ConfigurationDialog {

	private static final int DIALOG_HEIGHT = 360;
	private static final int DIALOG_WIDTH = 430;
	/**
	 * Default heading. The four-argument constructor replaces it before initContent applies it
	 * with setTitle.
	 */
	private String title = "Edit an existing User Role";

	private String roleName = null;
	private String roleDescription = null;
	ArrayList<BaseRole> filteredAvailableRoles = null;

	private Text roleText = null;
	private Text roleDescriptionText = null;

	private RoleConfigurationValidator validator;

	public RolesConfigurationEditDialog(Shell parent, BaseRole role, Collection<BaseRole> availableRoles, String title) {
		this(parent, role, availableRoles);
		this.title = title;
	}

	public RolesConfigurationEditDialog(Shell parent, BaseRole role, Collection<BaseRole> availableRoles) {
		super(parent, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
		this.roleName = role.getName();
		this.roleDescription = role.getDescription();

		// The role being edited is removed from the copy so that keeping its own name is not
		// reported as a duplicate. Removal relies on BaseRole equality, and the caller's
		// collection is left unchanged.
		this.filteredAvailableRoles = new ArrayList<BaseRole>(availableRoles);
		this.filteredAvailableRoles.remove(role);

		this.validator = new RoleConfigurationValidator(this.filteredAvailableRoles);
	}

	protected Point getDefaultShellSize() {
		return new Point(DIALOG_WIDTH, DIALOG_HEIGHT);
	}

	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/usersheader.gif");
	}

	protected String getTitleText() {
		return "User Role Preferences";
	}

	protected void initContent(Composite parent) {

		// Lets the user shrink the shell to 20 pixels below the default 430 by 360, that is, to
		// 410 by 340.
		getShell().setMinimumSize(DIALOG_WIDTH - 20, DIALOG_HEIGHT - 20);

		Group groupRole = new Group(parent, SWT.SHADOW_ETCHED_IN);
		groupRole.setText("Role");

		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		groupRole.setLayout(layout);
		groupRole.setLayoutData(new GridData(GridData.FILL_BOTH));

		// initialize role editor
		Label roleNameLabel = new Label(groupRole, SWT.NONE);
		roleNameLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		roleNameLabel.setText("Name:");

		roleText = new Text(groupRole, SWT.BORDER | SWT.SINGLE);
		// The text is set before the modify listener is attached, so filling in the initial name
		// does not trigger validation.
		roleText.setText(roleName);
		roleText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				RolesConfigurationEditDialog.this.roleName = RolesConfigurationEditDialog.this.roleText.getText();
				validateAllComponents();
			}
		});

		GridData data = new GridData();
		data.widthHint = 300;
		roleText.setLayoutData(data);

		// init text box to change roleDescription
		Label roleDescLabel = new Label(groupRole, SWT.NONE);
		roleDescLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		roleDescLabel.setText("Description:");

		roleDescriptionText = new Text(groupRole, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		roleDescriptionText.setText(roleDescription);
		data = new GridData(283, 60);
		roleDescriptionText.setLayoutData(data);

		// The widget itself caps descriptions at 500 characters.
		roleDescriptionText.setTextLimit(500);

		roleDescriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				RolesConfigurationEditDialog.this.roleDescription = RolesConfigurationEditDialog.this.roleDescriptionText
						.getText();
				validateAllComponents();
			}
		});

		contextHelp.setText("Configure the User Role settings.");
		setTitle(title);
	}

	public void validateAllComponents() {
		// Only the live text of the name box is validated; the description never affects validity.
		String errorMessage = this.validator.isValid(this.roleText.getText());
		setValidInput(errorMessage);
	}

	/**
	 * Returns the name exactly as typed, untrimmed, even though validation checks the trimmed
	 * text.
	 */
	public String getRoleName() {
		return this.roleName;
	}

	public String getRoleDescription() {
		return this.roleDescription;
	}
}
