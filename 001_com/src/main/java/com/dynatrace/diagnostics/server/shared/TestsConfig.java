package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/** This class represents the user changeable testruns settings
 */
@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class TestsConfig extends AbstractEditableConfig {

	/**
	 * Initial value of bufferLength; setBufferLength and restored state can replace it.
	 */
	private static final int DEFAULT_LIMIT = 50;
	public static final String MEMENTO_TYPE_ID = "testsconfiguration";

	private int upperLimitViolations = 2;
	private int lowerLimitViolations = 2;
	private int volatilePercent = 100;

	private boolean notifyDegradedRun = false;
	private boolean notifyImprovedRun = false;
	private boolean notifyVolatileRun = false;
	private boolean notifyFailedRun = false;

	private int requiredCalibrationRuns = 5;
	private boolean autoAcceptImprovedRun = true;

	private double falsePositivePercent = 1.0d;
	private boolean enableAutoTimers = true;

    private boolean visitBasedTestrunsCreated = false;
	private int bufferLength = DEFAULT_LIMIT;

	/**
	 * These key strings are what saveState writes and restoreValidatedState reads. Renaming one
	 * leaves earlier saved values unread, and the field falls back to its default.
	 */
	private static final String UPPER_LIMIT_VIOLATIONS_KEY = "upperlimitviolations";
	private static final String LOWER_LIMIT_VIOLATIONS_KEY = "lowerlimitviolations";
	private static final String VOLATILE_PERCENT_KEY = "volatilepercent";
	private static final String NOTIFY_DEGRADED_RUN_KEY = "notifydegradedrun";
	private static final String NOTIFY_IMPROVED_RUN_KEY = "notifyimprovedrun";
	private static final String NOTIFY_VOLATILE_RUN_KEY = "notifyvolatilerun";
	/**
	 * The key says "failing" while the field says "failed". The stored string is what counts, so
	 * keep it as is.
	 */
	private static final String NOTIFY_FAILING_RUN_KEY = "notifyfailingrun";
	private static final String REQUIRED_CALIBRATION_RUNS_KEY = "requiredcalibrationruns";
	private static final String AUTO_ACCEPT_IMPROVED_RUNS_KEY = "autoacceptimprovedruns";
	private static final String FALSE_POSITIVE_PERCENT_KEY = "falsepositivepercent";
	private static final String ENABLE_AUTO_TIMERS_KEY = "enableautotimers";
	private static final String BUFFER_LENGTH_KEY = "bufferlength";
    /**
     * Unlike the other keys this one is camelCase. It has to stay as written to match mementos
     * already stored under it.
     */
    private static final String VISIT_BASED_TESTRUNS_CREATED_KEY = "visitBasedTestrunsCreated";

	/**
	 * Gets the upper limit violations.
	 *
	 * @return the upper limit violations
	 */
	public int getUpperLimitViolations() {
		return upperLimitViolations;
	}

	/**
	 * Sets the upper limit violations.
	 *
	 * @param upperLimitViolations the new upper limit violations
	 */
	public void setUpperLimitViolations(int upperLimitViolations) {
		this.upperLimitViolations = upperLimitViolations;
	}

	/**
	 * Gets the lower limit violations.
	 *
	 * @return the lower limit violations
	 */
	public int getLowerLimitViolations() {
		return lowerLimitViolations;
	}

	/**
	 * Sets the lower limit violations.
	 *
	 * @param lowerLimitViolations the new lower limit violations
	 */
	public void setLowerLimitViolations(int lowerLimitViolations) {
		this.lowerLimitViolations = lowerLimitViolations;
	}

	/**
	 * Gets the volatile percent.
	 *
	 * @return the volatile percent
	 */
	public int getVolatilePercent() {
		return volatilePercent;
	}

	/**
	 * Sets the volatile percent.
	 *
	 * @param volatilePercent the new volatile percent
	 */
	public void setVolatilePercent(int volatilePercent) {
		this.volatilePercent = volatilePercent;
	}

	/**
	 * Checks if is notify degraded run.
	 *
	 * @return true, if is notify degraded run
	 */
	public boolean isNotifyDegradedRun() {
		return notifyDegradedRun;
	}

	/**
	 * Sets the notify degraded run.
	 *
	 * @param notifyDegradedRun the new notify degraded run
	 */
	public void setNotifyDegradedRun(boolean notifyDegradedRun) {
		this.notifyDegradedRun = notifyDegradedRun;
	}

	/**
	 * Checks if is notify improved run.
	 *
	 * @return true, if is notify improved run
	 */
	public boolean isNotifyImprovedRun() {
		return notifyImprovedRun;
	}

	/**
	 * Sets the notify improved run.
	 *
	 * @param notifyImprovedRun the new notify improved run
	 */
	public void setNotifyImprovedRun(boolean notifyImprovedRun) {
		this.notifyImprovedRun = notifyImprovedRun;
	}

	/**
	 * Checks if is notify volatile run.
	 *
	 * @return true, if is notify volatile run
	 */
	public boolean isNotifyVolatileRun() {
		return notifyVolatileRun;
	}

	/**
	 * Sets the notify volatile run.
	 *
	 * @param notifyVolatileRun the new notify volatile run
	 */
	public void setNotifyVolatileRun(boolean notifyVolatileRun) {
		this.notifyVolatileRun = notifyVolatileRun;
	}

	/**
	 * Checks if is notify failed run.
	 *
	 * @return true, if is notify failed run
	 */
	public boolean isNotifyFailedRun() {
		return notifyFailedRun;
	}

	/**
	 * Sets the notify failed run.
	 *
	 * @param notifyFailedRun the new notify failed run
	 */
	public void setNotifyFailedRun(boolean notifyFailedRun) {
		this.notifyFailedRun = notifyFailedRun;
	}

	/**
	 * Sets the required calibration runs.
	 *
	 * @param requiredCalibrationRuns the new required calibration runs
	 */
	public void setRequiredCalibrationRuns(int requiredCalibrationRuns) {
		// None of the setters in this class check ranges. Negative or out-of-range values are
		// stored and saved unchanged.
		this.requiredCalibrationRuns = requiredCalibrationRuns;
	}

	/**
	 * Gets the required calibration runs.
	 *
	 * @return the required calibration runs
	 */
	public int getRequiredCalibrationRuns() {
		return requiredCalibrationRuns;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public boolean isAutoAcceptImprovedRun() {
		return autoAcceptImprovedRun;
	}

	public void setAutoAcceptImprovedRun(boolean autoAcceptImprovedRun) {
		this.autoAcceptImprovedRun = autoAcceptImprovedRun;
	}

	/**
	 * Gets the false positive percent.
	 *
	 * @return the false positive percent
	 */
	public double getFalsePositivePercent() {
		return falsePositivePercent;
	}

	/**
	 * Sets the false positive percent.
	 *
	 * @param falsePositivePercent the new false positive percent
	 */
	public void setFalsePositivePercent(double falsePositivePercent) {
		this.falsePositivePercent = falsePositivePercent;
	}

	/**
	 * Checks if is enable auto timers.
	 *
	 * @return true, if is enable auto timers
	 */
	public boolean isEnableAutoTimers() {
		return enableAutoTimers;
	}

	/**
	 * Sets the enable auto timers.
	 *
	 * @param enableAutoTimers the new enable auto timers
	 */
	public void setEnableAutoTimers(boolean enableAutoTimers) {
		this.enableAutoTimers = enableAutoTimers;
	}

	/**
	 * Gets the buffer length.
	 *
	 * @return the buffer length
	 */
	public int getBufferLength() {
		return bufferLength;
	}

	/**
	 * Sets the buffer length.
	 *
	 * @param bufferLength the new buffer length
	 */
	public void setBufferLength(int bufferLength) {
		this.bufferLength = bufferLength;
	}

	/**
	 * @param visitBasedTestrunsCreated the visitBasedTestrunsCreated to set
	 */
	public void setVisitBasedTestrunsCreated(boolean visitBasedTestrunsCreated) {
		this.visitBasedTestrunsCreated = visitBasedTestrunsCreated;
	}

	/**
	 * @return the visitBasedTestrunsCreated
	 */
	public boolean isVisitBasedTestrunsCreated() {
		return visitBasedTestrunsCreated;
	}

	/**
	 * Each field's current value is the fallback, so a key missing from the memento keeps the
	 * field as it was. For a new instance that is the declared default, e.g. bufferLength 50 or
	 * requiredCalibrationRuns 5. A new field must be added here, in saveState and in clone, or it
	 * will not survive a round trip.
	 */
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface soc) {
		this.upperLimitViolations = memento.getInteger(UPPER_LIMIT_VIOLATIONS_KEY, upperLimitViolations);
		this.lowerLimitViolations = memento.getInteger(LOWER_LIMIT_VIOLATIONS_KEY, lowerLimitViolations);
		this.volatilePercent = memento.getInteger(VOLATILE_PERCENT_KEY, volatilePercent);
		this.notifyDegradedRun = memento.getBoolean(NOTIFY_DEGRADED_RUN_KEY, notifyDegradedRun);
		this.notifyImprovedRun = memento.getBoolean(NOTIFY_IMPROVED_RUN_KEY, notifyImprovedRun);
		this.notifyVolatileRun = memento.getBoolean(NOTIFY_VOLATILE_RUN_KEY, notifyVolatileRun);
		this.notifyFailedRun = memento.getBoolean(NOTIFY_FAILING_RUN_KEY, notifyFailedRun);
		this.requiredCalibrationRuns = memento.getInteger(REQUIRED_CALIBRATION_RUNS_KEY, requiredCalibrationRuns);
		this.falsePositivePercent = memento.getDouble(FALSE_POSITIVE_PERCENT_KEY, falsePositivePercent);
		this.enableAutoTimers = memento.getBoolean(ENABLE_AUTO_TIMERS_KEY, enableAutoTimers);
		this.autoAcceptImprovedRun = memento.getBoolean(AUTO_ACCEPT_IMPROVED_RUNS_KEY, autoAcceptImprovedRun);
		this.bufferLength = memento.getInteger(BUFFER_LENGTH_KEY, bufferLength);
        this.visitBasedTestrunsCreated = memento.getBoolean(VISIT_BASED_TESTRUNS_CREATED_KEY, visitBasedTestrunsCreated);
	}

	/**
	 * Writes every field unconditionally, so a memento saved here has every key
	 * restoreValidatedState looks for.
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mci) {
		memento.putInteger(UPPER_LIMIT_VIOLATIONS_KEY, upperLimitViolations);
		memento.putInteger(LOWER_LIMIT_VIOLATIONS_KEY, lowerLimitViolations);
		memento.putInteger(VOLATILE_PERCENT_KEY, volatilePercent);
		memento.putBoolean(NOTIFY_DEGRADED_RUN_KEY, notifyDegradedRun);
		memento.putBoolean(NOTIFY_IMPROVED_RUN_KEY, notifyImprovedRun);
		memento.putBoolean(NOTIFY_VOLATILE_RUN_KEY, notifyVolatileRun);
		memento.putBoolean(NOTIFY_FAILING_RUN_KEY, notifyFailedRun);
		memento.putInteger(REQUIRED_CALIBRATION_RUNS_KEY, requiredCalibrationRuns);
		memento.putBoolean(AUTO_ACCEPT_IMPROVED_RUNS_KEY, autoAcceptImprovedRun);
		memento.putDouble(FALSE_POSITIVE_PERCENT_KEY, falsePositivePercent);
		memento.putBoolean(ENABLE_AUTO_TIMERS_KEY, enableAutoTimers);
		memento.putInteger(BUFFER_LENGTH_KEY, bufferLength);
        memento.putBoolean(VISIT_BASED_TESTRUNS_CREATED_KEY, visitBasedTestrunsCreated);
	}

	/**
	 * Builds a fresh instance and copies each field through its setter. A field left out here
	 * would silently take its default in the copy. All fields are primitives, so the copy shares
	 * no state with this object.
	 */
	@Override
	public TestsConfig clone(){
		TestsConfig read = new TestsConfig();

		read.setUpperLimitViolations(upperLimitViolations);
		read.setLowerLimitViolations(lowerLimitViolations);
		read.setVolatilePercent(volatilePercent);

		read.setNotifyDegradedRun(notifyDegradedRun);
		read.setNotifyFailedRun(notifyFailedRun);
		read.setNotifyVolatileRun(notifyVolatileRun);
		read.setNotifyImprovedRun(notifyImprovedRun);

		read.setRequiredCalibrationRuns(requiredCalibrationRuns);
		read.setAutoAcceptImprovedRun(autoAcceptImprovedRun);

		read.setFalsePositivePercent(falsePositivePercent);
		read.setEnableAutoTimers(enableAutoTimers);
		read.setBufferLength(bufferLength);
		read.setVisitBasedTestrunsCreated(visitBasedTestrunsCreated);

		return read;
	}
}
