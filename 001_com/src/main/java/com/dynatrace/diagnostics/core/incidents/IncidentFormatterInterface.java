package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

/**
 * Format plugin actions of an incident notification.
 * 
 */
public interface IncidentFormatterInterface {
	
	/**
	 * format the subject of the mail.
	 * 
	 * @param record
	 * @return
	 */
	public String formatSubject(IncidentRecord record);

	/**
	 * Variant that takes the rule reference as a separate argument next to the record;
	 * implementations must return a subject for the pair.
	 */
	public String formatSubject(RuleConfigReference ruleConfigReference, IncidentRecord record);

	/**
	 * format the html-content of the mail
	 * 
	 * @param record
	 * @return
	 */
	public String formatHtmlContent(IncidentRecord record);
	
	/**
	 * format the plain text-content of the mail
	 * 
	 * @param record
	 * @return
	 */
	public String formatPlainTextContent(IncidentRecord record);
		
	/**
	 * format the plain text-content of the mail for infrastructure alerts
	 * 
	 * @param record
	 * @param alert 
	 * @return
	 */
	public String formatPlainTextContent(IncidentRecord record, InfrastructureAlert alert);
	
	/**
	 * format the html-text of the mail for infrastructure alerts
	 * 
	 * @param record
	 * @param alert 
	 * @return
	 */
	public String formatHtmlContent(IncidentRecord record, InfrastructureAlert alert);

}
