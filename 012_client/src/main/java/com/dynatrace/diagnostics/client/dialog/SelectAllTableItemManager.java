package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableItemManager;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Adds "Select all" and "Select none" buttons and context menu actions to a table. Subclasses
 * supply selectAll and selectNone. The is...OptionEnabled hooks can be overridden to disable
 * either option.
 */
public abstract class SelectAllTableItemManager extends TableItemManager {

    // TO be implemented
    public abstract void selectAll();

    public abstract void selectNone();

    // Members
    protected IAction[] actions = null; // caches actions
    private Button addbutton = null;
    private Button removebutton = null;
    protected ISelectionChangedListener selectionChangedListener = null;

    /**
     * The actions are built once on first request and then reused. Their enabled state reflects
     * the hooks only at that moment.
     */
    public IAction[] getContextMenuActions() {
        if (actions == null) {
            // lazy loading of actions
            createActions();
        }
        return actions;
    }

    /**
     * Create the GUI section on the right side of the table. In our case we add
     * two buttons to the list - 'Select all' and 'Select none'. Override this method to
     * add your own implementation.
     * 
     * @param parent
     *            the parent composite
     * @return the composite that is created
     */
    public Composite createButtonBar(Composite parent) {
        // Each call creates new buttons. addbutton and removebutton refer only to the buttons from
        // the latest call, which are the only ones setEnabled updates.
        Composite buttonsComposite = UiUtils.createComposite(parent, SWT.NONE, 1, 0, 0, 4, 4, GridData.HORIZONTAL_ALIGN_FILL
                | GridData.VERTICAL_ALIGN_BEGINNING);
        addbutton = createAllButton(buttonsComposite);
        addbutton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
        removebutton = createNoneButton(buttonsComposite);
        removebutton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        return buttonsComposite;
    }

    /**
     * A simple callback button - 'Select all' button
     * 
     * @param parent
     *            the parent composite
     */
    private Button createAllButton(Composite parent) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText("Select all");
        button.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                // Default selection is handled the same as a normal click.
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {
                selectAll();
            }
        });
        button.setEnabled(isAllOptionEnabled());

        return button;
    }

    /**
     * A simple callback button - 'Select none' button
     * 
     * @param parent
     *            the parent composite
     */
    private Button createNoneButton(Composite parent) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText("Select none");
        button.addSelectionListener(new SelectionListener() {

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }

            public void widgetSelected(SelectionEvent e) {

                selectNone();
            }
        });
        button.setEnabled(isNoneOptionEnabled());

        return button;
    }

    /**
     * A button is enabled only when both the flag and its hook allow it. Buttons not yet created
     * or already disposed are skipped, and the context menu actions are left unchanged.
     */
    public void setEnabled(boolean isEnabled) {
        if (addbutton != null && !addbutton.isDisposed()) {
            addbutton.setEnabled(isEnabled && isAllOptionEnabled());
        }
        if (removebutton != null && !removebutton.isDisposed()) {
            removebutton.setEnabled(isEnabled && isNoneOptionEnabled());
        }
    }

    protected boolean isAllOptionEnabled() {
        return true;
    }

    protected boolean isNoneOptionEnabled() {
        return true;
    }

    // Called by getContextMenuActions()
    public void createActions() {
        // Index 0 holds "Select all" and index 1 holds "Select none". Calling this again replaces
        // the cached array.
        actions = new IAction[2]; // all - none

        actions[0] = new AllItemAction();
        actions[0].setEnabled(isAllOptionEnabled());

        actions[1] = new NoneItemAction();
        actions[1].setEnabled(isNoneOptionEnabled());

    }

    class AllItemAction extends AbstractAction {

        public AllItemAction() {
            super("Select all");
        }

        // Implementation of select elements e.g. in tableviewer
        public void run() {
            selectAll();
        }
    }

    class NoneItemAction extends AbstractAction {

        public NoneItemAction() {
            super("Select none");
        }

        // Implementation of deselect all elements e.g. in tableviewer
        public void run() {
            selectNone();
        }
    }

}
