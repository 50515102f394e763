/*
 * Callback contract: implementers receive an ApplicationUEMExhaustion value through the one method
 * applicationExhaustionChanged.
 */
package com.dynatrace.diagnostics.core.license.shared;

import com.dynatrace.diagnostics.sdk.license.ApplicationUEMExhaustion;

/**
 * Listener for {@link ApplicationUEMExhaustion} change.
 */
public interface ApplicationExhaustionListener {

	void applicationExhaustionChanged(ApplicationUEMExhaustion exhaustion);
	
}
