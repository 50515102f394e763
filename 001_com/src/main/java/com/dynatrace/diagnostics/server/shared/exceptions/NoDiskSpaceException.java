package com.dynatrace.diagnostics.server.shared.exceptions;

import java.io.File;
import java.io.IOException;

/**
 * Occurs when there is not enough disk space to write the data.
 */
public class NoDiskSpaceException extends IOException {

	private static final long serialVersionUID = 8525955506915474043L;

	/**
	 * Accepts the directory being 'no disk space left' and the exception caused.
	 *
	 * @param folder the directory with 'no disk space left'
	 * @param e the actual exception (may contain more useful information as debugging/error analysis help)
	 */
	public NoDiskSpaceException(File folder, Exception e) {
		// Evaluating folder.getAbsolutePath() fails if folder is null. The cause e is kept for
		// error analysis.
		super("Not enough disk space in " + folder.getAbsolutePath() + "!", e);
	}

}
