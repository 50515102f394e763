/*
 * Toolbar toggle for the session-recording setting of BrowserDiagnostics.CLIENT. Its checked state
 * starts from the current configuration and then follows "enableSessionRecording" change events
 * that it receives as a listener. Running it stores the client's configuration and passes that
 * same object back through updateConfig.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ClientComposite;
import com.dynatrace.diagnostics.browser.client.ClientConfiguration;
import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.dashlet.BrowserDiagnostics;
import com.dynatrace.diagnostics.client.Client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

public class EnableSessionRecordingAction extends AbstractDashletUiAction implements PropertyChangeListener {

	public EnableSessionRecordingAction() {
		super(MessageConstants.ACTION_SESSIONRECORDING, 16);
		setText(MessageConstants.ACTION_SESSIONRECORDING);
		// The class name serves as both the id and the command definition id used when registering
		// below.
		setId(this.getClass().getName());
		setActionDefinitionId(this.getClass().getName());
		setImageReference(ImageManager.getReference("startrecord.gif"));
		Client.getActionBarAdvisor().registerAction(this);
		setChecked(BrowserDiagnostics.CLIENT.getConfig().isSessionRecordingEnabled());
		// Keeps the check mark in sync when the setting is changed somewhere else.
		BrowserDiagnostics.CLIENT.addConfigPropertyChangeListener(this);
	}

	@Override
	protected void exec() {
		try {
			ClientConfiguration config = BrowserDiagnostics.CLIENT.getConfig();
			// If store throws IOException, updateConfig is skipped and the error goes to
			// ClientComposite.handleException.
			config.store();
			BrowserDiagnostics.CLIENT.updateConfig(config);
		}
		catch (IOException e) {
			ClientComposite.handleException(e, true);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("enableSessionRecording".equals(evt.getPropertyName())) {
			// The value is unboxed, so the event must carry a non-null Boolean.
			setChecked((Boolean) evt.getNewValue());
		}
	}
	
}
