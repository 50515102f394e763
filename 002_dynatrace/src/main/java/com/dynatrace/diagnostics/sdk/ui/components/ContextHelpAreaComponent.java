package com.dynatrace.diagnostics.sdk.ui.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only text area, usually at the bottom of a dialog, that explains the control that has
 * the focus: each control gets a focus listener ({@link #getInstanceOfContextHelpListener(String)})
 * that shows its help text there.
 */
public class ContextHelpAreaComponent {

	private static final int HEIGHT_HINT = 48;

	private StyledText textControl;
	private String text = ""; //$NON-NLS-1$

	public ContextHelpAreaComponent() {
	}

	/** A help area added to the given composite at once. */
	public ContextHelpAreaComponent(Composite parent) {
		addToUI(parent);
	}

	/** Creates the text area in the given composite, spanning its grid. */
	public void addToUI(Composite parent) {
		textControl = new StyledText(parent, SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		textControl.setText(text);
		textControl.setEditable(false);
		if (parent.getLayout() instanceof GridLayout) {
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.heightHint = HEIGHT_HINT;
			data.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
			textControl.setLayoutData(data);
		}
	}

	public void setText(String text) {
		this.text = text == null ? "" : text; //$NON-NLS-1$
		if (textControl != null && !textControl.isDisposed()) {
			textControl.setText(this.text);
		}
	}

	public String getText() {
		return text;
	}

	/** The text area, <code>null</code> before {@link #addToUI(Composite)}. */
	public StyledText getTextControl() {
		return textControl;
	}

	/** A listener that shows the given help text while its control has the focus. */
	public FocusListener getInstanceOfContextHelpListener(final String helpText) {
		return new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				setText(helpText);
			}
		};
	}
}
