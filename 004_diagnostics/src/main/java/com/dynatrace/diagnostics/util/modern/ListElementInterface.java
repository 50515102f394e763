package com.dynatrace.diagnostics.util.modern;

/**
 * Provides type safe access to next element and setting 
 * it's value.
 */
public interface ListElementInterface<E> {
    /**
     * @return returns next element in sequence or <code>null</code>
     */
    E getNext();
    
    /**
     * Sets up next element
     * 
     * @param next should not be <code>null</code>
     */
    void setNext(E next);
}
