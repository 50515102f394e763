package com.dynatrace.diagnostics.metadata;

/**
 * Anything that carries annotations.
 */
public interface MetaAnnotatable {

	int getAnnotationCount();

	MetaAnnotation[] getAnnotations();
}
