/*
 * A server-path-based measure, typed MeasureType.PhpErrorMeasure, that filters by five string
 * matchers: error message, exception class, throwing class, throwing method and error type. Two
 * measures count as the same configuration only when they have the exact same class and each of
 * this measure's matchers accepts the other's corresponding pattern. The source-group comparison
 * adds the superclass check on top of that. Each matcher is persisted as a pattern and match-mode
 * pair in a memento: restoreState rebuilds all five and saveState writes them back. clone gives
 * the copy its own matcher objects.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.sdk.string.StringMatcher;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PhpErrorMeasure extends ServerPathBasedMeasure<MeasureConfig> {

	/**
	 * Each criterion uses two memento keys. The plain key holds the pattern, and the same key with
	 * "matcher" appended holds the match mode, for example "errormessage" and
	 * "errormessagematcher".
	 */
	private static final String ERROR_MESSAGE_KEY = "errormessage";

	private static final String ERROR_MESSAGE_MATCHER_KEY = ERROR_MESSAGE_KEY + "matcher";

	private static final String EXCEPTION_CLASS_KEY = "exceptionclass";

	private static final String EXCEPTION_CLASS_MATCHER_KEY = EXCEPTION_CLASS_KEY + "matcher";

	private static final String THROWING_CLASS_KEY = "throwingclass";

	private static final String THROWING_CLASS_MATCHER_KEY = THROWING_CLASS_KEY + "matcher";

	private static final String THROWING_METHOD_KEY = "throwingmethod";

	private static final String THROWING_METHOD_MATCHER_KEY = THROWING_METHOD_KEY + "matcher";
	
	private static final String ERROR_TYPE_KEY = "errortype";
	
	private static final String ERROR_TYPE_MATCHER_KEY = ERROR_TYPE_KEY + "matcher";

	/**
	 * Each matcher starts as a default StringMatcher. restoreState replaces all five, and the
	 * setters swap in the caller's object by reference.
	 */
	private StringMatcher errorMessageMatcher = new StringMatcher();

	private StringMatcher exceptionClassMatcher = new StringMatcher();

	private StringMatcher throwingClassMatcher = new StringMatcher();

	private StringMatcher throwingMethodMatcher = new StringMatcher();
	
	private StringMatcher errorTypeMatcher = new StringMatcher();

	public PhpErrorMeasure() {
	}

	/**
	 * @param metricReference
	 *            metric object
	 */
	public PhpErrorMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.PhpErrorMeasure;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> mc) {
		// Exact class comparison, so a subclass instance never matches. It also guarantees that
		// the cast inside matches succeeds.
		if (this.getClass() != mc.getClass()) {
			return false;
		}
		if (!matches(mc)) {
			return false;
		}
		return true;

	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> mc) {
		if (this.getClass() != mc.getClass()) {
			return false;
		}
		if (!matches(mc)) {
			return false;
		}
		// The superclass source-group check runs only after the class and matcher checks pass. A
		// differing configuration therefore returns false without reaching it.
		if (!super.matchesSourceGroup(mc)) {
			return false;
		}
		return true;

	}

	/**
	 * Callers must pass a PhpErrorMeasure or the cast throws ClassCastException; both public match
	 * methods ensure this by comparing classes first. The test is one-sided: this measure's
	 * matchers judge the other measure's patterns, and the other measure's match modes are never
	 * compared. The first failing criterion returns false at once.
	 */
	protected boolean matches(MeasureInterface<?> mc) {
		PhpErrorMeasure measure = (PhpErrorMeasure) mc;
		if (!errorMessageMatcher.matches(measure.errorMessageMatcher.getPattern())) {
			return false;
		}
		if (!exceptionClassMatcher.matches(measure.exceptionClassMatcher.getPattern())) {
			return false;
		}
		if (!throwingClassMatcher.matches(measure.throwingClassMatcher.getPattern())) {
			return false;
		}
		if (!throwingMethodMatcher.matches(measure.throwingMethodMatcher.getPattern())) {
			return false;
		}
		if (!errorTypeMatcher.matches(measure.errorTypeMatcher.getPattern())) {
			return false;
		}
		return true;
	}

	@Override
	public PhpErrorMeasure clone() {
		// The superclass copy would share the five matcher references with this instance. Cloning
		// each one lets the copy's matchers be changed without touching the original.
		PhpErrorMeasure retVal = (PhpErrorMeasure) super.clone();
		retVal.errorMessageMatcher = errorMessageMatcher.clone();
		retVal.exceptionClassMatcher = exceptionClassMatcher.clone();
		retVal.throwingClassMatcher = throwingClassMatcher.clone();
		retVal.throwingMethodMatcher = throwingMethodMatcher.clone();
		retVal.errorTypeMatcher = errorTypeMatcher.clone();
		return retVal;
	}

	@Override
	public void restoreState(MementoInterface loadMemento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		super.restoreState(loadMemento, cache);
		// A missing key falls back to an empty pattern and the starts match mode. Each matcher is
		// rebuilt from its pattern and mode after the superclass state has been restored.
		String errorMessage = loadMemento.getString(ERROR_MESSAGE_KEY, "");
		StringMatch errorMessageMatch = loadMemento.getEnum(ERROR_MESSAGE_MATCHER_KEY, StringMatch.starts);
		errorMessageMatcher = new StringMatcher(errorMessage, errorMessageMatch);
		String exceptionClass = loadMemento.getString(EXCEPTION_CLASS_KEY, "");
		StringMatch exceptionClassMatch = loadMemento.getEnum(EXCEPTION_CLASS_MATCHER_KEY, StringMatch.starts);
		exceptionClassMatcher = new StringMatcher(exceptionClass, exceptionClassMatch);
		String throwingClass = loadMemento.getString(THROWING_CLASS_KEY, "");
		StringMatch throwingClassMatch = loadMemento.getEnum(THROWING_CLASS_MATCHER_KEY, StringMatch.starts);
		throwingClassMatcher = new StringMatcher(throwingClass, throwingClassMatch);
		String throwingMethod = loadMemento.getString(THROWING_METHOD_KEY, "");
		StringMatch throwingMethodMatch = loadMemento.getEnum(THROWING_METHOD_MATCHER_KEY, StringMatch.starts);
		throwingMethodMatcher = new StringMatcher(throwingMethod, throwingMethodMatch);
		String errorType = loadMemento.getString(ERROR_TYPE_KEY, "");
		StringMatch errorTypeMatch = loadMemento.getEnum(ERROR_TYPE_MATCHER_KEY, StringMatch.starts);
		errorTypeMatcher = new StringMatcher(errorType, errorTypeMatch);
	}

	@Override
	public void saveState(MementoInterface saveMemento, MementoCacheInterface cache) {
		// Writes exactly the ten keys that restoreState reads, so a key added here needs a
		// matching read there.
		super.saveState(saveMemento, cache);
		saveMemento.putString(ERROR_MESSAGE_KEY, errorMessageMatcher.getPattern());
		saveMemento.putEnum(ERROR_MESSAGE_MATCHER_KEY, errorMessageMatcher.getMatch());
		saveMemento.putString(EXCEPTION_CLASS_KEY, exceptionClassMatcher.getPattern());
		saveMemento.putEnum(EXCEPTION_CLASS_MATCHER_KEY, exceptionClassMatcher.getMatch());
		saveMemento.putString(THROWING_CLASS_KEY, throwingClassMatcher.getPattern());
		saveMemento.putEnum(THROWING_CLASS_MATCHER_KEY, throwingClassMatcher.getMatch());
		saveMemento.putString(THROWING_METHOD_KEY, throwingMethodMatcher.getPattern());
		saveMemento.putEnum(THROWING_METHOD_MATCHER_KEY, throwingMethodMatcher.getMatch());
		saveMemento.putString(ERROR_TYPE_KEY, errorTypeMatcher.getPattern());
		saveMemento.putEnum(ERROR_TYPE_MATCHER_KEY, errorTypeMatcher.getMatch());
	}

	public StringMatcher getErrorMessageMatcher() {
		return errorMessageMatcher;
	}

	public void setErrorMessageMatcher(StringMatcher errorMessageMatcher) {
		this.errorMessageMatcher = errorMessageMatcher;
	}

	public StringMatcher getExceptionClassMatcher() {
		return exceptionClassMatcher;
	}

	public void setExceptionClassMatcher(StringMatcher exceptionClassMatcher) {
		this.exceptionClassMatcher = exceptionClassMatcher;
	}

	public StringMatcher getThrowingClassMatcher() {
		return throwingClassMatcher;
	}

	public void setThrowingClassMatcher(StringMatcher throwingClassMatcher) {
		this.throwingClassMatcher = throwingClassMatcher;
	}

	public StringMatcher getThrowingMethodMatcher() {
		return throwingMethodMatcher;
	}

	public void setThrowingMethodMatcher(StringMatcher throwingMethodMatcher) {
		this.throwingMethodMatcher = throwingMethodMatcher;
	}

	public StringMatcher getErrorTypeMatcher() {
		return errorTypeMatcher;
	}

	public void setErrorTypeMatcher(StringMatcher errorTypeMatcher) {
		this.errorTypeMatcher = errorTypeMatcher;
	}
}
