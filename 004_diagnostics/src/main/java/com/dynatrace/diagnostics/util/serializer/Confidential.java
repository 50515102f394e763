package com.dynatrace.diagnostics.util.serializer;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that holds confidential data, and of which kind it is.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Confidential {

	enum Kind {
		String, Map, SQL
	}

	Kind value() default Kind.String;
}
