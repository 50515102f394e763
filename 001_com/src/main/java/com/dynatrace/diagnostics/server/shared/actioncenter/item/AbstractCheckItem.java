/*
 * Holds the error and warning counters that each check item raises in setResponse; clear resets
 * both to zero so an item can be reused.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

public abstract class AbstractCheckItem implements CheckItem {

	protected int errors;
	protected int warnings;

	@Override
	public final int getErrors() {
		return this.errors;
	}

	@Override
	public final int getWarnings() {
		return this.warnings;
	}

	@Override
	public boolean isSingle() {
		return false;
	}

	@Override
	public final void clear() {
		this.errors = 0;
		this.warnings = 0;
	}
}
