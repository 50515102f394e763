/*
 * Accepts an import file only when pathHasDirectoryThatEndsWith finds a directory ending in
 * ".session".
 */
package com.dynatrace.diagnostics.core.datacenter;

import java.io.File;

public class SessionFilenameFilter extends ImportFilenameFilter
{	
	/** {@inheritDoc} */
	@Override
	public boolean accept( File dir, String name ) 
	{
		return pathHasDirectoryThatEndsWith( name, ".session", 1 );
	}
}
