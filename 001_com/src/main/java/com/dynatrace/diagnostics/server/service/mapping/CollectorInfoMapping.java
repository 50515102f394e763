/*
 * Converts a collector's interface view into the CollectorInformation REST object, copying name,
 * host, version text and connection flags; AgentInfoMapping uses its INSTANCE for nested collector
 * data.
 */
package com.dynatrace.diagnostics.server.service.mapping;

import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.server.service.data.CollectorInformation;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for converting a CollectorInfoInterface to a CollectorInformation object.
 *
 */
public class CollectorInfoMapping extends BaseMapping<CollectorInfoInterface, CollectorInformation> {

	@Override
	public CollectorInformation convert(CollectorInfoInterface cii) {
		if (cii == null) {
			return null;
		}
		try {
			CollectorInformation result = new CollectorInformation();
			result.setName(cii.getName());
			result.setHost(cii.getHost());
			// The version is copied only when present, so a missing version leaves the field unset
			// instead of holding the text "null".
			Version v = cii.getVersion();
			if (v != null)
				result.setVersion(v.toString());
			result.setConnected(cii.isConnected());
			// isLocal is exposed as the embedded flag.
			result.setEmbedded(cii.isLocal());
			return result;
		} catch (Exception e) {
			// Failures are logged at WARNING and reported as null, the same result as a null
			// input.
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, "Unable to convert CollectorInfo to CollectorInformation.", e);
			return null;
		}
	}
	private static final Logger logger = Logger.getLogger(CollectorInfoMapping.class.getName());
	public static final BaseMapping<CollectorInfoInterface, CollectorInformation> INSTANCE = new CollectorInfoMapping();
	private CollectorInfoMapping(){}
}
