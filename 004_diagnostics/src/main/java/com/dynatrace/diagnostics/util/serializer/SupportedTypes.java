package com.dynatrace.diagnostics.util.serializer;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the types (by class name) that the annotated member may hold, beyond its declared type; or
 * allows primitive wrappers and strings, or, for a collection, only elements of one identical type.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface SupportedTypes {

	String[] value() default {};

	boolean primitiveTypesAndString() default false;

	boolean identicalTypeForCollection() default false;
}
