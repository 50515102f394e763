/*
 * Shows a modal, resizable dialog with text fields for a configuration's name and description. The
 * constructor copies both values into working fields, the fields' modify listeners keep those
 * copies current, and a name change re-runs validation. The configuration itself is written only
 * in okPressed.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for renaming a configuration and editing its description.
 * 
 */
public class RenameConfigurationDialog extends ConfigurationDialog {

	private Group renameConfigurationGroup = null;

	private String newName = null;
	private String newDescription = null;
	private Text nameText = null;
	private Text descriptionText = null;
	private ApplicationProfileValidator validator = null;
	private ApplicationProfileConfig applicationProfileConfig = null;
	private String title;

    /**
	 * Creates a new Rename Dialog for a configuration.
	 * 
	 * @param parentShell The parent shell widget.
	 * @param applicationProfileConfig The configuration to rename.
	 * @param title The title of the dialog.
	 * @param invalidNames Set of Strings with invalid Names
	 */
	public RenameConfigurationDialog(Shell parentShell, ApplicationProfileConfig applicationProfileConfig, String title, Collection<String> invalidNames) {
		super(parentShell, SWT.APPLICATION_MODAL | SWT.RESIZE);
		this.title = title;
		this.applicationProfileConfig = applicationProfileConfig;
		// Working copies: the configuration stays unchanged while the user types.
		this.newName = this.applicationProfileConfig.getName();
		this.newDescription = this.applicationProfileConfig.getDescription();

		// Without invalid names there is no validator, so validateAllComponents always passes null
		// and the name is never checked.
		if (invalidNames != null) {
			validator = new ApplicationProfileValidator(invalidNames);
		}
	}

	@Override
	protected Point getDefaultShellSize() {
		return new Point(500, 290);
	}

	@Override
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/appheader.gif");
	}

	@Override
	protected String getTitleText() {
		
		return title;
	}

	@Override
	protected void initContent(Composite parent) {
		setTitle(title);
		setMessage("Edit Name");
		// Lets the user shrink the shell only slightly, e.g. 500x290 gives a minimum of 480x270.
		getShell().setMinimumSize(getDefaultShellSize().x - 20, getDefaultShellSize().y - 20);

		GridData data = null;

		renameConfigurationGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		renameConfigurationGroup.setText("Configuration");
		renameConfigurationGroup.setLayout(UiUtils.createDefaultGridLayout(2));
		renameConfigurationGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label nameLabel = new Label(renameConfigurationGroup, SWT.NONE);
		nameLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		nameLabel.setText("Name:");

		nameText = new Text(renameConfigurationGroup, SWT.BORDER | SWT.SINGLE);
		// SWT rejects a null string in setText, so the configuration must have a non-null name
		// here, and a non-null description for the same call below. The listener is attached after
		// this call, so filling in the field does not trigger validation.
		nameText.setText(newName);
		nameText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Runs on every keystroke, so the validity state always reflects the current name.
				newName = nameText.getText();
				validateAllComponents();
			}
		});
		data = new GridData(GridData.FILL_HORIZONTAL);
		nameText.setLayoutData(data);
		// Selecting the whole name with focus set means typing replaces it instead of appending.
		nameText.selectAll();
		nameText.setFocus();

		Label descriptionLabel = new Label(renameConfigurationGroup, SWT.NONE);
		descriptionLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
		descriptionLabel.setText("Description:");

		descriptionText = new Text(renameConfigurationGroup, SWT.BORDER | SWT.SINGLE);
		descriptionText.setText(newDescription);
		descriptionText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// The description is only stored, never validated.
				newDescription = descriptionText.getText();
			}
		});

		data = new GridData(GridData.FILL_HORIZONTAL);

		descriptionText.setLayoutData(data);

		setHintBoxText(TextUtils.merge("The name of a Configuration has to be unique within the System Profile and must not contain one of the following characters: {0}", new Object[] { "\\ / ? : * \" < > |" }));
		// Needed because no modify event has fired yet, so the initial name would otherwise stay
		// unchecked until the first edit.
		validateAllComponents();
	}

	@Override
	public void validateAllComponents() {
		String errorMessage = null;

		if (validator != null) {
			// The validator returns an error message for a bad name, or null when the name is
			// acceptable.
			errorMessage = validator.isValid(newName);
		}
		setValidInput(errorMessage);
	}

	/**
	 * Takes the input and stores the new name and description on the configuration.
	 * 
	 */
	@Override
	protected void okPressed() {
		// Copies the edited values onto the configuration before the superclass closes the dialog.
		applicationProfileConfig.setName(newName);
		applicationProfileConfig.setDescription(newDescription);
		super.okPressed();
	}
	
}
