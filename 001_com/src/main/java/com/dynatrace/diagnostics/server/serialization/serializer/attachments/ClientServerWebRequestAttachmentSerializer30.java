/*
 * Converts the fields shared by the web request attachment kinds to and from a stream: a flag,
 * five integer sizes and status, then plain and confidential strings, three string arrays, a
 * string map and the hostname. Reading fills an attachment the caller has already created, because
 * the generic type cannot be constructed here. On writing, the concrete attachment class picks the
 * confidential string categories for the URI, the query string and the header, parameter and
 * session data. Reading takes no category, so the categories exist only on the write side.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.DotNetAspNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerWebRequestAttachmentSerializer30<WebRequestType extends WebRequestNodeAttachment, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<WebRequestType, EmitterType, ResolverType> {
 
    public ClientServerWebRequestAttachmentSerializer30(Version version) {
        super(version);
    }
 
    @Override
    public void deserialize(WebRequestType attachment, DataInputInterface dii, ResolverType csri) throws IOException {
        attachment.setEntryPoint(dii.readBoolean());
        attachment.setRequestHeaderSize(dii.readInt());
        attachment.setRequestBodySize(dii.readInt());
        attachment.setResponseStatus(dii.readInt());
        attachment.setResponseHeaderSize(dii.readInt());
        attachment.setResponseBodySize(dii.readInt());
        attachment.setRequestMethod(csri.resolveString(dii));
        // URI, query string and client IP are read as confidential strings, matching the
        // emitConfidentialString calls on the write side.
        attachment.setUri(csri.resolveConfidentialString(dii));
        attachment.setQueryString(csri.resolveConfidentialString(dii));
        attachment.setClientIP(csri.resolveConfidentialString(dii));
        attachment.setHttpTag(csri.resolveString(dii));
        attachment.setServletName(csri.resolveString(dii));
        attachment.setApplicationId(csri.resolveString(dii));
        attachment.setRequestHeaders(deserializeStringArray(dii, csri));
        attachment.setResponseHeaders(deserializeStringArray(dii, csri));
        attachment.setParameters(deserializeStringArray(dii, csri));
        attachment.setSessionAttributes(deserializeStringMap(dii, csri));
        attachment.setHostname(csri.resolveString(dii));
    }
 
    @Override
    public WebRequestType deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
        throw new UnsupportedOperationException("Unable to instantiate abstract class WebRequestNodeAttachment!");
    }
 
    @Override
    public void serialize(WebRequestType attachment, DataOutputInterface doi, EmitterType csei) throws IOException {
        doi.writeBoolean(attachment.isEntryPoint());
        doi.writeInt(attachment.getRequestHeaderSize());
        doi.writeInt(attachment.getRequestBodySize());
        doi.writeInt(attachment.getResponseStatus());
        doi.writeInt(attachment.getResponseHeaderSize());
        doi.writeInt(attachment.getResponseBodySize());
        csei.emitString(doi, attachment.getRequestMethod());
 
        // The category depends on the class: a DotNetAspNodeAttachment gets the ASP.NET
        // categories, a ServletNodeAttachment gets the servlet ones, and any other attachment gets
        // the client-side ones. For example, a servlet request emits its URI as ServletURI, its
        // query string as ServletQueryString, and its headers, parameters and session map as
        // ServletParameters.
        ConfidentialStringType uriCst = null;
        ConfidentialStringType queryStringCst = null;
        ConfidentialStringType paramterCst = null;
        if (attachment instanceof DotNetAspNodeAttachment) {
            uriCst = ConfidentialStringType.ASPNetURI;
            queryStringCst = ConfidentialStringType.ASPNetQueryString;
            paramterCst = ConfidentialStringType.ASPNetParameters;
        } else if (attachment instanceof ServletNodeAttachment) {
            uriCst = ConfidentialStringType.ServletURI;
            queryStringCst = ConfidentialStringType.ServletQueryString;
            paramterCst = ConfidentialStringType.ServletParameters;
        } else {
            uriCst = ConfidentialStringType.ClientSideRequestUri;
            queryStringCst = ConfidentialStringType.ClientSideQueryString;
            paramterCst = ConfidentialStringType.ClientSideQueryString;
        }
 
        csei.emitConfidentialString(doi, attachment.getUri(), uriCst);
        csei.emitConfidentialString(doi, attachment.getQueryString(), queryStringCst);
        // The client IP uses the same category whatever the attachment class.
        csei.emitConfidentialString(doi, attachment.getClientIP(), ConfidentialStringType.ClientIPAdress);
        csei.emitString(doi, attachment.getHttpTag());
        csei.emitString(doi, attachment.getServletName());
        csei.emitString(doi, attachment.getApplicationId());
        // Request headers, response headers and parameters are written in this order and read back
        // in the same order by deserialize.
        serializeStringArray(attachment.getRequestHeadersArray(), doi, csei, paramterCst);
        serializeStringArray(attachment.getResponseHeadersArray(), doi, csei, paramterCst);
        serializeStringArray(attachment.getParametersArray(), doi, csei, paramterCst);
        serializeStringMap(attachment.getSessionAttributes(), doi, csei, paramterCst);
        csei.emitString(doi, attachment.getHostname());
    }
 
    @Override
    public ClientServerAttachmentBaseSerializer30<WebRequestType, EmitterType, ResolverType> newInstance(Version version) {
        return new ClientServerWebRequestAttachmentSerializer30<WebRequestType, EmitterType, ResolverType>(version);
    }
 
}
