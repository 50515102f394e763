package com.dynatrace.diagnostics.sdk.memento;

/**
 * Context for resolving injections
 *
 */
public interface PasteContext {

    /**
     * Gets the specified attribute
     * @param key
     * @return the attribute stored under the key
     */
    public Object getAttribute(String key);
}
