/*
 * Names a word of the pattern language and flags whether it is a function or an operator. The
 * shared default list registers the names of the four string functions (contains, equals,
 * ends-with, starts-with) and the and, or and not operators.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns;

import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions.Contains;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions.EndsWith;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions.Equals;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.functions.StartsWith;

import java.util.ArrayList;
import java.util.Collection;

public class Keyword {
	
	private final String name;
	private final boolean function;
	
	public Keyword(String name, boolean function) {
		super();
		this.name = name;
		this.function = function;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isFunction() {
		return function;
	}
	
	/**
	 * Filled by the instance initializer of an anonymous ArrayList subclass: the four function
	 * names come first with the flag true, then the three operator names with false.
	 */
	public static final Collection<Keyword> DEFAULT_KEYWORDS = new ArrayList<Keyword>(){
		{
			add(new Keyword(Contains.FUNCTION_NAME, true));
			add(new Keyword(Equals.FUNCTION_NAME, true));
			add(new Keyword(EndsWith.FUNCTION_NAME, true));
			add(new Keyword(StartsWith.FUNCTION_NAME, true));
			add(new Keyword(And.OPERATOR_NAME, false));
			add(new Keyword(Or.OPERATOR_NAME, false));
			add(new Keyword(Not.OPERATOR_NAME, false));
		}
	};
}
