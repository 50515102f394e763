package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Base of the data models of dashlets: an identifier and the data (of type T) the dashlet
 * shows; {@link #getDataObjects()} gives the data as the records the dashlet lists.
 */
public abstract class AbstractDataModel<T> implements DataModelInterface<T> {

	private final String identifier;
	private T data;

	protected AbstractDataModel(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public String getIdentifier() {
		return identifier;
	}

	@Override
	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/** Forgets the data. */
	public void clear() {
		setData(null);
	}

	/** The number of records ({@link #getDataObjects()}). */
	public int size() {
		Object[] objects = getDataObjects();
		return objects == null ? 0 : objects.length;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + identifier + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
