package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Component displaying a deletion lock button.
 * 
 * If applied to a session it prevents this session from being deleted by
 * a cleanup.
 *
 */

public class DeletionLockComponent {

	private Button lockButton = null;
	/**
	 * The selection listener keeps this in sync with the checkbox, so isLocked still answers after
	 * the button is disposed.
	 */
	private boolean isLocked = true;

	/**
	 * Creates a new deletion lock button.
	 * 
	 * @param parent - SWT parent composite in which to create the deletion lock button
	 * @param isLocked - {@code true} if deletion lock is active, {@code false} otherwise
	 * @param contextHelp - tooltip for lock button
	 */
	
	public DeletionLockComponent(Composite parent, boolean isLocked, ContextHelpAreaComponent contextHelp) {
		// The field is set directly because setSelection from code does not fire a selection event
		// in SWT.
		this.isLocked = isLocked;

		this.lockButton = new Button(parent, SWT.CHECK);
		this.lockButton.setText("Lock Session");
		// contextHelp is optional. When it is null, no focus help is attached.
		if (contextHelp != null) {
			this.lockButton.addFocusListener(contextHelp
					.getInstanceOfContextHelpListener("A locked Session will not be deleted when a cleanup routine is started because of disk space shortage."));
		}
		this.lockButton.setSelection(isLocked);

		this.lockButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// This fires only on user clicks. Changes made from code go through setLocked
				// instead.
				DeletionLockComponent.this.isLocked = lockButton.getSelection();
			}

		});
	}

	public Button getLockButton() {
		return lockButton;
	}

	/**
	 * Returns the status of the deletion lock.
	 * 
	 * @return {@code true} if deletion lock is active, {@code false} otherwise
	 */
	
	public boolean isLocked() {
		return this.isLocked;
	}

	/**
	 * Sets the status of the deletion lock.
	 * 
	 * The selection of the deletion lock button is
	 * updated accordingly if the button is not disposed.
	 * 
	 * @param isLocked - {@code true} if deletion lock is active, {@code false} otherwise
	 */
	
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
		// The field is always updated, and only the widget update is skipped when the button is
		// null or disposed.
		if (this.lockButton != null && !this.lockButton.isDisposed()) {
			this.lockButton.setSelection(isLocked);
		}
	}

	/**
	 * Enables the deletion lock button component.
	 * 
	 * Allows or disallows to lock/unlock the previously specified session.
	 * 
	 * @param isEnabled - {@code true} to enable the component, {@code false} otherwise
	 */
	
	public void setEnabled(boolean isEnabled) {
		// Calls on a null or disposed button are ignored without error.
		if (this.lockButton != null && !this.lockButton.isDisposed()) {
			this.lockButton.setEnabled(isEnabled);
		}
	}
}
