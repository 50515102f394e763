package com.dynatrace.diagnostics.client.domain.configuration.tier;

/**
 * Modes for the wizards
 */
public enum WizardMode {
	/**
	 * Order here fixes the ordinal values.
	 */
	exclude, zoominto, include
}
