/*
 * Task plug-in environment; adds nothing to the general plug-in environment.
 */
package com.dynatrace.diagnostics.pdk;

public interface TaskEnvironment extends PluginEnvironment {
}
