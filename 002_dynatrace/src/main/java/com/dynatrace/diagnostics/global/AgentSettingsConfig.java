package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.util.ArrayList;

/**
 * The agent settings of an agent group in one profile configuration. The placement settings
 * (which sensors are placed, in which order, with which properties; string capture and getter
 * and setter handling) are shared through the agent group; the runtime settings (which sensors
 * are enabled and capture, synchronization, CPU and deschedule times, the share of PurePaths)
 * belong to the profile configuration.
 */
public class AgentSettingsConfig implements StatefulObjectInterface {

	public static final String MEMENTO_TYPE_ID = "agentsettings";

	private static final String DEFINES_RUNTIME_KEY = "definesruntimesettings";
	private static final String SYNC_ENABLED_KEY = "syncenabled";
	private static final String SYNC_THRESHOLD_KEY = "syncthreshold";
	private static final String EXECPATH_PERCENTAGE_KEY = "execpathpercentage";
	private static final String STRING_CAPTURE_LENGTH_KEY = "stringcapturelength";
	private static final String AUTO_CAPTURE_STRINGS_KEY = "autocapturestrings";
	private static final String IGNORE_GETTER_SETTER_KEY = "ignoregettersetter";
	private static final String CAPTURE_CPU_KEY = "capturecputimes";
	private static final String CAPTURE_DESCHEDULED_KEY = "capturedescheduledtime";
	private static final String SENSORS_KEY = "sensors";

	private AgentGroupReference agentGroup;
	private boolean definesRuntimeSettings;
	private boolean syncEnabled;
	/** the time in milliseconds from which a synchronization counts as a blocking lock */
	private double syncThreshold;
	private float execPathPercentage = 100.0f;
	private short stringCaptureLength = 100;
	private boolean autoCaptureStrings;
	private boolean ignoreGetterSetter = true;
	private boolean captureCPUTimes = true;
	private boolean captureDescheduledTime;
	private SensorConfigurations sensorConfigurations = new SensorConfigurations();
	private Sensor memoryRuleset = new Sensor(Sensor.SensorType.heap);
	private Sensor instrumentationRuleset = new Sensor(Sensor.SensorType.java);

	public AgentSettingsConfig() {
	}

	public AgentSettingsConfig(AgentGroupReference agentGroup) {
		this.agentGroup = agentGroup;
	}

	public AgentGroupReference getAgentGroup() {
		return agentGroup;
	}

	public void setAgentGroup(AgentGroupReference agentGroup) {
		this.agentGroup = agentGroup;
	}

	public boolean isDefinesRuntimeSettings() {
		return definesRuntimeSettings;
	}

	public void setDefinesRuntimeSettings(boolean definesRuntimeSettings) {
		this.definesRuntimeSettings = definesRuntimeSettings;
	}

	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

	public double getSyncThreshold() {
		return syncThreshold;
	}

	public void setSyncThreshold(double syncThreshold) {
		this.syncThreshold = syncThreshold;
	}

	public float getExecPathPercentage() {
		return execPathPercentage;
	}

	public void setExecPathPercentage(float execPathPercentage) {
		this.execPathPercentage = execPathPercentage;
	}

	public short getStringCaptureLength() {
		return stringCaptureLength;
	}

	public void setStringCaptureLength(short stringCaptureLength) {
		this.stringCaptureLength = stringCaptureLength;
	}

	public boolean isAutoCaptureStrings() {
		return autoCaptureStrings;
	}

	public void setAutoCaptureStrings(boolean autoCaptureStrings) {
		this.autoCaptureStrings = autoCaptureStrings;
	}

	public boolean isIgnoreGetterSetter() {
		return ignoreGetterSetter;
	}

	public void setIgnoreGetterSetter(boolean ignoreGetterSetter) {
		this.ignoreGetterSetter = ignoreGetterSetter;
	}

	public boolean isCaptureCPUTimes() {
		return captureCPUTimes;
	}

	public void setCaptureCPUTimes(boolean captureCPUTimes) {
		this.captureCPUTimes = captureCPUTimes;
	}

	public boolean isCaptureDescheduledTime() {
		return captureDescheduledTime;
	}

	public void setCaptureDescheduledTime(boolean captureDescheduledTime) {
		this.captureDescheduledTime = captureDescheduledTime;
	}

	public SensorConfigurations getSensorConfigurations() {
		return sensorConfigurations;
	}

