package com.dynatrace.diagnostics.sdk.ui.components.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.dynatrace.diagnostics.sdk.ui.components.TextPatternFilter;

/**
 * A search field and a row of toggles, one per key (see {@link FilterItemData}): the text goes to
 * the {@link #getTextPatternFilter() text filter}, a toggle that is off hides the elements with its
 * key ({@link KeyFilterInterface}) through the {@link #getKeyFilter() key filter}. The default keys
 * are never hidden. Every change is told to the {@link FilterEventListener}, which refreshes the
 * viewer both filters are added to.
 */
public class FilterComponent<K, E> {

	private final FilterEventListener filterEventListener;
	private final TextPatternFilter<E> textPatternFilter;
	private final Set<K> defaultKeys;
	private final Set<K> hiddenKeys = new HashSet<K>();
	private final KeyFilter keyFilter = new KeyFilter();
	private final List<ToolItem> toolItems = new ArrayList<ToolItem>();
	private boolean showSearchTextButton = true;
	private Composite composite;
	private Text searchText;
	private Button searchButton;
	private boolean enabled = true;

	public FilterComponent(FilterEventListener filterEventListener, TextPatternFilter<E> textPatternFilter, K[] defaultKeys) {
		this.filterEventListener = filterEventListener;
		this.textPatternFilter = textPatternFilter;
		this.defaultKeys = defaultKeys == null ? Collections.<K> emptySet() : new HashSet<K>(Arrays.asList(defaultKeys));
	}

	/** Whether a button applies the search text (otherwise every keystroke does). Set before {@link #createControl}. */
	public void setShowSearchTextButton(boolean showSearchTextButton) {
		this.showSearchTextButton = showSearchTextButton;
	}

	public boolean isShowSearchTextButton() {
		return showSearchTextButton;
	}

	/** Builds the search field and one toggle per item in the parent and returns the new composite. */
	public Composite createControl(Composite parent, List<FilterItemData<K>> filterItems) {
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(showSearchTextButton ? 3 : 2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		searchText = new Text(composite, SWT.SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
		searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		searchText.setMessage("Filter"); //$NON-NLS-1$
		if (showSearchTextButton) {
			searchButton = new Button(composite, SWT.PUSH);
			searchButton.setText("Search"); //$NON-NLS-1$
			searchButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					setSearchText(searchText.getText());
				}
			});
			searchText.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					setSearchText(searchText.getText());
				}
			});
		} else {
			searchText.addModifyListener(e -> setSearchText(searchText.getText()));
		}

		ToolBar toolBar = new ToolBar(composite, SWT.FLAT);
		toolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		toolItems.clear();
		if (filterItems != null) {
			for (final FilterItemData<K> item : filterItems) {
				final ToolItem toolItem = new ToolItem(toolBar, SWT.CHECK);
				if (item.getImage() != null) {
					toolItem.setImage(item.getImage());
				} else {
					toolItem.setText(String.valueOf(item.getKey()));
				}
				toolItem.setToolTipText(item.getToolTipText());
				toolItem.setSelection(!hiddenKeys.contains(item.getKey()));
				toolItem.setData(item);
				toolItem.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						setKeyShown(item.getKey(), toolItem.getSelection());
					}
				});
				toolItems.add(toolItem);
			}
		}
		setEnabled(enabled);
		return composite;
	}

	public Composite getControl() {
		return composite;
	}

	/** Filters by the text (null or empty: no text filter) and tells the listener. */
	/** The search text field; null before {@link #createControl} built it. */
	public Text getSearchTextField() {
		return searchText;
	}

	public void setSearchText(String text) {
		String old = textPatternFilter == null ? null : textPatternFilter.getPattern();
		if (textPatternFilter != null) {
			textPatternFilter.setPattern(text);
		}
		String now = textPatternFilter == null ? null : textPatternFilter.getPattern();
		if (old == null ? now != null : !old.equals(now)) {
			fire(FilterEvent.Kind.text);
		}
	}

	/** Shows or hides the elements with the key (default keys are always shown) and tells the listener. */
	public void setKeyShown(K key, boolean shown) {
		boolean changed = shown ? hiddenKeys.remove(key) : hiddenKeys.add(key);
		for (ToolItem item : toolItems) {
			if (!item.isDisposed() && ((FilterItemData<?>) item.getData()).getKey().equals(key)) {
				item.setSelection(shown);
			}
		}
		if (changed) {
			fire(FilterEvent.Kind.key);
		}
	}

	public boolean isKeyShown(K key) {
		return key == null || defaultKeys.contains(key) || !hiddenKeys.contains(key);
	}

	private void fire(FilterEvent.Kind kind) {
		if (filterEventListener != null) {
			filterEventListener.filterChanged(new FilterEvent(this, kind));
		}
	}

	public TextPatternFilter<E> getTextPatternFilter() {
		return textPatternFilter;
	}

	/** Hides the {@link KeyFilterInterface} elements whose key is switched off or who fail their own key check. */
	public ViewerFilter getKeyFilter() {
		return keyFilter;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (searchText != null && !searchText.isDisposed()) {
			searchText.setEnabled(enabled);
		}
		if (searchButton != null && !searchButton.isDisposed()) {
			searchButton.setEnabled(enabled);
		}
		for (ToolItem item : toolItems) {
			if (!item.isDisposed()) {
				item.setEnabled(enabled);
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	private final class KeyFilter extends ViewerFilter {
		@SuppressWarnings("unchecked")
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (!(element instanceof KeyFilterInterface)) {
				return true;
			}
			KeyFilterInterface<K> keyElement = (KeyFilterInterface<K>) element;
			return keyElement.checkKey() && isKeyShown(keyElement.getKey());
		}
	}
}
