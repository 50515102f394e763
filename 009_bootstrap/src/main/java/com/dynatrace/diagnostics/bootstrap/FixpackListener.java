package com.dynatrace.diagnostics.bootstrap;

/**
 * Told once the fixpack center instance is set.
 */
public interface FixpackListener {

	void fixpackCenterSet(FixpackCenter fixpackCenter);
}
