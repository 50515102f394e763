/*
 * Holds an asynchronous-context event for a tagged path: tag ID, agent ID and tick count, all set
 * once in the constructor and read back through getters.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;

public class AsyncContextEventRecord extends EventRecord {
	
	// ----- variables -----
	
	final private long tickCount;
	final private int tagId;
	final private int agentId;
	
	
	// ----- constructor -----

	public AsyncContextEventRecord( int tagId, int agentId, long tickCount ) throws IOException {
		super();
		this.eventType = 81;
		this.tagId = tagId;
		this.agentId = agentId;
		this.tickCount = tickCount;
	}
	
	/**
	 * Reads two ints and then a long. Java evaluates arguments left to right, so the stream order
	 * is tag ID, agent ID, tick count.
	 */
	public AsyncContextEventRecord( DataInputInterface dii ) throws IOException {
		this( dii.readInt(), dii.readInt(), dii.readLong() );
	}
	
	
	// ----- public methods -----
	
	/**
	 * @return the tickCount
	 */
	public long getTickCount() {
		return tickCount;
	}
	
	/**
	 * @return the tagId
	 */
	public int getTagId() {
		return tagId;
	}

	/**
	 * Returns the agent ID read with the event, not the one from the agent record that
	 * EventRecord.getAgentId uses.
	 */
	@Override
	public int getAgentId() {
		return agentId;
	}
	
}
