/*
 * Base for filter criteria that decide per root exec path whether it passes. The provider handed
 * to matches lets subclasses read further data.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;

public abstract class AbstractExecPathFilterCriterion extends AbstractFilterCriterion {

	public abstract boolean matches(RootExecPath execPath, SessionBasedPurePathDataProvider dataProvider);
}
