package com.dynatrace.diagnostics.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Annotation to mark a type, field, constructor or method to be documented.
 */
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface PleaseDocument {

	/**
	 * some explanation what needs to be documented.
	 * @return explanation for documentation
	 */
	String[] value();

	/**
	 * a measure for priority
	 * @return priority. higher means more prio
	 */
	int votes() default 1;
}
