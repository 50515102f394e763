/*
 * Makes run() final and passes the subclass's exec() to Client.exec inside a Runnable, for UI
 * actions that are not tied to a dashlet. Its constructors match the dashlet variant's, plus one
 * taking another AbstractAction, and all of them forward to the SDK base action.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.Client;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public abstract class AbstractUiAction extends AbstractAction {

	public AbstractUiAction() {
	}

	public AbstractUiAction(AbstractAction action) {
		super(action);
	}

	public AbstractUiAction(String text) {
		super(text);
	}

	public AbstractUiAction(String text, int style) {
		super(text, style);
	}

	public AbstractUiAction(String text, ImageReference imageRef) {
		super(text, imageRef);
	}

	public AbstractUiAction(String text, ImageReference imageRef, int style) {
		super(text, imageRef, style);
	}

	@Override
	public final void run() {
		Client.exec(new Runnable() {
			public void run() {
				exec();
			}
		});
	}
	
	protected abstract void exec();

}
