/*
 * Holds a set of appliance configurations plus an active flag and persists both through mementos.
 * saveState writes the flag and one appliance child per entry, and restoreValidatedState reads
 * them back into the existing set. addAppliance and clearAppliances copy the old set, change it,
 * fire a property change and mark the config dirty, while remove and the active setters only
 * change state. clone copies each appliance so that the copy can be edited independently.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractChildModificationAwareEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class DCRumConfig extends AbstractChildModificationAwareEditableConfig implements Cloneable {

	public static final String MEMENTO_TYPE_ID = "dcrumconfig";
	private static final String applianceKey = "appliance";
	private static final String activeKey = "active";
		
	/**
	 * This is a hash set, so appliances that are equal by equals and hashCode collapse into one
	 * entry.
	 */
	private Set<DCRumApplianceConf> appliances = new HashSet<DCRumApplianceConf>(3, 1f);
	private boolean active = true;
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {		
		memento.putBoolean(activeKey, active);
		
		for (DCRumApplianceConf conf : appliances) {			
			// Each appliance is stored as a child named appliance, which is the name
			// restoreValidatedState looks up.
			MementoInterface child = mementoCache.saveObjectState(conf, applianceKey, true);
			memento.addChild(child);
		}		
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface objectCache) {
		
		active = memento.getBoolean(activeKey, true);		
		
		MementoInterface[] children = memento.getChildren(applianceKey);		
		for (MementoInterface child : children) {
			// Each child is retyped to applianceconfig before the cache restores it into a new
			// DCRumApplianceConf.
			child.setType("applianceconfig");
			DCRumApplianceConf conf = objectCache.restoreObjectState(child, new DCRumApplianceConf());
			// Restored appliances are added to the current set, which is not cleared first, so
			// earlier entries remain.
			appliances.add(conf);			
		}
	}
	
	/**
	 * @return Collection<String> with the addresses of all dc-rum appliances
	 */
	public Collection<String> getURLs() {
		
		// Appliances with the same address yield a single entry in the result.
		Set<String> addresses = new HashSet<String>(appliances.size(), 1f);
		
		for (DCRumApplianceConf appliance : appliances) 
			addresses.add(appliance.getAddress());
		
		return addresses;
	}
	
	/**
	 * @return the dc-rum appliances
	 */
	public Collection<DCRumApplianceConf> getAppliances() {
	    // A read-only view of the live set, so later additions show through it.
	    return Collections.unmodifiableSet(appliances);
	}
	
	/**
	 * Checks if an enabled dc-rum appliance is configured.
     * 
	 * @return true if at least one dc-rum appliance is configured and enabled
	 */
	public boolean isApplianceConfiguredAndEnabled() {
	    // copy on read
	    for (DCRumApplianceConf applianceConf : new ArrayList<DCRumApplianceConf>(appliances)) {
	        // A blank or null address does not count, even if the appliance is enabled.
	        if ((StringUtils.trimToNull(applianceConf.getAddress()) != null) && applianceConf.isEnabled())  {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Adds a BasicAuth appliance to the DCRum configuration
	 */
	public void addAppliance(String address, String user, String password) {		
		addAppliance(address, user, password, DCRumApplianceConf.AuthMode.BASIC);
	}
	
	/**
	 * Adds an appliance to the DCRum configuration
	 */
	public void addAppliance(String address, String user, String password, DCRumApplianceConf.AuthMode authMode) {		
		DCRumApplianceConf appliance = new DCRumApplianceConf(address, user, password, authMode);
		addAppliance(appliance);
	}
	
	/**
	 * Adds an appliance to the DCRum configuration
	 * @param appliance The appliance configuration to add
	 */
	public void addAppliance(DCRumApplianceConf appliance) {
		// The old set is copied before the change so that listeners receive distinct before and
		// after values; the after value is the live set itself.
		Set<DCRumApplianceConf> oldAppliances = new HashSet<DCRumApplianceConf>(this.appliances);
	    this.appliances.add(appliance);
		firePropertyChange(applianceKey, oldAppliances, this.appliances);	
		
		setDirty(true);
	}	
	
	/**
	 * Removes all appliances from the DCRum configuration
	 */
	public void clearAppliances() {
		Set<DCRumApplianceConf> oldAppliances = new HashSet<DCRumApplianceConf>(this.appliances);
		this.appliances.clear();
		firePropertyChange(applianceKey, oldAppliances, this.appliances);	
		
		setDirty(true);
	}
	
	/**
	 * Unlike addAppliance and clearAppliances, this fires no property change and leaves the dirty
	 * flag as it is.
	 */
	public void remove(DCRumApplianceConf applianceConf) {
		appliances.remove(applianceConf);
	}

	/**
	 * Marks this DCRum configuration as active.
	 */
	public DCRumConfig setActive() {
		// The active setters return this for chaining and fire no event.
		this.active = true;
		return this;
	}
	
	public DCRumConfig setInactive() {
		this.active = false;
		return this;
	}
	
	public DCRumConfig setActive(boolean active) {
		this.active = active;
		return this;
	}
	
	public boolean isActive() {
		return active;
	}
	
	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
    @Override
    public DCRumConfig clone()
    {
        // super.clone shares the set, so it is replaced with a new set of cloned appliances; after
        // that, the two configs share no appliance instances.
        DCRumConfig clone = (DCRumConfig)super.clone();
        Set<DCRumApplianceConf> cloneAppliances = new HashSet<DCRumApplianceConf>(appliances.size(), 1f);
        for(DCRumApplianceConf appliance : appliances)
            cloneAppliances.add(appliance.clone());
        clone.appliances  = cloneAppliances;
        return clone;
    }
}
