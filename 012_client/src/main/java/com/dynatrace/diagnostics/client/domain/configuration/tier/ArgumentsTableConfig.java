/*
 * Defines a three-column editable table of ArgumentRule rows: a type pattern edited in an editable
 * combo, a capture check box and a match-type combo. Column constants 0 to 2 link column setup,
 * cell values, sorting, editor creation and editor refresh, so every switch must keep the same
 * indices. styleEditorController attaches listeners that write edits into the ArgumentRule read
 * from the control's data. refreshEditorController loads the rule's current values into the
 * controls and keeps one capture warning listener per check box. The technology type given to the
 * constructor only changes the wording of that warning.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.client.dialog.DialogCenter;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.ruleset.ArgumentRule;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.sdk.ui.components.table.CheckBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ComboBoxController;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;

/**
 * Arguments table layout definition
 * 
 */
public class ArgumentsTableConfig extends ControlableTableConfiguration<ArgumentRule> {

	/**
	 * Column index for argument type
	 */
	public static final int COLUMN_TYPE = 0;

	/**
	 * Column index for capture (yes/no)
	 */
	public static final int COLUMN_CAPTURE = 1;

	/**
	 * Column index for match type
	 */
	public static final int COLUMN_MATCH = 2;

	/**
	 * The constructor overwrites this initial value. The field is read only to decide whether the
	 * capture warning names toString or ToString.
	 */
	ClientServerConstants.ClassTechnologyType classTechnologyType = ClientServerConstants.ClassTechnologyType.java;
	
	public ArgumentsTableConfig(ClientServerConstants.ClassTechnologyType classTechnologyType) {
		super();
		this.classTechnologyType = classTechnologyType;
	}

	/**
	 * Index 0 is the any-type entry that stands in for an empty pattern (see resolvePattern).
	 * Picking an entry from the combo stores that entry's string as the pattern, so choosing index
	 * 0 stores "<any type>" literally.
	 */
	private static final String[] ARGUMENTS_TYPES = { "<any type>", "boolean",
		"byte", "char", "double", "float", "int", "long", "short", "ubyte",
		"uint", "ulong", "ushort", "decimal", "java.lang.Object",
		"java.lang.String", "array" };

	@Override
	public String getTableName() {
		return "Arguments";
	}

	protected void styleTableColumnComponents() {
		// DO NOT CHANGE THE IMPLEMENTATION OF THIS METHOD BELOW
		columns.get(COLUMN_TYPE).setMoveable(false);
		columns.get(COLUMN_CAPTURE).setMoveable(false);
		columns.get(COLUMN_MATCH).setMoveable(false);
	}

	@Override
	protected void initializeColumns() {
		// Widths are 180, 60 and 90. Capture and Match are centered, the pattern column is left
		// aligned, and none is sorted at first.
		setColumn("Type Pattern", 180, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, false);
		setColumn("Capture", 60, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, false);
		setColumn("Match", 90, TableColumnComponent.ColumnAlign.Center, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None, false);
	}

	@Override
	public Object getValueForColumn(ArgumentRule obj, int columnIndex) {
		// The type column shows a null or empty pattern as the any-type entry, capture is boxed as
		// a Boolean, and match is shown as the enum's toString text. An unknown index yields a
		// placeholder string.
		switch (columnIndex) {
		case COLUMN_TYPE:
			return resolvePattern(obj);
		case COLUMN_CAPTURE:
			return Boolean.valueOf(obj.isCapture());
		case COLUMN_MATCH:
			return obj.getMatch().toString();
		}
		return "unknown column";
	}

