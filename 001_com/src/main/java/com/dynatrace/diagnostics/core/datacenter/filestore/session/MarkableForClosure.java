/*
 * Reports whether an object is marked for closure and closes it.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import java.io.IOException;

public interface MarkableForClosure {
	
	public boolean isMarkedForClosure();

	public void close() throws IOException;

}
