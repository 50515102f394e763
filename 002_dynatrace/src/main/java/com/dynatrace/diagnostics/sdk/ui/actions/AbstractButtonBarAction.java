package com.dynatrace.diagnostics.sdk.ui.actions;

/**
 * Base of the actions shown as buttons below a table or tree.
 */
public abstract class AbstractButtonBarAction extends AbstractAction implements ButtonBarAction {

	protected AbstractButtonBarAction() {
		super();
	}

	protected AbstractButtonBarAction(String text) {
		super(text);
	}

	/**
	 * @param image path of the button's image in the image folder; null for none
	 */
	protected AbstractButtonBarAction(String text, String image) {
		super(text);
		setImage(image);
	}
}