	/**
	 * Internal method for matching between any type and the empty-string
	 * @param obj the argument rule
	 * @return the rule's pattern, or the any-type entry if the pattern is null or empty
	 */
	private String resolvePattern(ArgumentRule obj){
		String pattern = obj.getPattern();
		// Example: a pattern of null or "" resolves to "<any type>", while "int" is returned
		// unchanged.
		if (pattern == null || pattern.length() == 0) {
			pattern = ARGUMENTS_TYPES[0];
		}
		return pattern;
	}
	
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((ArgumentRule) obj, columnIndex); // call the
		// typed
		// version
	}

	public int compare(ArgumentRule e1, ArgumentRule e2, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_TYPE:
			// Sorting compares resolved patterns, so rules with a null or empty pattern sort
			// together with rules whose pattern is literally "<any type>".
			return CompareUtils.compareString(resolvePattern(e1), resolvePattern(e2));
		case COLUMN_CAPTURE:
			return CompareUtils.compareBoolean(e1.isCapture(), e2.isCapture());
		case COLUMN_MATCH:
			// Match types are compared by their display text rather than by enum declaration
			// order.
			return CompareUtils.compareString(e1.getMatch().toString(), e2
					.getMatch().toString());
		}
		return 0;
	}

	protected void initEditorControllers() {
		// The type and match columns get combo controllers and capture gets a check box
		// controller. The refresh and style methods cast the controls to CCombo and Button to
		// match.
		setDefaultEditorController(COLUMN_TYPE, new ComboBoxController());
		setDefaultEditorController(COLUMN_CAPTURE, new CheckBoxController());
		setDefaultEditorController(COLUMN_MATCH, new ComboBoxController());
	}

	public void refreshEditorController(final ArgumentRule obj, Item item,
			Control control, int itemContolState, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_TYPE:
			CCombo typeCombo = (CCombo) control;
			// The combo shows the raw pattern, not resolvePattern's result, so an empty pattern
			// appears as empty text. The combo stays editable so that free-form patterns can be
			// typed.
			typeCombo.setText(UiUtils.replaceEmpty(obj.getPattern(), ""));
			typeCombo.setVisible(true);
			typeCombo.setEditable(true);
			// 1 = selected item state
			if (this.hasItemControlState(itemContolState, 1))
				typeCombo.setFocus();
			break;
		case COLUMN_CAPTURE:
			final Button button = (Button) control;
			button.setSelection(obj.isCapture());
			button.setVisible(true);
			// Refresh can run many times for the same button. The previous warning listener, kept
			// under a data key, is removed first; otherwise each refresh would stack another
			// listener and one click could open the dialog several times.
			SelectionListener oldWarningListener = (SelectionListener) button.getData("captureWarningListener");
			if (oldWarningListener != null)
				button.removeSelectionListener(oldWarningListener);
			// This listener captures the current obj, which is why it is replaced on every refresh
			// instead of being added once in styleEditorController.
			SelectionListener warningListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The warning appears only when capture is switched on and the resolved pattern
					// is the "<any type>" entry.
					if (button.getSelection() && resolvePattern(obj).equals(ARGUMENTS_TYPES[0])) {
						// Java gets "toString" and any other technology "ToString". The message
						// uses only {0}, so the second array element has no effect.
						String toStringName = classTechnologyType == ClientServerConstants.ClassTechnologyType.java ? "toString" : "ToString";
						// The dialog key "capturearguments" identifies this dialog to the
						// don't-show-again handling.
						DialogCenter.openDontShowAgainInformationDialog(button.getShell(), "capturearguments", TextUtils
								.merge("Capturing of arguments requires calling the {0} method for "
										+ "arguments that are no primitive data type. Depending on "
										+ "the implementation of the {0} method, this might lead to a "
										+ "different behavior of your application.", new Object[] { toStringName, toStringName }));
					}
				}
			};
			button.addSelectionListener(warningListener);
			button.setData("captureWarningListener", warningListener);
			break;
		case COLUMN_MATCH:
			CCombo comboMatch = (CCombo) control;
			// Selecting by ordinal works only because styleEditorController fills the items from
			// MatchType.values() in declaration order, so the ordinal equals the item index.
			comboMatch.select(obj.getMatch().ordinal());
			comboMatch.setVisible(true);
			break;
		}
	}

	protected void styleEditorController(Control control,
			ControlEditor controlEditor, Item item, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_TYPE:
			final CCombo typeCombo = (CCombo) control;
			// All listeners read the rule from the combo's data when the event fires, so they
			// update the rule the control holds at that moment.
			typeCombo.setItems(ARGUMENTS_TYPES);
			typeCombo.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					ArgumentRule argumentRule = (ArgumentRule) typeCombo
							.getData();
					// Picking a list entry stores that entry's string; index 0 stores the literal
					// any-type text. The modify listener below stores whatever text the combo
					// shows, so typed patterns reach the rule as well.
					argumentRule.setPattern(ARGUMENTS_TYPES[typeCombo
							.getSelectionIndex()]);
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			typeCombo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					ArgumentRule argumentRule = (ArgumentRule) typeCombo
							.getData();
					argumentRule.setPattern(typeCombo.getText());
				}
			});
			controlEditor.horizontalAlignment = SWT.LEFT;
			controlEditor.grabHorizontal = true;

			typeCombo.setBackground(((TableItem) item).getBackground());
			break;
		case COLUMN_CAPTURE:
			final Button button = (Button) control;
			// This listener only stores the check state in the rule. The warning is a separate
			// listener that refreshEditorController adds and replaces.
			button.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					ArgumentRule argumentRule = (ArgumentRule) button
							.getData();
					argumentRule.setCapture(button.getSelection());
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});

			controlEditor.horizontalAlignment = SWT.CENTER;
			button.setBackground(((TableItem) item).getBackground());
			break;
		case COLUMN_MATCH:
			final CCombo comboMatch = (CCombo) control;
			// Item strings are built in MatchType.values() order so that a selection index maps
			// back through values()[index]. For example, index 1 selects the second declared
			// constant.
			Sensor.MatchType[] matchStates = Sensor.MatchType.values();
			String[] matchStateStrings = new String[matchStates.length];
			for (int i = 0; i < matchStates.length; i++) {
				matchStateStrings[i] = matchStates[i].toString();
			}
			comboMatch.setItems(matchStateStrings);
			comboMatch.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					ArgumentRule argumentRule = (ArgumentRule) comboMatch.getData();
					Sensor.MatchType matchType = Sensor.MatchType.values()[comboMatch.getSelectionIndex()];
					argumentRule.setMatch(matchType);
				}

				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			
			// The match combo aligns left, stretches over the cell and takes the row's background,
			// as the type combo does.
			controlEditor.horizontalAlignment = SWT.LEFT;
			controlEditor.grabHorizontal = true;
			comboMatch.setBackground(((TableItem) item).getBackground());
			break;
		}
	}
}
