package com.dynatrace.diagnostics.sdk.ui.actions;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Base of the actions shown as buttons below a table or tree.
 */
public abstract class AbstractButtonBarAction extends AbstractAction implements ButtonBarAction, ISelectionChangedListener {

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

	/** The selection of the table or tree changed: the enabled state is checked again. */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		checkEnabledState();
	}
}
