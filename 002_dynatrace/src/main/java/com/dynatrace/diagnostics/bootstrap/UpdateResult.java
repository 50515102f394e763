package com.dynatrace.diagnostics.bootstrap;

import java.util.Collection;

/**
 * The result of an update action.
 */
public interface UpdateResult {
    /**
     * @return If the update was successful or not.
     */
    boolean isSuccess();

    /**
     * @return The raw error message of the update process.
     */
    String getRawErrorMessage();

    String getLocalizedErrorMessage();
    
    String getEnglishErrorMessage();

	/**
	 * The error is given as a message key and format arguments rather than as finished text.
	 */
	void setErrorMessage(String key, Object... arguments);
    
    /**
     * @return Returns <code>true</code> if a restart is required to apply the updated resources.
     */
    boolean isRestartRequired();

	/**
	 * Nested results, kept apart from this result's own restart flag.
	 */
	Collection<UpdateResult> getSubResults();

	boolean isRestartRequiredBySubResults();

	String getTargetId();
}
