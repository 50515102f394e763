package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class StopTracingAction extends AbstractDashletUiAction {

	/**
	 * Constructs this action.
	 */
	public StopTracingAction() {
		super(MessageConstants.ACTION_STOP_TRACING, ImageManager.getReference("stop.gif"));
	}

	/**
	 *
	 * {@inheritDoc}
	 */
	@Override
	public void exec() {
		//is the user sure?
		//note: 200 = SWT.YES | SWT.NO | SWT.ICON_WARNING
		MessageBox messageBox = new MessageBox(Display.getCurrent().getActiveShell(), 200);
		messageBox.setText(MessageConstants.DIALOG_TITLE_STOP_TRACING);
		messageBox.setMessage(MessageConstants.DIALOG_MSG_STOP_TRACING);
		
		//check for always possible "SWT.NO"
		if (messageBox.open() != 64){
			return;
		}
	
		//do the real work 64 = SWT.YES
		new Thread(new Runnable() {

			@Override
			public void run() {
				StartTracingAction.stop();
			}
		}).start();
		
	}

}
