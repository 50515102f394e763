/*
 * Chart source of type ALL_INCIDENTS, defined by a parent configuration id and the session it
 * reads from. Its system id and profile name both come from that session reference. It has no
 * name, null tags and an empty display name, is drawn in grey, and holds a state that starts as
 * ok. Equality and hash code depend only on parentConfigurationId.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.Map;
import java.util.UUID;

/**
 * this chart source retrieves ALL incidents for a certain systemid without the need to specify an incident rule
 * 
 * this chart source does not support dynamic value tags!
 */

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
	   "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class AllIncidentsChartSource extends AbstractChartSource
{
	private UUID parentConfigurationId;
	private SessionReference sessionReference;
	// Starts as ok; setState is the only method that changes it.
	private ChartSourceState state = ChartSourceState.ok;

	public AllIncidentsChartSource(UUID parentConfigurationId, SessionReference sessionReference)
	{
		this.parentConfigurationId = parentConfigurationId;
		this.sessionReference = sessionReference;
	}

	@Override
	public String getSystemProfileName()
	{
		// The session reference is not checked in the constructor, so a null one makes this and
		// getSystemId throw NullPointerException.
		return sessionReference.getAlias();
	}

	@Override
	public ChartSourceType getChartSourceType()
	{
		return ChartSourceType.ALL_INCIDENTS;
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public String getSystemId()
	{
		return sessionReference.getUniqueSessionId();
	}

	@Override
	public UUID getParentConfigurationId()
	{
		return parentConfigurationId;
	}

	@Override
	public RgbColor getRgbColor()
	{
		return RgbColors.GREY;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses only parentConfigurationId, matching equals; a null id hashes to 31 * 1 + 0 = 31.
		result = prime * result + ((parentConfigurationId == null) ? 0 : parentConfigurationId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so an instance of a subclass never equals an
		// AllIncidentsChartSource.
		if (getClass() != obj.getClass())
			return false;
		AllIncidentsChartSource other = (AllIncidentsChartSource) obj;
		if (parentConfigurationId == null)
		{
			if (other.parentConfigurationId != null)
				return false;
		}
		else if (!parentConfigurationId.equals(other.parentConfigurationId))
			return false;
		return true;
	}

	@Override
	public SessionReference getSessionReference()
	{
		return sessionReference;
	}

	@Override
	public ChartSourceState getState()
	{
		return state;
	}

	public void setState(ChartSourceState state)
	{
		this.state = state;
	}

	@Override
	public AllIncidentsChartSource clone()
	{
		return (AllIncidentsChartSource) super.clone();
	}

	@Override
	public Map<String, Object> getTags()
	{
		// Returns null rather than an empty map, so callers must check before reading tags.
		return null;
	}

	@Override
	public String getDisplayName()
	{
		return "";
	}

}
