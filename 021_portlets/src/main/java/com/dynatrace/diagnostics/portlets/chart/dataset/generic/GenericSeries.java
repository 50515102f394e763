/*
 * Mutable description of one generic chart series: its records, title, colour, display unit and
 * id. GenericChartDataset reads these to build chart series and source configurations. getSource
 * turns the current settings into a chart source with fixed measure settings.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset.generic;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GenericSeries {

	/**
	 * This list is created once and never replaced, so getRecords always returns the same list and
	 * setRecords fills it in place.
	 */
	private List<GenericRecord> records;

	private String title;
	private RgbColor color;
	private DisplayableUnit unit;
	private UUID id;

	/**
	 * Each series gets a fresh random id, so two new series never share a source configuration
	 * unless setId is called.
	 */
	public GenericSeries() {
		this.records = new ArrayList<GenericRecord>();
		this.title = "";
		this.unit = DisplayableUnits.DISPLAYABLE_UNIT_NONE;
		this.id = UUID.randomUUID();
	}

	public void setRecords(List<GenericRecord> records) {
		// Passing the series' own list back would make clear() empty the list before addAll,
		// leaving no records, so that case returns early.
		if (records == this.records) {
			return;
		}
		this.records.clear();
		this.records.addAll(records);
	}

	/**
	 * A new source is built on each call, so later changes to title, colour, unit or id show in
	 * the next call. A missing colour is drawn in black.
	 */
	public ChartSource getSource() {
		return new GenericChartSource(title, color == null ? RgbColors.BLACK
				: color, unit.getDisplayUnit(), id);
	}

	public List<GenericRecord> getRecords() {
		return records;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public UUID getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public RgbColor getColor() {
		return color;
	}

	public void setColor(RgbColor color) {
		this.color = color;
	}

	public void setUnit(DisplayableUnit unit) {
		this.unit = unit;
	}

	public DisplayableUnit getUnit() {
		return unit;
	}

	/**
	 * Chart source for generic data. Apart from name, colour, unit and parent id, every value is
	 * fixed: a 10 s display rate, average aggregation and the plain measure type.
	 */
	public static class GenericChartSource extends UmiChartSource {
		/**
		 * Built once and shared by every generic source, since these sources have no real measure
		 * identity.
		 */
		private static final LightweightUniqueMeasureIdentifier EMPTY_LUMI = new LightweightUniqueMeasureIdentifier("",
				"", "", "", "", "", "", "", "", "", MeasureType.Measure, null);
		private static final SessionReference EMPTY_SESSION_REFERENCE = SessionReference
				.createSessionReference(SessionType.untyped, "");

		public GenericChartSource(String measureName, RgbColor color,
				Unit displayUnit, UUID parentConfigurationId) {
			super(EMPTY_LUMI, measureName, color, displayUnit,
					DisplayRates.RATE_10S, false, AggregationTypes.AVG,
					parentConfigurationId, EMPTY_SESSION_REFERENCE,
					MeasureType.Measure);
		}
	}
}
