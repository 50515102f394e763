package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

/**
 * This Class represents columns with editor controllers. These columns are called controlable.
 * Since the editor-controller interface is part of this class, the component gets the ability to 
 * provide editable table cells.
 */
public class ControlableTableColumnComponent extends TableColumnComponent{
	
	/**
	 * Loaded once when the class initialises. Every editable column shows it in its header instead
	 * of the column's own image.
	 */
	public static final ImageReference EDIT_IMAGE = 
		BaseImageManager.instance().getImageReference("edit.gif"); //$NON-NLS-1$
	
	private EditorControlInterface editorController;

	/**
	 * Sets the editor-controller. If an editor controller object has been set, the column
	 * will be regarded as being controlable (contrary otherwise).
	 * @param controller the editor controller for this column
	 */
	public void setEditorController(EditorControlInterface controller) {
		this.editorController = controller;
	}
	
	/**
	 * Gets the editor-controller of the column. If there's no editor controller set,
	 * the column will be regarded as not controlable.
	 * @return the editor controller or null if none has been set
	 */
	public EditorControlInterface getEditorController() {
		return editorController;
	}
	
	/**
	 * Checks whether this column has an editor controller.
	 * @return true when an editor controller is set - false otherwise
	 */
	public boolean isEditable() {
		// Editable means only that a controller is set. The controller may still return null from
		// createControl.
		return (editorController != null) ? true : false;
	}
	
	@Override
	public ImageReference getHeaderImageReference() {
		return isEditable() ? EDIT_IMAGE : super.getHeaderImageReference();
	}

}
