package com.dynatrace.diagnostics.ruleset;

import com.dynatrace.diagnostics.global.ClientServerConstants.SensorGroupType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A sensor group of a system profile and the sensor that holds its rules. The memento holds the
 * group's type, key, API and technology types and the descriptor of its sensor (type, key,
 * description, order, user defined); the rules of the sensor are not part of it.
 */
public class SensorGroupConfig implements StatefulObjectInterface {

	public static final String MEMENTO_TYPE_ID = "sensorgroup";

	private static final String TYPE_KEY = "type";
	private static final String KEY_KEY = "key";
	private static final String GROUP_TYPE_KEY = "grouptype";
	private static final String API_KEY = "api";
	private static final String TECHNOLOGY_KEY = "technologytype";
	private static final String SENSOR_KEY = "sensor";
	private static final String DESCRIPTION_KEY = "description";
	private static final String ORDER_KEY = "defaultorder";
	private static final String USER_DEFINED_KEY = "userdefined";

	private Sensor.SensorType sensorType;
	/** whether the group's rules place method sensors or memory sensors */
	private SensorGroupType sensorGroupType = SensorGroupType.method;
	private Sensor instrumentationRuleset;
	private String key;
	private String api;
	private String description;
	/** the technology types of the group, as bits of TechnologyType */
	private byte technologyType;

	public SensorGroupConfig() {
		this(Sensor.SensorType.unknown);
	}

	public SensorGroupConfig(Sensor.SensorType sensorType) {
		this.sensorType = sensorType;
	}

	/**
	 * @return the sensor groups a new system profile starts with: none, the groups come with the
	 *         sensor packs that are added to it
	 */
	public static List<SensorGroupConfig> createDefaultSensorGroups() {
		return new ArrayList<SensorGroupConfig>();
	}

	public Sensor.SensorType getSensorType() {
		return sensorType;
	}

	public void setSensorType(Sensor.SensorType sensorType) {
		this.sensorType = sensorType;
	}

	/**
	 * Gives the group a key of its own, e.g. for a copy of another group.
	 */
	public void generateNewKey() {
		key = UUID.randomUUID().toString();
	}

	/**
	 * Brings the group's sensor in line with the group: it gets the group's type, key, description
	 * and technology types; a group without a sensor gets a new one.
	 */
	public void syncInstrumentationRuleset() {
		if (instrumentationRuleset == null) {
			instrumentationRuleset = new Sensor(sensorType);
		} else {
			instrumentationRuleset.setSensorType(sensorType);
		}
		instrumentationRuleset.setKey(key);
		instrumentationRuleset.setDescription(getDisplayDescription());
		instrumentationRuleset.setTechnologyType(technologyType);
	}

	/**
	 * @return the name the group is shown with: its API, or its description while it has none
	 */
	public String getDisplayDescription() {
		if (api != null && api.length() > 0) {
			return api;
		}
		return description;
	}

	public SensorGroupType getSensorGroupType() {
		return sensorGroupType;
	}

	public void setSensorGroupType(SensorGroupType sensorGroupType) {
		this.sensorGroupType = sensorGroupType;
	}

	public Sensor getInstrumentationRuleset() {
		return instrumentationRuleset;
	}

	public void setInstrumentationRuleset(Sensor instrumentationRuleset) {
		this.instrumentationRuleset = instrumentationRuleset;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the API the group's rules belong to
	 */
	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte getTechnologyType() {
		return technologyType;
	}

	public void setTechnologyType(byte technologyType) {
		this.technologyType = technologyType;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(TYPE_KEY, sensorType.name());
		memento.putString(GROUP_TYPE_KEY, sensorGroupType.name());
		memento.putString(KEY_KEY, key);
		memento.putString(API_KEY, api);
		memento.putByte(TECHNOLOGY_KEY, technologyType);
		memento.putString(DESCRIPTION_KEY, description);
		if (instrumentationRuleset != null) {
			MementoInterface sensor = memento.createChild(SENSOR_KEY);
			sensor.putString(TYPE_KEY, instrumentationRuleset.getSensorType().name());
			sensor.putString(KEY_KEY, instrumentationRuleset.getKey());
			sensor.putString(DESCRIPTION_KEY, instrumentationRuleset.getDescription());
			sensor.putInteger(ORDER_KEY, instrumentationRuleset.getDefaultorder());
			sensor.putBoolean(USER_DEFINED_KEY, instrumentationRuleset.isUserDefined());
		}
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		sensorType = Sensor.SensorType.valueOf(memento.getString(TYPE_KEY, sensorType.name()));
		sensorGroupType = SensorGroupType.valueOf(memento.getString(GROUP_TYPE_KEY, sensorGroupType.name()));
		key = memento.getString(KEY_KEY, key);
		api = memento.getString(API_KEY, api);
		technologyType = memento.getByte(TECHNOLOGY_KEY, technologyType);
		description = memento.getString(DESCRIPTION_KEY, description);
		MementoInterface sensor = memento.getChild(SENSOR_KEY);
		if (sensor != null) {
			Sensor restored = new Sensor(Sensor.SensorType.valueOf(sensor.getString(TYPE_KEY, sensorType.name())));
			restored.setKey(sensor.getString(KEY_KEY, null));
			restored.setDescription(sensor.getString(DESCRIPTION_KEY, null));
			restored.setDefaultorder(sensor.getInteger(ORDER_KEY, 0));
			restored.setUserDefined(sensor.getBoolean(USER_DEFINED_KEY, false));
			instrumentationRuleset = restored;
		}
	}

	/**
	 * A copy sharing the sensor.
	 */
	@Override
	public SensorGroupConfig clone() {
		try {
			return (SensorGroupConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
