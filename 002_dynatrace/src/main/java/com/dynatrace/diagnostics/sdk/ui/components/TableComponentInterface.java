package com.dynatrace.diagnostics.sdk.ui.components;

/**
 * A table or tree component showing rows of type T, by its control wrapper.
 */
public interface TableComponentInterface<T> {

	/** The wrapper of the component's control. */
	ControlWrapperInterface<?, ?> getControlWrapper();

	/** The row of type T that the data of an item of the control stands for. */
	T getTypedDataObject(Object data);
}
