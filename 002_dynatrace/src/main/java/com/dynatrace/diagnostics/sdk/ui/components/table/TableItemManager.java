package com.dynatrace.diagnostics.sdk.ui.components.table;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;

/**
 * Offers actions on the items of a table (add, remove, select all, ...) as context-menu
 * entries, as a bar of buttons beside the table and, optionally, by keys.
 */
public abstract class TableItemManager {

	/** The actions a subclass makes for the usual operations; null where it has none. */
	protected IAction defaultAddAction;
	protected IAction defaultEditAction;
	protected IAction defaultDeleteAction;
	protected IAction defaultCopyAction;
	protected IAction defaultPasteAction;

	/** Makes the actions; called before they are first needed. */
	public abstract void createActions();

	/** The actions for the table's context menu. */
	public abstract IAction[] getContextMenuActions();

	/** Makes the bar of buttons in the parent and returns it; null for a manager without buttons. */
	public Composite createButtonBar(Composite parent) {
		return null;
	}

	/** Enables or disables the buttons and actions. */
	public abstract void setEnabled(boolean enabled);

	/**
	 * The action bound to the pressed key; null if none is. INSERT adds, DEL deletes, Ctrl+C and
	 * Ctrl+V copy and paste, by the default actions.
	 */
	public IAction getActionForKeyCode(KeyEvent event) {
		if (event.keyCode == SWT.INSERT) {
			return defaultAddAction;
		}
		if (event.keyCode == SWT.DEL) {
			return defaultDeleteAction;
		}
		if ((event.stateMask & SWT.MOD1) != 0 && (event.keyCode == 'c' || event.keyCode == 'C')) {
			return defaultCopyAction;
		}
		if ((event.stateMask & SWT.MOD1) != 0 && (event.keyCode == 'v' || event.keyCode == 'V')) {
			return defaultPasteAction;
		}
		return null;
	}
}
