package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class SyncNodeAttachment extends AbstractNodeAttachment {

	public static int VERSION = 0;

	private static final long serialVersionUID = 1L;

	/**
	 * Entry and exit ticks are excluded from the client-server serializer and are only used while
	 * building the path.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory") 
	private long entrySyncTime;
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory") 
	private long exitSyncTime;

	static {
		AbstractNodeAttachment.registerAttachement(SyncNodeAttachment.class, 33);
	}

	public SyncNodeAttachment() {
	}

	public void setEntrySyncTime(long entrySyncTime) {
		this.entrySyncTime = entrySyncTime;
	}

	public void setExitSyncTime(long exitSyncTime) {
		this.exitSyncTime = exitSyncTime;
	}

	public long getEntrySyncTime() {
		return this.entrySyncTime;
	}

	public long getExitSyncTime() {
		return this.exitSyncTime;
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
		// The entry tick comes from the next attachment of the same class, and the exit tick comes
		// from this one.
		SyncNodeAttachment waitAttachment = pathNode.getNextNodeAttachmentWithSameClass(this);
		if (waitAttachment != null) {
			long startTime = waitAttachment.getEntrySyncTime();
			long stopTime = this.getExitSyncTime();
			// A reversed tick pair records no sync time, but both attachments are still removed.
			if (startTime <= stopTime) {
				double totalWaitTime = agentRecord.ticksToTime(stopTime) - agentRecord.ticksToTime(startTime);
				// The converted difference is clamped, so a negative sync time is never stored.
				if (totalWaitTime < 0) {
					totalWaitTime = 0;
				}
				pathNode.setTotalSyncTime(totalWaitTime);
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
		return 33;
	}
}
