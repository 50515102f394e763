/*
 * Keeps a name-sorted set of browser launch entries and stores it in mementos.
 * LaunchConfigurationEntry.compareTo compares names only, so the TreeSet holds at most one entry
 * per name. restoreValidatedState and saveState map each entry to one child memento of the entry
 * type id. clone copies every entry so the copy can be edited without touching the source.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

public class LaunchConfiguration extends AbstractEditableConfig implements Cloneable
{
	public static final String MEMENTO_TYPE_ID = "launchconfigs";
	/**
	 * Ordered and deduplicated by entry name; getLaunchConfigs returns entries in this name order.
	 */
	private SortedSet<LaunchConfigurationEntry> launchConfigs = new TreeSet<LaunchConfigurationEntry>();
		
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache)
	{
		// The set is not cleared first, so restoring merges into the existing entries, and add
		// drops a restored entry whose name is already present.
		MementoInterface[] children = memento.getChildren(LaunchConfigurationEntry.MEMENTO_TYPE_ID);
		for (int i = 0; i < children.length; i++)
		{
			LaunchConfigurationEntry entry = new LaunchConfigurationEntry();
			entry.restoreState(children[i]);
			launchConfigs.add(entry);
		}
	}
	
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache)
	{
		for (LaunchConfigurationEntry entry : launchConfigs)
		{
			MementoInterface child = memento.createChild(LaunchConfigurationEntry.MEMENTO_TYPE_ID);
			entry.saveState(child, mementoCache);
		}			
	}
	
	public boolean addLaunchConfiguration(LaunchConfigurationEntry entry)
	{
		// An entry with the same name but a different URL or date still counts as present, so the
		// stored one is kept and false is returned.
		if (launchConfigs.contains(entry))
			return false;

		launchConfigs.add(entry);
		return true;
	}
	
	public void removeLaunchConfiguration(LaunchConfigurationEntry entry)
	{
		launchConfigs.remove(entry);
	}
	
	public void updateLaunchConfiguration(LaunchConfigurationEntry entry)
	{
		// Remove matches by name, so this swaps the stored entry of that name for the given
		// instance, or just adds it if none exists.
		removeLaunchConfiguration(entry);
		addLaunchConfiguration(entry);
	}
	
	public LaunchConfigurationEntry[] getLaunchConfigs()
	{
		return launchConfigs.toArray(new LaunchConfigurationEntry[0]);
	}
	
	public boolean isEmpty()
	{
		return launchConfigs.size() == 0;
	}
	
	public boolean contains(LaunchConfigurationEntry entry)
	{
		return launchConfigs.contains(entry);
	}

	public void createDefaultEntry()
	{
		LaunchConfigurationEntry entry = new LaunchConfigurationEntry();
		entry.setLastLaunchDate(new Date());
		entry.setName(MessageConstants.LAUNCHCONFIGDIALOG_ABOUT_BLANK);
		entry.setUrl(MessageConstants.LAUNCHCONFIGDIALOG_ABOUT_BLANK);
		// The set ignores this entry if one with the same name already exists.
		launchConfigs.add(entry);
	}
	
	public String getMementoTypeId()
	{
		return MEMENTO_TYPE_ID;
	}
	
	@Override
	public LaunchConfiguration clone()
	{
		LaunchConfiguration clone = (LaunchConfiguration)super.clone();
		// Replaces the set reference copied by super.clone, which would otherwise be shared with
		// this object.
		clone.launchConfigs = new TreeSet<LaunchConfigurationEntry>();
		for (LaunchConfigurationEntry entry : launchConfigs)
			clone.launchConfigs.add((LaunchConfigurationEntry)entry.clone());
		return clone;
	}
}
