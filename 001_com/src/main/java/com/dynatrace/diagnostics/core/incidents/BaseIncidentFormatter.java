/*
 * Renders an incident record as an e-mail subject and as an HTML or plain-text body. Each public
 * format method fills one StringBuilder through a fixed chain of append steps: title, details
 * table, violations, a custom-data hook, then client and browser-report links. Violations come
 * from the record's measurements. These are grouped into aggregated measures, or dynamic parents
 * with their dynamic children, and each becomes a line comparing a value against a threshold.
 * Links and the server-name row depend on the server configuration, read by casting the
 * ServerInterface to IntegrableServerInterface. When that configuration is absent, hint texts or
 * nothing appear in their place.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.configuration.RuleIntervalConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterTranslator;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.resources.DurationFormat;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.format.PredefinedDateFormat;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.interfaces.IntegrableServerInterface;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.RuleConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.IncidentFilterTranslator;
import com.dynatrace.diagnostics.server.shared.uri.ReportUriUtils;
import com.dynatrace.diagnostics.server.shared.uri.WebServerURIUtils;
import com.dynatrace.diagnostics.server.shared.util.IncidentUtils;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.util.uri.Uri;
import com.dynatrace.diagnostics.util.uri.UriBuildException;
import com.dynatrace.diagnostics.util.uri.UriBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Base implementation of IncidentFormatterInterface. Its protected append methods are the
 * extension points, while the public format methods fix the order in which sections are written.
 */
public class BaseIncidentFormatter implements IncidentFormatterInterface {

    /**
     * Shared by all instances; within this class only createUriToOpenDashboardInBrowser logs
     * through it, always at warning level.
     */
    private static final Logger logger = ThrottledLogger.builder(BaseIncidentFormatter.class.getName()).build();

    protected static final String COLOR_TABLE_HEADER_BACKGROUND_SEVERE = "#ffaaaa";
    protected static final String COLOR_TABLE_HEADER_BACKGROUND_WARNING = "#ffffc8";
    protected static final String COLOR_TABLE_HEADER_BACKGROUND_INFORMATIONAL = "#f9fafa";
    protected static final String COLOR_TABLE_BORDER_SEVERE = "#e60000";
    protected static final String COLOR_TABLE_BORDER_WARNING = "#ffc800";
    protected static final String COLOR_TABLE_BORDER_INFORMATIONAL = "#cccccc";
    /**
     * Image sources in the dtbundleresource scheme, placed into IMAGE_DIVISION by appendLogoImage
     * and appendSeparatorImage.
     */
    protected static final String IMAGE_LOGO_PATH = "dtbundleresource://img/compuware_footer.png";
    protected static final String IMAGE_SEPERATOR_PATH = "dtbundleresource://img/seperator.png";
    /**
     * Status icons chosen by appendStatusIcon: the warning icon for open, per-violation or
     * zero-duration records, the OK icon otherwise.
     */
    protected static final String IMAGE_NOTIFICATION_EMAIL_OK = "<img src=\"dtbundleresource://img/notification_email_ok.png\"/>";
    protected static final String IMAGE_NOTIFICATION_EMAIL_WARNING = "<img src=\"dtbundleresource://img/notification_email_warning.png\"/>";

    /**
     * TextUtils.merge fills {0} with an inline style and {1} with the image source.
     */
    protected static final String IMAGE_DIVISION = "<div><img style=\"{0}\" src=\"{1}\"></div>";

    /**
     * Opens a styled anchor up to the href value; callers then append the URI, the closing quote
     * and bracket, the link text and the closing tag.
     */
    protected static final String BEGIN_LINK = "<a style=\"a:link :text-decoration:underline; font-size: 0.8em; font-weight:bold; color:#505050; "
            + "a:visited :text-decoration:underline; font-size: 0.8em; font-weight:bold; color:#505050;"
            + "a:hover :text-decoration:underline; font-size: 0.8em; font-weight:bold; color:#808080;\""
            + " href=\"";

    protected static final String HTML_BEGIN_DEFAULT_FONT = "<font face=\"Arial\">";
    protected static final String HTML_BEGIN_FONT_SIZE_4 = "<font size=\"4\">";
    protected static final String HTML_BEGIN_FONT_SIZE_5 = "<font size=\"5\">";
    protected static final String HTML_BEGIN_FONT_GREY = "<font color=\"#a6a6a6\">";
    protected static final String HTML_BEGIN_FONT_GREY_SMALL = "<font color=\"#a6a6a6\" size=\"2\">";
    protected static final String HTML_BEGIN_OUTER_TABLE = "<table cellpadding=\"1\" cellspacing=\"0\" border=\"0\" width=\"100%\" align=\"center\" bgcolor=\"{0}\">";
    protected static final String HTML_BEGIN_DETAILS_TABLE = "<table style=\"border: 0px; margin-top:5px;\" cellpadding=\"0\" cellspacing=\"0\">";
    protected static final String HTML_BEGIN_VIOLATIONS_TABLE = "<table style=\"border: 0px; margin-top:5px;\" cellpadding=\"0\" cellspacing=\"0\">";
    protected static final String HTML_BEGIN_LOGO_FOOTER_TABLE = "<table style=\"border: 0px; margin-top:5px;\" cellpadding=\"0\" cellspacing=\"0\">";
    protected static final String HTML_BEGIN_INNER_TABLE = "<table cellpadding=\"4\" cellspacing=\"0\" border=\"0\" width=\"100%\" bgcolor=\"#ffffff\">";
    protected static final String HTML_BEGIN_TABLE_ROW_WITH_BACKGROUNDCOLOR = "<tr bgcolor=\"{0}\">";
    protected static final String HTML_BEGIN_TABLE_ROW_WITH_WHITE_BACKGROUND = "<tr bgcolor=\"#ffffff\">";
    protected static final String HTML_BEGIN_TABLE_DATA_GENERALINFO_WITH_BACKGROUNDCOLOR = "<td width=\"150\" bgcolor=\"{0}\">";
    protected static final String HTML_BEGIN_TITLE_TABLE = "<table style=\"border:0px;\" cellpadding=\"0\" cellspacing=\"0\">";
    protected static final String HTML_BEGIN_TITLE_IMAGE_CELL = "<td style=\"width: 5px; margin-right: 8px;\">";
    protected static final String HTML_BEGIN_TITLE_CELL = "<td style=\"width: 795px;\">";
    protected static final String HTML_BEGIN_TITLE_DESCRIPTION_CELL = "<td colspan=\"2\">";
    protected static final String HTML_BEGIN_TITLE_DESCRIPTION_DIV = "<div style=\"font-size: 0.8em; color:#737373;margin-top: 5px; width: 800px;\">";
    protected static final String HTML_BEGIN_HEADLINE_DIV = "<div style=\"font-weight:bold;\">";
    protected static final String HTML_BEGIN_DETAILS_TABLE_LABEL = "<td style=\"vertical-align: top; width: 180px;\">";
    protected static final String HTML_BEGIN_DETAILS_LABEL_DIV = "<div style=\"font-size: 0.8em;\">";
    protected static final String HTML_BEGIN_DETAILS_CONTENT_DIV = "<div style=\"font-size: 0.8em;\">";
    protected static final String HTML_BEGIN_TITLE_HEADLINE_CONTENT_DIV = "<div style=\"font-size: 1.5em; font-weight:bold;\">";

