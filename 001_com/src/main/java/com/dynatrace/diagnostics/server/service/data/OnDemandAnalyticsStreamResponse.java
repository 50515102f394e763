/*
 * Status of an on-demand analytics stream job, written as an "analyticsstreamjob" element with one
 * child per public field.
 */
package com.dynatrace.diagnostics.server.service.data;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "analyticsstreamjob") //$NON-NLS-1$
public class OnDemandAnalyticsStreamResponse extends ResponseBase {

	@XmlElement
	public String jobId;
	@XmlElement
	public String systemProfile;
	@XmlElement
	public String status;
	/**
	 * Stays at -1 until a start time is assigned.
	 */
	@XmlElement
	public long startTime = -1;
	@XmlElement
	public long duration;
	@XmlElement
	public int progress;

}
