package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public abstract class GlobalWorkbenchAction extends AbstractAction {
	
	private static final String EXTENSION_ACC = ".acc";

	protected GlobalWorkbenchAction(String name) {
		super(name);
	}
	
	/**
	 * Returns the active {@link IWorkbenchPart} (view or editor) or <code>NULL</code>.
	 * 
	 * @return maybe <code>null</code>
	 */
	protected IWorkbenchPart getActiveWorkbenchPart() {
		
		/*
		 * Check if the QuickMenu for the client has the focus. In that
		 * case, return its workbench part. Otherwise, ask the application for the active
		 * workbench part.
		 */
		final Control focusControl = Client.getDisplay().getFocusControl();
		// While the quick menu holds focus, its workbench part is used instead of the page's
		// active part.
		final boolean isFocusOnQuickMenu = Client.getWindowAdvisor().getQuickMenuManager().isChildOfControl(focusControl);
		
		if (isFocusOnQuickMenu) {
			// May be null if the quick menu has no part.
			return Client.getQuickMenuManager().getWorkbenchPart();
		}
		
		final IWorkbenchWindow activeWorkbenchWindow = Client.getActiveWorkbenchWindow();
		
		// Happens when no workbench window is active, for example while the workbench is closing.
		if (activeWorkbenchWindow == null) {
			// no active workbench window
			return null;
		}
		
		final IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		
		if (activePage == null) {
			return null;
		}
		
		final IWorkbenchPart activePart = activePage.getActivePart();
		
		if (activePart == null) {
			return null;
		}
		
		return activePart;
	}
	
	/**
	 * Registers a helper action that shares the definition id, so the key binding triggers it.
	 */
	protected static void registerAcceleratorAction(Action action, String actionDefinitionId, int keycode){
		
		// The ".acc" suffix keeps its id distinct from the main action. Example: CopyAction's
		// helper gets "...CopyAction$AcceleratorAction.acc".
		action.setId(action.getClass().getName() + EXTENSION_ACC);
		action.setActionDefinitionId(actionDefinitionId);
		action.setEnabled(true);
		action.setAccelerator(keycode);

		Client.getActionBarAdvisor().registerAction(action);
	}
	
}
