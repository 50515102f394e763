/*
 * Mirrors another AbstractAction that the subclass picks in initBaseAction. The constructor queues
 * that lookup with Display.asyncExec, so until the queued runnable runs, the action shows the text
 * "empty" and its constructor image, and exec does nothing. Once resolved, it copies the base
 * action's text, its image if the placeholder is still set, and its enabled state. A listener
 * keeps following enabled changes, and exec forwards to the base action's run.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

public abstract class AbstractProxyAction extends AbstractDashletUiAction {

	/**
	 * Null until the deferred init runs, and stays null for good if initBaseAction returns null.
	 */
	protected AbstractAction baseAction;
	
	protected abstract AbstractAction initBaseAction();
	
	public AbstractProxyAction() {
		this(ImageManager.getReference("empty.gif"));
	}
	
	public AbstractProxyAction(ImageReference imageReference) {
		super("empty", imageReference);
		
		// Deferred so that initBaseAction runs only after this constructor and the subclass
		// constructor have both returned.
		Display.getDefault().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				init();
			}
		});
	}
	
	private void init() {
		baseAction = initBaseAction();
		
		if (baseAction != null) {
			super.setText(baseAction.getText());
			// Replaces the image only if it is still the placeholder; an image passed in, such as
			// toolbar/export_32.png, is kept.
			if (super.getImageReference().getPath().contains("empty.gif")) {
				super.setImageReference(baseAction.getImageReference());
			}
			super.setEnabled(baseAction.isEnabled());
			
			baseAction.addPropertyChangeListener(new IPropertyChangeListener() {
				
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					// Only "enabled" is followed; later text or image changes on the base action
					// are not copied.
					if (event.getProperty().equals("enabled")) {
						setEnabled((Boolean) event.getNewValue());
					}
				}
			});
			
			//repaint CoolBar
			Client.getActionBarAdvisor().getCoolBarManager().update(true);
		}
	}
	
	@Override
	public void exec() {
		// Checked again at run time, so nothing happens before init has run or while the base
		// action is disabled.
		if (baseAction != null && baseAction.isEnabled()) {
			baseAction.run();
		}
	}
	
}
