package com.dynatrace.diagnostics.sdk.ui.actions;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

/**
 * Base of the actions shown as buttons below a table or tree.
 */
public abstract class AbstractButtonBarAction extends AbstractAction implements ButtonBarAction, ISelectionChangedListener {

	private Button button;
	private String imageName;
	private boolean active = true;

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
		this.imageName = image;
	}

	/** Binds the button: it shows the action's enabled state and image and runs the action when pressed. */
	@Override
	public void setButtonControl(Button button) {
		this.button = button;
		button.setEnabled(isEnabled());
		button.setVisible(active);
		if (imageName != null) {
			button.setImage(ImageManager.instance().getImage(imageName));
		}
		button.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				run();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}

	/** The button, once bound, follows the enabled state. */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (button != null && !button.isDisposed()) {
			button.setEnabled(enabled);
		}
	}

	@Override
	public Button getButtonControl() {
		return button;
	}

	@Override
	public String getImageName() {
		return imageName;
	}

	@Override
	public void setActive(boolean active) {
		this.active = active;
		if (button != null && !button.isDisposed()) {
			button.setVisible(active);
		}
	}

	@Override
	public boolean isActive() {
		return active;
	}

	/** The selection of the table or tree changed: the enabled state is checked again. */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		checkEnabledState();
	}
}
