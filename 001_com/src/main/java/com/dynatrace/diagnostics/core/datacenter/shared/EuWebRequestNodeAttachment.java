package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.types.purepath.uem.EuWebRequestNodeAttachmentInterface;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Node attachment carrying client side tagging information of a web request.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EuWebRequestNodeAttachment extends AbstractNodeAttachment implements EuWebRequestNodeAttachmentInterface {

	public static final AttachmentType<EuWebRequestNodeAttachment> TYPE = AttachmentType.create(8);

   
    private static final long serialVersionUID = 1;
    
    /**
     * Like every field in this class, this one is marked to be excluded by the
     * ClientServerSerializationFactory named on the class.
     */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private String sessionCookie;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private String pageContextCookie;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private String referrer;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int requestID;

    /**
     * -1 is the starting value kept by the no-argument constructor. The other constructor always
     * overwrites it.
     */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private int responseID = -1;
    
    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private boolean isProcessed;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
    private boolean isInitialSessionRequest;

    static {
    	// Registered under id 8, the same value getId returns.
    	AbstractNodeAttachment.registerAttachement(EuWebRequestNodeAttachment.class, 8);
    }
    
    /**
     * Initializes a new instance of this class.
     */
    public EuWebRequestNodeAttachment(String sessionCookie, String pageContextCookie, String referrer, int requestID, int responseID, boolean isInitialSession) { 

        // Fields are set through the setters. setInitialSessionRequest is final, so a subclass
        // cannot override that call; the other setters can be overridden and would then run during
        // this constructor.
        setSessionCookie(sessionCookie); 
        setPageContextCookie(pageContextCookie); 
        setReferrer(referrer); 
        setRequestID(requestID);
        setResponseID(responseID);
        setInitialSessionRequest(isInitialSession);
    }

    /**
     * Leaves the strings null, requestID 0, responseID -1 and both flags false.
     */
    public EuWebRequestNodeAttachment() { }

	/**
	 * Sets the sessionCookie
	 * @param sessionCookie The sessionCookie to set.
	 */
	public void setSessionCookie(String sessionCookie) {
		this.sessionCookie = sessionCookie;
	}

	/**
	 * Returns the sessionCookie
	 * @return Returns the sessionCookie.
	 */
	public String getSessionCookie() {
		return sessionCookie;
	}

	/**
	 * Sets the pageContextCookie
	 * @param pageContextCookie The pageContextCookie to set.
	 */
	public void setPageContextCookie(String pageContextCookie) {
		this.pageContextCookie = pageContextCookie;
	}

	/**
	 * Returns the pageContextCookie
	 * @return Returns the pageContextCookie.
	 */
	public String getPageContextCookie() {
		return pageContextCookie;
	}

	/**
	 * Sets the referrer
	 * @param referrer The referrer to set.
	 */
	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	/**
	 * Returns the referrer
	 * @return Returns the referrer.
	 */
	public String getReferrer() {
		return referrer;
	}

	/**
	 * Sets the requestID
	 * @param requestID The requestID to set.
	 */
	public void setRequestID(int requestID) {
		this.requestID = requestID;
	}

	/**
	 * Returns the requestID
	 * @return Returns the requestID.
	 */
	public int getRequestID() {
		return requestID;
	}

	/**
	 * Sets the responseID
	 * @param responseID The responseID to set.
	 */
	public void setResponseID(int responseID) {
		this.responseID = responseID;
	}

	/**
	 * Returns the responseID
	 * @return Returns the responseID.
	 */
	public int getResponseID() {
		return responseID;
	}
    
    
    /**
     * Sets the isProcessed
     * @param isProcessed The isProcessed to set.
     */
    public void setProcessed(boolean isProcessed) {
        // Neither constructor sets this flag, so it starts false and changes only through this
        // setter.
        this.isProcessed = isProcessed;
    }

    /**
     * Returns the isProcessed.
     * @return Returns the isProcessed.
     */
    public boolean isProcessed() {
        return isProcessed;
    }

    /**
     * Sets the isInitialSessionRequest
     * @param isInitialSessionRequest The isInitialSessionRequest to set.
     */
    public final void setInitialSessionRequest(boolean isInitialSessionRequest) {
        this.isInitialSessionRequest = isInitialSessionRequest;
    }

    /**
     * Returns the isInitialSessionRequest.
     * @return Returns the isInitialSessionRequest.
     */
    public boolean isInitialSessionRequest() {
        return isInitialSessionRequest;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        // The output lists the three strings and the two ids. The processed and initial-session
        // flags are not printed.
        builder.append(EuWebRequestNodeAttachment.class.getSimpleName() + "[");
        builder.append("\n  sessionCookie = " + this.sessionCookie);
        builder.append("\n  pageContextCookie = " + this.pageContextCookie);
        builder.append("\n  referrer = " + this.referrer);
        builder.append("\n  requestID = " + this.requestID);
        builder.append("\n  responseID = " + this.responseID);
        builder.append("\n]");

        return builder.toString();
    }
    
    /** 
     * @see AbstractNodeAttachment#getId() 
     */
    @Override
    public byte getId() {
        return 8;
    }
}
