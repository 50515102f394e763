package com.dynatrace.diagnostics.core.license.shared;

import com.dynatrace.diagnostics.sdk.LicenseInfoProvider;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

/**
 * Interface for classes owning actual {@link LicenseResult}.
 */
public interface LicenseResultProvider extends LicenseInfoProvider, RequestResponseHandlerAdapter {

	/**
	 * 
	 * @return license result
	 */
	LicenseResult getLicenseResult();

}
