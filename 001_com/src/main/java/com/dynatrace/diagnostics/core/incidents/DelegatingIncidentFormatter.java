/*
 * Routes each formatting call to one of three formatters built over the same server interface: CI
 * incidents go to the CI formatter, Baseline incidents to the baseline formatter, and every other
 * type to the base formatter.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

public class DelegatingIncidentFormatter implements IncidentFormatterInterface {

	private final IncidentFormatterInterface baseFormatter;
	private final IncidentFormatterInterface ciFormatter;
	private final IncidentFormatterInterface baselineFormatter;
	
	public DelegatingIncidentFormatter(ServerInterface serverInterface) {
		baseFormatter = new BaseIncidentFormatter(serverInterface);
		ciFormatter = new CIIncidentFormatter(serverInterface);
		baselineFormatter = new BaselineIncidentFormatter(serverInterface);
	}

	@Override
	public String formatSubject(IncidentRecord incidentRecord) {
		// A null record yields an empty string without reaching any formatter, and the HTML and
		// plain-text variants below follow the same rule.
		if(incidentRecord == null) {
			return ""; //$NON-NLS-1$
		}
		return getFormatter(incidentRecord.getIncidentType()).formatSubject(incidentRecord);
	}

	@Override
	public String formatSubject(RuleConfigReference ruleConfigReference, IncidentRecord incidentRecord) {
		// Only the rule reference is checked here, and the record's incident type still selects
		// the formatter.
		if(ruleConfigReference == null) {
			return ""; //$NON-NLS-1$
		}
		return getFormatter(incidentRecord.getIncidentType()).formatSubject(ruleConfigReference, incidentRecord);
	}

	@Override
	public String formatHtmlContent(IncidentRecord incidentRecord) {
		if(incidentRecord == null) {
			return ""; //$NON-NLS-1$
		}
		return getFormatter(incidentRecord.getIncidentType()).formatHtmlContent(incidentRecord);
	}

	@Override
	public String formatPlainTextContent(IncidentRecord incidentRecord) {
		if(incidentRecord == null) {
			return ""; //$NON-NLS-1$
		}
		return getFormatter(incidentRecord.getIncidentType()).formatPlainTextContent(incidentRecord);
	}

	private IncidentFormatterInterface getFormatter(IncidentType type) {
		// Any type other than CI or Baseline falls through to the base formatter.
		switch(type) {
			case CI:
				return ciFormatter;
			case Baseline:
				return baselineFormatter;
			default:
				return baseFormatter;
		}
	}

	@Override
	public String formatHtmlContent(IncidentRecord incidentRecord, InfrastructureAlert infrastructureAlert) {
		// The infrastructure alert is passed unchanged to the formatter chosen by the record's
		// type.
		return getFormatter(incidentRecord.getIncidentType()).formatHtmlContent(incidentRecord, infrastructureAlert);
	}

	@Override
	public String formatPlainTextContent(IncidentRecord incidentRecord, InfrastructureAlert infrastructureAlert) {
		return getFormatter(incidentRecord.getIncidentType()).formatPlainTextContent(incidentRecord, infrastructureAlert);
	}

}
