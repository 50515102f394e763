/*
 * Stacks a warning bar above a content area in a one-column grid. When shown, the bar spans the
 * full width; when hidden, it is excluded from the layout, and the content area takes the
 * remaining space. Views are placed in getComponentForView, whose fill layout stretches its child.
 */
package com.dynatrace.diagnostics.browser.client.warnings;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Parent Composite for other Components. Works like a Sandwich:<br/>
 * 1. Warning Component<br/>
 * 2. Composite for other Controls
 */
public class ParentComposite extends Composite implements WarningComposite {

	private WarningComponent warning;
	private Composite componentForView;

	/** Public Constructor */
	public ParentComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).create());
		warning = new WarningComponent(this, SWT.NONE);
		// custom components
		componentForView = new Composite(this, SWT.NONE);
		componentForView.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		componentForView.setLayout(new FillLayout());

		// Starts with the warning bar hidden and excluded from layout.
		hide();
	}

	@Override
	public void show(String message) {
		warning.setText(message);
		warning.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		warning.setVisible(true);
		// Relays out so the bar, now included again, takes its space above the content.
		layout();
	}

	@Override
	public void hide() {
		// Excluding the bar from the grid lets the content area claim the space it used.
		warning.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		warning.setVisible(false);
	}

	public Composite getComponentForView() {
		return componentForView;
	}

}
