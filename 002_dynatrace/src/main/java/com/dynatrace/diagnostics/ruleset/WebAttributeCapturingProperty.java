package com.dynatrace.diagnostics.ruleset;

/**
 * An attribute a web container sensor captures: its name, where it comes from (an index into the
 * sources of the container kind), and an accessor applied to its value.
 */
public abstract class WebAttributeCapturingProperty extends SensorProperty {

	private boolean enabled = true;
	private String name = "";
	private int source;
	private String accessor = "";

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.WebAttributeCapturingProperty;
	}

	/**
	 * @return the text that names the source of the attribute
	 */
	public abstract String getSourceDescription();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getAccessor() {
		return accessor;
	}

	public void setAccessor(String accessor) {
		this.accessor = accessor;
	}
}
