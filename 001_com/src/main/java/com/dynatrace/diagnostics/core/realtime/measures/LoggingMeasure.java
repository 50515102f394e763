/*
 * Describes a logging measure by three text criteria (level, logger name and message), each paired
 * with a StringMatch mode that defaults to contains. Constructors and text setters turn null into
 * an empty string, so the text fields hold no null after them, while the match-mode setters store
 * what they get. matchesConfig and matchesSourceGroup both compare the three criteria through
 * matchesFields, and the latter then also applies the parent's source-group check. saveState and
 * restoreState persist all six settings under fixed memento keys after the parent's state.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class LoggingMeasure extends ServerPathBasedMeasure<MeasureConfig> {

	/**
	 * Memento keys for the six persisted settings; saveState and restoreState must use the same
	 * key for each field.
	 */
	private static final String LOGGING_LEVEL_KEY = "logginglevel";
	private static final String LOGGING_LEVEL_MATCH_KEY = "logginglevelmatch"; //$NON-NLS-1$
	private static final String LOGGING_NAME_KEY = "loggingname";
	private static final String LOGGING_NAME_MATCH_KEY = "loggingnamematch"; //$NON-NLS-1$
	private static final String LOGGING_MESSAGE_KEY = "loggingmessage";
	private static final String LOGGING_MESSAGE_MATCH_KEY = "loggingmessagematch"; //$NON-NLS-1$

	private String loggingLevel = "";
	private StringMatch loggingLevelMatch = StringMatch.contains;
	private String loggingName = "";
	private StringMatch loggingNameMatch = StringMatch.contains;
	private String loggingMessage = "";
	private StringMatch loggingMessageMatch = StringMatch.contains;

	public LoggingMeasure() {
	}

	public LoggingMeasure(MetricReferenceInterface mri) {
		super(mri);
	}
	
	/**
	 * Name and message are passed as null, which the four-argument constructor turns into empty
	 * strings.
	 */
	public LoggingMeasure(MetricReferenceInterface mri, String loggingLevel) {
		this(mri, loggingLevel, null, null);
	}

	public LoggingMeasure(MetricReferenceInterface mri, String loggingLevel, String loggingName, String loggingMessage) {
		super(mri);
		// A null level keeps the field initializer's empty string.
		if (loggingLevel != null) {
			this.loggingLevel = loggingLevel;
		}
		this.loggingName = (loggingName == null) ? "" : loggingName;
		this.loggingMessage = (loggingMessage == null) ? "" : loggingMessage;
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.LoggingMeasure;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> mi) {
		// Exact class comparison: a subclass instance never matches, even with equal fields.
		if (mi.getClass() != this.getClass()) {
			return false;
		}
		LoggingMeasure measure = (LoggingMeasure) mi;
		if (!matchesFields(measure)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> mi) {
		if (mi.getClass() != this.getClass()) {
			return false;
		}
		LoggingMeasure measure = (LoggingMeasure) mi;
		if (!matchesFields(measure)) {
			return false;
		}
		// Only reached when all three criteria match; the parent then applies its own source-group
		// rules.
		return super.matchesSourceGroup(measure);
	}
	
	/**
	 * Each criterion is checked with this measure's value and match mode against the other
	 * measure's value, so the result can differ when the two measures use different modes; the
	 * first mismatch returns false.
	 */
	private boolean matchesFields(LoggingMeasure measure) {
		if (!matchesString(this.getLoggingLevel(), measure.getLoggingLevel(), this.getLoggingLevelMatch())) {
			return false;
		}
		if (!matchesString(this.getLoggingName(), measure.getLoggingName(), this.getLoggingNameMatch())) {
			return false;
		}
		if (!matchesString(this.getLoggingMessage(), measure.getLoggingMessage(), this.getLoggingMessageMatch())) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(",loggingLevel=").append(this.loggingLevel);
		sb.append(", loggingName=").append(this.loggingName);
		sb.append(", loggingMessage=").append(this.loggingMessage);
		return sb.toString();
	}

	public String getLoggingLevel() {
		return this.loggingLevel;
	}

	/**
	 * Null is stored as an empty string, the same as in the constructors and the name and message
	 * setters.
	 */
	public void setLoggingLevel(String loggingLevel) {
		if (loggingLevel != null) {
			this.loggingLevel = loggingLevel;
		} else {
			this.loggingLevel = "";
		}
	}

	public String getLoggingName() {
		return this.loggingName;
	}

	public void setLoggingName(String loggingName) {
		this.loggingName = (loggingName == null) ? "" : loggingName;
	}

	public String getLoggingMessage() {
		return this.loggingMessage;
	}

	public void setLoggingMessage(String loggingMessage) {
		this.loggingMessage = (loggingMessage == null) ? "" : loggingMessage;
	}
	
	@Override
	public LoggingMeasure clone() {
		return (LoggingMeasure) super.clone();
	}

	/**
	 * @return the logging level, followed by the logging name and message when they are set
	 */
	@Override
	public String getKey() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.loggingLevel);
		// An empty name or message is left out together with its separator: level SEVERE, empty
		// name and message timeout give SEVERE, timeout.
		if (this.loggingName != null && this.loggingName.length() > 0) {
			sb.append(", ").append(this.loggingName);
		}
		if (this.loggingMessage != null && this.loggingMessage.length() > 0) {
			sb.append(", ").append(this.loggingMessage);
		}
		return sb.toString();
	}

	public StringMatch getLoggingLevelMatch() {
		return this.loggingLevelMatch;
	}

	/**
	 * Unlike the text setters, the match setters store null as given.
	 */
	public void setLoggingLevelMatch(StringMatch loggingMatch) {
		this.loggingLevelMatch = loggingMatch;
	}

	public StringMatch getLoggingNameMatch() {
		return this.loggingNameMatch;
	}

	public void setLoggingNameMatch(StringMatch loggingNameMatch) {
		this.loggingNameMatch = loggingNameMatch;
	}

	public StringMatch getLoggingMessageMatch() {
		return this.loggingMessageMatch;
	}

	public void setLoggingMessageMatch(StringMatch loggingMessageMatch) {
		this.loggingMessageMatch = loggingMessageMatch;
	}

	// PERSISTENCE

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// Parent state is restored first, then each field, passing its current value as the
		// default for the lookup.
		super.restoreState(memento, cache);
		this.loggingLevel = memento.getString(LOGGING_LEVEL_KEY, this.loggingLevel);
		this.loggingLevelMatch = memento.getEnum(LOGGING_LEVEL_MATCH_KEY, this.loggingLevelMatch);
		this.loggingName = memento.getString(LOGGING_NAME_KEY, this.loggingName);
		this.loggingNameMatch = memento.getEnum(LOGGING_NAME_MATCH_KEY, this.loggingNameMatch);
		this.loggingMessage = memento.getString(LOGGING_MESSAGE_KEY, this.loggingMessage);
		this.loggingMessageMatch = memento.getEnum(LOGGING_MESSAGE_MATCH_KEY, this.loggingMessageMatch);
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Keys written here must mirror those read in restoreState.
		super.saveState(memento, cache);
		memento.putString(LOGGING_LEVEL_KEY, this.loggingLevel);
		memento.putEnum(LOGGING_LEVEL_MATCH_KEY, this.loggingLevelMatch);
		memento.putString(LOGGING_NAME_KEY, this.loggingName);
		memento.putEnum(LOGGING_NAME_MATCH_KEY, this.loggingNameMatch);
		memento.putString(LOGGING_MESSAGE_KEY, this.loggingMessage);
		memento.putEnum(LOGGING_MESSAGE_MATCH_KEY, this.loggingMessageMatch);
	}

}
