/*
 * Base for boolean-valued pattern nodes: a subclass supplies calculate and toString, and
 * conversion to string form wraps the node's text in a new StringValue.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns;

public abstract class BooleanValue extends AbstractValue {
	
	/**
	 * Constant node that always evaluates to true and renders as "true"; FALSE below mirrors it.
	 */
	public static BooleanValue TRUE = new BooleanValue() {
		
		@Override
		public boolean calculate() { return true; }
		
		@Override
		public String toString() { return "true"; }
	};
	
	public static BooleanValue FALSE = new BooleanValue() {
		
		@Override
		public boolean calculate() { return false; }
		
		@Override
		public String toString() { return "false"; }
	};
	
	
	@Override
	public abstract boolean calculate();
	
	@Override
	public StringValue asStringValue() {
		return new StringValue(toString());
	}
	
	@Override
	public BooleanValue asBooleanValue() {
		return this;
	}
	
}
