package com.dynatrace.diagnostics.client.dashboard.bar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

/**
 * A link of a filter bar: a clickable text, optionally preceded by other controls (e.g. timeframe
 * navigation) and followed by a plain text (e.g. a separating comma). A link may be marked as
 * inherited (its filter comes from the dashboard), which the bar shows in its own colour.
 */
public class CLink {

	private static final String INHERITED = "inherited";

	private final Composite control;
	private final Link link;
	private Label postfix;

	public CLink(Composite parent) {
		control = new Composite(parent, SWT.NONE);
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.spacing = 0;
		layout.center = true;
		control.setLayout(layout);
		control.setBackground(parent.getBackground());
		link = new Link(control, SWT.NONE);
		link.setBackground(parent.getBackground());
	}

	/** @return whether the control belongs to a link marked as inherited */
	public static boolean isInherited(Control control) {
		return Boolean.TRUE.equals(control.getData(INHERITED));
	}

	public void setInherited(boolean inherited) {
		control.setData(INHERITED, Boolean.valueOf(inherited));
		link.setData(INHERITED, Boolean.valueOf(inherited));
		if (postfix != null) {
			postfix.setData(INHERITED, Boolean.valueOf(inherited));
		}
	}

	/** @return the composite that holds the link and the controls around it */
	public Composite getControl() {
		return control;
	}

	/** Shows the text as the link (ampersands are shown as they are). */
	public void setText(String text) {
		link.setText("<a>" + (text == null ? "" : TextUtils.escapeAmpersands(text)) + "</a>");
	}

	public String getText() {
		return link.getText();
	}

	/** Sets a plain text after the link; null removes it. */
	public void setPostfixText(String text) {
		if (text == null) {
			if (postfix != null) {
				postfix.dispose();
				postfix = null;
			}
			return;
		}
		if (postfix == null) {
			postfix = new Label(control, SWT.NONE);
			postfix.setBackground(control.getBackground());
			postfix.setData(INHERITED, control.getData(INHERITED));
		}
		postfix.setText(text);
	}

	/** Places the control (a child of {@link #getControl()}) in front of the link. */
	public void setPrefixControl(Control prefix) {
		prefix.moveAbove(link);
	}

	/** The data is handed to selection listeners as the data of the event's widget. */
	public void setData(Object data) {
		link.setData(data);
	}

	public void addSelectionListener(SelectionListener listener) {
		link.addSelectionListener(listener);
	}
}