    protected static final String HTML_BEGIN_FOOTER_CLIENT_LINK = "<td style=\"width: 140px;\">";
    protected static final String HTML_BEGIN_FOOTER_REPORT_LINK = "<td style=\"width: 125px;\">";
    protected static final String HTML_BEGIN_FOOTER_LOGO = "<td style=\"width: 200px;\">";
    protected static final String HTML_BEGIN_VIOLATIONS_TABLE_LABEL = "<td style=\"vertical-align: top; width: 180px;\">";
    protected static final String HTML_BEGIN_VIOLATIONS_LABEL_DIV = "<div style=\"font-size: 0.8em;\">";
    protected static final String HTML_BEGIN_VIOLATION_CONTENT_DIV = "<div style=\"font-size: 0.8em;\">";
    /**
     * Body opening shared by formatHtmlContent and formatHtmlContentWithoutLinks.
     */
    protected static final String HTML_BODY_BEGIN = "<body style=\"font-family: 'Arial'; margin: 24px; color:#505050;\">";

    protected static final String SEPERATOR_CLASS = "margin-top: 20px;";
    protected static final String NOTIFICATION_SEPERATOR_CLASS = "margin-top: 5px;";
    protected static final String NOTIFICATION_MESSAGE_SECTION = "<div style=\"font-size: 0.8em; color:#9a9a9a; margin-top:2px;\">{0}</div>";
    /**
     * Same style block that formatHtmlContent writes as a literal; formatHtmlContentWithoutLinks
     * uses this constant instead.
     */
    protected static final String HTML_STYLE = "<style type=\"text/css\"> body {font-family:Arial;} </style>";

    /**
     * Null only after the package-private constructor. Every server-dependent step in this class
     * either checks it or is reached only after such a check. It is always cast to
     * IntegrableServerInterface, so any other implementation fails with ClassCastException.
     */
    protected final ServerInterface serverInterface;

    public BaseIncidentFormatter(ServerInterface si) {
        // Objects.requireNonNull throws NullPointerException for a null server interface, so
        // instances built here always have one.
        this.serverInterface = Objects.requireNonNull(si);
    }

    /**
     * Creates a formatter without a server interface.
     * Instances of this class using this default constructor may not work properly.
     */
    BaseIncidentFormatter() {
        // With no server interface, the web start and web services checks return false, the server
        // row is left out and the browser link builder returns null.
        this.serverInterface = null;
    }

    @Override
    public String formatSubject(IncidentRecord incidentRecord) {
        // Layout: prefix hook, state text, colon, rule key id, suffix hook. The rule reference
        // must be non-null because its key id is read without a check.
        StringBuilder sb = new StringBuilder();

        appendSubjectPrefix(sb, incidentRecord);
        appendSubjectState(sb, incidentRecord);
        sb.append(": ");
        sb.append(incidentRecord.getRuleConfigReference().getKeyId());
        appendSubjectSuffix(sb, incidentRecord);

        return sb.toString();
    }

    /**
     * Picks one of three localized state texts and merges the severity string into it. Range-based
     * rules (anything but perViolation) with a non-zero duration say started while open and ended
     * once closed. Per-violation rules and zero-duration records say ended only when closed with a
     * positive duration, and occurred otherwise. Example: a perViolation record that is closed
     * with a duration of 120 gets the ended text, and the same record while open gets occurred.
     * The subject and both body titles share this method, so their wording always agrees.
     */
    private void appendSubjectState(StringBuilder sb, IncidentRecord incidentRecord) {
        if (IncidentUtils.getSensitivityType(incidentRecord) != RuleIntervalConfig.SensitivityType.perViolation &&
                incidentRecord.getDuration() != 0) {
            //For range based incidents, we distinguish between closed and open incidents.
            if (incidentRecord.isOpen()) {
                sb.append(TextUtils.merge(Messages.BaseIncidentFormatter_INCIDENT_STARTED_EMAIL_SUBJECT, IncidentUtils.getSeverityString(incidentRecord)));
            } else {
                sb.append(TextUtils.merge(Messages.BaseIncidentFormatter_INCIDENT_ENDED_EMAIL_SUBJECT, IncidentUtils.getSeverityString(incidentRecord)));
            }
        } else {
            //For value-based incidents, we only distinguish between ended incidents, instances where incidentRecord.getDuration() != 0.
            if (!incidentRecord.isOpen() && incidentRecord.getDuration() > 0) {
                sb.append(TextUtils.merge(Messages.BaseIncidentFormatter_INCIDENT_ENDED_EMAIL_SUBJECT, IncidentUtils.getSeverityString(incidentRecord)));
            } else {
                sb.append(TextUtils.merge(Messages.BaseIncidentFormatter_INCIDENT_OCCURED_EMAIL_SUBJECT, IncidentUtils.getSeverityString(incidentRecord)));
            }
        }
    }

    @Override
    public String formatHtmlContent(IncidentRecord incidentRecord) {
        // No infrastructure alert is passed, so the details table has no alert-name row.
        return formatHtmlContent(incidentRecord, null);
    }

    /**
     * A single footer row with three cells in fixed order: logo, client link, report link. Each
     * link cell holds a grey hint text instead when the matching server feature is off.
     */
    private void appendFooterTable (StringBuilder sb, IncidentRecord incidentRecord) {
        sb.append("<table>");
        sb.append("<tr>");
        sb.append(HTML_BEGIN_FOOTER_LOGO);
        appendLogoImage(sb);
        sb.append("</td>");
        sb.append(HTML_BEGIN_FOOTER_CLIENT_LINK);
        appendHTMLClientLink(sb, incidentRecord);
        sb.append("</td>");
        sb.append(HTML_BEGIN_FOOTER_REPORT_LINK);
        appendHTMLReportLink(sb, incidentRecord);
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("</table>");
    }

    private void appendLogoImage (StringBuilder sb) {
        sb.append(TextUtils.merge(IMAGE_DIVISION, (Object[])(new String[] {SEPERATOR_CLASS, IMAGE_LOGO_PATH})));
    }

    private void appendSeparatorImage (StringBuilder sb) {
        sb.append(TextUtils.merge(IMAGE_DIVISION, (Object[])(new String[] {SEPERATOR_CLASS, IMAGE_SEPERATOR_PATH})));
    }

    @Override
    public String formatPlainTextContent(IncidentRecord incidentRecord) {
        // Plain-text body without an alert-name entry.
        return formatPlainTextContent(incidentRecord, null);
    }

    /**
     * Appends arbitrary subject prefixes to the alert subject
     */
    protected void appendSubjectPrefix(StringBuilder builder, IncidentRecord record) {
        // subtypes can override
    }

    /**
     * Appends arbitrary subject suffixes to the alert subject
     */
    protected void appendSubjectSuffix(StringBuilder builder, IncidentRecord record) {
        // subtypes can override
    }

    /**
     * Appends arbitrary HTML to the e-mail body after the violations section.
     * This can be overridden by subtypes.
     */
    protected void appendHTMLCustomData(StringBuilder builder, IncidentRecord record) {
        // subtypes can override
    }

    /**
     * Appends arbitrary plain text to the email body after the violations section.
     * This can be overridden by subtypes.
     */
    protected void appendPlainTextCustomData(StringBuilder builder, IncidentRecord record) {
        // subtypes can override
    }

