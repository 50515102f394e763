package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.ui.actions.ButtonBarAction;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Offers actions on the items of a table (add, remove, select all, ...) as context-menu
 * entries, as a bar of buttons beside the table and, optionally, by keys. The table tells it
 * when its selection changes, so that it can enable its actions.
 */
public abstract class TableItemManager implements ISelectionChangedListener {

	/** The actions a subclass makes for the usual operations; null where it has none. */
	protected IAction defaultAddAction;
	protected IAction defaultEditAction;
	protected IAction defaultDeleteAction;
	protected IAction defaultCopyAction;
	protected IAction defaultPasteAction;

	/** Makes the actions; called before they are first needed. Managers that make them when built keep this. */
	public void createActions() {
	}

	/** The actions for the table's context menu. */
	public abstract IAction[] getContextMenuActions();

	/** The entries of the table's context menu: the context menu actions, a separator for each null. */
	public MenuManager getContextMenuEntries() {
		MenuManager entries = new MenuManager();
		IAction[] actions = getContextMenuActions();
		if (actions != null) {
			for (IAction action : actions) {
				if (action == null) {
					entries.add(new Separator());
				} else {
					entries.add(action);
				}
			}
		}
		return entries;
	}

	/** The context menu is about to show; managers bring the state of their actions up to date here. */
	public void notifyMenuAboutToShow() {
	}

	/**
	 * Makes the bar of buttons in the parent, a button in a row for each button bar action, which
	 * the action binds, and returns it; null for a manager without buttons.
	 */
	public Composite createButtonBar(Composite parent) {
		ButtonBarAction[] actions = getButtonBarActions();
		if (actions.length == 0) {
			return null;
		}
		Composite buttonBar = UiUtils.createComposite(parent, SWT.NONE, actions.length, 0, 0, 4, 4, GridData.HORIZONTAL_ALIGN_END);
		for (ButtonBarAction action : actions) {
			if (action != null) {
				Button button = new Button(buttonBar, SWT.PUSH);
				button.setText(action.getText());
				action.setButtonControl(button);
			}
		}
		return buttonBar;
	}

	/** Enables or disables the buttons and actions. */
	public abstract void setEnabled(boolean enabled);

	/** The actions shown as buttons beside the table; none by default. */
	public ButtonBarAction[] getButtonBarActions() {
		return new ButtonBarAction[0];
	}

	/** The action run when a row is double-clicked; null for none. */
	public IAction getDoubleClickAction() {
		return null;
	}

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

	/**
	 * The table's selection changed: the actions are brought up to date by {@link #setEnabled(boolean)},
	 * enabled only while the table is (a read-only page disables its table). Managers that store the
	 * selection do so before they call this.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (event.getSelectionProvider() instanceof Viewer) {
			Control table = ((Viewer) event.getSelectionProvider()).getControl();
			if (table != null && !table.isDisposed()) {
				setEnabled(table.getEnabled());
			}
		}
	}
}
