/*
 * Holds one launch target: a display name, a URL, the last launch time and a clear-cache flag.
 * Each setter fires a property change with the old and new value before it stores the new one.
 * restoreValidatedState and saveState map these fields to memento properties under the same keys.
 * Name alone defines ordering and equality, which lets LaunchConfiguration keep at most one entry
 * per name.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.Date;

public class LaunchConfigurationEntry extends AbstractEditableConfig implements Comparable<LaunchConfigurationEntry>, Cloneable
{
	public static final String MEMENTO_TYPE_ID = "launchconfig";
	
	private static final String PROPERTY_LASTLAUNCHDATE = "lastlaunchdate";
	private static final String PROPERTY_NAME = "name";
	private static final String PROPERTY_URL = "url";
	private static final String PROPERTY_CLEARCACHE = "clearcache";
	
	private Date lastLaunchDate;
	private String name;
	private String url;
	private boolean clearCache;

	public LaunchConfigurationEntry()
	{
		lastLaunchDate = new Date();
		name = "";
		url = "";
		clearCache = false;
	}
	
	public void setLastLaunchDate(Date lastLaunchDate)
	{
		// Fired before assignment, so a listener that reads the getter during the event still sees
		// the old value.
		firePropertyChange(PROPERTY_LASTLAUNCHDATE, this.lastLaunchDate, lastLaunchDate);
		this.lastLaunchDate = lastLaunchDate;
	}
	
	public Date getLastLaunchDate()
	{
		return lastLaunchDate;
	}
	
	public void setName(String name)
	{
		firePropertyChange(PROPERTY_NAME, this.name, name);
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setUrl(String url)
	{
		firePropertyChange(PROPERTY_URL, this.url, url);
		this.url = url;
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public void setClearCache(boolean clearCache)
	{
		firePropertyChange(PROPERTY_CLEARCACHE, this.clearCache, clearCache);
		this.clearCache = clearCache;
	}
	
	public boolean isClearCache()
	{
		return clearCache;
	}
	
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache)
	{
		// A missing timestamp defaults to 0, the epoch.
		setLastLaunchDate(new Date(memento.getLong(PROPERTY_LASTLAUNCHDATE, 0L)));
		setClearCache(memento.getBoolean(PROPERTY_CLEARCACHE, false));
		// The URL is restored before the name so a memento without a name falls back to it; for
		// example, url "x" with no name gives name "x".
		setUrl(memento.getString(PROPERTY_URL, MessageConstants.LAUNCHCONFIGDIALOG_ABOUT_BLANK));
		setName(memento.getString(PROPERTY_NAME, getUrl()));
	}
	
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache)
	{
		// Stored as epoch milliseconds to match the getLong read in restore; getTime needs a
		// non-null date.
		memento.putLong(PROPERTY_LASTLAUNCHDATE, lastLaunchDate.getTime());
		memento.putBoolean(PROPERTY_CLEARCACHE, clearCache);
		memento.putString(PROPERTY_NAME, name);
		memento.putString(PROPERTY_URL, url);
	}
	
	public int compareTo(LaunchConfigurationEntry o)
	{
		// Uses case-sensitive String order, so "a" and "A" are separate entries.
		return getName().compareTo(o.getName());
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof LaunchConfigurationEntry))
			return false;

		// Equal exactly when the names match, which keeps equals consistent with compareTo as the
		// TreeSet needs.
		return compareTo((LaunchConfigurationEntry)obj) == 0;
	}
	
	public String getMementoTypeId()
	{
		return MEMENTO_TYPE_ID;
	}
}
