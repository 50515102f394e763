/*
 * Checked exception for bootstrap failures; its constructors are package-private, and
 * BaseFixpackCenter uses it to wrap I/O and parse errors raised while loading fixpacks.
 */
package com.dynatrace.diagnostics.bootstrap;

public class BootstrappingException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	BootstrappingException(final String msg)
	{
		super(msg);
	}
	
	BootstrappingException(final String msg, final Throwable cause)
	{
		super(msg, cause);
	}
}
