package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/**
 * This is unique key of incident.<br>
 * Consisting of session and uuid<br>
 * session consists of: system profile, time frame and group <br>
 * uuid is just UUID<br>
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IncidentKey implements SystemIdAware {
	/**
	 * Both fields are non-null once constructed: the constructors and setters reject null, so
	 * equals, hashCode and getSystemId dereference them without checks.
	 */
	private SessionReference sessionReference;
	private UUID uuid;

	/**
	 * Create new incident key with random UUID.
	 * @param sessionReference {@link SessionReference} of incident key.
	 */
	public IncidentKey( SessionReference sessionReference ) {
		if ( sessionReference == null )
			throw new IllegalArgumentException( "sessionReference must not be null" );
		
		this.sessionReference = sessionReference;
		
		// A random UUID means two keys built for the same session are still different keys.
		uuid = UUID.randomUUID();
	}

	/**
	 * Create incident key with UUID
	 * @param sessionReference {@link SessionReference} of incident key.
	 * @param uuid UUID of incident key.
	 */
	public IncidentKey( SessionReference sessionReference, UUID uuid ) {
		if ( sessionReference == null )
			throw new IllegalArgumentException( "sessionReference must not be null" );
		
		if ( uuid == null )
			throw new IllegalArgumentException( "uuid must not be null" );

		this.sessionReference = sessionReference;
		this.uuid = uuid;
	}

	/**
	 * Return {@link SessionReference} of incident key.
	 * @return Return {@link SessionReference} of incident key.
	 */
	public SessionReference getSessionReference() {
		return sessionReference;
	}
	
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.common.SystemIdAware#getSystemId()
	 */
	@Override
	public String getSystemId() {
		// The system id is the session's unique session id, so keys with different sessions report
		// different ids.
		return sessionReference.getUniqueSessionId();
	}

	/**
	 * Set {@link SessionReference} of incident key.
	 * @param sessionReference {@link SessionReference} of incident key.
	 */
	public void setSessionReference( SessionReference sessionReference ) {
		if ( sessionReference == null )
			throw new IllegalArgumentException( "sessionReference must not be null" );
		
		this.sessionReference = sessionReference;
	}

	/**
	 * Return UUID of incident key.
	 * @return UUID of incident key.
	 */
	public UUID getUuid() {
		return uuid;
	}

	/**
	 * Set UUID of incident key.
	 * @param uuid UUID of incident key.
	 */
	public void setUuid( UUID uuid ) {
		if ( uuid == null )
			throw new IllegalArgumentException( "uuid must not be null" );
		
		this.uuid = uuid;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( this == obj )
			return true;
		// The exact class is compared, so an instance of a subclass never equals an IncidentKey.
		if ( obj == null || getClass() != obj.getClass() )
			return false;

		IncidentKey other = (IncidentKey) obj;

		if ( sessionReference.equals( other.sessionReference ) && uuid.equals( other.uuid ) )
			return true;

		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;

		// Built from the same two fields that equals compares. Both fields have setters, so
		// changing a key already stored in a hash-based collection makes it unfindable there.
		return prime * sessionReference.hashCode() + uuid.hashCode();
	}
	
	@Override
	public String toString() {
		return "IncidentKey [sessionReference=" + sessionReference + ", uuid=" + uuid + "]";
	}
}
