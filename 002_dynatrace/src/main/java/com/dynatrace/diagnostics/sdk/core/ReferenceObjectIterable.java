package com.dynatrace.diagnostics.sdk.core;

import java.util.Iterator;

/**
 * Holds references and iterates over all of them.
 */
public interface ReferenceObjectIterable {

	Iterator<?> referenceIterator();
}
