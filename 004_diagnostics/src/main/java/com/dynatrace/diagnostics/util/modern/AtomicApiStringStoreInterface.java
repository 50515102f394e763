package com.dynatrace.diagnostics.util.modern;

/**
 * An item whose APIs are read through {@link ApiAccessInterface} and set as a whole.
 */
public interface AtomicApiStringStoreInterface extends ApiAccessInterface {

	void setApis(String[] apis);
}
