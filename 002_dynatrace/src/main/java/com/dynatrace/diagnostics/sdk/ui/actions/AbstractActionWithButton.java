package com.dynatrace.diagnostics.sdk.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * An action shown as a button that the subclass supplies: pressing the button runs the action
 * while it is enabled, and the button follows the action's enabled state and text.
 */
public abstract class AbstractActionWithButton extends AbstractAction {

	private Button button;

	protected AbstractActionWithButton(String text) {
		super(text);
	}

	/**
	 * Takes text, tool tip and images of the given action.
	 */
	protected AbstractActionWithButton(IAction action) {
		super(action.getText());
		setToolTipText(action.getToolTipText());
		setImageDescriptor(action.getImageDescriptor());
		setDisabledImageDescriptor(action.getDisabledImageDescriptor());
	}

	/**
	 * @return the button that shows the action
	 */
	protected abstract Button getButtonControl(Composite parent, int style);

	private Button getButton() {
		if (button == null) {
			button = getButtonControl(null, SWT.PUSH);
			if (button != null) {
				button.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						if (isEnabled()) {
							run();
						}
					}
				});
			}
		}
		return button;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		Button b = getButton();
		if (b != null && !b.isDisposed()) {
			b.setEnabled(enabled);
		}
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		Button b = getButton();
		if (b != null && !b.isDisposed() && text != null) {
			b.setText(text);
		}
	}
}
