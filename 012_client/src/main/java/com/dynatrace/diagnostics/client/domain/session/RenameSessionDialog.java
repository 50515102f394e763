/*
 * Dialog for renaming a stored session that reuses the name and description fields of
 * SessionInfoDialog. The description field is filled in while the dialog area is built. The name
 * is checked against the disallowed names once when the contents are created and again on every
 * edit. Each check passes either a conflict message or null to setValidInput.
 */
package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collection;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that is used to specify a new session name and description
 *
 */
public class RenameSessionDialog extends SessionInfoDialog {

    protected String defaultSessionDescription = null;
    private Collection<String> disallowedNames = null;

    public RenameSessionDialog(Shell parent, String defaultSessionName,
        String defaultSessionDescription, Collection<String> disallowedNames) {
        super(parent, false, false, defaultSessionName);
        this.defaultSessionDescription = defaultSessionDescription;
        this.disallowedNames = disallowedNames;
    }

    @Override
    protected Control createContents(Composite parent) {
        // The superclass must build its controls first, because nameTextField is only usable after
        // this call returns.
        Control controls = super.createContents(parent);

        setTitleImage(ImageManager.instance().getImage("dlg/dumpheader.gif"));
        getShell().setText("Rename Session");
        setTitle("Specify a new name and description for the Session");

        nameTextField.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validateName(nameTextField.getText());
            }
        });

        // Checks the prefilled name right away, so a default name that is already taken shows an
        // error before the user types anything.
        validateName(nameTextField.getText());

        return controls;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // A null description is replaced by an empty string before it is put into the field.
        if (defaultSessionDescription == null) {
            defaultSessionDescription = "";
        }
        descTextField.setText(defaultSessionDescription);
        return composite;
    }

    /**
     * Validates if the passed name is already in use.
     */
    protected void validateName(String name) {
        String errorMessage = null;
        // An exact contains lookup on the given collection; "Demo" and "demo" count as different
        // names unless that collection compares them otherwise.
        if (disallowedNames.contains(name)) {
            errorMessage =
                TextUtils
                    .merge(
                        "A Session with the name ''{0}'' already exists. The name of a Session needs to be unique.",
                        new Object[]{name});
        }
        // A null message means the name is not in the disallowed set.
        setValidInput(errorMessage);
    }
}
