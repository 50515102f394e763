/*
 * Holds sensor packs keyed by pack key, each paired with an enabled flag, and applies them to an
 * application configuration. Merging copies the other set's packs into this one; a pack whose key
 * is already present replaces the earlier entry. Applying adds API breakdown measures for each
 * pack's included APIs and then updates the config's sensor rules for that pack alone.
 */
package com.dynatrace.diagnostics.server.shared.application;

import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class SensorPackImportChangeSet implements ApplicationChangeSet {

	private final Map<String, Pair<Sensor, Boolean>> sensors;

	public SensorPackImportChangeSet(Sensor sensorPack, boolean enabled) {
		sensors = new HashMap<>(1);
		// Starts with exactly one entry; merges only add or replace entries by key.
		sensors.put(sensorPack.getKey(), Pair.of(sensorPack, enabled));
	}

	@Override
	public ChangeSetType getChangeSetType() {
		return ChangeSetType.SensorPackImport;
	}

	@Override
	public ApplicationChangeSet mergeChangeSet(ApplicationChangeSet applicationChangeSet) {

		if (applicationChangeSet != null) {
			SensorPackImportChangeSet changeSet = (SensorPackImportChangeSet) applicationChangeSet;
			for(Pair<Sensor, Boolean> pair : changeSet.getSensors().values()) {
				Sensor sensorPack = pair.getKey();
				sensors.put(sensorPack.getKey(), Pair.of(sensorPack, pair.getRight()));
			}
		}

		return this;
	}

	@Override
	public boolean updateApplicationConfigWithChangeSet(ApplicationConfig currentConfig) {
		ProcessibleMeasureSubscription currentMeasureSubs = currentConfig.getMeasureSubscription();
		for(Pair<Sensor, Boolean> pair : sensors.values()) {
			Sensor sensorPack = pair.getLeft();
			MeasureSubscription.addApiMeasuresForBreakDown(currentMeasureSubs, sensorPack.getAvailableIncludedAPIs());
			// The enabled flag is passed negated, so a pack imported as enabled sends false here.
			// The method returns true whether or not any measures were added.
			currentConfig.updateAllSensorRules(Collections.singletonList(sensorPack), !pair.getRight(), false);
		}
		return true;
	}

	public Map<String, Pair<Sensor, Boolean>> getSensors() {
		return sensors;
	}

	@Override
	public int weight() {
		return sensors.size();
	}
}
