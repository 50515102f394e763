/*
 * Holds a global geographic detail level, optional per-key overrides (custom rules mapping a key
 * to a GeoDetailLevelEnum) and per-key integer city rules. It persists them in two ways: as a
 * memento tree through saveState and restoreState, and as a compact binary form through
 * serializeInline and deserializeInline. When the level is Custom,
 * GeoDetailLevelEnum.getValueForLevel reads the overrides through getDetailLevelByKey. It tries
 * the location's country code first and then its continent. Both maps are created lazily and may
 * be null, empty maps are never written, and the binary reader turns a zero count back into a null
 * map.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.geoinfo.AbstractLookupService;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.types.visit.GeoDetailLevelInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Stores the global geographic detail level setting. On top, it is possible to configure custom rules to overwrite
 * the global level for a specific region.
 * In order to configure custom region you have to configure <b>ISO-3166-Alpha2</b> country code in the <b>key</b> of a region rule.
 */
public class GeoDetailLevel implements StatefulObjectInterface, GeoDetailLevelInterface, Cloneable {

	/**
	 * Fallback topx value that restoreState uses when a stored city rule has no topx attribute.
	 */
	public static final int DEFAULT_TOPX_CITIES = 50;

	/**
	 * Memento attribute and child names; restoreState looks up saved state by these same strings,
	 * so changing any of them makes previously saved state unreadable.
	 */
	private static final String measureDetailLevelKey = "measuredetaillevel";
	private static final String customRulesKey = "customrules";
	private static final String ruleKey = "rule";
	private static final String ruleKeyAttribute = "rulekey";
	private static final String ruleDetailLevelAttribute = "ruledetaillevel";

	public static final String MEMENTO_TYPE_ID = "geodetaillevel";

	private static final String cityRulesKey = "cityrules";

	private static final String topxKey = "topx";

	/**
	 * Can be null when the constructor is given null, although setDetailLevel itself rejects null.
	 */
	private GeoDetailLevelEnum detailLevel;
	private Map<String, GeoDetailLevelEnum> customRules;
	/**
	 * Maps a key to an integer topx value; null until set or restored, and getCityRules hides null
	 * behind an empty map.
	 */
	private Map<String, Integer> cityRules;

	public GeoDetailLevel(GeoDetailLevelEnum gdle) {
		this.detailLevel = gdle;
	}

	/**
	 * Sets the global geographic detail level setting.
	 * 
	 * @param detailLevelToSet
	 *            The new value.
	 */
	public void setDetailLevel(GeoDetailLevelEnum detailLevelToSet) {
		if (detailLevelToSet == null) {
			throw new IllegalArgumentException("Null value not allowed.");
		}
		this.detailLevel = detailLevelToSet;
	}

	/**
	 * Returns the global geographic detail level setting.
	 */
	public GeoDetailLevelEnum getDetailLevel() {
		return this.detailLevel;
	}

	/**
	 * Returns a map holding all custom region rules for this instance. The <b>key</b> describes the region for which a specific rule should be applied and
	 * the <b>value</b> defines the {@link GeoDetailLevelEnum} to use.
	 * 
	 * @return A map of custom region rules for this instance.
	 */
	public Map<String, GeoDetailLevelEnum> getCustomRules() {
		// Created on first access so callers can add rules directly to the returned live map;
		// changes made through it affect this instance.
		if (customRules == null) {
			customRules = new HashMap<String, GeoDetailLevelEnum>();
		}
		return customRules;
	}

	/**
	 * Clears all existing custom region rules.
	 */
	public void clearCustomRules() {
		if (customRules != null) {
			customRules.clear();
		}
	}

	/**
	 * Tries to resolve the custom detail level for a specific region.
	 * 
	 * @param regionToCheck
	 *            The region to be checked. E.g. country code in ISO-3166-Alpha2.
	 * @return The custom detail level for a specific region or <b>null</b> if no custom rule was configured.
	 */
	@Override
	public GeoDetailLevelEnum getDetailLevelByKey(String regionToCheck) {
		if (customRules != null) {
			// Exact-key lookup that returns null both when no rules exist and when the key has no
			// rule; for example, a lookup of "DE" with rules {AT=Region} gives null.
			return customRules.get(regionToCheck);
		}
		return null;
	}

