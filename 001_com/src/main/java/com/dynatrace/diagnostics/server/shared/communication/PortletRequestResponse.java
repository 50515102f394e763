/*
 * Wraps a portlet request and its target response object for the request/response framework. The
 * request is written and the reply is read through a PortletRequestProtocol built for the portlet
 * type and that response. Construction fails without a response object, and validateRequest
 * refuses interactive and internal requests. readResponse turns a protocol-level illegal-response
 * failure into an IOException that names the request.
 */
package com.dynatrace.diagnostics.server.shared.communication;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.communication.AbstractRequestResponse;
import com.dynatrace.diagnostics.sdk.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard.PortletRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerCachedSerializers;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.PortletRequestInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public final class PortletRequestResponse<ReqType extends PortletRequestInterface, ResType extends PortletResponseInterface>
  extends AbstractRequestResponse<ReqType, ResType>
{
  private static final String NO_TARGET_RESPONSE_MESSAGE = "no target response object available";
  private static final String INTERACTIVE_NOT_SERIALIZABLE_MESSAGE = "Interactive requests are not intended to be serialized";
  private static final String INTERNAL_NOT_SERIALIZABLE_MESSAGE = "Internal requests are not intended to be serialized";
  private final PortletRequestProtocol protocol;
  
  public PortletRequestResponse(PortletTypeInterface portletType, ResType response, ExceptionHandlerInterface exceptionHandler, ReqType request, ProgressInfoInterface progressInfo)
  {
    // The super call must come first, so the null check on the response follows it; with a null
    // response the error message is set, IllegalArgumentException is thrown, and no protocol is
    // created.
    super(exceptionHandler, request, progressInfo, null);
    this.response = response;
    if (response == null)
    {
      setErrorMessage("no target response object available");
      IllegalArgumentException iae = new IllegalArgumentException("no target response object available");
      throw iae;
    }
    this.protocol = new PortletRequestProtocol(portletType, response);
  }
  
  /**
   * An InteractivePortletRequest or InternalPortletRequest makes this set the error message and
   * throw UnsupportedOperationException; any other request passes, including null, because
   * instanceof is false for null.
   */
  protected void validateRequest()
  {
    if ((this.request instanceof InteractivePortletRequest))
    {
      setErrorMessage("Interactive requests are not intended to be serialized");
      UnsupportedOperationException uoe = new UnsupportedOperationException("Interactive requests are not intended to be serialized");
      throw uoe;
    }
    if ((this.request instanceof InternalPortletRequest))
    {
      setErrorMessage("Internal requests are not intended to be serialized");
      UnsupportedOperationException uoe = new UnsupportedOperationException("Internal requests are not intended to be serialized");
      throw uoe;
    }
  }
  
  /**
   * Returns false, so no standard header is requested ahead of the writeRequestData output.
   */
  protected boolean writeStandardHeader()
  {
    return false;
  }
  
  public void writeRequestData(DataOutputInterface doi, AbstractCachedSerializers<?, ?> serializers)
    throws IOException
  {
    // The serializers must be ClientServerCachedSerializers; any other subclass makes this cast
    // throw ClassCastException.
    ClientServerEmitterInterface emitter = (ClientServerEmitterInterface)((ClientServerCachedSerializers)serializers).getEmitter();
    // The first two PortletRequestInfo arguments stay null; only the request and the target
    // response reach the protocol.
    PortletRequestInfo info = new PortletRequestInfo(null, null, (PortletRequestInterface)this.request, (PortletResponseInterface)this.response);
    
    // A fresh ProgressInfoAdapter is passed rather than the progress info given to the
    // constructor.
    this.protocol.writeRequest(info, doi, emitter, new ProgressInfoAdapter());
  }
  
  /**
   * Does nothing; the reply is read in readResponse instead.
   */
  protected void readResponseData(DataInputInterface dii, AbstractCachedSerializers<?, ?> serializers)
    throws IOException
  {}
  
  public void readResponse(DataInputInterface dii, ResolverInterface ri)
    throws IOException
  {
    try
    {
      // Any value the protocol returns is discarded; the protocol already holds the target
      // response it was built with.
      this.protocol.readResponse(dii, (ClientServerResolverInterface)ri, new ProgressInfoAdapter());
    }
    catch (PortletRequestProtocol.IllegalPortletResponseException e)
    {
      // For a non-null request, its string form is followed by its type, portlet id and data
      // joined by slashes; for a null request the message ends in "null" and the suffix is empty.
      String errorMessage = "No response received for request: " + this.request + (this.request != null ? new StringBuilder(": ").append(((PortletRequestInterface)this.request).getRequestType()).append("/").append(((PortletRequestInterface)this.request).getPortletId()).append("/").append(((PortletRequestInterface)this.request).getStringOfData()).toString() : "");
      IOException ioe = new IOException(errorMessage);
      throw ioe;
    }
  }
  
  /**
   * A fixed value, 10 for every instance.
   */
  public int getRequestId()
  {
    return 10;
  }
}
