package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Widget;

/**
 * What a {@link CustomTabFolder} tells its {@link CustomTabFolderExListener}s: the folder as
 * source, the item concerned (null for folder buttons), the mouse position and whether the action may go on.
 */
public class CustomTabFolderEvent extends TypedEvent {

	private static final long serialVersionUID = 1L;

	/** the item concerned, or null */
	public Widget item;

	/** where the mouse was pressed, in folder coordinates */
	public int x, y;

	/** a listener sets this to false to stop the action */
	public boolean doit = true;

	public CustomTabFolderEvent(CustomTabFolder source, CustomTabItem item) {
		super(source);
		this.widget = source;
		this.display = source.getDisplay();
		this.item = item;
	}
}
