/*
 * Two constants, ADD and EDIT, naming a dialog's mode.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

public enum DialogMode {
	ADD,
	EDIT
}
