/*
 * Statistics for one counter (last, sum, min, max, average, count) bound to XML as statcounter.
 * The fields are transient, so the values travel through the getter/setter pairs; nothing derives
 * avg from sum and count, each is set on its own.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "statcounter")
public class StatCounterInformation {

	@XmlTransient
	private double last;
	@XmlTransient
	private double sum;
	@XmlTransient
	private double min;
	@XmlTransient
	private double max;
	@XmlTransient
	private double avg;
	@XmlTransient
	private int count;

	public double getAvg() {
		return avg;
	}

	public void setAvg(double avg) {
		this.avg = avg;
	}

	public double getLast() {
		return last;
	}

	public void setLast(double last) {
		this.last = last;
	}

	public double getSum() {
		return sum;
	}

	public void setSum(double sum) {
		this.sum = sum;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
