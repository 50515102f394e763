/*
 * Supplies text, images and colors for the thread tree by passing every call to
 * TableConfigurationLabelProvider, which reads from the given table configuration; these overrides
 * add no behavior of their own.
 */
package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationLabelProvider;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Provides label to the thread tree.
 */
public class ThreadInfoLabelProvider extends TableConfigurationLabelProvider {

	
	public ThreadInfoLabelProvider(TableConfiguration<?> tableConfiguration) {
		// The raw cast lets a wildcard-typed configuration be handed to the superclass
		// constructor.
		super((TableConfiguration) tableConfiguration);
	}
	
	@Override
	public String getColumnText(Object element, int index) {
		return super.getColumnText(element, index);
	}

	
	@Override
	public Image getColumnImage(Object element, int index) {
		return super.getColumnImage(element, index);
	}
	
	@Override
	public Color getForeground(Object element, int columnIndex) {
		return super.getForeground(element, columnIndex);
	}
	
	@Override
	public Color getBackground(Object element, int columnIndex) {
		return super.getBackground(element, columnIndex);
	}
	
	
}
