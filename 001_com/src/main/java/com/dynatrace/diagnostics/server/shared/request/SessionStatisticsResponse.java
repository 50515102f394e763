package com.dynatrace.diagnostics.server.shared.request;

/**
 *  Response containing session information
 *  
 */
public class SessionStatisticsResponse extends InternalPortletResponse {

	/**
	 * Number of pure paths related to a session
	 */
	private int purepathCount;
	
	/**
	 * Class constructor
	 * @param responseType request identifier
	 */
	public SessionStatisticsResponse(InternalRequestResponseIdentifier responseType) {
		// purepathCount starts at 0. An unset count therefore looks the same as a session with no
		// pure paths.
		super(responseType);
	}

	/**
	 * Returns the number of pure paths related to the session
	 * 
	 * @return the purepath count
	 */
	public int getPurepathCount() {
		return purepathCount;
	}

	/**
	 * Sets the number of pure paths related to the session
	 * 
	 * @param purepathCount
	 *            the purepath count to set
	 */
	public void setPurepathCount(int purepathCount) {
		this.purepathCount = purepathCount;
	}
	
}
