package com.dynatrace.diagnostics.util.serializer;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Leaves the annotated type or member out of the serialization done by the named factories (by class
 * name); "ANY" names every factory.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcludeFromSerializer {
	String[] value();
}
