package com.dynatrace.diagnostics.sdk.ui.actions;

import org.eclipse.jface.action.IAction;

/**
 * An action that is shown as a button in the button bar below a table or tree.
 */
public interface ButtonBarAction extends IAction {
}
