package com.dynatrace.diagnostics.core.datacenter.access;

import java.io.IOException;

/** Iterative job / visitor for sessions containing path data.
 */
public interface PurePathSessionJob {
	/**
	 * Gets the reader to pull path data from. Both executeSessionJob overloads also declare the
	 * IOException this may throw.
	 */
	public void run(PurePathSessionReaderInterface session) throws IOException;
}
