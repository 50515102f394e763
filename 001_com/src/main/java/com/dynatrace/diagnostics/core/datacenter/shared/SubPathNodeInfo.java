/*
 * Builds a NodeInfo for a sub-path node. The constructor copies the state, thread name and ID, tag
 * ID and creation sensor ID from the given exec path, and keeps the path itself. A later call to
 * setIsEndUserWebRequestLinkNode can use that path to record a linked server-side path identifier.
 * This happens only when the path is a RootExecPath.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

@SuppressWarnings("deprecation")
@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SubPathNodeInfo extends NodeInfo
{
	private static final long serialVersionUID = 1L;
	private ExecPathInterface execPath;

	public SubPathNodeInfo()
	{
	}

	/**
	 * execPath must not be null, because its getters are called directly. The event type is fixed
	 * at -1.
	 */
	public SubPathNodeInfo(String name, int level, ExecPathInterface execPath, AgentInfo agentInfo, Object[] arguments)
	{
		this.execPath = execPath;
		setSpecialMethodName(PurePathNodeInfoIdentifier.SUBPATHNODE_METHOD_NAME, name);
		setLevel(level);
		setEventType(-1);
		setExecPathState(execPath.getState());
		setThreadName(execPath.getThreadName());
		setThreadId(execPath.getThreadId());
		setAgentInfo(agentInfo);
		this.setTagId(execPath.getTagId());
		this.setExecPathTaggingSensorId(execPath.getCreationSensorId());
		setArguments(arguments, ConfidentialStringType.NotConfidential);
	}

	public void setIsEndUserWebRequestLinkNode(boolean isWebRequestLink)
	{
		// After the no-argument constructor execPath is null, so this call does nothing. It also
		// does nothing for paths that are not RootExecPath.
		if (isWebRequestLink && execPath != null && execPath instanceof RootExecPath) {
			// set endusering path
			setLinkedServerSidePathIdentifier(((RootExecPath) execPath).getExtendedPathIdentifierWithApiStrings());
		}
	}

}