    /**
     * Writes the title table. The first row holds the status icon and the escaped state headline.
     * A second row spanning both columns holds the rule description, but only when the rule config
     * is available and its description is non-empty. The rule reference is dereferenced for its
     * key id before the null check below, so that check governs only the description row.
     */
    protected void appendHTMLTitle(StringBuilder builder, IncidentRecord incidentRecord) {
        builder.append(HTML_BEGIN_TITLE_TABLE);

        builder.append("<tr>");

        builder.append(HTML_BEGIN_TITLE_IMAGE_CELL);
        appendStatusIcon(builder, incidentRecord);
        builder.append("</td>");
        builder.append(HTML_BEGIN_TITLE_CELL);
        builder.append(HTML_BEGIN_TITLE_HEADLINE_CONTENT_DIV);
        appendSubjectState(builder, incidentRecord);
        builder.append(": ");
        // Escaped with HTML4 entities so characters such as < or & in the rule key do not break
        // the markup.
        builder.append(escapeHtml(incidentRecord.getRuleConfigReference().getKeyId()));
        builder.append("</div>");
        builder.append("</td>");
        builder.append("</tr>");

        RuleConfigReference ruleConfigReference = incidentRecord.getRuleConfigReference();
        if (ruleConfigReference != null) {
            RuleConfig ruleConfig = ruleConfigReference.getDataObjectReadOnly();
            // getDescription must not return null here, since isEmpty is called on it directly.
            if (ruleConfig != null && !ruleConfig.getDescription().isEmpty()) {
                builder.append("<tr>");

                builder.append(HTML_BEGIN_TITLE_DESCRIPTION_CELL);
                builder.append(HTML_BEGIN_TITLE_DESCRIPTION_DIV);
                builder.append(escapeHtml(ruleConfig.getDescription()));
                builder.append("</div>");
                builder.append("</td>");

                builder.append("</tr>");
            }
        }

        builder.append("</table>");
    }

    protected void appendStatusIcon(StringBuilder builder, IncidentRecord incidentRecord) {
        // Mirrors the subject-state rules: the OK icon appears only for a closed,
        // non-per-violation record with a non-zero duration.
        if (IncidentUtils.getSensitivityType(incidentRecord) == RuleIntervalConfig.SensitivityType.perViolation ||
                incidentRecord.isOpen() || incidentRecord.getDuration() == 0) {
            builder.append(IMAGE_NOTIFICATION_EMAIL_WARNING);
        } else {
            builder.append(IMAGE_NOTIFICATION_EMAIL_OK);
        }
    }

    /**
     * Plain-text counterpart of appendHTMLTitle, without escaping. It ends with a blank line that
     * separates the title from the details section.
     */
    protected void appendPlainTextTitle(StringBuilder builder, IncidentRecord incidentRecord) {
        appendSubjectState(builder, incidentRecord);
        builder.append(": ");
        builder.append(incidentRecord.getRuleConfigReference().getKeyId());

        RuleConfigReference ruleConfigReference = incidentRecord.getRuleConfigReference();
        if (ruleConfigReference != null) {
            RuleConfig ruleConfig = ruleConfigReference.getDataObjectReadOnly();
            if (ruleConfig != null && !ruleConfig.getDescription().isEmpty()) {
                builder.append("\n");
                builder.append(ruleConfig.getDescription());
            }
        }

        builder.append("\n");
        builder.append("\n");
    }

    /**
     * With web start enabled, writes a div that holds the client link; the div stays empty if no
     * URI could be built. Otherwise it writes a grey hint asking for web start to be enabled.
     */
    protected void appendHTMLClientLink(StringBuilder builder, IncidentRecord incidentRecord) {
        if (isWebStartEnabled()){
            builder.append("<div>");
            String openInClientURIasString = createUriToOpenDashboardInWebstartClient(incidentRecord);
            if (openInClientURIasString != null) {
            builder.append(BEGIN_LINK);
            builder.append(openInClientURIasString);
            builder.append("\"");
            builder.append(">");
            builder.append(Messages.BaseIncidentFormatter_OPEN_IN_DYNATRACE_EMAIL_LINK_TEXT);
            builder.append("</a>");
            }
            builder.append("</div>");
        } else {
            builder.append("<div style=\"font-size: 0.8em; color:#737373;margin-top: 5px; width: 800px;\">");
            builder.append(Messages.BaseIncidentFormatter_ENABLE_WEBSTART_TO_GET_A_LINK_TO_THIS_INCIDENT_EMAIL_HINT_TEXT);
            builder.append("</div>");
        }
    }

    /**
     * Writes the URI or the hint text, then always a newline, so the report link that follows
     * starts on its own line.
     */
    protected void appendPlainTextClientLink(StringBuilder builder, IncidentRecord incidentRecord) {
        if (isWebStartEnabled()){
            String openInClientURIasString = createUriToOpenDashboardInWebstartClient(incidentRecord);
            if (openInClientURIasString != null) {
                builder.append(openInClientURIasString);
            }
        } else {
            builder.append(Messages.BaseIncidentFormatter_ENABLE_WEBSTART_TO_GET_A_LINK_TO_THIS_INCIDENT_EMAIL_HINT_TEXT);
        }
        builder.append("\n");
    }

    /**
     * Same shape as appendHTMLClientLink, but controlled by web services and using the
     * browser-report URI. That URI is null whenever createUriToOpenDashboardInBrowser meets
     * missing data.
     */
    protected void appendHTMLReportLink(StringBuilder builder, IncidentRecord incidentRecord) {
        if (isWebServicesEnabled()) {
            builder.append("<div>");
            String openInIncidentReportURIasString = createUriToOpenDashboardInBrowser(incidentRecord);

            if (openInIncidentReportURIasString != null) {
                builder.append(BEGIN_LINK);
                builder.append(openInIncidentReportURIasString);
                builder.append("\"");
                builder.append(">");
                builder.append(Messages.BaseIncidentFormatter_OPEN_IN_BROWSER_EMAIL_LINK_TEXT);
                builder.append("</a>");
            }
            builder.append("</div>");
        } else {
            builder.append("<div style=\"font-size: 0.8em; color:#737373;margin-top: 5px; width: 800px;\">");
            builder.append(Messages.BaseIncidentFormatter_ENABLE_WEBSERVICES_TO_GET_A_LINK_TO_THIS_INCIDENT_REPORT_EMAIL_HINT_TEXT);
            builder.append("</div>");
        }
    }

    /**
     * Last step of formatPlainTextContent, so no trailing newline is written after the URI or
     * hint.
     */
    protected void appendPlainTextReportLink(StringBuilder builder, IncidentRecord incidentRecord) {
        if (isWebServicesEnabled()) {
            String openInIncidentReportURIasString = createUriToOpenDashboardInBrowser(incidentRecord);

            if (openInIncidentReportURIasString != null) {
                builder.append(openInIncidentReportURIasString);
            }
        } else {
            builder.append(Messages.BaseIncidentFormatter_ENABLE_WEBSERVICES_TO_GET_A_LINK_TO_THIS_INCIDENT_REPORT_EMAIL_HINT_TEXT);
        }
    }


