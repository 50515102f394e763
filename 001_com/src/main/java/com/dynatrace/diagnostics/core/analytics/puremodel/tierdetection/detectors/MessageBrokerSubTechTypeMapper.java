/*
 * Reads agent.subtechtype and yields MESSAGEBROKER_WEBSPHERE only for the exact, case-sensitive
 * value wsmb. A missing property or any other value yields null.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.detectors;

import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;

import java.util.Properties;

import javax.annotation.Nullable;

public class MessageBrokerSubTechTypeMapper implements PropertiesToTierTypeMapper {

	@Nullable
	@Override
	public TierType map(Properties properties) {
		String type = properties.getProperty("agent.subtechtype");
        
        if(type == null) {
            return null;
        }
        
        if(type.equals("wsmb")) {
            return TierType.MESSAGEBROKER_WEBSPHERE;
        }
		
		return null;
	}

}
