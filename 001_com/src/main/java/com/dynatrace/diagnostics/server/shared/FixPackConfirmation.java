/*
 * Holds one fix pack confirmation: an id, a name, a description and a confirmation timestamp, with
 * DEFAULT_TIMESTAMP marking an entry not yet confirmed. The MEMENTO_TYPE_ID and PROPERTY_
 * constants are the keys FixPackConfirmations uses to save and restore each entry.
 */
package com.dynatrace.diagnostics.server.shared;

/**
 * Does not override equals, so list comparisons in FixPackConfirmations treat two entries as equal
 * only when they are the same object.
 */
public class FixPackConfirmation
{
	public static final String MEMENTO_TYPE_ID = "fixpackconfirmation";

	public static final String PROPERTY_CONFIRMATION_NAME = "name";
	public static final String PROPERTY_CONFIRMATION_ID = "id";
	public static final String PROPERTY_CONFIRMATION_TIMESTAMP = "confirmationtimestamp";
	public static final String PROPERTY_CONFIRMATION_DESCRIPTION = "description";
	
	/**
	 * Sentinel for unconfirmed. isConfirmed compares against this exact value, so any other
	 * timestamp, including 0, counts as confirmed.
	 */
	public static final long DEFAULT_TIMESTAMP = -1;

	private String confirmationId;

	private String confirmationName;

	private String confirmationDescription;
	
	private long confirmationTimestamp;

	public FixPackConfirmation(String id, String name, String description, long timestamp) {
		this.confirmationId = id;
		this.confirmationName = name;
		this.confirmationDescription = description;
		this.confirmationTimestamp = timestamp;
	}

	public FixPackConfirmation(String id, String name, String description) {
		this(id, name, description, DEFAULT_TIMESTAMP);
	}

	/**
	 * @return the confirmationId
	 */
	public String getId()
	{
		return confirmationId;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return confirmationName;
	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return confirmationDescription;
	}

	@Override
	public String toString()
	{
		return "FixPackConfirmation [id=" + confirmationId + ", name=" + confirmationName + ", description=" + confirmationDescription + ", confirmationTimestamp=" + confirmationTimestamp
				+ "]";
	}
	
	public void setName(String confirmationName) {
		this.confirmationName = confirmationName;
	}
	
	public void setDescription(String confirmationDescription) {
		this.confirmationDescription = confirmationDescription;
	}
	
	public long getConfirmationTimestamp() {
		return confirmationTimestamp;
	}
	
	/**
	 * Setting DEFAULT_TIMESTAMP here turns the entry back into an unconfirmed one.
	 */
	public void setConfirmationTimestamp(long confirmationTimestamp) {
		this.confirmationTimestamp = confirmationTimestamp;
	}
	
	public boolean isConfirmed() {
		return getConfirmationTimestamp() != DEFAULT_TIMESTAMP;
	}
}
