package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.internal.quickmenu.QuickMenuManager;
import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.sdk.core.Deletable;
import com.dynatrace.diagnostics.sdk.core.DeletableOLD;
import com.dynatrace.diagnostics.sdk.events.DeleteEvent;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.security.PermissionChecker;
import com.dynatrace.diagnostics.sdk.security.SystemPermissionChecker;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * This action offers a user interface for deleting objects. It can be subclassed
 * and enhanced if a more specific behavior is needed.
 *
 */
public class DeleteAction extends GlobalWorkbenchAction {
	
	private static final Logger log = Logger
	.getLogger(DeleteAction.class.getName());

	private static DeleteAction instance = null;
	
	/**
	 * Created on the first call.
	 */
	public static DeleteAction instance() {
		if (instance == null)
			instance = new DeleteAction();
		return instance;
	}
	
	private boolean confirmEnabled = true;
	
	/**
	 * Non-null exactly while the accelerator handler is active; register() and unregister() rely
	 * on this so repeated calls do nothing.
	 */
	private IHandlerActivation handlerActivation;

	private DeleteAction() {
		super("&Delete");
		setId(getClass().getName());
		setActionDefinitionId(getClass().getName());
		setToolTipText("Delete");
		setImageReference(ImageManager.instance().getImageReference( "delete.gif"));
		setImageDescriptor(ImageManager.instance().getImageDescriptor( "delete.gif"));
		setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor( "delete_g.gif"));
		confirmEnabled = true;
		setEnabled(true);
		
