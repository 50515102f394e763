/*
 * Configures a measure over end-user visits. It holds the detail levels for breaking visits down
 * by geography, user agent, operating system and application version, the visit's experience zone
 * and its reason, and action and measure matchers. It also holds a measure evaluation and a list
 * of conversion measure keys. Only the action matcher takes part in config matching, after an
 * exact class check. saveState and restoreState carry each member through the memento: some as
 * child mementos, two inline in the parent, and the conversion keys under one list node. clone
 * replaces every object-typed member with its own copy.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.AppVersionDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevel;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.GeoDetailLevelEnum;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.uem.VisitZoneReason;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures key details of a user visit.
 * @see VisitZoneReason
 */
@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class EndUserVisitMeasure extends EndUserPathBasedMeasure<MeasureConfig>{
	
	// Keys for this class's own members; the measure evaluation and measure matcher are written
	// into the same memento without a key assigned here.
	private static final String ACTION_GEO_INFO_KEY = "actionGeoInfo";
	private static final String USER_AGENT_DETAIL_LEVEL_KEY = "useragentdetaillevel";
	private static final String OPERATING_SYSTEM_DETAIL_LEVEL_KEY = "operatingsystemdetailllevel";
	private static final String EXPERIENCE_ZONE_KEY = "experiencezone";
	private static final String EXPERIENCE_ZONE_REASON_KEY = "experiencezonereason";
	private static final String ACTION_KEY = "action";
	private static final String CONVERSION_MEASURE_KEY = "conversionmeasure";
	private static final String ACTION_APPLICATION_VERSION_INFO_KEY = "actionApplicationVersionInfo";

	// These initial values stay when restoreState finds nothing: country-level geo, family-level
	// user agent and operating system, and both zone fields UNKNOWN.
	private GeoDetailLevel geoDetailLevel = new GeoDetailLevel(GeoDetailLevelEnum.Country);
	private WebrequestMeasure.UserAgentDetailLevel userAgentDetailLevel = WebrequestMeasure.UserAgentDetailLevel.Family;
	private WebrequestMeasure.OperatingSystemDetailLevel operatingSystemDetailLevel = WebrequestMeasure.OperatingSystemDetailLevel.Family;
	private Zone experienceZone = Zone.UNKNOWN;
	private VisitZoneReason experienceZoneReason = VisitZoneReason.UNKNOWN_UNKNOWN;
	private ActionMatcher actionMatcher = new ActionMatcher();
	private MeasureEvaluation measureEvaluation = new MeasureEvaluation();
	private MeasureMatcher measureMatcher = new MeasureMatcher();
	private AppVersionDetailLevel appVersionDetailLevel = AppVersionDetailLevel.create();

	/**
	 * List of static measure keys of the conversion measures.
	 */
	private List<StaticMeasureKey> conversionMeasures = new ArrayList<StaticMeasureKey>();

	public EndUserVisitMeasure() {
	}
	
	public EndUserVisitMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}
	
	@Override
	public MeasureType getInitialMeasureType() {
		return MeasureType.EndUserVisitMeasure;
	}

	public GeoDetailLevel getGeoDetailLevel() {
		return geoDetailLevel;
	}
	public void setGeoDetailLevel(GeoDetailLevel geoInfo) {
		this.geoDetailLevel = geoInfo;
	}
	
	public WebrequestMeasure.UserAgentDetailLevel getUserAgentDetailLevel() {
		return userAgentDetailLevel;
	}
	public void setUserAgentDetailLevel(WebrequestMeasure.UserAgentDetailLevel userAgentDetailLevel) {
		this.userAgentDetailLevel = userAgentDetailLevel;
	}
	
	public WebrequestMeasure.OperatingSystemDetailLevel getOperatingSystemDetailLevel() {
		return operatingSystemDetailLevel;
	}
	public void setOperatingSystemDetailLevel(WebrequestMeasure.OperatingSystemDetailLevel operatingSystemDetailLevel) {
		this.operatingSystemDetailLevel = operatingSystemDetailLevel;
	}
	
	public AppVersionDetailLevel getAppVersionLevel() {
		return appVersionDetailLevel;
	}
	public void setAppVersionLevel(AppVersionDetailLevel appVersionDetailLevel) {
		this.appVersionDetailLevel = appVersionDetailLevel;
	}
	
	public ActionMatcher getActionMatcher() {
		return actionMatcher;
	}
	
	// Returns the list itself rather than a copy, so keys that callers add are what saveState
	// later writes.
	public List<StaticMeasureKey> getConversionMeasures() {
		return conversionMeasures;
	}
	
	/**
	 * This methods returns the experience zone of this measure.
	 * @return the experience zone
	 */
	public Zone getExperienceZone() {
		return experienceZone;
	}
	// Null is rejected here, while restoreState sets the field directly through getEnum with the
	// current zone as its default.
	public void setExperienceZone(Zone experienceZone) throws IllegalArgumentException {
		if (experienceZone == null) {
			throw new IllegalArgumentException();
		}
		this.experienceZone = experienceZone;
	}

	/**
	 * This method returns the reason for the experience visit zone
	 * @return the reason for the experience visit zone
	 */
	public VisitZoneReason getExperienceZoneReason() {
		return experienceZoneReason;
	}
	// Same null rule as setExperienceZone.
	public void setExperienceZoneReason(VisitZoneReason experienceZoneReason) throws IllegalArgumentException {
		if (experienceZoneReason == null) {
			throw new IllegalArgumentException();
		}
		this.experienceZoneReason = experienceZoneReason;
	}

	//////////////////////////////////////////////////////////////
	// StatefulObject implementations
	
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// Superclass state is read first, then each member of this class.
		super.restoreState(memento, cache);

		// mementos older than 4.1.0 store the geo detail level as a plain enum
		if (memento.getVersion().isVersionLess(Version.version_4_1_0_release)) {
			// The stored enum is wrapped in a new GeoDetailLevel that replaces the current object;
			// a missing key gives Country.
			GeoDetailLevelEnum gdle = memento.getEnum(ACTION_GEO_INFO_KEY, GeoDetailLevelEnum.Country);
			geoDetailLevel = new GeoDetailLevel(gdle);
		} else {
			// The child form restores the existing object in place; without the child the current
			// level is kept.
			MementoInterface geoDetailLevelChild = memento.getChild(ACTION_GEO_INFO_KEY);
			if (geoDetailLevelChild != null) {
				geoDetailLevel.restoreState(geoDetailLevelChild, cache);
			}
		}

		userAgentDetailLevel = memento.getEnum(USER_AGENT_DETAIL_LEVEL_KEY, this.userAgentDetailLevel);
		operatingSystemDetailLevel = memento.getEnum(OPERATING_SYSTEM_DETAIL_LEVEL_KEY, this.operatingSystemDetailLevel);

		// The zone reads pass the enum class explicitly; a missing key leaves the current zone and
		// reason.
		experienceZone = memento.getEnum(EXPERIENCE_ZONE_KEY, experienceZone, Zone.class);
		experienceZoneReason = memento.getEnum(EXPERIENCE_ZONE_REASON_KEY, experienceZoneReason, VisitZoneReason.class);

		// Both are read from this memento itself rather than a child, mirroring the
		// saveStateInline calls in saveState.
		measureEvaluation.restoreStateInline(memento, cache);
		measureMatcher.restoreStateInline(memento, cache);
		// Child-based members are restored in place only when their child exists, so an absent
		// child keeps the current value.
		MementoInterface actionChild = memento.getChild(ACTION_KEY);
		if (actionChild != null) {
			actionMatcher.restoreState(actionChild, cache);
		}

		MementoInterface actionAppVersionInfoChild  = memento.getChild(ACTION_APPLICATION_VERSION_INFO_KEY);
		if (actionAppVersionInfoChild != null) {
			this.appVersionDetailLevel.restoreState(actionAppVersionInfoChild, cache);
		}

		MementoInterface conversionChild  = memento.getChild(CONVERSION_MEASURE_KEY);
		if (conversionChild != null) {
			// Each non-null staticmeasurekey child becomes a new key appended to the current list.
			for (MementoInterface keyChild : conversionChild.getChildren("staticmeasurekey")) {
				if (keyChild != null) {
					StaticMeasureKey measureKey = new StaticMeasureKey();
					measureKey.restoreState(keyChild);
					conversionMeasures.add(measureKey);
				}
			}
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Every child is written unconditionally except the conversion list.
		super.saveState(memento, cache);

		// Geo level is always written as a child, the form restoreState reads for mementos that
		// are not older than 4.1.0.
		MementoInterface geoDetailLevelMemento = memento.createChild(ACTION_GEO_INFO_KEY);
		geoDetailLevel.saveState(geoDetailLevelMemento, cache);
		memento.putEnum(USER_AGENT_DETAIL_LEVEL_KEY, userAgentDetailLevel);
		memento.putEnum(OPERATING_SYSTEM_DETAIL_LEVEL_KEY, operatingSystemDetailLevel);
		memento.putEnum(EXPERIENCE_ZONE_KEY, experienceZone);
		memento.putEnum(EXPERIENCE_ZONE_REASON_KEY, experienceZoneReason);
		measureEvaluation.saveStateInline(memento, cache);
		measureMatcher.saveStateInline(memento, cache);
		MementoInterface actionMemento = memento.createChild(ACTION_KEY);
		actionMatcher.saveState(actionMemento, cache);
		MementoInterface actionAppVersionInfoMemento = memento.createChild(ACTION_APPLICATION_VERSION_INFO_KEY);
		appVersionDetailLevel.saveState(actionAppVersionInfoMemento, cache);

		// The conversion node is omitted for an empty list; restoreState then finds no child and
		// adds nothing.
		if (conversionMeasures.size() > 0) {
			MementoInterface conversionMemento = memento.createChild(CONVERSION_MEASURE_KEY);
			for(StaticMeasureKey measureKey : conversionMeasures) {
				// Each key serializes itself into a fresh memento that is attached under the
				// conversion node.
				conversionMemento.addChild(measureKey.saveState());
			}
		}
	}

	///////////////////////////////////////////////////////////////////////
	// MeasureInterface implementations
	
	/**
	 * Will only match the measure configuration without regarding on runtime properties. This can be 
	 * useful when searching for already existing measure configuration.
	 */
	@Override
	public boolean matchesConfig(MeasureInterface<?> measure) {
		if (getClass() != measure.getClass()) {
			return false;
		}
		if (!matches(measure)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean matchesSourceGroup(MeasureInterface<?> measure) {
		// Exact class equality lets the cast in matches succeed when reached through either match
		// method.
		if (getClass() != measure.getClass()) {
			return false;
		}
		if (!matches(measure)) {
			return false;
		}
		// The inherited source-group check runs only after the action matchers agree.
		if (!super.matchesSourceGroup(measure)) {
			return false;
		}
		return true;
	}

	// Only the action matcher is compared, so two visit measures that differ in geo, user agent,
	// zone or conversion settings still match. The cast assumes the caller already checked the
	// class.
	protected boolean matches(MeasureInterface<?> measure) {
		final EndUserVisitMeasure userVisitMeasure = (EndUserVisitMeasure) measure;
		if (!actionMatcher.matches(userVisitMeasure.getActionMatcher())) {
			return false;
		}
		return true;
	}

	public MeasureEvaluation getMeasureEvaluation() {
		return measureEvaluation;
	}

	public MeasureMatcher getMeasureMatcher() {
		return measureMatcher;
	}

	@Override
	public Measure.Evaluation getEvalForBtm() {
		// Delegates to the measure evaluation member, whose inline-saved settings decide the
		// result.
		return this.measureEvaluation.getEvaluation();
	}

	@Override
	public EndUserVisitMeasure clone() {
		// Enum fields carry over from the superclass copy as shared constants; each object-typed
		// member is replaced with its own clone.
		EndUserVisitMeasure clone = (EndUserVisitMeasure) super.clone();
		clone.geoDetailLevel = this.geoDetailLevel.clone();
		clone.actionMatcher = this.actionMatcher.clone();
		clone.measureEvaluation = this.measureEvaluation.clone();
		clone.measureMatcher = this.measureMatcher.clone();
		// The list is rebuilt with the original's size as initial capacity and filled with a clone
		// of each key, so the two measures do not share one list.
		clone.conversionMeasures = new ArrayList<StaticMeasureKey>(this.conversionMeasures.size());
		clone.appVersionDetailLevel = this.appVersionDetailLevel.clone();
		for (StaticMeasureKey smk : this.conversionMeasures) {
			clone.conversionMeasures.add(smk.clone());
		}
		return clone;
	}
	
}
