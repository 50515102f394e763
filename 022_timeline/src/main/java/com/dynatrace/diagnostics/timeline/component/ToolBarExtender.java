/*
 * Callback contract letting a component add its own items to an SWT ToolBar.
 */
package com.dynatrace.diagnostics.timeline.component;

import org.eclipse.swt.widgets.ToolBar;

public interface ToolBarExtender {
	public void extendToolbar(ToolBar toolbar);
}
