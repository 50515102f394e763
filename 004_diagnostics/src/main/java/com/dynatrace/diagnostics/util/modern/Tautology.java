package com.dynatrace.diagnostics.util.modern;

/**
 * A predicate that holds for every object.
 */
public class Tautology implements Predicate<Object> {

	@Override
	public boolean eval(Object object) {
		return true;
	}
}
