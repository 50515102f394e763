/*
 * Describes a chart type by its id, display name and preferred report size, plus the split modes
 * it supports. The constructors reject null arguments with IllegalArgumentException. Equality and
 * hashing use only the id and the name.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Class is immutable.
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DefaultChartType implements ChartType {

	private ChartTypeId id;
	private String name;
	private Dimension preferedReportSize;
	/**
	 * Defaults to every SplitMode constant; the four-argument constructor replaces this.
	 */
	private Collection<SplitConfig.SplitMode> supportedSplitModes;

	public DefaultChartType(ChartTypeId id, String name, Dimension preferedReportSize) {
		if (preferedReportSize == null)
			throw new IllegalArgumentException("'preferedReportSize' is null.");
		if (name == null)
			throw new IllegalArgumentException("'name' is null.");
		if (id == null)
			throw new IllegalArgumentException("'chartTypeId' is null.");
		this.id = id;
		this.name = name;
		this.preferedReportSize = preferedReportSize;
		// Copies all the enum constants into a fresh list in declaration order, so each instance
		// built this way has its own list.
		SplitConfig.SplitMode[] splitModes = SplitConfig.SplitMode.values();
		List<SplitConfig.SplitMode> list = new ArrayList<SplitConfig.SplitMode>(splitModes.length);
		for (SplitConfig.SplitMode mode : splitModes) {
			list.add(mode);
		}
		supportedSplitModes = list;
	}

	public DefaultChartType(ChartTypeId id, String name, Dimension preferedReportSize, Collection<SplitConfig.SplitMode> supportedSplitModes) {
		// The delegated constructor checks the other arguments and fills in the full split-mode
		// list first. This constructor then overwrites that list with the caller's collection
		// itself, not a copy.
		this(id, name, preferedReportSize);
		if (supportedSplitModes == null)
			throw new IllegalArgumentException("'supportedSplitModes' is null.");
		this.supportedSplitModes = supportedSplitModes;
	}

	@Override
	public ChartTypeId getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Dimension getPreferedReportSize() {
		return preferedReportSize;
	}

	@Override
	public int hashCode() {
		// Only the id and the name feed the hash, in line with equals. Two types that differ only
		// in report size or split modes are therefore equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DefaultChartType other = (DefaultChartType) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public Collection<SplitConfig.SplitMode> getSupportedSplitModes() {
		return supportedSplitModes;
	}

}
