package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Button;

/**
 * Abstract class used to provide images for actions.
 * Keeps the enabled state of an associated Button widget in sync with the action.
 * 
 */
abstract class CustomAction extends Action {

	/**
	 * Button control for this action
	 */
	Button button = null;

	/**
	 * Creates a new CustomAction
	 * @param title Text for the action
	 * @param imageConstant The image identifier to be set as the icon for the action
	 */
	public CustomAction(String title, String imageConstant)
	{
		super(title);
		
		this.setImageDescriptor(ImageManager.instance().getImageDescriptor(imageConstant));
		// The id is the runtime class name, so all instances of the same subclass share one id.
		setId(this.getClass().getName());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		// The button is null until it is assigned, and it may already be disposed. The action's
		// own state is updated in either case.
		super.setEnabled(enabled);

		if (button != null && !button.isDisposed())
		{
			button.setEnabled(enabled);
		}
	}

	/**
	 * Retrieves a reference of the button used by this action
	 * @return the button, or null if none is set
	 */
	public Button getButton() {
		return button;
	}
}