    /**
     * Appends the "Details" table with general information such as incident duration, agents and transactions affected etc.
     * @param builder The builder with which the HTML code will be appended.
     * @param incidentRecord The incident record from which the information will be taken.
     */
    protected void appendHTMLDetails(StringBuilder builder, IncidentRecord incidentRecord, InfrastructureAlert alert) {
        appendHTMLHeadline(builder, Messages.BaseIncidentFormatter_DETAILS_HEADLINE_HTML_EMAIL);
        builder.append(HTML_BEGIN_DETAILS_TABLE);
        
        // The alert-name row appears only when an infrastructure alert is passed, which the
        // no-alert overloads never do.
        if (alert != null) {
        	appendHtmlEntry(builder, alertNameEntry(alert));
        }

        // Each entry builder may return null or an entry with an empty value. appendHtmlEntry and
        // appendHtmlRow then skip the row, so absent agents, hosts or transactions leave no blank
        // line.
        appendHtmlEntry(builder, timeEntry(incidentRecord));
        appendHtmlEntry(builder, agentsEntry(incidentRecord));
        appendHtmlEntry(builder, hostsEntry(incidentRecord));
        appendHtmlEntry(builder, transactionsEntry(incidentRecord));
        appendHtmlEntry(builder, systemProfileEntry(incidentRecord));
        // Both the server interface and its configuration must exist, because serverEntry reads
        // the configuration without checking it.
        if (serverInterface != null && ((IntegrableServerInterface) serverInterface).getServerConfiguration() != null) {
        	appendHtmlEntry(builder, serverEntry());
        }
        
        // Subclass entries come last, in the order of the returned list.
        for (Map.Entry<String, String> entry : getAdditionalGeneralInfoEntries(incidentRecord)) {
            appendHtmlEntry(builder, entry);
        }
        
        builder.append("</table>");
        builder.append("<br>");
        builder.append("<br>");
    }

    /**
     * Entries here will be added to the "Details" table of the incident HTML e-mail.
     * @param incidentRecord the incident that has been triggered
     * @return list of detail entries to add to the mail, in the order of addition. An empty list is returned by default.
     */
    protected List<Map.Entry<String, String>> getAdditionalGeneralInfoEntries(IncidentRecord incidentRecord) {
        return Collections.emptyList();
    }

    /**
     * Writes the same entries in the same order as appendHTMLDetails, each as a 'label: value'
     * line.
     */
    protected void appendPlainTextDetails(StringBuilder builder, IncidentRecord incidentRecord, InfrastructureAlert alert) {
    	builder.append(Messages.BaseIncidentFormatter_DETAILS_HEADLINE_PLAIN_TEXT_EMAIL);

    	builder.append("\n");
    	builder.append("\n");

    	if (alert != null) {
        	appendPlainTextEntry(builder, alertNameEntry(alert));
        }
    	
        appendPlainTextEntry(builder, timeEntry(incidentRecord));
        appendPlainTextEntry(builder, agentsEntry(incidentRecord));
        appendPlainTextEntry(builder, hostsEntry(incidentRecord));
        appendPlainTextEntry(builder, transactionsEntry(incidentRecord));
        appendPlainTextEntry(builder, systemProfileEntry(incidentRecord));
        
        if (serverInterface != null && ((IntegrableServerInterface) serverInterface).getServerConfiguration() != null) {
        	appendPlainTextEntry(builder, serverEntry());
        }
        
        for (Map.Entry<String, String> entry : getAdditionalGeneralInfoEntries(incidentRecord)) {
            appendPlainTextEntry(builder, entry);
        }
        
        builder.append("\n");
    }

    /**
     * Each category gets one label cell, and its first value shares the label's row. Every further
     * value gets its own row with an empty cell in the label column. Example: a category with
     * values a and b gives one row with the label and a, then one row with an empty cell and b.
     */
    protected void appendHTMLViolations(StringBuilder builder, IncidentRecord incidentRecord) {
        appendHTMLHeadline(builder, Messages.BaseIncidentFormatter_VIOLATIONS_HEADLINE_HTML_EMAIL);
        builder.append(HTML_BEGIN_VIOLATIONS_TABLE);

        Map<String, List<String>> violationsMap = buildViolationMap(incidentRecord);
        // buildViolationMap returns null when neither the measurement groups nor the subclass hook
        // produced a line.
        if (violationsMap != null && !violationsMap.isEmpty()) {
            // Categories follow the iteration order of the HashMap built by buildViolationMap, so
            // their order is not defined.
            for (Entry<String, List<String>> violationCategory : violationsMap.entrySet()) {
                builder.append("<tr>");
                appendViolationLabel(builder, violationCategory.getKey());

                List<String> values = violationCategory.getValue();
                for (int i = 0 ; i < values.size(); i++) {
                    if (i > 0){
                        builder.append("<tr>");
                        addEmptyLabel(builder);
                    }
                    addViolationTableContent(builder, values.get(i));
                    builder.append("</tr>");
                }
            }
        } else {
            // no hits for metrics, add the original description/message
            addViolationTableContent(builder, incidentRecord.getMessage());
            addEmptyLabel(builder);

            // The colon cell is written only when a message exists. addViolationTableContent
            // itself skips a null or empty message or description.
            if (incidentRecord.getMessage() != null && !incidentRecord.getMessage().isEmpty()) {
                builder.append("<td>");
                builder.append(HTML_BEGIN_VIOLATIONS_LABEL_DIV);
                builder.append(": ");
                builder.append("</div>");
                builder.append("</td>");
                addEmptyLabel(builder);
            }

            addViolationTableContent(builder, incidentRecord.getDescription());
            addEmptyLabel(builder);
        }
        builder.append("</table>");
    }

    /**
     * Empty cell that keeps the label column aligned on continuation rows.
     */
    protected void addEmptyLabel(StringBuilder builder) {
        builder.append("<td>");
        builder.append("</td>");
    }

    /**
     * Plain-text layout: a 'category:' line, each value on its own line indented by one space,
     * then a blank line. Without violations it writes the description (when non-empty) and then
     * the message.
     */
    protected void appendPlainTextViolations(StringBuilder builder, IncidentRecord incidentRecord) {
        builder.append(Messages.BaseIncidentFormatter_VIOLATIONS_HEADLINE_PLAIN_TEXT_EMAIL);
        builder.append("\n");
        builder.append("\n");

        Map<String, List<String>> violationsMap = buildViolationMap(incidentRecord);
        if (violationsMap != null && !violationsMap.isEmpty()) {
            for (Entry<String, List<String>> violationCategory : violationsMap.entrySet()) {
                builder.append(violationCategory.getKey());
                builder.append(":");
                builder.append("\n");

                List<String> values = violationCategory.getValue();
                for (String value : values){
                    builder.append(" ");
                    builder.append(value);
                    builder.append("\n");
                }
                builder.append("\n");
            }
        } else {
            // no hits for metrics, add the original description/message
            String description = incidentRecord.getDescription();
            if (description != null && !description.isEmpty()) {
                builder.append(incidentRecord.getDescription());
                builder.append("\n");
            }
            builder.append(incidentRecord.getMessage());
            builder.append("\n");
        }
    }

    /**
     * Label cell holding the escaped category key followed by a colon.
     */
    private void appendViolationLabel(StringBuilder builder, String key) {
        builder.append(HTML_BEGIN_VIOLATIONS_TABLE_LABEL);
        builder.append(HTML_BEGIN_VIOLATIONS_LABEL_DIV);
        builder.append(escapeHtml(key));
        builder.append(":");
        builder.append("</div>");
        builder.append("</td>");
    }

    /**
     * Writes no cell at all for a null or empty entry; otherwise writes the escaped value followed
     * by a trailing space.
     */
    protected void addViolationTableContent(StringBuilder builder, String entry) {
        if (entry != null && !entry.isEmpty()) {
            builder.append("<td>");
            builder.append(HTML_BEGIN_VIOLATIONS_LABEL_DIV);
            builder.append(escapeHtml(entry));
            builder.append(" ");
            builder.append("</div>");
            builder.append("</td>");
        }
    }

