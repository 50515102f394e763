package com.dynatrace.diagnostics.util.serializer;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Leaves the annotated type or member out of the serialization done by the named factories (by class
 * name); "ANY" names every factory. A member left out may be set after reading by {@link #initializedBy()},
 * only where the parent object is of the class {@link #initializedIfParent()}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ExcludeFromSerializer {
	String[] value() default "ANY";

	Initializer initializedBy() default @Initializer;

	String initializedIfParent() default "";

	/** whether the member counts when comparing a read object to the written one */
	boolean compareIfInitialized() default true;
}
