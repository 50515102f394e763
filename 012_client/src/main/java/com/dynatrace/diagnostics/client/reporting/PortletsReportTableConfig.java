/*
 * Table configuration over PortletConfig rows: columns are declared in initializeColumns in the
 * order of the COLUMN_ constants, and values come from each row's name, type and report config.
 * The first column edits the report config's enabled flag through a check box:
 * refreshEditorController copies the model into the check box, and the listener installed in
 * styleEditorController copies the user's click back.
 */
package com.dynatrace.diagnostics.client.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

/**
 * The dashlets of a dashboard in their report order: a check box that says whether the dashlet
 * is part of the report, the dashlet's name and the name of its type. Every column orders the
 * rows by their report position.
 */
public class PortletsReportTableConfig extends ControlableTableConfiguration<PortletConfig<?>> {

	/**
	 * Column indexes; they must keep the order of the setColumn calls below.
	 */
	public static final int COLUMN_ENABLED = 0;
	public static final int COLUMN_NAME = 1;
	public static final int COLUMN_TYPE = 2;

	@Override
	protected void initializeTable() {
		this.setTableParameters("PortletsReportTable", 1); //$NON-NLS-1$
	}

	@Override
	protected void styleTableColumnComponents() {
		// Runs over columns 0 to 2 inclusive, that is all three.
		for (int i = COLUMN_ENABLED; i <= COLUMN_TYPE; i++) {
			getColumnAt(i).setHidden(false);
			getColumnAt(i).setMoveable(false);
		}
	}

	@Override
	protected void initializeColumns() {
		// The check box column has no title and the width the base class sets for check box
		// editors.
		setColumn("", CHECKBOX_EDITOR_COLUMN_WIDTH, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None); //$NON-NLS-1$
		setColumn("Dashlet", 200, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
		setColumn("Type", 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None);
	}

	@Override
	public Object getValueForColumn(PortletConfig<?> portletConfig, int column) {
		switch (column) {
		case COLUMN_ENABLED:
			return portletConfig.getReportConfig().isEnabled();
		case COLUMN_NAME:
			return portletConfig.getName();
		case COLUMN_TYPE:
			// A dashlet without a type shows null in this column.
			return portletConfig.getType() == null ? null : portletConfig.getType().getName();
		}
		// Any other column index yields null.
		return null;
	}

	@Override
	public int compare(PortletConfig<?> e1, PortletConfig<?> e2, int column) {
		// The column is ignored, so a sort on any column orders by report position: a dashlet at
		// position 2 and one at 5 compare the same way whichever header is used.
		return CompareUtils.compareInt(e1.getReportConfig().getReportPosition(), e2.getReportConfig().getReportPosition());
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	protected void initEditorControllers() {
		setDefaultEditorController(COLUMN_ENABLED, new CheckBoxController());
	}

	@Override
	public String getEditorControllerHintText(Control control, int columnIndex) {
		// The same hint is given for every column.
		return "Include the dashlet in the report.";
	}

	@Override
	public void refreshEditorController(PortletConfig<?> portletConfig, Item item, Control control, int itemControlState, int columnIndex) {
		// Only the check box column has an editor; each refresh makes its selection follow the
		// model.
		if (columnIndex == COLUMN_ENABLED) {
			Button checkBox = (Button) control;
			checkBox.setSelection(portletConfig.getReportConfig().isEnabled());
			checkBox.setVisible(true);
		}
	}

	@Override
	protected void styleEditorController(Control control, ControlEditor controlEditor, Item item, int columnIndex) {
		if (columnIndex != COLUMN_ENABLED) {
			return;
		}
		final Button checkBox = (Button) control;
		// The listener is installed once here, not in refreshEditorController; SWT's setSelection
		// fires no selection event, so a refresh does not write back into the model.
		checkBox.addSelectionListener(new SelectionAdapter() {
			// The cast requires the check box's data to be the row's PortletConfig; the flag is
			// written straight into that row's report config.
			@Override
			public void widgetSelected(SelectionEvent e) {
				((PortletConfig<?>) checkBox.getData()).getReportConfig().setEnabled(checkBox.getSelection());
			}
		});
		controlEditor.horizontalAlignment = SWT.CENTER;
	}
}
