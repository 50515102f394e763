package com.dynatrace.diagnostics.pdk;

/**
 * A PurePath an incident refers to; its toString identifies it.
 */
public interface PurePath {
}
