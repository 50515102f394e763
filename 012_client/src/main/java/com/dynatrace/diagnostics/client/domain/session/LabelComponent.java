package com.dynatrace.diagnostics.client.domain.session;

import com.dynatrace.diagnostics.client.core.actions.DeleteAction;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractActionWithButton;
import com.dynatrace.diagnostics.sdk.ui.components.ContextHelpAreaComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * This component is used to manage labels. Note that in order to get it to
 * work properly, {@link #getLabels()} needs to be used to get all selected labels.
 *
 */
public class LabelComponent {

    /**
     * Width hint in pixels for the label table; the height hint of 80 is set where the table's
     * GridData is built.
     */
    private static final int MAIN_COLUMN_WIDTH = 258;

    private TableViewer tableViewer = null;

    /*
     * Set of currently assigned labels. It is modified in place when labels are added or deleted.
     */
    private Set<String> labels = null;

    private AbstractAction deleteAction = null;
    private AbstractAction createAction = null;

    /**
     * Copies the given labels into a TreeSet, so the caller's set is never modified and labels
     * stay sorted without duplicates. A null argument gives an empty set.
     */
    public LabelComponent(Composite parent, Set<String> labels) {
        if (labels == null) {
            this.labels = new TreeSet<String>();
        } else {
            this.labels = new TreeSet<String>(labels);
        }
        // Must run after labels is set, because refresh() at the end of createContents reads it
        // through the content provider.
        createContents(parent);
    }

    /**
     * Works any time after construction, since the table is created in the constructor. Each call
     * adds another focus listener.
     */
    public void setContextHelpArea(ContextHelpAreaComponent contextHelpArea) {
        tableViewer.getTable().addFocusListener(
            contextHelpArea.getInstanceOfContextHelpListener("Assign or delete a Label to/from stored session."));
    }

    /**
     * Create the label table and its button bar.
     * @param parent
     */
    private Control createContents(Composite parent) {

        // Create composite that is used as grid layout to position table viewer in one column
        // and the new/delete buttons in another column
        Composite content = new Composite(parent, SWT.NONE);
        // Two columns: the table on the left and the vertical button bar on the right.
        GridLayout contentGridLayout = new GridLayout(2, false);
        contentGridLayout.marginWidth = 0;
        content.setLayout(contentGridLayout);
        GridData contentGridData = new GridData();
        content.setLayoutData(contentGridData);

        // Create table viewer that contains assigned labels plus new/delete buttons
        tableViewer =
            new TableViewer(content, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        GridData tableViewerGridData = new GridData(MAIN_COLUMN_WIDTH, 80);
        tableViewer.getTable().setLayoutData(tableViewerGridData);

        // The viewer input is ignored. Elements are always read from the labels field, so
        // setInput(labels) in refresh() only forces a reread.
        tableViewer.setContentProvider(new IStructuredContentProvider() {

            @Override
            public void dispose() {
            }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            /**
             * @return The currently assigned labels, ordered alphabetically.
             */
            @Override
            public Object[] getElements(Object inputElement) {
                // A TreeSet array is in ascending String order, which is case-sensitive: "Zeta"
                // sorts before "alpha".
                return labels.toArray();
            }
        });

        tableViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return (String) element;
            }
        });

        Table table = tableViewer.getTable();
        // Must come before refresh() below. refresh() calls selectionChanged(), which uses
        // deleteAction, and deleteAction is only created here.
        createButtonBar(content, table);
        table.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectionChanged();
            }
        });

        refresh();

        // Returns the parent, not the content composite created above.
        return parent;
    }

    /**
     * Create button bar with buttons for creating and deleting labels
     * @param composite The composite to add the button bar to
     * @param control the control the key listener will be added to
     */
    protected void createButtonBar(Composite composite,  Control control) {
        final String deleteBtnName = "Delete";
        final String createBtnName = "New...";
        final String[] btnBarNames = new String[]{createBtnName, deleteBtnName};

        // Buttons follow the order of btnBarNames: index 0 is New..., index 1 is Delete.
        final Button[] buttonBar =
            UiUtils.createVerticalButtonBar(composite, btnBarNames, SWT.NONE, true);

        ImageManager imageManager = ImageManager.instance().createLocalManager(composite);

        // Create button
        buttonBar[0].setImage(imageManager.getImage("add.gif"));

        createAction = new AbstractActionWithButton(createBtnName) {

            @Override
            public Button getButtonControl(Composite parent, int style) {
                return buttonBar[0];
            }

            @Override
            public void run() {
                // Passes the live labels set, so the validator also rejects labels added earlier
                // in this component.
                LabelCreationDialog addDialog = new LabelCreationDialog(composite.getShell(), labels);
                if (addDialog.open() == Dialog.OK) {
                    // The dialog only returns OK once the validator accepts the text, so the value
                    // is non-empty and not yet in the set.
                    labels.add(addDialog.getValue());
                    refresh();
                }
            }
        };
        createAction.setEnabled(true);

        // Delete button
        deleteAction = new AbstractActionWithButton(DeleteAction.instance()) {

            @Override
            public Button getButtonControl(Composite parent, int style) {
                return buttonBar[1];
            }

            @Override
            public void run() {
                // Checked again because run() can also be reached from the Delete key listener.
                if (isEnabled()) {
                    // Remove labels and refresh
                    labels.removeAll(getSelectedLabels());
                    refresh();
                }
            }
        };
        // Stays disabled until the table has a selection; see selectionChanged().
        deleteAction.setEnabled(false);
        deleteAction.setText(deleteBtnName);

        control.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent keyEvent) {
                // The Delete key acts like the Delete button, but only while a label is selected.
                if (keyEvent.keyCode == SWT.DEL) {
                    if (deleteAction.isEnabled()) {
                        deleteAction.run();
                    }
                }
            }
        });
    }

    /**
     * Update button controls to their current state.
     */
    private void selectionChanged() {
        deleteAction.setEnabled(isLabelSelected());
    }

    /**
     * Refresh the content in tableViewer with current labels
     */
    private void refresh() {
        tableViewer.setInput(labels);
        tableViewer.getTable().setEnabled(true);
        // Setting the input clears the selection, so this normally disables Delete again.
        selectionChanged();
    }

    /**
     * @return  Whether selection of Labels is not null or empty
     */
    private boolean isLabelSelected() {
        return tableViewer.getTable().getSelectionCount() > 0;
    }

    /**
     * @return Selected labels (as Strings)
     */
    private Collection<String> getSelectedLabels() {
        TableItem[] items = tableViewer.getTable().getSelection();
        // Returns an empty list rather than null, so removeAll() needs no null check.
        if (items == null || items.length == 0) {
            return new ArrayList<String>(0);
        }
        ArrayList<String> selectedLabels = new ArrayList<String>(items.length);
        for (TableItem item : items) {
            selectedLabels.add((String) item.getData());
        }
        return selectedLabels;
    }

    /**
     * Returns the internal set itself, not a copy. It reflects every add and delete made in this
     * component.
     */
    public Set<String> getLabels() {
        return labels;
    }

    /**
     * Dialog for entering a new label
     */
    private static class LabelCreationDialog extends InputDialog {

        /**
         * Create the new label dialog
         * @param parentShell Parent shell for this dialog to be opened in
         * @param disallowedLabels Already existing labels (which are disallowed) as strings
         */
        public LabelCreationDialog(Shell parentShell, Collection<String> disallowedLabels) {
            // The initial text is empty, so the validator reports an error and InputDialog keeps
            // OK disabled until text is entered.
            super(parentShell, "Add new Label", "Please enter text of new Label:", "",
                new LabelValidator(disallowedLabels));
        }

        /**
         * Label validator. Ensures that an entered name is not already in use by another
         * Label and is not empty.
         */
        static class LabelValidator implements IInputValidator {

            private Collection<String> disallowedLabels = null;

            /**
             * @param disallowedLabels Label names that are already in use
             */
            public LabelValidator(Collection<String> disallowedLabels) {
                this.disallowedLabels = disallowedLabels;
            }

            @Override
            public String isValid(String newLabel) {
                // Only empty text is rejected; whitespace-only text passes this check.
                if (newLabel == null || newLabel.length() == 0) {
                    return "Please enter a Label string.";
                }

                // Exact, case-sensitive match: "Foo" is accepted when "foo" exists. A null
                // collection disables the duplicate check.
                if ((disallowedLabels != null) && disallowedLabels.contains(newLabel)) {
                    return TextUtils.merge("Label ''{0}'' is already assigned.", new Object[]{newLabel});
                }

                return null;
            }
        }
    }
}
