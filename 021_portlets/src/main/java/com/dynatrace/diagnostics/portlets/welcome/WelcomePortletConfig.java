/*
 * Configuration for the welcome dashlet, which adds no settings or stored state of its own to the
 * base portlet configuration and reports its content as Other.
 */
package com.dynatrace.diagnostics.portlets.welcome;

import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

public class WelcomePortletConfig extends PortletConfig<DataModelConfig>
{
    public WelcomePortletConfig(PortletTypeInterface type)
    {
        super(type);
    }

    @Override
    public ContentType getContentType()
    {
        return ContentType.Other;
    }
}
