package com.dynatrace.diagnostics.sdk.memento;

/**
 * Interface for attributes whose primary value can be replaced while restoring with a
 * {@link RuntimeStatefulObjectBuilder}. Such attributes get the runtime mementos and the builder passed on.
 *
 * @param <T> type of the primary attribute
 */
public interface PasteAttribute<T> {

    /**
     * Sets the builder
     *
     * @param builder
     */
    void setStatefulObjectBuilder(final StatefulObjectBuilder builder);

    /**
     * Sets the optional runtime memento array
     *
     * @param mementos
     */
    void setRuntimeMementos(final MementoInterface[] mementos);

    /**
     * Sets the primary Attribute
     *
     * @param value
     */
    void setPrimary(final T value);

    /**
     * Gets the primary Attribute
     *
     * @return the primary attribute
     */
    T getPrimary();

}
