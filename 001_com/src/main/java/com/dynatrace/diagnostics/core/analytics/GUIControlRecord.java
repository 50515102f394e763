package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.BaseRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.GUIControlNodeAttachment;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

/**
 * The record for the {@link GUIControlAnalyzer}.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class GUIControlRecord extends BaseRecord implements
		AnalyzerResultRecordInterface, Serializable {

	private static final long serialVersionUID = 2L;

	/**
	 * Attribute to store the type of the control.
	 */
	private short controlType = 0;

	/**
	 * Attribute to store the label of the control.
	 */
	private String controlLabel = null;

	/**
	 * Attribute to store the class of the control.
	 */
	private String controlClass = null;

	/**
	 * Attribute to store statistics about the total time metric.
	 */
	private StatCounter totalTimeCounter = new StatCounter();

	/**
	 * Attribute to store statistics about the execution time metric.
	 */
	private StatCounter execTimeCounter = new StatCounter();

	/**
	 * Attribute to store statistics about the cpu total time metric.
	 */
	private StatCounter cpuTotalTimeCounter = new StatCounter();

	/**
	 * A node matches only if it comes from the WinForms or WPF API and has a GUI control
	 * attachment with the same type, label and class.
	 */
	@Override
	public boolean matchesNode(NodeInfoInterface ni) {
		if (!(ni.hasApi(".NET WinForms") || ni.hasApi(".NET WPF")))
			return false;

		GUIControlNodeAttachment na = ni
				.getNodeAttachmentByClass(GUIControlNodeAttachment.class);

		if (na == null)
			return false;

		if (na.getControlType() != this.getControlType()) {
			return false;
		}

		// For label and class alike, null matches only null, and two non-null values must be
		// equal. Records grouped by caption keep a null class, so a node that has a class does not
		// match them.
		if (na.getControlLabel() == null && this.getControlLabel() != null) {
			return false;
		}

		if (na.getControlClass() == null && this.getControlClass() != null) {
			return false;
		}

		if (na.getControlLabel() != null && !na.getControlLabel().equals(this.getControlLabel()))
			return false;

		if (na.getControlClass() != null && !na.getControlClass().equals(this.getControlClass()))
			return false;

		return true;
	}

	@Override
	public int compareTo(Record record) {
		// All records compare as equal, so a stable sort keeps them in their existing order.
		return 0;
	}

	/**
	 * Updates the record with the counter.
	 *
	 * @param totalTime
	 *            The total time to add
	 * @param execTime
	 *            The execution time to add
	 * @param cpuTotalTime
	 *            The total cpu time to add
	 */
	public void update(double totalTime, double execTime, double cpuTotalTime) {
		// Each call adds one sample to each of the three counters, so their sample counts stay
		// equal.
		this.totalTimeCounter.add(totalTime);
		this.execTimeCounter.add(execTime);
		this.cpuTotalTimeCounter.add(cpuTotalTime);
	}

	public short getControlType() {
		return controlType;
	}


	public void setControlType(short controlType) {
		this.controlType = controlType;
	}


	public String getControlLabel() {
		return controlLabel;
	}


	public void setControlLabel(String controlLabel) {
		this.controlLabel = controlLabel;
	}


	public String getControlClass() {
		return controlClass;
	}


	public void setControlClass(String controlClass) {
		this.controlClass = controlClass;
	}


	public StatCounter getTotalTimeCounter() {
		return totalTimeCounter;
	}


	public StatCounter getCpuTotalTimeCounter() {
		return cpuTotalTimeCounter;
	}

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.GUIControlRecord;
	}

	public void setTotalTimeCounter(StatCounter totalTimeCounter) {
		this.totalTimeCounter = totalTimeCounter;
	}


	public void setCpuTotalTimeCounter(StatCounter cpuTotalTimeCounter) {
		this.cpuTotalTimeCounter = cpuTotalTimeCounter;
	}

	public StatCounter getExecTimeCounter() {
		return execTimeCounter;
	}

	public void setExecTimeCounter(StatCounter execTimeCounter) {
		this.execTimeCounter = execTimeCounter;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// controlType is left out here and in equals, which keeps the two consistent.
		int result = super.hashCode();
		result = prime * result
				+ ((controlClass == null) ? 0 : controlClass.hashCode());
		result = prime * result
				+ ((controlLabel == null) ? 0 : controlLabel.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Checked before obj.getClass(), so super.equals must return false for null.
		if (!super.equals(obj))
			return false;
		// Uses the exact class, so an instance of a subclass never equals one of this class.
		if (getClass() != obj.getClass())
			return false;
		GUIControlRecord other = (GUIControlRecord) obj;
		if (controlClass == null) {
			if (other.controlClass != null)
				return false;
		} else if (!controlClass.equals(other.controlClass))
			return false;
		if (controlLabel == null) {
			if (other.controlLabel != null)
				return false;
		} else if (!controlLabel.equals(other.controlLabel))
			return false;
		return true;
	}
}
