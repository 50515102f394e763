package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.client.dialog.SearchPurePathDialog;
import com.dynatrace.diagnostics.client.domain.integration.ClientIntegration;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.jface.window.Window;

/**
 * Action to search for a PurePath by asking for a HTTP response header
 * 
 *
 */
public class SearchPurePathAction extends AbstractAction implements PermissionChecker {

	public SearchPurePathAction() {
		super("Search PurePath...");

		setId(getClass().getName());
		setImage("find.gif");
	}

	/**
	 * Opens a dialog asking for the HTTP response header and searches for it.
	 */
	@Override
	public void run() {
		// Uses the active portlet's data source. With no active portlet this ends in the error
		// dialog below.
		searchPurePath(getSourceReference());
	}

	/**
	 * Returns PortletInterface.getConfig().getSourceReference() of the currently active Portlet.
	 */
	private AbstractSourceReference getSourceReference() {
		PortletInterface activePortlet = Client.getDashboardManager().getActivePortlet();
		// No active portlet gives null, which callers treat as an unknown data source.
		if (activePortlet != null) {
			return activePortlet.getConfig().getSourceReference();
		}

		return null;
	}

	/**
	 * Opens a dialog asking for the HTTP response header and searches for it.
	 */
	public static void searchPurePath(AbstractSourceReference sourceReference) {
		searchPurePath(sourceReference, null);
	}

	/**
	 * Opens a dialog asking for the HTTP response header and searches for it.
	 */
	public static void searchPurePath(CommunicationManagerInterface communicationManager) {
		searchPurePath(communicationManager, null);
	}

	/**
	 * Opens a dialog asking for the HTTP response header and searches for it.
	 * The provided header is passed on to the dialog.
	 */
	public static void searchPurePath(AbstractSourceReference sourceReference, String httpResponseHeader) {
		// Stays null when there is no source reference, which leads to the error dialog below.
		CommunicationManagerInterface communicationManager = null;
		if (sourceReference != null) {
			communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(sourceReference);
		}

		searchPurePath(communicationManager, httpResponseHeader);
	}

	/**
	 * Opens a dialog asking for the HTTP response header and searches for it.
	 * The provided header is passed on to the dialog.
	 */
	public static void searchPurePath(CommunicationManagerInterface communicationManager, String httpResponseHeader) {
		// Without a communication manager no search dialog is opened; the user only sees the
		// error.
		if (communicationManager == null) {
			DialogCenter.openError("Unable to search for PurePath because data source is unknown", Client.getShell());
			return;
		}

		// The alias identifies the data source in the dialog. A null header leaves the dialog
		// without a preset value.
		SearchPurePathDialog searchPurePathDialog = new SearchPurePathDialog(Client.getShell(), communicationManager.getAlias(),
				httpResponseHeader);
		if (searchPurePathDialog.open() == Window.OK) {
			String httpResponeHeader = searchPurePathDialog.getHttpResponeHeader();
			ClientIntegration.openPurePath(communicationManager, httpResponeHeader);
		}
	}

	/**
	 * Resolves the manager the same way run() does. It returns false when there is no active
	 * portlet or no manager for it, and otherwise defers to the manager.
	 */
	@Override
	public boolean hasPermission(Permission... permission) {
		CommunicationManagerInterface communicationManager = null;
		AbstractSourceReference sourceReference = getSourceReference();
		if (sourceReference != null) {
			communicationManager = CommunicationRegistry.getInstance().getCommunicationManager(sourceReference);
		}

		if (communicationManager == null) {
			return false;
		}

		return communicationManager.hasPermission(permission);
	}

}
