package com.dynatrace.diagnostics.ruleset;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * How one sensor is configured for an agent group: the descriptor of the sensor, whether it is
 * enabled and captures, its position and its properties.
 */
public class SensorConfig implements Cloneable {

	private SensorDescriptor sensorDescriptor;
	private boolean enabled;
	private boolean capture = true;
	private int order;
	private boolean includeAllProperties = true;
	private boolean enableByteCounting;
	private boolean entryPoint;
	private List<SensorProperty> sensorProperties = new ArrayList<SensorProperty>();

	/** orders configurations by their position */
	public static final Comparator<SensorConfig> ORDER_COMPARATOR = new Comparator<SensorConfig>() {
		@Override
		public int compare(SensorConfig a, SensorConfig b) {
			return Integer.compare(a.getOrder(), b.getOrder());
		}
	};

	public SensorConfig() {
	}

	public SensorConfig(Sensor.SensorType sensorType) {
		this.sensorDescriptor = new SensorDescriptor(sensorType, null);
	}

	/**
	 * @return a configuration of the sensor of the given sensor group, disabled
	 */
	public static SensorConfig createFrom(SensorGroupConfig config) {
		SensorConfig sensorConfig = new SensorConfig();
		Sensor sensor = config.getInstrumentationRuleset();
		sensorConfig.setSensorDescriptor(sensor != null ? sensor : new SensorDescriptor(config.getSensorType(), config.getKey()));
		return sensorConfig;
	}

	/**
	 * @return a configuration of the given sensor, disabled
	 */
	public static SensorConfig createFrom(SensorDescriptor sensor) {
		SensorConfig sensorConfig = new SensorConfig();
		sensorConfig.setSensorDescriptor(sensor);
		return sensorConfig;
	}

	/**
	 * @return <code>false</code> for the sensors of the agents' own overhead, which are shown only
	 *         if asked for (includeMT)
	 */
	public static boolean isVisibleSensorConfig(SensorConfig config, boolean includeMT) {
		Sensor.SensorType type = config.getSensorType();
		if (type == Sensor.SensorType.javaagentoverhead || type == Sensor.SensorType.dotnetagentoverhead) {
			return includeMT;
		}
		return true;
	}

	/**
	 * @return whether sensors of the type are configured in the client: not the predefined ones
	 *         (unknown, the sampling sensors and the sensors of the agents' own overhead)
	 */
	public static boolean isEditableSensorRule(Sensor.SensorType type) {
		return type != null && type != Sensor.SensorType.unknown && !type.isSamplingSensor()
				&& type != Sensor.SensorType.javaagentoverhead && type != Sensor.SensorType.dotnetagentoverhead;
	}

	/**
	 * @return whether the configuration can be edited in the client: it names a valid sensor of an
	 *         editable type
	 */
	public static boolean isEditableSensor(SensorConfig config) {
		return config != null && config.isValid() && isEditableSensorRule(config.getSensorType());
	}

	public SensorDescriptor getSensorDescriptor() {
		return sensorDescriptor;
	}

	public void setSensorDescriptor(SensorDescriptor sensorDescriptor) {
		this.sensorDescriptor = sensorDescriptor;
	}

	public Sensor.SensorType getSensorType() {
		return sensorDescriptor == null ? Sensor.SensorType.unknown : sensorDescriptor.getSensorType();
	}

	public String getKey() {
		return sensorDescriptor == null ? null : sensorDescriptor.getKey();
	}

	/**
	 * @return the technology types of the sensor, as bits of {@link com.dynatrace.diagnostics.global.TechnologyType}
	 */
	public byte getTechnologyType() {
		return sensorDescriptor == null ? 0 : sensorDescriptor.getTechnologyType();
	}

	/**
	 * @return <code>true</code> if the configuration names a known sensor
	 */
	public boolean isValid() {
		return sensorDescriptor != null && sensorDescriptor.getKey() != null && getSensorType() != Sensor.SensorType.unknown;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isCapture() {
		return capture;
	}

	public void setCapture(boolean capture) {
		this.capture = capture;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getDescription() {
		return sensorDescriptor == null ? null : sensorDescriptor.getDescription();
	}

	public String getGroup() {
		return sensorDescriptor == null ? null : sensorDescriptor.getGroup();
	}

	/**
	 * @return whether the user defined the sensor
	 */
	public boolean isUserDefined() {
		return sensorDescriptor instanceof Sensor && ((Sensor) sensorDescriptor).isUserDefined();
	}

	/**
	 * @return whether the sensor takes what its properties do not name and leaves out what they
	 *         name (else it takes only what they name)
	 */
	public boolean isIncludeAllProperties() {
		return includeAllProperties;
	}

	public void setIncludeAllProperties(boolean includeAllProperties) {
		this.includeAllProperties = includeAllProperties;
	}

	public boolean isEnableByteCounting() {
		return enableByteCounting;
	}

	public void setEnableByteCounting(boolean enableByteCounting) {
		this.enableByteCounting = enableByteCounting;
	}

	/**
	 * @return whether the sensor starts PurePaths
	 */
	public boolean isEntryPoint() {
		return entryPoint;
	}

	public void setEntryPoint(boolean entryPoint) {
		this.entryPoint = entryPoint;
	}

	/**
	 * @return the description of the sensor, else its key
	 */
	public String toDisplayString() {
		String description = getDescription();
		return description != null ? description : getKey();
	}

	/**
	 * Takes over where the other configuration of the same sensor places it: whether it is
	 * enabled and its position.
	 */
	public void adaptPlacementSettings(SensorConfig other) {
		this.enabled = other.enabled;
		this.order = other.order;
	}

	/**
	 * Takes over how the other configuration of the same sensor runs: whether it captures, byte
	 * counting, entry point and, with properties, its properties (in a list of its own).
	 */
	public void adaptConfigurationSettings(SensorConfig other, boolean properties) {
		this.capture = other.capture;
		this.enableByteCounting = other.enableByteCounting;
		this.entryPoint = other.entryPoint;
		if (properties) {
			this.includeAllProperties = other.includeAllProperties;
			this.sensorProperties = new ArrayList<SensorProperty>(other.sensorProperties);
		}
	}

	public List<SensorProperty> getSensorProperties() {
		return sensorProperties;
	}

	public void addSensorProperty(SensorProperty property) {
		sensorProperties.add(property);
	}

	public void removeSensorProperty(SensorProperty property) {
		sensorProperties.remove(property);
	}

	/**
	 * A copy with its own property list, holding the same properties.
	 */
	@Override
	public SensorConfig clone() {
		try {
			SensorConfig clone = (SensorConfig) super.clone();
			clone.sensorProperties = new ArrayList<SensorProperty>(sensorProperties);
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
