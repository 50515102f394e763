/*
 * The dialog shows an information message, then a tree table with one row per entry of a map from
 * agent name to hot sensor placement result, then a read-only "Details" text. Selecting a row
 * writes that agent's name and status into the details text, followed by one "class name: error
 * name" line for each entry of its error map. The inner table configuration gives the tree
 * controller its column titles, cell values, sort comparisons, status icons and tooltips.
 * createCustomArea registers the selection listener, selects the first tree item and then passes
 * the controller's selection back to it, so the details can reflect that row when the dialog
 * opens.
 */
package com.dynatrace.diagnostics.client.dialog;

import com.dynatrace.diagnostics.global.JvmtiError;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementAgentResult;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeController;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeControllerSelectionListener;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class HotSensorPlacementResultDialog extends MessageDialog {

	/**
	 * Stored as passed in and read only in createCustomArea through entrySet(), so it must be
	 * non-null by the time the dialog area is built.
	 */
	private Map<String, HotSensorPlacementAgentResult> resultMap;

	public HotSensorPlacementResultDialog(Shell parentShell, String dialogMessage,
		Map<String, HotSensorPlacementAgentResult> result) {

		// The dialog has no title image, uses the information icon, and has a single OK button,
		// which is default button index 0.
		super(parentShell, "Hot Sensor Placement Information", null, dialogMessage, MessageDialog.INFORMATION,
			new String[] {IDialogConstants.OK_LABEL}, 0);

		this.resultMap = result;
	}

	protected Control createCustomArea(Composite parent) {

		TreeController<Map.Entry<String, HotSensorPlacementAgentResult>> treeController =
			new TreeController<Map.Entry<String, HotSensorPlacementAgentResult>>(new HotSensorPlacementResultsTableConfig());

		treeController.createControl(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 140;
		data.widthHint = 540;
		// Each entry of the map becomes one row, and every column value and comparison reads the
		// agent name from the key and the status from the value.
		treeController.setSourceModel(resultMap.entrySet());
		treeController.getControl().setLayoutData(data);

		Group group = new Group(parent, SWT.NONE);
		group.setText("Details");

		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(data);
		GridLayout groupLayout = new GridLayout();
		group.setLayout(groupLayout);

		Text details = new Text(group, SWT.V_SCROLL | SWT.WRAP);
		details.setEditable(false);

		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 70;
		data.widthHint = 540;
		details.setLayoutData(data);

		treeController.addSelectionListener(new TreeControllerSelectionListener<Map.Entry<String, HotSensorPlacementAgentResult>>() {

			public void notifySelectionChanged(Collection<Map.Entry<String, HotSensorPlacementAgentResult>> selection) {

				// An empty selection leaves the previous details text as it was.
				if (!selection.isEmpty()) {

					// The selection collection is copied into a list only so its first element can
					// be taken; only that entry is shown.
					Map.Entry<String, HotSensorPlacementAgentResult> selectedEntry =
						new ArrayList<Map.Entry<String, HotSensorPlacementAgentResult>>(selection).get(0);
					Map<HotSensorPlacementAgentResult.ClassEntry, JvmtiError> errorMap = selectedEntry.getValue().getErrorMap();

					StringBuilder message = new StringBuilder();

					message.append("Hot Sensor Placement result for Agent");
					message.append(" '").append(selectedEntry.getKey()).append("'");
					message.append(": ");
					message.append(selectedEntry.getValue().getStatus().toString());
					message.append("\n");

					// Adds a blank line between the status line and the error lines only when
					// there is at least one error.
					if (!errorMap.isEmpty()) {
						message.append("\n");
					}

					for (HotSensorPlacementAgentResult.ClassEntry entry : errorMap.keySet()) {

						message.append(entry.getClassName());
						message.append(": ");
						message.append(errorMap.get(entry).getName());
						message.append("\n");
					}

					// Drops the last newline. The status line always ends with "\n", so the
					// builder is never empty here. For example, "...: success\n" with no errors
					// becomes "...: success".
					message.deleteCharAt(message.length() - 1);

					details.setText(message.toString());
				}
			}

		});

		// The cast assumes the controller's control is an SWT Tree. If there are no items, nothing
		// is selected and the details text stays empty.
		Tree tree = (Tree) treeController.getControl();
		if (tree.getItemCount() > 0) {
			tree.setSelection(tree.getItem(0));
		}
		// Runs after the listener is registered and the first item is selected, so any
		// notification it triggers reaches the listener with that row.
		treeController.setSelectedObjects(treeController.getSelectedObjects());

		return treeController.getControl();
	}

	private class HotSensorPlacementResultsTableConfig extends TableConfiguration<Map.Entry<String, HotSensorPlacementAgentResult>> {

		/**
		 * These indices must match the order of the setColumn calls in initializeColumns: icon
		 * column, then Agent, then Result.
		 */
		public static final int COLUMN_STATUS = 0;
		public static final int COLUMN_AGENT = 1;
		public static final int COLUMN_RESULT = 2;

		private final ImageReference IMAGE_ERROR = ImageManager.instance().getImageReference("circle_big_red.gif");
		private final ImageReference IMAGE_INCOMPLETE = ImageManager.instance().getImageReference("circle_big_orange.gif");
		private final ImageReference IMAGE_SKIPPED = ImageManager.instance().getImageReference("circle_big_gray.gif");
		private final ImageReference IMAGE_SUCCESS = ImageManager.instance().getImageReference("circle_big_green.gif");

		@Override
		protected void initializeTable() {
			setTableParameters("Hot Sensor Placement Results", SWT.NONE);
		}

		@Override
		protected void initializeColumns() {
			setColumn("", 50, TableColumnComponent.ColumnFormat.None);
			setColumn("Agent", 250, TableColumnComponent.ColumnFormat.None);
			setColumn("Result", 250, TableColumnComponent.ColumnFormat.None);
		}

		@Override
		protected void styleTableColumnComponents() {

			columns.get(COLUMN_STATUS).setAlternativeHeaderText("Status");
			columns.get(COLUMN_STATUS).setResizeable(false);
			// The status column cannot be resized and starts with a downward sort direction.
			columns.get(COLUMN_STATUS).setSortDirection(TableColumnComponent.SortDirection.Down);
		}

		@Override
		public Object getValueForColumn(Map.Entry<String, HotSensorPlacementAgentResult> result, int columnIndex) {
			switch (columnIndex) {
				case COLUMN_STATUS:
					// The status column shows only an icon, supplied by
					// getImageReferenceForColumn, so its cell text is empty.
					return "";
				case COLUMN_AGENT:
					return result.getKey();
				case COLUMN_RESULT:
					return result.getValue().getStatus().toString();
			}
			return "";
		}

		@Override
		public int compare(Map.Entry<String, HotSensorPlacementAgentResult> o1, Map.Entry<String, HotSensorPlacementAgentResult> o2,
			int columnIndex) {

			// A null first argument is checked before the second, so it sorts first.
			if (o1 == null) {
				return -1;
			} else if (o2 == null) {
				return 1;
			}

			switch (columnIndex) {
				// The status and result columns both compare the status strings, so sorting by
				// either gives the same order.
				case COLUMN_STATUS:
					return CompareUtils.compareString(o1.getValue().getStatus().toString(), o2.getValue().getStatus().toString());
				case COLUMN_AGENT:
					return CompareUtils.compareString(o1.getKey(), o2.getKey());
				case COLUMN_RESULT:
					return CompareUtils.compareString(o1.getValue().getStatus().toString(), o2.getValue().getStatus().toString());
				default:
					return 0;
			}
		}

		@Override
		public String getTableName() {
			return "Hot Sensor Placement Results";
		}

		@Override
		public ImageReference getImageReferenceForColumn(Map.Entry<String, HotSensorPlacementAgentResult> result, int columnIndex) {
			if (columnIndex == COLUMN_STATUS) {
				// Every skipped variant, and any status not listed here, gets the gray icon.
				// Incomplete gets orange, error gets red and success gets green.
				switch (result.getValue().getStatus()) {
					case skipped:
					case skippedDisconnected:
					case skippedDotNet:
					case skippedNotAvailable:
					case skippedIBMJVM:
						return IMAGE_SKIPPED;
					case incomplete:
						return IMAGE_INCOMPLETE;
					case error:
						return IMAGE_ERROR;
					case success:
						return IMAGE_SUCCESS;
					default:
						return IMAGE_SKIPPED;
				}
			}
			return null;
		}

		@Override
		public String getTooltipTextForImage(Map.Entry<String, HotSensorPlacementAgentResult> result, int columnIndex) {
			// The tooltip repeats the status text that the Result column shows. Other columns get
			// an empty tooltip.
			if (columnIndex == COLUMN_STATUS) {
				HotSensorPlacementAgentResult.Status status = result.getValue().getStatus();

				return status.toString();
			}
			return "";
		}
	}
}
