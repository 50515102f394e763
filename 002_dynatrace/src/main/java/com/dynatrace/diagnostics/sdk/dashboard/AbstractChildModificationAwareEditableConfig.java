package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * An editable config that counts as dirty while one of its sub configs is.
 */
public abstract class AbstractChildModificationAwareEditableConfig extends AbstractEditableConfig {

	protected AbstractChildModificationAwareEditableConfig() {
		setDirtyStateHandling(true);
	}
}
