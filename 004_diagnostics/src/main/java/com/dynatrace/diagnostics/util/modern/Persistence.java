package com.dynatrace.diagnostics.util.modern;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * Use this annotation to set the mode of how a field is handled when persisting
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
public @interface Persistence {

	// The default mode is include, so only an explicit exclude marks a field differently.
	public enum Mode {
		include, exclude
	};

	/**
	 * 
	 * @return <code>Mode.include</code> if this field has to be persisted, <code>Mode.exclude</code> otherwise
	 */
	public Mode mode() default Mode.include;
}
