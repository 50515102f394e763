package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.global.AgentRecord;

import java.util.ArrayList;

/**
 * This is the super class for all records containing events sent by any of the instrumented agent processes.
 * It contains a pointer to an agent record which represents the agent that the event originated from.
 * 
 * @see com.dynatrace.diagnostics.global.AgentRecord
 */
public abstract class EventRecord {
	
	// ----- variables -----
	
	/** the event type */
	public int eventType;
	
	/** the agent record belonging to the data message carrying the event */
	private AgentRecord agentRecord = null;
	
	/** first node attachment of the event */
	private AbstractNodeAttachment firstNodeAttachment = null;
	
	/** timestamp used for RTA, -1 if not set */
	protected long timestampForRta = -1;	


	// ----- public methods -----
	
	/**
	 * Returns the ID of the agent that is the origin of the event record
	 * 
	 * @return the id of the agent where the event occurred - or -1 if no agent record is assigned yet
	 */
	public int getAgentId() {
		int id = -1;
		if (agentRecord != null) {
			id = agentRecord.getId();
		}
		return id;
	}
	
	public AgentRecord getAgentRecord() {
		return agentRecord;
	}
	public void setAgentRecord(AgentRecord agentRecord) {
		this.agentRecord = agentRecord;
	}
	
	/**
	 * Walks the chain from first to last; an empty chain gives an empty list.
	 */
	public ArrayList<AbstractNodeAttachment> getNodeAttachmentList() {
		ArrayList<AbstractNodeAttachment> list = new ArrayList<AbstractNodeAttachment>(3);
		AbstractNodeAttachment attachment = firstNodeAttachment;
		while( attachment != null ) {
			list.add(attachment);
			attachment = attachment.next;
		}
		return list;
	}
	
	/**
	 * Detaches the whole chain at once and returns its head, or null if there was none.
	 */
	public AbstractNodeAttachment removeNodeAttachments() {
		AbstractNodeAttachment na = firstNodeAttachment;
		firstNodeAttachment = null;
		return na;
	}
	
	public int getNumNodeAttachments() {
		int i = 0;
		AbstractNodeAttachment attachment = firstNodeAttachment;
		while( attachment != null ) {
			i++;
			attachment = attachment.next;
		}
		return i;
	}
	
	/**
	 * Prepends, so the node added last comes first in the chain. The passed node's own next link
	 * is overwritten.
	 */
	public void addNodeAttachment( AbstractNodeAttachment nodeAttachment ) {
		nodeAttachment.next = firstNodeAttachment;
		firstNodeAttachment = nodeAttachment;
	}
	
	/**
	 * Matches the exact class only; subclasses are skipped. Returns null when no node matches.
	 */
	public AbstractNodeAttachment getNodeAttachmentByClass( Class<?> clazz ) {
		AbstractNodeAttachment attachment = firstNodeAttachment;
		while( attachment != null ) {
			if (attachment.getClass() == clazz ) {
				break;
			}
			attachment = attachment.next;			
		}
		return attachment;
	}

	/**
	 * Clears type, agent record and attachments. Subclasses call this first and then restore their
	 * own defaults.
	 */
	public void reset() {
		eventType = 0;
		agentRecord = null;
		firstNodeAttachment = null;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append(", type: " + eventType);
		sb.append(", numOfAttachments:" + getNumNodeAttachments());
		sb.append(agentRecord == null ? ", no agentrecord" : ",  " + agentRecord.toString());
		
		return sb.toString();
	}

	public long getTimestampForRta() {
		return timestampForRta;
	}

	public void setTimestampForRta(long timestampForRta) {
		this.timestampForRta = timestampForRta;
	}

	/**
	 * Sets the timestamp used for RTA to the time the event is handled; events that carry the
	 * agent's time convert that instead.
	 */
	public void calculateTimestampForRta() {
		timestampForRta = System.currentTimeMillis();
	}
	
	public boolean isTaggingEvent() {
		switch(eventType) {
			case 36:
			case 37:
			case 39:
			case 40:
			case 42:
			case 43:
			case 72:
			case 73:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Both types also count as tagging events in isTaggingEvent.
	 */
	public boolean isInsertCustomLinkEvent() {
		return (eventType == 72 || eventType == 73);
	}
	
}
