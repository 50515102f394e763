/*
 * Declares one operation that exports data to a main and a temporary directory, reports through a
 * progress object, and may fail with IOException.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;

import java.io.File;
import java.io.IOException;

public interface BaseSessionInterface {

	public void export(ProgressInfoInterface progress,
			ExecPathSelector execPathSelector,
			File mainExportRoot, File tempExportRoot,
			String lineEnd, String fcsv) throws IOException;

}
