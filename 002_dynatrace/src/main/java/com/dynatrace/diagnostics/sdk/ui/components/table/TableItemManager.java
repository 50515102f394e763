package com.dynatrace.diagnostics.sdk.ui.components.table;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Offers actions on the items of a table (add, remove, select all, ...) as context-menu
 * entries, as a bar of buttons beside the table and, optionally, by keys.
 */
public abstract class TableItemManager {

	/** Makes the actions; called before they are first needed. */
	public abstract void createActions();

	/** The actions for the table's context menu. */
	public abstract IAction[] getContextMenuActions();

	/** Makes the bar of buttons in the parent and returns it. */
	public abstract Composite createButtonBar(Composite parent);

	/** Enables or disables the buttons and actions. */
	public abstract void setEnabled(boolean enabled);

	/** The action bound to the pressed key; null if none is. */
	public IAction getActionForKeyCode(KeyEvent event) {
		return null;
	}
}
