package com.dynatrace.diagnostics.server.datacenter.shared;

import com.dynatrace.diagnostics.core.datacenter.events.EndUserActionEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.EndUserMobileActionEventRecord;

/**
 * Receives end-user action events, web and mobile, one record per call. Both methods require
 * non-null records.
 */
public interface EueEventCorrelation {
	
	/**
	 * Register an EndUserActionEventRecord
	 * @param eventRecord - the EndUserActionEventRecord that belongs to one PurePath. Not <code>NULL</code>.
	 */
	public void addEndUserActionEvent(EndUserActionEventRecord eventRecord);


	/**
	 * Register an EndUserMobileActionEventRecord
	 * @param endUserMobileActionEventRecord - the EndUserMobileActionEventRecord that belongs to one PurePath. Not <code>NULL</code>.
	 */
	public void addEndUserMobileActionEvent(EndUserMobileActionEventRecord endUserMobileActionEventRecord);
}
