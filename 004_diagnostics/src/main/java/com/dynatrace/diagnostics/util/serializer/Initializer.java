package com.dynatrace.diagnostics.util.serializer;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tells what sets a member that the serializers leave out: the named serializer (by class name), or,
 * with isStatic, the member's own initializer.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface Initializer {

	String serializer() default "";

	boolean isStatic() default false;
}
