package com.dynatrace.diagnostics.client.communication;

/**
 * Checked exception with no message or data beyond its type.
 */
public class LoginFailedException extends Exception
{
	private static final long serialVersionUID = 1L;
}
