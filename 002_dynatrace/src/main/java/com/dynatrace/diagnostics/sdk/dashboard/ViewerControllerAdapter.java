package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.logging.Logger;

import org.eclipse.swt.widgets.Shell;

/**
 * Controller for a viewer shown outside a dashboard. Subclasses say how to reach the UI thread.
 * The viewer counts as always active, so its state never changes and no listener is kept.
 * Messages for the user are logged; questions are not asked and answer {@link InteractionResult#Canceled}.
 */
public abstract class ViewerControllerAdapter implements ViewerControllerInterface {

	private static final Logger log = Logger.getLogger(ViewerControllerAdapter.class.getName());

	public boolean isActivated() {
		return true;
	}

	public void addStateListener(ViewerStateListener listener) {
	}

	public void removeStateListener(ViewerStateListener listener) {
	}

	public void showInformation(String message) {
		log.info(message);
	}

	public void showWarning(String message) {
		log.warning(message);
	}

	public void showWarning(String message, Shell shell) {
		log.warning(message);
	}

	public void showError(String message) {
		log.severe(message);
	}

	public void showManual(Class<?> helpId) {
	}

	public void showStatus(String status) {
		log.fine(status);
	}

	public InteractionResult showConfirm(String message, String messageId) {
		return InteractionResult.Canceled;
	}

	public InteractionResult showSuppressibleWarning(String message, String dialogId, boolean showCancel) {
		log.warning(message);
		return InteractionResult.Canceled;
	}
}
