package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.client.core.jobs.AbstractJob;
import com.dynatrace.diagnostics.communication.tcp.session.Session;

/*
 * base type for jobs which establish a session.
 */
public abstract class SessionConnectionJob extends AbstractJob<Session> {

	/**
	 * The job's result is the established Session. Name and key go straight to AbstractJob.
	 */
	protected SessionConnectionJob(String name, Object key) {
		super(name, key);
	}

}
