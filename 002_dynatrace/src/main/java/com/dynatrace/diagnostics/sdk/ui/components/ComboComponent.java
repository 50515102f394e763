package com.dynatrace.diagnostics.sdk.ui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A combo box whose items carry data objects. Items are collected with
 * {@link #addItem(Object, String)} and shown by {@link #applyItemSet()}, optionally sorted by
 * their labels; the selection is read and set by data object.
 */
public class ComboComponent<T> {

	private static final class Item<T> {
		final T data;
		final String label;

		Item(T data, String label) {
			this.data = data;
			this.label = label == null ? "" : label; //$NON-NLS-1$
		}
	}

	private final Combo combo;
	private final boolean sorted;
	private final List<Item<T>> pending = new ArrayList<Item<T>>();
	private final List<Item<T>> items = new ArrayList<Item<T>>();
	private T defaultSelection;

	/** A combo whose items are sorted by label. */
	public ComboComponent(Composite parent, int style) {
		this(parent, style, true);
	}

	/**
	 * @param sorted whether {@link #applyItemSet()} sorts the items by label
	 */
	public ComboComponent(Composite parent, int style, boolean sorted) {
		this.combo = new Combo(parent, style);
		this.sorted = sorted;
	}

	public Combo getComboComponent() {
		return combo;
	}

	/** Collects an item; it is shown once {@link #applyItemSet()} is called. */
	public void addItem(T data, String label) {
		pending.add(new Item<T>(data, label));
	}

	/** Shows the collected items, sorted if the combo was made so. */
	public void applyItemSet() {
		applyItemSet(false);
	}

	/**
	 * Shows the collected items after those already shown, sorted if the combo was made so; keeps
	 * the selection if its item is still there, else selects the default selection. With notify
	 * the first item is selected where none is, and the selection listeners are told.
	 */
	public void applyItemSet(boolean notify) {
		T selection = getSelection();
		items.addAll(pending);
		pending.clear();
		if (sorted) {
			Collections.sort(items, new Comparator<Item<T>>() {
				@Override
				public int compare(Item<T> o1, Item<T> o2) {
					return o1.label.compareToIgnoreCase(o2.label);
				}
			});
		}
		String[] labels = new String[items.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = items.get(i).label;
		}
		combo.setItems(labels);
		if (selection == null || !setSelection(selection)) {
			if (defaultSelection != null) {
				setSelection(defaultSelection);
			}
		}
		if (notify && !items.isEmpty()) {
			if (getSelectionIndex() < 0) {
				combo.select(0);
			}
			combo.notifyListeners(SWT.Selection, new Event());
		}
	}

	/** Removes all items, shown and collected. */
	public void removeAll() {
		items.clear();
		pending.clear();
		combo.removeAll();
	}

	/** The data objects of the shown items, in their order. */
	public List<T> getItems() {
		List<T> result = new ArrayList<T>(items.size());
		for (Item<T> item : items) {
			result.add(item.data);
		}
		return result;
	}

	public int getItemCount() {
		return items.size();
	}

	/** The data of the selected item; null if none is selected. */
	public T getSelection() {
		int index = combo.getSelectionIndex();
		return index < 0 || index >= items.size() ? null : items.get(index).data;
	}

	public int getSelectionIndex() {
		return combo.getSelectionIndex();
	}

	/**
	 * Selects the item of the data.
	 *
	 * @return false if no shown item carries the data
	 */
	public boolean setSelection(T data) {
		for (int i = 0; i < items.size(); i++) {
			T itemData = items.get(i).data;
			if (itemData == null ? data == null : itemData.equals(data)) {
				combo.select(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects the item of the data; with notify the selection listeners are told as if the user
	 * had selected it.
	 *
	 * @return false if no shown item carries the data
	 */
	public boolean setSelection(T data, boolean notify) {
		boolean found = setSelection(data);
		if (found && notify) {
			combo.notifyListeners(SWT.Selection, new Event());
		}
		return found;
	}

	public void setSelectionByIndex(int index) {
		combo.select(index);
	}

	/** Selects the item of the data now if shown, and whenever the items are applied without a selection. */
	public void setDefaultSelection(T data) {
		this.defaultSelection = data;
		if (getSelection() == null) {
			setSelection(data);
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		combo.addSelectionListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		combo.removeSelectionListener(listener);
	}

	public void setEnabled(boolean enabled) {
		combo.setEnabled(enabled);
	}

	/** Sets the text shown in the combo's field (of an editable combo) without choosing an item. */
	public void setText(String text) {
		combo.setText(text);
	}

	public void setVisibleItemCount(int count) {
		combo.setVisibleItemCount(count);
	}

	public boolean isDisposed() {
		return combo.isDisposed();
	}
}
