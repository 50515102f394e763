/*
 * Result kinds a TriggerResponse reports; OK marks success.
 */
package com.dynatrace.diagnostics.util.debugtrigger;

public enum TriggerAnswerType
{
	OK,
	PermissionDeniedException,
	IllegalStateException,
	NoSuchElementException,
	Exception,
}
