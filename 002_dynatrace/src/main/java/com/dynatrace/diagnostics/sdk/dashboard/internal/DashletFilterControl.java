package com.dynatrace.diagnostics.sdk.dashboard.internal;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import com.dynatrace.diagnostics.sdk.ui.components.filter.FilterControl;
import com.dynatrace.diagnostics.sdk.ui.components.filter.Filterable;

/**
 * The one filter field of the client's tool bar: it filters the dashlet that is set as its
 * filterable (the active one) and tells its focus listener when the field gains or loses the
 * focus.
 */
public final class DashletFilterControl extends ControlContribution {

	public static final String ID = DashletFilterControl.class.getName();

	/** Told when the filter field gains or loses the focus. */
	public interface DashletFilterControlFocusListener {
		void focusGained();

		void focusLost();
	}

	private static DashletFilterControl instance;

	private final FilterControl filterControl = new FilterControl(false);
	private DashletFilterControlFocusListener focusListener;
	private Filterable filterable;
	private Color background;
	private Color foreground;

	private DashletFilterControl() {
		super(ID);
	}

	public static synchronized DashletFilterControl getInstance() {
		if (instance == null) {
			instance = new DashletFilterControl();
		}
		return instance;
	}

	public void setFocusListener(DashletFilterControlFocusListener focusListener) {
		this.focusListener = focusListener;
	}

	/** Filters the given one from now on (null for none); the field is enabled only with one. */
	public void setFilterable(Filterable filterable) {
		if (this.filterable != null) {
			filterControl.removeFilterable(this.filterable);
		}
		this.filterable = filterable;
		if (filterable != null) {
			filterControl.addFilterable(filterable);
		}
		filterControl.setEnabled(filterable != null);
	}

	@Override
	protected Control createControl(Composite parent) {
		Composite control = filterControl.createControl(parent);
		filterControl.setEnabled(filterable != null);
		Text text = filterControl.getTextControl();
		text.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				if (focusListener != null) {
					focusListener.focusGained();
				}
			}

			@Override
			public void focusLost(FocusEvent e) {
				if (focusListener != null) {
					focusListener.focusLost();
				}
			}
		});
		applyColors();
		return control;
	}

	/** The control of the field; null before it is made. */
	public Composite getFilterControl() {
		return filterControl.getControl();
	}

	public void setBackground(Color background) {
		this.background = background;
		applyColors();
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
		applyColors();
	}

	private void applyColors() {
		Text text = filterControl.getTextControl();
		if (text == null || text.isDisposed()) {
			return;
		}
		if (background != null) {
			text.setBackground(background);
		}
		if (foreground != null) {
			text.setForeground(foreground);
		}
	}
}
