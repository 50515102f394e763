package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

/**
 * Represents the configuration of a thread dump portlet.<br>
 * Loads and saves the configuration from/to the dashboard file on server-side or locally.<br>
 */
public class ThreadDumpPortletConfig extends ResourceDumpPortletConfig<ThreadDumpDataModelConfig> {
    
	/**
	 * Creates the thread dump portlet config for the specified {@link com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface}. 
	 * @param portletType {@link com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface} for the portlet
	 */
	public ThreadDumpPortletConfig(PortletTypeInterface portletType) {
		// Loading and saving are left entirely to ResourceDumpPortletConfig; this class only fixes
		// the data model config type and the content type.
		super(portletType);
	}
	
	
	/**
	 * Returns the {@link ContentType} of the portlet.<br>
	 */
	@Override
    public ContentType getContentType() {
        return ContentType.Other;
    }
	
}
