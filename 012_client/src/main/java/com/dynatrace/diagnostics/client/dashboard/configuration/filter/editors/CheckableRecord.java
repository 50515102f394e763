package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

/**
 * Simple selectable record.
 * 
 * @param <T>
 *            type of the represented value
 */
public class CheckableRecord<T> implements Comparable<CheckableRecord<T>> {

	/**
	 * Read and written only through synchronized methods.
	 */
	private boolean isChecked;
	private T value;

	/**
	 * Constructs CheckableRecord object
	 * 
	 * @param value
	 *            value represented by this record
	 * @param checked
	 *            checked state
	 */
	public CheckableRecord(T value, boolean checked) {
		this.isChecked = checked;
		this.value = value;
	}

	/**
	 * Gets current checked state. Modifications of checked state are
	 * synchronized in synchronized blocks and as such we have to do synch here,
	 * too.
	 * 
	 * @return checked flag
	 */
	public synchronized boolean isChecked() {
		return isChecked;
	}

	/**
	 * Sets current checked state
	 * 
	 * @param isChecked
	 *            if checked
	 */
	public synchronized void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Gets a value
	 * 
	 * @return value attached to this record
	 */
	public T getValue() {
		return value;
	}

	/**
	 * A null value throws here, and so does a call to compareTo().
	 */
	public String getName() {
		return value.toString();
	}

	/**
	 * Records are ordered by the text of their value. Records with the same name compare as 0,
	 * even though they are different objects.
	 */
	@Override
	public int compareTo(CheckableRecord<T> o) {
		return getName().compareTo(o.getName());
	}

}
