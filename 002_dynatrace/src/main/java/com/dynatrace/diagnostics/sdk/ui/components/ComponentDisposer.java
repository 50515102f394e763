package com.dynatrace.diagnostics.sdk.ui.components;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Control;

/**
 * Disposes the graphic resources a component made once the component's control is disposed.
 */
public class ComponentDisposer implements DisposeListener {

	private final List<Resource> resources = new ArrayList<Resource>();

	public ComponentDisposer(Control control) {
		control.addDisposeListener(this);
	}

	/** Registers the color for disposal and returns it. */
	public Color addColor(Color color) {
		if (color != null) {
			resources.add(color);
		}
		return color;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		for (Resource resource : resources) {
			if (!resource.isDisposed()) {
				resource.dispose();
			}
		}
		resources.clear();
	}
}
