/*
 * Formats baseline incidents for email by overriding three hooks of the base formatter. The
 * general info gains the application of the incident's first measurement, and the violations
 * section shows the incident message instead of the base layout.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaselineIncidentFormatter extends BaseIncidentFormatter
{
  private static final String applicationKey = "Application";

  public BaselineIncidentFormatter(ServerInterface serverInterface)
  {
    super(serverInterface);
  }

  @Override
  protected List<Map.Entry<String, String>> getAdditionalGeneralInfoEntries(IncidentRecord ir)
  {
    // Uses the first key of the measurements map; with no measurements, next() throws
    // NoSuchElementException.
    MeasureReferenceInterface<?> firstEntryMri = ir.getMeasurements().keySet().iterator().next();

    List<Map.Entry<String, String>> entries = new ArrayList<> (2);

    // The application value may be null; it is passed to the entry as it is.
    entries.add(new StringEntry(applicationKey, firstEntryMri.getApplication()));

    return entries;
  }

  @Override
  protected void appendHTMLViolations(StringBuilder sb, IncidentRecord ir)
  {
    final String opentable = "<table style=\"border: 0px; margin-top:5px;\" cellpadding=\"0\" cellspacing=\"0\">";

    appendHTMLHeadline(sb, Messages.BaseIncidentFormatter_VIOLATIONS_HEADLINE_HTML_EMAIL);
    sb.append(opentable);

    String message = ir.getMessage();

    // A non-empty message becomes a single table row; otherwise rows are built from the message
    // and the description, each followed by an empty label.
    if (message != null && !message.isEmpty())
    {
      sb.append("<tr>");
      sb.append("<td>");
      sb.append(message);
      sb.append("</td>");
      sb.append("</tr>");
    }
    else
    {
      addViolationTableContent(sb, ir.getMessage());
      addEmptyLabel(sb);
      addViolationTableContent(sb, ir.getDescription());
      addEmptyLabel(sb);
    }

    sb.append("</table>");
  }

  @Override
  protected void appendPlainTextViolations(StringBuilder sb, IncidentRecord ir)
  {
    sb.append(Messages.BaseIncidentFormatter_VIOLATIONS_HEADLINE_PLAIN_TEXT_EMAIL);
    sb.append("\n");
    sb.append("\n");
    // Always prints the message; StringBuilder appends a null message as the text null.
    sb.append(ir.getMessage());
    sb.append("\n");
  }
}