	/**
	 * @return the memory (heap) rules of the group's agents
	 */
	public Sensor getMemoryRuleset() {
		return memoryRuleset;
	}

	/**
	 * @return the instrumentation rules of the group's agents
	 */
	public Sensor getInstrumentationRuleset() {
		return instrumentationRuleset;
	}

	/**
	 * Brings the sensor configurations in line with the given sensors.
	 */
	public void updateSensorRuleset(ArrayList<Sensor> sensors) {
		sensorConfigurations.updateSensorConfigurations(sensors, false, false);
	}

	/**
	 * Enables every valid sensor configuration, except the overhead sensors of the agents.
	 */
	public void enableSensorDefaults() {
		for (SensorConfig config : sensorConfigurations.getSensorConfigurations()) {
			if (config.isValid() && SensorConfig.isVisibleSensorConfig(config, false)) {
				config.setEnabled(true);
			}
		}
	}

	/**
	 * Takes the placement settings of the given settings: the sensors with their order and
	 * properties (a sensor both know keeps its enabled and capture flags here), string capture
	 * and getter and setter handling. <code>null</code> changes nothing.
	 */
	public void adaptPlacementSettings(AgentSettingsConfig placement) {
		if (placement == null || placement == this) {
			return;
		}
		SensorConfigurations adopted = placement.sensorConfigurations.clone();
		for (SensorConfig config : adopted.getSensorConfigurations()) {
			SensorConfig own = sensorConfigurations.getSensorConfiguration(config.getKey());
			if (own != null) {
				config.setEnabled(own.isEnabled());
				config.setCapture(own.isCapture());
			}
		}
		sensorConfigurations = adopted;
		stringCaptureLength = placement.stringCaptureLength;
		autoCaptureStrings = placement.autoCaptureStrings;
		ignoreGetterSetter = placement.ignoreGetterSetter;
		memoryRuleset = placement.memoryRuleset;
		instrumentationRuleset = placement.instrumentationRuleset;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putBoolean(DEFINES_RUNTIME_KEY, definesRuntimeSettings);
		memento.putBoolean(SYNC_ENABLED_KEY, syncEnabled);
		memento.putDouble(SYNC_THRESHOLD_KEY, syncThreshold);
		memento.putFloat(EXECPATH_PERCENTAGE_KEY, execPathPercentage);
		memento.putShort(STRING_CAPTURE_LENGTH_KEY, stringCaptureLength);
		memento.putBoolean(AUTO_CAPTURE_STRINGS_KEY, autoCaptureStrings);
		memento.putBoolean(IGNORE_GETTER_SETTER_KEY, ignoreGetterSetter);
		memento.putBoolean(CAPTURE_CPU_KEY, captureCPUTimes);
		memento.putBoolean(CAPTURE_DESCHEDULED_KEY, captureDescheduledTime);
		sensorConfigurations.saveState(memento.createChild(SENSORS_KEY));
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		definesRuntimeSettings = memento.getBoolean(DEFINES_RUNTIME_KEY, definesRuntimeSettings);
		syncEnabled = memento.getBoolean(SYNC_ENABLED_KEY, syncEnabled);
		syncThreshold = memento.getDouble(SYNC_THRESHOLD_KEY, syncThreshold);
		execPathPercentage = memento.getFloat(EXECPATH_PERCENTAGE_KEY, execPathPercentage);
		stringCaptureLength = memento.getShort(STRING_CAPTURE_LENGTH_KEY, stringCaptureLength);
		autoCaptureStrings = memento.getBoolean(AUTO_CAPTURE_STRINGS_KEY, autoCaptureStrings);
		ignoreGetterSetter = memento.getBoolean(IGNORE_GETTER_SETTER_KEY, ignoreGetterSetter);
		captureCPUTimes = memento.getBoolean(CAPTURE_CPU_KEY, captureCPUTimes);
		captureDescheduledTime = memento.getBoolean(CAPTURE_DESCHEDULED_KEY, captureDescheduledTime);
		MementoInterface sensors = memento.getChild(SENSORS_KEY);
		if (sensors != null) {
			sensorConfigurations.restoreState(sensors);
		}
	}

	/**
	 * A copy with its own sensor configurations, for the same agent group.
	 */
	@Override
	public AgentSettingsConfig clone() {
		try {
			AgentSettingsConfig clone = (AgentSettingsConfig) super.clone();
			clone.sensorConfigurations = sensorConfigurations.clone();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

}
