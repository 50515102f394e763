/*
 * Defines an end-user error measure that selects errors by action name, action type and info text.
 * Each of these is held as a StringMatcher pairing a pattern with a StringMatch mode, alongside a
 * PageMatcher and an exact severity. Comparison requires the identical runtime class, then checks
 * each matcher against the other measure's pattern, the page matcher and severity equality;
 * matchesSourceGroup adds the superclass check. clone deep-copies all four matchers. saveState and
 * restoreState persist the three patterns and modes plus severity as flat keys, and the page
 * matcher in a child memento.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.ClientServerConstants;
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

@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EndUserErrorMeasure extends EndUserPathBasedMeasure<MeasureConfig> {

	public EndUserErrorMeasure() {
	}

	public EndUserErrorMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}

	/**
	 * Only the info pattern and severity are set here: a null info keeps the default matcher, a
	 * null severity keeps severe, and the info matcher's mode stays at the StringMatcher default.
	 */
	public EndUserErrorMeasure(MetricReferenceInterface metricReference, String info, ClientServerConstants.Severity severity) {
		super(metricReference);
		if (info != null)
			infoMatcher.setPattern(info);
		if (severity != null)
			this.severity = severity;
	}

	/**
	 * Builds fresh matchers from each pattern/mode pair and assigns severity as given, so a null
	 * severity is stored here, unlike in the constructor above.
	 */
	public EndUserErrorMeasure(String actionName, StringMatch actionNameMatch, String selType, StringMatch selTypeMatch,
			String info, StringMatch infoMatch, ClientServerConstants.Severity severity) {

		this.actionNameMatcher = new StringMatcher(actionName, actionNameMatch);
		this.actionTypeMatcher = new StringMatcher(selType, selTypeMatch);
		this.infoMatcher = new StringMatcher(info, infoMatch);
		this.severity = severity;
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.EndUserErrorMeasure;
	}

	/**
	 * Each matcher starts as a no-argument StringMatcher, and severity starts as severe.
	 */
	private StringMatcher actionNameMatcher = new StringMatcher();
	private StringMatcher actionTypeMatcher = new StringMatcher();
	private StringMatcher infoMatcher = new StringMatcher();
	private ClientServerConstants.Severity severity = ClientServerConstants.Severity.severe;

	/**
	 * Copied in clone and persisted through a child memento rather than flat keys.
	 */
	private PageMatcher pageMatch = new PageMatcher();

	/**
	 * @return the severity
	 */
	public ClientServerConstants.Severity getSeverity() {
		return this.severity;
	}

	/**
	 * @param severity the severity to set
	 */
	public void setSeverity(ClientServerConstants.Severity severity) {
		this.severity = severity;
	}

	@Override
	public boolean matchesConfig(MeasureInterface<?> conf) {
		// The exact-class check must precede matches, which casts conf to EndUserErrorMeasure.
		if (this.getClass() != conf.getClass()) {
			return false;
		}

		if (!matches(conf)) {
			return false;
		}

		return true;
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> conf) {
		if (this.getClass() != conf.getClass()) {
			return false;
		}

		if (!matches(conf)) {
			return false;
		}

		if (!super.matchesSourceGroup(conf)) {
			return false;
		}

		return true;
	}

	/**
	 * One-directional: this measure's matchers, with their modes, are applied to the other
	 * measure's raw patterns, and the other's modes are never consulted. Checks stop at the first
	 * failure, in the order name, type, info, page, severity.
	 */
	protected boolean matches(MeasureInterface<?> conf) {
		EndUserErrorMeasure other = (EndUserErrorMeasure) conf;

		if (!this.actionNameMatcher.matches(other.actionNameMatcher.getPattern())) {
			return false;
		}

		if (!this.actionTypeMatcher.matches(other.actionTypeMatcher.getPattern())) {
			return false;
		}

		if (!this.infoMatcher.matches(other.infoMatcher.getPattern())) {
			return false;
		}

		if (!this.pageMatch.matches(other.pageMatch)) {
			return false;
		}

		// Severity must be the identical enum constant; no ordering between severities is
		// considered.
		if (this.severity != other.severity) {
			return false;
		}

		return true;
	};

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(super.toString()).append(", actionName=").append(this.actionNameMatcher.toString());
		sb.append(", actionType=").append(this.actionTypeMatcher.toString());
		sb.append(", severity=").append(this.severity);
		sb.append(", info=").append(this.infoMatcher.toString());
		sb.append(", page=").append(this.pageMatch.toString());
		return sb.toString();
	}

	@Override
	public EndUserErrorMeasure clone() {
		// Replaces all four matchers with clones so the copy and the original can be changed
		// independently.
		EndUserErrorMeasure clone = (EndUserErrorMeasure) super.clone();
		clone.actionNameMatcher = this.actionNameMatcher.clone();
		clone.actionTypeMatcher = this.actionTypeMatcher.clone();
		clone.infoMatcher = this.infoMatcher.clone();
		clone.pageMatch = this.pageMatch.clone();
		return clone;
	}

	@Override
	public void restoreState(MementoInterface me, StatefulObjectCacheInterface soc) throws IllegalArgumentException {
		// Unlike severity, each matcher falls back to an empty pattern with StringMatch.starts
		// when its keys are missing, so existing matchers are always replaced. For example, a
		// memento with no actionName keys yields an action-name matcher of "" with starts.
		super.restoreState(me, soc);

		String temp = me.getString(ACTION_NAME_KEY, "");
		StringMatch match = me.getEnum(ACTION_NAME_MATCH_KEY, StringMatch.starts);
		this.actionNameMatcher = new StringMatcher(temp, match);

		temp = me.getString(ACTION_TYPE_KEY, "");
		match = me.getEnum(ACTION_TYPE_MATCH_KEY, StringMatch.starts);
		this.actionTypeMatcher = new StringMatcher(temp, match);

		temp = me.getString(INFO_KEY, "");
		match = me.getEnum(INFO_MATCH_KEY, StringMatch.starts);
		this.infoMatcher = new StringMatcher(temp, match);

		this.severity = me.getEnum(SEVERITY_KEY, this.severity);

		// A missing child leaves the current page matcher untouched, whereas saveState always
		// writes one.
		MementoInterface sub = me.getChild(PAGE_MATCHER_KEY);
		if (sub != null) {
			this.pageMatch.restoreState(sub, soc);
		}
	}

	@Override
	public void saveState(MementoInterface me, MementoCacheInterface mc) {
		super.saveState(me, mc);

		// Stores each matcher as a pattern and mode under separate keys, which restoreState
		// reassembles into new StringMatcher objects.
		me.putString(ACTION_NAME_KEY, this.actionNameMatcher.getPattern());
		me.putEnum(ACTION_NAME_MATCH_KEY, this.actionNameMatcher.getMatch());
		me.putString(ACTION_TYPE_KEY, this.actionTypeMatcher.getPattern());
		me.putEnum(ACTION_TYPE_MATCH_KEY, this.actionTypeMatcher.getMatch());
		me.putString(INFO_KEY, this.infoMatcher.getPattern());
		me.putEnum(INFO_MATCH_KEY, this.infoMatcher.getMatch());
		me.putEnum(SEVERITY_KEY, this.severity);
		// createChild gives the page matcher its own memento under the key that getChild looks up
		// on restore.
		this.pageMatch.saveState(me.createChild(PAGE_MATCHER_KEY), mc);
	}

	private static final String SEVERITY_KEY = "severity";
	private static final String INFO_KEY = "info";
	private static final String INFO_MATCH_KEY = "infoMatch";
	private static final String ACTION_NAME_KEY = "actionName";
	private static final String ACTION_NAME_MATCH_KEY = "actionNameMatch";
	private static final String ACTION_TYPE_KEY = "actionType";
	private static final String ACTION_TYPE_MATCH_KEY = "actionTypeMatch";
	private static final String PAGE_MATCHER_KEY = "pagematcher";

	/**
	 * These getters return the live objects, so changes made through them alter this measure
	 * directly.
	 */
	public PageMatcher getPageMatch() {
		return this.pageMatch;
	}

	public StringMatcher getActionNameMatcher() {
		return this.actionNameMatcher;
	}

	public StringMatcher getActionTypeMatcher() {
		return this.actionTypeMatcher;
	}

	public StringMatcher getInfoMatcher() {
		return this.infoMatcher;
	}

}
