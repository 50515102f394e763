package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PageNodeAttachment extends AbstractNodeAttachment {

	private static final long serialVersionUID = 1L;

	// register
	static {
		registerAttachement(PageNodeAttachment.class, 6);
	}

	private int pageId;
	private double firstEventTimestamp = -1;
	private String url;
	private String testRunID = "";

	public PageNodeAttachment() {
	}

	/**
	 * Copies the fields one by one. The strings are shared, which is fine because String is
	 * immutable.
	 */
	public PageNodeAttachment(final PageNodeAttachment other) {
		this.pageId = other.pageId;
		this.firstEventTimestamp = other.firstEventTimestamp;
		this.url = other.url;
		this.testRunID = other.testRunID;
	}

	public void setPageId(final int pageId) {
		this.pageId = pageId;
	}

	public int getPageId() {
		return pageId;
	}

	/**
	 * Sets the timestamp of the first event.
	 */
	public void setFirstEventTimestamp(final double firstEventTimestamp) {
		this.firstEventTimestamp = firstEventTimestamp;
	}

	public double getFirstEventTimestamp() {
		return firstEventTimestamp;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setTestRunID(final String testRunID) {
		this.testRunID = testRunID;
	}

	public String getTestRunID() {
		return testRunID;
	}

	@Override
	public void applyOnEntry(ExecPathNode node, AgentRecord record) {
		// Apply timer node attachment, if we got the profile and the autotimers are enabled
		// NOTE: if no profile was found, autotimers are always applied
		ApplicationConfig appProfile = (ApplicationConfig) record.getSystemProfile();
		// The cast requires the system profile to be an ApplicationConfig, otherwise a
		// ClassCastException is thrown. A null profile enables auto timers.
		boolean enableAutoTimers = (appProfile == null ? true : appProfile.getTestsConfig().isEnableAutoTimers());
		if (enableAutoTimers) {
			node.addNodeAttachment(TimerNodeAttachment.createAutoTimer(this));
		}
		
		// Compared by identity: when the current node is the first node, nothing extra is added,
		// so it does not get two timers.
		ExecPathNode firstNode = node.getExecPath().getFirstNode();
		//Apply on first node if it's not the current one, because we would apply it on same node twice
		if (firstNode != node && firstNode != null) {
			if (enableAutoTimers) {
				firstNode.addNodeAttachment(TimerNodeAttachment.createAutoTimer(this));
			}
			//The first node gets its own copy of this attachment
			firstNode.addNodeAttachment(new PageNodeAttachment(this));
		}
		
	}

	@Override
	public byte getId() {
		return 6;
	}
}
