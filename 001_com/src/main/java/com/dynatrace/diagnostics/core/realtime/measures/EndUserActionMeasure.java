/*
 * Defines a deprecated end-user measure that selects actions by name and type, each compared
 * through a StringMatch mode, and also carries user-agent and geo detail levels plus a
 * MeasureMatcher and a MeasureEvaluation. Two measures are compared by first requiring the
 * identical runtime class and then running matches, which applies this instance's match modes.
 * matchesSourceGroup additionally defers to the superclass. clone gives the copy its own matcher
 * and evaluation. saveState and restoreState handle six flat keys after the superclass state and
 * then delegate to the matcher.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@Deprecated
public class EndUserActionMeasure extends EndUserPathBasedMeasure<MeasureConfig> {

	public EndUserActionMeasure() {
	}

	/**
	 * A null actionName keeps the empty-string default instead of storing null.
	 */
	public EndUserActionMeasure(MetricReference metricReference, String actionName) {
		super(metricReference);
		if (actionName != null) {
			this.actionName = actionName;
		}
	}

	
	
	public EndUserActionMeasure(MetricReference metricReference, String actionName,
			StringMatch actionNameMatch) {
		this(metricReference, actionName, actionNameMatch, null);
	}
	
	
	/**
	 * Chains through the two-argument constructor, so the metric reference and action name are set
	 * first. A null match mode keeps starts, and a null locale reference leaves the source group
	 * unset here.
	 */
	public EndUserActionMeasure(MetricReference metricReference, String actionName,
			StringMatch actionNameMatch, AgentGroupReference localeRef) {
		this(metricReference, actionName);
		if (actionNameMatch != null) {
			this.actionNameMatch = actionNameMatch;
		}
		
		if (localeRef != null) {
			this.setFirstSourceGroupId(localeRef);
		};
	}

	/**
	 * Relies on the superclass no-argument constructor and assigns all four arguments as given, so
	 * nulls are stored directly; the setters instead replace null names and types with empty
	 * strings.
	 */
	public EndUserActionMeasure(String actionName, StringMatch actionNameMatch,
			String selType, StringMatch selTypeMatch) {
		this.actionName = actionName;
		this.actionNameMatch = actionNameMatch;
		this.actionType = selType;
		this.actionTypeMatch = selTypeMatch;
	}

	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.EndUserActionMeasure;
	}

	/**
	 * Name and type patterns default to empty strings with the starts mode; matches uses this
	 * object's modes, never the other measure's.
	 */
	private String actionName = "";
	private StringMatch actionNameMatch = StringMatch.starts;

	private String actionType = "";
	private StringMatch actionTypeMatch = StringMatch.starts;

	/**
	 * Owned per instance: clone replaces both fields with copies, so a cloned measure never
	 * mutates the original's matcher or evaluation.
	 */
	private MeasureMatcher matcher = new MeasureMatcher();
	private MeasureEvaluation evaluation = new MeasureEvaluation();
	private WebrequestMeasure.UserAgentDetailLevel userAgentDetailLevel = WebrequestMeasure.UserAgentDetailLevel.Version;
	private GeoDetailLevelEnum geoDetailLevel = GeoDetailLevelEnum.Country;

	/**
	 * @return the actionName
	 */
	public String getActionName() {
		return this.actionName;
	}

	/**
	 * @param actionName the actionName to set
	 */
	public void setActionName(String actionName) {
		if (actionName != null) {
			this.actionName = actionName;
		} else {
			this.actionName = "";
		}
	}

	/**
	 * @return the actionNameMatch
	 */
	public StringMatch getActionNameMatch() {
		return this.actionNameMatch;
	}

	/**
	 * @param actionNameMatch the actionNameMatch to set
	 */
	public void setActionNameMatch(StringMatch actionNameMatch) {
		this.actionNameMatch = actionNameMatch;
	}

	/**
	 * @return the actionType
	 */
	public String getActionType() {
		return this.actionType;
	}

	/**
	 * @param actionType the actionType to set
	 */
	public void setActionType(String actionType) {
		if (actionType != null) {
			this.actionType = actionType;
		} else {
			this.actionType = "";
		}
	}

	/**
	 * @return the actionTypeMatch
	 */
	public StringMatch getActionTypeMatch() {
		return this.actionTypeMatch;
	}

	/**
	 * @param actionTypeMatch the actionTypeMatch to set
	 */
	public void setActionTypeMatch(StringMatch actionTypeMatch) {
		this.actionTypeMatch = actionTypeMatch;
	}

	public MeasureMatcher getMatcher() {
		return this.matcher;
	}

	public MeasureEvaluation getEvaluation() {
		return this.evaluation;
	}

	public WebrequestMeasure.UserAgentDetailLevel getUserAgentDetailLevel() {
		return this.userAgentDetailLevel;
	}

	public void setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel userAgentDetailLevel) {
		this.userAgentDetailLevel = userAgentDetailLevel;
	}
	
	public GeoDetailLevelEnum getGeoDetailLevel() {
		return this.geoDetailLevel;
	}

	public void setGeoDetailLevel(GeoDetailLevelEnum geoDetailLevel) {
		this.geoDetailLevel = geoDetailLevel;
	}

	/**
	 * The exact-class check comes first because matches casts conf to EndUserActionMeasure; it
	 * also means an instance of a subclass never matches.
	 */
	@Override
	public boolean matchesConfig(MeasureInterface<?> conf) {
		if (this.getClass() != conf.getClass()) {
			return false;
		}

		if (!matches(conf)) {
			return false;
		}

		return true;
	}

	/**
	 * Runs the same class and name/type checks as matchesConfig, then the superclass source-group
	 * comparison, returning false at the first mismatch.
	 */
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
	 * Compares the name, then the type, each pairing this measure's StringMatch mode with the
	 * other measure's value through the inherited matchesString. Callers must already have ensured
	 * conf is an EndUserActionMeasure, or the cast throws.
	 */
	protected boolean matches(MeasureInterface<?> conf) {
		EndUserActionMeasure other = (EndUserActionMeasure) conf;

		if (!matchesString(this.getActionName(), other.getActionName(), this.getActionNameMatch())) {
			return false;
		}

		if (!matchesString(this.getActionType(), other.getActionType(), this.getActionTypeMatch())) {
			return false;
		}

		return true;
	};

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(super.toString()).append(", actionName=").append(this.actionName);
		sb.append(", actionType=").append(this.actionType);

		return sb.toString();
	}

	/**
	 * After super.clone, matcher and evaluation are replaced with their own clones; the String and
	 * enum fields can stay shared because those values are immutable.
	 */
	@Override
	public EndUserActionMeasure clone() {
		EndUserActionMeasure ret = (EndUserActionMeasure) super.clone();
		ret.matcher = this.matcher.clone();
		ret.evaluation = this.evaluation.clone();
		return ret;
	}
	
	/**
	 * The action name alone forms the key, so measures that differ only in type or match modes
	 * share a key.
	 */
	@Override
	public String getKey() {
		return actionName;
	}

	/**
	 * Delegates to the MeasureEvaluation owned by this measure.
	 */
	@Override
	public Measure.Evaluation getEvalForBtm() {
		return getEvaluation().getEvaluation();
	}
	
	
	private static final String ACTION_NAME_KEY = "actionName"; //$NON-NLS-1$
	private static final String ACTION_NAME_MATCH_KEY = "actionNameMatch"; //$NON-NLS-1$
	private static final String ACTION_TYPE_KEY = "actionType"; //$NON-NLS-1$
	private static final String ACTION_TYPE_MATCH_KEY = "actionTypeMatch"; //$NON-NLS-1$
	private static final String ACTION_USER_AGENT_KEY = "actionUserAgent"; //$NON-NLS-1$
	private static final String ACTION_GEO_INFO_KEY = "actionGeoInfo"; //$NON-NLS-1$
	
	/**
	 * Superclass state is restored first. Each key is then read with the field's current value as
	 * fallback, so a missing key leaves the field unchanged; for example, a memento without
	 * actionGeoInfo leaves a freshly constructed measure at Country.
	 */
	@Override
	public void restoreState(MementoInterface me, StatefulObjectCacheInterface soc)
			throws IllegalArgumentException {
		super.restoreState(me, soc);

		actionName = me.getString(ACTION_NAME_KEY, actionName);
		actionNameMatch = me.getEnum(ACTION_NAME_MATCH_KEY, actionNameMatch);
		actionType = me.getString(ACTION_TYPE_KEY, actionType);
		actionTypeMatch = me.getEnum(ACTION_TYPE_MATCH_KEY, actionTypeMatch);
		userAgentDetailLevel = me.getEnum(ACTION_USER_AGENT_KEY, userAgentDetailLevel);
		geoDetailLevel = me.getEnum(ACTION_GEO_INFO_KEY, geoDetailLevel);
		
		// The matcher receives this same memento rather than a child, so it shares the key space
		// of the six keys above.
		matcher.restoreStateInline(me, soc);
	}

	/**
	 * Writes the superclass state first, then the same six keys restoreState reads, then the
	 * matcher's state into the same memento.
	 */
	@Override
	public void saveState(MementoInterface me, MementoCacheInterface mc) {
		super.saveState(me, mc);

		me.putString(ACTION_NAME_KEY, actionName);
		me.putEnum(ACTION_NAME_MATCH_KEY, actionNameMatch);
		me.putString(ACTION_TYPE_KEY, actionType);
		me.putEnum(ACTION_TYPE_MATCH_KEY, actionTypeMatch);
		me.putEnum(ACTION_USER_AGENT_KEY, userAgentDetailLevel);
		me.putEnum(ACTION_GEO_INFO_KEY, geoDetailLevel);

		matcher.saveStateInline(me, mc);
	}

}
