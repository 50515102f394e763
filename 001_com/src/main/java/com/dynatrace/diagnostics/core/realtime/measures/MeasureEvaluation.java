package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.RegExSupport;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Describes how a captured string is selected by a regex and turned into a number. Cloning is
 * shallow, which is enough because both fields are immutable.
 */
public class MeasureEvaluation implements Cloneable {

	private static final String EVALUATION_KEY = "evaluation";
	private static final String TAGGED_REGEX_KEY = "taggedregex";

	private Measure.Evaluation evaluation = Measure.Evaluation.stringValue;
	/**
	 * The empty string means no regex. The setter maps null to "", so transform and isTransforming
	 * can compare against "".
	 */
	private String taggedRegex = "";

	public String getTaggedRegex() {
		return taggedRegex;
	}

	/**
	 * Sets the regex used for parameter value selection.<br>
	 * If the Evaluation is set to regexKeyValuePair the regex should have
	 * at least two capture groups; otherwise the first capture group is used.
	 * 
	 * @param taggedRegex regex used for parameter value selection.
	 */
	public void setTaggedRegex(String taggedRegex) {
		if (taggedRegex == null)
			this.taggedRegex = "";
		else
			this.taggedRegex = taggedRegex;
	}

	public Measure.Evaluation getEvaluation() {
		return evaluation;
	}

	/**
	 * @param evaluation the {@link Measure.Evaluation} needs to be specified in order to get a valid result.
	 * @throws NullPointerException if the given evaluation is null.
	 */
	public void setEvaluation(Measure.Evaluation evaluation) {
		if (evaluation == null)
			throw new NullPointerException();
		this.evaluation = evaluation;
	}

	public void saveStateInline(MementoInterface memento, MementoCacheInterface cache) {
		memento.putEnum(EVALUATION_KEY, evaluation);
		memento.putString(TAGGED_REGEX_KEY, taggedRegex);
	}

	public void restoreStateInline(MementoInterface memento, StatefulObjectCacheInterface cache) {
		evaluation = memento.getEnum(EVALUATION_KEY, evaluation);
		taggedRegex = memento.getString(TAGGED_REGEX_KEY, taggedRegex);
	}

	public void serializeInline(DataOutputInterface target, CommonEmitterInterface serialCache) throws IOException {
		// The enum ordinal is written as a single byte, so the order of Measure.Evaluation is part
		// of the wire format. deserializeInline must read the fields in the same order.
		target.writeByte((byte) evaluation.ordinal());
		serialCache.emitString(target, taggedRegex);
	}

	public void deserializeInline(DataInputInterface source, CommonResolverInterface serialCache) throws IOException {
		evaluation = Measure.Evaluation.fromOrd(source.readByte());
		taggedRegex = serialCache.resolveString(source);
	}

	/**
	 * True when transform may return something other than its input.
	 */
	public boolean isTransforming() {
		return !"".equals(taggedRegex) || evaluation == Measure.Evaluation.lowercaseStringValue;
	}

	/**
	 * Applies the configured {@link RegExSupport} and converts the transformed string to lowercase if configured.
	 * @param v The string which need to be transformed.
	 * @return the transformed string or {@code null} if the given value is {@code null}.
	 */
	public String transform(String v) {
		if (v == null) {
			return null;
		}
		if (!"".equals(taggedRegex)) {
			if (evaluation == Measure.Evaluation.regexKeyValuePair) {
				// For key-value pairs, group 1 is the key returned here. Group 2 is the value
				// parsed in getEvalMeasurement.
				v = RegExSupport.getInstance().getGroupForPattern(taggedRegex, v, 1);
			} else {
				v = RegExSupport.getInstance().getFirstGroupForPattern(taggedRegex, v);
			}
		}
		// The regex step may return null when nothing matches. Lowercasing is then skipped and
		// null is returned.
		if (v != null && evaluation == Measure.Evaluation.lowercaseStringValue) {
			v = v.toLowerCase();
		}
		return v;
	}

	/**
	 * Returns -1 when the value cannot be parsed. Occurrence and string evaluations count each hit
	 * as 1. Example: regexKeyValuePair with "(\w+)=(\d+)" on "count=42" returns 42.0.
	 */
	public double getEvalMeasurement(String value) {
		switch (evaluation) {
		case regexKeyValuePair:
			value = RegExSupport.getInstance().getGroupForPattern(taggedRegex, value, 2);
			if (value != null)
				try {
					return Double.parseDouble(value);
				} catch (NumberFormatException nfe) {
				}
			return -1d;
		case numericValue:
			try {
				return Double.parseDouble(value);
			} catch (NumberFormatException nfe) {
				return -1d;
			}
		case occurrence:
		case stringValue:
		case lowercaseStringValue:
			return 1d;
		default:
			throw new IllegalStateException("Cannot evaluate " + evaluation);
		}
	}

	@Override
	public MeasureEvaluation clone() {
		try {
			return (MeasureEvaluation) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