    /**
     * Returns a map of additional violation entries.
     * Keys are used as the category label.
     * Values are appended as actual info items.
     * @return map of additional entries to be appended to the e-mail
     */
    protected Map<String,List<String>> getAdditionalViolationEntries(final IncidentRecord record) {
        // buildViolationMap merges these entries with putAll, so a key equal to a measure's
        // display name replaces that measure's lines.
        return Collections.<String,List<String>>emptyMap();
    }

    /**
     * Turns grouped measurements into lines keyed by the measure's display name, then adds
     * subclass entries. A group with no children yields one line from the parent's own value. A
     * group with children yields one line per child, prefixed with agent@host and any tag
     * splittings. Each line checks thresholds in fixed order: upper severe, upper warning, lower
     * severe, lower warning; the first that holds supplies the threshold shown. Returns null when
     * nothing was produced.
     */
    private Map<String,List<String>> buildViolationMap(IncidentRecord incidentRecord) {
        Map<String,List<String>> violationMap = null;
        Map<Map.Entry<MeasureReferenceInterface<?>, Double>, Collection<Map.Entry<MeasureReferenceInterface<?>, Double>>> groupedMeasurements = groupMeasurements(incidentRecord);

        if (!groupedMeasurements.isEmpty()) {
            for (Map.Entry<Map.Entry<MeasureReferenceInterface<?>, Double>, Collection<Map.Entry<MeasureReferenceInterface<?>, Double>>> findings : groupedMeasurements.entrySet()) {
                // The group key is cast to MeasureReference to reach its Measure. A key of another
                // MeasureReferenceInterface implementation fails here with ClassCastException.
                Measure measure = ((MeasureReference)findings.getKey().getKey()).getMeasure();
                // Values are held in the metric's display unit and shown in the measure's display
                // unit; formatValue3 converts from one to the other.
                Unit nativeUnit = measure.getMetric().getDisplayUnit();
                Unit targetUnit = measure.getDisplayUnit();
                String measurementName = ((MeasureReference<?>)findings.getKey().getKey()).getDisplayName(29);
                List<String> flattenedFindings = new ArrayList<String>(0);

                // Aggregated measures, and dynamic parents with no matching children, have an
                // empty collection, so the parent's own value is reported.
                if (findings.getValue().isEmpty()){
                    Map.Entry<MeasureReferenceInterface<?>, Double> measureReference = findings.getKey();
                    if (measureReference != null && measureReference.getKey() != null){
                        StringBuilder sb = new StringBuilder();

                        double zero = 0;
                        double measurementValue = measureReference.getValue();
                        String localizedValue = formatValue3(measurementValue, nativeUnit, targetUnit);
                        // Example with an upper warning of 80 and an upper severe of 90: a value
                        // of 95 is reported against 90, and 85 against 80. If the lower thresholds
                        // are below 50, a value of 50 matches no branch, and the empty line is
                        // still added. A NaN value also matches no branch, since every comparison
                        // with NaN is false.
                        if (measurementValue >= measure.getThresholdUpperSevere()){
                            sb.append(
                                    TextUtils.merge(
                                            Messages.BaseIncidentFormatter_MEASURED_VALUE_WAS_LOWER_THAN_THRESHOLD_EMAIL_TEXT,
                                            localizedValue,
                                            formatValue3(measure.getThresholdUpperSevere(), nativeUnit, targetUnit)));
                        } else if (measurementValue >= measure.getThresholdUpperWarning()){
                            sb.append(
                                    TextUtils.merge(
                                            Messages.BaseIncidentFormatter_MEASURED_VALUE_WAS_LOWER_THAN_THRESHOLD_EMAIL_TEXT,
                                            localizedValue,
                                            formatValue3(measure.getThresholdUpperWarning(), nativeUnit, targetUnit)));
                        } else if (measurementValue <= measure.getThresholdLowerSevere()) {
                            sb.append(
                                    TextUtils.merge(
                                            Messages.BaseIncidentFormatter_MEASURED_VALUE_WAS_HIGHER_THAN_THRESHOLD_EMAIL_TEXT,
                                            localizedValue,
                                            formatValue3(measure.getThresholdLowerSevere(), nativeUnit, targetUnit)));
                        } else if (measurementValue <= measure.getThresholdLowerWarning()){
                            sb.append(
                                    TextUtils.merge(
                                            Messages.BaseIncidentFormatter_MEASURED_VALUE_WAS_HIGHER_THAN_THRESHOLD_EMAIL_TEXT,
                                            localizedValue,
                                            formatValue3(measure.getThresholdLowerWarning(), nativeUnit, targetUnit)));
                        }
                        flattenedFindings.add(sb.toString());
                    }
                }

                // One line per dynamic child; null entries and entries with a null key are
                // skipped.
                for (Map.Entry<MeasureReferenceInterface<?>, Double> measureReference : findings.getValue()){
                    if (measureReference != null && measureReference.getKey() != null){

                        StringBuilder sb = new StringBuilder();

                        // The agent name and host are joined with @ only when both are present,
                        // and a lone dash counts as absent. The prefix ends with ': ' when either
                        // part was written. Example: agent a1 on host h1 gives 'a1@h1: ', while
                        // host h1 alone gives 'h1: '.
                        if (!isEmptyOrDash(measureReference.getKey().getAgentName())){
                            sb.append(measureReference.getKey().getAgentName());
                        }

                        if (!isEmptyOrDash(measureReference.getKey().getAgentHost())){
                            if (sb.length() > 0) {
                                sb.append("@");
                            }
                            sb.append(measureReference.getKey().getAgentHost());
                        }

                        if (sb.length() > 0){
                            sb.append(": ");
                        }

                        // The child's tags are converted to splittings. When that list is
                        // non-empty, it is appended as text after a space.
                        List splittings = TransactionConfigurationUtils.convertTagsToSplittings(measureReference.getKey().getTags());
                        if (splittings != null && !splittings.isEmpty()) {
                            sb.append(" ");
                            sb.append(TransactionConfigurationUtils.convertSplittingsToString(splittings));
                        }

                        sb.append(" ");

                       double zero = 0;
                       double measurementValue = measureReference.getValue();
                       String localizedValue = formatValue3(measurementValue, nativeUnit, targetUnit);
                       // Same threshold order and first-match rule as for a parent without
                       // children.
                       if (measurementValue >= measure.getThresholdUpperSevere()){
                            sb.append(
                                    TextUtils.merge(
                                            Messages.BaseIncidentFormatter_MEASURED_VALUE_WAS_LOWER_THAN_THRESHOLD_EMAIL_TEXT,
                                            localizedValue,
                                            formatValue3(measure.getThresholdUpperSevere(), nativeUnit, targetUnit)));
                       } else if (measurementValue >= measure.getThresholdUpperWarning()){
                            sb.append(
                                    TextUtils.merge(
                                            Messages.BaseIncidentFormatter_MEASURED_VALUE_WAS_LOWER_THAN_THRESHOLD_EMAIL_TEXT,
                                            localizedValue,
                                            formatValue3(measure.getThresholdUpperWarning(), nativeUnit, targetUnit)));
                       } else if (measurementValue <= measure.getThresholdLowerSevere()) {
                            sb.append(
                                    TextUtils.merge(
                                            Messages.BaseIncidentFormatter_MEASURED_VALUE_WAS_HIGHER_THAN_THRESHOLD_EMAIL_TEXT,
                                            localizedValue,
                                            formatValue3(measure.getThresholdLowerSevere(), nativeUnit, targetUnit)));
                       } else if (measurementValue <= measure.getThresholdLowerWarning()){
                           sb.append(
                                   TextUtils.merge(
                                           Messages.BaseIncidentFormatter_MEASURED_VALUE_WAS_HIGHER_THAN_THRESHOLD_EMAIL_TEXT,
                                           localizedValue,
                                           formatValue3(measure.getThresholdLowerWarning(), nativeUnit, targetUnit)));
                       }
                        flattenedFindings.add(sb.toString());
                    }
                }

                // A category is stored only when it has a non-empty display name and at least one
                // line. A later group with the same display name replaces an earlier one.
                if ((measurementName != null && !measurementName.isEmpty()) && !flattenedFindings.isEmpty()){
                    if (violationMap == null){
                        violationMap = new HashMap<String,List<String>>();
                    }

                    violationMap.put(measurementName, flattenedFindings);
                }
            }
        }
        // Subclass entries are added even when no measurement produced a line, and they win on
        // equal keys.
        Map<String,List<String>> additionalViolationMap = getAdditionalViolationEntries(incidentRecord);
        if (additionalViolationMap != null && !additionalViolationMap.isEmpty()){
            if (violationMap == null){
                violationMap = new HashMap<String,List<String>>();
            }
            violationMap.putAll(additionalViolationMap);
        }
        return violationMap;
    }

