package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.request.EditStoredSessionRequest;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Collection;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for displaying and editing stored session's metadata.
 * 
 * Complete dialog consists of:
 * <ul>
 * <li> {@link RenameSessionDialog} supplying name and description,
 * <li> deletion lock (whether session can be deleted automatically),
 * <li> {@link LabelComponent} supply session's lables.
 * </ul> 
 */

public class EditStoredSessionDialog extends RenameSessionDialog {

	/**
	 * These defaults are captured at construction. The details area reads them when it is built,
	 * and getLabels falls back to them.
	 */
	private final boolean isDeletionLockedByDefault;
	private final Set<String> defaultLables;
	private LabelComponent labelComponent = null;
	/**
	 * This stays false until OK is pressed. After a cancel it remains false even if the session
	 * was locked by default.
	 */
	private boolean isDeletionLocked = false;
	/**
	 * This is created in createDetailsArea. createContents dereferences it after calling super, so
	 * the details area has to exist by then.
	 */
	protected Button isDeletionLockedCheckbox = null;
	private EditStoredSessionRequest.ModificationAbility modificationAbility = null;
	private String dialogInfoMessage = null;

	private EditStoredSessionDialog(Shell parent, String defaultSessionName, String defaultSessionDescription
			, boolean isDeletionLockedByDefault
			, Set<String> defaultLables
			, Collection<String> disallowedNames
			, EditStoredSessionRequest.ModificationAbility modificationAbility) {
		super(parent, defaultSessionName, defaultSessionDescription, disallowedNames);
		this.isDeletionLockedByDefault = isDeletionLockedByDefault;
		this.modificationAbility = modificationAbility;
		this.defaultLables = defaultLables;
	}

	/**
	 * Creates a new dialog for displaying and editing stored session's metadata.
	 * 
	 * Complete dialog consists of:
	 * <ul>
	 * <li> {@link RenameSessionDialog} supplying name and description,
	 * <li> deletion lock (whether session can be deleted automatically),
	 * <li> {@link LabelComponent} supply session's lables.
	 * </ul> 
	 * 
	 * @param parent - SWT shell to which to add the dialog
	 * @param metaData - meta data of session to edit
	 * @param disallowedNames - dialog will avoid selecting/suggesting one of these names
	 * @param modificationAbility - what session's attributes may be edited - name, description and/or deletion lock
	 */
	
	public EditStoredSessionDialog(Shell parent, StoredSessionMetaData metaData, Collection<String> disallowedNames,
			EditStoredSessionRequest.ModificationAbility modificationAbility) {
		// metaData must be non-null. Every initial value of the dialog comes from it.
		this(parent
				, metaData.getName()
				, metaData.getDescription()
				, metaData.isDeletionLocked()
				, metaData.getLabels()
				, disallowedNames
				, modificationAbility);

		// Non-purepath sessions whose file format is older than 3.1.0 lose the right to rename.
		// The caller's modificationAbility object is changed, so the caller sees this restriction
		// too. Purepath sessions are never affected by this rule.
		if (metaData.getType() != SessionMetaDataInterface.StoredSessionType.purepath
				&& metaData.getFileFormatVersion().isVersionLess(Version.version_3_1_0_release) ) {
			modificationAbility.setEditingNamePermitted(false);
			this.dialogInfoMessage = "Dump session created prior 3.1 cannot be renamed";
		}
	}

	/**
	 * Creates the dialog's area (controls for display and editing).
	 * 
	 * @param parent - SWT parent composite of dialog area
	 * @return the SWT composite of the created dialog area
	 * @see #createDetailsArea(Composite)
	 */
	@Override
	protected Control createContents(Composite parent) {
		Control controls = super.createContents(parent);
		getShell().setText("Edit Stored Session Properties");
		this.setTitle("Modify properties of the Stored Session");
		// This is null when no restriction applies, so no info message is shown.
		this.setMessage(this.dialogInfoMessage);

		this.nameTextField.setEnabled(this.modificationAbility.isEditingNamePermitted()); //dump sessions created prior 3.1 cannot be renamed
		this.descTextField.setEnabled(this.modificationAbility.isEditingDescriptionPermitted());
		this.isDeletionLockedCheckbox.setEnabled(this.modificationAbility.isEditingDeletionLockPermitted());
		return controls;
	}

	/**
	 * Creates deletion lock button and {@link LabelComponent labels components}.
	 * 
	 * Initial state of the deletion lock button and initial {@link LabelComponent label list}
	 * are taken from the values provided as constructor parameters.
	 * 
	 * @param parent - SWT parent composite for additional controls of this dialog
	 * @return SWT composite of the created dialog area
	 */
	
	@Override
	protected Control createDetailsArea(Composite parent) {
		Composite detailsArea = (Composite) super.createDetailsArea(parent);

		// An empty label takes one grid cell before the checkbox.
		new Label(detailsArea, SWT.NONE);
		this.isDeletionLockedCheckbox = new Button(detailsArea, SWT.CHECK);
		this.isDeletionLockedCheckbox.setText("Lock Session");
		this.isDeletionLockedCheckbox.setSelection(this.isDeletionLockedByDefault);
		// contextHelp is used without a null check here, so the parent dialog must have set it
		// before this point.
		this.isDeletionLockedCheckbox.addFocusListener(this.contextHelp
				.getInstanceOfContextHelpListener("Set Deletion Lock in order to protect stored session from automatic deletion procedure."));

		Label nameLabel = new Label(detailsArea, SWT.NONE);
		// The "Labels:" text is top-aligned so it lines up with the first row of the label
		// component.
		nameLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		nameLabel.setText("Labels:");

		this.labelComponent = new LabelComponent(detailsArea, this.defaultLables);
		this.labelComponent.setContextHelpArea(this.contextHelp);

		return detailsArea;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * For this component: Call {@link RenameSessionDialog#okPressed()}
	 * as well as remember deletion lock button state.
	 * 
	 * @see RenameSessionDialog#okPressed()
	 */
	
	@Override
	protected void okPressed() {
		// The checkbox is read before super.okPressed because closing the dialog disposes its
		// widgets, after which the selection could not be read.
		this.isDeletionLocked = this.isDeletionLockedCheckbox.getSelection();
		super.okPressed();
	}

	/**
	 * Returns the state of the deletion lock button.
	 * 
	 * Dialog button state reflects user's selection. If 
	 * {@code true} selected session should be protected
	 * from automatic deletion. If {@code false} session 
	 * could be deleted e.g. by cleanup procedure.
	 * 
	 * @return {@code true} if deletion lock button selected, {@code false} otherwise
	 */
	
	public boolean isDeletionLocked() {
		return this.isDeletionLocked;
	}

	/**
	 * Returns the set of labels defined by {@link LabelComponent}.
	 * 
	 * @return set of labels defined by {@link LabelComponent}
	 */
	
	public Set<String> getLabels() {
		// Before the details area is built this returns the default labels. After that it returns
		// the component's current set.
		if (this.labelComponent == null) {
			return this.defaultLables;
		}
		return this.labelComponent.getLabels();
	}

}
