package com.dynatrace.diagnostics.common.debugflag;

/**
 * The multiplicator is always an int, for long properties as well. It is applied only when the
 * value is read.
 */
abstract class NumericDebugProperty extends AbstractDebugProperty {
	protected final int multiplicator; 
	
	NumericDebugProperty(String key, int multiplicator) {
		super(key);
		this.multiplicator = multiplicator;
	}
}
