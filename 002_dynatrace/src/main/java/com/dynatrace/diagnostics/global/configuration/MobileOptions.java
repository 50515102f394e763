/*
 * Holds the mobile user-experience capture settings: three tri-state switches for lifecycles,
 * crashes and errors, plus a per-minute crash report limit. All four fields take part in equals,
 * hashCode, clone and memento persistence. Setters and restore write the fields directly and fire
 * no property changes.
 */
package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Global config object for mobile-specific server options
 *
 */
@SerializedBy({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class MobileOptions extends AbstractEditableConfig {

	// Each capture switch is off, always on, or on only over Wi-Fi.
	public enum MobileUEMCaptureState {off, on, wifiOnly};
	
	public static final String MEMENTO_TYPE_ID = "mobileoptions";
	private static final String CAPTURE_LIFECYCLE_KEY = "captureLifecycle";
	private static final String CAPTURE_CRASHES_KEY = "captureCrashes";
	private static final String CAPTURE_ERRORS_KEY = "captureErrors";
	private static final String MAX_CRASH_REPORTS_PER_MINUTE_KEY = "maxMobileCrashReportsPerMinute";
	
	private MobileUEMCaptureState captureMobileLifecycles = MobileUEMCaptureState.on;
	private MobileUEMCaptureState captureMobileCrashes    = MobileUEMCaptureState.on;
	private MobileUEMCaptureState captureMobileErrors     = MobileUEMCaptureState.on;
	// Default limit of 5 crash reports per minute, which restore also uses when the key is
	// missing.
	private int maxMobileCrashReportsPerMinute = 5;

	public MobileUEMCaptureState getCaptureMobileLifecycles() {
		return captureMobileLifecycles;
	}
	public void setCaptureMobileLifecycles(MobileUEMCaptureState captureMobileLifecycles) {
		this.captureMobileLifecycles = captureMobileLifecycles;
	}

	public MobileUEMCaptureState getCaptureMobileCrashes() {
		return captureMobileCrashes;
	}
	public void setCaptureMobileCrashes(MobileUEMCaptureState captureMobileCrashes) {
		this.captureMobileCrashes = captureMobileCrashes;
	}

	public MobileUEMCaptureState getCaptureMobileErrors() {
		return captureMobileErrors;
	}
	public void setCaptureMobileErrors(MobileUEMCaptureState captureMobileErrors) {
		this.captureMobileErrors = captureMobileErrors;
	}

	public int getMaxMobileCrashReportsPerMinute() {
		return maxMobileCrashReportsPerMinute;
	}
	public void setMaxMobileCrashReportsPerMinute(int maxMobileCrashReportsPerMinute) {
		this.maxMobileCrashReportsPerMinute = maxMobileCrashReportsPerMinute;
	}
	
	@Override
	public int hashCode() {
		// Standard 31-based combination over the same four fields that equals compares, so equal
		// objects hash alike. Null enum fields contribute 0.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((captureMobileLifecycles == null) ? 0 : captureMobileLifecycles.hashCode());
			result = prime * result
					+ ((captureMobileCrashes == null) ? 0 : captureMobileCrashes.hashCode());
			result = prime * result
					+ ((captureMobileErrors == null) ? 0 : captureMobileErrors.hashCode());
			result = prime * result
					+ this.maxMobileCrashReportsPerMinute;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		MobileOptions other = (MobileOptions) obj;
		// Comparing by identity is enough for enum constants, because each constant exists once.
		if (captureMobileLifecycles != other.captureMobileLifecycles) return false;
		if (captureMobileCrashes   != other.captureMobileCrashes) return false;
		if (captureMobileErrors    != other.captureMobileErrors) return false;
		if (maxMobileCrashReportsPerMinute != other.maxMobileCrashReportsPerMinute) return false;
		return true;
	}
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	@Override
	public MobileOptions clone() {
		// All copied values are enum constants or an int, so the clone shares nothing mutable
		// through these fields.
		MobileOptions clone = (MobileOptions) super.clone();
		clone.captureMobileLifecycles = this.captureMobileLifecycles;
		clone.captureMobileCrashes    = this.captureMobileCrashes;
		clone.captureMobileErrors     = this.captureMobileErrors;
		clone.maxMobileCrashReportsPerMinute = this.maxMobileCrashReportsPerMinute;
		return clone;
	}
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// putEnum stores each switch, and getEnum in restoreValidatedState reads it back under the
		// same key.
		memento.putEnum(CAPTURE_LIFECYCLE_KEY, this.captureMobileLifecycles);
		memento.putEnum(CAPTURE_CRASHES_KEY, this.captureMobileCrashes);
		memento.putEnum(CAPTURE_ERRORS_KEY, this.captureMobileErrors);
		memento.putInteger(MAX_CRASH_REPORTS_PER_MINUTE_KEY, this.maxMobileCrashReportsPerMinute);
	}
	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface cache) {
		// A missing key resets the field to a fixed default (on, or 5 for the limit) rather than
		// keeping the current value.
		this.captureMobileLifecycles = memento.getEnum(CAPTURE_LIFECYCLE_KEY, MobileUEMCaptureState.on);
		this.captureMobileCrashes    = memento.getEnum(CAPTURE_CRASHES_KEY, MobileUEMCaptureState.on);
		this.captureMobileErrors     = memento.getEnum(CAPTURE_ERRORS_KEY, MobileUEMCaptureState.on);
		this.maxMobileCrashReportsPerMinute = memento.getInteger(MAX_CRASH_REPORTS_PER_MINUTE_KEY, 5);
	}
	
}
