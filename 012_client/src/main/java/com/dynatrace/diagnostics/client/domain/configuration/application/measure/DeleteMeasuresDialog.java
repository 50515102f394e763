/*
 * Shows a warning with a message and a checkbox table of the given measures, and collects the ones
 * the user checks. The constructor stores the measures. createDialogArea builds one table row per
 * measure and stores the MeasureReference as the row's data. A selection listener and two
 * context-menu actions keep selectedMeasures in step with the checkboxes. Callers read the result
 * through getSelectedMeasures, which starts empty, so nothing is selected unless the user ticks
 * rows or uses "Select all".
 */
package com.dynatrace.diagnostics.client.domain.configuration.application.measure;

import com.dynatrace.diagnostics.client.util.MetricImageResolver;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

public final class DeleteMeasuresDialog extends Dialog {

	// SWT Widgets 
	private Table table;
	/**
	 * Measures offered for deletion; the table rows are created in the order this collection
	 * iterates.
	 */
	private Collection<MeasureReference<?>> selectableMeasures;		
	/**
	 * Measures whose rows are checked. It is a HashSet, so adding the same reference twice keeps
	 * one entry.
	 */
	private Collection<MeasureReference<?>> selectedMeasures;		
	
	private String title;
	private String message;
	
	/**
	 * Checks every row, then rebuilds the selection from selectableMeasures rather than from the
	 * rows, so the set is filled even if the table is already disposed. Example: with three
	 * measures and one checked, the set ends with three entries.
	 */
	private Action selectAllAction = new Action("Select all") {
		public void run() {
			if (table != null && !table.isDisposed()) {
				for (TableItem item : table.getItems()) {
					item.setChecked(true);
				}
			}
			selectedMeasures.clear();
			for (MeasureReference<?> measure : selectableMeasures) {
				selectedMeasures.add(measure);
			}
		}
	};
	
	/**
	 * Unchecks every row and empties the selection, but only while the table exists and is not
	 * disposed; otherwise the set is left as it was.
	 */
	private Action deselectAllAction = new Action("Deselect all") {
		public void run() {
			if (table != null && !table.isDisposed()) {
				for (TableItem item : table.getItems()) {
					item.setChecked(false);
				}
				selectedMeasures.clear();
			}
		}
	};
	
	public DeleteMeasuresDialog(Shell parentShell, String title, String message, Collection<MeasureReference<?>> selectableMeasures) {
		super(parentShell);
		
		// At least one measure is required: a null or empty collection throws
		// IllegalArgumentException before any field is set.
		if (selectableMeasures == null || selectableMeasures.size() == 0) {
			throw new IllegalArgumentException();
		}
				
		this.title = title;
		this.message = message;
		this.selectableMeasures = selectableMeasures;
		this.selectedMeasures = new HashSet<MeasureReference<?>>();
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The last argument marks Cancel, not OK, as the default button of the button bar.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	private void createContextMenu(Control control) {
		MenuManager manager = new MenuManager();
		manager.add(selectAllAction);
		manager.add(deselectAllAction);
		control.setMenu(manager.createContextMenu(control));
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Shell shell = this.getShell();
		shell.setText(title);
		shell.setDefaultButton(getButton(IDialogConstants.OK_ID));
		
		Composite main = new Composite(parent, SWT.NONE);
		GridLayout mainLayout = new GridLayout(2, false);
		mainLayout.marginHeight = 10;
		mainLayout.marginWidth = 10;
		main.setLayout(mainLayout);
		
		Label imageLabel = new Label(main, SWT.NONE);
		imageLabel.setImage(imageLabel.getDisplay().getSystemImage(SWT.ICON_WARNING));
				
		// Add message
		Label label = new Label(main, SWT.WRAP);
		GridData labelGridData = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		// The fixed width hint makes the wrapping label break at 480 pixels instead of widening
		// the dialog.
		labelGridData.widthHint = 480;
		labelGridData.horizontalIndent = 5;
		label.setLayoutData(labelGridData);
		label.setText(message);
		label.setBackground(main.getBackground());
		
		// Add measure table
		table = new Table(main, SWT.CHECK | SWT.MULTI | SWT.BORDER | SWT.HIDE_SELECTION);
		GridData tableLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableLayoutData.verticalIndent = 10;
		// Spans both grid columns (icon and message), so the table sits below them at full width.
		tableLayoutData.horizontalSpan = 2;
		tableLayoutData.heightHint = 120;
		table.setLayoutData(tableLayoutData);
		
		createContextMenu(table);
		
		table.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
			public void widgetSelected(SelectionEvent event) {
				// Only checkbox toggles are handled. A plain row click has a detail other than
				// SWT.CHECK and is ignored, as is any event after the table is disposed.
				if (!((event.detail == SWT.CHECK) && (table != null) && !table.isDisposed())) {
					return;
				}
				
				Widget item = event.item;
				if (item instanceof TableItem) {
					TableItem tableItem = (TableItem)item;
					boolean isChecked = tableItem.getChecked();
					// Row data is the MeasureReference stored when the rows were built, so the set
					// holds the same objects the caller passed in.
					Object data = event.item.getData();
					if (data instanceof MeasureReference<?>) {
						if (isChecked) {
							selectedMeasures.add((MeasureReference<?>)data);
						} else {
							selectedMeasures.remove(data);
						}
					}
				}
			}
		});

		for (MeasureReference<?> measureReference : selectableMeasures) {
			TableItem item = new TableItem(table, SWT.NONE);
			Image image = MetricImageResolver.getImageForMetric(measureReference.getMeasure().getMetricReference());
			item.setImage(image);
			item.setText(measureReference.getDisplayName());
			// Every row starts unchecked, which matches the empty selectedMeasures.
			item.setChecked(false);
			item.setData(measureReference);
		}
		
		// Pack the content
		main.pack();
		return main;
	}
	
	
	/**
	 * Returns the dialog's own set, not a copy, holding whatever measures are checked when it is
	 * read.
	 */
	public Collection<MeasureReference<?>> getSelectedMeasures() {
		return selectedMeasures;
	}
}
