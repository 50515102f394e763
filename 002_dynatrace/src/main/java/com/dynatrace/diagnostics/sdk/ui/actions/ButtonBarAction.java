package com.dynatrace.diagnostics.sdk.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Button;

/**
 * An action that is shown as a button in the button bar below a table or tree.
 */
public interface ButtonBarAction extends IAction {

	/** Gives the action the button that shows it. */
	void setButtonControl(Button button);

	/** The button that shows the action; null before the bar is made. */
	Button getButtonControl();

	/** Path of the button's image in the image folder; null for none. */
	String getImageName();

	/** Shows or hides the button; the enabled state stays as it is. */
	void setActive(boolean active);

	boolean isActive();
}
