/*
 * Shows a checkbox table of connected IDE records so the user can pick where to open source. Each
 * record's selected flag starts from the selection stored in the client config and is changed by
 * the table's checkbox editor or by the Select all box. On OK the flags are copied back into that
 * stored collection, which SourceLookupAction then reads. The records themselves carry the state
 * shared by the table, the Select all box and the OK handler.
 */
package com.dynatrace.diagnostics.client.domain.integration.ide;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.core.base.BaseModel;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableController;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class SourceLookupDialog extends ConfigurationDialog {

	/**
	 * The same list backs the table model, the controller's getModelData and the OK handler; its
	 * records are changed in place.
	 */
	private List<IDERecord> availableIDEs = null;
	private ControlableTableComponent<IDERecord> ideTable = null;
	private Group lookupGroup = null;
	private Button selectAll = null;

	@Deprecated
	public SourceLookupDialog(Shell parentShell, int style) {
		// Delegates with an empty list, so the table shows no rows.
		this(new ArrayList<IDERecord>(), parentShell, style);
	}

	public SourceLookupDialog(List<IDERecord> availableIDEs, Shell parentShell, int style) {
		super(parentShell, style);

		this.availableIDEs = availableIDEs;
	}

	protected Point getDefaultShellSize() {
		return new Point(650, 400);
	}

    protected Image getTitleImage() {
    	return ImageManager.instance().getImage("dlg/find.gif");
    }

    protected String getTitleText() {
    	return "Source Lookup";
    }

	protected void initContent(Composite parent) {

		lookupGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
		lookupGroup.setText("Open in IDE");
		GridLayout layout = new GridLayout();
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 4;
		layout.horizontalSpacing = 4;
		lookupGroup.setLayout(layout);
		lookupGroup.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

		// Restores the last choice: a record is checked when the stored selection contains an
		// equal record.
		Collection<IDERecord> selectedRecords = Client.getClientConfig().getSelectedIDERecords();

		for (IDERecord record : availableIDEs) {
			record.setSelected(selectedRecords.contains(record));
		}

		BaseModel<IDERecord> model = new BaseModel<IDERecord>(availableIDEs);

		SourceLookupTableConfig sourceLookupTableConfig = new SourceLookupTableConfig();

		ideTable = new ControlableTableComponent<IDERecord>(lookupGroup, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE);
		ideTable.createTable(sourceLookupTableConfig);

		ideTable.setVirtualTableController(new ControlableTableController<IDERecord>(sourceLookupTableConfig, ideTable.isSingleControlable()) {

			@Override
			public List<IDERecord> getModelData() {
				return availableIDEs;
			}

			@Override
			public void notifyFocusControlChanged(String hintText) {
				// Each focus change also recomputes the Select all box from the records' flags.
				SourceLookupDialog.this.setHintBoxText(hintText);
				updateSelectAllButton();
			}
		});

		ideTable.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				String hintText = "Open source in all selected IDEs.";
				// With no selected row, the listener returns and leaves the current hint as it is.
				IDERecord selectedRecord = ideTable.getSelectedFirstItem();
				if (selectedRecord == null) {
					return;
				}

				hintText = "Select to open source in " + selectedRecord.getIDE() + ".";

				SourceLookupDialog.this.setHintBoxText(hintText);

			}
		});

		ideTable.setInput(model);

	     selectAll = new Button(lookupGroup, SWT.CHECK);
	     selectAll.setText("Select all");
	     selectAll.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Copies the box state into every record, then refreshes so that the row
				// checkboxes redraw.
				for (IDERecord record : availableIDEs) {
					record.setSelected(selectAll.getSelection());
				}

				ideTable.refresh();
			}
		});
	     selectAll.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				setHintBoxText("Select or deselect all IDEs.");
			}

				@Override
			public void focusLost(FocusEvent e) {
				// nothing to do
			}
		});


	    setTitle("Specify the IDEs to open the source in");
        contextHelp.setText("Open source in all selected IDEs.");


		// Set after the table and box exist; the box is checked only when every record is
		// selected.
		updateSelectAllButton();
	}

	public void validateAllComponents() {
		// nothing to do
	}

	protected void createButtonsForButtonBar(Composite parent) {
	    createButton(parent, IDialogConstants.OK_ID, getOkButtonLabel(), false);
	    createButton(parent, IDialogConstants.CANCEL_ID, getCancelButtonLabel(), false);
	}

	/**
	 * Routes the two bar buttons to their handlers; other button ids are ignored.
	 */
	protected void buttonPressed(int buttonId) {
		if (IDialogConstants.OK_ID == buttonId) {
			okPressed();
	    } else if (IDialogConstants.CANCEL_ID == buttonId) {
	    	cancelPressed();
	    }
	}

	protected void okPressed() {
		// Replaces the stored selection with the checked records. The collection is cleared first
		// so that rows unchecked this time are dropped; SourceLookupAction reads this collection
		// after open returns 0.
		Collection<IDERecord> selectedRecords = Client.getClientConfig().getSelectedIDERecords();
		selectedRecords.clear();

		for (IDERecord record : availableIDEs) {
			if (record.isSelected()) {
				selectedRecords.add(record);
			}
		}

		super.okPressed();
	}

	/**
	 * ANDs all selected flags together; an empty list leaves the result true, so the box shows as
	 * checked.
	 */
	private void updateSelectAllButton()
	{
		boolean allSelected = true;
		for (IDERecord record : availableIDEs) {
			allSelected &= record.isSelected();
		}

		selectAll.setSelection(allSelected);
	}

}
