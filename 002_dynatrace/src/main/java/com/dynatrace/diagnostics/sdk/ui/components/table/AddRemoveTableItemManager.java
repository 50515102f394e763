/*
 * Abstract table item manager that offers "add" and "remove" as two context-menu actions, two
 * icon-only push buttons and the Insert/Delete keys, all ending in the subclass's addItem or
 * removeItem. The actions array is built lazily by getContextMenuActions, with index 0 for add and
 * 1 for remove. createButtonBar calls it while creating the buttons, so the array exists before
 * any button does. setEnabled and getActionForKeyCode index the array directly, so they rely on it
 * having been created first.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.utils.MetaDataKeys;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public abstract class AddRemoveTableItemManager extends TableItemManager {

	/**
	 * Menu action that carries the Insert accelerator and the add icon and forwards run() to
	 * addItem.
	 */
	private class AddItemAction extends AbstractAction {
		public AddItemAction() {
			super(Messages.AddRemoveTableItemManager_ACTION_ADD);
			setAccelerator(Action.findKeyCode("INSERT")); //$NON-NLS-1$
			setImageDescriptor(ImageManager.instance().getImageDescriptor("add.gif")); //$NON-NLS-1$
		}

		@Override
		public void run() {
			addItem();
		}
	}

	private class RemoveItemAction extends AbstractAction {
		public RemoveItemAction() {
			super(Messages.AddRemoveTableItemManager_ACTION_REMOVE);
			setAccelerator(Action.findKeyCode("DELETE")); //$NON-NLS-1$
			setImageDescriptor(ImageManager.instance().getImageDescriptor("delete.gif")); //$NON-NLS-1$
		}

		@Override
		public void run() {
			removeItem();
		}
	}

	/**
	 * Stay null until createButtonBar runs; setEnabled checks them for null and disposal before
	 * touching them.
	 */
	private Button addButton, removeButton;

	protected AbstractAction[] actions;
	protected ISelectionChangedListener selectionChangedListener;

	/**
	 * Reached from three paths: the add action, the add button and the Insert key through
	 * getActionForKeyCode.
	 */
	protected abstract void addItem();

	protected abstract void removeItem();

	/**
	 * Builds the two actions on first call only and returns the same array afterwards.
	 */
	@Override
	public AbstractAction[] getContextMenuActions() {
		if (actions == null) {
			createActions();
		}
		return actions;
	}

	@Override
	public Composite createButtonBar(Composite parent) {
		Composite buttonBar = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 4, GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_END);
		// Passing false for hasText makes the button show only the icon, with the label kept as
		// its tooltip.
		addButton = createAddButton(buttonBar, false);
		addButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		removeButton = createRemoveButton(buttonBar, false);
		removeButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		return buttonBar;
	}

	private Button createButton(Composite parent, String imageId, String text, boolean hasText, SelectionListener selectionListener, IAction action) {
		Button button = new Button(parent, SWT.PUSH);
		ImageManager imageManager = ImageManager.instance();
		button.setImage(imageManager.getImage(imageId));
		if (hasText) {
			button.setText(text);
		}
		button.setToolTipText(text);
		// Takes the enabled state from the action; the add and remove factories then override it
		// with their own option check.
		button.setEnabled(action.isEnabled());
		button.addSelectionListener(selectionListener);
		return button;
	}

	private Button createAddButton(Composite parent, boolean hasText) {
		Button addButton = createButton(parent, "add.gif", Messages.AddRemoveTableItemManager_ACTION_ADD, hasText, new SelectionListener() { //$NON-NLS-1$
			// Default selection, such as pressing Enter on the focused button, is routed to the
			// same handler as a click.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent event) {
				addItem();
			}
		}, getContextMenuActions()[0]);
		// Tags the button with a name under the DTname key so that it can be found by that value.
		addButton.setData(MetaDataKeys.DTname.name(), MetaDataKeys.DTname.name() + "_add_button"); //$NON-NLS-1$
		addButton.setEnabled(isAddOptionEnabled());
		return addButton;
	}

	private Button createRemoveButton(Composite parent, boolean hasText) {
		Button removeButton = createButton(parent, "delete.gif", Messages.AddRemoveTableItemManager_ACTION_REMOVE, hasText, new SelectionListener() { //$NON-NLS-1$
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent event) {
				removeItem();
			}
		}, getContextMenuActions()[1]);
		removeButton.setData(MetaDataKeys.DTname.name(), MetaDataKeys.DTname.name() + "_remove_button"); //$NON-NLS-1$
		removeButton.setEnabled(isRemoveOptionEnabled());
		return removeButton;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		if (addButton != null && !addButton.isDisposed()) {
			addButton.setEnabled(isEnabled ? isAddOptionEnabled() : isEnabled);
			actions[0].setEnabled(isEnabled ? isAddOptionEnabled() : isEnabled);
		}
		if (removeButton != null && !removeButton.isDisposed()) {
			removeButton.setEnabled(isEnabled ? isRemoveOptionEnabled() : isEnabled);
			actions[1].setEnabled(isEnabled ? isRemoveOptionEnabled() : isEnabled);
		}
	}

	/**
	 * Hooks that subclasses can override to keep an option disabled; setEnabled, createActions and
	 * the button factories all consult them.
	 */
	protected boolean isAddOptionEnabled() {
		return true;
	}

	protected boolean isRemoveOptionEnabled() {
		return true;
	}

	@Override
	public void createActions() {
		actions = new AbstractAction[2];
		actions[0] = new AddItemAction();
		actions[0].setEnabled(isAddOptionEnabled());
		actions[1] = new RemoveItemAction();
		actions[1].setEnabled(isRemoveOptionEnabled());
	}

	@Override
	public AbstractAction getActionForKeyCode(KeyEvent event) {
		if(event.keyCode == SWT.INSERT) {
			return actions[0];
		}
		if(event.keyCode == SWT.DEL) {
			return actions[1];
		}
		return null;
	}
}