		// manually register to AcceleratorAction
		register();
		setIsUsingGlobalHotKey();
	}
	
	/**
	 * Activates the handler of the accelerator action, unless it is already active.
	 */
	public void register() {
		if (handlerActivation == null) {
			IHandlerService handlerService = (IHandlerService) Client.getActiveWorkbench().getService(IHandlerService.class);
			handlerActivation = handlerService.activateHandler(getClass().getName(), new ActionHandler(new AcceleratorAction()));
		}
	}

	/**
	 * Deactivates the handler of the accelerator action, if it is active.
	 */
	public void unregister() {
		if (handlerActivation != null) {
			IHandlerService handlerService = (IHandlerService) Client.getActiveWorkbench().getService(IHandlerService.class);
			handlerService.deactivateHandler(handlerActivation);
			handlerActivation = null;
		}
	}
	
	/**
	 * @param text the string used as the text for the action, or
	 * <code>null</code> if there is no text
	 * @param tooltip the tooltip text
	 */
	protected DeleteAction(String text, String tooltip) {
		super(text);
		setToolTipText(tooltip);
		setImageDescriptor(ImageManager.instance().getImageDescriptor( "delete.gif"));
		setDisabledImageDescriptor(ImageManager.instance().getImageDescriptor( "delete_g.gif"));
		confirmEnabled = true;
	}
	
	/**
	 * @param text the string used as the text for the action, or
	 * <code>null</code> if there is no text
	 * @param tooltip the tooltip text
	 * @param enableConfirm must be <code>true</code> if a confirm dialog has to be shown
	 */
	protected DeleteAction(String text, String tooltip, boolean enableConfirm) {
		this(text, tooltip);
		confirmEnabled = enableConfirm;
	}

	/**
	 * A deletable from the quick menu takes precedence over the active workbench part.
	 */
	protected Deletable getCurrentDeletable() {
		Deletable deletable = null;

		QuickMenuManager quickMenuManager = Client.getWindowAdvisor().getQuickMenuManager();
		deletable = quickMenuManager.getDeletable();

		if (deletable == null) {
			deletable = getDefaultDeletable();
		}
		return deletable;
	}

	private class AcceleratorAction extends Action {
		
		@Override public void run() {

			// Refreshes the enabled state for the current deletable, because run() deletes only
			// while enabled.
			checkEnabledState(getCurrentDeletable());
			DeleteAction.this.run();
		}
		
	}

	@Override
	public final void run() {
		if (isEnabled()) {
			delete(getCurrentDeletable());
		}
	}
	
	/**
	 * Delete the object(s)
	 */
	public void delete(Deletable deletable) {
		delete(deletable, Client.getShell());
	}
	
	/**
	 * Delete the object(s) and use a specific shell
	 */
	public void delete(Deletable deletable, Shell parentShell) {
		// Performs no permission check itself; run() relies on the enabled state for that.
		if (deletable == null)
			return;
		
		// A fresh event from createDeleteEvent() is used, so subclasses can shape what gets
		// selected; null means nothing to delete.
		final Object objectToDelete = deletable.getObjectToDelete(createDeleteEvent());
		if (objectToDelete == null) {
			return;
		}

		String deletableMessage = deletable.getDeleteMessage(objectToDelete);
		boolean confirmed;
		// Only an explicit SWT.YES proceeds; any other dialog result cancels.
		if (confirmEnabled) {
			confirmed = SWT.YES == DialogCenter.openConfirmDialog("Delete", "Are you sure you want to delete "
					+ deletableMessage + "?");
		} else {
			confirmed = true;
		}
		
		if (confirmed) {
			Client.getShell().setCursor(ClientConstants.CURSOR_WAIT);
			try {
				deletable.delete(objectToDelete);
			} finally {
				Client.getShell().setCursor(null);
			}
		}
	}
	
	/**
	 * This method is intended to be overriden
	 * 
	 * @return a {@link DeleteEvent}
	 */
	protected DeleteEvent createDeleteEvent() {
		return new DeleteEvent();
	}

	public void checkEnabledState(Object element) {
		if (element == null) {			
			checkEnabledState();
			return;
		}
		
		// Elements of other types leave the enabled state unchanged.
		if (element instanceof Deletable) {
			checkEnabledState((Deletable) element);
			return;
		}
		
		
	}

	/**
	 * Unlike getCurrentDeletable(), this looks only at the active part, not at the quick menu.
	 */
	public void checkEnabledState() {
		Deletable defaultDeletable = getDefaultDeletable();
		
		if(defaultDeletable == null){
			setEnabled(false);
			return;
		}
		
		setEnabled(isDeletable(defaultDeletable));
	}

	/**
	 * @deprecated Does nothing.
	 */
	@Deprecated 
	public void checkEnabledState(DeletableOLD deletable) {
		
	}
	
	public void checkEnabledState(Deletable deletable) {
		setEnabled(isDeletable(deletable));
	}
	
	protected Deletable getDefaultDeletable() {

		final IWorkbenchPart activePart = getActiveWorkbenchPart();

		if (activePart == null) {
			return null;
		}

		if (activePart instanceof Deletable) {
			return (Deletable) activePart;
		}

		return null;
		
	}
	
	/**
	 * This method performs a delete permission check on a {@link Deletable} object.
	 * 
	 * @param deletable
	 * 					the {@link Deletable} instance
	 * @return a boolean indicating whether the delete action is permitted
	 */
	public boolean isDeletable(Deletable deletable){
		
		if (deletable == null) {
			return false;
		}
		
		/*
		 * Do not enable delete-action for empty objects
		 */
		final Object objectToDelete = deletable.getObjectToDelete(createDeleteEvent());
		// Empty objects keep the action disabled.
		if (objectToDelete == null) {
			return false;
		}

		final PermissionChecker permissionChecker = deletable.getPermissionChecker();
		if (permissionChecker == null) {
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, TextUtils.merge("Class {0} is supporting delete operations but does not provide a permission checker.", new Object[] { deletable.getClass().getSimpleName() }));
			}
			// Without a permission checker, deletion is allowed.
			return true;
		}
		
		/*
		 * check non-system permission
		 */
		
		final Permission[] deletePermissions = deletable.getDeletePermissions(objectToDelete);
		
		if(deletePermissions != null){
			for(Permission p : deletePermissions){
				// Each permission is checked on its own, so all must be held.
				if(!permissionChecker.hasPermission(new Permission[] { p })){
					return false;
				}
			}
			
		}
		
		/*
		 * check system permission
		 */
		final SystemPermissionChecker systemPermissionChecker = deletable.getSystemPermissionChecker();
		if (systemPermissionChecker == null) {			
			if (log.isLoggable(Level.FINE)) {
				log.log(Level.FINE, TextUtils.merge("Class {0} is supporting delete operations but does not provide a permission checker.", new Object[] { deletable.getClass().getSimpleName() }));
			}
			// The non-system checks have passed; a missing system checker then allows deletion.
			return true;
		}
		
		SessionReference[] sessionReferences = deletable.getSessionReferences();
		// The same delete permissions must hold in every non-null session.
		if (sessionReferences != null && deletePermissions != null) {
			
			for(Permission p : deletePermissions){
				for(SessionReference sessionReference : sessionReferences){
					if (sessionReference != null && !systemPermissionChecker.hasSystemPermission(sessionReference, new Permission[] { p })) {
						return false;
					}
				}
			}
			
		}
		
		return true;
	}
}