    private static String escapeHtml(String text) {
        // Null passes through unchanged; otherwise HTML4 entities replace special characters such
        // as <, > and &.
        return text == null ? null : StringEscapeUtils.escapeHtml4(text);
    }

    private boolean isEmptyOrDash(String name) {
        // Null, empty and a single dash all count as no value when building the agent@host prefix.
        return (name == null || name.isEmpty() || "-".equals(name));
    }

    /**
     * NaN is shown as a dash. Otherwise the value is converted from the native unit to the target
     * unit, formatted by the target unit's displayable unit, and stripped of every square bracket.
     */
    private String formatValue3(final double value, final Unit nativeUnit, final Unit targetUnit) {
        if (Double.isNaN(value)) {
            return "-";
        }

        double convertedValue = UnitConverter.convert(nativeUnit, targetUnit, value);
        String formattedText = DisplayableUnits.getDisplayableUnit(targetUnit).formatValue(convertedValue);
        //remove the braces around the formatted text
        return formattedText.replace("[", "").replace("]", "");
    }

    /**
     * The headline is appended unescaped; callers within this class pass localized message texts.
     */
    protected void appendHTMLHeadline(final StringBuilder builder, String headline) {
        builder.append(HTML_BEGIN_HEADLINE_DIV);
        builder.append(headline);
        builder.append("</div>");
    }

    /**
     * Creates a URL for opening the incident in the webstart client.
     * @param incident The incident for which the URL will be built.
     * @return The created URL.
     */
    protected String createUriToOpenDashboardInWebstartClient(IncidentRecord incident) {
        // Casts the server interface without a null check. The link appenders call this only after
        // isWebStartEnabled, which returns true only when a server interface and a configuration
        // exist.
        return WebServerURIUtils.getWebStartURIForIncident(((IntegrableServerInterface) serverInterface).getServerConfiguration(), incident);
    }

    /**
     * Creates a URL for opening the incident in the browser.
     * @param incident The incident for which the URL will be built.
     * @return The created URL or null if an error occurred.
     */
    protected String createUriToOpenDashboardInBrowser(IncidentRecord incident) {
        if (serverInterface == null) {
            logger.warning("Unable to create incident dashboard reporting link because this BaseIncidentFormatter has no ServerInterface.");
            return null;
        }
        // A missing rule, rule config or dashboard name leaves the name null, and
        // StringUtils.isEmpty then skips URI creation.
        String dashboardName = resolveDashboardName(incident);
        Uri uri = StringUtils.isEmpty(dashboardName) ? null : ReportUriUtils.createDashboardReportCreationUri(((IntegrableServerInterface) serverInterface).getServerConfiguration(), dashboardName);
        // A null URI, whether from an empty name or from createDashboardReportCreationUri, ends in
        // the same warning and a null link.
        if (uri == null) {
            logger.warning("Unable to create incident dashboard reporting link because server configuration is null, web server is disabled or the incident rule has no dashboard.");
            return null;
        }
        UriBuilder uriBuilder = uri.buildNew();
        // The source parameter names the incident's session as externalId:sessionId; without it no
        // link is produced.
        String source = createSourceString(incident);
        if (source == null) {
            logger.warning("Unable to create incident dashboard reporting link because source is missing");
            return null;
        }
        uriBuilder.query("source", source);

        // A throwaway dashboard config collects the incident's filters through IncidentUtils; only
        // its timeframe criterion is read back.
        DashboardConfig tempDashboard = new DashboardConfig();
        IncidentUtils.addIncidentFilters(incident, tempDashboard);

        // When IncidentUtils added no timeframe criterion or timeframe, the link is built without
        // time filters.
        TimeframeFilterCriterion criterion = tempDashboard.getFilterConfig().getCriterion(TimeframeFilterCriterion.class);
        if (criterion != null) {

            LocationIndependentTimeframe internalTimeframe = criterion.getTimeframe();
            if (internalTimeframe != null) {
                //we need a timeframe that can create the filters for this specific location.
                TimeframeFilterTranslator timeframeFilterTranslator = new TimeframeFilterTranslator();
                // Copies the start and end into a CustomTimeframe inside a fresh criterion, which
                // the translator turns into filter strings passed to uriBuilder.query under the
                // name filter.
                CustomTimeframe customTimeframe = new CustomTimeframe(internalTimeframe.getStartTime(), internalTimeframe.getEndTime());
                TimeframeFilterCriterion timeframeFilterCriterion = new TimeframeFilterCriterion();
                timeframeFilterCriterion.setTimeframe(customTimeframe);
                for (String filterString : timeframeFilterTranslator.createFilterStrings(timeframeFilterCriterion)) {
                    uriBuilder.query("filter", filterString);
                }
            }
        }

        RuleConfigReference rule = incident.getRuleConfigReference();
        if (rule == null) {
            logger.warning("Unable to create incident dashboard reporting link because incident rule is missing");
            return null;
        }
        // The rule filter is added after any timeframe filters.
        uriBuilder.query("filter", IncidentFilterTranslator.createFilterStringForRule(rule));

        // A build failure is logged with its exception and turned into a null link, like the other
        // missing-data cases.
        try {
            return uriBuilder.build().toUriString();
        } catch (UriBuildException e) {
            logger.log(Level.WARNING, "Unable to create incident dashboard reporting link", e);
            return null;
        }
    }

    /**
     * Resolves SessionReference to dashboard source String, that is used in Uri.<br/>
     * Source is in format: {type_external_id}:{sessionIdentifier}
     * @param incidentRecord from which source is created
     */
    protected String createSourceString(IncidentRecord incidentRecord) {
        // The record key and its session reference must be non-null. Example: a session type with
        // external id X and session id 42 gives 'X:42'.
        SessionReference sessionReference = incidentRecord.getKey().getSessionReference();
        SessionType sessionType = sessionReference.getType();
        String sessionId = sessionReference.getUniqueSessionId();
        if (sessionType == null || sessionId == null) {
            return null;
        }

        return sessionType.getExternalId() + ":" + sessionId;
    }

