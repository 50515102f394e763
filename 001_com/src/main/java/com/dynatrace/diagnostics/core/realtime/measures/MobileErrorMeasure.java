/*
 * Describes a mobile error measure by an error type plus filters on action name, message, error
 * name, app version, app short version and error code, and decides whether another measure's
 * settings fall within this one's. matchesConfig and matchesSourceGroup both check the exact class
 * before matches casts the other measure. matches then applies the type rule, each matcher and the
 * error-code test in turn. restoreState and saveState share the key constants, so a key renamed on
 * one side stops the other from finding it.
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

/**
 * Mobile measure for errors, crashes, error values and web request errors.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MobileErrorMeasure extends EndUserPathBasedMeasure<MeasureConfig> {

	private static final String ACTION_NAME = "actionname";
	private static final String ACTION_NAME_MATCH = "actionnamematch";

	private static final String ERROR_NAME = "errorname";
	private static final String ERROR_NAME_MATCH = "errornamematch";
	private static final String ERROR_CODE_VALUE_COMP = "errorcodevaluecomp";
	private static final String ERROR_CODE_VALUE = "errorcodevalue";

	private static final String MESSAGE_TEXT = "messagetext";
	private static final String MESSAGE_TEXT_MATCH = "messagetextmatch";
	private static final String MOBILE_ERROR_TYPE = "mobileerrortype";
	private static final String APP_VERSION = "appversion";
	private static final String APP_VERSION_COMP = "appversioncomp";
	private static final String APP_SHORT_VERSION = "appshortversion";
	private static final String APP_SHORT_VERSION_COMP = "appshortversioncomp";

	/**
	 * Sentinel error code meaning every code is accepted; it is the field's default,
	 * setAllErrorCodeValueMatch writes it and isAllErrorCodeMatch tests it with ==.
	 */
	public static final int ALL_ERROR_CODE_MATCH = -2147482638;

	public enum MobileErrorType
	{
		ERROR("Error"), CRASH("Crash"), ERROR_VALUE("Error Value"), ERROR_WEBREQUEST("WebRequest Error");

		private final String displayName;

		private MobileErrorType(final String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}

		/**
		 * Callers holding ordinals depend on the declaration order of the constants: for example 1
		 * gives CRASH, while -1 or 4 throws IllegalArgumentException.
		 */
		public static MobileErrorType fromOrd(final int ord) {
			if (ord < 0 || ord >= values().length) {
				throw new IllegalArgumentException("Invalid ordinal " + ord);
			}

			return values()[ord];
		}
	}

	/**
	 * The getters hand out these live matchers, so callers change this measure's criteria through
	 * them; clone gives the copy matchers of its own.
	 */
	private StringMatcher actionNameMatcher = new StringMatcher();
	private MobileErrorType mobileErrorType = MobileErrorType.ERROR;
	private StringMatcher messageMatcher = new StringMatcher();

	private StringMatcher errorNameMatcher = new StringMatcher();	
	/**
	 * Together with errorCodeValue this forms a threshold test in which the other measure's code
	 * is compared against this one's; the defaults accept every code.
	 */
	private VersionComparison errorCodeValueComparison = VersionComparison.higherEqual;
	private int errorCodeValue = ALL_ERROR_CODE_MATCH; //all is by default

	private VersionMatcher appVersionMatcher = new VersionMatcher();
	private VersionMatcher appShortVersionMatcher = new VersionMatcher();
	
	public MobileErrorMeasure() {
		super();
	}

	public MobileErrorMeasure(MetricReferenceInterface metric) {
		super(metric);
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.MobileErrorMeasure;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> other) {
		// The exact-class check must come first because matches casts without checking; an
		// instance of a subclass returns false here.
		if (this.getClass() != other.getClass()) {
			return false;
		}

		if (!matches(other)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> other) {
		if (this.getClass() != other.getClass()) {
			return false;
		}

		if (!matches(other)) {
			return false;
		}

		// A source-group match also needs the base-class source-group check to pass.
		if (!super.matchesSourceGroup(other)) {
			return false;
		}

		return true;
	}
	
	//match all properties including variables
	protected boolean matches(MeasureInterface<?> other) {
		// The type gate below works as follows: ERROR and ERROR_VALUE pass against each other,
		// while CRASH and ERROR_WEBREQUEST pass only against the same type. The later ERROR_VALUE
		// check narrows this further, so an ERROR_VALUE measure accepts only ERROR_VALUE, while an
		// ERROR measure accepts ERROR or ERROR_VALUE.
		MobileErrorMeasure that = (MobileErrorMeasure)other;

		//types other than crash and web request match each other, otherwise the types must be equal
		if(this.mobileErrorType != MobileErrorType.CRASH && that.mobileErrorType != MobileErrorType.CRASH &&
				this.mobileErrorType != MobileErrorType.ERROR_WEBREQUEST && that.mobileErrorType != MobileErrorType.ERROR_WEBREQUEST
				|| this.mobileErrorType == that.mobileErrorType) {

			// Each matcher is given the other measure's pattern, so the question is whether this
			// measure's criteria accept the other's pattern, not whether the two are equal; the
			// first failing criterion ends the check.
			if(!actionNameMatcher.matches(that.actionNameMatcher.getPattern())) {
				return false;
			}

			//app versions
			if(!appVersionMatcher.matches(that.appVersionMatcher)) 
				return false;
			if(!appShortVersionMatcher.matches(that.appShortVersionMatcher)) 
				return false;


			if (!messageMatcher.matches(that.messageMatcher.getPattern())) { 
				return false;
			}
			if (!errorNameMatcher.matches(that.errorNameMatcher.getPattern())) {
				return false;
			}

			if(this.mobileErrorType == MobileErrorType.ERROR_WEBREQUEST) {
				if(!matchesErrorCodeValue(that)) {
					return false;
				}
			}

			//catch only error value with error value measures
			if(this.mobileErrorType == MobileErrorType.ERROR_VALUE && that.mobileErrorType != MobileErrorType.ERROR_VALUE)
				return false;
			// This error-code test applies to every type that reaches it, not only web request
			// errors; when this measure holds the all-match code it passes.
			if(!matchesErrorCodeValue(that)) {
				return false;
			}

			return true;
		}

		// Reached when the types differ and at least one of them is CRASH or ERROR_WEBREQUEST.
		return false;
	}

	/**
	 * This measure's code is the bound and the other's code is the tested value. For example, with
	 * higherEqual and 400 here, another measure with 404 passes (404 >= 400) and one with 399
	 * fails. A comparison constant not listed reaches the default and throws
	 * IllegalStateException.
	 */
	private boolean matchesErrorCodeValue(MobileErrorMeasure that) {
		if(this.isAllErrorCodeMatch()) {
			return true;
		}

		switch(errorCodeValueComparison) {
			case equal:
				return this.errorCodeValue == that.errorCodeValue;
			case lower:
				return that.errorCodeValue < this.errorCodeValue;
			case lowerEqual:
				return that.errorCodeValue <= this.errorCodeValue;
			case higher:
				return that.errorCodeValue > this.errorCodeValue;
			case higherEqual:
				return that.errorCodeValue >= this.errorCodeValue;
			default:
				throw new IllegalStateException();
		}
	}

	@Override
	public MobileErrorMeasure clone() {
		// After super.clone, the matchers are replaced by their own clones, so changing the copy
		// through its getters leaves this measure unchanged.
		MobileErrorMeasure result = (MobileErrorMeasure) super.clone();

		result.actionNameMatcher = this.actionNameMatcher.clone();
		result.messageMatcher = this.messageMatcher.clone();

		result.errorNameMatcher = this.errorNameMatcher.clone();		
		result.appVersionMatcher = this.appVersionMatcher.clone();	
		result.appShortVersionMatcher = this.appShortVersionMatcher.clone();
		result.errorCodeValueComparison = this.errorCodeValueComparison;

		return result;
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// The base state is restored first. Missing string-matcher keys fall back to an empty
		// pattern with starts, and missing version keys to an empty pattern with higherEqual.
		// Missing error-code and type keys fall back to the fields' current values, so a fresh
		// instance keeps its initial defaults.
		super.restoreState(memento, cache);

		String nameActionPattern = memento.getString(ACTION_NAME, "");
		StringMatch nameActionMatch = memento.getEnum(ACTION_NAME_MATCH, StringMatch.starts);
		this.actionNameMatcher = new StringMatcher(nameActionPattern, nameActionMatch);

		String messagePattern = memento.getString(MESSAGE_TEXT, "");
		StringMatch messageMatch = memento.getEnum(MESSAGE_TEXT_MATCH, StringMatch.starts);
		this.messageMatcher = new StringMatcher(messagePattern, messageMatch);
		
		String appVersionPattern = memento.getString(APP_VERSION, "");
		VersionComparison appVersionMatch = memento.getEnum(APP_VERSION_COMP, VersionComparison.higherEqual);
		// The version matchers are updated in place, while the string matchers above are replaced,
		// so a reference obtained earlier from getAppVersionMatcher sees the restored values.
		this.appVersionMatcher.setVersionPattern(appVersionPattern);
		this.appVersionMatcher.setCompareMode(appVersionMatch);

		String appShortVersionPattern = memento.getString(APP_SHORT_VERSION, "");
		VersionComparison appShortVersionMatch = memento.getEnum(APP_SHORT_VERSION_COMP, VersionComparison.higherEqual);
		this.appShortVersionMatcher.setVersionPattern(appShortVersionPattern);
		this.appShortVersionMatcher.setCompareMode(appShortVersionMatch);


		this.errorNameMatcher = new StringMatcher(memento.getString(ERROR_NAME, ""), memento.getEnum(ERROR_NAME_MATCH, StringMatch.starts));
		this.errorCodeValueComparison = memento.getEnum(ERROR_CODE_VALUE_COMP, this.errorCodeValueComparison);
		this.errorCodeValue = memento.getInteger(ERROR_CODE_VALUE, this.errorCodeValue);
		this.mobileErrorType = memento.getEnum(MOBILE_ERROR_TYPE, this.mobileErrorType);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Writes every key that restoreState reads, after the base state.
		super.saveState(memento, cache);

		memento.putString(ACTION_NAME, this.actionNameMatcher.getPattern());
		memento.putEnum(ACTION_NAME_MATCH, this.actionNameMatcher.getMatch());

		memento.putString(MESSAGE_TEXT, this.messageMatcher.getPattern());
		memento.putEnum(MESSAGE_TEXT_MATCH, this.messageMatcher.getMatch());

		memento.putString(APP_VERSION, this.appVersionMatcher.getVersionPattern());
		memento.putEnum(APP_VERSION_COMP, this.appVersionMatcher.getCompareMode());

		memento.putString(APP_SHORT_VERSION, this.appShortVersionMatcher.getVersionPattern());
		memento.putEnum(APP_SHORT_VERSION_COMP, this.appShortVersionMatcher.getCompareMode());

		memento.putString(ERROR_NAME, this.errorNameMatcher.getPattern());
		memento.putEnum(ERROR_NAME_MATCH, this.errorNameMatcher.getMatch());
		memento.putEnum(ERROR_CODE_VALUE_COMP, this.errorCodeValueComparison);

		memento.putInteger(ERROR_CODE_VALUE, this.errorCodeValue);
		memento.putEnum(MOBILE_ERROR_TYPE, this.mobileErrorType);
	}
	
	public void setErrorCodeValue(int value) {
		this.errorCodeValue = value;
	}
	
	public void setAllErrorCodeValueMatch() {
		this.errorCodeValue = ALL_ERROR_CODE_MATCH;
	}
	
	public boolean isAllErrorCodeMatch() {
		return this.errorCodeValue == ALL_ERROR_CODE_MATCH;
	}
	
	public int getErrorCodeValue() {
		return errorCodeValue;
	}

	public StringMatcher getActionNameMatcher() {
		return actionNameMatcher;
	}

	public MobileErrorType getMobileErrorType() {
		return mobileErrorType;
	}

	public void setMobileErrorType(MobileErrorType mobileErrorType) {
		this.mobileErrorType = mobileErrorType;
	}

	public VersionMatcher getAppVersionMatcher() {
		return appVersionMatcher;
	}

	public VersionMatcher getAppShortVersionMatcher() {
		return appShortVersionMatcher;
	}

	public StringMatcher getMessageMatcher() {
		return messageMatcher;
	}

	public StringMatcher getErrorNameMatcher() {
		return errorNameMatcher;
	}

	public VersionComparison getErrorCodeValueComparison() {
		return errorCodeValueComparison;
	}

	public void setErrorCodeValueComparison(VersionComparison errorCodeValueComparison) {
		this.errorCodeValueComparison = errorCodeValueComparison;
	}

	/**
	 * Returns the error-code filter to its defaults, accepting all codes with higherEqual; the
	 * type and matchers are left as they are.
	 */
	public void resetErrorTypeInformation() {
		setAllErrorCodeValueMatch();
		setErrorCodeValueComparison(VersionComparison.higherEqual);
	}
}
