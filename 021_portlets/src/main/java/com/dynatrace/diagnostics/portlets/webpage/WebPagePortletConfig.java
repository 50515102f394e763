/*
 * Holds the URL that the web page dashlet shows, keeps it in the dashboard memento across save and
 * restore, and tells listeners when it changes. The constructor sets a default URL, and getUrl
 * puts that default back whenever the field has become null. Every change goes through setUrl,
 * which fires a property change under PROPERTY_URL, so restoring state also notifies listeners.
 */
package com.dynatrace.diagnostics.portlets.webpage;

import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class WebPagePortletConfig extends PortletConfig<DataModelConfig>
{
    /**
     * This one string is both the memento key used by saveState and restoreValidatedState and the
     * property name passed to firePropertyChange, and listeners compare against it.
     */
    public static final String PROPERTY_URL = "url";

    private static final String DEFAULT_URL = "http://community.example";

    private String url;

    public WebPagePortletConfig(PortletTypeInterface type)
    {
        super(type);

        this.url = DEFAULT_URL;
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache)
    {
        super.saveState(memento, mementoCache);
        memento.putString(PROPERTY_URL, this.url);
    }

    @Override
    public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache)
    {
        super.restoreValidatedState(memento, statefulObjectCache);
        // The current URL is passed as the default value, and the result goes through setUrl
        // rather than a plain assignment, so restoring fires a property change just as a user edit
        // does.
        this.setUrl(memento.getString(PROPERTY_URL, this.getUrl()));
    }

    public String getUrl()
    {
        // setUrl accepts null, and so can restore. A null is swapped for the default here without
        // firing any property change.
        if (this.url == null)
        {
            this.url = DEFAULT_URL;

        }
        return this.url;
    }

    public void setUrl(String url)
    {
        String oldUrl = this.url;
        this.url = url;
        // Fired after the field is assigned, with both the old and the new value. The viewer's
        // configChanged reacts to this event by loading the new URL.
        this.firePropertyChange(PROPERTY_URL, oldUrl, this.url);
    }

    @Override
    public ContentType getContentType()
    {
        return ContentType.Other;
    }
}
