package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;

/**
 * Representation of the column settings of controlable (editable) table, 
 * where one column can contain SWT controls as cell entries.
 * The class extends the table configuration and provides additional setting 
 * values for initing the control behavior of such columns. 
 */
@SerializedBy(value="com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public abstract class ControlableTableConfiguration<T> extends TableConfiguration<T> {
	
	/**
	 * Static field for stating, if no action took place on the item.
	 */
	public static final int ITEM_CONTROLSTATE_NONE = 0;
	
	/**
	 * Static field for stating, if the item is added to a table.
	 */
	public static final int ITEM_CONTROLSTATE_ADDED = 1;
	
	/**
	 * Static field for stating, if the item is removed from a table.
	 */
	public static final int ITEM_CONTROLSTATE_REMOVED = 2;
	
	/**
	 * Static field for stating, if the item is selected in the table.
	 */
	public static final int ITEM_CONTROLSTATE_SELECTED = 4;
	
	/**
	 * Static field for stating, if the item has no focus in the table.
	 */
	public static final int ITEM_CONTROLSTATE_NO_FOCUS = 8;
	
	public static final int CHECKBOX_EDITOR_COLUMN_WIDTH = 40;
	
	//----------------------------------
	//			members
	//----------------------------------
	
	private boolean enabled = true;
	
	//----------------------------------
	//			constructor
	//----------------------------------

	protected abstract void initEditorControllers();
	
	//--------------------------------------------
	//			empty constructor	
	//--------------------------------------------
	
	public ControlableTableConfiguration(){
		// The no-argument path also sets up controllers, and the same rule about subclass fields
		// applies.
		initEditorControllers();
	}
	
	//--------------------------------------------
	//			configuration methods
	//--------------------------------------------
	
	@Override
	protected TableColumnComponent createTableColumnComponentInstance(){
		// Every column is created with this type. The cast in getControlableColumnAt depends on
		// it.
		return new ControlableTableColumnComponent();
	}
	
	public boolean isPartialControlable() {
		return false;
	}
	
	public boolean isSingleControlable() {
		return false;
	}
	
	public boolean isSingleControlable(
		T entry,
		Item item,
		int colIndex,
		int rowIndex
	) {
		return false;
	}
	
	/**
	 * Sets a default editor controller for cells in the given column.
	 * @param colIndex the columns index
	 * @param controllerInterface the editor controller interface to be used
	 */
	protected void setDefaultEditorController(int colIndex, EditorControlInterface controllerInterface) {
		getControlableColumnAt(colIndex).setEditorController(controllerInterface);
	}
	
	/**
	 * Returns the column on the specified position and casts it to its proper type.
	 * @param colIndex index of column
	 * @return the column component at the given position
	 */
	public final ControlableTableColumnComponent getControlableColumnAt(int colIndex) {
		// The cast holds only for columns made by createTableColumnComponentInstance. A subclass
		// that returns another column type there gets a ClassCastException here.
		return (ControlableTableColumnComponent) super.getColumnAt(colIndex);
	}

	/**
	 * Checks, whether the column on the specified position is editable.
	 * @param cIdx index of collumn
	 * @return true if the column has an editor controller
	 */
	public boolean isColumnEditable(int cIdx) {
		return getControlableColumnAt(cIdx).isEditable();
	}

	/**
	 * Gets the editor controller, a column on the specified position has.
	 * @param cIdx index of controller
	 * @return the editor controller of the column or null if none is set
	 */
	public EditorControlInterface getEditorController(int cIdx) {
		return getControlableColumnAt(cIdx).getEditorController();
	}
	
	/**
	 * Creates the editor control of a cell for the item's data object (see
	 * {@link #createEditorController(Composite, ControlEditor, Item, int, Object)}).
	 */
	public Control createEditorController(Composite parent, ControlEditor editor, Item item, int colIndex) {
		return createEditorController(parent, editor, item, colIndex, item.getData());
	}

	/**
	 * Creates a control for  Editor in a given column on a given item. If the column is editable,
	 * the method creates the controller on the given composite parent and styles it.
	 * @param parent the composite, where the controller should be positioned
	 * @param item the item, the control should be added to
	 * @param colIndex the index of the column
	 * @param obj the data object, the control should follow
	 * @return the created control or null if no control has been created or if the columns is not editable
	 */
	public Control createEditorController(Composite parent, ControlEditor editor, Item item, int colIndex, Object obj) {
		
		Control control = null;
		
		// A non-editable column returns null without asking any controller. A controller that
		// returns null skips styling, and that null is passed on.
		if(isColumnEditable(colIndex)) {
			control = getEditorController(colIndex).createControl(parent, obj);
			if(control != null) {
				styleEditorController(control, editor, item, colIndex);
			}
		}
		
		return control;
	}
	
	protected abstract void styleEditorController(
		Control control, 
		ControlEditor editor, 
		Item item, 
		int colIndex
	);
	
	public abstract void refreshEditorController(T entry, Item item, Control control, int rowIndex, int colIndex);
	
	public String getEditorControllerHintText(Control control, int colIndex) {
		return null;
	}
	
	/**
	 * Tests, whether the two given compound flags share at least one state flag.
	 * @param compoundFlagToTest
	 * @param compoundFlagToCompareWith
	 * @return true if at least one flag is set in both
	 */
	public boolean hasItemControlState(int compoundFlagToTest, int compoundFlagToCompareWith) {
		// Item states are bit flags combined with |. For example, ADDED|SELECTED (5) tested
		// against SELECTED (4) gives true, while NONE (0) never matches anything.
		return (compoundFlagToTest & compoundFlagToCompareWith) != 0;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled  = enabled ;
	}
	
}
