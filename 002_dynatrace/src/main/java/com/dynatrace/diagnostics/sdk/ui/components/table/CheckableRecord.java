/*
 * Wraps a fixed value together with a checked flag whose accessors are synchronized, and orders
 * records by the text of the value's toString.
 */
package com.dynatrace.diagnostics.sdk.ui.components.table;

public class CheckableRecord<T> implements Comparable<CheckableRecord<T>> {
	private boolean checked;
	private T value;

	public CheckableRecord(T value, boolean checked) {
		this.checked = checked;
		this.value = value;
	}

	public synchronized boolean isChecked() {
		return checked;
	}

	public synchronized void setChecked(boolean checked) {
		this.checked = checked;
	}

	public T getValue() {
		return value;
	}

	public String getName() {
		return value.toString();
	}

	@Override
	public int compareTo(CheckableRecord<T> o) {
		return getName().compareTo(o.getName());
	}
}
