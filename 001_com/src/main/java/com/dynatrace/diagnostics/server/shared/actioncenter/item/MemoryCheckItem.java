package com.dynatrace.diagnostics.server.shared.actioncenter.item;

import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.util.Date;

public class MemoryCheckItem extends AbstractCheckItem {
	public static final int LIMIT_DEFAULT_SETTINGS = 2048;
	public static final int DEFAULT_IBM_JVM = 1536;
	public static final int DEFAULT_SUN_JVM = 768;
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds.
	 */
	public static final long MILLISECS_PER_DAY = (1000 * 60 * 60 * 24);
	
	public MemoryCheckItem() {
	}

	public String getID() {
		return "Memory";
	}

	public void setResponse(DisplayItemData response) {
		ServerInformation si = response.getServerInformation();
        ServerMemoryConfig smc = response.getServerMemoryConfig();

        if (si == null || smc == null) {
            return;
        }
        
		//heap is incorrectly configured if
		//if jvm is SunJVM and max heap is 768 or if jvm is IBM and max heap is 1536 and the host has more than 2GB RAM
        boolean warning = false;
        if (smc.isSunVM()) { 
        	// Both comparisons are strict: the heap must equal the default exactly, and available
        	// memory must be above 2048. Every VM that is not a Sun VM is checked against the IBM
        	// default.
        	warning = smc.getMaxHeap() == DEFAULT_SUN_JVM && si.getAvailablePysicalMemory() > LIMIT_DEFAULT_SETTINGS;
		} else {
			warning = smc.getMaxHeap() == DEFAULT_IBM_JVM && si.getAvailablePysicalMemory() > LIMIT_DEFAULT_SETTINGS;
		}
		
		//the warning is only raised for permanently licensed installations
		if(warning && isLicensePermanent(response)) { 
			warnings++;
		}
	}

	/**
	 * Uses the span between license issue and expiry date as indication if this is a permanent license.
	 * 
	 * @param dm the current client data
	 * @return true if the system license is considered "permanent"
	 */
	public static boolean isLicensePermanent(DisplayItemData dm) {
		LicenseResult r = dm.getLicenseResult();
		if(r == null)
			return false;
		
		// A missing issue date counts as not permanent, and a missing expiry date counts as
		// permanent.
		Date d1 = r.getLicenseIssueDate();
		if(d1 == null)
			return false;
		long t1 = d1.getTime();
		Date d2 = r.getLicenseExpireDate();
		if(d2 == null)
			return true; // never expires
		long t2 = d2.getTime();
		
		// Integer division drops partial days. A span of 30 days and 23 hours gives 30 and is not
		// permanent; 31 full days are needed.
		return (t2 - t1) / MILLISECS_PER_DAY > 30;  // valid for more than 30 days
	}


}
