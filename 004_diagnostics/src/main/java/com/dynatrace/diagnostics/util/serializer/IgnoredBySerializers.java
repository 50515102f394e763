package com.dynatrace.diagnostics.util.serializer;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that the named serialization factories (by class name) do not write; "ANY", the
 * default, names every factory.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoredBySerializers {
	String[] value() default { "ANY" };
}
