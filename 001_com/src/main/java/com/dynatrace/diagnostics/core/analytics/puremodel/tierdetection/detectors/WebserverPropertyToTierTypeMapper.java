/*
 * Picks a web server tier type from the "subagent.name" property using lowercase substring tests
 * in the order apache, iis, nginx, nodejs, so the first match wins. For example, "Apache-Module"
 * yields WEBSERVER_APACHE. A missing, empty or unmatched name gives WEBSERVER_UNKNOWN.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;

import java.util.Properties;

import javax.annotation.Nonnull;

public class WebserverPropertyToTierTypeMapper implements PropertiesToTierTypeMapper
{
  @Override
  @Nonnull
  public TierType map(Properties props) {
    String subagentName = props.getProperty("subagent.name");
    if (subagentName == null) {
      return TierType.WEBSERVER_UNKNOWN;
    }
    if (!subagentName.isEmpty()) {
      if (subagentName.toLowerCase().contains("apache")) {
        return TierType.WEBSERVER_APACHE;
      } else if (subagentName.toLowerCase().contains("iis")) {
        return TierType.WEBSERVER_IIS;
      } else if (subagentName.toLowerCase().contains("nginx")) {
        return TierType.WEBSERVER_NGINX;
      } else if (subagentName.toLowerCase().contains("nodejs")) {
        return TierType.WEBSERVER_NODEJS;
      }
    }
    return TierType.WEBSERVER_UNKNOWN;
  }
}
