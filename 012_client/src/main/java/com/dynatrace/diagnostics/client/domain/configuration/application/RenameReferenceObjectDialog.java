/*
 * Shows a modal dialog that renames an agent group, measure, task or other reference object on the
 * server, and stays open after each rename. It builds on the parent system profile rename dialog's
 * name field and validation. initContent lets the parent build the text field, then adds a Rename
 * button, an optional data-loss warning and a hidden progress area. Each edit runs
 * validateAllComponents, which enables Rename only for a non-empty name that differs from the
 * current one and is not already used. Pressing Rename, or Enter in the field, sends a
 * ReferenceObjectRenameRequest carrying the config's session and revision. A call listener then
 * restores the controls and shows the outcome, and on success writes the new key id and revision
 * back into the shared object and config. The button bar holds only a Close button, so closing
 * never triggers a rename.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.components.EmbeddedProgressControl;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameResponse;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.Collection;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class RenameReferenceObjectDialog extends RenameSystemProfileDialog {

	private ServerCommunicationManager serverCommunicationManager;

	private ReferenceObjectInterface<?> referenceObject;
	private String referenceObjectType;

	private EmbeddedProgressControl progressControl;
	/**
	 * True while a rename request is pending. renamePressed uses it to ignore repeated presses,
	 * and the progress control's cancel and the call listener read it to decide what the progress
	 * label shows.
	 */
	private boolean isRenamingProcessing = false;

	private Label progressLabel;
	private Button renameButton;

	public RenameReferenceObjectDialog(Shell parentShell, ServerCommunicationManager serverCommunicationManager,
			ApplicationConfig applicationConfig, ReferenceObjectInterface<?> referenceObject) {
		super(parentShell, applicationConfig);
		// Blocks input to the application's other windows while the dialog is open.
		setShellStyle(getShellStyle() | SWT.APPLICATION_MODAL);

		// fieldnames on parent
		this.applicationConfig = applicationConfig;

		// fields on this
		this.serverCommunicationManager = serverCommunicationManager;
		this.referenceObject = referenceObject;
		// Resolved once, before initContent runs, because both setMessageText and the warning
		// label read it. It is null when the object has no type or the type has no readable name.
		this.referenceObjectType = convertReferenceObjectTypeToReadableString(referenceObject);
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	public void setInvalidNames(Collection<String> invalidNames) {
		if (invalidNames == null || invalidNames.isEmpty()) {
			return;
		}
		this.invalidNames.addAll(invalidNames);
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	protected Image getTitleImage() {
		// Every reference object type gets the same banner image, and if no reference is found the
		// title has no image.
		ImageReference imageReference = convertReferenceObjectTypeToImageReference(referenceObject);
		if (imageReference == null)
			return null;
		return ImageManager.instance().createImage(imageReference);
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	protected String getTitleText() {
		return "Rename";
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	protected void setMessageText() {
		// Falls back to the bare quoted key id when the type has no readable name. For example, a
		// measure keyed CPU shows Measure 'CPU', while an unmapped type shows just 'CPU'.
		if (referenceObjectType != null) {
			setMessage(referenceObjectType + " '" + referenceObject.getKeyId() + "'");
		} else {
			setMessage("'" + referenceObject.getKeyId() + "'");
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	protected String getInitialName() {
		return referenceObject.getKeyId();
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	protected void initContent(Composite parent) {
		setTitle("Specify a new name for");

		setMessageText();

		// Builds the group, label, text field and two-column composite that the controls below are
		// added to. The parent ends by calling initContentFinished, which is empty here because
		// validateAllComponents calls renameButton.setEnabled and renameButton does not exist yet
		// at that point.
		super.initContent(parent);

		newNameText.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Enter triggers a rename only once the button exists and validation has enabled
				// it, so an empty, unchanged or already used name cannot be submitted this way.
				if (renameButton == null || renameButton.isDisposed()) {
					return;
				} else if (!renameButton.isEnabled()) {
					return;
				}

				renamePressed();
			}
		});

		// As the second child of the two-column composite, it sits on the same row as the text
		// field.
		this.renameButton = new Button(composite, SWT.PUSH);
		renameButton.setText("Rename");
		renameButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				renamePressed();
			}
		});

		String warningMessage = getWarningMessage(referenceObject, referenceObjectType);
		if (warningMessage != null) {
			Label warningLabel = new Label(composite, SWT.WRAP);
			warningLabel.setFont(ClientConstants.FONT_SYSTEM_BOLD);
			warningLabel.setText(warningMessage);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			// Spans both grid columns so the wrapped warning takes a full row.
			gridData.horizontalSpan = 2;
			warningLabel.setLayoutData(gridData);
		}

		// ////////////////////////////////////////////////////////
		// progress area
		UiUtils.createCompositeSpace(composite, 6, 2);

		progressLabel = new Label(composite, SWT.WRAP);
		progressLabel.setText("Please wait...");
		progressLabel.setVisible(false);

		UiUtils.createCompositeSpace(composite);

		// Cancelling changes the label text only while a rename is pending; otherwise a result
		// message already shown stays as it is.
		progressControl = new EmbeddedProgressControl() {
			@Override
			public void cancel() {
				super.cancel();
				if (!isRenamingProcessing) {
					return;
				}

				progressLabel.setText("Canceling, Please wait...");
				progressLabel.getParent().layout(true);
			}
		};
		progressControl.createContent(composite);
		progressControl.setVisible(false);

		UiUtils.createCompositeSpace(composite);
		//
		// ////////////////////////////////////////////////////////

		super.initContentFinished();
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	protected void initContentFinished() {
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	protected boolean isOkButtonInitialEnabled() {
		return false; // do not enable and do not rename
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	public void validateAllComponents() {
		if (newName == null || newName.isEmpty()) {
			setValidInput("Please enter a value for new name");
			renameButton.setEnabled(false);
			return;
		} else if (newName.equals(referenceObject.getKeyId())) {
			renameButton.setEnabled(false);
			return;
		} else if (invalidNames.contains(newName)) {
			setValidInput("Specified name is already used");
			renameButton.setEnabled(false);
			return;
		}

		renameButton.setEnabled(true);
		setValidInput(null);
	}

	// ///////////////////////////////////////////////////////////////////////////
	/**
	 * Intentionally empty, so the state of the close button is not changed.
	 * 
	 * @param enabled
	 *            is not used
	 */
	@Override
	public void enableOkButton(boolean enabled) {}

	// ///////////////////////////////////////////////////////////////////////////
	private void renamePressed() {
		// Ignores the press while a request is pending; the button and field are also disabled
		// below for the same reason.
		if (isRenamingProcessing) {
			// do nothing
			return;
		}

		progressLabel.setText("Renaming, Please wait...");
		progressLabel.setVisible(true);
		progressControl.setVisible(true);
		progressControl.prepareNewProgress();
		// Re-layout gives the label and progress control, which were just made visible, their
		// space.
		progressLabel.getParent().layout(true); // relayout required

		isRenamingProcessing = true;
		renameButton.setEnabled(false);
		newNameText.setEnabled(false);

		CallListener<ReferenceObjectRenameResponse> callListener = new UiSynchedCallListener<ReferenceObjectRenameResponse>() {

			@Override
			protected void handleCallDoneInUI() {
				progressControl.setVisible(false);
				// The flag is cleared just below. If this method runs again after
				// handleReturnValueInUI has already called it, the flag is false and the result
				// text stays visible.
				if (isRenamingProcessing) {
					progressLabel.setVisible(false);
				}

				isRenamingProcessing = false;
				newNameText.setEnabled(true);
				renameButton.setEnabled(true);
			}

			@Override
			protected void handleReturnValueInUI(ReferenceObjectRenameResponse returnValue) {
				// call this before setting values!
				handleCallDoneInUI();

				String responseState = resolveResponseState(returnValue);
				progressLabel.setText(responseState);
				progressLabel.setVisible(true);
				progressLabel.getParent().layout(true); // relayout required

				String responseNewName = resolveResponseNewName(returnValue);
				// Shows the new key id from the server, or the current key id when the response
				// has none. Setting the text fires the parent's modify listener, which updates
				// newName and revalidates.
				newNameText.setText(responseNewName);

				if (wasRenamingSuccessfull(returnValue)) {
					// After this, the key id equals newName, so the validation below keeps Rename
					// disabled until the name is edited again.
					applyNewKeyId(returnValue);
				} else {
					// On failure, focus and full selection let the user type a replacement at
					// once.
					newNameText.forceFocus();
					newNameText.selectAll();
				}

				// Needed last because handleCallDoneInUI re-enabled Rename unconditionally, and
				// applyNewKeyId may have changed the key id that validation compares against.
				RenameReferenceObjectDialog.this.validateAllComponents();
			}
		};

		// The revision comes from applicationConfig, which applyNewKeyId updates after each
		// success, so a second rename in the same dialog sends the latest revision.
		ReferenceObjectRenameRequest request = new ReferenceObjectRenameRequest();
		request.setSessionReference(applicationConfig.getSessionReference());
		request.setOriginalRevision(applicationConfig.getOriginalRevision());
		request.setReferenceObjectType(referenceObject.getReferenceObjectType());
		request.setRuntimeId(referenceObject.getRuntimeId());
		request.setOldKeyId(referenceObject.getKeyId());
		request.setNewKeyId(this.newName);

		serverCommunicationManager.renameReferenceObject(callListener, request, progressControl);
	}

	// ///////////////////////////////////////////////////////////////////////////
	private String resolveResponseState(ReferenceObjectRenameResponse response) {
		// Success is checked first, so state 1 with a missing new key id or revision falls through
		// to the generic text. A null response or an unlisted state, such as 2, also yields the
		// see-log message.
		if (wasRenamingSuccessfull(response)) {
			return "Renaming was successful";
		}

		if (response != null) {
			int state = response.getState();
			switch (state) {
				case 3: // reference object does not exist
					return "Renaming was not possible";

				case 4: // new key id already exists
					return "Renaming failed, name is already in use";
			}
		}

		return "Renaming failed, see log for details";
	}

	// ///////////////////////////////////////////////////////////////////////////
	private String resolveResponseNewName(ReferenceObjectRenameResponse response) {
		// Falls back to the current key id so the text field is never given null.
		if (response != null && response.getNewKeyId() != null)
			return response.getNewKeyId();
		return referenceObject.getKeyId();
	}

	// ///////////////////////////////////////////////////////////////////////////
	private boolean wasRenamingSuccessfull(ReferenceObjectRenameResponse response) {
		// state 1 means successful
		return response != null && response.getState() == 1 && response.getNewKeyId() != null
				&& response.getNewRevision() != null;
	}

	// ///////////////////////////////////////////////////////////////////////////
	private void applyNewKeyId(ReferenceObjectRenameResponse response) {
		// Updates the caller's reference object and config in place; this is how openContent's
		// caller sees the result.
		referenceObject.setKeyId(response.getNewKeyId());
		applicationConfig.setOriginalRevision(response.getNewRevision());
	}

	// ///////////////////////////////////////////////////////////////////////////
	/** {@inheritDoc} */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Renaming happens through the Rename button beside the field, so the bar needs only OK,
		// labeled Close.
		okButton = createButton(parent, OK, "Close", false); // only a close button
	}

	// ///////////////////////////////////////////////////////////////////////////
	public static void openContent(Shell parentShell, ServerCommunicationManager communicationManager, ApplicationConfig applicationConfig,
			ReferenceObjectInterface<?> referenceObject, Set<String> invalidNames) {
		// Opens nothing when there is no connected server, no object or no key id, because the
		// request and the initial name both depend on them.
		if (communicationManager == null || !communicationManager.isConnected()) {
			return;
		}

		if (referenceObject == null) {
			return;
		} else if (referenceObject.getKeyId() == null) {
			return;
		}

		RenameReferenceObjectDialog dialog = new RenameReferenceObjectDialog(parentShell, communicationManager, applicationConfig, referenceObject);
		// A null or empty set is ignored.
		dialog.setInvalidNames(invalidNames);
		// Nothing is returned; any rename has already been applied to referenceObject and
		// applicationConfig by applyNewKeyId.
		dialog.open();
	}

	// ///////////////////////////////////////////////////////////////////////////
	private static String convertReferenceObjectTypeToReadableString(ReferenceObjectInterface<?> referenceObject) {
		// Returns null for a null object, a null type, or a type not listed below.
		if (referenceObject == null)
			return null;

		ReferenceObjectInterface.ReferenceObjectType referenceObjectType = referenceObject.getReferenceObjectType();
		if (referenceObjectType == null)
			return null;

		switch (referenceObjectType) {
			case agentGroup:
				return "Agent Group";

			case measure:
				return "Measure";

			case incidentRule:
				return "IncidentRule";

			case schedule:
				return "Schedule";

			case transaction:
				return "Business Transaction";

			case task:
				return "Task";

			case agentMapping:
				return "Agent Mapping";
		}

		return null;
	}

	// ///////////////////////////////////////////////////////////////////////////
	private static ImageReference convertReferenceObjectTypeToImageReference(ReferenceObjectInterface<?> referenceObject) {
		return ImageManager.instance().getImageReference("dlg/banner.gif");
	}

	// ///////////////////////////////////////////////////////////////////////////
	private static String getWarningMessage(ReferenceObjectInterface<?> referenceObject, String referenceObjectType) {
		// Schedules, tasks and a null object get no warning; every other type gets the data-loss
		// warning with the readable type name merged into {0}.
		if (referenceObject == null) {
			return null;
		} else if (referenceObject.getReferenceObjectType() == ReferenceObjectInterface.ReferenceObjectType.schedule) {
			return null;
		} else if (referenceObject.getReferenceObjectType() == ReferenceObjectInterface.ReferenceObjectType.task) {
			return null;
		}
		return TextUtils.merge("WARNING:  If Repository is not connected all previously collected data for this {0} will be lost.",
				new Object[] { referenceObjectType });
	}
}
