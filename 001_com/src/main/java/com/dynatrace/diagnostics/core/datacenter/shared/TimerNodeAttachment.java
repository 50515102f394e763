/*
 * Carries a timer id, name and test run id on a path node, registered under two ids at class load.
 * createAutoTimer derives one from a page attachment. applyOnEntry copies the attachment onto the
 * path's first node, so a timer seen on an inner node also shows at the root.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class TimerNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;
	private static final int ID2_TIMERATTACHMENT_NAME = 1162692950;
	public static final String AUTOTIMER_PREFIX = "AutoTimer#";

	private int timerId;
	private String timerName;
	private String testRunID = "";

	public TimerNodeAttachment() {
	}

	/**
	 * Used by applyOnEntry so the root holds its own object rather than sharing this one.
	 */
	public TimerNodeAttachment(TimerNodeAttachment timerNodeAttachment) {
		this.timerId = timerNodeAttachment.timerId;
		this.timerName = timerNodeAttachment.timerName;
		this.testRunID = timerNodeAttachment.testRunID;
	}

	static {
		AbstractNodeAttachment.registerAttachement(TimerNodeAttachment.class, ID2_TIMERATTACHMENT_NAME);
		AbstractNodeAttachment.registerAttachement(TimerNodeAttachment.class, 32);
	}

	public static AbstractNodeAttachment createAutoTimer(PageNodeAttachment pageNodeAttachment) {
		TimerNodeAttachment timerNodeAttachment = new TimerNodeAttachment();
		// Offsets the page id by 12345, so page 7 gives timer id 12352; int addition wraps for ids
		// near Integer.MAX_VALUE.
		timerNodeAttachment.setTimerId(pageNodeAttachment.getPageId()+12345);
		timerNodeAttachment.setTimerName(AUTOTIMER_PREFIX + pageNodeAttachment.getUrl());
		timerNodeAttachment.setTestRunID(pageNodeAttachment.getTestRunID());
		return timerNodeAttachment;
	}

	public void setTimerId(int timerId) {
		this.timerId = timerId;
	}

	public int getTimerId() {
		return this.timerId;
	}

	public void setTimerName(String timerName) {
		this.timerName = timerName;
	}

	public String getTimerName() {
		return this.timerName;
	}

	public void setTestRunID(String testRunID) {
		this.testRunID = testRunID;
	}

	public String getTestRunID() {
		return this.testRunID;
	}

	/**
	 * Method contains logic how this attachment is applied on its parent on node start (if all parents requirements are met).
	 * This will copy an attachment to the root node.
	 */
	@Override
	public void applyOnEntry(ExecPathNode pathNode, AgentRecord agentRecord) {
		ExecPathNode rootNode = pathNode.getExecPath().getFirstNode();
		// Skips when this node is the root itself, so the root never gets a duplicate, and when
		// the path has no first node.
		if (rootNode != pathNode && rootNode != null) {
			TimerNodeAttachment timerNodeAttachment = new TimerNodeAttachment(this);
			rootNode.addNodeAttachment(timerNodeAttachment);
		}
	}

	@Override
	public byte getId() {
		return 32;
	}

}
