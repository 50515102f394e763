/*
 * Turns the welcome dashlet's actions (edit server preferences, create a new dashboard, manage
 * dashboards) into interactive requests posted for this portlet. It also asks for the license
 * edition id through an internal request. The answer comes back asynchronously through
 * notifyResponseReceived and is passed to the callback stored when the request was made. Only one
 * callback is kept, so a later request replaces it and any pending response then goes to the
 * newest callback.
 */
package com.dynatrace.diagnostics.portlets.welcome;

import com.dynatrace.diagnostics.global.LicenseEditionIdCallbackInterface;
import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataModel;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.request.LicenseEditionIdRequest;
import com.dynatrace.diagnostics.server.shared.request.LicenseEditionIdResponse;

public class WelcomePortletDataProvider extends InternalDataProvider<DataModelConfig, AbstractDataModel<Object>>
{
    /**
     * Null until requestLicenseEditionId is first called. Each call overwrites it.
     */
    LicenseEditionIdCallbackInterface licenseEditionIdCallback;

    public WelcomePortletDataProvider(PortletConfig<DataModelConfig> portletConfig)
    {
        super(portletConfig);
    }

    @Override
    protected InteractivePortletRequest createInteractiveRequest(InteractiveRequestResponseIdentifier interactiveRequestResponseIdentifier)
    {
        // These three identifiers become a plain request carrying this portlet's id. Every other
        // identifier falls back to the base class.
        switch(interactiveRequestResponseIdentifier)
        {
            case ManageServerPreferences:
            case CreateNewDashboard:
            case ManageDashboards:
                 return new InteractivePortletRequest(this.getPortletConfig().getId(), interactiveRequestResponseIdentifier);
            default:
                return super.createInteractiveRequest(interactiveRequestResponseIdentifier);
        }
    }

    public void editServerPreferences(boolean isViewer)
    {
        // When isViewer is true, nothing is posted.
        if (isViewer) return;

        InteractivePortletRequest request = this.createInteractiveRequest(InteractiveRequestResponseIdentifier.ManageServerPreferences);
        // Posted with a null second argument, unlike the license request, which passes a text.
        this.postRequest(request, null);
    }

    public void createNewDashboard()
    {
        InteractivePortletRequest request = this.createInteractiveRequest(InteractiveRequestResponseIdentifier.CreateNewDashboard);
        this.postRequest(request, null);
    }

    public void manageDashboards()
    {
        InteractivePortletRequest request = this.createInteractiveRequest(InteractiveRequestResponseIdentifier.ManageDashboards);
        this.postRequest(request, null);
    }

    public void requestLicenseEditionId(AbstractSourceReference sourceReference, LicenseEditionIdCallbackInterface callback)
    {
        // Stored before posting so that the response handler finds it.
        this.licenseEditionIdCallback = callback;

        // The cast relies on the base class returning a LicenseEditionIdRequest for this
        // identifier. Any other type throws ClassCastException.
        LicenseEditionIdRequest request = (LicenseEditionIdRequest) this.createInternalRequest(InternalRequestResponseIdentifier.LicenseEditionId);
        request.setSourceReference(sourceReference);

        this.postRequest(request, "Requesting License Edition ID");
    }

    @Override
    public void notifyResponseReceived(PortletResponseInterface portletResponse)
    {
        // Null responses and responses that are not internal are ignored silently.
        if (portletResponse == null) return;

        RequestResponseType responseType = portletResponse.getResponseType();
        if (responseType != RequestResponseType.Internal) return;

        InternalPortletResponse response = (InternalPortletResponse) portletResponse;

        InternalRequestResponseIdentifier responseIdentifier = response.getInternalRequestResponseIdentifier();
        // Only license edition id responses are handled. Other internal responses are dropped.
        if (responseIdentifier == InternalRequestResponseIdentifier.LicenseEditionId)
        {
            LicenseEditionIdResponse licenseEditionIdResponse = (LicenseEditionIdResponse) response;

            // The check guards against a response arriving before any callback was registered.
            if (this.licenseEditionIdCallback != null)
            {
                this.licenseEditionIdCallback.setLicenseEditionId(licenseEditionIdResponse.getLicenseEditionId());
            }
        }
    }
}
