/*
 * Builds a NodeInfo for a node known only by a PurePathNodeInfoIdentifier, with a level and an
 * agent. The event type is -1, and no exec path, thread or argument data is set.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@SuppressWarnings("deprecation")
@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class TextNodeInfo extends NodeInfo {

	private static final long serialVersionUID = 1L;

	public TextNodeInfo(AgentInfo agentInfo, PurePathNodeInfoIdentifier purePathNodeInfoIdentifier, int level) {
		setSpecialMethodName(purePathNodeInfoIdentifier);
		setLevel(level);
		setEventType(-1);
		setAgentInfo(agentInfo);
	}
}
