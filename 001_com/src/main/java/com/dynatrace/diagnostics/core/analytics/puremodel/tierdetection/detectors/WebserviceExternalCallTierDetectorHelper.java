/*
 * Builds a tier key for an outgoing web request or web service call from its client-side
 * communication attachment. detectTier filters out other technologies, other communication sides
 * and empty web service calls. It then takes the URL from the attachment's concrete type, extracts
 * the host and chooses the agent and group. An unknown host or an IP gets the DOMAINLESS group, a
 * known cloud host takes both agent and group from CloudCallAnalyzer, and any other host is
 * grouped by its top private domain. Every key gets EXTERNALCALL_WEBREQUEST with the host as its
 * third part.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.CloudCallAnalyzer;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKeyFactory;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.sdk.agent.shared.InetAddressValidator;
import com.dynatrace.diagnostics.sdk.agent.shared.ToplevelDomain;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;

public class WebserviceExternalCallTierDetectorHelper
{
  private static final String DOMAINLESS_LABEL = "DOMAINLESS";
  private static final String UNKNOWN_HOST_LABEL = "UNKNOWNHOST";
  private static final String EXTERNAL_WEBREQUEST_LABEL = "EXTERNAL_WEBREQUEST";
  private final TierKeyFactory tierKeyFactory;

  public WebserviceExternalCallTierDetectorHelper(TierKeyFactory tierKeyFactory) {
    this.tierKeyFactory = Objects.requireNonNull(tierKeyFactory);
  }

  public TierKey detectTier(CommunicationSideAttachment communicationAttachment) {
    CommunicationSideAttachment.CommunicationTechnology communicationTechnology = communicationAttachment.getCommunicationTechnology();
    // Returns null, meaning no tier, unless the technology is Webrequest or Webservice and the
    // communication side is 0; callers must handle null.
    if ((communicationTechnology != CommunicationSideAttachment.CommunicationTechnology.Webrequest &&
        communicationTechnology != CommunicationSideAttachment.CommunicationTechnology.Webservice) ||
        communicationAttachment.getCommunicationSide() != 0 || isEmptyWebserviceCall(communicationAttachment)) {
      return null;
    }
    String host;
    String endpoint = null;
    // Other attachment subtypes leave endpoint null, which leads to the UNKNOWNHOST/DOMAINLESS
    // case below.
    if (communicationAttachment instanceof ClientSideWebrequestNodeAttachment) {
      endpoint = ((ClientSideWebrequestNodeAttachment)communicationAttachment).getUri();
    } else if (communicationAttachment instanceof WebserviceCallNodeAttachment) {
      endpoint = ((WebserviceCallNodeAttachment)communicationAttachment).getEndpoint();
    }
    // extract host
    host = extractHost(endpoint);
    String group = null;
    String agent = EXTERNAL_WEBREQUEST_LABEL;
    // If the endpoint is null or cannot be parsed, the key is agent EXTERNAL_WEBREQUEST, group
    // DOMAINLESS, host UNKNOWNHOST.
    if (host == null) {
      host = UNKNOWN_HOST_LABEL;
      group = DOMAINLESS_LABEL;
    } else if (InetAddressValidator.isValidIP(host)) {//domainless?
      group = DOMAINLESS_LABEL;
    } else {
      // A recognised cloud host replaces the default EXTERNAL_WEBREQUEST agent as well as setting
      // the group.
      CloudCallAnalyzer.CloudCallData cloudCall = CloudCallAnalyzer.getCallData(host);
      if (cloudCall != null) {
        agent = cloudCall.agent;
        group = cloudCall.group;
      } else {
        String uniqueDomain = ToplevelDomain.getTopPrivateDomain(host);
        if (uniqueDomain == null) {
          uniqueDomain = DOMAINLESS_LABEL;
        }
        group = uniqueDomain;
      }
    }
    return tierKeyFactory.createTierKey(agent, group, host, TierType.EXTERNALCALL_WEBREQUEST);
  }

  private String extractHost(String endpoint) {
    String toReturn = null;
    if (endpoint != null) {
      int questionIndex = endpoint.indexOf("?");
      if (questionIndex != -1) {
        endpoint = endpoint.substring(0, questionIndex);
      }
      try {
        URI uri = new URI(endpoint);
        toReturn = uri.getHost();
        if (toReturn == null) {
          String authority = uri.getAuthority();
          if (authority != null && !authority.isEmpty()) {
            int separator = authority.lastIndexOf(":");
            // A colon at position 0 keeps the whole authority instead of producing an empty host.
            if (separator > 0) {
              toReturn = authority.substring(0, separator);
            } else {
              toReturn = authority;
            }
          }
        }
      } catch (URISyntaxException e) {
      }
    }
    return toReturn;
  }

  /**
   * Only web service attachments can count as empty; that requires a null endpoint, a null
   * operation name and communication side 0. Every other type returns false.
   */
  private boolean isEmptyWebserviceCall(CommunicationSideAttachment communicationAttachment) {
    if (communicationAttachment instanceof WebserviceCallNodeAttachment) {
      WebserviceCallNodeAttachment webserviceCallNodeAttachment = (WebserviceCallNodeAttachment) communicationAttachment;
      return webserviceCallNodeAttachment.getEndpoint() == null && webserviceCallNodeAttachment.getOperationName() == null && webserviceCallNodeAttachment.getCommunicationSide() == 0;
    }
    return false;
  }

}
