package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;

import java.io.Serializable;

/**
 * Base of the type-specific configuration a measure carries (which MBean attribute, performance
 * counter, monitor configuration ... it reads). Saved as a child of the measure's memento.
 */
public abstract class MeasureConfig implements StatefulObjectInterface, Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return <code>true</code> if the configured value is read per agent
	 */
	public abstract boolean isAgentDependent();

	/**
	 * @return the kind of this configuration
	 */
	public abstract MeasureConfigType getMeasureConfigType();

	@Override
	public MeasureConfig clone() {
		try {
			return (MeasureConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
