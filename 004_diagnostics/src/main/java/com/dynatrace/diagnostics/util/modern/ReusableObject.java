package com.dynatrace.diagnostics.util.modern;

/**
 * 
 * Base class for objects that may be reused.
 * 
 */
public abstract class ReusableObject {

}
