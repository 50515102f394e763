/*
 * Shows a modal dialog that asks for a new system profile name, starting from the config's current
 * name and rejecting an empty name or any name in the invalid set. initContent builds a group
 * holding a label and a text field. The field's modify listener copies the text into newName and
 * revalidates on every edit. initContentFinished then runs the first validation and sets the hint
 * text. openContent returns the entered name only when the dialog closes with OK, and null
 * otherwise. RenameReferenceObjectDialog overrides the protected hooks to rename other objects.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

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

public class RenameSystemProfileDialog extends ConfigurationDialog {

	protected ApplicationConfig applicationConfig;
	/**
	 * Names that validation rejects; setInvalidNames only adds to this set.
	 */
	protected Set<String> invalidNames = new HashSet<String>();
	protected Text newNameText;
	/**
	 * Tracks the text field after every edit and is what openContent returns. It is set from
	 * getInitialName before the field is created.
	 */
	protected String newName;
	private Group group;
	/**
	 * Two-column grid holding the text field; protected so a subclass can add controls beside it.
	 */
	protected Composite composite;

	protected RenameSystemProfileDialog(Shell parentShell, ApplicationConfig applicationConfig) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL);

		this.applicationConfig = applicationConfig;
	}

	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * Adds the given names to the names that must not be used. A null or empty
	 * collection is ignored.
	 * 
	 * @param invalidNames
	 */
	public void setInvalidNames(Collection<String> invalidNames) {
		if (invalidNames == null || invalidNames.isEmpty()) {
			return;
		}

		this.invalidNames.addAll(invalidNames);
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	protected Point getDefaultShellSize() {
		return null;
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	protected Image getTitleImage() {
		return ImageManager.instance().getImage("dlg/appheader.gif");
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	protected String getTitleText() {
		return "Rename";
	}

	// ///////////////////////////////////////////////////////////////////////////
	protected void setMessageText() {
		setMessage("System Profile '" + applicationConfig.getName() + "'");
	}

	// ///////////////////////////////////////////////////////////////////////////
	protected String getInitialName() {
		return applicationConfig.getName();
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	protected void initContent(Composite parent) {
		setTitle("Specify a new name for");
		setMessageText();

		group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label newNameLabel = new Label(group, SWT.NONE);
		newNameLabel.setText("Enter new name:");

		composite = new Composite(group, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));

		// Width hint of 300 pixels, and height -1 (SWT.DEFAULT) so the height is computed;
		// indented 10 pixels from the group edge.
		GridData gridData = new GridData(300, -1);
		gridData.horizontalIndent = 10;

		composite.setLayoutData(gridData);

		// Read before the field is created, so the first validation sees the initial name even if
		// the user makes no edit.
		newName = getInitialName();

		newNameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		newNameText.setText(newName);
		newNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Selecting all lets the first keystroke replace the old name.
		newNameText.selectAll();
		newNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				newName = newNameText.getText();
				validateAllComponents();
			}
		});

		// Called last because validation reads newName and the field. RenameReferenceObjectDialog
		// overrides this hook as empty and calls the parent version itself once its own controls
		// exist.
		initContentFinished();
	}

	// ///////////////////////////////////////////////////////////////////////////
	protected void initContentFinished() {
		validateAllComponents();
		setHintBoxText("The new name has to be unique and must not already be in use.");
	}

	// ///////////////////////////////////////////////////////////////////////////
	public String getNewName() {
		return newName;
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	public void validateAllComponents() {
		// For example, with invalidNames holding Prod: typing Prod shows the already-used message,
		// an empty field asks for a value, and Test clears the message. The unchanged current name
		// passes unless it is in the set.
		if (newName == null || newName.isEmpty()) {
			setValidInput("Please enter a value for new name");
			return;
		} else if (invalidNames.contains(newName)) {
			setValidInput("Specified name is already used");
			return;
		}
		setValidInput(null);
	}

	// ///////////////////////////////////////////////////////////////////////////
	public static String openContent(Shell parentShell, ApplicationConfig applicationConfig, Set<String> invalidNames) {
		RenameSystemProfileDialog dialog = new RenameSystemProfileDialog(parentShell, applicationConfig);
		dialog.setInvalidNames(invalidNames);

		int okButtonReturnCode = dialog.open();
		// Any result other than OK, such as cancelling, yields null instead of a name.
		if (okButtonReturnCode != OK) {
			return null;
		}
		return dialog.newName;
	}
}
