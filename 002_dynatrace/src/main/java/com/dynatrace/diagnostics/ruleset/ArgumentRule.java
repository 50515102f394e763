package com.dynatrace.diagnostics.ruleset;

/**
 * A rule on the type of a method argument; whether the argument's value is captured.
 */
public class ArgumentRule extends Rule {

	private boolean capture;

	public ArgumentRule() {
	}

	public ArgumentRule(String pattern) {
		super(pattern);
	}

	public boolean isCapture() {
		return capture;
	}

	public void setCapture(boolean capture) {
		this.capture = capture;
	}
}
