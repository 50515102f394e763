/*
 * Builds the email sent when incidents are assigned: a subject, an HTML body and a plain-text
 * body, each made of an optional free message followed by the formatted records.
 * createAssignEmailConfig is the entry point and calls the private builders in turn. It returns
 * null instead of a config when there are no records or no usable recipient, and swaps in a backup
 * sender when the sender address is blank. Records are rendered by one shared formatter, without
 * links.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.sdk.email.ResolvedEmailAddress;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.Collections;
import java.util.List;

public class AssignIncidentEmailUtils
{
  /**
   * One shared instance for all calls, built with the no-argument constructor.
   */
  private static BaseIncidentFormatter formatter = new BaseIncidentFormatter();

  public static EmailConfig createAssignEmailConfig(String fromEmail, String toEmail, String messageText, List<IncidentRecord> records)
  {
    if (records == null || records.isEmpty())
    {
      return null;
    }

    ResolvedEmailAddress toEmailAddress = new ResolvedEmailAddress(toEmail);
    // A blank recipient cancels the whole email, while a blank sender only triggers the fallback
    // below.
    if (!isValidAddress(toEmailAddress))
    {
      return null;
    }

    ResolvedEmailAddress fromEmailAddress = new ResolvedEmailAddress(fromEmail);
    if (!isValidAddress(fromEmailAddress))
    {
      fromEmailAddress = IncidentMailSender.BACKUP_FROM_EMAIL_ADDRESS;
    }


    EmailConfig emailConfig = new EmailConfig();
    emailConfig.setTo(Collections.singletonList(toEmailAddress));
    emailConfig.setFrom(fromEmailAddress);
    emailConfig.setSubject(buildSubject(records));
    emailConfig.setHtmlText(buildHtmlText(messageText, records));
    emailConfig.setText(buildPlainText(messageText, records));

    return emailConfig;
  }

  private static String buildSubject(List<IncidentRecord> records)
  {
    StringBuilder builder = new StringBuilder();
    // One record yields the label plus that record's rule key id; several yield a localized text
    // with the count merged in, for example 3 records fill in 3.
    if (records.size() == 1)
    {
      builder.append(Messages.AssignIncidentEmailUtils_INICIDENT_ASSIGNED);
      builder.append(": ");
      builder.append(records.get(0).getRuleConfigReference().getKeyId());
    }
    else
    {
      String assignedIncidentsText = TextUtils.merge(Messages.AssignIncidentEmailUtils_INCIDENTS_ASSIGNED, Integer.valueOf(records.size()));
      builder.append(assignedIncidentsText);
    }
    return builder.toString();
  }

  private static String buildHtmlText(String messageText, List<IncidentRecord> records)
  {
    StringBuilder builder = new StringBuilder();

    if (messageText != null && !messageText.isEmpty())
    {
      builder.append(messageText);
    }

    for (IncidentRecord record : records)
    {
      // Two line breaks separate each record from the message and from the record before it.
      builder.append("<br>");
      builder.append("<br>");
      String htmlText = formatter.formatHtmlContentWithoutLinks(record);
      builder.append(htmlText);
    }
    return builder.toString();
  }

  private static String buildPlainText(String messageText, List<IncidentRecord> records)
  {
    StringBuilder builder = new StringBuilder();

    if (messageText != null && !messageText.isEmpty())
    {
      // Unlike the HTML body, the plain text puts a label line above the free message.
      builder.append(Messages.AssignIncidentEmailUtils_MESSAGE_TEXT);
      builder.append(":");
      builder.append("\n");
      builder.append(messageText);
    }

    for (IncidentRecord record : records)
    {
      builder.append("\n");
      builder.append("\n");
      String plainText = formatter.formatPlainTextWithoutLinks(record);
      builder.append(plainText);
    }
    return builder.toString();
  }

  private static boolean isValidAddress(ResolvedEmailAddress emailAddress)
  {
    // Blank means null or empty; an address of only spaces passes.
    return (emailAddress != null && emailAddress.email != null && !emailAddress.email.isEmpty());
  }
}
