/*
 * Reuses the session details dialog to store an existing session and rejects names that are
 * already in use. After the superclass builds the widgets, createContents retitles the dialog and
 * runs validateName on every edit of the name field, and once on the initial name. validateName
 * passes either null or a duplicate-name message to setValidInput, which switches the OK button on
 * or off.
 */
package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.List;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class StoreApplicationSessionDialog extends SessionInfoDialog {
	private String sessionName = null;
	private List<String> disallowedNames = null;

	public StoreApplicationSessionDialog(Shell parent, boolean showSessionRecordingOptions, boolean showPurePathOptions,
			String sessionName, List<String> disallowedNames) {
		super(parent, showSessionRecordingOptions, showPurePathOptions, sessionName);
		this.sessionName = sessionName;
		this.disallowedNames = disallowedNames;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control controls = super.createContents(parent);
		this.setTitleImage(ImageManager.instance().getImage("dlg/dumpheader.gif"));
		this.setTitle("Store Session");
		this.getShell().setText("Store Session");
		this.setMessage("Specify details for storing session '" + sessionName + "'");

		// Registered after super.createContents, because the name field and the OK button exist
		// only once it returns.
		nameTextField.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateName(nameTextField.getText());
			}
		});
		validateName(nameTextField.getText());

		return controls;
	}

	protected void validateName(String name) {
		String errorMessage = null;
		// The comparison is exact and case-sensitive; for example, the name "Run1" passes against
		// a list that holds only "run1".
		for (String usedName : disallowedNames) {
			if (usedName.equals(name)) {
				errorMessage = TextUtils.merge(
						"A Session with the name ''{0}'' already exists. The name of a Session needs to be unique.",
						new Object[] { name });
				break;
			}
		}
		setValidInput(errorMessage);
	}
}