    /**
     * The zero-conf dashboard name is mapped onto "Incident Dashboard" for the report URI. Any
     * other name is used unchanged. Without a rule, its config or a name, the name is null.
     */
    private String resolveDashboardName(final IncidentRecord incidentRecord) {
        RuleConfigReference rule = incidentRecord.getRuleConfigReference();
        RuleConfig ruleConfig = rule == null ? null : rule.getDataObjectReadOnly();
        String incidentDashboardStr = ruleConfig == null ? null : ruleConfig.getIncidentDashboardName();
        if ("Incident Zero Conf Dashboard".equals(incidentDashboardStr)) {
            incidentDashboardStr = "Incident Dashboard";
        }

        return incidentDashboardStr;
    }

    /**
     * Returns false when there is no server interface or no server configuration, so the link
     * appenders fall back to the hint text.
     */
    private boolean isWebStartEnabled() {
    	if (serverInterface != null) {
    		ServerConfig serverConfig = ((IntegrableServerInterface) serverInterface).getServerConfiguration();

        	if (serverConfig != null) {
        		return serverConfig.isEnableWebStart();
        	}
    	}

    	return false;
    }

    /**
     * Same null handling as isWebStartEnabled, but reads the web services flag that governs the
     * browser-report link.
     */
    private boolean isWebServicesEnabled() {
    	if (serverInterface != null) {
    		ServerConfig serverConfig = ((IntegrableServerInterface) serverInterface).getServerConfiguration();

        	if (serverConfig != null) {
        		return serverConfig.isEnableWebServices();
        	}
    	}

    	return false;
    }

    /**
     * Drops a line silently when the entry is null or its label or value is null or empty.
     */
    private void appendPlainTextEntry(StringBuilder builder, Entry<String, String> entry) {
        if (entry != null && entry.getKey() != null && !entry.getKey().isEmpty() &&
            entry.getValue() != null && !entry.getValue().isEmpty())
        {
            builder.append(entry.getKey());
            builder.append(":");
            builder.append(" ");
            builder.append(entry.getValue());
            builder.append("\n");
        }
    }

    /**
     * A null entry writes no row; the agent, host and transaction builders return null when they
     * find nothing.
     */
    private void appendHtmlEntry(StringBuilder builder, Entry<String, String> entry) {
        if (entry != null) {
            appendHtmlRow(builder, entry.getKey(), entry.getValue());
        }
    }

    /**
     * Both cells are HTML-escaped, and a row is written only when both are non-empty.
     */
    private void appendHtmlRow(StringBuilder builder, String leftCell, String rightCell) {
        if (leftCell != null && !leftCell.isEmpty() &&
            rightCell != null && !rightCell.isEmpty())
        {
            builder.append("<tr>");

            builder.append(HTML_BEGIN_DETAILS_TABLE_LABEL);
            builder.append(HTML_BEGIN_DETAILS_LABEL_DIV);
            builder.append(escapeHtml(leftCell));
            builder.append(":");
            builder.append("</div>");
            builder.append("</td>");

            builder.append("<td>");
            builder.append(HTML_BEGIN_DETAILS_CONTENT_DIV);
            builder.append(escapeHtml(rightCell));
            builder.append("</div>");
            builder.append("</td>");

            builder.append("</tr>");
        }
    }

    private Entry<String, String> alertNameEntry(InfrastructureAlert alert) {
        // If the alert name is null or empty, both appenders drop this entry.
        return new StringEntry(Messages.BaseIncidentFormatter_INCIDENT_ALERTNAME_EMAIL_TEXT_ENTRY, alert.getName());
    }

    /**
     * With a positive duration, the entry reads 'start - end [duration]' under the duration label;
     * otherwise only the start time appears under the start-time label. Example: an open record
     * with a positive duration shows '[-]', because durationText gives a dash for open incidents.
     */
    private Entry<String, String> timeEntry(IncidentRecord incidentRecord) {
        if (incidentRecord.getDuration() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append(formatTimestamp(incidentRecord.getStartTime()));
            builder.append(" ");
            builder.append("-");
            builder.append(" ");
            builder.append(formatTimestamp(incidentRecord.getEndTime()));
            builder.append(" ");
            builder.append("[");
            builder.append(durationText(incidentRecord));
            builder.append("]");
            return new StringEntry(Messages.BaseIncidentFormatter_INCIDENT_DURATION_EMAIL_TEXT_ENTRY, builder.toString());
        } else {
            return new StringEntry(Messages.BaseIncidentFormatter_START_TIME_OF_INCIDENT_EMAIL_TEXT_ENTRY, formatTimestamp(incidentRecord.getStartTime()));
        }
    }

    private String formatTimestamp(long time) {
    	// The time is treated as epoch milliseconds by java.util.Date and formatted with the
    	// predefined yyyyMMddHHmmsszz pattern.
    	return TextUtils.formatDate(new Date(time), PredefinedDateFormat.yyyyMMddHHmmsszz);
    }

    /**
     * Lists each non-null agent as name@host, separated by ', '. Returns null when no agents are
     * present, which suppresses the row.
     */
    private Entry<String, String> agentsEntry(IncidentRecord incidentRecord) {
        StringBuilder builder = new StringBuilder();

        for (AgentReference agent : incidentRecord.getAgents()) {
            if (agent == null) {
                continue;
            }

            builder.append(agent.getName());
            builder.append("@");
            builder.append(agent.getHost());
            builder.append(", ");
        }

        if (builder.length() > 0) {
            builder.delete(builder.length() - 2, builder.length() - 1);
            return new StringEntry(Messages.BaseIncidentFormatter_INCIDENT_AFFECTED_AGENTS_EMAIL_TEXT_ENTRY, builder.toString());
        } else {
            return null;
        }
    }

    /**
     * Hosts are collected in a HashSet, so a host shared by several agents is listed once and the
     * listing order is not defined. Returns null when there are no agents.
     */
    private Entry<String, String> hostsEntry(IncidentRecord incidentRecord) {
    	StringBuilder builder = new StringBuilder();

    	Set<String> hosts = new HashSet<String>();
    	for (AgentReference agent : incidentRecord.getAgents()) {
    		if (agent == null) {
    			continue;
    		}

    		hosts.add(agent.getHost());
    	}

    	for (String host : hosts) {
    		builder.append(host);
    		builder.append(", ");
    	}

    	if (builder.length() > 0) {
    		builder.delete(builder.length() - 2, builder.length() - 1);
    		return new StringEntry(Messages.BaseIncidentFormatter_INCIDENT_AFFECTED_HOSTS_EMAIL_TEXT_ENTRY, builder.toString());
    	} else {
    		return null;
    	}
    }

    /**
     * Each non-null transaction is shown by its toString, separated by ', '. Returns null when
     * there are none.
     */
    private Entry<String, String> transactionsEntry(IncidentRecord incidentRecord) {
        StringBuilder builder = new StringBuilder();

        for (TransactionReference transaction : incidentRecord.getTransactionsSetForMeasurements()) {
            if (transaction == null) {
                continue;
            }

            builder.append(transaction.toString());
            builder.append(", ");
        }

        if (builder.length() > 0) {
            builder.delete(builder.length() - 2, builder.length() - 1);
            return new StringEntry(Messages.BaseIncidentFormatter_INCIDENT_BUSINESS_TRANSACTIONS_EMAIL_TEXT_ENTRY, builder.toString());
        } else {
            return null;
        }
    }