	/**
	 * Adds, replaces or removes one custom rule. A null or empty key is ignored, a null level
	 * deletes the key's rule, and any other level overwrites it. For example, ("AT", City)
	 * followed by ("AT", null) leaves no AT rule but keeps an existing empty map.
	 */
	public void updateTrackingDetail(String key, GeoDetailLevelEnum gdle) {

		if (key == null || key.isEmpty()) {
			return;
		}
		if (customRules == null) {
			customRules = new HashMap<String, GeoDetailLevelEnum>();
		}
		if (gdle != null) {
			customRules.put(key, gdle);
		} else {
			customRules.remove(key);
		}

	}

	public void setCityRules(Map<String, Integer> cityRulesToSet) {
		// Stores the given map itself, so later changes the caller makes to it show up here and in
		// serialization.
		this.cityRules = cityRulesToSet;
	}

	@Override
	public Map<String, Integer> getCityRules() {
		if (cityRules == null) {
			// The returned empty map is immutable, so callers cannot add rules through it until
			// setCityRules or restoreState supplies a map.
			return Collections.emptyMap();
		}
		return cityRules;
	}

	public void clearCityRules() {
		if (cityRules != null) {
			cityRules.clear();
		}
	}

	@Override
	public GeoDetailLevel clone() {
		try {
			// super.clone copies field references only; the maps are replaced below so that edits
			// to the clone's rules do not reach this instance.
			GeoDetailLevel clone = (GeoDetailLevel) super.clone();
			clone.setDetailLevel(detailLevel);
			if (customRules != null) {
				clone.customRules = new HashMap<>(customRules.size());
				for (Entry<String, GeoDetailLevelEnum> e : this.customRules.entrySet()) {
					clone.customRules.put(e.getKey(), e.getValue());
				}
			}
			if (cityRules != null) {
				clone.cityRules = new HashMap<>(cityRules);
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		// Saved layout: the level as an enum attribute, then a customrules child with one rule
		// child per entry (key plus level), then a cityrules child with one rule child per entry
		// (key plus topx). A null or empty map writes no child at all.
		memento.putEnum(measureDetailLevelKey, detailLevel);
		if (customRules != null && !customRules.isEmpty()) {
			MementoInterface subMemento = memento.createChild(customRulesKey);
			for (Entry<String, GeoDetailLevelEnum> e : this.customRules.entrySet()) {
				MementoInterface rule = subMemento.createChild(ruleKey);
				rule.putString(ruleKeyAttribute, e.getKey());
				rule.putEnum(ruleDetailLevelAttribute, e.getValue());
			}
		}
		if (cityRules != null && !cityRules.isEmpty()) {
			MementoInterface subMemento = memento.createChild(cityRulesKey);
			for (Entry<String, Integer> e : this.cityRules.entrySet()) {
				MementoInterface rule = subMemento.createChild(ruleKey);
				rule.putString(ruleKeyAttribute, e.getKey());
				rule.putInteger(topxKey, e.getValue());
			}
		}
	}

	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface stateCache) {
		// A missing level falls back to Country; going through setDetailLevel applies the same
		// null check as direct callers get.
		setDetailLevel(memento.getEnum(measureDetailLevelKey, GeoDetailLevelEnum.Country));
		MementoInterface subMemento = memento.getChild(customRulesKey);
		// When a section is absent the current map is left as it is, so restoring onto an instance
		// that already has rules keeps them.
		if (subMemento != null) {
			MementoInterface[] children = subMemento.getChildren(ruleKey);
			// A present section replaces the whole map, and each rule without a stored level gets
			// Country.
			customRules = new HashMap<String, GeoDetailLevelEnum>(children.length);
			for (MementoInterface child : children) {
				customRules.put(child.getString(ruleKeyAttribute, null), child.getEnum(ruleDetailLevelAttribute,
						GeoDetailLevelEnum.Country));
			}
		}
		subMemento = memento.getChild(cityRulesKey);
		if (subMemento != null) {
			MementoInterface[] children = subMemento.getChildren(ruleKey);
			cityRules = New.HashMap();
			for (MementoInterface child : children) {
				// A rule without a topx attribute gets DEFAULT_TOPX_CITIES, which is 50.
				cityRules.put(child.getString(ruleKeyAttribute, null), child.getInteger(topxKey, DEFAULT_TOPX_CITIES));
			}
		}
	}

	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Serializes this object.
	 */
	public void serializeInline(DataOutputInterface dataOutput, CommonEmitterInterface emitter) throws IOException {
		// Binary layout, read back in the same order by deserializeInline: one byte holding the
		// level's ordinal, then the custom rules, then the city rules. Ordinals tie stored bytes
		// to the declaration order of GeoDetailLevelEnum, so reordering its constants changes the
		// meaning of existing data.
		dataOutput.writeByte((byte) detailLevel.ordinal());
		serializeCustomRules(this.customRules, dataOutput, emitter);
		serializeCityRules(dataOutput, emitter);
	}

	private void serializeCityRules(DataOutputInterface dataOutput, CommonEmitterInterface emitter) throws IOException {
		if (cityRules == null || cityRules.isEmpty()) {
			// A zero count stands for both null and empty.
			dataOutput.writeInt(0);
		} else {
			// Each entry follows the count as an emitted string key and an int; for example,
			// {X=50} writes 1, then the key, then 50.
			dataOutput.writeInt(cityRules.size());
			for (Entry<String, Integer> e : cityRules.entrySet()) {
				emitter.emitString(dataOutput, e.getKey());
				dataOutput.writeInt(e.getValue());
			}

		}
	}

	/**
	 * Deserializes this object.
	 */
	public void deserializeInline(DataInputInterface dataInput, CommonResolverInterface resolver) throws IOException {
		// fromOrd throws IndexOutOfBoundsException for a byte that is not a valid ordinal of
		// GeoDetailLevelEnum.
		this.setDetailLevel(GeoDetailLevelEnum.fromOrd(dataInput.readByte()));
		this.customRules = deserializeCustomRules(dataInput, resolver);
		this.cityRules = deserializeCityRules(dataInput, resolver);
	}

	private Map<String, Integer> deserializeCityRules(DataInputInterface dataInput, CommonResolverInterface resolver) throws IOException {
		int cnt = dataInput.readInt();
		// Returns null rather than an empty map for a zero count, matching how getCityRules treats
		// an unset map.
		if (cnt == 0) {
			return null;
		}
		Map<String, Integer> retVal = New.HashMap(cnt);
		for (int i = 0; i < cnt; i++) {
			String key = resolver.resolveString(dataInput);
			int value = dataInput.readInt();
			retVal.put(key, value);
		}
		return retVal;
	}

	private void serializeCustomRules(Map<String, GeoDetailLevelEnum> customRulesToSerialize, DataOutputInterface dataOutput,
			CommonEmitterInterface emitter) throws IOException {
		if (customRulesToSerialize == null || customRulesToSerialize.isEmpty()) {
			dataOutput.writeInt(0);
		} else {
			dataOutput.writeInt(customRulesToSerialize.size());
			Iterator<Entry<String, GeoDetailLevelEnum>> itr = customRulesToSerialize.entrySet().iterator();
			while (itr.hasNext()) {
				Entry<String, GeoDetailLevelEnum> entry = itr.next();
				emitter.emitString(dataOutput, entry.getKey());
				// The level is written as a single byte ordinal, which deserializeCustomRules maps
				// back through GeoDetailLevelEnum.fromOrd.
				dataOutput.writeByte((byte) entry.getValue().ordinal());
			}
		}
	}

	private Map<String, GeoDetailLevelEnum> deserializeCustomRules(DataInputInterface dataInput, CommonResolverInterface resolver) throws IOException {
		int cnt = dataInput.readInt();
		// A zero count yields null, which getDetailLevelByKey treats as having no rules.
		if (cnt == 0) {
			return null;
		}
		Map<String, GeoDetailLevelEnum> retVal = new HashMap<String, GeoDetailLevelEnum>(cnt);
		for (int i = 0; i < cnt; i++) {
			String key = resolver.resolveString(dataInput);
			retVal.put(key, GeoDetailLevelEnum.fromOrd(dataInput.readByte()));
		}
		return retVal;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("GeoDetailLevel [detailLevel=");
		sb.append(detailLevel);
		sb.append(", customRules=");
		sb.append(customRules);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Builds a Custom-level instance with one Region rule, keyed by the country code that
	 * AbstractLookupService returns for the country at index 225 of its country list.
	 */
	public static GeoDetailLevel createNewCountryOrUS() {
		GeoDetailLevel gdl = new GeoDetailLevel(GeoDetailLevelEnum.Custom);
		gdl.updateTrackingDetail(AbstractLookupService.getCountryCodeForCountry(AbstractLookupService.getCountries()[225]),
				GeoDetailLevelEnum.Region);
		return gdl;
	}
}
