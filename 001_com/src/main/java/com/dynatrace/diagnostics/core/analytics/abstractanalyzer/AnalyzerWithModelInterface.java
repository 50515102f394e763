/*
 * Declares no methods, so it serves only as a type marker.
 */
package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

public interface AnalyzerWithModelInterface {

}
