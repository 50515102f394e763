/*
 * Holds a measure's name, description, configuration summary, unit, metric, source, four
 * thresholds, application, splittings and optional tag name. The constructor stores everything as
 * given. Two getters change what they hand out: splittings always come back as a fresh list and
 * never as null, and a missing or empty application is reported as "-".
 */
package com.dynatrace.diagnostics.sdk;

import com.dynatrace.diagnostics.pdk.Measure;
import com.dynatrace.diagnostics.pdk.Metric;
import com.dynatrace.diagnostics.pdk.Source;
import com.dynatrace.diagnostics.pdk.Threshold;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Measure30Impl implements Measure {

	private final String name;
	private final String description;
	private final String configurationSummary;
	private final String unit;
	private final Metric metric;
	private final Source source;
	private final Threshold upperSevere;
	private final Threshold upperWarning;
	private final Threshold lowerWarning;
	private final Threshold lowerSevere;
	private final String application;
	private final Collection<String> splittings;
	private final String tagName;

	/**
	 * @param tagName the name of the transaction whose splittings the measure has; null if none
	 */
	public Measure30Impl(String name, String description, String configurationSummary, String unit, Metric metric, Source source,
			Threshold upperSevere, Threshold upperWarning, Threshold lowerWarning, Threshold lowerSevere, String application,
			Collection<String> splittings, String tagName) {
		// No argument is checked or copied: nulls are kept, and the splittings collection is held
		// by reference, so later changes by the caller show up in the next getSplittings result.
		this.name = name;
		this.description = description;
		this.configurationSummary = configurationSummary;
		this.unit = unit;
		this.metric = metric;
		this.source = source;
		this.upperSevere = upperSevere;
		this.upperWarning = upperWarning;
		this.lowerWarning = lowerWarning;
		this.lowerSevere = lowerSevere;
		this.application = application;
		this.splittings = splittings;
		this.tagName = tagName;
	}

	public Measure30Impl(String name, String description, String configurationSummary, String unit, Metric metric, Source source,
			Threshold upperSevere, Threshold upperWarning, Threshold lowerWarning, Threshold lowerSevere, String application,
			Collection<String> splittings) {
		// Measures built with this constructor report null from getTagName.
		this(name, description, configurationSummary, unit, metric, source, upperSevere, upperWarning, lowerWarning, lowerSevere, application,
				splittings, null);
	}

	/** the name of the transaction whose splittings the measure has; null if none */
	public String getTagName() {
		return tagName;
	}

	@Override
	public String getName() {
		
		return this.name;
	}

	@Override
	public String getDescription() {

		return this.description;
	}

	@Override
	public String getConfigurationSummary() {
		return this.configurationSummary;
	}

	@Override
	public String getUnit() {
		return this.unit;
	}

	@Override
	public Metric getMetric() {
		
		return this.metric;
	}

	@Override
	public Source getSource() {

		return this.source;
	}

	@Override
	public Threshold getUpperSevere() {

		return this.upperSevere;
	}

	@Override
	public Threshold getUpperWarning() {

		return this.upperWarning;
	}

	@Override
	public Threshold getLowerWarning() {

		return this.lowerWarning;
	}

	@Override
	public Threshold getLowerSevere() {

		return this.lowerSevere;
	}

	@Override
	public List<String> getSplittings() {

		// A new ArrayList is returned on every call, so callers may change it without affecting
		// the measure. A null or empty collection yields an empty list rather than null.
		return this.splittings != null && !this.splittings.isEmpty() 
				? new ArrayList<String>(this.splittings) 
				: new ArrayList<String>(0);
	}

	@Override
	public String getApplication() {
		
		// Only the returned value becomes "-"; the stored application stays null or empty.
		return orDashIfEmpty(application);
	}
	
	private String orDashIfEmpty(String value) {
        if (value == null || value.isEmpty()) {
            return "-";
        }
        return value;
	}
	
}
