/*
 * Defines a three-column editable table of AnnotationRule rows showing a type pattern, an
 * attribute name and a value, each edited in place as plain text. The column constants link column
 * setup, cell values, sorting, editor creation and hint texts, so every switch must use the same
 * indices 0 to 2. Edits flow straight back into the model: each text field gets a modify listener
 * that writes its current text into the AnnotationRule read from the field's data, so the row
 * object changes on every keystroke.
 */
package com.dynatrace.diagnostics.client.domain.configuration.tier;

import com.dynatrace.diagnostics.ruleset.AnnotationRule;
import com.dynatrace.diagnostics.sdk.ui.components.table.ControlableTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TextfieldController;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Annotation table layout definition
 * 
 */
public class AnnotationsTableConfig extends ControlableTableConfiguration<AnnotationRule> {

	/**
	 * Column index for annotation type
	 */
	public static final int COLUMN_TYPE = 0;

	/**
	 * Column index for annotation property
	 */
	public static final int COLUMN_PROPERTY = 1;

	/**
	 * Column index for annotation property value
	 */
	public static final int COLUMN_VALUE = 2;

	/**
	 * Text for TOOLTIP-Text on type-column hint
	 */
	private static final String HINT_TYPE = "Specify the full Annotation package for the Annotation Type (e.g. com.mycompany.samples.annotations)."; //$NON-NLS-1$

	/**
	 * Text for TOOLTIP-Text on property-column hint
	 */
	private static final String HINT_PROPERTY = "Specify Annotation Property (= Annotation Attributes for Java may be primitives, Class, Strings or enums (use full name for function)) by name."; //$NON-NLS-1$

	/**
	 * Text for TOOLTIP-Text on value-column hint
	 */
	private static final String HINT_VALUE = "Restrict Annotation to Property Value - leave blank if Property does not depend on value)."; //$NON-NLS-1$

	@Override
	public String getTableName() {
		return "Annotations"; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	protected void styleTableColumnComponents() {
		// DO NOT CHANGE THE IMPLEMENTATION OF THIS METHOD BELOW
		// MAKE ALL COLUMNS NON MOVEABLE
		columns.get(COLUMN_TYPE).setMoveable(false);
		columns.get(COLUMN_PROPERTY).setMoveable(false);
		columns.get(COLUMN_VALUE).setMoveable(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initializeColumns() {
		// The three calls follow the order of the column constants: widths 180, 90 and 80, all
		// left aligned and unsorted at first, and the same hint text doubles as the header
		// tooltip.
		setColumn("Type", 180, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None, false).setTooltipText(HINT_TYPE); //$NON-NLS-1$
		setColumn("Property", 90, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None, false).setTooltipText(HINT_PROPERTY); //$NON-NLS-1$
		setColumn("Value", 80, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None, false).setTooltipText(HINT_VALUE); //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	protected void initializeTable() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getValueForColumn(AnnotationRule obj, int columnIndex) {
		// Maps a column index to one field of the rule. A field may be null, and
		// refreshEditorController shows that as empty text. Any index outside 0 to 2 yields the
		// literal placeholder string rather than null.
		switch (columnIndex) {
		case COLUMN_TYPE:
			return obj.getPattern();
		case COLUMN_PROPERTY:
			return obj.getAttributeName();
		case COLUMN_VALUE:
			return obj.getValue();
		}
		return "unknown column"; //$NON-NLS-1$
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		// call the typed version
		return getValueForColumn((AnnotationRule) obj, columnIndex);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(AnnotationRule e1, AnnotationRule e2, int columnIndex) {
		// Each column sorts by CompareUtils.compareString on the field shown in that column. An
		// unknown index returns 0, so the two rows compare as equal.
		switch (columnIndex) {
		case COLUMN_TYPE:
			return CompareUtils.compareString(e1.getPattern(), e2.getPattern());
		case COLUMN_PROPERTY:
			return CompareUtils.compareString(e1.getAttributeName(), e2.getAttributeName());
		case COLUMN_VALUE:
			return CompareUtils.compareString(e1.getValue(), e2.getValue());
		}
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	protected void initEditorControllers() {
		// Each column gets its own TextfieldController instance, so all three cells are edited as
		// free text with no fixed choices.
		setDefaultEditorController(COLUMN_TYPE, new TextfieldController());
		setDefaultEditorController(COLUMN_PROPERTY, new TextfieldController());
		setDefaultEditorController(COLUMN_VALUE, new TextfieldController());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refreshEditorController(final AnnotationRule obj, Item item,
			Control control, int itemContolState, int columnIndex) {
		// The cast relies on the controllers registered in initEditorControllers producing Text
		// controls. A different controller type would fail here with a ClassCastException.
		Text text = (Text) control;

		// The value is cast to String, and a null field becomes "" before setText, so an unset
		// property or value shows as an empty cell.
		String value = (String) getValueForColumn(obj, columnIndex);
		if (value == null) {
			value = ""; //$NON-NLS-1$
		}
		text.setText(value);
		text.setVisible(true);
		// 1 = selected item state
		if (this.hasItemControlState(itemContolState, 1)) {
			// For the selected row (state bit 1), the whole text is selected and focus is forced,
			// so typing replaces the old value at once.
			text.selectAll();
			text.forceFocus();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected void styleEditorController(final Control control,
			ControlEditor editor, Item item, int columnIndex) {
		final Text text = (Text) control;

		// Each column adds a listener that calls the matching setter with the field's full text.
		// The rule is read from the control's data when the event fires, not when the listener is
		// added, so it updates whichever rule the control holds at that moment.
		switch (columnIndex) {
		case COLUMN_TYPE:
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					AnnotationRule annotationRule = (AnnotationRule) text.getData();
					annotationRule.setPattern(text.getText());
				}
			});
			break;
		case COLUMN_PROPERTY:
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					AnnotationRule annotationRule = (AnnotationRule) text.getData();
					annotationRule.setAttributeName(text.getText());
				}
			});
			break;
		case COLUMN_VALUE:
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					AnnotationRule annotationRule = (AnnotationRule) text.getData();
					annotationRule.setValue(text.getText());
				}
			});
			break;
		}

		// The editor stretches over the cell width and aligns left. The text field takes the row's
		// background so it blends into the table; this cast assumes the item is a TableItem.
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;

		text.setBackground(((TableItem)item).getBackground());
	}

	/**
	 * Returns the same hint strings used as column tooltips, or null for an unknown column index.
	 */
	public String getEditorControllerHintText(Control control, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_TYPE:
			return HINT_TYPE;
		case COLUMN_PROPERTY:
			return HINT_PROPERTY;
		case COLUMN_VALUE:
			return HINT_VALUE;
		}
		return null;
	}
}
