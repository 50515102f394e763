/*
 * Identifies a position in a stored session file by a session reference and an offset. Equality
 * and hashing use both values and the exact runtime class, so equal positions produce equal hash
 * codes.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Objects;

abstract public class StoragePosition
{
	private final StoredSessionReference sessionReference;
	private final Integer positionInFile;
	
	/**
	 * The public constructor rejects a null for either value with a NullPointerException.
	 */
	public StoragePosition(StoredSessionReference sessionReference, Integer positionInFile)
	{
		this.sessionReference = Objects.requireNonNull(sessionReference);
		this.positionInFile = Objects.requireNonNull(positionInFile);
	}
	
	/**
	 * Leaves both values null for subclasses; equals and hashCode handle the nulls, so two such
	 * instances of the same class compare equal.
	 */
	protected StoragePosition()
	{
		this.sessionReference = null;
		this.positionInFile = null;
	}

	
	public StoredSessionReference getStoredSessionReference()
	{
		return sessionReference;
	}

	public Integer getPositionInFile()
	{
		return positionInFile;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((positionInFile == null) ? 0 : positionInFile.hashCode());
		result = prime * result
				+ ((sessionReference == null) ? 0 : sessionReference.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares exact runtime classes, so instances of two different subclasses are never
		// equal, even with the same session and position.
		if (getClass() != obj.getClass())
			return false;
		StoragePosition other = (StoragePosition) obj;
		if (positionInFile == null)
		{
			if (other.positionInFile != null)
				return false;
		}
		else if (!positionInFile.equals(other.positionInFile))
			return false;
		if (sessionReference == null)
		{
			if (other.sessionReference != null)
				return false;
		}
		else if (!sessionReference.equals(other.sessionReference))
			return false;
		return true;
	}

}
