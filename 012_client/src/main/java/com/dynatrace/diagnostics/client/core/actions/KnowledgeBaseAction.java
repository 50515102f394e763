package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the knowledge base in a browser.
 * 
 */
public class KnowledgeBaseAction extends AbstractAction {

	private static KnowledgeBaseAction instance = null;

	/**
	 * Singleton access.
	 * 
	 * @return a shared instance of KnowledgeBaseAction.
	 */
	public static KnowledgeBaseAction instance() {
		// Created on first call and reused afterwards.
		if (instance == null) {
			instance = new KnowledgeBaseAction();
		}
		return instance;
	}

	/**
	 * Instantiates and initializes the Action.
	 */
	private KnowledgeBaseAction() {
		super("&Knowledge Base"); 
		
		this.setId(this.getClass().getName());
		this.setToolTipText("Knowledge Base");		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		// Opens in the workbench browser with id "diagnosticsBrowser". Failures only show a
		// warning and are not rethrown.
		try {
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser("diagnosticsBrowser").openURL(
					new URL("http://support.example"));
		} catch (PartInitException e) {
			// if something goes wrong print at least a warning to the user
			DialogCenter.openWarning("The Browser support is currently not available.\n" +
					 "Please visit the Eclipse/SWT FAQ website to get information how to fix this problem.");
		} catch (MalformedURLException e) {
			// Only reached if the fixed address cannot be parsed as a URL.
			DialogCenter.openWarning("Problem while opening a web browser");
		}
	}
}
