package com.dynatrace.diagnostics.sdk.ui.components.filter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A search field that filters its {@link Filterable}s while the user types: a text applies the
 * filter, an empty field clears it. With a label the field is headed by "Filter:".
 */
public class FilterControl {

	private final boolean showLabel;
	private final List<Filterable> filterables = new ArrayList<Filterable>();
	private Composite composite;
	private Text text;
	private boolean enabled = true;

	public FilterControl(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public Composite createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(showLabel ? 2 : 1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (showLabel) {
			Label label = new Label(composite, SWT.NONE);
			label.setText("Filter:"); //$NON-NLS-1$
		}
		text = new Text(composite, SWT.SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.addModifyListener(e -> filter(text.getText()));
		setEnabled(enabled);
		return composite;
	}

	public void addFilterable(Filterable filterable) {
		if (filterable != null && !filterables.contains(filterable)) {
			filterables.add(filterable);
		}
	}

	public void removeFilterable(Filterable filterable) {
		filterables.remove(filterable);
	}

	/** Sets the text of the field (which filters) or, without a field, filters directly. */
	public void setFilterText(String filter) {
		if (text != null && !text.isDisposed()) {
			text.setText(filter == null ? "" : filter); //$NON-NLS-1$
		} else {
			filter(filter);
		}
	}

	public String getFilterText() {
		return text == null || text.isDisposed() ? null : text.getText();
	}

	private void filter(String filter) {
		for (Filterable filterable : new ArrayList<Filterable>(filterables)) {
			if (!filterable.isFilterable()) {
				continue;
			}
			if (filter == null || filter.isEmpty()) {
				filterable.clearFilter();
			} else {
				filterable.applyFilter(filter);
			}
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (text != null && !text.isDisposed()) {
			text.setEnabled(enabled);
		}
	}

	public void setFocus() {
		if (text != null && !text.isDisposed()) {
			text.setFocus();
		}
	}

	public Composite getControl() {
		return composite;
	}

	/** The text field; null before the control is made. */
	public Text getTextControl() {
		return text;
	}
}
