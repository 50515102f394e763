package com.dynatrace.diagnostics.util.serializer;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes the values the annotated member takes: numeric bounds, or a directory relative to the
 * installation.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Value {

	long numericLowerBound() default Long.MIN_VALUE;

	long numericUpperBound() default Long.MAX_VALUE;

	boolean isRelativeDirectory() default false;
}
