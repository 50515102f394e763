/*
 * Maps the agent.technology property to an agent or web server tier type by exact, case-sensitive
 * match.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;

import java.util.Properties;

import javax.annotation.Nullable;

public class OneAgentTechnologyToTierTypeMapper implements PropertiesToTierTypeMapper {
	
	@Nullable
	@Override
	public TierType map(Properties properties) {
		String type = properties.getProperty("agent.technology");
		
		if (type == null) {
			return null;
		}
		
		if (type.equals("dotnet")) {
			return TierType.AGENT_DOTNET;
		} else if (type.equals("apache")) {
			return TierType.WEBSERVER_APACHE;
		} else if (type.equals("iis")) {
			return TierType.WEBSERVER_IIS;
		} else if (type.equals("php")) {
			return TierType.AGENT_PHP;
		} else if (type.equals("nodejs")) {
			return TierType.WEBSERVER_NODEJS;
		} else if (type.equals("nginx")) {
			return TierType.WEBSERVER_NGINX;
		}
		
		// A missing property gives null, but any present and unmatched value, for example DotNet,
		// gives AGENT_UNKNOWN.
		return TierType.AGENT_UNKNOWN;
	}
}
