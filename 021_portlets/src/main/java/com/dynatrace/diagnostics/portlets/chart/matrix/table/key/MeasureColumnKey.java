package com.dynatrace.diagnostics.portlets.chart.matrix.table.key;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A measure column key consists of the parent measure metric key ID and the
 * parent measure metric group key ID of a given {@link ChartSourceConfiguration}
 * .
 */
public class MeasureColumnKey implements ColumnKey {

	/**
	 * Only lumi takes part in equals and hashCode. Keys built from different configs are the same
	 * column when their lumi values match.
	 */
	private List<ChartSourceConfiguration> configs;
	private LightweightUniqueMeasureIdentifier lumi;
	private String displayName;

	/**
	 * Constructs a new measure column and initializes it with the given config.
	 * 
	 * @param configs
	 *            the chart source configurations, must not be <code>null</code>
	 */
	protected MeasureColumnKey(List<ChartSourceConfiguration> configs) {
		this.configs = configs;
		// The title comes from the first config, as in MetricColumnKey; an empty list gets "<unknown>".
		displayName = configs.isEmpty() ? "<unknown>" : configs.get(0).getChartSource().getName();
		// Each pass overwrites lumi, so the key comes from the last config. With an empty list
		// lumi stays null. A chart source that is not a MeasureChartSource throws
		// ClassCastException.
		for (ChartSourceConfiguration chartSourceConfiguration : configs) {
			MeasureChartSource source = (MeasureChartSource) chartSourceConfiguration.getChartSource();
			LightweightUniqueMeasureIdentifier parentLumi = source.getLightweightUniqueMeasureIdentifier().getParent();
			lumi = createKey(parentLumi);
		}
	}

	/**
	 * Constructs a new measure column and initializes it with the given config.
	 * 
	 * @param config
	 *            the chart source configuration, must not be <code>null</code>
	 */
	protected MeasureColumnKey(ChartSourceConfiguration config) {
		// The single config is wrapped in a new one-element list, so getPCIDs and getConfigs
		// behave like the list variant.
		configs = new ArrayList<>(1);
		configs.add(config);
		MeasureChartSource source = (MeasureChartSource) config.getChartSource();
		displayName = source.getName();
		// createKey is dispatched to a subclass override even during construction, so
		// MetricColumnKey reduces the parent lumi here.
		LightweightUniqueMeasureIdentifier parentLumi = createKey(source.getLightweightUniqueMeasureIdentifier()
				.getParent());
		lumi = parentLumi;
	}

	/**
	 * Sets the display name of this key
	 * @param displayName the name to set, can be <code>null</code>
	 */
	protected void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * Returns the parent measure display name as the column title.
	 * 
	 * @see com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKey#getDisplayName()
	 */
	@Override
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Extract the minimum information of the lumi, which is being used to build
	 * up the column key.
	 * 
	 * @param lumi
	 *            the lumi, must not be <code>null</code>
	 * @return the minimal lumi version
	 */
	protected LightweightUniqueMeasureIdentifier createKey(LightweightUniqueMeasureIdentifier lumi) {
		return lumi;
	}

	/**
	 * Returns the PCIDs of the dynamic measure these metrics are representing.
	 * 
	 * @see com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKey#getPCIDs()
	 */
	@Override
	public List<UUID> getPCIDs() {
		// This builds a new list with one UUID per config, in config order. Changing it does not
		// affect this key.
		List<UUID> list = new ArrayList<UUID>(configs.size());
		for (ChartSourceConfiguration config : configs) {
			list.add(config.getUuid());
		}
		return list;
	}

	/**
	 * {@inheritDoc}
	 * @see com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKey#getConfigs()
	 */
	@Override
	public List<ChartSourceConfiguration> getConfigs() {
		// This is a read-only view. Callers cannot modify it, but changes to the backing list
		// still show through.
		return Collections.unmodifiableList(configs);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only lumi is hashed, matching equals. A null lumi gives 31 * 1 + 0 = 31.
		result = prime * result + ((lumi == null) ? 0 : lumi.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison means a MeasureColumnKey never equals a MetricColumnKey, even
		// when their lumi values match.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MeasureColumnKey other = (MeasureColumnKey) obj;
		if (lumi == null) {
			if (other.lumi != null) {
				return false;
			}
		} else if (!lumi.equals(other.lumi)) {
			return false;
		}
		return true;
	}
}
