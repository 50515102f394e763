package com.dynatrace.diagnostics.core.analytics;

/**
 * A column an analyzer can group its records by: it names the column and passes the column's
 * value from a source object of type S to a result record of type D.
 *
 * @param <S> the type the value is read from
 * @param <D> the record type the value is written to
 */
public abstract class GroupingColumn<S, D> {

	private final String column;
	private final String value;

	/**
	 * @param column the id of the column, as stored in the selected grouping columns
	 * @param value the name the column is shown with
	 */
	protected GroupingColumn(String column, String value) {
		this.column = column;
		this.value = value;
	}

	public String getColumn() {
		return column;
	}

	public String getValue() {
		return value;
	}

	public abstract Class<S> getSourceClass();

	public abstract Class<D> getDestClass();

	/**
	 * Copies this column's value from <code>source</code> to <code>dest</code>.
	 */
	public abstract void passValue(S source, D dest);
}
