/*
 * Callbacks that receive warnings and errors, with source name, line, line text and offset.
 */
package com.dynatrace.diagnostics.javascript.rhino;

public interface ErrorReporter   {

    void warning(String message, String sourceName, int line, String lineSource, int lineOffset);

    void error(String message, String sourceName, int line, String lineSource, int lineOffset);

}
