package com.dynatrace.diagnostics.sdk.ui.components.internal;

/**
 * Record used as input data for a virtual checkbox tables.
 * Wraps a single record of a list of items that can be checked/unchecked.
 * There are three attributes associated with each record:
 *  - value      - object containing data (parameterized type)
 *  - name       - string used to describe the record in the table (derived from the value)
 *  - checkstate - boolean attribute defining the current state of table item
 */
public class CheckboxRecord<T> implements CheckableInterface, Comparable<CheckboxRecord<T>> {
  
  /**
   * The check state is guarded by synchronized, but value is not.
   */
  private boolean checked;
  private T value;
  
  
  public CheckboxRecord(T value, boolean checked) {
    super();
    this.checked = checked;
    this.value = value;
  }

  /**
   * Get this element's check state
   * @return true if the element is checked
   */
  public synchronized boolean isChecked() {
    return checked;
  }
  
  /**
   * Set the element's checked state
   * @param checked new checkstate
   */
  public synchronized void setChecked(boolean checked) {
    this.checked = checked;
  }
  
  /**
   * Return this record's value
   * @return the elements value
   */
  public T getValue() {
    return value;
  }
  
  public String getName() {
    // The name is taken from value.toString(), so a null value throws here.
    return value.toString();
  }
     
  /**
   * Records are ordered by name only. Two records with equal names compare as 0 even when their
   * values differ.
   */
  @Override
  public int compareTo(CheckboxRecord<T> o) {
    return getName().compareTo(o.getName());
  }
}
