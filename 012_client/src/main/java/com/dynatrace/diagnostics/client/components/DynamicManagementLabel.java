/*
 * Builds a row of image labels, which the static factories give the copy or delete ids, and turns
 * each click into a selection event without ever keeping a selected state.
 */
package com.dynatrace.diagnostics.client.components;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class DynamicManagementLabel extends DynamicMultiControlLabel {
	public static final String LABEL_ID_COPY = "copyLabelId";
	public static final String LABEL_ID_DELETE = "deleteLabelId";

	public DynamicManagementLabel(Composite parent, int style, DynamicMultiControlItem ...items) {
		super(parent, style, items);
	}
	
	public static DynamicMultiControlItem createDeleteLabelItem(Image image, String toolTipText) {
		return new DynamicMultiControlItem(LABEL_ID_DELETE, image, toolTipText);
	}
	
	public static DynamicMultiControlItem createCopyLabelItem(Image image, String toolTipText) {
		return new DynamicMultiControlItem(LABEL_ID_COPY, image, toolTipText);
	}
	
	/**
	 * Never mark as selected.
	 */
	@Override
	public void setSelected(boolean isSelected) {
	}
	
	/**
	 * No selection change on click.
	 */
	@Override
	public void mouseDown(MouseEvent e) {
		// The parent call fires the listener only while isSelected is false, so clearing it
		// afterwards lets every later click fire again.
		super.mouseDown(e);
		isSelected = false;
	}

}
