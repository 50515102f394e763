package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class WaitNodeAttachment extends AbstractNodeAttachment {

	public static int VERSION = 0;

	private static final long serialVersionUID = 1L;

	/**
	 * Entry and exit ticks are excluded from the client-server serializer and are only used while
	 * building the path.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory") 
	private long entryWaitTime;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory") 
	private long exitWaitTime;

	static {
		AbstractNodeAttachment.registerAttachement(WaitNodeAttachment.class, 1);
	}

	public WaitNodeAttachment() {
	}

	public void setEntryWaitTime(long entryWaitTime) {
		this.entryWaitTime = entryWaitTime;
	}

	public void setExitWaitTime(long exitWaitTime) {
		this.exitWaitTime = exitWaitTime;
	}

	public long getEntryWaitTime() {
		return this.entryWaitTime;
	}

	public long getExitWaitTime() {
		return this.exitWaitTime;
	}

	/**
	 * Used attachment applyOnExit method.<br>
	 * This method contains logic how path node attachments apply on parent attachment on node exiting.
	 * If path node contains more then one of this type of node attachment,
	 * all of them will be applied into one attachment of the same type before node are exited.
	 * After that, applied node attachments are removed from path node.
	 * @param pathNode is ExecPathNode object
	 * @param agentRecord is AgentRecord object
	 */
	@Override
	public void applyOnExit(ExecPathNode pathNode, AgentRecord agentRecord) {
		// The entry tick is taken from the next attachment of the same class, and the exit tick
		// from this one.
		WaitNodeAttachment waitAttachment = pathNode.getNextNodeAttachmentWithSameClass(this);
		if (waitAttachment != null) {
			long startTime = waitAttachment.getEntryWaitTime();
			long stopTime = this.getExitWaitTime();
			// A reversed tick pair records no wait time. Unlike the sync variant, the converted
			// difference is stored without clamping.
			if (startTime <= stopTime) {
				double totalWaitTime = agentRecord.ticksToTime(stopTime) - agentRecord.ticksToTime(startTime);
				pathNode.setTotalWaitTime(totalWaitTime);
			}
			// Both halves of the pair are removed, and this one is removed even when no partner
			// exists.
			pathNode.removeNodeAttachment(waitAttachment);
		}
		pathNode.removeNodeAttachment(this);
	}

	/**
	 * Returns common unique id for all AbstractNodeAttachment classes.
	 * @return Returns unique id.
	 */
	@Override
	public byte getId() {
		return 1;
	}
}
