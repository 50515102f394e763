/*
 * Wraps a single SWT label in a zero-margin composite so it can sit in a JFace contribution
 * manager, holding text, tooltip, font and color in fields until the control exists. The
 * constructors only store values and createControl builds the widgets from them, so setText,
 * setToolTipText and setEnabled, which write straight to the label, need createControl to have run
 * first.
 */
package com.dynatrace.diagnostics.client.components;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class LabelContributionItem extends ControlContribution {

	private boolean isEnabled = false;
	private String text = null;
	private String toolTip = null;
	private Label label = null;
	private Font font = null;
	private Color foreground = null;
	private Composite composite; 
	
	/**
	 * Defaults to enabled, with no font and no foreground color.
	 */
	public LabelContributionItem(String id, String text) {
		this(id, text, true);
	}

	public LabelContributionItem(String id, String text, boolean enabled) {
		this(id, text, enabled, null, null);
	}
	
	public LabelContributionItem(String id, String text, boolean enabled, Font font, Color foreground) {
		super(id);
		this.text = text;
		this.isEnabled = enabled;
		this.font = font;
		this.foreground = foreground;
	}

	protected Control createControl(Composite parent) {
		
		composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);
		
		label = new Label(composite, SWT.NONE);
		label.setFont(font);
		label.setForeground(foreground);
		
		label.setText(text);
		label.setEnabled(isEnabled);
		label.setToolTipText(toolTip);
		
		GridData data = new GridData();
		// Grabbing extra height with GridData's default center alignment keeps the label
		// vertically centered when the row is taller than the text.
		data.grabExcessVerticalSpace = true;
		label.setLayoutData(data);

		return composite;
	}

	public void setText(String text) {
		this.text = text;
		label.setText(text);
	}
	public void setToolTipText(String toolTip) {
		this.toolTip = toolTip;
		label.setToolTipText(toolTip);
	}
	public Label getControl() {
		return label;
	}
	public void setEnabled(boolean isEnabled) {
		this.label.setEnabled(isEnabled);
	}
	
	/**
	 * Colors both the wrapper and the label so the parent's color shows nowhere around the text;
	 * each is skipped before creation or after disposal.
	 */
	public void setBackground(Color background) {
		if (composite != null && !composite.isDisposed())
			composite.setBackground(background);
		if (label != null && !label.isDisposed())
			label.setBackground(background);
	}
}
