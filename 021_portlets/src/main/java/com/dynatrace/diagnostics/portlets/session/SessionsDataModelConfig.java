package com.dynatrace.diagnostics.portlets.session;

import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;

/**
 * configuration data model that stores the column's configuration for a Session Portlet.
 *
 */
public class SessionsDataModelConfig extends AnalyticsDataModelConfig<PurePathSessionInfo>  {

  /**
   * one parameter constructors that creates a configuration data model
   * @param aConfiguration the new configuration to store
   */
  public SessionsDataModelConfig(TableConfiguration<PurePathSessionInfo> aConfiguration) {
    // The configuration passed here is what SessionsDataModelSorter later reads back and casts to
    // SessionsTableConfig for its comparisons.
    super(aConfiguration);
  }
}
