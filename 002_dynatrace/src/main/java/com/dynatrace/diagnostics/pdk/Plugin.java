package com.dynatrace.diagnostics.pdk;

/**
 * A plug-in the server loads: a {@link Task}, a {@link Monitor} or an action ({@link Action}, {@link ActionV2}).
 */
public interface Plugin {
}