    private Entry<String, String> systemProfileEntry(IncidentRecord incidentRecord) {
        // StringUtils.replace matches '.*Infrastructure' literally, not as a regular expression. A
        // null system id gives a null value, so the row is skipped.
        return new StringEntry(Messages.BaseIncidentFormatter_INCIDENT_SYSTEM_PROFILE_EMAIL_TEXT_ENTRY, StringUtils.replace(incidentRecord.getSystemId(), ".*Infrastructure", "Infrastructure"));
    }

    private Entry<String, String> serverEntry() {
    	// Reached only after the caller has confirmed that both the server interface and its
    	// configuration are present.
    	return new StringEntry(Messages.BaseIncidentFormatter_INCIDENT_DYNATRACE_SERVER_EMAIL_TEXT_ENTRY, ((IntegrableServerInterface) serverInterface).getServerConfiguration().getServerName());
    }

    /**
     * Closed records with at least one whole second show a formatted duration; open records and
     * shorter durations show a dash. Example: 0.7 seconds is truncated to 0 by the long cast and
     * gives '-'.
     */
    private String durationText(IncidentRecord incidentRecord) {
        String durationText;
        if (incidentRecord.isClosed()) {
            long durationSeconds = (long) incidentRecord.getDurationSecs();
            if (durationSeconds <= 0) {
                durationText = "-";
            } else {
                durationText = DurationFormat.formatDuration(durationSeconds);
            }
        } else {
            // open incident
            durationText = "-";
        }
        return durationText;
    }

    /**
     * Builds groups keyed by a measurement entry. A dynamic-config or dynamic-monitor-config key
     * collects each dynamic entry whose parent key id equals its own key id. An aggregated key
     * gets an empty set. Every other key is left out as a key, and dynamic ones appear only inside
     * a matching parent's set. The inner scan covers all measurements for each parent, so the cost
     * grows with the square of the measurement count.
     */
    private Map<Entry<MeasureReferenceInterface<?>, Double>,Collection<Map.Entry<MeasureReferenceInterface<?>, Double>>> groupMeasurements(IncidentRecord incidentRecord) {
        Map<Entry<MeasureReferenceInterface<?>, Double>,Collection<Map.Entry<MeasureReferenceInterface<?>, Double>>> result = new HashMap<Entry<MeasureReferenceInterface<?>, Double>,Collection<Map.Entry<MeasureReferenceInterface<?>, Double>>>();

        Map<MeasureReferenceInterface<?>, Double> measurements = incidentRecord.getMeasurements();
        for (Map.Entry<MeasureReferenceInterface<?>, Double> aggregatedBasis : measurements.entrySet()) {
            if (aggregatedBasis.getKey().isDynamicConfig() || aggregatedBasis.getKey().isDynamicMonitorConfig()) {
                Set<Map.Entry<MeasureReferenceInterface<?>, Double>> dynamicEntitiesSet = new HashSet<Map.Entry<MeasureReferenceInterface<?>, Double>>();
                for (Map.Entry<MeasureReferenceInterface<?>, Double> dynamicEntity : measurements.entrySet()) {
                    if (dynamicEntity.getKey().isDynamic() && aggregatedBasis.getKey().getKeyId().equals(dynamicEntity.getKey().getParentKeyId())) {
                        dynamicEntitiesSet.add(dynamicEntity);
                    }
                }
                result.put(aggregatedBasis, dynamicEntitiesSet);
            } else if (aggregatedBasis.getKey().isAggregated()) {
                result.put(aggregatedBasis, new HashSet<Map.Entry<MeasureReferenceInterface<?>, Double>>(0));
            }
        }

        return result;
    }

    /**
     * Read-only key/value entry of two strings.
     */
    protected static class StringEntry implements Entry<String, String> {

        /**
         * Package-private fields set once by the constructor. equals and hashCode are not
         * overridden, so entries compare by identity.
         */
        String key;
        String value;

        StringEntry(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getValue() {
            return value;
        }

        @Override
        public String setValue(String newValue) {
            throw new UnsupportedOperationException("setValue");
        }
    }

    @Override
    public String formatSubject(RuleConfigReference ruleConfigReference, IncidentRecord incidentRecord) {
        // Uses only the given rule reference. The incident record is never read, so no state or
        // severity text appears in this subject.
        final StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.merge(Messages.BaseIncidentFormatter_INCIDENT_FORMATTED_SUBJECT, ruleConfigReference.getKeyId()));
        return sb.toString();
    }

    @Override
    public String formatHtmlContent(IncidentRecord incidentRecord, InfrastructureAlert alert) {
        // Full HTML layout in fixed order: title, separator, details with an optional alert row,
        // violations, custom-data hook, separator, and a footer with the logo and links.
        StringBuilder builder = new StringBuilder();

        builder.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        builder.append("<html>");
        builder.append("<head>");
        builder.append("<style type=\"text/css\"> body {font-family:Arial;} </style>");
        builder.append("</head>");
        builder.append(HTML_BODY_BEGIN);

        appendHTMLTitle(builder, incidentRecord);

        appendSeparatorImage(builder);

        builder.append("<br>");

        appendHTMLDetails(builder, incidentRecord, alert);

        appendHTMLViolations(builder, incidentRecord);

        appendHTMLCustomData(builder, incidentRecord);

        appendSeparatorImage(builder);

        appendFooterTable(builder, incidentRecord);

        builder.append("</body>");
        builder.append("</html>");

        return builder.toString();
    }

    @Override
    public String formatPlainTextContent(IncidentRecord incidentRecord, InfrastructureAlert alert) {
        // Plain-text sections in the same order as the HTML body; the client and report links take
        // the footer's place.
        StringBuilder builder = new StringBuilder();
        appendPlainTextTitle(builder, incidentRecord);
        appendPlainTextDetails(builder, incidentRecord, alert);
        appendPlainTextViolations(builder, incidentRecord);
        appendPlainTextCustomData(builder, incidentRecord);
        appendPlainTextClientLink(builder, incidentRecord);
        appendPlainTextReportLink(builder, incidentRecord);
        return builder.toString();
    }

    /**
     * Like formatPlainTextContent with no alert, but it skips the custom-data hook and both links.
     */
    public String formatPlainTextWithoutLinks(IncidentRecord incidentRecord) {
        StringBuilder builder = new StringBuilder();
        appendPlainTextTitle(builder, incidentRecord);
        appendPlainTextDetails(builder, incidentRecord, null);
        appendPlainTextViolations(builder, incidentRecord);
        return builder.toString();
    }

    /**
     * HTML body without the footer: no second separator, no logo, no links and no alert row. The
     * custom-data hook still runs.
     */
    public String formatHtmlContentWithoutLinks(IncidentRecord incidentRecord) {
        StringBuilder builder = new StringBuilder();
        builder.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        builder.append("<html>");
        builder.append("<head>");
        builder.append(HTML_STYLE);
        builder.append("</head>");

        builder.append(HTML_BODY_BEGIN);

        appendHTMLTitle(builder, incidentRecord);

        appendSeparatorImage(builder);

        builder.append("<br>");

        appendHTMLDetails(builder, incidentRecord, null);

        appendHTMLViolations(builder, incidentRecord);

        appendHTMLCustomData(builder, incidentRecord);

        builder.append("</body>");
        builder.append("</html>");

        return builder.toString();
    }
}
